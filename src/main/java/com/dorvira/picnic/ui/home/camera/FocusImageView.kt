/*
 * Receives the preview's focus callbacks and posts each change so it runs on the UI thread. A
 * focus start cancels any running animation, moves the ring and shrinks it from 1.3x to 1x. A
 * focus end hides the ring after one more FOCUS_DURATION.
 */
package com.dorvira.picnic.ui.home.camera

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import com.dorvira.camera_common.camera1.CameraPreview

/**
 * The focus ring of the camera preview. It is hidden until the camera reports a focus start, then
 * shows centred on the touched point and hides again shortly after the focus ends.
 */
class FocusImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), CameraPreview.FocusListener {

    init {
        visibility = View.INVISIBLE
    }

    override fun onFocusStart(x: Float, y: Float) {
        post {
            animate().cancel()
            // x and y set the top-left corner, so half the size is subtracted to centre the ring
            // on the touch. A 90 px ring touched at (500, 800) goes to (455, 755).
            this.x = x - width / 2f
            this.y = y - height / 2f
            scaleX = 1.3f
            scaleY = 1.3f
            visibility = View.VISIBLE
            animate().scaleX(1f).scaleY(1f).setDuration(FOCUS_DURATION).start()
        }
    }

    override fun onFocusEnd(success: Boolean) {
        post {
            animate().cancel()
            // Cancelling stops a shrink still in progress, so the ring keeps the scale it had
            // reached until it is hidden.
            postDelayed({ visibility = View.INVISIBLE }, FOCUS_DURATION)
        }
    }

    companion object {
        private const val FOCUS_DURATION = 300L
    }
}
