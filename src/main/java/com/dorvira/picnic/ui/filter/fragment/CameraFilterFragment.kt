/*
 * Specializes the filter screen for the camera. It builds a HomeFilterPresenter, imported here
 * under the alias CameraFilterPresenter, and uses its own layout. That presenter is registered as
 * a listener on the AI slider menu from view creation until view teardown. On narrow aspect
 * ratios, the filter list and the slider container are re-anchored to a shared guideline instead
 * of having a guideline percent moved as the base fragment does.
 */
package com.dorvira.picnic.ui.filter.fragment

import android.graphics.Point
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dorvira.picnic.R.id as ViewIds
import com.dorvira.picnic.ui.base.AspectRatioBase
import com.dorvira.picnic.ui.filter.presenter.BaseFilterPresenter
import com.dorvira.picnic.ui.filter.presenter.HomeFilterPresenter as CameraFilterPresenter
import com.dorvira.picnic.ui.filter.view.slider.FilterSliderAIMenuView
import com.tianmei.xj.R

class CameraFilterFragment : FilterFragment(), CameraFilterView {

    companion object {
        fun create() = CameraFilterFragment()
    }

    override fun createPresenter(): BaseFilterPresenter = CameraFilterPresenter()
    override fun getLayoutResId() = R.layout.fragment_filter_camera

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FilterSliderAIMenuView>(ViewIds.sliderContainer).run {
            // This cast works only while createPresenter returns a HomeFilterPresenter, and
            // onDestroyView removes this same instance.
            addListener(presenter as CameraFilterPresenter)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<FilterSliderAIMenuView>(ViewIds.sliderContainer).removeListener(presenter as CameraFilterPresenter)
    }

    /**
     * This replaces the base adjustment entirely, so the guideline-percent change never happens
     * here; the base onGlobalLayout calls this before restoring sliders.
     */
    override fun updateConstraints() {
        if (AspectRatioBase.isNarrowRatio(Point(rootView.width, rootView.height))) {
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).let { recyclerView ->
                (recyclerView.layoutParams as ConstraintLayout.LayoutParams).run {
                    topToBottom = requireView().findViewById<View>(ViewIds.guideline_2_1).id
                    // Reassigning the params requests a new layout, which editing the constraint
                    // field alone would not.
                    recyclerView.layoutParams = this
                }
            }
            requireView().findViewById<FilterSliderAIMenuView>(ViewIds.sliderContainer).let { sliderContainer ->
                (sliderContainer.layoutParams as ConstraintLayout.LayoutParams).run {
                    bottomToBottom = requireView().findViewById<View>(ViewIds.guideline_2_1).id
                    sliderContainer.layoutParams = this
                }
            }
        }
    }

    override fun setSlidersEnabled(isEnabled: Boolean) {
        requireView().findViewById<FilterSliderAIMenuView>(ViewIds.sliderContainer).setAiEnabled(isEnabled)
    }
}
