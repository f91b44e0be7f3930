/*
 * Hosts the filter screen: a horizontal filter list, a slider menu and a coach-mark overlay, all
 * driven by a presenter that subclasses choose through createPresenter. The presenter is attached
 * in onCreate and wired to the adapter and slider menu in onViewCreated. It is started and stopped
 * with resume and pause, and detached in onDestroy, while it calls back through the FilterView
 * methods to update the widgets. Swipes page through filters, and each global layout re-applies
 * aspect-ratio constraints before restoring slider state.
 */
package com.dorvira.picnic.ui.filter.fragment

import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.constraint.Guideline
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.dorvira.picnic.R.id as ViewIds
import com.dorvira.picnic.model.filter.Filter.FilterType
import com.dorvira.picnic.ui.base.AspectRatioBase
import com.dorvira.picnic.ui.base.BaseFragment
import com.dorvira.picnic.ui.base.BaseGestureHandler.GestureAction
import com.dorvira.picnic.ui.base.BaseGestureHandler.GestureActionListener
import com.dorvira.picnic.ui.filter.FilterView
import com.dorvira.picnic.ui.filter.adapter.FilterAdapter
import com.dorvira.picnic.ui.filter.adapter.FilterAdapterListener.SelectionListener as FilterAdapterListener
import com.dorvira.picnic.ui.filter.presenter.BaseFilterPresenter
import com.dorvira.picnic.ui.filter.presenter.PhotoFilterPresenter
import com.dorvira.picnic.ui.filter.slider.SliderListener.SliderCallback as SliderListener
import com.dorvira.picnic.ui.filter.view.slider.FilterSliderMenuView
import com.tianmei.xj.R

open class FilterFragment : BaseFragment(), GestureActionListener, FilterView {

    companion object {
        fun create() = FilterFragment()
    }

    private lateinit var adapter: FilterAdapter
    /**
     * Lazy creation defers the open createPresenter call until first use in onCreate, so an
     * override runs on a fully constructed subclass rather than during construction.
     */
    protected val presenter : BaseFilterPresenter by lazy { createPresenter() }

    /**
     * Whatever is returned must also implement the adapter selection listener and the slider
     * callback, because onViewCreated casts the presenter to both.
     */
    open fun createPresenter() : BaseFilterPresenter  =PhotoFilterPresenter()

