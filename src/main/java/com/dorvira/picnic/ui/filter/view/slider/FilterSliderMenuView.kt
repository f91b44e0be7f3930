/*
 * Hosts the sky and tint sliders in a ConstraintLayout that animates between a closed and an
 * opened arrangement. Construction inflates two detached layouts that serve only as sources of
 * constraints, plus one layout attached to this view that is actually shown. toggleShrinking
 * copies the constraints of the target template onto the live outer and inner containers under a
 * combined 250 ms transition, then enables or disables the sliders and asks updateLabel to
 * refresh. Subclasses change the layouts through the inflate and find hooks and the label through
 * updateLabel; dimming blocks every toggle.
 */
package com.dorvira.picnic.ui.filter.view.slider

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.transition.TransitionManager
import android.support.transition.TransitionSet
import android.support.transition.ChangeBounds
import android.support.transition.Fade
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.tianmei.xj.R as ViewIds
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.common.CancelableSeekBar
import com.dorvira.picnic.ui.common.RotationTransition
import com.dorvira.picnic.ui.filter.slider.SliderListener
import com.tianmei.xj.R

open class FilterSliderMenuView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0) : ConstraintLayout(context, set, defStyleAttr) {

    /**
     * Local slider kinds; Filter.FilterType values are mapped onto these by applyFilterType.
     */
    enum class FilterType { SKY, TINT }

    /**
     * Whether the sky and tint sliders are enabled.
     */
    var slidersEnable = true
        set(value) {
            field = value
            // toggleShrinking later overwrites both sliders' enabled state with its own flag, so a
            // value set here holds only until the next toggle.
            findViewById<CancelableSeekBar>(ViewIds.id.skySlider).isEnabled = slidersEnable
            findViewById<CancelableSeekBar>(ViewIds.id.tintSlider).isEnabled = slidersEnable
        }

    var listener: SliderListener.SliderCallback? = null
        set(value) {
            field = value

            // One SliderListener wraps the callback and is shared by both sliders, each carrying
            // its FilterType in its tag; assigning null still installs a wrapper around null.
            val listener = SliderListener(value)
            findViewById<CancelableSeekBar>(ViewIds.id.skySlider).apply {
                tag = FilterType.SKY
            }

            findViewById<CancelableSeekBar>(ViewIds.id.tintSlider).apply {
                tag = FilterType.TINT
            }

            findViewById<CancelableSeekBar>(ViewIds.id.skySlider)
                    .setOnSeekBarChangeListener(listener)
            findViewById<CancelableSeekBar>(ViewIds.id.tintSlider)
                    .setOnSeekBarChangeListener(listener)
        }

    /**
     * True after the opened template has been applied and false after the closed one; it starts
     * false, matching the closed layout attached at construction.
     */
    private var collapsed = false

    var currentFilterType = FilterType.SKY
    var currentFilterIconResource = R.drawable.icon_slider_cloud
    /**
     * Bound to the main looper, so posted blink tasks run on the UI thread whatever thread posts
     * them.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Inflated with no parent, these two are never displayed; they only supply constraints to
     * clone.
     */
    private val closedView : ConstraintLayout = inflateClosedView()
    private val openedView : ConstraintLayout = inflateOpenedView()
    /**
     * When a parent is given, inflate returns that parent, so this value is this view itself with
     * the closed layout added as children.
     */
    private val attachedClosedView : ConstraintLayout = inflateAttachedClosedView()

    /**
     * Lazy so the hooks run only when first read, which happens in init after the attached layout
     * exists.
     */
    private val outerView : ConstraintLayout by lazy { findOuterView() }
    private val innerView : ConstraintLayout by lazy { findInnerView() }

    init {
        // Children of the inner container are clipped to its outline while they move during
        // transitions.
        innerView.clipToOutline = true

        /* Clicking the trigger toggles the menu unless it is dimmed */
        findViewById<View>(ViewIds.id.filterSliderToggleTrigger)
                .setOnClickListener {
                    if (!dimmed) {
                        toggleShrinking()
                    }
                }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            performClick()
        }
        // Hidden views fall back to default handling; while the flag is false the event is
        // forwarded to the inner container, otherwise it is consumed.
        return if (!isShown) {
            super.onTouchEvent(event)
        } else if (!collapsed) {
            innerView.onTouchEvent(event)
        } else {
            true
        }
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    fun applyFilterType(type: Filter.FilterType) {
        // Only Tint maps to TINT; every other filter type is treated as SKY.
        currentFilterType = if (type == Filter.FilterType.Tint) FilterType.TINT else FilterType.SKY
        currentFilterIconResource = pickIconResource(findViewById<CancelableSeekBar>(ViewIds.id.skySlider).progress, currentFilterType)
        findViewById<ImageView>(ViewIds.id.skyIcon).setImageResource(currentFilterIconResource)
    }

    fun setSkyIntensity(intensity: Int) {
        val container = findViewById<CancelableSeekBar>(ViewIds.id.skySlider)
        container.progress = intensity

        findViewById<TextView>(ViewIds.id.skyIntensity).text = intensity.toString()

        // The icon is reset only when the chosen drawable differs; in SKY mode 0 gives the
        // cloudless icon and 40 the cloud icon.
        val newIconResource = pickIconResource(intensity, currentFilterType)
        if (newIconResource != currentFilterIconResource) {
            currentFilterIconResource = newIconResource
            findViewById<ImageView>(ViewIds.id.skyIcon).setImageResource(newIconResource)
        }
    }

