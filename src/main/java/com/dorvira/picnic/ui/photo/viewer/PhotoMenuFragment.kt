/*
 * Drives the bottom menu of the photo viewer: the share, save and filter icons, the guideline that
 * opens the filter area, and the exit dialog. The fragment creates its presenter in onCreate,
 * attaches itself as the view, and detaches in onDestroy, so presenter callbacks only reach it
 * between those two calls. Clicks are forwarded to the presenter, which calls the PhotoMenuView
 * methods here to change icon images, visibility states and the save icon's state. Most of those
 * methods return early when isViewAvailable() is false, so callbacks that arrive without a view
 * are ignored.
 */
package com.dorvira.picnic.ui.photo.viewer

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.constraint.Guideline
import android.support.transition.TransitionManager
import android.support.transition.TransitionSet
import android.support.transition.ChangeBounds
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import com.dorvira.camera_common.util.DeviceUtil
import com.dorvira.picnic.App
import com.tianmei.xj.R as ViewIds
import com.dorvira.picnic.model.CameraOptions
import com.dorvira.picnic.config.ViewState
import com.dorvira.picnic.config.applyViewState
import com.dorvira.picnic.permission.AppDialog
import com.dorvira.picnic.ui.base.AspectRatioBase
import com.dorvira.picnic.ui.base.BaseFragment
import com.dorvira.picnic.ui.photo.common.SaveView
import com.tianmei.xj.R

abstract class PhotoMenuFragment<T : PhotoMenuView> : BaseFragment(), PhotoMenuView {
    /**
     * Set in onCreate; touching it earlier throws because it is lateinit.
     */
    protected lateinit var presenter: PhotoMenuPresenter<T>

