/*
 * Shows the pictures of the current bucket in a three-column grid. It also passes taps and drags
 * to ThumbnailPresenter, which calls back through the ThumbnailView methods. onCreate builds and
 * attaches the presenter before any view exists. onViewCreated then creates the adapter and hands
 * it to the presenter as adapterContract, so presenter callbacks that write pictures need
 * onViewCreated to have run first. An accepted tap opens the photo screen with a shared-element
 * transition, and the exit callback maps transition names back to grid cells. The transitioning
 * flag keeps a second tap from starting another navigation.
 */
package com.dorvira.picnic.ui.gallery.thumbnail

import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.SharedElementCallback
import android.support.v4.view.ViewCompat
import android.support.v7.widget.GridLayoutManager
import android.view.MotionEvent
import android.view.View
import com.bumptech.glide.Glide
import com.dorvira.picnic.App
import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.permission.NavigationTarget
import com.dorvira.picnic.permission.Navigator
import com.dorvira.picnic.permission.PhotoActivityExtra
import com.dorvira.picnic.ui.base.BaseFragment
import com.dorvira.picnic.ui.gallery.GalleryActivity
import com.dorvira.picnic.ui.gallery.thumbnail.deco.GridSpaceItemDecoration
import com.dorvira.picnic.ui.gallery.thumbnail.deco.WrapGridLayoutManager
import com.tianmei.xj.R
import kotlinx.android.synthetic.main.gallery_menu_thumbnail.*
import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.named

class ThumbnailFragment : BaseFragment(), ThumbnailAdapter.PictureActionListener, ThumbnailView {

    /**
     * Resolved lazily from the Koin scope "gallery", which is created on first use if it does not
     * exist yet.
     */
    private val presenterFactory by lazy { getKoin().getOrCreateScope("gallery", named("gallery")).get<ThumbnailPresenterFactory>() }
    private lateinit var presenter: ThumbnailPresenter

    private lateinit var adapter: ThumbnailAdapter

    private lateinit var layoutManager: GridLayoutManager

    /**
     * True from the first ACTION_MOVE of a gesture until ACTION_UP, so leaveEditMode runs once per
     * drag.
     */
    private var touchDown = false

    /**
     * While true, onPictureAction ignores taps. It is set when a photo screen is being opened or
     * the shadow is hidden, and cleared by onResume or 300 ms after hideShadow.
     */
    private var transitioning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = presenterFactory.createPresenter()
        presenter.attachView(this)

        // Shared elements are not drawn in the window overlay during transitions.
        requireActivity().window?.setSharedElementsUseOverlay(false)
        requireActivity().setExitSharedElementCallback(object : SharedElementCallback() {
            // Each transition name is looked up in the adapter. A name with no matching cell is
            // left out of sharedElements, so that picture gets no shared-element animation.
            override fun onMapSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View>?) {
                names?.forEach { name ->
                    adapter.findPictureView(name)?.let { view -> sharedElements?.put(name, view) }
                }
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.gallery_menu_thumbnail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment itself is the listener, so every picture tap arrives in onPictureAction.
        adapter = ThumbnailAdapter(Glide.with(this), context, this)
        // The same ITEM_DEFAULT_SPAN is passed to the spacing decoration below, so the gaps line
        // up with the columns.
        layoutManager = WrapGridLayoutManager(context, ITEM_DEFAULT_SPAN)

        recyclerView.let {
            val spacingPixels = it.resources.getDimensionPixelSize(R.dimen.gallery_thumbnail_space)

            it.adapter = adapter
            it.layoutManager = layoutManager
            // handleTouch always returns false, so the RecyclerView still gets every event and
            // scrolls normally; the listener only watches.
            it.setOnTouchListener { _, event -> handleTouch(event) }
            it.addItemDecoration(GridSpaceItemDecoration(ITEM_DEFAULT_SPAN, spacingPixels, false))
        }

        // The presenter writes to the adapter only after this assignment; its adapterContract is
        // lateinit.
        presenter.adapterContract = adapter
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the photo screen clears the flag, so taps work again.
        transitioning = false
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * With accurate set the grid scrolls smoothly; otherwise it jumps straight to the position.
     */
    override fun scrollToPosition(position: Int, accurate: Boolean) {
        if (!isViewValid()) {
            return
        }

        val indexMin = layoutManager.findFirstVisibleItemPosition()
        val indexMax = layoutManager.findLastVisibleItemPosition()
        val visible = indexMin <= position && indexMax >= position

        if (accurate) {
            recyclerView.smoothScrollToPosition(position)
        } else {
            recyclerView.scrollToPosition(position)
        }
    }

    override fun showShadow() {
        if (!isViewValid()) {
            return
        }

        shadowView.visibility = View.VISIBLE
    }

    override fun hideShadow() {
        if (!isViewValid()) {
            return
        }

        // Taps are ignored for 300 ms after the shadow hides. The delayed reset still runs even if
        // onResume has already cleared the flag.
        transitioning = true
        App.getMainHandler().postDelayed({ transitioning = false }, 300)
        shadowView.visibility = View.INVISIBLE
    }

    override fun showZeroPictureText() {
        if (!isViewValid()) {
            return
        }

        zeroPictureText.visibility = View.VISIBLE
    }

    override fun hideZeroPictureText() {
        if (!isViewValid()) {
            return
        }

        zeroPictureText.visibility = View.INVISIBLE
    }

    override fun setHeaderNotice(tutorial: Boolean) {
        headerTextView.text = if (tutorial) {
            App.getResString(R.string.gallery_notice_sample_sky)
        } else {
            App.getResString(R.string.gallery_notice_pick_sky)
        }
    }

    override fun onPictureAction(content: ImageContent, transition: View, position: Int, tutorial: Boolean) {
        // A tap during a transition is dropped without reaching the presenter.
        if (transitioning) {
            return
        }

        // The presenter returns false when the tap only ends edit mode; nothing opens in that
        // case.
        if (presenter.onPictureSelected(content, tutorial)) {
            transitioning = true

            // Requires the host to be a GalleryActivity whose callerClass is set, because the cast
            // and the !! throw otherwise.
            val extra = PhotoActivityExtra(position, (activity as GalleryActivity).state.bucketId, content.path, !tutorial, (activity as GalleryActivity).callerClass!!)

            // Without a transition name the photo screen opens with a plain launch. Otherwise the
            // tapped view becomes the shared element under its name, which the exit callback later
            // resolves through findPictureView.
            val options = ViewCompat.getTransitionName(transition).let { name ->
                if (name == null) {
                    ActivityOptionsCompat.makeBasic()
                } else {
                    ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), transition, name)
                }
            }
            Navigator.navigate(this, NavigationTarget.Photo, extra, options)
        }
    }

    /**
     * Dragging the grid ends edit mode, but a plain tap (DOWN then UP) does not. For example,
     * DOWN, MOVE, MOVE, UP calls leaveEditMode once, and ACTION_CANCEL resets the flag just like
     * ACTION_UP.
     */
    private fun handleTouch(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                if (touchDown) {
                    return false
                }
                touchDown = true
                presenter.leaveEditMode()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchDown = false
        }
        return false
    }

    companion object {

        /**
         * Column count, shared by the layout manager and the spacing decoration.
         */
        private const val ITEM_DEFAULT_SPAN = 3

        fun create(): ThumbnailFragment {
            return ThumbnailFragment()
        }

    }

}
