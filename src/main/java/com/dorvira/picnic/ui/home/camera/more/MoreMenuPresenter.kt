/*
 * Binds the more menu to the app's shared CameraState. It registers for six kinds of change and
 * forwards each to one view call. It also turns the view's clicks into writes to that state.
 * attachView and detachView must be called in pairs.
 */
package com.dorvira.picnic.ui.home.camera.more

import com.dorvira.picnic.App
import com.dorvira.picnic.model.CameraOptions
import com.dorvira.picnic.ui.base.BasePresenter
import com.dorvira.picnic.ui.home.camera.CameraState

class MoreMenuPresenter : BasePresenter<MoreMenuView>(),
    CameraState.EnabledListener,
    CameraState.FlashListener,
    CameraState.GridListener,
    CameraState.LensFacingListener,
    CameraState.MoreMenuListener,
    CameraState.TimerListener
{

    // Shared app-wide state, so listeners added here outlive this presenter unless detachView
    // removes them.
    private val cameraFunction: CameraState = App.getHomeCamera()

    // Each registration here needs a matching removal in detachView, or the shared state keeps
    // calling a detached presenter.
    override fun attachView(mvpView: MoreMenuView) {
        super.attachView(mvpView)
        cameraFunction.enabledListeners += this
        cameraFunction.gridListeners += this
        cameraFunction.moreMenuListeners += this
        cameraFunction.flashListeners += this
        cameraFunction.lensFacingListeners += this
        cameraFunction.timerListeners += this
    }

    override fun detachView() {
        super.detachView()
        cameraFunction.enabledListeners -= this
        cameraFunction.gridListeners -= this
        cameraFunction.moreMenuListeners -= this
        cameraFunction.flashListeners -= this
        cameraFunction.lensFacingListeners -= this
        cameraFunction.timerListeners -= this

        // Sent after unregistering, so this presenter's own onMoreMenuChanged does not react to
        // this CLOSE.
        cameraFunction.moreMenu = CameraOptions.MoreMenuState.CLOSE
    }

    // Listeners only report later changes, so the current flash, timer, grid, lens and more-menu
    // state is pushed to the view directly.
    fun syncWithCamera() {
        with (cameraFunction) {
            view.setFlashState(flash.isOn)
            view.setTimerState(timer)
            view.setGridState(grid.isOn)

            // Lens and menu state go through the listener methods, so the same when rules choose
            // the view call.
            onLensFacingChanged(lensFacing)
            onMoreMenuChanged(moreMenu)
        }
    }

    override fun onStop() {
        super.onStop()
        // The flash is forced off whenever the menu stops.
        cameraFunction.flash = CameraOptions.FlashMode.OFF
    }

    override fun onEnabledChanged(enabled: Boolean) {
        // Enables or disables all three buttons together.
        view.setControlsEnabled(enabled)
    }

    override fun onFlashChanged(result: CameraOptions.FlashMode) {
        view.setFlashState(result.isOn)
    }

    override fun onGridChanged(result: CameraOptions.GridMode) {
        view.setGridState(result.isOn)
    }

    override fun onMoreMenuChanged(result: CameraOptions.MoreMenuState) {
        // OPEN and CLOSE animate the menu in and out; any other state leaves it as it is.
        when(result) {
            CameraOptions.MoreMenuState.OPEN   -> view.showAnimated(null)
            CameraOptions.MoreMenuState.CLOSE  -> view.hideAnimated(null)
            else                                -> {}
        }
    }

    override fun onLensFacingChanged(result: CameraOptions.LensFacing) {
        // The flash button shows only for the back lens; any other lens value changes nothing.
        when (result) {
            CameraOptions.LensFacing.FRONT    -> view.hideFlashButton()
            CameraOptions.LensFacing.BACK    -> view.showFlashButton()
            else                                -> {}
        }
    }

    override fun onTimerChanged(result: CameraOptions.TimerDelay) {
        view.setTimerState(result)
    }

    fun nextTimer() {
        // Each call moves to the next timer delay after the current one and publishes it.
        cameraFunction.timer = cameraFunction.timer.next()
    }

    fun toggleFlash() {
        // Nothing here calls the view. The flash icon is set only by onFlashChanged and
        // syncWithCamera.
        cameraFunction.flash = cameraFunction.flash.toggle()
    }

    fun toggleGrid() {
        cameraFunction.grid = cameraFunction.grid.toggle()
    }
}
