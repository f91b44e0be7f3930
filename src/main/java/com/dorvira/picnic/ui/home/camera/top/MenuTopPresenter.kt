package com.dorvira.picnic.ui.home.camera.top

import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.event.CaptureScreenEvent
import com.dorvira.picnic.model.AnalyticsEvent.FlashMode
import com.dorvira.picnic.model.AnalyticsEvent.ShutterAction
import com.dorvira.picnic.model.AnalyticsEvent.AspectRatio as SizeType
import com.dorvira.picnic.ui.base.BasePresenter
import com.dorvira.picnic.ui.home.camera.CameraState
import com.dorvira.picnic.ui.home.camera.CameraState.EnabledListener
import com.dorvira.picnic.ui.home.camera.CameraState.ExportListener
import com.dorvira.picnic.ui.home.camera.CameraState.FocusListener
import com.dorvira.picnic.ui.home.camera.CameraState.GridListener
import com.dorvira.picnic.ui.home.camera.CameraState.LoadListener
import com.dorvira.picnic.ui.home.camera.CameraState.ResetListener
import com.dorvira.picnic.ui.home.camera.CameraState.SizeListener

class MenuTopPresenter
    : BasePresenter<MenuTopView>(), SizeListener, EnabledListener, FocusListener,
        ResetListener, LoadListener, GridListener, ExportListener {

    // Shared camera state from App. Every registration made in attachView must be undone in
    // detachView.
    private val cameraFunction: CameraState = App.getHomeCamera()

    override fun attachView(mvpView: MenuTopView) {
        super.attachView(mvpView)

        // The presenter is added to seven listener lists, and each add has a matching remove in
        // detachView.
        cameraFunction.enabledListeners.add(this)
        cameraFunction.focusListeners.add(this)
        cameraFunction.sizeListeners.add(this)
        cameraFunction.gridListeners.add(this)
        cameraFunction.loadListeners.add(this)
        cameraFunction.exportListeners.add(this)
        cameraFunction.resetListeners.add(this)
    }

    override fun detachView() {
        super.detachView()

        cameraFunction.enabledListeners.remove(this)
        cameraFunction.focusListeners.remove(this)
        cameraFunction.sizeListeners.remove(this)
        cameraFunction.gridListeners.remove(this)
        cameraFunction.loadListeners.remove(this)
        cameraFunction.exportListeners.remove(this)
        cameraFunction.resetListeners.remove(this)
    }

    fun syncViewState() {
        val view = mvpView

        // Icon colour follows the current aspect ratio. more starts unfocused, and buttons stay
        // hidden until onEnabledChanged or onLoad shows them.
        view.setMoreIcon(false, cameraFunction.size.isWhiteIcon())
        view.setRotateIcon(cameraFunction.size.isWhiteIcon())
        view.setBackIcon(cameraFunction.size.isWhiteIcon())
        view.setRatioIcon(cameraFunction.size, cameraFunction.size.isWhiteIcon())
        view.setButtonsVisible(false)
    }

    override fun onStart() {
        super.onStart()
        mvpView.showAnimated(null)
    }

    override fun onEnabledChanged(isEnabled: Boolean) {
        mvpView.setButtonsVisible(isEnabled)
    }

    override fun onFocusChanged(result: ShutterAction) {
        // Colour still comes from the aspect ratio, not from the focus result.
        mvpView.setMoreIcon(result.isOn(), cameraFunction.size.isWhiteIcon())
    }

    override fun onSizeChanged(result: SizeType) {
        val view = mvpView

        // Colour comes from the new size passed in, while the more state is read from
        // cameraFunction.
        view.setMoreIcon(cameraFunction.focus.isOn(), result.isWhiteIcon())
        view.setRotateIcon(result.isWhiteIcon())
        view.setBackIcon(result.isWhiteIcon())
        view.setRatioIcon(result, result.isWhiteIcon())
    }

    override fun onGridChanged(isChecked: Boolean) {
        val view = mvpView

        view.setButtonsVisible(false)
        // The whole bar is hidden only when zoom is not active.
        if (!cameraFunction.zoom.isActive()) {
            view.hideAnimated(null)
        }
    }

    override fun onLoad(filePath: String) {
        val view = mvpView

        view.showAnimated(null)
        view.setButtonsVisible(true)
    }

    // Reset and export reuse onLoad. onLoad ignores the path, so an empty string is passed.
    override fun onReset() = onLoad("")
    override fun onExport(filePath: String) = onLoad("")

    fun cancelCalls() {
        val value = cameraFunction.focus.toggle()
        cameraFunction.focus = value
    }

    fun onRotateClick() {
        // Control is disabled before switching lens, and flash is forced OFF on every switch.
        cameraFunction.dispatchEnabled(false)
        val value = cameraFunction.ratio.toggle()
        cameraFunction.ratio = value
        cameraFunction.flash = FlashMode.OFF
    }

    fun onAspectRatioClick() {
        val value = cameraFunction.size.next()
        // Control is disabled only when the next ratio uses dark icons, and this happens before
        // aspectRatio is assigned.
        if (!value.isWhiteIcon()) cameraFunction.dispatchEnabled(false)
        cameraFunction.size = value
    }

    fun onLeave() {
        CaptureScreenEvent.logCameraExit(mvpView.actContext)
    }

}
