/*
 * Hosts the photo editor for an image received through a share intent. onCreate calls
 * initPhotoView, which needs storage permission to go on; without it the activity navigates home.
 * With permission, it resolves the EXTRA_STREAM uri to a path, records whether that file is a
 * cached file and loads it as an ImageContent. It then builds the top, bottom, center and filter
 * fragments. content must be set before setupFragments creates a new center fragment. onDestroy
 * deletes the cached file named after content's path. A locale change finishes the task, and a new
 * intent finishes this instance and starts a fresh one.
 */
package com.dorvira.picnic.ui.photo.share

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import com.dorvira.camera_common.data.media.MediaRepository
import com.dorvira.camera_common.util.FileUtils
import com.dorvira.picnic.App
import com.dorvira.picnic.model.CameraOptions
import com.dorvira.picnic.arch.data.media.toMediaModel
import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.config.ConfigChangeType
import com.dorvira.picnic.config.getConfigChangeType
import com.dorvira.picnic.permission.Permission
import com.dorvira.picnic.ui.filter.fragment.FilterFragment
import com.dorvira.picnic.ui.photo.share.bottom.BottomMenuFragment
import com.dorvira.picnic.ui.photo.share.bottom.BottomMenuView
import com.dorvira.picnic.ui.photo.share.center.CenterMenuFragment
import com.dorvira.picnic.ui.photo.share.center.CenterMenuView
import com.dorvira.picnic.ui.photo.share.topmenu.TopMenuFragment
import com.dorvira.picnic.ui.photo.share.topmenu.TopMenuView
import com.dorvira.picnic.ui.photo.viewer.PhotoEditActivity
import com.dorvira.picnic.ui.photo.viewer.PhotoViewFragment
import com.dorvira.picnic.ui.photo.viewer.PhotoMenuFragment
import com.dorvira.picnic.ui.photo.viewer.PhotoPagerFragment
import com.tianmei.xj.R
import java.io.File

class PhotoShareActivity : PhotoEditActivity<CenterMenuView, TopMenuView, BottomMenuView>() {

    /**
     * Null until initPhotoView loads it. setupFragments dereferences it with !! when no center
     * fragment was restored.
     */
    private var content: ImageContent? = null
    /**
     * Passed to BottomMenuFragment as its fromCloud argument.
     */
    private var sharedFileChecked = false
    private lateinit var sharedImagePath: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // listener is nullable, so the call is skipped when none is set.
        App.getPhotoController().listener?.onCompleted()
        // Only on a fresh start; a recreated activity keeps its filter list state.
        if (savedInstanceState == null) {
            App.getPhotoController().openState = CameraOptions.FilterListState.OPEN
        }
        initPhotoView(savedInstanceState)
    }

    override fun onDestroy() {
        // Called before super.onDestroy, while the activity can still serve as the Context for the
        // deletion.
        releaseSharedFile()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val changeType = getConfigChangeType(this@PhotoShareActivity, lastConfiguration, newConfig)

        when (changeType) {
            // Only a locale change finishes the task; every other change type is ignored.
            ConfigChangeType.LOCALE -> finishAndRemoveTask()
            else -> Unit
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // After state is restored, the activity starts again with its current intent.
        startActivity(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The running instance is finished and a new one started with the incoming intent, so the
        // new share goes through onCreate and initPhotoView.
        finish()
        startActivity(intent)
    }

    override fun setupFragments() {
        // reuse fragments restored by the fragment manager, create the missing ones
        setMainMenu(supportFragmentManager.findFragmentById(R.id.topMenuContainer) as? PhotoViewFragment<TopMenuView>
                ?: TopMenuFragment.createFragment())

        setBottomMenu(supportFragmentManager.findFragmentById(R.id.bottomMenuContainer) as? PhotoMenuFragment<BottomMenuView>
                ?: BottomMenuFragment.newInstance(sharedFileChecked) as PhotoMenuFragment<BottomMenuView>)

        // content!! throws if content was never loaded; this method is only called from
        // initPhotoView after content is assigned.
        setEditor(supportFragmentManager.findFragmentById(R.id.photoViewContainer) as? PhotoPagerFragment<CenterMenuView>
                ?: CenterMenuFragment.newInstance(content!!) as PhotoPagerFragment<CenterMenuView>)

        setFilterMenu(supportFragmentManager.findFragmentById(R.id.filterMenuContainer) as? FilterFragment
                ?: FilterFragment.create())

        // The base setup runs only after all four fragments have been set.
        super.setupFragments()
    }

    override fun initPhotoView(savedInstanceState: Bundle?) {
        if (Permission.STORAGE.isGranted(this)) {
            // A null path from getPath falls back to an empty string, so sharedImagePath is
            // initialized before the next two lines read it.
            sharedImagePath = FileUtils.getPath(this, intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)) ?: ""
            // Only the file name is checked, not the full path.
            sharedFileChecked = FileUtils.isCachedFile(this@PhotoShareActivity, File(sharedImagePath).name)
            content = MediaRepository.getInstance().getMediaFromPath(sharedImagePath).toMediaModel()

            setupFragments()
        } else {
            navigateHome()
        }
    }

    /**
     * Does nothing when content was never loaded, for example when storage permission was missing.
     */
    private fun releaseSharedFile() {
        content?.let {
            val fileName = File(it.path).name
            FileUtils.deleteCachedFile(this, fileName)
        }
    }

}
