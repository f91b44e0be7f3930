/*
 * Base presenter for a filter picker: it fills an adapter from a FilterManager's filters, keeps
 * the selection and the sky and tint sliders in step with the repository's current filter, and
 * passes confirmed selections to subclasses through onSelectionApplied. Subclasses supply the
 * repository and initRepository, which attachView runs first. attachAdapterContract uses both the
 * view and the repository, so it belongs after attachView, and every adapter call needs it to have
 * run. Mix fractions show as whole percents, truncated, so 0.357 shows as 35.
 */
package com.dorvira.picnic.ui.filter.presenter

import com.dorvira.picnic.image.filter.FilterInfo
import com.dorvira.picnic.image.filter.FilterManager as FilterRepository
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.base.BasePresenter
import com.dorvira.picnic.ui.filter.FilterView
import com.dorvira.picnic.ui.filter.adapter.FilterAdapterListener
import com.dorvira.picnic.ui.filter.adapter.FilterAdapterListener.Selection
import com.dorvira.picnic.ui.filter.adapter.FilterAdapterListener.SelectionResult
import com.dorvira.picnic.ui.filter.slider.SliderListener.SliderCallback

abstract class BaseFilterPresenter : BasePresenter<FilterView>(),
    FilterAdapterListener.SelectionListener, SliderCallback {

    /**
     * Set only by attachAdapterContract; reading it earlier throws, which is why refreshNickNames
     * checks isInitialized first.
     */
    protected lateinit var adapterContract: FilterAdapterListener

    /**
     * Adapter index of the repository's current filter, read by restoreSliders to reposition the
     * page.
     */
    protected var selectedPosition = 0

    protected abstract fun initRepository()
    protected abstract val filterRepository: FilterRepository

    /** True once this screen's coach mark was dismissed, as stored by showSliderHint. */
    abstract val isCoachMarkDismissed: Boolean

    private var defaultSkyValue = Float.MIN_VALUE
    private var defaultTintValue = Float.MIN_VALUE

    /**
     * Snapshot of the unchecked filter names, compared with a fresh list by refreshNickNames to
     * find names that stopped being unchecked.
     */
    private var nickNames = FilterInfo.getInstance().uncheckedFilterNames

    override fun attachView(view: FilterView) {
        super.attachView(view)

        initRepository()
        refreshNickNames()
    }

    /**
     * Order matters: onReset refills the adapter and moves the page to 0, then selectCurrentFilter
     * selects the repository's current filter, marked as neither user input nor gesture.
     */
    open fun attachAdapterContract(adapter: FilterAdapterListener) {
        adapterContract = adapter

        onReset()

        selectCurrentFilter()
    }

    override fun onStart() {
        super.onStart()

        refreshNickNames()
    }

    open fun restoreSliders() {
        val skyValue = (getCurrentSky() * 100).toInt()
        val tintValue = (getCurrentTint() * 100).toInt()

        mvpView.setSkyValue(skyValue)
        mvpView.setTintValue(tintValue)

        mvpView.setPageIndexAnimated(selectedPosition, animate = false)
    }

    private fun onReset() {
        val filterList = mutableListOf<Filter>()

        // Adapter order follows filterNames; the !! throws if a name has no entry in filterMap.
        filterList.addAll(filterRepository.filterNames.map { filterRepository.filterMap[it]!!.second })

        adapterContract.clearFilters()
        adapterContract.addFilters(filterList)

        mvpView.setPageIndexAnimated(0, animate = false)
    }

    protected fun getCurrentSky(): Float = filterRepository.currentFilter.second.skyMix

    protected fun getCurrentTint(): Float = filterRepository.currentFilter.second.imageMix

    override fun onSelected(selectionResult: SelectionResult) {
        val currentFilter = filterRepository.currentFilter.second

        selectedPosition = adapterContract.indexOf(currentFilter)
        val filter = selectionResult.filter
        val skyValue = (filter.skyMix * 100).toInt()
        val tintValue = (filter.imageMix * 100).toInt()

        mvpView.setSkyValue(skyValue)
        mvpView.setTintValue(tintValue)

        mvpView.setPageIndexAnimated(selectionResult.newPosition, true)

        // A locked filter makes the view visible; otherwise a user picking a filter whose nickname
        // matches the current one calls onFinish. setEnabled gets isLocked either way.
        if (filter.isLocked) {
            mvpView.setVisible(true)
        } else if (selectionResult.isUserInput && filter.nickname == currentFilter.nickname) {
            mvpView.onFinish()
        }

        mvpView.setEnabled(filter.isLocked)

        onSelectionApplied(selectionResult)
    }

    open fun onPrevious(animate: Boolean): Boolean {
        adapterContract.selectPrevious()

        return true
    }

    open fun onNext(animate: Boolean): Boolean {
        adapterContract.selectNext()

        return true
    }

    protected open fun onSelectionApplied(selectionResult: SelectionResult) {}

    open fun showSliderHint() {
        mvpView.reset()
    }

    private fun selectCurrentFilter() {
        val currentFilter = filterRepository.currentFilter

        selectedPosition = adapterContract.indexOf(currentFilter.second)

        adapterContract.select(
            Selection(selectedPosition, isUserInput = false, isGesture = false)
        )
    }

    private fun refreshNickNames() {
        // Once the snapshot is empty it is never replaced, so later changes are not tracked. It is
        // kept until the adapter is attached, which then shows the current state.
        if (nickNames.size > 0 && ::adapterContract.isInitialized) {
            // Example: snapshot {a, b, c} and fresh list {b}: removeAll leaves {a, c}, which are
            // pushed to the adapter, and {b} becomes the new snapshot.
            val updateTarget = FilterInfo.getInstance().uncheckedFilterNames

            // keep only the names that are no longer unchecked
            nickNames.removeAll(updateTarget)

            val updates = nickNames

            nickNames = updateTarget

            updates.forEach {
                adapterContract.updateByNickName(it)
            }
        }
    }
}
