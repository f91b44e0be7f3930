/*
 * Hosts the main photo viewer. It reads the folder, start position and first image path from its
 * launching intent, then reuses or creates four fragments: top menu, gallery, center pager and
 * filter. It registers with the app's photo controller for completion and save callbacks. onCreate
 * must run updateLayoutGuideline, then initPhotoView, then setupFragments, because the fragment
 * factories need folderBucketId and position from the intent. The shared-element enter transition
 * is postponed until the image at the start position is ready; the menus stay hidden during it and
 * fade in afterwards.
 */
package com.dorvira.picnic.ui.photo.main

import android.content.res.Configuration
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.view.ViewCompat
import android.transition.Transition
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.model.CameraOptions
import com.dorvira.picnic.config.ConfigChangeType
import com.dorvira.picnic.config.getConfigChangeType
import com.dorvira.picnic.permission.NavigationTarget
import com.dorvira.picnic.permission.Navigator
import com.dorvira.picnic.ui.base.BaseActivity
import com.dorvira.picnic.ui.base.BaseFragment
import com.dorvira.picnic.ui.filter.fragment.FilterFragment
import com.dorvira.picnic.ui.front.FrontActivity
import com.dorvira.picnic.ui.photo.common.PhotoFunction
import com.dorvira.picnic.ui.photo.main.bottom.GalleryFragment
import com.dorvira.picnic.ui.photo.main.bottom.GalleryView
import com.dorvira.picnic.ui.photo.main.center.CenterMenuFragment
import com.dorvira.picnic.ui.photo.main.center.CenterMenuView
import com.dorvira.picnic.ui.photo.main.top.TopMenuFragment
import com.dorvira.picnic.ui.photo.main.top.TopMenuView
import com.dorvira.picnic.ui.photo.main.transition.SharedElementTransitionCallback
import com.dorvira.picnic.ui.photo.viewer.PhotoEditActivity
import com.dorvira.picnic.ui.photo.viewer.PhotoMenuFragment
import com.dorvira.picnic.ui.photo.viewer.PhotoPagerFragment
import com.dorvira.picnic.ui.photo.viewer.PhotoViewFragment
import java.io.File

