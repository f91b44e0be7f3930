package com.dorvira.picnic.ui.filter

import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.base.BaseView

interface FilterView : BaseView {
    fun setSkyValue(value: Int)
    /**
     * Scrolls the strip to pageIndex; the caller chooses whether the change is animated.
     */
    fun setPageIndexAnimated(pageIndex: Int, animate: Boolean)
    fun blinkSkyIcon(delay: Long)
    fun showFilterItem(filterType: Filter.FilterType)
    fun setLoading(loading: Boolean)
    fun setTintValue(value: Int)
    fun setEnabled(enabled: Boolean)
    fun setVisible(visible: Boolean)
    fun onFinish()
    fun refresh()
    fun reset()
}
