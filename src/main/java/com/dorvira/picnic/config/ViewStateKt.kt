package com.dorvira.picnic.config

import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import com.tianmei.xj.R

/**
 * Inactive views are drawn at 30% opacity and are also disabled.
 */
private const val disabledAlpha = 0.3f

private const val enabledAlpha = 1.0f

/**
 * Applies [state] to this view: on {@link ViewState.Active} it will be fully visible and enabled,
 * on {@link ViewState.Inactive} it will be {@value disabledAlpha} visible and disabled,
 * and on Visible / Invisible only its visibility is set
 */
fun View.applyViewState(state: ViewState) {
    when (state) {
        ViewState.Active -> setActiveState(true)
        ViewState.Inactive -> setActiveState(false)
        // Visible and Invisible change only visibility. Alpha and enabled state from an earlier
        // Active or Inactive stay as they were.
        ViewState.Visible -> visibility = View.VISIBLE
        ViewState.Invisible -> visibility = View.INVISIBLE
    }
}

/**
 * Sets the alpha and active state of the view. Buttons can become
 * disabled if their [active] flag is set to false
 */
fun View.setActiveState(active: Boolean) {
    alpha = if (active) enabledAlpha else disabledAlpha
    isEnabled = active
}

/**
 * Rotates the view to the set value, over a period of set time
 * @param toRotate rotation value
 * @param duration animation duration
 */
fun View.rotateView(toRotate: Float, duration: Long) {
    // The rotation is absolute, not added to the current angle. The animator starts on its own
    // without start().
    animate().rotation(toRotate).setDuration(duration)
}

/**
 * Fades in the view that sets this (`ViewGroup`) object to [View.VISIBLE].
 * Duration can be set if the [duration] is not null. Otherwise, default
 * duration is set.
 * @param duration ms `Long` value that defines the duration of the animation.
 */
fun ViewGroup.fadeIn(duration: Long?) {
    // Made visible before the animation starts. A null duration keeps the length set in the
    // animation resource.
    visibility = View.VISIBLE
    AnimationUtils.loadAnimation(context, R.anim.alpha_fade_in_default).apply {
        if (duration != null) this.duration = duration
    }.also { startAnimation(it) }
}

/**
 * Fades out the view that sets this (`ViewGroup`) object to [View.INVISIBLE].
 * Duration can be set if the [duration] is not null. Otherwise, default
 * duration is set.
 * @param duration ms `Long` value that defines the duration of the animation.
 */
fun ViewGroup.fadeOut(duration: Long?) {
    // The view becomes INVISIBLE right away, before the fade-out is started. A null duration keeps
    // the resource length.
    visibility = View.INVISIBLE
    AnimationUtils.loadAnimation(context, R.anim.alpha_fade_out_default).apply {
        if (duration != null) this.duration = duration
    }.also { startAnimation(it) }
}

// Plain-function forms of the extensions above, for callers that pass the view first.
@JvmName("setActiveStateOf")
fun setActiveState(view: View, active: Boolean) = view.setActiveState(active)

@JvmName("rotateViewOf")
fun rotateView(view: View, toRotate: Float, duration: Long) = view.rotateView(toRotate, duration)

@JvmName("fadeInOf")
fun fadeIn(viewGroup: ViewGroup, duration: Long?) = viewGroup.fadeIn(duration)

@JvmName("fadeOutOf")
fun fadeOut(viewGroup: ViewGroup, duration: Long?) = viewGroup.fadeOut(duration)