class PhotoMainActivity :
        PhotoEditActivity<CenterMenuView, TopMenuView, GalleryView>(),
        PhotoFunction.Callback, PhotoFunction.SavedListener {


    /**
     * Intent extras are keyed by these constant names; OPEN_FILTER decides whether the filter list
     * starts open.
     */
    enum class Arg { FOLDER_BUCKET_ID, POSITION, IMAGE_PATH, CONTENT, CALLER_CLASS, OPEN_FILTER }

    private var position = 0
    private lateinit var folderBucketId: String

    private lateinit var firstImagePath: String
    private lateinit var firstFolderPath: String
    /**
     * Starts as the first image's folder and is moved by onSaved to the folder of the latest save.
     */
    private var folderPath: String? = null

    /**
     * Set to FrontActivity when the extra is not a Class of the expected type.
     */
    private var callerClass: Class<out BaseActivity>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onRestoreInstanceState reads this name back as the shared element name for its scene
        // transition.
        findViewById<ConstraintLayout>(R.id.rootView)
                .transitionName = "transition_error"

        updateLayoutGuideline()
        initPhotoView(savedInstanceState)
        setupFragments()

        // Registered after the fragments exist, so controller callbacks can reach a fully built
        // screen.
        App.getPhotoController().listener = this
        App.getPhotoController().savedListeners += this
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes both registrations so the controller stops calling back into this destroyed
        // activity.
        App.getPhotoController().listener = null
        App.getPhotoController().savedListeners -= this
    }

    override fun onBackPressed() {
        // Installs the shared-element callback so it is in place before super.onBackPressed
        // finishes the activity.
        updateStorageStatus()
        super.onBackPressed()
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // Only a locale change is acted on, by navigating to the language target; other change
        // types are ignored.
        when (getConfigChangeType(this, lastConfiguration, newConfig)) {
            ConfigChangeType.LOCALE -> {
                Navigator.navigate(this, NavigationTarget.Language)
            }

            else -> {
            }
        }
    }


    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // Starts this activity's own intent again with a scene transition from rootView, using an
        // empty name if none is set. A NullPointerException from the start is swallowed.
        ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                findViewById<ConstraintLayout>(R.id.rootView),
                ViewCompat.getTransitionName(findViewById<ConstraintLayout>(R.id.rootView)) ?: "")
                .also {
                    try {
                        startActivity(intent, it.toBundle())

                    } catch (e: NullPointerException) {
                        // no-op
                    }
                }
    }

    /**
     * Each slot reuses a fragment the manager already holds, as after recreation, and creates a
     * new one only if none is found or it has another type. The base setupFragments runs once all
     * four slots are set.
     */
    override fun setupFragments() {

        // setup top menu
        setMainMenu(supportFragmentManager
                .findFragmentById(com.tianmei.xj.R.id.topMenuContainer) as? PhotoViewFragment<TopMenuView>
                ?: TopMenuFragment.newInstance(folderBucketId, position))

        // setup gallery fragment
        setBottomMenu(supportFragmentManager
                .findFragmentById(com.tianmei.xj.R.id.bottomMenuContainer) as? PhotoMenuFragment<GalleryView>
                ?: GalleryFragment.newInstance())

        // setup center menu
        setEditor(supportFragmentManager
                .findFragmentById(com.tianmei.xj.R.id.photoViewContainer) as? PhotoPagerFragment<CenterMenuView>
                ?: CenterMenuFragment.newInstance(position, folderBucketId))

        // setup filter fragment
        setFilterMenu(supportFragmentManager
                .findFragmentById(com.tianmei.xj.R.id.filterMenuContainer) as? FilterFragment
                ?: FilterFragment.create())


        super.setupFragments()
    }


    override fun initPhotoView(savedInstanceState: Bundle?) {
        val intent = intent

        // Position defaults to 0, while the folder bucket and image path are read without
        // defaults. firstFolderPath is the parent of the image path; for example, /x/y/a.jpg gives
        // /x/y.
        position = intent.getIntExtra(Arg.POSITION.name, 0)

        folderBucketId = intent.getStringExtra(Arg.FOLDER_BUCKET_ID.name)
        firstImagePath = intent.getStringExtra(Arg.IMAGE_PATH.name)
        firstFolderPath = File(firstImagePath).parent
        folderPath = firstFolderPath

        try {
            @Suppress("UNCHECKED_CAST")
            callerClass = intent.getSerializableExtra(Arg.CALLER_CLASS.name) as Class<out BaseActivity>?
        } catch (e: ClassCastException) {
            callerClass = FrontActivity::class.java
        }


        // The filter state is set only on a fresh start, so a recreated activity keeps the
        // controller's current openState.
        if (savedInstanceState == null) {

            val openFilter = intent.getBooleanExtra(Arg.OPEN_FILTER.name, false)
            App.getPhotoController().openState = if (openFilter) CameraOptions.FilterListState.OPEN else CameraOptions.FilterListState.CLOSE
        }
    }


    /**
     * Controller callback: when the photo function completes, the viewer closes.
     */
    override fun onCompleted() {
        finish()
    }

    override fun onSaved(filePath: String) {
        // Example: a save to /x/y/b.jpg makes folderPath /x/y.
        folderPath = File(filePath).parent
    }


    fun onImageReady(position: Int) {
        // Only the image at the start position releases the postponed transition; readiness of
        // other pages is ignored.
        if (this.position == position)
            startPostponedEnterTransition()
    }

    private fun updateLayoutGuideline() {
        // Paired with startPostponedEnterTransition in onImageReady, so the enter transition waits
        // for the first image to be ready.
        postponeEnterTransition()

        // The shared-element enter lasts 200 ms with deceleration; the three menu containers then
        // fade in over 500 ms.
        val	duration: Long = 200L
        window.sharedElementEnterTransition.let {
            it.duration = duration
            it.interpolator = DecelerateInterpolator()

            it.addListener(object : Transition.TransitionListener {

                override fun onTransitionEnd(transition: Transition?) {
                    // fade in top menu
                    findViewById<View>(R.id.topMenuContainer)
                            .animate()
                            .alpha(1f)
                            .setDuration(500L)
                            .start()

                    // fade in bottom menu
                    findViewById<View>(R.id.bottomMenuContainer)
                            .animate()
                            .alpha(1f)
                            .setDuration(500L)
                            .start()

                    // fade in filter view
                    findViewById<View>(R.id.filterMenuContainer)
                            .animate()
                            .alpha(1f)
                            .setDuration(500L)
                            .start()
                }

                override fun onTransitionResume(transition: Transition?) {
                    // no-op
                }

                override fun onTransitionPause(transition: Transition?) {
                    // no-op
                }

                override fun onTransitionCancel(transition: Transition?) {
                    // no-op
                }

                override fun onTransitionStart(transition: Transition?) {
                    // hide top menu
                    findViewById<View>(R.id.topMenuContainer).alpha = 0f

                    // hide bottom menu
                    findViewById<View>(R.id.bottomMenuContainer).alpha = 0f


                    // hide filter view
                    findViewById<View>(R.id.filterMenuContainer).alpha = 0f
                }
            })
        }
    }

    /**
     * Replaces the enter shared-element callback with one built from the top menu container, the
     * main menu fragment and the center fragment. Either cast throws ClassCastException if the
     * object has another type.
     */
    private fun updateStorageStatus() =
            setEnterSharedElementCallback(SharedElementTransitionCallback(
                    this,
                    findViewById<FrameLayout>(R.id.topMenuContainer),
                    getMainMenu() as BaseFragment,
                    initSingletons() as CenterMenuFragment))

}
