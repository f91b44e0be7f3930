/*
 * Shows the filters in a RecyclerView and keeps one selected position, which every bind reads.
 * Taps, and selectPrevious/selectNext (which wrap around the ends), all go through select. select
 * asks RecyclerView to rebind the old and new rows with the SELECTION payload and then reports a
 * SelectionResult to the listener. A SELECTION rebind refreshes only the name colour, badge and
 * shadow, while any other rebind runs the full bind.
 */
package com.dorvira.picnic.ui.filter.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.dorvira.picnic.image.filter.FilterInfo
import com.dorvira.picnic.model.filter.Filter
import com.tianmei.xj.R

class FilterAdapter(private val listener: FilterAdapterListener.SelectionListener) : RecyclerView.Adapter<FilterViewHolder>(), FilterAdapterListener {
    private val filters = mutableListOf<Filter>()

    private var selectedPosition: Int = 0
    var selectable: Boolean = true

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is checked; with no payload or a different one, super falls
        // through to the two-argument full bind.
        if (payloads.size > 0 && payloads[0] is Payload) {
            val payload = payloads[0] as Payload
            when (payload) {
                FilterAdapter.Payload.SELECTION -> {
                    holder.updateSelection(filters[position], selectedPosition)
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.filter_item, parent, false)

        return FilterViewHolder(view)
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.bind(filters[position],selectedPosition)
        // A tap selects this row as user input, not as a gesture, and is ignored while selectable
        // is false.
        holder.itemView?.setOnClickListener {
            if (!selectable) return@setOnClickListener
            select(FilterAdapterListener.Selection(position, true, false))
        }
    }

    override fun getItemCount(): Int = filters.size

    override fun select(selection: FilterAdapterListener.Selection) {
        val oldPosition = selectedPosition
        // Both rows are notified before selectedPosition changes, but RecyclerView rebinds on its
        // next layout pass, so both rows read the new position.
        notifyItemChanged(oldPosition, Payload.SELECTION)
        notifyItemChanged(selection.position, Payload.SELECTION)

        selectedPosition = selection.position

        // Only user input marks the filter checked, and FilterInfo's unchecked state is what
        // bindBadge shows.
        if (selection.isUserInput) {
            FilterInfo.getInstance().markChecked(filters[selectedPosition])
        }

        listener.onSelected(FilterAdapterListener.SelectionResult(filters[selection.position], oldPosition, selection.position, selection.isUserInput))
    }

    override fun selectPrevious() {
        // With 5 items, moving back from position 0 gives -1, which wraps to 4.
        var newPosition = selectedPosition - 1

        if (newPosition == -1) {
            newPosition = itemCount - 1
        }

        select(FilterAdapterListener.Selection(newPosition, true, true))
    }

    override fun selectNext() {
        // With 5 items, moving on from position 4 gives 5, which equals itemCount and wraps to 0.
        var newPosition = selectedPosition + 1

        if (newPosition == itemCount) {
            newPosition = 0
        }

        select(FilterAdapterListener.Selection(newPosition, true, true))
    }

    override fun addFilters(filters: List<Filter>) {
        this.filters.addAll(filters)
    }

    override fun clearFilters() {
        this.filters.clear()
        notifyDataSetChanged()
    }

    override fun updateByNickName(nickName:String) {
        var index = -1
        // index counts every filter, so it equals the row position; each matching row gets a full
        // rebind because no payload is passed.
        for (filter in filters) {
            index++
            if (nickName == filter.nickname) {
                notifyItemChanged(index)
            }
        }
    }

    override fun refreshSelected() {
        notifyItemChanged(selectedPosition)
    }

    override fun indexOf(filter: Filter): Int {
        // Compares with Filter's equals and returns the first match, or -1 when there is none.
        var index = 0
        for (it in filters) {
            if (filter == it) return index
            index++
        }
        return -1
    }

    enum class Payload {
        SELECTION
    }
}