    fun setTintIntensity(intensity: Int) {
        val container = findViewById<CancelableSeekBar>(ViewIds.id.tintSlider)
        container.progress = intensity

        findViewById<TextView>(ViewIds.id.tintIntensity).text = intensity.toString()
    }

    fun resetSliders() {
        findViewById<CancelableSeekBar>(ViewIds.id.skySlider).cancel()
        findViewById<CancelableSeekBar>(ViewIds.id.tintSlider).cancel()
    }

    private var dimmed = false
    /**
     * While dimmed, the view is drawn at half opacity and both the trigger click and
     * toggleShrinking do nothing.
     */
    fun setDimmed(s: Boolean) {
        dimmed = s

        alpha = if (dimmed) 0.5f else 1f
    }

    /**
     * The default makes a bare call a toggle: when the flag is true z is true and the closed
     * template is applied, otherwise the opened one is.
     */
    fun toggleShrinking(z: Boolean = collapsed) {
        if (dimmed) return

        val startingConstraintSet = ConstraintSet()
        val nextView = if (z) closedView else openedView

        // Constraints are cloned from the detached template's containers, which keep the
        // constraints declared in its layout XML.
        startingConstraintSet.clone(nextView.findViewById<View>(R.id.filterSliderOuter) as ConstraintLayout)

        val endingConstraintSet = ConstraintSet()
        endingConstraintSet.clone(nextView.findViewById<View>(R.id.filterSliderInner) as ConstraintLayout)

        /* Layout transition */
        TransitionManager.beginDelayedTransition(attachedClosedView, TransitionSet()
                .addTransition(ChangeBounds())
                .addTransition(RotationTransition())
                .addTransition(Fade())
                .setOrdering(TransitionSet.ORDERING_TOGETHER)
                .setDuration(250))

        // Applied after beginDelayedTransition so both container changes animate together in one
        // 250 ms set.
        endingConstraintSet.applyTo(innerView)
        startingConstraintSet.applyTo(outerView)

        // Passing z true applies the closed template and leaves the flag false; passing false
        // applies the opened one and sets it true.
        collapsed = !z

        // Sliders can be dragged only while the opened arrangement is showing.
        findViewById<CancelableSeekBar>(ViewIds.id.skySlider).isEnabled = collapsed
        findViewById<CancelableSeekBar>(ViewIds.id.tintSlider).isEnabled = collapsed

        updateLabel(collapsed)
    }

    /**
     * Opens the panel (expanded true) or closes it.
     */
    fun setExpandedState(expanded: Boolean) {
        // expanded true becomes z false, which selects the opened template.
        toggleShrinking(!expanded)
    }

    fun collapse() {
        // Always targets the closed template, even if it is already showing, and replays the
        // transition.
        toggleShrinking(true)
    }

    /**
     * Receives the flag just set by toggleShrinking, true when the opened template is applied;
     * subclasses override it to change text.
     */
    protected open fun updateLabel(z: Boolean) {
        // noop
    }

    /**
     * Zero posts immediately; any other delay is in milliseconds. Failures while loading or
     * starting the animation are swallowed.
     */
    fun postBlinkAnimation(delay: Long) {
        val task = Runnable {
            try {
                findViewById<ImageView>(ViewIds.id.skyIcon).startAnimation(AnimationUtils
                        .loadAnimation(context, R.anim.alpha_fade_blinking_takepicture))
            } catch (e : Exception) {

            }
        }

        if (delay == 0L) {
            handler.post(task)
        } else {
            handler.postDelayed(task, delay)
        }
    }


    /** Picks the icon drawable resource for the given slider value and filter type. */
    private fun pickIconResource(newSetting: Int, filterType : FilterType): Int {
        // TINT always uses the sky icon; SKY uses the cloudless icon only at exactly 0 and the
        // cloud icon for every other value.
        return if (filterType == FilterType.TINT) {
            R.drawable.icon_slider_sky
        } else {
            if (newSetting == 0) {
                R.drawable.icon_slider_cloudless
            } else {
                R.drawable.icon_slider_cloud
            }
        }
    }

    /**
     * These hooks run during construction, before any subclass field is initialized, so overrides
     * may rely only on context and this view.
     */
    open fun inflateClosedView() = View.inflate(context, R.layout.view_filter_slider_menu_closed, null) as ConstraintLayout
    open fun inflateOpenedView() = View.inflate(context, R.layout.view_filter_slider_menu_opened, null) as ConstraintLayout
    open fun inflateAttachedClosedView() = View.inflate(context, R.layout.view_filter_slider_menu_closed, this) as ConstraintLayout
    open fun findOuterView() = attachedClosedView.findViewById<View>(R.id.filterSliderOuter) as ConstraintLayout
    open fun findInnerView() = attachedClosedView.findViewById<View>(R.id.filterSliderInner) as ConstraintLayout
}
