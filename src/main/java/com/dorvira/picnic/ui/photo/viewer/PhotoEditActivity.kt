/*
 * Serves as an abstract base screen that hosts four fragments: a photo pager editor, a top menu, a
 * bottom menu and a filter menu, each in its own container. Subclasses must hand all four in
 * through the setters before setupFragments commits them. Touches go first to the editor and then
 * to a gesture handler, which calls back onGesture; gestures count only inside the photo
 * container's rectangle, captured when the window gains focus. A single tap fades the menus in or
 * out and switches the shared photo controller between FULL and FILTER_ON view modes. The activity
 * listens to that controller from onCreate to onDestroy, and back presses go through exitEditor,
 * which may ask for confirmation first.
 */
package com.dorvira.picnic.ui.photo.viewer

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorvira.picnic.App
import com.tianmei.xj.R.id as ViewIds
import com.dorvira.picnic.analytics.event.EditEvent
import com.dorvira.picnic.analytics.event.PictureEvent
import com.dorvira.picnic.model.CameraOptions
import com.dorvira.picnic.model.CameraOptions.ViewMode as PhotoState
import com.dorvira.picnic.config.fadeIn
import com.dorvira.picnic.config.fadeOut
import com.dorvira.picnic.permission.AppDialog
import com.dorvira.picnic.permission.Permission
import com.dorvira.picnic.ui.base.AspectRatioBase
import com.dorvira.picnic.ui.base.BaseActivity
import com.dorvira.picnic.ui.base.BaseGestureHandler
import com.dorvira.picnic.ui.base.BaseGestureHandler.GestureAction as ON_ACTION
import com.dorvira.picnic.ui.common.SkyResultView
import com.dorvira.picnic.ui.filter.fragment.FilterFragment
import com.dorvira.picnic.ui.photo.common.PhotoFunction
import com.dorvira.picnic.ui.photo.common.PhotoGestureHandler
import com.dorvira.picnic.ui.photo.main.PhotoMainActivity
import com.tianmei.xj.R

/**
 * this activity is template activity for PhotoViewer
 */

