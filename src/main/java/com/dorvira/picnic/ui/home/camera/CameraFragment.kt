/*
 * Runs the camera screen: it builds a camera presenter from a scoped Koin factory, forwards
 * lifecycle, key and gesture input to it, and implements CameraView so the presenter can drive the
 * on-screen widgets. onCreate binds the scope and creates the presenter, and onViewCreated
 * attaches the child menu fragments, installs key and touch listeners and hands the camera widgets
 * to presenter.initCamera. A touch goes from onTouch to the gesture handler and back through
 * onGesture. onGesture drops any gesture outside touchArea, and swipes reach the filter menu
 * fragment only after the presenter accepts them. Many view callbacks return early when
 * isViewAvailable() is false, so the presenter may call them after the view is gone.
 */
package com.dorvira.picnic.ui.home.camera

import android.graphics.Rect
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.dorvira.camera_common.camera1.view.CameraViewEx
import com.dorvira.camera_common.util.DeviceUtil
import com.dorvira.picnic.App
import com.tianmei.xj.R.id as ViewIds
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.model.filter.localizedName
import com.dorvira.picnic.permission.AppDialog
import com.dorvira.picnic.permission.Permission
import com.dorvira.picnic.ui.base.BaseFragment
import com.dorvira.picnic.ui.base.BaseGestureHandler
import com.dorvira.picnic.ui.common.VerticalSeekBar
import com.dorvira.picnic.ui.filter.SlideDirection
import com.dorvira.picnic.ui.filter.fragment.CameraFilterFragment
import com.dorvira.picnic.ui.home.camera.menu.CameraMenuFragment as BottomMenuFragment
import com.dorvira.picnic.ui.home.camera.more.MoreMenuFragment
import com.dorvira.picnic.ui.home.camera.top.MenuTopFragment
import com.dorvira.picnic.util.VisibilityAnimations
import com.tianmei.xj.R
import org.koin.android.ext.android.getKoin
import org.koin.android.scope.bindScope
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.util.Locale

/**
 * Acts as key listener, touch listener, gesture callback and presenter view at once, so the same
 * instance is handed to the gesture handler, the root view and the presenter.
 */