    override fun getLayoutResId() = R.layout.fragment_filter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter is built for each created view, with the presenter receiving filter
        // selections.
        adapter = FilterAdapter((presenter as FilterAdapterListener))
        requireView().findViewById<FilterSliderMenuView>(ViewIds.sliderContainer).listener = presenter as SliderListener
        requireView().findViewById<FrameLayout>(ViewIds.coachMarkWall).setOnClickListener { onCoachMarkWallClick() }
        // A coach mark once dismissed stays hidden on each new screen.
        if (presenter.isCoachMarkDismissed) {
            requireView().findViewById<FrameLayout>(ViewIds.coachMarkWall).visibility = View.INVISIBLE
            requireView().findViewById<AppCompatTextView>(ViewIds.coachMark).visibility = View.INVISIBLE
        }
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            adapter = this@FilterFragment.adapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        // The adapter is handed to the presenter only after the list is set up with it.
        presenter.attachAdapterContract(adapter)
    }

    override fun onResume() {
        super.onResume()
        presenter.onStart()
    }

    override fun onPause() {
        super.onPause()
        presenter.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Constraints wait for a global layout because the root view's width and height are zero
     * before it is measured; sliders are restored after the constraints change.
     */
    override fun onGlobalLayout() {
        super.onGlobalLayout()
        updateConstraints()
        presenter.restoreSliders()
    }

    /**
     * The text is reloaded so the coach mark picks up resources for the new configuration.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        requireView().findViewById<AppCompatTextView>(ViewIds.coachMark).run {
            text = getString(R.string.coach_mark)
        }
    }

    /**
     * A left swipe goes to the previous filter and a right swipe to the next, returning the
     * presenter's result; a null or other action returns false and is not consumed.
     */
    override fun onGesture(action: GestureAction?, start: MotionEvent?, end: MotionEvent?) : Boolean {
        return when(action) {
            GestureAction.ON_SWIPE_LEFT -> presenter.onPrevious(true)
            GestureAction.ON_SWIPE_RIGHT -> presenter.onNext(true)
            else -> false
        }
    }

    open fun updateConstraints() {
        // Only narrow ratios are changed, and only when the root is a ConstraintLayout: current
        // constraints are cloned, the guideline moves to two-thirds of the parent, and the set is
        // applied back.
        if (AspectRatioBase.isNarrowRatio(Point(rootView.width, rootView.height))) {
            (rootView as? ConstraintLayout)?.let { constraintLayout ->
                ConstraintSet().run {
                    clone(constraintLayout)
                    requireView().findViewById<Guideline>(ViewIds.guideline).run {
                        setGuidelinePercent(id, 0.667F)
                    }
                    applyTo(constraintLayout)
                }
            }
        }
    }

    override fun setLoading(isEnabled: Boolean) {
        // All work is skipped when isViewAvailable reports false.
        if (!isViewAvailable()) return
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).run {
            // With isEnabled false, the list's layout and scrolling are frozen, the sliders are
            // disabled and filter items cannot be selected.
            isLayoutFrozen = !isEnabled
        }
        requireView().findViewById<FilterSliderMenuView>(ViewIds.sliderContainer).slidersEnable = isEnabled
        adapter.selectable = isEnabled
    }

    override fun setEnabled(isEnabled: Boolean) {
        requireView().findViewById<FilterSliderMenuView>(ViewIds.sliderContainer).setDimmed(isEnabled)
    }

    override fun setVisible(isVisible: Boolean) {
        requireView().findViewById<FilterSliderMenuView>(ViewIds.sliderContainer).setExpandedState(isVisible)
    }

    override fun onFinish() {
        requireView().findViewById<FilterSliderMenuView>(ViewIds.sliderContainer).collapse()
    }

    override fun showFilterItem(type: FilterType) {
        requireView().findViewById<FilterSliderMenuView>(ViewIds.sliderContainer).applyFilterType(type)
    }

    override fun setSkyValue(pageIndex: Int) {
        requireView().findViewById<FilterSliderMenuView>(ViewIds.sliderContainer).setSkyIntensity(pageIndex)
    }

    override fun setTintValue(errorMessage: Int) {
        requireView().findViewById<FilterSliderMenuView>(ViewIds.sliderContainer).setTintIntensity(errorMessage)
    }

    override fun blinkSkyIcon(delay: Long) {
        requireView().findViewById<FilterSliderMenuView>(ViewIds.sliderContainer).postBlinkAnimation(delay)
    }

    override fun refresh() {
        requireView().findViewById<FilterSliderMenuView>(ViewIds.sliderContainer).resetSliders()
    }

    override fun setPageIndexAnimated(pageIndex: Int, needToRestoreAnimation : Boolean) {
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).run {
            // When the list jumps to index 0 without animation, it snaps to the start first.
            if (pageIndex == 0 && !needToRestoreAnimation) {
                scrollToPosition(0)
            }
            val horizontalScrollRange = computeHorizontalScrollRange()
            // Item width is the total scroll range divided evenly by the item count. For example,
            // a range of 1000 over 10 items gives 100, and with an extent of 300, index 3 targets
            // 300 + 50 - 150 = 200.
            val itemWidth = horizontalScrollRange / this@FilterFragment.adapter.itemCount
            // scroll position that centers the item at pageIndex
            val currentPosition = pageIndex * itemWidth + itemWidth / 2 - requireView().findViewById<RecyclerView>(ViewIds.recyclerView).computeHorizontalScrollExtent() / 2
            val scrollOffset = requireView().findViewById<RecyclerView>(ViewIds.recyclerView).computeHorizontalScrollOffset()
            // The list moves by the difference from the current offset, so an offset of 120 with a
            // target of 200 scrolls 80, either smoothly or at once.
            if (needToRestoreAnimation) {
                this.smoothScrollBy(currentPosition - scrollOffset, 0)
            } else {
                this.scrollBy(currentPosition - scrollOffset, 0)
            }

        }
    }

    /**
     * The coach-mark wall is hidden at once, while the coach-mark text is hidden and given a
     * fade-out animation.
     */
    override fun reset() {
        if (!isViewAvailable()) return

        requireView().findViewById<FrameLayout>(ViewIds.coachMarkWall).run {
            visibility = View.INVISIBLE
        }

        requireView().findViewById<AppCompatTextView>(ViewIds.coachMark).run {
            visibility = View.INVISIBLE
            val animation = AnimationUtils.loadAnimation(fragmentContext(), R.anim.alpha_fade_out_coach_mark)
            startAnimation(animation)
        }
    }

    fun onCoachMarkWallClick() {
        if (!isViewAvailable()) return
        // isShown is true only when the wall and all its ancestors are visible, so taps on a
        // hidden overlay do not ask for a slider hint.
        if (requireView().findViewById<FrameLayout>(ViewIds.coachMarkWall).isShown) {
            presenter.showSliderHint()
        }
    }
}
