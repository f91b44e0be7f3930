package com.dorvira.picnic.ui.photo.common.pager

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorvira.picnic.arch.inference.model.ImageContent

/**
 * One PhotoHolderFragment page per content. Keeps each page's load result, reports it to the
 * presenter, and runs the loaded callbacks the presenter registers for a page.
 */
class PhotoPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm), PagerCallback {

    private var contents: List<ImageContent> = emptyList()
    private val holders = SparseArray<PhotoHolder>()
    private val loadResults = SparseBooleanArray()
    private val loadedCallbacks = SparseArray<PagerCallback.LoadedCallback>()
    private var holderPreparedCallback: ((Int, Boolean) -> Unit)? = null
    private var supportInfoCallback: ((SparseBooleanArray) -> Unit)? = null
    /** Only the page shown first takes part in the shared element enter transition. */
    private var sharedElementPosition = -1
    private var pager: ViewPager? = null

    override fun getCount(): Int = contents.size

    override fun getItem(position: Int): Fragment =
        PhotoHolderFragment.newInstance(contents[position], position)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val holder = super.instantiateItem(container, position) as PhotoHolderFragment
        if (sharedElementPosition == -1) {
            pager = container as? ViewPager
            sharedElementPosition = pager?.currentItem ?: position
            holder.setSharedElement(position == sharedElementPosition)
        } else {
            holder.setSharedElement(false)
        }
        holder.position = position
        holder.setPageListener(pageListener)
        holder.setLoadListener(loadListener)
        holders.put(position, holder)
        return holder
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        super.destroyItem(container, position, item)
        if (holders.get(position) === item) holders.remove(position)
    }

    // Contents change after a save or a media change, so every page is rebuilt.
    override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE

    override fun setHolderPreparedCallback(callback: (position: Int, isPrintable: Boolean) -> Unit) {
        holderPreparedCallback = callback
    }

    override fun setSupportInfoCallback(callback: (SparseBooleanArray) -> Unit) {
        supportInfoCallback = callback
    }

    override fun setContents(contents: List<ImageContent>) {
        this.contents = ArrayList(contents)
        loadResults.clear()
        notifyDataSetChanged()
    }

    override fun registerLoadedCallback(position: Int, callback: PagerCallback.LoadedCallback) {
        if (loadResults.indexOfKey(position) >= 0) {
            if (loadResults.get(position)) callback.onLoaded() else callback.onReset()
        } else {
            loadedCallbacks.put(position, callback)
        }
    }

    override fun preloadHolder(position: Int) {
        if (position !in contents.indices) return
        val context = pager?.context ?: return
        // Warms the cache with the page's thumbnail, the same request the page starts with.
        Glide.with(context)
            .load(contents[position].path)
            .asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .preload()
    }

    override fun getViewAt(position: Int): View? = holders.get(position)?.imageView

    private val pageListener = PhotoHolderFragment.PageStateListener { position, result ->
        loadResults.put(position, result)
        supportInfoCallback?.invoke(loadResults.clone())
    }

    /** isSharing is true for the thumbnail result, false for the full result or a failure. */
    private val loadListener = PhotoHolderFragment.LoadListener { position, isSharing ->
        holderPreparedCallback?.invoke(position, isSharing)
        val callback = loadedCallbacks.get(position) ?: return@LoadListener
        loadedCallbacks.remove(position)
        if (loadResults.get(position)) callback.onLoaded() else callback.onReset()
    }
}
