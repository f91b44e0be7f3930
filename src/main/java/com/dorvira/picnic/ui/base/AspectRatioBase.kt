/*
 * Derives three rectangles from a screen resolution: the full screen, a top-anchored one whose
 * height SizeOptimizer returns for 3:4, and a screen-wide square centered inside that. Subclasses
 * must call initialize before the rect getters, which otherwise throw
 * UninitializedPropertyAccessException.
 */
package com.dorvira.picnic.ui.base

import android.graphics.Point
import android.graphics.Rect
import android.util.Size

import com.dorvira.camera_common.util.Logger
import com.dorvira.camera_common.util.SizeOptimizer

abstract class AspectRatioBase {
    private lateinit var squareRect: Rect
    private lateinit var portraitRect: Rect
    private lateinit var fullRect: Rect

    private var verticalOffset = 0
    private var aspectRatio = 0f

    protected fun getVerticalOffset() = verticalOffset

    protected fun getSquareRect() = squareRect

    protected fun getPortraitRect() = portraitRect

    protected fun getFullRect() = fullRect

    protected open fun initialize(resolution: Point) {
        // calculate csicam_film_default_height_34
        val csicam_film_default_height_34 = SizeOptimizer.getOutputSize(resolution.x, resolution.y, Size(3, 4))

        // Centers the square in the 3:4 rectangle: a width of 1080 and a returned height of 1440
        // give (1440 - 1080) / 2 = 180, so the square is (0, 180, 1080, 1260). When the difference
        // is odd, integer division drops half a pixel.
        verticalOffset = (csicam_film_default_height_34.height - resolution.x) / 2

        squareRect = Rect(
            0,
            verticalOffset,
            resolution.x,
            csicam_film_default_height_34.height - verticalOffset
        )

        portraitRect = Rect(0, 0, resolution.x, csicam_film_default_height_34.height)

        fullRect = Rect(0, 0, resolution.x, resolution.y)

        aspectRatio = resolution.x.toFloat() / resolution.y

        Logger.log(
            TAG, "initialize: \n" +
                    "screen1_1 - $squareRect\n" +
                    "screen3_4 - $portraitRect\n" +
                    "screenFull - $fullRect\n" +
                    "CENTER_1_1 - (${squareRect.exactCenterX()},${squareRect.exactCenterY()}\n" +
                    "CENTER_3_4 - (${squareRect.exactCenterX()},${squareRect.exactCenterY()}\n"
        )
    }

    companion object {
        /**
         * Narrow means width / height is at most 0.5, so 1080x2160 gives exactly 0.5 and counts as
         * narrow.
         */
        fun isNarrowRatio(layoutResolution: Point): Boolean =
            layoutResolution.x.toFloat() / layoutResolution.y <= 0.5f

        private const val TAG: String = "BaseAspectRatio"
    }
}
