/*
 * Drives the folder list from the shared GalleryState. On each bucket change it reloads all
 * folders from FolderMediaSource, moves the app's own folder up and pushes the list to the adapter
 * through adapterContract. attachView registers it as an edit-mode and bucket listener on
 * GalleryState and as a MediaRepository listener, and detachView removes all three registrations,
 * so the two calls must be paired. Edit-mode changes slide the list in or out, and folder taps
 * either change the bucket or request a scroll to the top.
 */
package com.dorvira.picnic.ui.gallery.folder

import com.dorvira.camera_common.data.media.MediaRepository
import com.dorvira.camera_common.media.listener.MediaChangeListener
import com.dorvira.camera_common.util.Logger
import com.dorvira.camera_common.util.StorageUtil
import com.dorvira.picnic.arch.inference.FolderMediaSource
import com.dorvira.picnic.arch.inference.model.ImageFolder
import com.dorvira.picnic.ui.base.BaseCollector
import com.dorvira.picnic.ui.gallery.GalleryActivity
import com.dorvira.picnic.ui.gallery.GalleryState
import com.dorvira.picnic.ui.gallery.ScrollPosition
import io.reactivex.rxkotlin.subscribeBy

class FolderPresenter(private val getImageFolders: FolderMediaSource)
    : BaseCollector<FolderView>(),
        MediaChangeListener,
        GalleryState.BucketListener,
        GalleryState.EditModeListener {

    companion object {}

    /**
     * Set by the fragment in onViewCreated; reading it before then throws, because it is lateinit.
     */
    lateinit var adapterContract: FolderListUpdater

    /**
     * Resolved on first use; the view's actContext must be a GalleryActivity, or the cast throws.
     */
    private val function: GalleryState by lazy {
        (mvpView.actContext as GalleryActivity).state
    }

    override fun attachView(view: FolderView?) {
        super.attachView(view)

        function.editModeListeners.add(this)
        function.bucketListeners.add(this)
        MediaRepository.getInstance().addListener(this)
    }

    override fun detachView() {
        super.detachView()

        function.editModeListeners.remove(this)
        function.bucketListeners.remove(this)
        MediaRepository.getInstance().removeListener(this)
    }

    fun releaseResources() {
        mvpView.hideAnimated(null)
    }

    fun refreshSelectedFolder() {
        // The id is captured before the asynchronous load, so the check compares against the
        // bucket that was selected when the refresh began.
        val oldId = function.bucketId
        addDisposable(getImageFolders.getFolders().subscribeBy(onSuccess = { response ->
            // Fall back to the total bucket when the selected folder is gone or empty
            val nextId = if (response is FolderMediaSource.FolderResult.FolderSuccess && response.folders.any { it.bucketId == oldId && it.contentCount > 0 })
                oldId
            else
                "self.bucket.total"

            function.bucketId = nextId
        }))
    }

    override fun onMediaChanged() {

    }

    override fun rotateArrow(isExpanded: Boolean) {
        refreshSelectedFolder()
    }

    override fun onEditModeChanged(editMode: Boolean) {
        mvpView.slideFolderList(editMode)
    }

    override fun onBucketChanged(bucketId: String, sameBucket: Boolean) {
        addDisposable(getImageFolders.getFolders().subscribeBy(onSuccess = { response ->
            when (response) {
                is FolderMediaSource.FolderResult.FolderSuccess -> {
                    // The bucketId argument is not used here; each change reloads the whole folder
                    // list.
                    val folderList = response.folders.toMutableList()
                    promotePicnicFolder(folderList)
                    adapterContract.setFolders(folderList)
                }
                else -> {
                    Logger.log("tmpLog", "onBucketSelected : " + (response as FolderMediaSource.FolderResult.FolderFailure).e)
                }
            }

        }))
    }

    fun onFolderSelected(bucket: String) {
        // Selecting a folder leaves edit mode first, in both branches below.
        function.editMode = false

        // Picking the current bucket again scrolls to the top instead of setting bucketId again.
        if (bucket == function.bucketId) {
            function.dispatchScroll(ScrollPosition.TOP)
        } else {
            function.bucketId = bucket
        }
    }

    // Moves the app's own picture folder to the second position of the list
    private fun promotePicnicFolder(folderList: MutableList<ImageFolder>) {
        val picnicPath = StorageUtil.getPictureSaveFolder().path
        var picnicFolder = -1
        // If several folder paths contain the save folder path, the last match wins.
        for (i in 0 until folderList.size) {
            val folderPath = folderList[i].folderPath
            if (folderPath.contains(picnicPath)) {
                picnicFolder = i
            }
        }
        // A match at index 0, or no match (-1), leaves the list unchanged; for example, a match at
        // index 3 in [T, A, B, P] gives [T, P, A, B].
        if (picnicFolder > 0) {
            folderList.add(1, folderList.removeAt(picnicFolder))
        }
    }
}
