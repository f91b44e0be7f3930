/*
 * Drives the filter picker in the photo editor, using the original FilterManager, which
 * initRepository resets. attachView subscribes to eight listener lists on the photo controller and
 * detachView removes it from the same eight. Slider moves and user-chosen filters are not written
 * to the repository here but sent to the controller through notifyFilterChanged; repository levels
 * change in onTypeChanged. When the picker is reported closed, onReset resets the repository and
 * rebuilds the adapter and sliders from the reset state.
 */
package com.dorvira.picnic.ui.filter.presenter

import android.view.animation.AlphaAnimation
import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.event.FilterEvent
import com.dorvira.picnic.model.CameraOptions.FilterListState
import com.dorvira.picnic.data.preference.AgreeInfo as UserSettings
import com.dorvira.picnic.image.filter.FilterManager as FilterRepository
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.filter.FilterView
import com.dorvira.picnic.ui.filter.SlideDirection
import com.dorvira.picnic.ui.filter.adapter.FilterAdapterListener.SelectionResult
import com.dorvira.picnic.ui.photo.common.PhotoFunction.FilterListener
import com.dorvira.picnic.ui.photo.common.PhotoFunction.ModeListener
import com.dorvira.picnic.ui.photo.common.PhotoFunction.SaveFailListener
import com.dorvira.picnic.ui.photo.common.PhotoFunction.SaveStartListener
import com.dorvira.picnic.ui.photo.common.PhotoFunction.SavedListener
import com.dorvira.picnic.ui.photo.common.PhotoFunction.SelectionModeListener
import com.dorvira.picnic.ui.photo.common.PhotoFunction.StateListener
import com.dorvira.picnic.ui.photo.common.PhotoFunction.TypeListener

