/*
 * Connects the shared home camera state to the menu view. attachView adds this presenter to nine
 * listener lists of App.getHomeCamera(), and detachView removes it from the same nine, so the two
 * calls must pair. Camera events turn into view calls that set the icons, button enablement,
 * shutter rotation and timer visibility. Actions from the fragment travel the other way: shoot,
 * openGallery, toggleFilter and cancelTimer write to the camera state or dispatch on it.
 */
package com.dorvira.picnic.ui.home.camera.menu

import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.event.GalleryScreenEvent
import com.dorvira.picnic.image.filter.FilterManager
import com.dorvira.picnic.model.CameraOptions.AspectRatio
import com.dorvira.picnic.model.CameraOptions.FilterListState
import com.dorvira.picnic.model.CameraOptions.MoreMenuState
import com.dorvira.picnic.image.filter.FilterInfo
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.base.BasePresenter
import com.dorvira.picnic.ui.filter.SlideDirection
import com.dorvira.picnic.ui.home.camera.CameraState

class CameraMenuPresenter : BasePresenter<CameraMenuView>(), CameraState.EnabledListener, CameraState.FilterListListener,
        CameraState.AspectRatioListener, CameraState.FilterListener, CameraState.ShootListener, CameraState.SaveStartListener,
        CameraState.SavedListener, CameraState.CancelListener, CameraState.SaveFailListener {

    /**
     * Fetched once when the presenter is built. Every method here reads or writes this same
     * object.
     */
    private val cameraState = App.getHomeCamera()

    override fun attachView(mvpView: CameraMenuView) {
        super.attachView(mvpView)

        // Each list added here needs a matching remove in detachView. Otherwise the camera state
        // keeps a reference to this presenter.
        cameraState.enabledListeners.add(this)
        cameraState.filterListListeners.add(this)
        cameraState.aspectRatioListeners.add(this)
        cameraState.filterListeners.add(this)
        cameraState.shootListeners.add(this)
        cameraState.saveStartListeners.add(this)
        cameraState.savedListeners.add(this)
        cameraState.saveFailListeners.add(this)
        cameraState.cancelListeners.add(this)
    }

    override fun detachView() {
        super.detachView()

        cameraState.enabledListeners.remove(this)
        cameraState.filterListListeners.remove(this)
        cameraState.aspectRatioListeners.remove(this)
        cameraState.filterListeners.remove(this)
        cameraState.shootListeners.remove(this)
        cameraState.saveStartListeners.remove(this)
        cameraState.savedListeners.remove(this)
        cameraState.saveFailListeners.remove(this)
        cameraState.cancelListeners.remove(this)
    }

    fun refreshFilterState() {
        val isFilterOpened = cameraState.filterList.isOpen()
        // One dark-icon flag drives both icons. When it is true, the gallery shows btn_album and
        // the filter uses its non-_w drawable.
        val isFilterVisible = cameraState.aspectRatio.useDarkIcon()
        val hasNew = FilterInfo.getInstance().hasUnchecked()

        val view = mvpView
        view.setGalleryIcon(isFilterVisible)
        view.setFilterIcon(hasNew, isFilterOpened, isFilterVisible)
        // Buttons stay disabled until onEnabledChanged, onSaved, onCancel or onSaveFailed enables them.
        view.setButtonsEnabled(false)
    }

    override fun onStart() {
        super.onStart()

        // The second element of currentFilter is cast to Filter so that isLocked can be read.
        val currentFilter = FilterManager.getDaybreak().currentFilter.second as Filter
        val view = mvpView

        // On each resume the timer bar is hidden, and the shutter shows the gift state if the
        // current filter is locked.
        view.hideTimer()
        view.setShutterState(currentFilter.isLocked)
    }

    fun relayoutFilterPanel() {

        // The panel is laid out again for the current open state.
        mvpView.slideFilterPanel(cameraState.filterList.isOpen())
    }

    override fun onEnabledChanged(isEnabled: Boolean) {
        val view = mvpView

        view.setButtonsEnabled(isEnabled)
    }

    override fun onFilterListChanged(result: FilterListState) {
        val view = mvpView

        // The panel slides to match the new state before the icon is updated.
        view.slideFilterPanel(result.isOpen())
        // The icon takes its open state from the new result, not from cameraState.filterList.
        view.setFilterIcon(FilterInfo.getInstance().hasUnchecked(), result.isOpen(), cameraState.aspectRatio.useDarkIcon())
    }

    override fun onAspectRatioChanged(result: AspectRatio) {
        val view = mvpView

        // Both icons take the dark-icon flag from the new ratio rather than from
        // cameraState.aspectRatio.
        view.setGalleryIcon(result.useDarkIcon())
        view.setFilterIcon(FilterInfo.getInstance().hasUnchecked(), cameraState.filterList.isOpen(), result.useDarkIcon())
    }

    override fun onFilterChanged(filterIndex: Int, filter: Filter, direction: SlideDirection) {
        val isFilterOpened = cameraState.filterList.isOpen()
        val isFilterVisible = cameraState.aspectRatio.useDarkIcon()
        val hasNew = FilterInfo.getInstance().hasUnchecked()
        val view = mvpView

        // The shutter's lock state follows the newly selected filter.
        view.setShutterState(filter.isLocked)
        view.setFilterIcon(hasNew, isFilterOpened, isFilterVisible)
    }

    override fun onShoot(byVolumeKey: Boolean) {
        val view = mvpView

        // The timer appears only when a timer delay is set, the same condition shoot uses before
        // closing the filter list.
        view.setButtonsEnabled(false)
        // Rotation runs while a capture is in progress. onSaved, onCancel and onSaveFailed stop
        // it.
        view.showShutter()

        if (!cameraState.timer.isDisabled()) {
            view.showTimer()
        }
    }

    override fun onSaveStarted(filePath: String) {
        val view = mvpView

        // Buttons stay disabled once a save starts, and only saved, cancel or a failed save enable
        // them again.
        view.hideTimer()
    }

    override fun onSaved(filePath: String) {
        val view = mvpView

        // The timer is not hidden here because onSaveStarted already did that.
        view.setButtonsEnabled(true)
        view.hideShutter()
    }

    override fun onCancel() {
        val view = mvpView

        // Cancel and a failed save both restore the idle menu in the same three steps.
        view.hideTimer()
        view.setButtonsEnabled(true)
        view.hideShutter()
    }

    override fun onSaveFailed(filePath: String) {
        val view = mvpView

        view.hideTimer()
        view.setButtonsEnabled(true)
        view.hideShutter()
    }

    fun shoot(byVolumeKey: Boolean) {
        // The more menu is closed before the shoot dispatch, and byVolumeKey is passed through to
        // it unchanged.
        cameraState.moreMenu = MoreMenuState.CLOSE
        cameraState.dispatchShoot(byVolumeKey)

        // When the timer is disabled, the filter list keeps whatever state it had.
        if (!cameraState.timer.isDisabled()) {
            cameraState.filterList = FilterListState.CLOSE
        }
    }

    fun openGallery() {
        // The view event is logged with the view's context.
        cameraState.moreMenu = MoreMenuState.CLOSE

        GalleryScreenEvent.logGalleryView(mvpView.actContext)
    }

    fun toggleFilter() {
        // The toggled state is written back to the shared camera state.
        cameraState.filterList = cameraState.filterList.toggle()
    }

    fun cancelTimer() {
        // This presenter's onCancel hides the timer, enables the buttons and stops the shutter
        // rotation.
        cameraState.dispatchCancel()
    }
}
