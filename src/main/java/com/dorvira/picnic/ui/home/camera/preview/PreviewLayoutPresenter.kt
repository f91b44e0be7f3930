package com.dorvira.picnic.ui.home.camera.preview

import android.graphics.Point
import com.dorvira.picnic.App
import com.dorvira.picnic.model.AnalyticsEvent
import com.dorvira.picnic.ui.base.AspectRatioBase
import com.dorvira.picnic.ui.home.camera.CameraView

class PreviewLayoutPresenter(private val view: CameraView) : AspectRatioBase() {

    /**
     * Compared with each new ratio so that reapplying the same ratio runs without animation. It is
     * only set in initialize, so setAspectRatio must not run before it.
     */
    private lateinit var previousAspectRatio: AnalyticsEvent.AspectRatio

    public override fun initialize(resolution: Point) {
        super.initialize(resolution)
        // Starts from the camera's current ratio, so a first setAspectRatio with that same ratio
        // does not animate.
        previousAspectRatio = App.getHomeCamera().size

        view.setTimer(getVerticalOffset())
        // Apply initial state (no animation)
        view.animateShutterState(-getVerticalOffset(), false, null, null)
        view.setTimerIcon(getPortraitRect().height() - getVerticalOffset())
        view.animateTimerState(resolution.y, false, null, null)
    }

    fun setAspectRatio(aspectRatio: AnalyticsEvent.AspectRatio) {
        applyAspectRatio(aspectRatio)
    }

    private fun applyAspectRatio(aspectRatio: AnalyticsEvent.AspectRatio) {
        // Half the height difference between the portrait and square rects. For example, 1440 and
        // 1080 give 180.
        val offset = (getPortraitRect().height() - getSquareRect().height()) / 2

        val hideGridAction = Runnable { view.showGrid() }

        // When false, the views jump straight to the target state.
        val hasChanged = previousAspectRatio != aspectRatio
        when (aspectRatio) {
            AnalyticsEvent.AspectRatio.RATIO_1_1    -> {
                val resizeFocus = Runnable {
                    view.setFocusArea(getSquareRect())
                    view.setMeteringArea(getPortraitRect())
                }
                view.setFaceArea(getSquareRect())
                view.animateShutterState(0, hasChanged, null, resizeFocus)
                view.animateTimerState(getPortraitRect().height() - offset, hasChanged, null, resizeFocus)
            }
            AnalyticsEvent.AspectRatio.RATIO_3_4    -> {
                val resizeFocus = Runnable {
                    view.setFocusArea(getPortraitRect())
                    view.setMeteringArea(getPortraitRect())
                }
                view.setFaceArea(getPortraitRect())
                view.animateShutterState(-offset, hasChanged, hideGridAction, resizeFocus)
                view.animateTimerState(getPortraitRect().height(), hasChanged, hideGridAction, resizeFocus)
            }
            AnalyticsEvent.AspectRatio.RATIO_FULL   -> {
                val resizeFocus = Runnable {
                    view.setFocusArea(getFullRect())
                    view.setMeteringArea(getFullRect())
                }
                view.setFaceArea(getFullRect())
                view.animateShutterState(-offset, hasChanged, hideGridAction, resizeFocus)
                view.animateTimerState(getFullRect().height(), hasChanged, hideGridAction, resizeFocus)
            }
        }
        // Updated only after the views have been driven, so hasChanged above compares against the
        // ratio applied before.
        previousAspectRatio = aspectRatio
    }
}
