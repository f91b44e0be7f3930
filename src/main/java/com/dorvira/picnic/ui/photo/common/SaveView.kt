/*
 * Implements a save button that inflates view_save into itself and maps each ViewState to an
 * enabled flag and a main icon. startSpinning runs a rotating progress icon. Its listener hides
 * the main icon when the animation starts and brings it back, with the progress icon reset and
 * hidden, when the animation ends. stopSpinning marks the save as SUCCESS and clears a spin that
 * is still running. Each time the view is attached to a window, it drops back to PROHIBIT.
 */
package com.dorvira.picnic.ui.photo.common

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import com.tianmei.xj.R.id as ViewIds
import com.tianmei.xj.R

class SaveView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The animation is loaded once, and this same instance is reused by every call to
     * startSpinning.
     */
    private val rotateAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.rotate_infinite)
    init {
        View.inflate(context, R.layout.view_save, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Every attach disables the button, so it stays disabled until some caller sets READY or
        // LOCKED.
        state = ViewState.PROHIBIT
    }

    /**
     * The setter does not run for this initial READY, so the enabled flag and icon come from the
     * layout until the first change.
     */
    var state = ViewState.READY
        set(value) {
            // Setting the state it already has returns at once, so the icon is not looked up and
            // set again.
            if (field == value) return
            field = value

            // READY and LOCKED enable the button. SUCCESS and PROHIBIT disable it.
            when (field) {
                ViewState.READY -> {
                    isEnabled = true
                    findViewById<ImageView>(ViewIds.saveMainIcon).setImageResource(R.drawable.btn_down)
                }
                ViewState.SUCCESS -> {
                    isEnabled = false
                    findViewById<ImageView>(ViewIds.saveMainIcon).setImageResource(R.drawable.btn_down_comp_w)
                }
                ViewState.PROHIBIT -> {
                    isEnabled = false
                    findViewById<ImageView>(ViewIds.saveMainIcon).setImageResource(R.drawable.btn_down_w)
                }
                ViewState.LOCKED -> {
                    isEnabled = true
                    findViewById<ImageView>(ViewIds.saveMainIcon).setImageResource(R.drawable.btn_shutter_min_vtn)
                }
            }
        }

    fun startSpinning() {
        val saveProgressIcon = findViewById<ImageView>(ViewIds.saveProgressIcon)
        // The listener is set before the animation starts, so onAnimationStart can swap the icons.
        rotateAnimation.setAnimationListener(animationListener)
        saveProgressIcon.startAnimation(rotateAnimation)
    }

    private val animationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            findViewById<ImageView>(ViewIds.saveMainIcon).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.saveProgressIcon).visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {
            findViewById<ImageView>(ViewIds.saveMainIcon).visibility = View.VISIBLE
            with (findViewById<ImageView>(ViewIds.saveProgressIcon)) {
                // The rotation is reset so that the next spin starts upright.
                rotation = 0f
                visibility = View.INVISIBLE
            }
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    fun stopSpinning() {
        val saveProgressIcon = findViewById<ImageView>(ViewIds.saveProgressIcon)
        // Nothing changes unless an animation is attached and has not ended. Calling stopSpinning
        // with no spin running does not mark SUCCESS.
        if (saveProgressIcon.animation != null && !saveProgressIcon.animation.hasEnded()) {
            state = ViewState.SUCCESS
            with(findViewById<ImageView>(ViewIds.saveProgressIcon)) {
                clearAnimation()
            }
        }
    }

    enum class ViewState {
        READY, SUCCESS, PROHIBIT, LOCKED
    }
}
