package com.dorvira.picnic.ui.filter

import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.base.BaseView

interface FilterView : BaseView {
    fun setPageIndex(pageIndex: Int)
    /**
     * Same as setPageIndex, but the caller chooses whether the change is animated.
     */
    fun setPageIndexAnimated(pageIndex: Int, animated: Boolean)
    fun setRecordId(recordId: Long)
    fun showFilterItem(filterType: Filter.FilterType)
    fun setLoading(loading: Boolean)
    fun showError(messageId: Int)
    fun setEnabled(enabled: Boolean)
    fun setVisible(visible: Boolean)
    fun onFinish()
    fun refresh()
    fun reset()
}
