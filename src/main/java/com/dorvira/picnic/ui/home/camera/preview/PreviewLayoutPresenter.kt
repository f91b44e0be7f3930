/*
 * Frames the camera preview for the 1:1, 3:4 and full aspect ratios by placing a top and a bottom
 * mask view and resizing the grid, touch area and preview through CameraView. initialize must run
 * first: it sets the mask heights and stores the camera's current ratio. Each setAspectRatio call
 * compares the new ratio with the stored one, so masks move with the animation flag only when the
 * ratio differs.
 */
package com.dorvira.picnic.ui.home.camera.preview

import android.graphics.Point
import com.dorvira.picnic.App
import com.dorvira.picnic.model.CameraOptions
import com.dorvira.picnic.ui.base.AspectRatioBase
import com.dorvira.picnic.ui.home.camera.CameraView

class PreviewLayoutPresenter(private val view: CameraView) : AspectRatioBase() {

    /**
     * Set only in initialize; reading it in applyAspectRatio before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var previousAspectRatio: CameraOptions.AspectRatio

    public override fun initialize(resolution: Point) {
        super.initialize(resolution)
        previousAspectRatio = App.getHomeCamera().aspectRatio

        view.setTopMaskHeight(getVerticalOffset())
        // Apply initial state (no animation)
        view.moveTopMask(-getVerticalOffset(), false, null, null)
        view.setBottomMaskHeight(getPortraitRect().height() - getVerticalOffset())
        view.moveBottomMask(resolution.y, false, null, null)
    }

    fun setAspectRatio(aspectRatio: CameraOptions.AspectRatio) {
        applyAspectRatio(aspectRatio)
    }

    private fun applyAspectRatio(aspectRatio: CameraOptions.AspectRatio) {
        // Half the height gap between portrait and square rects, e.g. portrait 1440 and square
        // 1080 give 180.
        val offset = (getPortraitRect().height() - getSquareRect().height()) / 2

        val hidePreviewAction = Runnable { view.hidePreview() }

        // Passed as the animation flag, so re-applying the same ratio moves the masks without it.
        val hasChanged = previousAspectRatio != aspectRatio
        when (aspectRatio) {
            // Masks close in to leave the square visible; the touch area shrinks to the square
            // while the preview keeps the portrait size.
            CameraOptions.AspectRatio.RATIO_1_1    -> {
                val resizeFocus = Runnable {
                    view.setTouchArea(getSquareRect())
                    view.setPreviewSize(getPortraitRect())
                }
                view.scaleGrid(getSquareRect())
                view.moveTopMask(0, hasChanged, null, resizeFocus)
                view.moveBottomMask(getPortraitRect().height() - offset, hasChanged, null, resizeFocus)
            }
            CameraOptions.AspectRatio.RATIO_3_4    -> {
                val resizeFocus = Runnable {
                    view.setTouchArea(getPortraitRect())
                    view.setPreviewSize(getPortraitRect())
                }
                view.scaleGrid(getPortraitRect())
                // Unlike 1:1, these moves also receive hidePreviewAction.
                view.moveTopMask(-offset, hasChanged, hidePreviewAction, resizeFocus)
                view.moveBottomMask(getPortraitRect().height(), hasChanged, hidePreviewAction, resizeFocus)
            }
            CameraOptions.AspectRatio.RATIO_FULL   -> {
                val resizeFocus = Runnable {
                    view.setTouchArea(getFullRect())
                    view.setPreviewSize(getFullRect())
                }
                view.scaleGrid(getFullRect())
                view.moveTopMask(-offset, hasChanged, hidePreviewAction, resizeFocus)
                view.moveBottomMask(getFullRect().height(), hasChanged, hidePreviewAction, resizeFocus)
            }
        }
        // Stored so the next call can tell whether the ratio changed.
        previousAspectRatio = aspectRatio
    }
}
