/*
 * A compound shutter button that inflates its own layout and then drives two images in it, a line
 * and a circle. The state property swaps both images between default and gift drawables.
 * startRotation runs a rotate animation on the line image, which shows a loading drawable while it
 * plays and, when it ends, returns to the plain line with its rotation reset. stopRotation clears
 * the animation only while one is still running.
 */
package com.dorvira.picnic.ui.home.camera

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.tianmei.xj.R.id as ViewIds
import com.tianmei.xj.R

class ShutterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    enum class ShutterState {
        DEFAULT,

        GIFT
    }

    /**
     * Loaded once for each view, and the same instance is reused on every start.
     */
    private val rotateAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.rotate_infinite)

    private val animationListener = object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            findViewById<ImageView>(ViewIds.shutterLine).rotation = 0f
            findViewById<ImageView>(ViewIds.shutterLine).setImageResource(R.drawable.btn_shutter_line)
        }

        override fun onAnimationStart(animation: Animation?) {
            findViewById<ImageView>(ViewIds.shutterLine).setImageResource(R.drawable.btn_shutter_loading)
        }
    }
    /**
     * The initial DEFAULT does not run the setter, so the first images come from the inflated
     * layout.
     */
    var state = ShutterState.DEFAULT
        set(value) {
            // Assigning the current state again returns early and leaves the images untouched.
            if (field == value) return

            field = value
            when (field) {
                ShutterState.DEFAULT -> {
                    findViewById<ImageView>(ViewIds.shutterLine).setImageResource(R.drawable.btn_shutter_line)
                    findViewById<ImageView>(ViewIds.shutterCircle).setImageResource(R.drawable.btn_shutter_circle)
                }
                ShutterState.GIFT -> {
                    findViewById<ImageView>(ViewIds.shutterLine).setImageResource(R.drawable.btn_shutter_line_vtn)
                    findViewById<ImageView>(ViewIds.shutterCircle).setImageResource(R.drawable.btn_shutter_gift)
                }
            }
        }

    init {
        // This view is the root, so the children are attached directly to it, and every
        // findViewById here relies on that.
        inflate(context, R.layout.view_shutter, this)
    }

    fun startRotation() {
        rotateAnimation.let {
            // The same listener object is attached again on each start.
            it.setAnimationListener(animationListener)
            findViewById<ImageView>(ViewIds.shutterLine).startAnimation(it)
        }
    }

    fun stopRotation() {
        findViewById<ImageView>(ViewIds.shutterLine).apply {
            // Clearing happens only while an animation is attached and not finished; otherwise the
            // call does nothing.
            if (this.animation != null && !this.animation.hasEnded()) {
                clearAnimation()
            }
        }
    }

}
