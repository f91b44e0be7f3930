/*
 * Drives the filter picker on the home camera screen, using the daybreak FilterManager. attachView
 * subscribes this presenter to six listener lists on the camera controller, and detachView removes
 * it from the same six, so the two must stay paired. Slider moves go straight to the repository,
 * while user-chosen filters are applied through the camera controller and logged. Camera events in
 * turn show or hide the picker, toggle loading, and reset every filter's intensity when sky
 * detection changes.
 */
package com.dorvira.picnic.ui.filter.presenter

import android.view.animation.AlphaAnimation
import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.event.HomeFilterEvent
import com.dorvira.picnic.model.CameraOptions.FilterListState
import com.dorvira.picnic.data.preference.AgreeInfo as UserSettings
import com.dorvira.picnic.image.filter.FilterManager as FilterRepository
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.filter.FilterView
import com.dorvira.picnic.ui.filter.SlideDirection
import com.dorvira.picnic.ui.filter.adapter.FilterAdapterListener
import com.dorvira.picnic.ui.filter.adapter.FilterAdapterListener.SelectionResult
import com.dorvira.picnic.ui.filter.fragment.CameraFilterView
import com.dorvira.picnic.ui.filter.view.slider.FilterSliderAIMenuView.AiToggleListener
import com.dorvira.picnic.ui.home.camera.CameraState.CancelListener
import com.dorvira.picnic.ui.home.camera.CameraState.FilterListListener
import com.dorvira.picnic.ui.home.camera.CameraState.FilterListener
import com.dorvira.picnic.ui.home.camera.CameraState.SavedListener
import com.dorvira.picnic.ui.home.camera.CameraState.ShootListener
import com.dorvira.picnic.ui.home.camera.CameraState.SkyDetectedListener

class HomeFilterPresenter : BaseFilterPresenter(), AiToggleListener, FilterListListener,
    FilterListener, SkyDetectedListener, CancelListener, SavedListener, ShootListener {

    /**
     * Fetched once when the presenter is created and shared by all callbacks below.
     */
    private val cameraController = App.getHomeCamera()

    /**
     * The getter calls getDaybreak on every access rather than caching it.
     */
    override val filterRepository: FilterRepository
        get() = FilterRepository.getDaybreak()

    override fun attachAdapterContract(adapter: FilterAdapterListener) {
        super.attachAdapterContract(adapter)

        // Runs after super so the adapter is filled; sliders are enabled only while AI is on.
        val slidersEnabled = cameraController.aiEnabled

        (mvpView as? CameraFilterView)?.setSlidersEnabled(slidersEnabled)
    }

    override fun attachView(view: FilterView) {
        super.attachView(view)

        cameraController.filterListListeners.add(this)
        cameraController.filterListeners.add(this)
        cameraController.shootListeners.add(this)
        cameraController.savedListeners.add(this)
        cameraController.cancelListeners.add(this)
        cameraController.skyDetectedListeners.add(this)
    }

    override fun detachView() {
        super.detachView()

        cameraController.filterListListeners.remove(this)
        cameraController.filterListeners.remove(this)
        cameraController.shootListeners.remove(this)
        cameraController.savedListeners.remove(this)
        cameraController.cancelListeners.remove(this)
        cameraController.skyDetectedListeners.remove(this)
    }

    /**
     * Calls onSaved with an empty path only for its setLoading(true), then refreshes the adapter's
     * selection; adapterContract must already be attached or this throws.
     */
    override fun onStart() {
        super.onStart()

        onSaved("")

        selectCurrentFilter()
    }

    /**
     * After the base sets the sliders from the current filter, the sky slider and the repository's
     * intensity level are both overwritten with the camera exposure.
     */
    override fun restoreSliders() {
        super.restoreSliders()

        onSkyChanged(cameraController.exposure)
        mvpView.showFilterItem(filterRepository.currentFilter.second.type)
    }

    /**
     * Only calls getDaybreak, discarding the result.
     */
    override fun initRepository() {
        FilterRepository.getDaybreak()
    }

    /**
     * Values arrive as slider progress and reach the repository unscaled.
     */
    override fun onSkyChanged(value: Int) {
        mvpView.setSkyValue(value)

        filterRepository.setIntensityLevel(value)
    }

    override fun onTintChanged(value: Int) {
        mvpView.setTintValue(value)

        filterRepository.setTintLevel(value)
    }

    override fun onSelectionApplied(selectionResult: SelectionResult) {
        val filter = selectionResult.filter
        mvpView.showFilterItem(filter.type)

        // Programmatic selections (isUserInput false) and reselecting the same position skip both
        // the camera update and the analytics event. Example: a user swipe from 2 to 3 makes
        // applyFilter get 3, the filter and the direction from 2 to 3.
        if (selectionResult.isUserInput && selectionResult.newPosition != selectionResult.oldPosition) {
            cameraController.applyFilter(
                selectionResult.newPosition,
                selectionResult.filter,
                SlideDirection.directionOf(selectionResult.oldPosition, selectionResult.newPosition)
            )

            HomeFilterEvent.logFilterNickname(mvpView.actContext, selectionResult.filter.nickname)
        }
    }

    override fun onFilterListChanged(result: FilterListState) {
        if (result.isOpen) {
            // Opening fades the view in from transparent over 300 ms; closing hides it with no
            // animation.
            val animation = AlphaAnimation(0f, 1f).apply {
                duration = 300
            }
            mvpView.showAnimated(animation)
        } else {
            mvpView.hideAnimated(null)
        }
    }

    override fun onShoot(byVolumeKey: Boolean) {
        // Any shot clears the loading indicator.
        mvpView.setLoading(false)
    }

    /**
     * Saving and cancelling both call setLoading(true), the opposite of onShoot.
     */
    override fun onSaved(filePath: String) {
        mvpView.setLoading(true)
    }

    override fun onCancel() {
        mvpView.setLoading(true)
    }

    /**
     * Only stores the flag; attachAdapterContract reads it to enable or disable the sliders.
     */
    override fun onAiStateChanged(isActive: Boolean) {
        cameraController.aiEnabled = isActive
    }

    /**
     * Reads the flag that showSliderHint sets through HomeCoachMark.
     */
    override val isCoachMarkDismissed: Boolean
        get() = App.getUserSettings().homeCoachMark

    override fun showSliderHint() {
        super.showSliderHint()

        App.getUserSettings().setAgreement(UserSettings.AgreeType.HomeCoachMark, true)
    }

    override fun onSkyDetectedChanged(detected: Boolean) {
        mvpView.refresh()

        // A detected sky sets every filter's intensity to 1, none to 0; the sliders are then
        // reread, so 1 shows as 100.
        filterRepository.setAllIntensity(if (detected) 1f else 0f)

        mvpView.setSkyValue((getCurrentSky() * 100).toInt())
        mvpView.setTintValue((getCurrentTint() * 100).toInt())

        mvpView.blinkSkyIcon(1000)
    }

    override fun onFilterChanged(position: Int, filter: Filter, direction: SlideDirection) {

    }

    /**
     * Private, so it does not replace the base class's selectCurrentFilter: attachAdapterContract
     * still selects by index, while onStart here only asks the adapter to refresh its current
     * selection.
     */
    private fun selectCurrentFilter() {
        adapterContract.refreshSelected()
    }
}