abstract class PhotoEditActivity<CVT : PhotoView, TVT : PhotoTopView, BVT : PhotoMenuView>
    : BaseActivity(), BaseGestureHandler.GestureActionListener, PhotoFunction.StateListener {

    /**
     * Created in onCreate; onTouchEvent relies on it being set.
     */
    private lateinit var touchManager: BaseGestureHandler

    private var editor: PhotoPagerFragment<CVT>? = null
    private var mainMenu: PhotoViewFragment<TVT>? = null
    private var bottomMenu: PhotoMenuFragment<BVT>? = null
    private var filterMenu: FilterFragment? = null

    /**
     * Holds a copy of the configuration taken at creation, not the live object, so later changes
     * do not alter it.
     */
    protected var lastConfiguration: Configuration? = null
        private set

    /**
     * Bounds of the photo container in its parent's coordinates, filled on window focus. It stays
     * empty until then, so isTouchInside rejects every touch before the first focus.
     */
    private val hitRect = Rect()

    /**
     * Set only once the exit dialog is confirmed, so later back presses or exit calls return at
     * once.
     */
    private var finishing = false // for prevent double action(finishActivity)

    protected abstract fun initPhotoView(savedInstanceState: Bundle?)

    override fun getLayoutResId(): Int = R.layout.activity_photo

    protected fun setEditor(editor: PhotoPagerFragment<CVT>?) {
        this.editor = editor
    }

    /**
     * Returns whatever editor was last passed to setEditor, possibly null.
     */
    protected fun initSingletons(): PhotoPagerFragment<CVT>? = editor

    protected fun setMainMenu(menu: PhotoViewFragment<TVT>?) {
        mainMenu = menu
    }

    protected fun getMainMenu(): PhotoViewFragment<TVT>? = mainMenu

    protected fun setBottomMenu(menu: PhotoMenuFragment<BVT>?) {
        bottomMenu = menu
    }

    protected fun setFilterMenu(menu: FilterFragment?) {
        filterMenu = menu
    }

    //region <activity life cycle>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val config = resources.configuration
        lastConfiguration = Configuration(config)
        // Passes this activity as both context and gesture listener, so recognised gestures come
        // back to onGesture.
        touchManager = PhotoGestureHandler.create(this, this)

        // Matched by the removal in onDestroy; while registered, filter list changes reach
        // onStateChanged.
        App.getPhotoController().stateListeners.add(this)
    }

    override fun onResume() {
        super.onResume()
        updateStorageStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        App.getPhotoController().stateListeners.remove(this)
    }

    override fun lockOrientation() {
        // On API 26 exactly, the orientation is left unspecified instead of taking the base class
        // lock.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.lockOrientation()
        } else {
            requestedOrientation = SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    fun setSkyResultVisible(visible: Boolean) {
        val skyResultView = findViewById<SkyResultView>(ViewIds.skyResultView)
        skyResultView.showResult(visible)
    }

    fun exitWithoutPrompt() {
        exitEditor(false)
    }

    override fun onBackPressed() {
        exitEditor(true)
    }

    /**
     * Does nothing once finishing or while the controller is in selection mode. If the bottom menu
     * reports a save as ready, the exit runs only after the dialog is confirmed; otherwise it runs
     * at once and also clears the controller's current path. PhotoMainActivity logs the back
     * action and takes the normal back path, while any other subclass finishes and removes its
     * task.
     */
    private fun exitEditor(isBackEvent: Boolean) {
        if (finishing) return // 백키 이후 강제로 클릭 방지
        if (App.getPhotoController().selectionEnabled) return
        // A missing bottom menu counts as nothing to save.
        if (bottomMenu?.isSaveReady() ?: false) {
            AppDialog.EXIT_EDIT_PHOTO.show(this, {
                finishing = true

                initSingletons()?.removeFilterView()
                if (this is PhotoMainActivity) {
                    updateToolState(isBackEvent)
                    super.onBackPressed()
                } else {
                    finishAndRemoveTask()
                }
            })
        } else {
            editor?.removeFilterView()
            App.getPhotoController().currentPath = ""

            if (this is PhotoMainActivity) {
                updateToolState(isBackEvent)
                super.onBackPressed()
            } else {
                finishAndRemoveTask()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Runs on focus because view sizes are known by then, and both the guideline choice
            // and the hit rectangle depend on them.
            updateLayoutGuideline()
            findViewById<FrameLayout>(ViewIds.photoViewContainer).getHitRect(hitRect)
        }
    }

    // a restored instance is not reused; the activity finishes right away
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Any saved state ends the screen instead of rebuilding it.
        finish()
    }

    //endregion

    //region <event dispatch to singleton>
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The editor sees every raw event first, but the return value comes only from the gesture
        // handler.
        editor?.dispatchTouch(event)
        return touchManager.onTouch(event)
    }
    //endregion

    //region <gesture action callback>
    override fun onGesture(type: ON_ACTION, e1: MotionEvent, e2: MotionEvent?): Boolean {
        // In selection mode every gesture is ignored and reported as unhandled.
        if (App.getPhotoController().selectionEnabled) return false
        // Both points must lie inside the photo; otherwise the filter view is resumed, as a
        // release would do.
        if (!isTouchInside(e1, e2)) { // out of image !!
            editor?.resumeFilterView()
            return false
        }

        var result = true
        when (type) {
            ON_ACTION.ON_SINGLE_TAB_CONFIRMED -> {
                // Taps in SELECT mode leave the menus as they are.
                if (App.getPhotoController().viewMode != PhotoState.SELECT) {
                    val vtop = findViewById<FrameLayout>(ViewIds.topMenuContainer)
                    val vbottom = findViewById<FrameLayout>(ViewIds.bottomMenuContainer)
                    val vfilter = findViewById<FrameLayout>(ViewIds.filterMenuContainer)
                    updateMenuVisibility(vtop, vbottom, vfilter)
                }
            }
            // Press and release form a pair: the filter view is recycled while pressed and resumed
            // on ACTION_UP.
            ON_ACTION.ON_SHOW_PRESS -> {
                editor?.recycleFilterView()
            }
            ON_ACTION.ON_ACTION_UP -> {
                editor?.resumeFilterView()
            }
            // Swipes always report false. They go to the filter menu only when the editor exists
            // and is not zoomed out; a null editor blocks them.
            ON_ACTION.ON_SWIPE_RIGHT, ON_ACTION.ON_SWIPE_LEFT -> {
                result = false
                if (editor?.isZoomedOut() == false) {
                    filterMenu?.onGesture(type, e1, e2)
                }
            }
            else -> Unit
        }

        return result
    }

    /**
     * Requires all four fragments to be set and throws NullPointerException otherwise; they are
     * placed with one transaction, so they appear together.
     */
    protected open fun setupFragments() {
        val mainMenu = mainMenu
        val bottomMenu = bottomMenu
        val filterMenu = filterMenu
        val editor = editor
        if (mainMenu != null && bottomMenu != null && editor != null && filterMenu != null) {
            val ft = supportFragmentManager.beginTransaction()
            with(ft) {
                replace(R.id.topMenuContainer, mainMenu)
                replace(R.id.bottomMenuContainer, bottomMenu)
                replace(R.id.filterMenuContainer, filterMenu)
                replace(R.id.photoViewContainer, editor)
                commit()
            }
        } else {
            throw NullPointerException("fragments were not found. ")
        }
    }

    // 픽쳐영역 밖의 값을 제거
    private fun isTouchInside(e1: MotionEvent, e2: MotionEvent?): Boolean {
        // A null second event means a single-point gesture, so only the first point is checked.
        return if (e2 == null) {
            hitRect.contains(e1.x.toInt(), e1.y.toInt())
        } else {
            hitRect.contains(e1.x.toInt(), e1.y.toInt()) &&
                    hitRect.contains(e2.x.toInt(), e2.y.toInt())
        }
    }
    //endregion



    //region <more menu visibility>
    private fun updateMenuVisibility(vararg views: ViewGroup) {
        // The group counts as shown if any single view is visible. For example, with only the top
        // menu visible, all three fade out and the mode becomes FULL.
        var visible = false
        views.forEach { if (it.visibility == View.VISIBLE) { visible = true; return@forEach } }
        updateMenuVisibility(visible, views.toList())
    }

    /**
     * Hiding the menus sets FULL mode and showing them sets FILTER_ON; the mode is then logged
     * through updateStorageStatus.
     */
    private fun updateMenuVisibility(visible: Boolean, arr: List<ViewGroup>) {
        arr.forEach {
            if (visible) it.fadeOut(100)
            else it.fadeIn(100)
        }

        if (visible) App.getPhotoController().viewMode = PhotoState.FULL
        else App.getPhotoController().viewMode = PhotoState.FILTER_ON

        updateStorageStatus()
    }
    //endregion

    //region <ui>
    private fun updateLayoutGuideline() {
        val rootView = findViewById<ConstraintLayout>(R.id.rootView)
        val width = rootView.width
        val height = rootView.height
        // Only on a narrow aspect ratio is the bottom menu's top edge attached to the bottom of
        // the 2:1 guideline; other ratios keep the layout from XML.
        if (AspectRatioBase.isNarrowRatio(Point(width, height))) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(findViewById<ConstraintLayout>(ViewIds.rootView))
            constraintSet.connect(findViewById<FrameLayout>(ViewIds.bottomMenuContainer).id,
                    ConstraintSet.TOP,
                    findViewById<View>(ViewIds.bottom_guideline_top_2_1).id,
                    ConstraintSet.BOTTOM)
            constraintSet.applyTo(findViewById<ConstraintLayout>(ViewIds.rootView))
        }
    }
    //endregion

    //region <statistics - state>
    private fun updateStorageStatus() {
        // Nothing is logged without storage permission; only SELECT and FULL modes produce an
        // event.
        if (!Permission.STORAGE.isGranted(this)) return

        when (App.getPhotoController().viewMode) {
            PhotoState.SELECT -> PictureEvent.logSelectPictureView(this)
            PhotoState.FULL -> EditEvent.logFullScreenClick(this)
            else -> Unit
        }
    }

    private fun updateToolState(isBackEvent: Boolean) {
        // Logs which kind of back action left the editor, based on the current view mode; other
        // modes log nothing.
        when (App.getPhotoController().viewMode) {
            PhotoState.SELECT -> PictureEvent.logBackGalleryAction(this)
            PhotoState.FULL, PhotoState.FILTER_ON-> EditEvent.logBackGalleryClick(this)
        }
    }

    override fun onStateChanged(result: com.dorvira.picnic.model.CameraOptions.FilterListState) {
        // When the filter list closes and any container is still invisible, all three are faded in
        // and the mode returns to FILTER_ON.
        if (result == com.dorvira.picnic.model.CameraOptions.FilterListState.CLOSE) {
            val vtop = findViewById<FrameLayout>(ViewIds.topMenuContainer)
            val vbottom = findViewById<FrameLayout>(ViewIds.bottomMenuContainer)
            val vfilter = findViewById<FrameLayout>(ViewIds.filterMenuContainer)
            val arr = listOf(vtop, vbottom, vfilter)
            if (arr.any { it?.visibility == View.INVISIBLE }) {
                updateMenuVisibility(false, arr)
            }
        }
    }
    //endregion
}
