/*
 * Contract for driving the filter list and reporting its selection; FilterAdapter implements it
 * and passes each SelectionResult to a SelectionListener.
 */
package com.dorvira.picnic.ui.filter.adapter

import com.dorvira.picnic.model.filter.Filter

interface FilterAdapterListener {
    fun select(selection: Selection)
    fun selectPrevious()
    fun selectNext()
    fun addFilters(filters: List<Filter>)
    fun clearFilters()
    fun updateByNickName(nickName:String)
    fun refreshSelected()
    fun indexOf(filter: Filter): Int


    /**
     * selectPrevious and selectNext set isGesture to true, but select does not read it.
     */
    data class Selection(val position: Int, val isUserInput: Boolean, val isGesture: Boolean)
    data class SelectionResult(val filter: Filter, val oldPosition: Int, val newPosition: Int, val isUserInput: Boolean)

    interface SelectionListener {
        fun onSelected(result: SelectionResult)
    }
}
