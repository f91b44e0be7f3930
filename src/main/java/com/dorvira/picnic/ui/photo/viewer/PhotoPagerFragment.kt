/*
 * Hosts a swipeable photo pager and swaps it for an offscreen filter rendering surface while a
 * filter is edited. The presenter is created in onCreate with this fragment as its view, drives
 * the screen through the PhotoView callbacks, and receives page scroll and selection events back.
 * showFilteredImage builds the filter view and blocks pager touch, onFilterSizeChanged adds it to
 * glsContainer, markFilterReady marks it ready and shows it over the pager, and removeFilterView
 * releases it and restores the pager. Most view-touching methods return early when the view is not
 * available.
 */
package com.dorvira.picnic.ui.photo.viewer

import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.util.Size
import android.view.MotionEvent
import android.view.View
import com.dorvira.camera_common.util.Logger
import com.dorvira.picnic.App
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.model.filter.Filter.FilterType
import com.dorvira.picnic.model.filter.localizedName
import com.dorvira.picnic.permission.AppDialog
import com.dorvira.picnic.permission.NavigationTarget
import com.dorvira.picnic.permission.Navigator
import com.dorvira.picnic.permission.PhotoShareExtra
import com.dorvira.picnic.ui.base.BaseFragment
import com.dorvira.picnic.ui.filter.SlideDirection
import com.dorvira.picnic.ui.filter.view.offscreen.FilterViewContract
import com.dorvira.picnic.ui.filter.view.offscreen.OffscreenFilterView
import com.dorvira.picnic.ui.filter.view.task.FilterScreen
import com.dorvira.picnic.ui.photo.common.PhotoErrors
import com.dorvira.picnic.ui.photo.common.pager.PhotoPagerAdapter
import com.tianmei.xj.R
import kotlinx.android.synthetic.main.photo_menu_center.*
import org.koin.android.ext.android.getKoin
import org.koin.android.scope.bindScope
import org.koin.core.qualifier.named
import java.util.Locale

