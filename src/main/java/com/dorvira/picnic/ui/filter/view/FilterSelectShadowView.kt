/*
 * Draws a highlight over one strip item. setSelected records the selection and whether the item is
 * the origin one, shows or hides the view and asks for a redraw. onDraw reads both flags to choose
 * between the frame alone and the frame over a shade.
 */
package com.dorvira.picnic.ui.filter.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Highlight drawn over the selected strip item's thumbnail: a white frame over a light shade. The
 * Original item (gray, no image) gets the frame only, since shading would hide its mark.
 */
class FilterSelectShadowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var isOrigin = false

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        // Two density-independent pixels, so at density 3 the stroke is 6 px wide.
        strokeWidth = 2 * resources.displayMetrics.density
    }

    private val shadePaint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.argb(0x40, 0, 0, 0)
    }

    fun setSelected(selected: Boolean, isOrigin: Boolean) {
        this.isOrigin = isOrigin
        isSelected = selected
        // INVISIBLE rather than GONE keeps the view's size in the layout, so the frame fits the
        // same bounds when it is shown again.
        visibility = if (selected) VISIBLE else INVISIBLE
        invalidate()
    }

    fun isOrigin() = isOrigin

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isSelected) return

        if (!isOrigin) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), shadePaint)
        }
        // A stroke straddles its path, so it is inset by half its width on each side to stay
        // inside the view. With a 6 px stroke the rect runs from 3 to width - 3.
        val inset = framePaint.strokeWidth / 2
        canvas.drawRect(inset, inset, width - inset, height - inset, framePaint)
    }
}
