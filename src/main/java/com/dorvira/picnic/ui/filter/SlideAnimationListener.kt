/*
 * Ties a view's visibility to an animation's run: the view becomes visible when the animation
 * starts and invisible when it ends.
 */
package com.dorvira.picnic.ui.filter

import android.view.View
import android.view.animation.Animation

class SlideAnimationListener(
    private val view: View
) : Animation.AnimationListener {

    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        view.visibility = View.INVISIBLE
    }

    override fun onAnimationStart(animation: Animation?) {
        view.visibility = View.VISIBLE
    }
}
