package com.dorvira.picnic.ui.photo.common.pager

import android.util.SparseBooleanArray
import android.view.View
import com.dorvira.picnic.arch.inference.model.ImageContent

/**
 * What the pager presenter asks of the pager adapter.
 */
interface PagerCallback {
    /** Called when a page has a result: isPrintable is true for the quick thumbnail result. */
    fun setHolderPreparedCallback(callback: (position: Int, isPrintable: Boolean) -> Unit)

    /** Called with the load result of every page so far (true = the page decoded). */
    fun setSupportInfoCallback(callback: (SparseBooleanArray) -> Unit)

    fun setContents(contents: List<ImageContent>)

    /** Runs the callback once the page at position has loaded, at once if it already has. */
    fun registerLoadedCallback(position: Int, callback: LoadedCallback)

    fun preloadHolder(position: Int)

    fun getViewAt(position: Int): View?

    interface LoadedCallback {
        fun onLoaded()
        fun onReset()
    }
}
