/*
 * Keeps the photo menu in step with the shared photo controller: it listens for the controller's
 * filter-list state, filter type, identifier, mode and save events and turns each into calls on
 * the attached PhotoMenuView. attachView adds the presenter to eight listener lists, and
 * detachView removes it from the same eight. User actions travel the other way: share, save and
 * filter clicks from the view log analytics events and either change the controller's openState or
 * call its notify methods. The share icon state is recomputed after state, slide-type and
 * identifier changes.
 */
package com.dorvira.picnic.ui.photo.viewer

import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.event.EditEvent
import com.dorvira.picnic.analytics.event.PictureEvent
import com.dorvira.picnic.model.CameraOptions
import com.dorvira.picnic.config.ViewState
import com.dorvira.picnic.image.filter.FilterManager as FilterRepository
import com.dorvira.picnic.image.filter.FilterInfo
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.base.BasePresenter
import com.dorvira.picnic.ui.filter.SlideDirection
import com.dorvira.picnic.ui.photo.SampleImageCache
import com.dorvira.picnic.ui.photo.common.PhotoFunction

abstract class PhotoMenuPresenter<T : PhotoMenuView> : BasePresenter<T>(),
        PhotoFunction.TypeListener,
        PhotoFunction.StateListener,
        PhotoFunction.FilterListener,
        PhotoFunction.ModeListener,
        PhotoFunction.IdentifierListener,
        PhotoFunction.SaveFailListener,
        PhotoFunction.SavedListener,
        PhotoFunction.SaveStartListener {

    /**
     * Fetched once at construction; every listener registration and state change below goes
     * through this instance.
     */
    private val photoFunction: PhotoFunction = App.getPhotoController()

    /**
     * Last identifier reported by onIdentifierChanged; the share icon checks it against
     * SampleImageCache.
     */
    private var filterIdentifier: String = ""

    override fun attachView(mvpView: T) {
        super.attachView(mvpView)
        // Each add here needs its remove in detachView; a missing remove leaves the presenter in
        // the controller's list, where it keeps receiving callbacks after the view is gone.
        photoFunction.stateListeners.add(this)
        photoFunction.typeListeners.add(this)
        photoFunction.filterListeners.add(this)
        photoFunction.saveStartListeners.add(this)
        photoFunction.savedListeners.add(this)
        photoFunction.saveFailListeners.add(this)
        photoFunction.identifierListeners.add(this)
        photoFunction.modeListeners.add(this)
    }

    override fun detachView() {
        super.detachView()
        photoFunction.stateListeners.remove(this)
        photoFunction.typeListeners.remove(this)
        photoFunction.filterListeners.remove(this)
        photoFunction.saveStartListeners.remove(this)
        photoFunction.savedListeners.remove(this)
        photoFunction.saveFailListeners.remove(this)
        photoFunction.identifierListeners.remove(this)
        photoFunction.modeListeners.remove(this)
    }

    fun applyCurrentMode() {
        // Called by the fragment on layout to resync with openState without waiting for a state
        // change event.
        applyMode(photoFunction.openState, false)
    }

    override fun onStateChanged(result: CameraOptions.FilterListState) {
        applyMode(result, true)
    }

    private fun applyMode(activeState: CameraOptions.FilterListState, isAnimatable: Boolean) {
        // Example: an OPEN list moves the guideline to the stop percent, shows the save icon and
        // gives the filter icon the close drawable; a closed list sets the guideline to 0, forces
        // the save icon to PROHIBIT and hides it.
        mvpView.setFilterGuideline(activeState.isOpen)
        changeShareIconState()
        if (activeState.isOpen) {
            mvpView.setSaveIconState(ViewState.Visible)
            mvpView.setFilterIconImage(FilterInfo.getInstance().hasUnchecked(), ViewState.Active)
        } else {
            mvpView.showSaveProhibit()
            mvpView.setSaveIconState(ViewState.Invisible)
            mvpView.setFilterIconImage(FilterInfo.getInstance().hasUnchecked(), ViewState.Inactive)
        }
    }

    override fun onTypeChanged(index: Int, filter: Filter, type: PhotoFunction.TypeListener.ImageType) {
        // This overload only promotes an unlocked filter to READY; a locked filter leaves the save
        // icon as it was.
        if (!filter.isLocked) {
            mvpView.showSaveReady()
        }
    }

    override fun onTypeChanged(index: Int, filter: Filter, direction: SlideDirection) {
        // Original takes precedence over locked, so an original filter gives PROHIBIT even when it
        // is also locked.
        when {
            filter.type.isOriginal() -> mvpView.showSaveProhibit()
            filter.isLocked -> mvpView.showSaveLocked()
            else -> mvpView.showSaveReady()
        }
        changeShareIconState()
        val activeState = if (photoFunction.openState.isOpen)
            ViewState.Active
        else
            ViewState.Inactive
        mvpView.setFilterIconImage(FilterInfo.getInstance().hasUnchecked(), activeState)
    }

    override fun onIdentifierChanged(path: String, identifier: String) {
        // Stored before recomputing so that the sample check in changeShareIconState sees the new
        // identifier.
        filterIdentifier = identifier
        changeShareIconState()
    }

    override fun onSaveStarted(filePath: String) {
        // Saving started: all icons disabled and the save icon spins until onSaved or
        // onSaveFailed stops it.
        with(mvpView) {
            setAllIconStates(ViewState.Inactive)
            startSaveAnimation()
        }
    }

    override fun onSaved(filePath: String) {
        with(mvpView) {
            // After success the icon shows SUCCESS, which onSaveClicked ignores until something
            // sets READY again.
            stopSaveAnimation()
            setAllIconStates(ViewState.Active)
            showSaveSuccess()
        }
    }

    override fun onSaveFailed(filePath: String, message: String?) {
        with(mvpView) {
            // Same as onSaved, but the save icon returns to READY.
            stopSaveAnimation()
            setAllIconStates(ViewState.Active)
            showSaveReady()
        }
    }

    override fun onModeChanged(isClickable: Boolean) {
        with(mvpView) {
            // Not clickable prohibits saving and disables the filter icon; becoming clickable only
            // re-enables the filter icon and leaves the save state as it was.
            if (!isClickable)
                showSaveProhibit()
            setFilterIconState(if (isClickable) ViewState.Active else ViewState.Inactive)
        }
    }

    // Without an explicit state, the share icon state is derived from the current filter,
    // the open state and whether the current image is a sample.
    private fun changeShareIconState(viewState: ViewState? = null) {
        if (viewState != null) {
            mvpView.setShareIconState(viewState)
            return
        }
        val isSampled = SampleImageCache.containsId(filterIdentifier)
        val mode = photoFunction.openState
        val type = FilterRepository.getOriginal().currentFilter.second.type
        // Worked cases: a locked current filter gives Inactive in any mode; with OPEN, a sampled
        // image gives Inactive only when the filter type is Original; in any other state, a
        // sampled image gives Inactive whatever the filter. Only the exact OPEN value takes the
        // middle branch.
        val normalState = when {
            FilterRepository.getOriginal().currentFilter.second.isLocked -> ViewState.Inactive
            mode == CameraOptions.FilterListState.OPEN -> when {
                isSampled && type == Filter.FilterType.Original -> ViewState.Inactive
                else -> ViewState.Active
            }
            else -> when {
                isSampled -> ViewState.Inactive
                else -> ViewState.Active
            }
        }
        mvpView.setShareIconState(normalState)
    }

    fun onShareClicked() {
        // The logged event depends on the view mode, but notifyPause is called for every mode.
        when (photoFunction.viewMode) {
            CameraOptions.ViewMode.SELECT -> PictureEvent.logShareAction(mvpView.actContext)
            CameraOptions.ViewMode.FILTER_ON,
            CameraOptions.ViewMode.FULL -> EditEvent.logShareClick(mvpView.actContext)
        }
        photoFunction.notifyPause()
    }

    fun releaseResources() {
        photoFunction.notifyRefresh()
    }

    fun toggleFilterMenu() {
        // In FULL view mode the filter button does nothing, not even logging.
        if (App.getPhotoController().viewMode == CameraOptions.ViewMode.FULL) {
            return
        }
        with(photoFunction) {
            when (openState) {
                CameraOptions.FilterListState.OPEN -> {
                    EditEvent.logEditExitClick(mvpView.actContext)
                    // With a READY save icon, leaving asks first through the exit dialog;
                    // otherwise currentPath is cleared and the list closes at once.
                    if (mvpView.isSaveReady()) {
                        mvpView.showExitDialog()
                    } else {
                        photoFunction.currentPath = ""
                        openState = CameraOptions.FilterListState.CLOSE
                        PictureEvent.logBackGalleryAction(mvpView.actContext)
                    }
                }
                CameraOptions.FilterListState.CLOSE -> {
                    // Opening needs no confirmation and only logs the edit action.
                    openState = CameraOptions.FilterListState.OPEN
                    PictureEvent.logEditAction(mvpView.actContext)
                }
            }
        }
    }
}