    protected abstract fun createPresenter(): PhotoMenuPresenter<T>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        // The presenter registers its controller listeners inside attachView, so this must run
        // after createPresenter and stay paired with detachView in onDestroy.
        presenter.attachView(this as T)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Click listeners are wired here rather than in onCreate because requireView() only has a
        // view once onViewCreated runs.
        requireView().findViewById<ImageView>(ViewIds.id.shareIcon).setOnClickListener { onShareClicked() }
        requireView().findViewById<SaveView>(ViewIds.id.saveIcon).setOnClickListener { onSaveClicked() }
        requireView().findViewById<ImageView>(ViewIds.id.filterIcon).setOnClickListener { onFilterClicked() }
    }

    override fun getLayoutResId() = R.layout.photo_menu_bottom

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        // Re-reads the filter open state from the photo controller on each global layout so the
        // guideline and icons match it.
        presenter.applyCurrentMode()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun setFilterGuideline(isVisible: Boolean) {
        val resolution = DeviceUtil.getScreenResolution(activity)
        // A narrow screen ratio, as judged by AspectRatioBase.isNarrowRatio, takes the 2_1 dimen
        // and every other ratio takes the 16_9 dimen; getValue with resolveRefs true fills the
        // TypedValue, whose float is the guideline percent.
        val stopPointPercent = if (AspectRatioBase.isNarrowRatio(resolution)) {
            val percent = TypedValue()
            resources.getValue(R.dimen.filter_opened_guideline_percent_2_1, percent, true)
            percent.float
        } else {
            val percent = TypedValue()
            resources.getValue(R.dimen.filter_opened_guideline_percent_16_9, percent, true)
            percent.float
        }

        // When the root is not a ConstraintLayout the method does nothing, after the percent has
        // already been read.
        val root = rootView as? ConstraintLayout ?: return

        ConstraintSet().apply {
            clone(root)
            if (isVisible) {
                // Opening moves the guideline to the stop point read above; closing sets it to
                // 0.0f.
                setGuidelinePercent(requireView().findViewById<Guideline>(ViewIds.id.guideline).id, stopPointPercent)
            } else {
                setGuidelinePercent(requireView().findViewById<Guideline>(ViewIds.id.guideline).id, 0.0f)
            }
            // The delayed transition must begin before applyTo so that ChangeBounds captures the
            // change and animates the guideline move instead of jumping.
            TransitionManager.beginDelayedTransition(root, TransitionSet().addTransition(ChangeBounds()).setOrdering(1))
            applyTo(root)
        }
    }

    /**
     * Each save state setter also places the icon: READY, SUCCESS and PROHIBIT use the regular
     * center guidelines, and only LOCKED uses the extended ones.
     */
    override fun showSaveReady() {
        if (!isViewAvailable()) return
        requireView().findViewById<SaveView>(ViewIds.id.saveIcon).state = SaveView.ViewState.READY
        moveSaveIcon(false)
    }

    override fun showSaveSuccess() {
        if (!isViewAvailable()) return
        requireView().findViewById<SaveView>(ViewIds.id.saveIcon).state = SaveView.ViewState.SUCCESS
        moveSaveIcon(false)
    }

    override fun showSaveProhibit() {
        if (!isViewAvailable()) return
        requireView().findViewById<SaveView>(ViewIds.id.saveIcon).state = SaveView.ViewState.PROHIBIT
        moveSaveIcon(false)
    }

    override fun showSaveLocked() {
        if (!isViewAvailable()) return
        requireView().findViewById<SaveView>(ViewIds.id.saveIcon).state = SaveView.ViewState.LOCKED
        moveSaveIcon(true)
    }

    override fun setShareIconState(viewState: ViewState) {
        if (!isViewAvailable()) return
        requireView().findViewById<ImageView>(ViewIds.id.shareIcon).applyViewState(viewState)
    }

    override fun setFilterIconState(viewState: ViewState) {
        if (!isViewAvailable()) return
        requireView().findViewById<ImageView>(ViewIds.id.filterIcon).applyViewState(viewState)
    }

    override fun setSaveIconState(viewState: ViewState) {
        if (!isViewAvailable()) return
        requireView().findViewById<SaveView>(ViewIds.id.saveIcon).applyViewState(viewState)
    }

    override fun setFilterIconImage(isUnchecked: Boolean, viewState: ViewState) {
        if (!isViewAvailable()) return
        requireView().findViewById<ImageView>(ViewIds.id.filterIcon).setImageResource(when {
            // Order matters: Active wins, so an open filter list shows the close drawable even
            // when isUnchecked is true; otherwise isUnchecked picks the new-filter drawable.
            viewState == ViewState.Active -> R.drawable.btn_filter_closs_w
            isUnchecked -> R.drawable.btn_filter_new
            else -> R.drawable.btn_filter
        })
    }

    override fun setAllIconStates(viewState: ViewState) {
        // Each setter below repeats the availability check, so this guard only skips the three
        // calls.
        if (!isViewAvailable()) return
        setSaveIconState(viewState)
        setShareIconState(viewState)
        setFilterIconState(viewState)
    }

    override fun isSaveReady(): Boolean {
        // Without a view this reports false, so the presenter then treats saving as not ready.
        if (!isViewAvailable()) return false
        return requireView().findViewById<SaveView>(ViewIds.id.saveIcon).state == SaveView.ViewState.READY
    }

    override fun startSaveAnimation() {
        if (!isViewAvailable()) return
        requireView().findViewById<SaveView>(ViewIds.id.saveIcon).startSpinning()
    }

    override fun stopSaveAnimation() {
        if (!isViewAvailable()) return
        requireView().findViewById<SaveView>(ViewIds.id.saveIcon).stopSpinning()
    }

    override fun showExitDialog() {
        // Leaving through the dialog first sets the save icon to PROHIBIT, so it is no longer
        // READY when the list closes.
        AppDialog.EXIT_EDIT_PHOTO.show(actContext, {
            showSaveProhibit()
            App.getPhotoController().openState = CameraOptions.FilterListState.CLOSE
        })
    }

    // Anchors the save icon between the regular or the extended center guidelines,
    // only when it is not already attached to the chosen start guideline.
    private fun moveSaveIcon(isExtended: Boolean) {
        val (start, end) = if (isExtended) {
            requireView().findViewById<Guideline>(ViewIds.id.extended_center_guideline_start) to requireView().findViewById<Guideline>(ViewIds.id.extended_center_guideline_end)
        } else {
            requireView().findViewById<Guideline>(ViewIds.id.center_guideline_start) to requireView().findViewById<Guideline>(ViewIds.id.center_guideline_end)
        }

        // startToStart holds the id that the icon's start edge is pinned to; comparing it with the
        // chosen start guideline avoids rebuilding the constraints on repeated calls with the same
        // state.
        val currentLeftConstraint = (requireView().findViewById<SaveView>(ViewIds.id.saveIcon).layoutParams as ConstraintLayout.LayoutParams).startToStart

        if (currentLeftConstraint != start.id) {
            val set = ConstraintSet()
            // Cloning copies menuContainer's current constraints, so only the icon's start and end
            // change; both edges are reconnected to keep the icon between the chosen pair.
            set.clone(requireView().findViewById<ConstraintLayout>(ViewIds.id.menuContainer))
            set.connect(requireView().findViewById<SaveView>(ViewIds.id.saveIcon).id, ConstraintSet.START, start.id, ConstraintSet.START)
            set.connect(requireView().findViewById<SaveView>(ViewIds.id.saveIcon).id, ConstraintSet.END, end.id, ConstraintSet.END)
            set.applyTo(requireView().findViewById<ConstraintLayout>(ViewIds.id.menuContainer))
        }
    }

    fun onShareClicked() {
        presenter.onShareClicked()
    }

    fun onSaveClicked() {
        // Clicks while the icon is SUCCESS, PROHIBIT or LOCKED are ignored; from READY the
        // presenter's releaseResources calls notifyRefresh on the photo controller.
        if (requireView().findViewById<SaveView>(ViewIds.id.saveIcon).state != SaveView.ViewState.READY) return
        presenter.releaseResources()
    }

    fun onFilterClicked() {
        presenter.toggleFilterMenu()
    }
}
