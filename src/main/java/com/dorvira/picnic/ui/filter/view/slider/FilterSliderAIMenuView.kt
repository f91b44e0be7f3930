/*
 * Adds an AI on/off switch and AI-specific labels to the sliding filter menu it extends, using the
 * sky-menu layouts for the closed, opened and attached views. A click on the switch container
 * flips the stored state through setAiEnabled, which loops or stops the Lottie animation, slides
 * the knob image across its container, records the new state and notifies every registered
 * listener. The superclass calls updateLabel whenever its layout changes, and this class answers
 * by swapping the long and short AI text and its size.
 */
package com.dorvira.picnic.ui.filter.view.slider

import android.content.Context
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import com.airbnb.lottie.LottieAnimationView
import com.tianmei.xj.R

class FilterSliderAIMenuView @JvmOverloads constructor(
        context: Context,
        set: AttributeSet? = null,
        defStyleAttr: Int = 0) : FilterSliderMenuView(context, set, defStyleAttr) {

    interface AiToggleListener {
        fun onAiStateChanged(enabled: Boolean)
    }

    /**
     * Plain list, so adding the same listener twice makes it run twice per change, and each
     * removeListener call drops only one occurrence.
     */
    private val listeners = mutableListOf<AiToggleListener>()

    /**
     * These lookups run after the superclass constructor has inflated the attached layout into
     * this view, so the ids can be found.
     */
    private val aiAnalysisText: TextView = rootView.findViewById(R.id.aiAnalysisTextView)
    private val aiLottieView: LottieAnimationView = rootView.findViewById(R.id.aiLottieView)
    private val aiOnOffContainer: ConstraintLayout = rootView.findViewById(R.id.aiOnOffContainer)
    private val aiOnOffImageView: ImageView = rootView.findViewById(R.id.aiOnOffImageView)

    /**
     * Starts as enabled; nothing here syncs the animation or knob to this value until setAiEnabled
     * is first called.
     */
    private var aiEnabled = true

    override fun findInnerView(): ConstraintLayout {
        return rootView.findViewById(R.id.filterSliderInner)
    }

    override fun findOuterView(): ConstraintLayout {
        return rootView.findViewById(R.id.filterSliderOuter)
    }

    init {
        aiOnOffContainer.setOnClickListener {
            // Each click inverts the current value, so two clicks return to the starting state and
            // notify listeners twice.
            setAiEnabled(!aiEnabled)
        }
    }

    override fun inflateClosedView(): ConstraintLayout
            = View.inflate(context, R.layout.view_filter_slider_sky_menu_closed, null) as ConstraintLayout

    override fun inflateAttachedClosedView()
            = View.inflate(context, R.layout.view_filter_slider_sky_menu_closed, this) as ConstraintLayout

    override fun inflateOpenedView(): ConstraintLayout
            = View.inflate(context, R.layout.view_filter_slider_sky_menu_opened, null) as ConstraintLayout

    fun addListener(listener: AiToggleListener): Boolean {
        return listeners.add(listener)
    }

    fun removeListener(listener: AiToggleListener): Boolean {
        return listeners.remove(listener)
    }

    /**
     * There is no check against the current value, so passing the same state again still replays
     * the knob transition and notifies every listener.
     */
    fun setAiEnabled(enabled: Boolean) {
        /*
         * (dev) this is the way to toggle the state of the lottie animation
         * check out the source code if you need clarification
         * setting repeat count to -1 == infinite loop
         * setting repeat count to 0 causes the lottie animation to stop
         *
         */
        if (enabled) {
            aiLottieView.repeatCount = -1
            aiLottieView.playAnimation()
        } else {
            aiLottieView.repeatCount = 0
        }

        animateToggle(enabled)

        // Stored only after the knob starts moving, and listeners read this stored value, so they
        // always see the state just applied.
        aiEnabled = enabled

        listeners.forEach { it.onAiStateChanged(aiEnabled) }
    }

    private fun animateToggle(enabled: Boolean) {
        val set = ConstraintSet()
        set.clone(aiOnOffContainer)
        if (enabled) {
			// The opposite anchor is cleared first; a view held to both START and END of its
			// parent would sit centered instead of at one side.
			set.clear(R.id.aiOnOffImageView, ConstraintSet.START)
            set.connect(R.id.aiOnOffImageView, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            aiOnOffImageView.setImageResource(R.drawable.btn_autoai_toggle_on)
        } else {
			set.clear(R.id.aiOnOffImageView, ConstraintSet.END)
            set.connect(R.id.aiOnOffImageView, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            aiOnOffImageView.setImageResource(R.drawable.btn_autoai_toggle_off)
        }

        // The delayed transition must begin before applyTo so the constraint change is captured
        // and animated over 100 ms instead of jumping.
        TransitionManager.beginDelayedTransition(aiOnOffContainer, TransitionSet().addTransition(ChangeBounds()).setDuration(100))
        set.applyTo(aiOnOffContainer)
    }

    private val shortTextSizeInDp = 9f
    /**
     * Screen width in dp is pixels divided by density; for example 720 px at density 2.0 gives 360
     * dp, so the size is 11 if the long text has more than 18 characters and 12 otherwise, while
     * 1080 px at 2.625 gives about 411 dp and 14. Being lazy, it is computed once, on first use.
     */
    private val longTextSizeInDp : Float by lazy {
        try {
            val sw = context.resources.displayMetrics.widthPixels.toFloat() / context.resources.displayMetrics.density

            if (sw <= 360f && aiLongText.length > 18) {
                11f
            } else if (sw <= 360f) {
                12f
            } else {
                14f
            }
        } catch (e : Exception) {
            // Any failure while reading display metrics or the string falls back to a middle size.
            13f
        }
    }

    private val aiLongText : String by lazy { context.resources.getString(R.string.ai_slider_text) }
    private val aiShortText : String by lazy { context.resources.getString(R.string.ai_slider_text_short) }

    /**
     * The superclass passes its collapsed flag, which is true after the opened layout is applied,
     * so the opened menu shows the long text.
     */
    override fun updateLabel(z: Boolean) {
        if (z) {
            aiAnalysisText.text = aiLongText
            aiAnalysisText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, longTextSizeInDp)
        } else {
            aiAnalysisText.text = aiShortText
            aiAnalysisText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, shortTextSizeInDp)
        }
    }
}
