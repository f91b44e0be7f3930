/*
 * A seek bar whose current touch gesture can be cut off: after cancel, touch events are consumed
 * without reaching the bar until the next press starts a fresh gesture.
 */
package com.dorvira.picnic.ui.common

import android.content.Context
import android.support.v7.widget.AppCompatSeekBar
import android.util.AttributeSet
import android.view.MotionEvent

class CancelableSeekBar : AppCompatSeekBar {
    private var canceled = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun cancel() {
        canceled = true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A new ACTION_DOWN clears the flag, so cancel lasts only for the rest of the gesture it
        // interrupted.
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            canceled = false
        }
        return if (canceled) true else super.onTouchEvent(event)
    }

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // Re-runs the bar's size-dependent layout at the current width and height after each
        // progress change.
        onSizeChanged(width, height, 0, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }
}
