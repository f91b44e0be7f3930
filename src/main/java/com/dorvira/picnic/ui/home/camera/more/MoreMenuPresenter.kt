package com.dorvira.picnic.ui.home.camera.more

import com.dorvira.picnic.App
import com.dorvira.picnic.model.AnalyticsEvent
import com.dorvira.picnic.ui.base.BasePresenter
import com.dorvira.picnic.ui.home.camera.CameraState

class MoreMenuPresenter : BasePresenter<MoreMenuView>(),
    CameraState.EnabledListener,
    CameraState.FlashListener,
    CameraState.ModeListener,
    CameraState.RatioListener,
    CameraState.FocusListener,
    CameraState.ZoomListener
{

    // Shared app-wide state, so listeners added here outlive this presenter unless detachView
    // removes them.
    private val cameraFunction: CameraState = App.getHomeCamera()

    // Each registration here needs a matching removal in detachView, or the shared state keeps
    // calling a detached presenter.
    override fun attachView(mvpView: MoreMenuView) {
        super.attachView(mvpView)
        cameraFunction.enabledListeners += this
        cameraFunction.modeListeners += this
        cameraFunction.focusListeners += this
        cameraFunction.flashListeners += this
        cameraFunction.ratioListeners += this
        cameraFunction.zoomListeners += this
    }

    override fun detachView() {
        super.detachView()
        cameraFunction.enabledListeners -= this
        cameraFunction.modeListeners -= this
        cameraFunction.focusListeners -= this
        cameraFunction.flashListeners -= this
        cameraFunction.ratioListeners -= this
        cameraFunction.zoomListeners -= this

        // Sent after unregistering, so this presenter's own onFocusChanged does not react to this
        // CLOSE.
        cameraFunction.focus = AnalyticsEvent.ShutterAction.CLOSE
    }

    // Listeners only report later changes, so the current flash, timer, grid, lens and more-menu
    // state is pushed to the view directly.
    fun syncWithCamera() {
        with (cameraFunction) {
            view.setFlashState(flash.isOn)
            view.setTimerState(zoom)
            view.setGridState(mode.isOn)

            onRatioChanged(ratio)
            onFocusChanged(focus)
        }
    }

    override fun onStop() {
        super.onStop()
        // The flash is forced off whenever the menu stops.
        cameraFunction.flash = AnalyticsEvent.FlashMode.OFF
    }

    override fun onEnabledChanged(enabled: Boolean) {
        view.setControlsEnabled(enabled)
    }

    override fun onFlashChanged(result: AnalyticsEvent.FlashMode) {
        view.setFlashState(result.isOn)
    }

    override fun onModeChanged(result: AnalyticsEvent.GridMode) {
        view.setGridState(result.isOn)
    }

    override fun onFocusChanged(result: AnalyticsEvent.ShutterAction) {
        when(result) {
            AnalyticsEvent.ShutterAction.OPEN   -> view.showAnimated(null)
            AnalyticsEvent.ShutterAction.CLOSE  -> view.hideAnimated(null)
            else                                -> {}
        }
    }

    override fun onRatioChanged(result: AnalyticsEvent.LensFacing) {
        when (result) {
            AnalyticsEvent.LensFacing.FRONT    -> view.hideFlashButton()
            AnalyticsEvent.LensFacing.BACK    -> view.showFlashButton()
            else                                -> {}
        }
    }

    override fun onZoomChanged(result: AnalyticsEvent.TimerDelay) {
        view.setTimerState(result)
    }

    fun cancelCalls() {
        with(cameraFunction) {
            // Each call moves to the next timer delay after the current one and publishes it
            // through setZoom.
            val delay = zoom.next()
            zoom = delay
        }
    }

    fun toggleFlash() {
        with(cameraFunction) {
            val flash = flash.toggle()
            this.flash = flash
        }
    }

    fun toggleGrid() {
        with(cameraFunction) {
            val mode = mode.toggle()
            this.mode = mode
        }
    }
}
