package com.dorvira.picnic.ui.home.camera.menu

import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.event.GalleryScreenEvent
import com.dorvira.picnic.image.filter.FilterManager
import com.dorvira.picnic.model.AnalyticsEvent.AspectRatio
import com.dorvira.picnic.model.AnalyticsEvent.CaptureResult
import com.dorvira.picnic.model.AnalyticsEvent.ShutterAction
import com.dorvira.picnic.image.filter.FilterInfo
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.base.BasePresenter
import com.dorvira.picnic.ui.filter.SlideDirection
import com.dorvira.picnic.ui.home.camera.CameraState

class CameraMenuPresenter : BasePresenter<CameraMenuView>(), CameraState.EnabledListener, CameraState.ExposureListener,
        CameraState.SizeListener, CameraState.FilterListener, CameraState.GridListener, CameraState.SaveListener,
        CameraState.LoadListener, CameraState.ResetListener, CameraState.ExportListener {

    /**
     * Every listener added in attachView is removed in detachView, otherwise later state events
     * would still reach this presenter.
     */
    private val cameraState = App.getHomeCamera()

    override fun attachView(mvpView: CameraMenuView) {
        super.attachView(mvpView)

        cameraState.enabledListeners.add(this)
        cameraState.exposureListeners.add(this)
        cameraState.sizeListeners.add(this)
        cameraState.filterListeners.add(this)
        cameraState.gridListeners.add(this)
        cameraState.saveListeners.add(this)
        cameraState.loadListeners.add(this)
        cameraState.exportListeners.add(this)
        cameraState.resetListeners.add(this)
    }

    override fun detachView() {
        super.detachView()

        cameraState.enabledListeners.remove(this)
        cameraState.exposureListeners.remove(this)
        cameraState.sizeListeners.remove(this)
        cameraState.filterListeners.remove(this)
        cameraState.gridListeners.remove(this)
        cameraState.saveListeners.remove(this)
        cameraState.loadListeners.remove(this)
        cameraState.exportListeners.remove(this)
        cameraState.resetListeners.remove(this)
    }

    fun refreshFilterState() {
        val isFilterOpened = cameraState.exposure.isOpened()
        val isFilterVisible = cameraState.size.useDarkIcon()
        val hasNew = FilterInfo.getInstance().hasUnchecked()

        val view = mvpView
        view.setGalleryIcon(isFilterVisible)
        view.setFilterIcon(hasNew, isFilterOpened, isFilterVisible)
        // Buttons stay disabled until onEnabledChanged, onLoad, onReset or onExport enables them.
        view.setButtonsEnabled(false)
    }

    override fun onStart() {
        super.onStart()

        // The cast throws if the current entry's second value is not a Filter.
        val currentFilter = FilterManager.getDaybreak().currentFilter.second as Filter
        val view = mvpView

        view.hideTimer()
        view.setShutterState(currentFilter.isLocked)
    }

    fun cancelCalls() {

        // Nothing is cancelled here. The panel is only laid out again for the current open state.
        mvpView.slideFilterPanel(cameraState.exposure.isOpened())
    }

    override fun onEnabledChanged(isEnabled: Boolean) {
        val view = mvpView

        view.setButtonsEnabled(isEnabled)
    }

    override fun onExposureChanged(result: CaptureResult) {
        val view = mvpView

        view.slideFilterPanel(result.isOpened())
        // The icon takes its open state from the new result, not from cameraState.filter.
        view.setFilterIcon(FilterInfo.getInstance().hasUnchecked(), result.isOpened(), cameraState.size.useDarkIcon())
    }

    override fun onSizeChanged(result: AspectRatio) {
        val view = mvpView

        view.setGalleryIcon(result.useDarkIcon())
        view.setFilterIcon(FilterInfo.getInstance().hasUnchecked(), cameraState.exposure.isOpened(), result.useDarkIcon())
    }

    override fun onFilterChanged(filterIndex: Int, filter: Filter, direction: SlideDirection) {
        val isFilterOpened = cameraState.exposure.isOpened()
        val isFilterVisible = cameraState.size.useDarkIcon()
        val hasNew = FilterInfo.getInstance().hasUnchecked()
        val view = mvpView

        view.setShutterState(filter.isLocked)
        view.setFilterIcon(hasNew, isFilterOpened, isFilterVisible)
    }

    override fun onGridChanged(isGridVisible: Boolean) {
        val view = mvpView

        // The timer appears only when zoom is not disabled, the same condition closeCamera uses
        // before setting the exposure.
        view.setButtonsEnabled(false)
        view.showShutter()

        if (!cameraState.zoom.isDisabled()) {
            view.showTimer()
        }
    }

    override fun onSave(filePath: String) {
        val view = mvpView

        // Buttons stay disabled after a save, and only load, reset or export enable them again.
        view.hideTimer()
    }

    override fun onLoad(filePath: String) {
        val view = mvpView

        view.setButtonsEnabled(true)
        view.hideShutter()
    }

    override fun onReset() {
        val view = mvpView

        view.hideTimer()
        view.setButtonsEnabled(true)
        view.hideShutter()
    }

    override fun onExport(filePath: String) {
        val view = mvpView

        view.hideTimer()
        view.setButtonsEnabled(true)
        view.hideShutter()
    }

    fun closeCamera(notifyListeners: Boolean) {
        // Focus is closed before the grid dispatch, and notifyListeners is passed through to it
        // unchanged.
        cameraState.focus = ShutterAction.CLOSE
        cameraState.dispatchGrid(notifyListeners)

        if (!cameraState.zoom.isDisabled()) {
            cameraState.exposure = CaptureResult.CLOSE
        }
    }

    fun openGallery() {
        cameraState.focus = ShutterAction.CLOSE

        GalleryScreenEvent.logGalleryView(mvpView.actContext)
    }

    fun toggleFilter() {
        // toggle returns the new exposure, which is applied through setExposure rather than kept
        // locally.
        val newExposure = cameraState.exposure.toggle()

        cameraState.exposure = newExposure
    }

    fun cancelTimer() {
        // This presenter's onReset hides the timer, enables the buttons and stops the shutter
        // rotation.
        cameraState.dispatchReset()
    }
}
