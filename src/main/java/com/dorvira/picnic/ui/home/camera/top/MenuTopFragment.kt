/*
 * Shows the camera screen's top bar with four buttons (back, more, rotate, aspect ratio) and hands
 * every click to a MenuTopPresenter, which calls the MenuTopView setters to pick icons and
 * visibility. The presenter is created and attached in onCreate, before any view exists. Once the
 * view is built, clicks are wired and the presenter is asked to draw the first state. onResume
 * calls its onStart, and it is detached only in onDestroy. Because the presenter can outlive the
 * view, most setters first return early when isViewAvailable is false.
 */
package com.dorvira.picnic.ui.home.camera.top

import android.os.Bundle
import android.view.View
import com.dorvira.picnic.config.rotateView
import com.dorvira.picnic.config.setActiveState
import com.dorvira.picnic.model.CameraOptions.AspectRatio
import com.dorvira.picnic.ui.base.BaseActivity
import com.dorvira.picnic.ui.base.BaseFragment
import com.tianmei.xj.R
import kotlinx.android.synthetic.main.home_camera_menu_top.*

class MenuTopFragment : BaseFragment(), MenuTopView {

    // Set in onCreate, so it already exists when onViewCreated and onResume use it. It lives
    // across view recreation until onDestroy.
    private lateinit var presenter: MenuTopPresenter

    override fun getLayoutResId(): Int = R.layout.home_camera_menu_top

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = MenuTopPresenter()
        presenter.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        back.setOnClickListener { onBackClick() }
        more.setOnClickListener { onMoreClick() }
        rotate.setOnClickListener { onRotateClick() }
        aspectRatio.setOnClickListener { onAspectRatioClick() }

        // Runs after the listeners are set, because the synthetic button references exist only
        // once the view has been created.
        presenter.syncViewState()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the bar is shown again each time the screen
        // comes back.
        presenter.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching removes the presenter from every camera state listener list, so no callbacks
        // reach this fragment after it is destroyed.
        presenter.detachView()
    }

    // All four buttons turn to the same target angle over the same duration. The duration is
    // widened to Long for rotateView.
    override fun onRotationStart(toAngle: Float, durationMilis: Int) {
        super.onRotationStart(toAngle, durationMilis)

        rotateView(back, toAngle, durationMilis.toLong())
        rotateView(more, toAngle, durationMilis.toLong())
        rotateView(rotate, toAngle, durationMilis.toLong())
        rotateView(aspectRatio, toAngle, durationMilis.toLong())
    }

    override fun setMoreIcon(isFocused: Boolean, whiteIcon: Boolean) {
        // The button may already be gone while the view is being torn down
        if (!isViewAvailable || more == null) {
            return
        }

        val icon = more
        // Focus picks on or off, and whiteIcon picks the _w variant. For example, focused with
        // white gives btn_menu_on_w, and unfocused without white gives btn_menu_off.
        icon.setImageResource(when (isFocused) {
                true -> if (whiteIcon) R.drawable.btn_menu_on_w
                        else R.drawable.btn_menu_on
                false -> if (whiteIcon) R.drawable.btn_menu_off_w
                        else R.drawable.btn_menu_off
            })
    }

    override fun setRotateIcon(whiteIcon: Boolean) {
        if (!isViewAvailable) return

        rotate.setImageResource(
                if (whiteIcon) R.drawable.btn_change_w
                else R.drawable.btn_change
            )
    }

    override fun setBackIcon(whiteIcon: Boolean) {
        if (!isViewAvailable) return

        back.setImageResource(if (whiteIcon) R.drawable.btn_back_w else R.drawable.btn_back)
    }

    override fun setRatioIcon(ratio: AspectRatio, whiteIcon: Boolean) {
        if (!isViewAvailable) return

        val icon = aspectRatio
        // The when has no else, so every AspectRatio needs its own icon pair here.
        val resId = when (ratio) {
            AspectRatio.RATIO_1_1 -> if (whiteIcon) R.drawable.btn_ratio_1_1_w else R.drawable.btn_ratio_1_1
            AspectRatio.RATIO_3_4 -> if (whiteIcon) R.drawable.btn_ratio_4_3_w else R.drawable.btn_ratio_4_3
            AspectRatio.RATIO_FULL -> if (whiteIcon) R.drawable.btn_ratio_16_9_w else R.drawable.btn_ratio_16_9
        }
        icon.setImageResource(resId)
    }

    override fun setButtonsVisible(isVisible: Boolean) {
        if (!isViewAvailable) return

        // The same flag goes to all four buttons, so they are always shown or hidden together.
        setActiveState(back, isVisible)
        setActiveState(more, isVisible)
        setActiveState(rotate, isVisible)
        setActiveState(aspectRatio, isVisible)
    }

    fun onMoreClick() = presenter.toggleMoreMenu()
    fun onRotateClick() = presenter.onRotateClick()
    fun onAspectRatioClick() = presenter.onAspectRatioClick()
    // The exit is logged through the presenter before navigating away. The host activity must be a
    // BaseActivity for the cast to succeed.
    fun onBackClick() {
        presenter.onLeave()
        (activity as BaseActivity).navigateHome()
    }

    companion object {
        fun newInstance() = MenuTopFragment()
    }

}
