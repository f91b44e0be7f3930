/*
 * Wraps the grid layout pass in a catch for IndexOutOfBoundsException, which it logs as a warning,
 * and turns off predictive item animations.
 */
package com.dorvira.picnic.ui.gallery.thumbnail.deco

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log

/**
 * A GridLayoutManager for the thumbnail adapter, which reports appended and replaced pictures as
 * changes rather than insertions. A layout pass that meets such a list in an inconsistent state
 * is skipped instead of crashing; the next pass lays out the current list.
 */
class WrapGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.w("WrapGridLayoutManager", "onLayoutChildren: $e")
        }
    }

    /**
     * Without predictive animations RecyclerView skips the pre-layout pass that compares old and
     * new positions.
     */
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
