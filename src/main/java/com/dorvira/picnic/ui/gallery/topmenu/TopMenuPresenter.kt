/*
 * Keeps the gallery header in step with GalleryState by listening for edit-mode, bucket and
 * loaded-count changes. It registers in attachView and removes itself in detachView. A bucket
 * change looks the folder up in MediaRepository and shows its name and image count. Edit-mode
 * changes rotate the arrow, and a header tap flips edit mode on the shared state.
 */
package com.dorvira.picnic.ui.gallery.topmenu

import com.dorvira.camera_common.media.data.MediaConst
import com.dorvira.camera_common.data.media.MediaRepository
import com.dorvira.picnic.analytics.event.GalleryScreenEvent
import com.dorvira.picnic.ui.base.BasePresenter
import com.dorvira.picnic.ui.gallery.GalleryActivity
import com.dorvira.picnic.ui.gallery.GalleryState
import com.tianmei.xj.R

class TopMenuPresenter : BasePresenter<TopMenuView>(),
        GalleryState.BucketListener,
        GalleryState.EditModeListener,
        GalleryState.LoadedCountListener {
    private val function: GalleryState by lazy {
        (mvpView.actContext as GalleryActivity).state
    }

    override fun attachView(view: TopMenuView?) {
        super.attachView(view)
        function.editModeListeners.add(this)
        function.bucketListeners.add(this)
        function.loadedCountListeners.add(this)
    }

    override fun detachView() {
        super.detachView()
        function.editModeListeners.remove(this)
        function.bucketListeners.remove(this)
        function.loadedCountListeners.remove(this)
    }

    fun onBackClicked() {
        mvpView.detachView()
        GalleryScreenEvent.logGalleryExit(mvpView.actContext)
    }

    fun toggleEditMode() {
        function.editMode = !function.editMode
    }

    override fun onEditModeChanged(editMode: Boolean) {
        mvpView.rotateArrow(editMode)
    }

    override fun onBucketChanged(bucketId: String, sameBucket: Boolean) {
        val folder = MediaRepository.getInstance().getFolder(bucketId)
        // The TOTAL-tagged folder is labelled from the all_picture string resource instead of its
        // folderName.
        val name = if (folder.tag == MediaConst.Tag.TOTAL)
            mvpView.context.getString(R.string.all_picture)
        else
            folder.folderName
        showHeader(name, folder.imageCount)
    }

    override fun onLoadedCount(count: Int) {
        // The SKY folder is the app's own (SkyFolderSource), not in the device listing: its header
        // takes the loaded count.
        if (function.bucketId == "picnic_sky_folder_bucket") showHeader("SKY", count)
    }

    private fun showHeader(name: String, count: Int) {
        mvpView.showFolder(name, count)

        // An empty folder disables the header, so tapping it cannot toggle edit mode while there
        // is nothing to list.
        if (count == 0)
            mvpView.disableHeader()
        else
            mvpView.enableHeader()
    }
}