abstract class PhotoPagerFragment<T : PhotoView> : BaseFragment(), ViewPager.OnPageChangeListener,
        FilterViewContract.FilterListener, PhotoView {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The "photo" Koin scope is created if absent and bound to this fragment's lifecycle
        // before the presenter is created.
        bindScope(getKoin().getOrCreateScope("photo", named("photo")))
        super.onCreate(savedInstanceState)
        // The unchecked cast assumes the concrete subclass also implements T; a mismatch only
        // fails when the presenter calls a T-specific method.
        presenter = createPresenter().apply { attachView(this@PhotoPagerFragment as T) }
    }

    /**
     * The enum names are the Bundle keys; InitialPageRunnable reads POSITION.name.
     */
    enum class ArgKey {
        FOLDER_BUCKET_ID,
        POSITION
    }

    protected lateinit var presenter: PhotoPagerPresenter<T>
    protected lateinit var adapter: PhotoPagerAdapter
    /**
     * Non-null only between showFilteredImage and removeFilterView; its View tag holds a Boolean
     * readiness flag.
     */
    private var filterView: FilterViewContract.FilterView? = null

    protected abstract fun createPresenter(): PhotoPagerPresenter<T>

    override fun getLayoutResId(): Int =
        R.layout.photo_menu_center

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = PhotoPagerAdapter(childFragmentManager)
        val pager = photoViewPager
        pager.adapter = adapter
        pager.addOnPageChangeListener(this)
        // Posted so the initial page check runs later on the UI thread, after this method and
        // initViews have finished.
        pager.post(InitialPageRunnable(adapter, this))
        this.adapter = adapter

        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Any running filter rendering is stopped on resume; resumeFilterView is the separate path
        // that restarts it.
        filterView?.stopRendering()
    }

    override fun onPause() {
        super.onPause()
        // Starts any postponed enter transition so the activity is not left waiting when the
        // fragment pauses first.
        requireActivity().startPostponedEnterTransition()
        presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        presenter.showIfReady()
    }

    override fun onRotationEnd(angle: Float, duration: Int, withAnimation: Boolean) {
        super.onRotationEnd(angle, duration, withAnimation)
        filterNameContainer
                .animate()
                .rotation(angle)
                .setDuration(duration.toLong())
                .start()
    }

    /**
     * Only the three PhotoErrors types show a toast; every throwable is logged, including any
     * other type.
     */
    override fun showError(throwable: Throwable) {
        when (throwable) {
            is PhotoErrors.ShareException -> showToast(throwable.message)
            is PhotoErrors.SaveException -> showToast(getString(R.string.preparing_android_oreo))
            is PhotoErrors.LoadException -> showToast(getString(R.string.error_photo_share))
        }
        Logger.error(this::class.java.simpleName, "showErrorMessage: ", throwable)
    }

    override fun showFilteredImage(imagePath: String) {
        // Returns while a filter view already exists, so at most one OffscreenFilterView is alive
        // at a time.
        if (!isViewAvailable() || filterView != null) return
        // The size is glsContainer's current width and height, which are 0 before its first
        // layout; passing this makes onFilterSizeChanged and markFilterReady call back here.
        OffscreenFilterView(
                requireActivity(),
                FilterScreen.PHOTO,
                imagePath,
                Size(
                        glsContainer.width,
                        glsContainer.height
                ),
                0,
                this
        ).also {
            // False means not ready yet; resumeFilterView skips the view until markFilterReady
            // sets it to true.
            it.tag = false
            filterView = it
        }
        disablePagerTouch()
    }

    override fun removeFilterView() {
        if (!isViewAvailable()) return
        // Zoom is ended and the pager restored on top before the filter view is released and the
        // container emptied.
        glsContainer.onZoomEnd(null)
        resetPagerState()
        filterView?.apply {
            release()
            filterView = null
            glsContainer.removeAllViews()
        }
    }

    fun addFilterView() {
        if (!isViewAvailable()) return
        // Does nothing unless showFilteredImage has created a view; inference is scheduled before
        // the view is attached.
        if (filterView != null) {
            try {
                presenter.scheduleInference()
                glsContainer.addView(filterView as View)
            } catch (NPE_e: NullPointerException) {
                onMessage(NPE_e.message ?: "")
                Logger.debug(javaClass.simpleName, "When clicked back button with filter button, glsContainer is null.")
                NPE_e.printStackTrace()
            } catch (IAS_e: IllegalStateException) {
                onMessage(IAS_e.message ?: "")
                Logger.debug(javaClass.simpleName, "When clicked back button with filter button, Error Msg = The specified child already has a parent." + "You must call removeView() on the child's parent first.")
            }
        }
    }

    override fun applyFilter(filter: Filter) {
        if (!isViewAvailable()) return
        filterView?.setFilter(filter)
    }

    override fun stopFilterRendering() {
        if (!isViewAvailable()) return
        filterView?.stopRendering()
    }

    override fun getWorkingImagePath(): String {
        // Returns an empty string when the view is unavailable or no filter view exists.
        if (!isViewAvailable()) return ""
        return filterView?.workingImagePath ?: ""
    }

    fun recycleFilterView() {
        if (!isViewAvailable()) return
        filterView?.recycle()
    }

    fun resumeFilterView() {
        if (!isViewAvailable()) return
        filterView?.apply {
            // Resumes only when the view is attached and has been marked ready.
            if (!isAttachedToWindow) return
            // the tag is false until the filter view is ready
            if (tag == false) return
            resume()
        }
    }

    override fun selectPage(position: Int) {
        if (!isViewAvailable()) return
        // Passing false jumps straight to the page without a smooth-scroll animation.
        photoViewPager.setCurrentItem(position, false)
    }

    override fun openImage(uri: Uri) {
        if (!isViewAvailable()) return
        Navigator.navigate(this, NavigationTarget.PHOTO_SHARE, PhotoShareExtra(uri))
    }

    override fun updateFilterLabels(filter: Filter) {
        if (!isViewAvailable()) return
        // Sky shows the cloud label, while Tint and Original hide it with INVISIBLE so its layout
        // space is kept; other types leave its visibility unchanged.
        when (filter.type) {
            FilterType.Sky -> {
                filterCloud.visibility = View.VISIBLE
            }
            FilterType.Tint, FilterType.Original -> {
                filterCloud.visibility = View.INVISIBLE
            }
            else -> Unit
        }
        filterNameE.text = filter.nickname
        filterNameK.text = filter.localizedName(Locale.getDefault())
    }

    override fun animateFilterName(direction: SlideDirection) {
        if (!isViewAvailable()) return
        filterNameAnimContainer.startAnimation(direction.createAnimation(requireContext(), filterNameAnimContainer))
    }

    override fun shareEditPhoto() {
        AppDialog.SHARE_EDIT_PHOTO.show(actContext, ShareEditAction)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // An offset of 0 means the pager rests exactly on position, so neighbors are preloaded
        // only when settled, not on every mid-swipe frame.
        if (positionOffset == 0f) presenter.preloadNeighbors(position)
    }

    override fun onPageSelected(position: Int) {
        presenter.updatePageCount(position, adapter.count)
    }

    override fun onPageScrollStateChanged(state: Int) = Unit

    override fun onFilterSizeChanged(size: Size) {
        // Each size change tries to attach the filter view again.
        addFilterView()
    }

    override fun markFilterReady() {
        if (!isViewAvailable()) return
        filterView?.apply {
            // Setting the tag to true enables resumeFilterView before the surface is shown over
            // the pager.
            tag = true
            showFilterScreen()
        }
    }

    override fun onMessage(msg: String) {
        // The text is ignored; any message, including the error text from addFilterView, closes
        // the presenter.
        presenter.close()
    }

    /**
     * The cast throws ClassCastException if the host activity is not a PhotoEditActivity.
     */
    override fun setProgressVisible(visible: Boolean) {
        if (!isViewAvailable()) return
        (requireActivity() as PhotoEditActivity<*, *, *>).setSkyResultVisible(visible)
    }

    protected abstract fun initViews()

    private fun disablePagerTouch() {
        val pager = photoViewPager
        // With paging off and touch-down blocked, gestures are left to the filter surface.
        pager.setPaging(false)
        pager.setBlockTouchDownFlow(true)
    }

    private fun resetPagerState() {
        if (!isViewAvailable()) return
        val pager = photoViewPager
        pager.visibility = View.VISIBLE
        pager.bringToFront()
        pager.setPaging(true)
        pager.setBlockTouchDownFlow(false)
        // Alpha 0 hides the filter container without removing it from the layout.
        glsContainer.alpha = 0f
    }

    private fun showFilterScreen() {
        if (!isViewAvailable()) return
        glsContainer.apply {
            alpha = 1f
            bringToFront()
        }
        filterNameContainer.bringToFront()
        photoViewPager.apply {
            // INVISIBLE rather than GONE keeps the pager's layout while the filter screen is
            // shown.
            visibility = View.INVISIBLE
            disablePagerTouch()
        }
    }

    fun dispatchTouch(e: MotionEvent): Boolean {
        // Returns false when glsContainer is missing.
        return glsContainer?.dispatchTouch(e) ?: false
    }

    /**
     * True only when glsContainer exists and is not out of bounds.
     */
    fun isZoomedOut(): Boolean = glsContainer?.run { !isOutOfBounds() } ?: false

    private class InitialPageRunnable(
            private val adapter: PhotoPagerAdapter,
            private val fragment: PhotoPagerFragment<*>) : Runnable {
        override fun run() {
            // Nothing happens if the view is gone or the adapter is empty.
            if (!fragment.isViewAvailable() || adapter.count == 0) return
            // A missing POSITION argument reads as -1 and is skipped; a start at 0 causes no page
            // change, so onPageSelected never reports the count and this call does it instead.
            if (fragment.arguments?.getInt(ArgKey.POSITION.name, -1) == 0) {
                fragment.presenter.updatePageCount(fragment.presenter.currentPosition,
                        adapter.count)
            }
        }
    }

    /**
     * Holds no state of its own; its effect goes through the shared photo controller.
     */
    private object ShareEditAction : () -> Unit {
        override fun invoke() {
            // Save first; CenterMenuPresenter.onSaved sees the flag and shares the saved file.
            App.getPhotoController().processing = true
            App.getPhotoController().notifyRefresh()
        }
    }
}
