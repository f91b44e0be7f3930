/*
 * Shows the bottom camera menu (filter, gallery, shutter and timer-cancel buttons) and forwards
 * each tap to a CameraMenuPresenter. The presenter is created and attached in onCreate and
 * detached in onDestroy, and onResume and onPause map to its onStart and onStop. State comes back
 * through the CameraMenuView methods, which swap icons, enable or disable buttons, start or stop
 * the shutter rotation, switch between the main and timer containers, and move a guideline to make
 * room for the filter panel. Most of these methods return early when isViewAvailable is false, so
 * late callbacks change nothing.
 */
package com.dorvira.picnic.ui.home.camera.menu

import android.graphics.Point
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.transition.TransitionManager
import android.util.TypedValue
import android.view.View
import com.dorvira.camera_common.util.DeviceUtil
import com.dorvira.picnic.config.rotateView
import com.dorvira.picnic.config.setActiveState
import com.dorvira.picnic.permission.GalleryActivityExtra
import com.dorvira.picnic.permission.NavigationTarget
import com.dorvira.picnic.permission.Navigator
import com.dorvira.picnic.ui.base.AspectRatioBase
import com.dorvira.picnic.ui.base.BaseFragment
import com.dorvira.picnic.ui.home.HomeActivity
import com.dorvira.picnic.ui.home.camera.ShutterView
import com.tianmei.xj.R
import kotlinx.android.synthetic.main.home_camera_menu_bottom.*

/**
 * 사진 촬영 메뉴 버튼 영역
 *
 */
class CameraMenuFragment : BaseFragment(), CameraMenuView {
    override fun getLayoutResId(): Int = R.layout.home_camera_menu_bottom

    // Assigned in onCreate. Any use before that throws UninitializedPropertyAccessException.
    private lateinit var presenter: CameraMenuPresenter

