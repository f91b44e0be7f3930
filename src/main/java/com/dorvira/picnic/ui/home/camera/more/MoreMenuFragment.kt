/*
 * Shows the camera's more menu with grid, flash and timer buttons. Clicks go to MoreMenuPresenter,
 * which changes the shared camera state. The presenter's callbacks come back through the
 * MoreMenuView setters, which change the icons, the enabled state and whether the flash button
 * shows. The presenter is created and attached in onCreate, synced once the view exists, started
 * and stopped with resume and pause, and detached in onDestroy.
 */
package com.dorvira.picnic.ui.home.camera.more

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.tianmei.xj.R.id as ViewIds
import com.dorvira.picnic.model.CameraOptions
import com.dorvira.picnic.config.rotateView
import com.dorvira.picnic.ui.base.BaseFragment
import com.tianmei.xj.R

class MoreMenuFragment : BaseFragment(), MoreMenuView {

    override fun getLayoutResId(): Int = R.layout.home_camera_menu_more

    companion object {
        fun newInstance() = MoreMenuFragment()
    }

    /**
     * lateinit: it is set in onCreate, which runs before onViewCreated and before any click can
     * use it.
     */
    private lateinit var presenter: MoreMenuPresenter

    /**
     * The presenter lives from onCreate to onDestroy, so it can outlast the fragment's view. The
     * view setters therefore check isViewAvailable first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = MoreMenuPresenter()
        presenter.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Buttons are looked up again on every use rather than kept in fields, so no field refers
        // to a destroyed view.
        requireView().findViewById<ImageView>(ViewIds.grid)
            .setOnClickListener { onGridClick() }
        requireView().findViewById<ImageView>(ViewIds.flash)
            .setOnClickListener { onFlashClick() }
        requireView().findViewById<ImageView>(ViewIds.timer)
            .setOnClickListener { onTimerClick() }

        // Runs after the buttons exist, so their first icons match the current camera state rather
        // than the layout defaults.
        presenter.syncWithCamera()
    }

    override fun onResume() {
        super.onResume()
        // The presenter's start and stop follow resume and pause, so pausing turns the flash off.
        presenter.onStart()
    }

    override fun onPause() {
        super.onPause()
        presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching also removes the presenter from the shared state's listeners and sets the menu
        // to CLOSE.
        presenter.detachView()
    }

    /**
     * Only the three buttons rotate, all with the same duration.
     */
    override fun onRotationStart(value: Float, durationMillis: Int) {
        super.onRotationStart(value, durationMillis)
        requireView().findViewById<ImageView>(ViewIds.grid).rotateView(value, durationMillis.toLong())
        requireView().findViewById<ImageView>(ViewIds.flash).rotateView(value, durationMillis.toLong())
        requireView().findViewById<ImageView>(ViewIds.timer).rotateView(value, durationMillis.toLong())
    }

    override fun setTimerState(seconds: CameraOptions.TimerDelay) {
        // Presenter callbacks can arrive while there is no view. requireView would throw in that
        // case, so this returns early.
        if (!isViewAvailable()) return
        requireView().findViewById<ImageView>(ViewIds.timer)
            .setImageResource(when (seconds) {
                CameraOptions.TimerDelay.ZERO   -> R.drawable.btn_timer_off
                CameraOptions.TimerDelay.THREE  -> R.drawable.btn_timer_3s
                CameraOptions.TimerDelay.SEVEN  -> R.drawable.btn_timer_7s
                CameraOptions.TimerDelay.TEN    -> R.drawable.btn_timer_10s
            })
    }

    override fun setFlashState(on: Boolean) {
        if (!isViewAvailable()) return
        requireView().findViewById<ImageView>(ViewIds.flash)
            .setImageResource(if (on) R.drawable.btn_flash_on else R.drawable.btn_flash_off)
    }

    override fun setGridState(on: Boolean) {
        if (!isViewAvailable()) return
        requireView().findViewById<ImageView>(ViewIds.grid)
            .setImageResource(if (on) R.drawable.btn_grid_on else R.drawable.btn_grid_off)
    }

    override fun setControlsEnabled(enabled: Boolean) {
        if (!isViewAvailable()) return
        // Only the enabled state changes; the icons keep their current look.
        requireView().findViewById<ImageView>(ViewIds.grid)
            .setEnabled(enabled)
        requireView().findViewById<ImageView>(ViewIds.flash)
            .setEnabled(enabled)
        requireView().findViewById<ImageView>(ViewIds.timer)
            .setEnabled(enabled)
    }

    override fun showFlashButton() {
        if (!isViewAvailable()) return
        // GONE rather than INVISIBLE frees the button's space in the layout.
        requireView().findViewById<ImageView>(ViewIds.flash)
            .visibility = View.VISIBLE
    }

    override fun hideFlashButton() {
        if (!isViewAvailable()) return
        requireView().findViewById<ImageView>(ViewIds.flash)
            .visibility = View.GONE
    }

    /**
     * Click handlers only call the presenter. The icons change only through the presenter's calls
     * to the view setters.
     */
    fun onFlashClick() = presenter.toggleFlash()

    fun onTimerClick() = presenter.nextTimer()

    fun onGridClick() = presenter.toggleGrid()
}