class CameraFragment : BaseFragment(),
        View.OnKeyListener,
        View.OnTouchListener,
        BaseGestureHandler.GestureActionListener,
        CameraView {

    // Koin 2: a scoped definition resolves only through its scope.
    private val presenterFactory: CameraPresenterFactory by lazy {
        // Uses the same scope id and qualifier as onCreate, so both calls reach one scope. Being
        // lazy, it resolves on first use, which is in onCreate after bindScope, while
        // requireActivity() is available for the parameter.
        getKoin().getOrCreateScope("camera", named("camera")).get<CameraPresenterFactory> { parametersOf(requireActivity()) }
    }

    /**
     * Null until setupMenuFragments runs in onViewCreated.
     */
    private var topMenuFragment: MenuTopFragment? = null
    private var moreMenuFragment: MoreMenuFragment? = null
    /**
     * Receives volume-key shutter presses from onKey; while null, those presses are not consumed.
     */
    private var bottomMenuFragment: BottomMenuFragment? = null
    /**
     * Receives left and right swipes from onGesture once the presenter accepts them.
     */
    private var filterMenuFragment: CameraFilterFragment? = null

    /**
     * Assigned in onCreate; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: CameraPresenter
    private lateinit var touchManager: BaseGestureHandler
    /**
     * Starts empty, and an empty Rect contains no point, so every gesture is rejected until the
     * presenter calls setTouchArea.
     */
    private var touchArea = Rect()

    /**
     * A full-screen aspect ratio selects home_camera_full; any other ratio selects the 3:4 layout.
     */
    override fun getLayoutResId(): Int =
            if (App.getHomeCamera().aspectRatio.isFullScreen()) R.layout.home_camera_full else R.layout.home_camera_3_4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // bindScope ties the scope to this fragment's lifecycle, so Koin closes it when the
        // fragment is destroyed.
        bindScope(getKoin().getOrCreateScope("camera", named("camera")))

        App.resetHomeCamera()

        // Passing this as the listener makes every gesture the handler recognizes come back
        // through onGesture.
        touchManager = CameraTouchManager.newInstance(actContext, this)

        // The view is attached right after creation, so the presenter has a target before
        // initCamera is called in onViewCreated.
        presenter = presenterFactory.createPresenter().apply { attachView(this@CameraFragment) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the key and touch listeners are installed below, because both listeners read
        // the menu fragment fields this sets.
        setupMenuFragments()

        // Clears keep-screen-on, so the screen starts out allowed to sleep until showLoading sets
        // the flag.
        hideLoading()

        adjustNavigationHeight()

        requestKeyFocus()

        enableTouch()

        val cameraView: CameraViewEx = requireView().findViewById(ViewIds.cameraView)
        val focusView: FocusImageView = requireView().findViewById(ViewIds.cameraFocusView)
        val exposureSlider: VerticalSeekBar = requireView().findViewById(ViewIds.exposureSlider)

        // The presenter receives the preview, focus and exposure widgets plus the window manager
        // and takes over camera setup from here.
        presenter.initCamera(
                cameraView,
                focusView,
                exposureSlider,
                requireActivity().windowManager
        )
    }

    override fun onResume() {
        super.onResume()

        // The presenter starts with onResume and stops with onPause, so it runs only while the
        // fragment is in the foreground.
        presenter.onStart()
    }

    override fun onPause() {
        super.onPause()

        presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaches first, so the presenter drops its view reference before it releases its own
        // resources.
        presenter.detachView()
        presenter.release()
    }

    /** GlobalLayoutListener */

    override fun onGlobalLayout() {
        super.onGlobalLayout()

        // Re-sends the device resolution on every global layout pass, so the preview ratio follows
        // layout changes.
        presenter.setAspectRatioPreview(DeviceUtil.getDeviceResolution(activity))
    }

    /** BaseFragment */

    override fun onRotationStart(rotation: Float, duration: Int) {
        super.onRotationStart(rotation, duration)

        // The timer label and the filter name block turn with the device, using the same angle and
        // duration, before the presenter is told of the new orientation.
        requireView()
                .findViewById<TextView>(ViewIds.cameraTimer)
                .animate()
                .rotation(rotation)
                .setDuration(duration.toLong())
                .start()

        requireView()
                .findViewById<ConstraintLayout>(ViewIds.filterNameContainer)
                .animate()
                .rotation(rotation)
                .setDuration(duration.toLong())
                .start()

        presenter.onOrientationChanged(rotation)
    }

    /** GestureActionListener */

    override fun onGesture(type: BaseGestureHandler.GestureAction, e1: MotionEvent, event: MotionEvent?): Boolean {
        // Both the start point and, when given, the end point must lie in touchArea, or the
        // gesture is left unconsumed.
        if (!isInsideTouchArea(e1, event)) return false

        return when (type) {
            // A single tap hands the first event to the presenter, and its result decides
            // consumption.
            BaseGestureHandler.GestureAction.ON_SINGLE_TAB_UP -> presenter.onTouchEvent(e1)

            BaseGestureHandler.GestureAction.ON_SWIPE_BOTTOM -> presenter.onSwipeBottom()

            // The presenter decides first. Only when it accepts is the swipe forwarded to the
            // filter menu, and the gesture is consumed only if that fragment also returns true. A
            // null filter fragment yields false.
            BaseGestureHandler.GestureAction.ON_SWIPE_RIGHT -> {
                when {
                    !presenter.onSwipeNext() -> false
                    filterMenuFragment?.onGesture(type, e1, event) == true -> true
                    else -> false
                }
            }

            BaseGestureHandler.GestureAction.ON_SWIPE_LEFT -> {
                when {
                    !presenter.onSwipePrevious() -> false
                    filterMenuFragment?.onGesture(type, e1, event) == true -> true
                    else -> false
                }
            }

            else -> false
        }
    }

    /** OnKeyListener */

    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when {
            // With the essential permission denied, no key is consumed, so volume and back keep
            // their system behaviour.
            Permission.ESSENTIAL.isDenied(actContext) -> return false
        }

        // Reads the code from the event, so a null event is not consumed. A key acts once, on its
        // down event; a volume key's up event is consumed without acting.
        return when (event?.keyCode) {
            // On the down event the result is the bottom menu's shutter result, or false when that
            // fragment is null, so the system volume change still happens. For example, ACTION_UP
            // returns true without calling the shutter.
            KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_VOLUME_DOWN -> event.action != KeyEvent.ACTION_DOWN || bottomMenuFragment?.handleShutterClick() ?: false

            // Back is consumed only on the down event and only when the presenter reports it
            // cancelled a countdown; otherwise normal back handling proceeds.
            KeyEvent.KEYCODE_BACK -> event.action == KeyEvent.ACTION_DOWN && presenter.cancelCountdown()

            else -> false
        }
    }

    /** OnTouchListener */

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        // performClick on ACTION_UP keeps click handling and accessibility events working while
        // this listener handles the touch stream.
        if (event?.action == MotionEvent.ACTION_UP) {
            view?.performClick()
        }

        return touchManager.onTouch(event)
    }

    /** CameraView */

    override fun showLoading() {
        // showLoading and hideLoading only toggle keep-screen-on; the screen stays awake between
        // the two calls.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun hideLoading() {
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun requestKeyFocus() {
        if (!isViewAvailable()) return

        // The view is read again because isViewAvailable comes from the base class and is not
        // relied on to imply a non-null view.
        val view = this@CameraFragment.view ?: return

        with(view) {
            // The view must be focusable in touch mode to take focus, and it must hold focus for
            // setOnKeyListener to receive hardware keys.
            isFocusableInTouchMode = true
            requestFocus()
            setOnKeyListener(this@CameraFragment)
        }
    }

    override fun enableTouch() {
        if (!isViewAvailable()) return

        // Touch input is taken only between enableTouch and disableTouch.
        view?.setOnTouchListener(this)
    }

    override fun disableTouch() {
        if (!isViewAvailable()) return

        view?.setOnTouchListener(null)
    }

    /**
     * Stores the caller's Rect itself, not a copy, so later changes to that Rect change which
     * gestures pass.
     */
    override fun setTouchArea(area: Rect) {
        if (!isViewAvailable()) return

        touchArea = area
    }

    override fun setTopMaskHeight(height: Int) {
        if (!isViewAvailable()) return

        requireView().findViewById<View>(ViewIds.topHiderContainer)
                .also {
                    // Reassigning layoutParams makes the view request a new layout; mutating the
                    // object alone does not.
                    val layoutParams = it.layoutParams
                    layoutParams.height = height
                    it.layoutParams = layoutParams
                }
    }

    override fun setBottomMaskHeight(height: Int) {
        if (!isViewAvailable()) return

        requireView().findViewById<View>(ViewIds.bottomHiderContainer)
                .also {
                    val layoutParams = it.layoutParams
                    layoutParams.height = height
                    it.layoutParams = layoutParams
                }
    }

    override fun moveTopMask(
            targetY: Int,
            animated: Boolean,
            startAction: Runnable?,
            endAction: Runnable?) {
        if (!isViewAvailable()) return

        val topHiderContainer = requireView().findViewById<View>(ViewIds.topHiderContainer)

        // The animator starts on the next frame without start(). The immediate branch sets y and
        // runs the start and end actions synchronously, in that order, so callers get the same
        // callbacks either way.
        when (animated) {
            true -> {
                topHiderContainer
                        .animate()
                        .translationY(targetY.toFloat())
                        .withStartAction(startAction)
                        .withEndAction(endAction)
                        .apply { duration = defaultDuration.toLong() }
            }
            false -> {
                topHiderContainer.y = targetY.toFloat()

                startAction?.run()
                endAction?.run()
            }
        }

    }

    override fun moveBottomMask(
            targetY: Int,
            animated: Boolean,
            startAction: Runnable?,
            endAction: Runnable?) {
        if (!isViewAvailable()) return

        val bottomHiderContainer = requireView().findViewById<View>(ViewIds.bottomHiderContainer)

        // Same two paths as moveTopMask, applied to the bottom mask.
        when (animated) {
            true -> {
                bottomHiderContainer
                        .animate()
                        .translationY(targetY.toFloat())
                        .withStartAction(startAction)
                        .withEndAction(endAction)
                        .apply { duration = defaultDuration.toLong() }

            }
            false -> {
                bottomHiderContainer.y = targetY.toFloat()

                startAction?.run()
                endAction?.run()
            }
        }
    }

    fun showCameraView() {
        if (!isViewAvailable()) return

        val cameraView = requireView().findViewById<CameraViewEx>(ViewIds.cameraView)
        cameraView.visibility = View.VISIBLE
    }

    override fun showPreview() {
        if (!isViewAvailable()) return

        // Preview visibility is toggled through alpha, not visibility, so both views stay laid out
        // while hidden.
        requireView().findViewById<CameraViewEx>(ViewIds.cameraView).alpha = 1.0f
        requireView().findViewById<FocusImageView>(ViewIds.cameraFocusView).alpha = 1.0f
    }

    override fun hidePreview() {
        if (!isViewAvailable()) return

        // Stops any running focus animation first, so it cannot keep changing the view after alpha
        // is set to 0.
        requireView().findViewById<FocusImageView>(ViewIds.cameraFocusView).clearAnimation()
        requireView().findViewById<FocusImageView>(ViewIds.cameraFocusView).alpha = 0f

        requireView().findViewById<CameraViewEx>(ViewIds.cameraView).alpha = 0f
    }

    override fun setPreviewSize(area: Rect) {
        if (!isViewAvailable()) return

        // Only the width and height of area are applied to the container; its position is ignored.
        val cameraViewContainer = requireView().findViewById<ConstraintLayout>(ViewIds.cameraViewContainer)

        cameraViewContainer
                .layoutParams
                .also {
                    it.width = area.width()
                    it.height = area.height()
                    cameraViewContainer.layoutParams = it
                }
    }

    fun isCameraShown(): Boolean {
        // isShown is true only when the view and every ancestor are visible and attached to a
        // window.
        return isViewAvailable() && requireView().findViewById<CameraViewEx>(ViewIds.cameraView)
                .isShown
    }

    override fun showShutterEffect() {
        // There is no availability check here, so requireView throws if the fragment has no view.
        val view = requireView().findViewById<View>(ViewIds.cameraEffect)

        val alphaFadeBlinkingTakePictureAnimation =
                AnimationUtils.loadAnimation(actContext, R.anim.alpha_fade_blinking_takepicture)

        alphaFadeBlinkingTakePictureAnimation.setAnimationListener(VisibilityAnimations.createVisibilityListener(view))

        view.startAnimation(alphaFadeBlinkingTakePictureAnimation)
    }

    override fun showGrid() {
        if (!isViewAvailable()) return

        requireView().findViewById<ImageView>(ViewIds.cameraGridView)
                .visibility = View.VISIBLE
    }

    override fun hideGrid() {
        if (!isViewAvailable()) return

        // INVISIBLE keeps the grid's measured height, which scaleGrid divides by.
        requireView().findViewById<ImageView>(ViewIds.cameraGridView)
                .visibility = View.INVISIBLE
    }

    override fun scaleGrid(area: Rect) {
        if (!isViewAvailable()) return

        val imageView = requireView().findViewById<ImageView>(ViewIds.cameraGridView)

        // For example, a 1200 px area over a 1600 px grid gives scale 0.75. With area top 200 and
        // bottom 1400, the pivot is 800 × 0.75 = 600; an area starting at 0 pins the pivot to the
        // top edge.
        val scale = area.height().toFloat() / imageView.height
        val pivotY = if (area.top == 0) 0.0f else area.exactCenterY() * scale

        imageView.pivotY = pivotY
        imageView.animate()
                .scaleY(scale)
                .apply { duration = defaultDuration.toLong() }
    }

    override fun setFilter(filter: Filter) {
        if (!isViewAvailable()) return

        // Only the Sky type shows the cloud overlay; Tint and Original hide it.
        when (filter.type) {
            Filter.FilterType.Tint, Filter.FilterType.Original -> requireView().findViewById<ImageView>(ViewIds.filterCloud)
                    .visibility = View.INVISIBLE
            Filter.FilterType.Sky -> requireView().findViewById<ImageView>(ViewIds.filterCloud)
                    .visibility = View.VISIBLE
        }

        // One label shows the nickname and the other the name for the default locale.
        requireView().findViewById<TextView>(ViewIds.filterNameE)
                .text = filter.nickname

        requireView().findViewById<TextView>(ViewIds.filterNameK)
                .text = filter.localizedName(Locale.getDefault())
    }

    override fun setFilter(direction: SlideDirection) {
        if (!isViewAvailable()) return

        // No slide animation is played while the fragment is hidden.
        when (hidden) {
            true -> return
            else -> {}
        }

        val filterNameAnimContainer =
                requireView().findViewById<ConstraintLayout>(ViewIds.filterNameAnimContainer)

        // The direction builds the slide animation, which then plays on the filter name container.
        direction
                .createAnimation(
                        requireActivity(),
                        requireView().findViewById<ConstraintLayout>(ViewIds.filterNameAnimContainer)
                )
                .also { filterNameAnimContainer.startAnimation(it) }
    }

    override fun showExposureSlider() {
        if (!isViewAvailable()) return

        val exposureSliderContainer =
                requireView().findViewById<ConstraintLayout>(ViewIds.exposureSliderContainer)

        // The container is made visible first so the fade is seen. The fade starts from its
        // current alpha.
        exposureSliderContainer.visibility = View.VISIBLE

        exposureSliderContainer
                .animate()
                .alpha(1.0f)
                .apply { duration = defaultDuration.toLong() }
    }

    override fun hideExposureSlider(animated: Boolean) {
        if (!isViewAvailable()) return

        val exposureSliderContainer = requireView()
                .findViewById<ConstraintLayout>(ViewIds.exposureSliderContainer)

        when (animated) {
            true -> {
                // Cancels any running fade-in from showExposureSlider so it cannot restore alpha after
                // this fade-out.
                exposureSliderContainer
                        .animate()
                        .cancel()

                // withEndAction runs only if the fade ends normally, so a later animation that
                // cancels it leaves the container visible.
                exposureSliderContainer
                        .animate()
                        .alpha(0f)
                        .apply { duration = defaultDuration.toLong() }
                        .withEndAction { exposureSliderContainer.visibility = View.INVISIBLE }
            }
            false -> {
                // The immediate path sets both alpha and visibility, leaving the same end state as
                // the animated path.
                exposureSliderContainer.alpha = 0f
                exposureSliderContainer.visibility = View.INVISIBLE
            }
        }
    }

    override fun setExposureAtDefault(atDefault: Boolean) {
        // At default the text is white with plain drawables; off default it is yellow with colored
        // drawables, marking a changed exposure.
        val textColor = when (atDefault) {
            true -> R.color.colorWhite
            else -> R.color.colorYellow
        }
        val thumbResId = when (atDefault) {
            true -> R.drawable.bar_exposure_thumb
            else -> R.drawable.bar_exposure_thumb_color
        }
        val progressResId = when (atDefault) {
            true -> R.drawable.bar_exposure_progress
            else -> R.drawable.bar_exposure_progress_color
        }

        requireView().findViewById<TextView>(ViewIds.exposureSliderValue)
                .setTextColor(ContextCompat.getColor(requireActivity(), textColor))

        requireView().findViewById<VerticalSeekBar>(ViewIds.exposureSlider)
                .apply {
                    // Fresh drawables are loaded on every call and replace the slider's current
                    // ones.
                    thumb = ContextCompat.getDrawable(context, thumbResId)
                    progressDrawable = ContextCompat.getDrawable(context, progressResId)
                }
    }

    override fun setExposureValue(value: Float) {
        if (!isViewAvailable()) return

        requireView().findViewById<TextView>(ViewIds.exposureSliderValue)
                .text = String.format(Locale.ENGLISH, "%.1f", value)
    }

    override fun placeExposureLabel() {
        with(requireView()) {
            val exposureSlider = findViewById<VerticalSeekBar>(ViewIds.exposureSlider)
            val exposureSliderMinMaxHeight = exposureSlider
                    .resources
                    .getDimension(R.dimen.camera_exposure_slider_min_max_height)

            findViewById<TextView>(ViewIds.exposureSliderValue)
                    .apply {
                        // The slider's left and right paddings are added as its vertical padding.
                        val paddingVertical = (exposureSlider.paddingLeft + exposureSlider.paddingRight)
                        val thumbOriginHeight = exposureSlider.top + exposureSlider.paddingLeft

                        val thumbEffectiveHeight = exposureSlider.height - paddingVertical
                        // Integer math; progress × effective height is divided by max, so max must
                        // be nonzero. Higher progress gives a more negative offset, which moves
                        // the label up.
                        val extra = -exposureSlider.progress * thumbEffectiveHeight / exposureSlider.max

                        // Example: top 100, paddings 20 and 20, height 500, progress 50, max 100,
                        // label height 40, min-max 30. Origin is 120, extra is −230, and y = 120 −
                        // 230 − 20 + 500 − 40 − 30 = 300.
                        y = thumbOriginHeight + extra - height / 2 + exposureSlider.height - paddingVertical - exposureSliderMinMaxHeight
                    }
        }
    }

    override fun showTimerLabel(count: Int, countdown: Boolean) {
        requireView().findViewById<TextView>(ViewIds.cameraTimer)
                .apply {
                    alpha = 1f

                    // A count of 0 shows "OFF". Count 3 shows "3s" when counting down and "3"
                    // otherwise.
                    text = when (count) {
                        0 -> "OFF"
                        else -> "${count}${if (countdown) "s" else ""}"
                    }

                    val delayDuration = 300L
                    val showDuration = 700L

                    // The label is fully shown, then fades to 0 after a 300 ms delay over 700 ms.
                    animate()
                            .alphaBy(1f)
                            .alpha(0f)
                            .setStartDelay(delayDuration)
                            .apply { duration = showDuration }
                }
    }

    override fun showSkyLoading() {
        requireView().findViewById<SkyCameraResultView>(ViewIds.skyResultView).showLoading()
    }

    override fun showSkyResult(detected: Boolean) {
        requireView().findViewById<SkyCameraResultView>(ViewIds.skyResultView).showResult(detected, true)
    }

    override fun showCameraError() {
        // The error dialog receives the activity's finish as its action, so dismissing it closes
        // the screen.
        AppDialog.ERROR_CAMERA.show(actContext, requireActivity()::finish)
    }

    /** Privates */

    private fun setupMenuFragments() {
        // Reuses menu fragments already attached to their containers, for example after
        // recreation, and otherwise creates new ones.
        childFragmentManager.run {
            topMenuFragment = (findFragmentById(R.id.topMenuContainer) as? MenuTopFragment)
                    ?: MenuTopFragment.newInstance()

            moreMenuFragment = (findFragmentById(R.id.moreMenuContainer) as? MoreMenuFragment)
                    ?: MoreMenuFragment.newInstance()

            bottomMenuFragment = (findFragmentById(R.id.bottomMenuContainer) as? BottomMenuFragment)
                    ?: BottomMenuFragment.newInstance()

            filterMenuFragment = (findFragmentById(R.id.filterMenuContainer) as? CameraFilterFragment)
                    ?: CameraFilterFragment.create()

            beginTransaction().apply {
                // Each !! is on a field assigned through ?: just above, so none is null here.
                replace(R.id.topMenuContainer, topMenuFragment!!)
                replace(R.id.moreMenuContainer, moreMenuFragment!!)
                replace(R.id.bottomMenuContainer, bottomMenuFragment!!)
                replace(R.id.filterMenuContainer, filterMenuFragment!!)
                // commit is asynchronous: the fields are set now, but the fragments attach on a
                // later main-thread pass.
                commit()
            }
        }
    }

    /**
     * With only one event, that point alone is tested. For example, with touchArea top 100, a
     * swipe from y 50 to y 800 is rejected because it starts outside.
     */
    private fun isInsideTouchArea(event: MotionEvent, event2: MotionEvent?): Boolean = when (event2) {
        null -> touchArea.contains(event.x.toInt(), event.y.toInt())
        else -> {
            val contains1 = touchArea.contains(event.x.toInt(), event.y.toInt())
            val contains2 = touchArea.contains(event2.x.toInt(), event2.y.toInt())

            contains1 && contains2
        }
    }

    private fun adjustNavigationHeight() {
        if (!isViewAvailable()) {
            return
        }

        val window = requireActivity().window
        // SYSTEM_UI_FLAG_HIDE_NAVIGATION is bit 2, so the masked value is 2 only while the bar is
        // hidden; true means the bar is not hidden.
        val visibleNavigationBar = 2 != (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION and window.decorView.systemUiVisibility)

        val total = DeviceUtil.getNavigationHeight(context) + DeviceUtil.getScreenSize(activity).y
        // Width over full height, navigation bar included. For example, 1080 / (2034 + 126) = 0.5
        // passes the check below, while 1080 / (1920 + 144) ≈ 0.52 does not.
        val displayRatio = DeviceUtil.getScreenSize(activity).x.toFloat() / total

        val hasPermanentMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey()
        val deviceHasKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)

        // Continues only for a visible navigation bar on a display at most twice as tall as it is
        // wide, with neither a permanent menu key nor a hardware back key.
        when {
            visibleNavigationBar && displayRatio <= 0.5f &&
                    (!hasPermanentMenuKey && !deviceHasKey) -> {}
            else -> return
        }

        // The navigation bar height becomes the height of navigationHeightView, reserving that
        // space in the layout.
        val margin = DeviceUtil.getNavigationHeight(context)

        val constraintLayout3P4 = requireView().findViewById<View>(ViewIds.navigationHeightView)
        val constraintLayoutFull = requireView().findViewById<View>(ViewIds.navigationHeightView)

        val layoutParams = constraintLayout3P4.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = margin

        constraintLayoutFull.layoutParams = layoutParams
    }

    companion object {

        fun newInstance(): CameraFragment = CameraFragment()

    }

}
