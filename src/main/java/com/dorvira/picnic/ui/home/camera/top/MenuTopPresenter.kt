/*
 * Keeps the top camera bar in step with the shared camera state taken from App.getHomeCamera(),
 * and writes the bar's clicks back into that state. While attached, it is registered in seven
 * listener lists. Its callbacks turn state changes into view calls: the aspect ratio picks the
 * icon colour, the more menu state picks the more icon, and enable, shoot, save, fail and cancel
 * events switch button visibility and the animated show or hide. The click handlers only change
 * cameraFunction and never call the view directly. Callbacks use mvpView, so they rely on
 * attachView having run first.
 */
package com.dorvira.picnic.ui.home.camera.top

import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.event.CaptureScreenEvent
import com.dorvira.picnic.model.CameraOptions.FlashMode
import com.dorvira.picnic.model.CameraOptions.MoreMenuState
import com.dorvira.picnic.model.CameraOptions.AspectRatio
import com.dorvira.picnic.ui.base.BasePresenter
import com.dorvira.picnic.ui.home.camera.CameraState
import com.dorvira.picnic.ui.home.camera.CameraState.AspectRatioListener
import com.dorvira.picnic.ui.home.camera.CameraState.CancelListener
import com.dorvira.picnic.ui.home.camera.CameraState.EnabledListener
import com.dorvira.picnic.ui.home.camera.CameraState.MoreMenuListener
import com.dorvira.picnic.ui.home.camera.CameraState.SaveFailListener
import com.dorvira.picnic.ui.home.camera.CameraState.SavedListener
import com.dorvira.picnic.ui.home.camera.CameraState.ShootListener

class MenuTopPresenter
    : BasePresenter<MenuTopView>(), AspectRatioListener, EnabledListener, MoreMenuListener,
        CancelListener, SavedListener, ShootListener, SaveFailListener {

    // Read once at construction. Because the object is shared, detachView has to remove this
    // presenter from every list that attachView added it to.
    private val cameraFunction: CameraState = App.getHomeCamera()

    override fun attachView(mvpView: MenuTopView) {
        super.attachView(mvpView)

        cameraFunction.enabledListeners.add(this)
        cameraFunction.moreMenuListeners.add(this)
        cameraFunction.aspectRatioListeners.add(this)
        cameraFunction.shootListeners.add(this)
        cameraFunction.savedListeners.add(this)
        cameraFunction.saveFailListeners.add(this)
        cameraFunction.cancelListeners.add(this)
    }

    override fun detachView() {
        super.detachView()

        cameraFunction.enabledListeners.remove(this)
        cameraFunction.moreMenuListeners.remove(this)
        cameraFunction.aspectRatioListeners.remove(this)
        cameraFunction.shootListeners.remove(this)
        cameraFunction.savedListeners.remove(this)
        cameraFunction.saveFailListeners.remove(this)
        cameraFunction.cancelListeners.remove(this)
    }

    fun syncViewState() {
        val view = mvpView

        // Icon colour follows the current aspect ratio. more starts closed, and buttons stay
        // hidden until onEnabledChanged or onSaved shows them.
        view.setMoreIcon(false, cameraFunction.aspectRatio.isWhiteIcon())
        view.setRotateIcon(cameraFunction.aspectRatio.isWhiteIcon())
        view.setBackIcon(cameraFunction.aspectRatio.isWhiteIcon())
        view.setRatioIcon(cameraFunction.aspectRatio, cameraFunction.aspectRatio.isWhiteIcon())
        view.setButtonsVisible(false)
    }

    override fun onStart() {
        super.onStart()
        mvpView.showAnimated(null)
    }

    override fun onEnabledChanged(isEnabled: Boolean) {
        // Visibility follows the enabled flag directly, with no animation.
        mvpView.setButtonsVisible(isEnabled)
    }

    override fun onMoreMenuChanged(result: MoreMenuState) {
        // Colour still comes from the aspect ratio, not from the more menu state.
        mvpView.setMoreIcon(result.isOpen(), cameraFunction.aspectRatio.isWhiteIcon())
    }

    override fun onAspectRatioChanged(result: AspectRatio) {
        val view = mvpView

        // Colour comes from the new ratio passed in, while the more state is read from
        // cameraFunction.
        view.setMoreIcon(cameraFunction.moreMenu.isOpen(), result.isWhiteIcon())
        view.setRotateIcon(result.isWhiteIcon())
        view.setBackIcon(result.isWhiteIcon())
        view.setRatioIcon(result, result.isWhiteIcon())
    }

    override fun onShoot(byVolumeKey: Boolean) {
        val view = mvpView

        // Buttons are hidden on every shot. For example, with a timer active the bar stays on
        // screen with its buttons hidden, and with no timer the whole bar is hidden as well.
        view.setButtonsVisible(false)
        // The whole bar is hidden only when no timer delay is set.
        if (!cameraFunction.timer.isActive()) {
            view.hideAnimated(null)
        }
    }

    override fun onSaved(filePath: String) {
        val view = mvpView

        // Undoes onShoot by showing the bar and its buttons again. filePath is not read.
        view.showAnimated(null)
        view.setButtonsVisible(true)
    }

    // Cancel and a failed save reuse onSaved. onSaved ignores the path, so an empty string is
    // passed.
    override fun onCancel() = onSaved("")
    override fun onSaveFailed(filePath: String) = onSaved("")

    fun toggleMoreMenu() {
        // Only the state is changed here. The more icon changes in onMoreMenuChanged.
        cameraFunction.moreMenu = cameraFunction.moreMenu.toggle()
    }

    fun onRotateClick() {
        // Buttons are disabled before the lens flips, and flash is set to OFF on every lens
        // switch.
        cameraFunction.dispatchEnabled(false)
        cameraFunction.lensFacing = cameraFunction.lensFacing.toggle()
        cameraFunction.flash = FlashMode.OFF
    }

    fun onAspectRatioClick() {
        // Buttons are disabled only when the next ratio's isWhiteIcon() is false. When it is true,
        // the new ratio is just assigned and the enabled state is left alone.
        val value = cameraFunction.aspectRatio.next()
        if (!value.isWhiteIcon()) cameraFunction.dispatchEnabled(false)
        cameraFunction.aspectRatio = value
    }

    fun onLeave() {
        // Needs an attached view, because the event is logged with mvpView's actContext.
        CaptureScreenEvent.logCameraExit(mvpView.actContext)
    }

}