class PhotoFilterPresenter : BaseFilterPresenter(), TypeListener, StateListener, FilterListener,
    ModeListener, SaveFailListener, SavedListener, SaveStartListener, SelectionModeListener {

    /**
     * Fetched once at construction and shared by all callbacks.
     */
    private val photoController = App.getPhotoController()

    override val filterRepository: FilterRepository
        get() = FilterRepository.getOriginal()

    override fun initRepository() {
        FilterRepository.reset()
    }

    override fun attachView(view: FilterView) {
        super.attachView(view)

        photoController.stateListeners.add(this)
        photoController.typeListeners.add(this)
        photoController.filterListeners.add(this)
        photoController.saveStartListeners.add(this)
        photoController.savedListeners.add(this)
        photoController.saveFailListeners.add(this)
        photoController.modeListeners.add(this)
        photoController.selectionModeListeners.add(this)
    }

    override fun detachView() {
        super.detachView()

        photoController.stateListeners.remove(this)
        photoController.typeListeners.remove(this)
        photoController.filterListeners.remove(this)
        photoController.saveStartListeners.remove(this)
        photoController.savedListeners.remove(this)
        photoController.saveFailListeners.remove(this)
        photoController.modeListeners.remove(this)
        photoController.selectionModeListeners.remove(this)
    }

    override fun restoreSliders() {
        super.restoreSliders()

        // With animate false no animation is built; if openState is closed this also runs onReset,
        // so restoring the sliders can reset the repository and refill the adapter.
        showResultAnimation(photoController.openState, animate = false)
        mvpView.showFilterItem(filterRepository.currentFilter.second.type)
    }

    override fun onSkyChanged(value: Int) {
        // Sky, tint and selection changes all set currentPath to empty before notifying the
        // controller.
        photoController.currentPath = ""
        val currentFilter = filterRepository.currentFilter.second
        // Passes the raw slider progress tagged Sky; the repository is not touched here.
        photoController.notifyFilterChanged(value, currentFilter, TypeListener.ImageType.Sky)
    }

    override fun onTintChanged(value: Int) {
        photoController.currentPath = ""
        val currentFilter = filterRepository.currentFilter.second
        photoController.notifyFilterChanged(value, currentFilter, TypeListener.ImageType.Image)
    }

    override fun onSelectionApplied(selectionResult: SelectionResult) {
        val filter = selectionResult.filter
        mvpView.showFilterItem(filter.type)

        photoController.currentPath = ""

        // Only a user's move to a different position notifies the controller and logs the event;
        // here the first argument is the new position, not a slider value.
        if (selectionResult.isUserInput && selectionResult.newPosition != selectionResult.oldPosition) {
            photoController.notifyFilterChanged(
                selectionResult.newPosition,
                selectionResult.filter,
                SlideDirection.directionOf(selectionResult.oldPosition, selectionResult.newPosition)
            )

            FilterEvent.logNamedFilterEvent(mvpView.actContext, selectionResult.filter.nickname)
        }
    }

    override fun onStateChanged(result: FilterListState) {
        showResultAnimation(result, animate = true)
    }

    private fun showResultAnimation(result: FilterListState, animate: Boolean) {
        // The animation is null unless the list is open and animate is true; then it is a 300 ms
        // fade-in.
        val animation = if (result.isOpen) {
            if (animate) {
                AlphaAnimation(0f, 1f).apply { duration = 300 }
            } else {
                null
            }
        } else null

        // Closing also runs onReset before hiding, with no hide animation.
        if (result.isOpen) {
            mvpView.showAnimated(animation)
        } else {
            onReset()

            mvpView.hideAnimated(null)
        }
    }

    /**
     * Requires adapterContract to be attached, because it reruns attachAdapterContract, which
     * refills the adapter and reselects the repository's current filter after the reset. The
     * sliders then show the reset filter's mixes as percents, e.g. 0.5 as 50.
     */
    private fun onReset() {
        initRepository()

        // Taken from currentFilter.first; the attach call below sets it again through indexOf.
        selectedPosition = filterRepository.currentFilter.first
        attachAdapterContract(adapterContract)
        mvpView.setTintValue((getCurrentTint() * 100).toInt())
        mvpView.setSkyValue((getCurrentSky() * 100).toInt())
        mvpView.setPageIndexAnimated(0, animate = false)
    }

    /**
     * Applies a value to both the view and the repository: Image goes to tint, Sky to intensity,
     * other types are ignored.
     */
    override fun onTypeChanged(value: Int, filter: Filter, type: TypeListener.ImageType) {
        when (type) {
            TypeListener.ImageType.Image -> {
                mvpView.setTintValue(value)

                filterRepository.setTintLevel(value)
            }

            TypeListener.ImageType.Sky -> {
                mvpView.setSkyValue(value)

                filterRepository.setIntensityLevel(value)
            }

            else -> {
            }
        }
    }

    override fun onTypeChanged(position: Int, filter: Filter, direction: SlideDirection) {
    }

    /**
     * Starting a save calls setLoading(false); finishing, failing and entering multi mode set it
     * true, and leaving multi mode sets it false.
     */
    override fun onSaveStarted(filePath: String) {
        mvpView.setLoading(false)
    }

    override fun onSaved(filePath: String) {
        mvpView.setLoading(true)
    }

    override fun onSaveFailed(filePath: String, message: String?) {
        // A failed save is handled like a finished one.
        onSaved(filePath)
    }

    override fun onModeChanged(multiMode: Boolean) {
        mvpView.setLoading(multiMode)
    }

    /**
     * Navigation only happens when animate is true; onPrevious(false) returns false and leaves the
     * selection alone.
     */
    override fun onPrevious(animate: Boolean): Boolean {
        return animate && super.onPrevious(true)
    }

    override fun onNext(animate: Boolean): Boolean {
        return animate && super.onNext(true)
    }

    /**
     * Same as the home screen's sky handling without refresh: active sets every intensity to 1,
     * shown as 100, inactive to 0.
     */
    override fun onSelectionModeChanged(isActive: Boolean) {
        filterRepository.setAllIntensity(if (isActive) 1f else 0f)

        mvpView.setSkyValue((getCurrentSky() * 100).toInt())
        mvpView.setTintValue((getCurrentTint() * 100).toInt())

        mvpView.blinkSkyIcon(1000)
    }

    /**
     * Reads the flag that showSliderHint sets through PhotoCoachMark.
     */
    override val isCoachMarkDismissed: Boolean
        get() = App.getUserSettings().photoCoachMark

    override fun showSliderHint() {
        super.showSliderHint()

        App.getUserSettings().setAgreement(UserSettings.AgreeType.PhotoCoachMark, true)
    }
}