    companion object {
        fun newInstance(): CameraMenuFragment {
            return CameraMenuFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = CameraMenuPresenter()
        // Attaching registers the presenter on the shared camera state's listener lists, so camera
        // events start reaching this fragment from here on.
        presenter.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        filter.setOnClickListener { onFilterClick() }
        gallery.setOnClickListener { onGalleryClick() }
        shutter.setOnClickListener { onShutterClick() }
        timerCancel.setOnClickListener { onTimerCancelClick() }
        // Sets the first gallery and filter icons from the current state and leaves all three
        // buttons disabled until an enabling event arrives.
        presenter.refreshFilterState()
    }

    override fun onResume() {
        super.onResume()

        presenter.onStart()
    }

    override fun onPause() {
        super.onPause()

        presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaching removes every listener the presenter added, so the shared camera state stops
        // calling into this fragment.
        presenter.detachView()
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()

        // Runs after each layout pass, so the guideline is placed again using the parent view's
        // measured size.
        presenter.relayoutFilterPanel()
    }

    override fun onRotationStart(rotation: Float, duration: Int) {
        super.onRotationStart(rotation, duration)

        // Only the three main buttons turn with the device; the timer-cancel button keeps its
        // orientation.
        rotateView(filter, rotation, duration.toLong())
        rotateView(gallery, rotation, duration.toLong())
        rotateView(shutter, rotation, duration.toLong())
    }

    // The event is always consumed. A capture starts only while the shutter is enabled, and unlike
    // a tap this path passes true to shoot.
    fun handleShutterClick(): Boolean {
        if (shutter.isEnabled) {
            presenter.shoot(true)
        }

        return true
    }

    override fun slideFilterPanel(isFilterOpened: Boolean) {
        val screenSize = DeviceUtil.getScreenSize(activity)
        // Uses the parent fragment's view size, or the screen size when there is no parent
        // fragment or view.
        val width = parentFragment?.view?.width ?: screenSize.x
        val height = parentFragment?.view?.height ?: screenSize.y

        val viewSize = Point(width, height)
        val percent: Float

        // Picks the guideline percent from one of two float dimens. Narrow views get the 2:1 value
        // and all others get the 16:9 value.
        if (AspectRatioBase.isNarrowRatio(viewSize)) {
            val value = TypedValue()
            resources.getValue(R.dimen.filter_opened_guideline_percent_2_1, value, true)
            percent = value.float
        } else {
            val value = TypedValue()
            resources.getValue(R.dimen.filter_opened_guideline_percent_16_9, value, true)
            percent = value.float
        }

        // If the root is not a ConstraintLayout, nothing changes, and that includes the shutter
        // scale.
        val rootView = rootView as? ConstraintLayout ?: return
        val constraintSet = ConstraintSet()
        // The clone copies the current constraints, so only the guideline percent differs when the
        // set is applied.
        constraintSet.clone(rootView)

        if (isFilterOpened) {
            constraintSet.setGuidelinePercent(guideline.id, percent)
            // While the panel is open, the shutter shrinks to about two thirds of its size.
            // Closing moves the guideline to 0 and restores a scale of 1.
            shutter.animate().scaleX(0.6666667f).scaleY(0.6666667f).setDuration(defaultDuration.toLong())
        } else {
            constraintSet.setGuidelinePercent(guideline.id, 0.0f)
            shutter.animate().scaleX(1f).scaleY(1f).setDuration(defaultDuration.toLong())
        }

        // This must run before applyTo so that the constraint change is animated rather than
        // jumping.
        TransitionManager.beginDelayedTransition(rootView)
        constraintSet.applyTo(rootView)
    }

    override fun showShutter() {
        if (!isViewAvailable) {
            return
        }

        shutter.startRotation()
    }

    override fun hideShutter() {
        if (!isViewAvailable) {
            return
        }

        shutter.stopRotation()
    }

    override fun setGalleryIcon(show: Boolean) {
        if (!isViewAvailable) {
            return
        }

        gallery.setImageResource(if (show) R.drawable.btn_album else R.drawable.btn_album_w)
    }

    override fun setShutterState(isLocked: Boolean) {
        if (!isViewAvailable) {
            return
        }

        // A locked filter shows the GIFT shutter state, and any other filter shows DEFAULT.
        shutter.state = if (isLocked) ShutterView.ShutterState.GIFT else ShutterView.ShutterState.DEFAULT
    }

    override fun setFilterIcon(isDotVisible: Boolean, filterOpened: Boolean, visible: Boolean) {
        if (!isViewAvailable) {
            return
        }

        // An open panel takes precedence over the new-filter dot. For example, with the dot and
        // the open flag both true, the result is btn_filter_on. The visible flag picks the plain
        // drawable over its _w variant.
        val resId = when {
            filterOpened -> if (visible) R.drawable.btn_filter_on else R.drawable.btn_filter_on_w
            isDotVisible -> if (visible) R.drawable.btn_filter_new else R.drawable.btn_filter_new_w
            else -> if (visible) R.drawable.btn_filter else R.drawable.btn_filter_w
        }

        filter.setImageResource(resId)
    }

    override fun setButtonsEnabled(isEnabled: Boolean) {
        if (!isViewAvailable) {
            return
        }

        // The timer-cancel button is not covered and stays usable.
        filter.setActiveState(isEnabled)
        gallery.setActiveState(isEnabled)
        shutter.setActiveState(isEnabled)
    }

    override fun showTimer() {
        if (!isViewAvailable) {
            return
        }

        // INVISIBLE keeps the main container's space, so the layout does not shift while the timer
        // bar slides to y 0.
        mainContainer.visibility = View.INVISIBLE
        timerContainer.visibility = View.VISIBLE
        timerContainer.animate().y(0f).setDuration(defaultDuration.toLong())
    }

    override fun hideTimer() {
        if (!isViewAvailable) {
            return
        }

        mainContainer.visibility = View.VISIBLE
        timerContainer.visibility = View.INVISIBLE
    }

    fun onGalleryClick() {

        presenter.openGallery()

        // The presenter closes the more menu and logs the view before navigating away.
        Navigator.navigate(this, NavigationTarget.Gallery, GalleryActivityExtra(HomeActivity::class.java))
    }

    fun onShutterClick() {
        // A tap passes false: the shot is not reported as a volume-key shot.
        presenter.shoot(false)
    }

    fun onFilterClick() {
        // This only toggles the shared filter list state. The fragment does not slide the panel
        // itself here.
        presenter.toggleFilter()
    }

    fun onTimerCancelClick() {
        presenter.cancelTimer()
    }

    override fun onDestroyView() {
        // The presenter stays attached until onDestroy, so it can still call this view after this
        // point, which is why most view methods check isViewAvailable first.
        super.onDestroyView()
    }
}
