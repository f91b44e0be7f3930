/*
 * Shows an indoor or outdoor sky detection outcome in an inflated layout. showLoading hides the
 * result icon and text, shows the Lottie loading view and label from their first frame, and fades
 * the background in. showResult swaps to the icon and text, scales them in and out, and fades the
 * background out, hiding the whole view when that fade ends. The resultShown flag links the two
 * calls.
 */
package com.dorvira.picnic.ui.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.dorvira.picnic.App
import com.dorvira.picnic.R.id as ViewIds
import com.tianmei.xj.R

open class SkyResultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val contentView =
        ConstraintLayout.inflate(context, R.layout.view_sky_result, this) as ConstraintLayout
    private val mainHandler = Handler(Looper.getMainLooper())

    protected open fun getPositiveTextId(): Int {
        return R.string.sky_detection_positive
    }

    protected open fun getNegativeTextId(): Int {
        return R.string.sky_detection_negative
    }

    /**
     * Set by showLoading and cleared by showResult; while it is true, further showLoading calls
     * return at once, so a running loading phase is not restarted.
     */
    private var resultShown = false

    fun showLoading() {
        if (resultShown) {
            return
        }

        visibility = View.VISIBLE
        // Stops any scale animation left over from an earlier showResult before the result views
        // are hidden.
        findViewById<ImageView>(ViewIds.resultImageView).clearAnimation()
        findViewById<ImageView>(ViewIds.resultImageView).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.resultTextView).clearAnimation()
        findViewById<TextView>(ViewIds.resultTextView).visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(ViewIds.lottieLoadingView).visibility = View.VISIBLE
        // Rewinds the loading animation so each loading phase starts from its first frame.
        findViewById<LottieAnimationView>(ViewIds.lottieLoadingView).setFrame(0)
        findViewById<TextView>(ViewIds.loadingTextView).visibility = View.VISIBLE
        findViewById<View>(ViewIds.resultBackground).startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_fade_in_sky_result))

        resultShown = true
    }

    fun showResult(
        outdoor: Boolean,
        withVibration: Boolean = false
    ) {
        if (withVibration) {
            App.vibrate(250)
        }

        findViewById<ImageView>(ViewIds.resultImageView).setImageResource(if (outdoor) R.drawable.icon_outdoor else R.drawable.icon_indoor)
        // The text comes from the overridable id getters, so a subclass can change the wording
        // without touching this method.
        findViewById<TextView>(ViewIds.resultTextView).text = if (outdoor) context.resources.getString(getPositiveTextId())
        else context.resources.getString(getNegativeTextId())

        // This must be read before visibility is forced to VISIBLE below: if loading already
        // showed the view, it only fades out; if the view was hidden, it fades in and then out.
        val fadeOutAnimation = if (this.visibility == View.VISIBLE) {
            AnimationUtils.loadAnimation(context, R.anim.alpha_fade_out_sky_result)
        } else {
            AnimationUtils.loadAnimation(context, R.anim.alpha_fade_in_and_out_sky_result)
        }

        visibility = View.VISIBLE

        findViewById<ImageView>(ViewIds.resultImageView).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.resultTextView).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(ViewIds.lottieLoadingView).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.loadingTextView).visibility = View.INVISIBLE

        resultShown = false
        findViewById<ImageView>(ViewIds.resultImageView).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_in_and_out_sky_result))
        findViewById<TextView>(ViewIds.resultTextView).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_in_and_out_sky_result))

        // When the background fade finishes, the whole view is hidden, ready for the next
        // showLoading.
        fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(anim: Animation?) {
                visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })

        findViewById<View>(ViewIds.resultBackground).startAnimation(fadeOutAnimation)
    }
}
