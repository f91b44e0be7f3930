/*
 * Loads the photos of one folder bucket for the center pager and reloads them after a save.
 * createContents blocks on BucketMediaSource and yields an empty list when folderId is null or the
 * result is not a BucketStreamSuccess. onSaved records a review event and marks the current photo
 * in SampleImageCache. It then reloads the list and either hands the empty case to onEmptyContents
 * or pushes the new list to the adapter.
 */
package com.dorvira.picnic.ui.photo.main.center

import android.view.View
import com.dorvira.picnic.arch.inference.BucketMediaSource
import com.dorvira.picnic.arch.inference.BucketMediaSource.BucketStreamResult
import com.dorvira.picnic.arch.inference.SkyInferenceUseCase
import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.review.ReviewDialogPresenter
import com.dorvira.picnic.review.ReviewEvent
import com.dorvira.picnic.ui.photo.SampleImageCache
import com.dorvira.picnic.ui.photo.viewer.PhotoPagerPresenter

class CenterMenuPresenter(
    private val eventDialogManager: ReviewDialogPresenter,
    private val getImageContents: BucketMediaSource,
    getSkyPathInference: SkyInferenceUseCase
) : PhotoPagerPresenter<CenterMenuView>(
    getSkyPathInference
) {

    var folderId: String? = null

    override fun attachView(mvpView: CenterMenuView) {
        registerComponent(eventDialogManager)
        super.attachView(mvpView)
    }

    override fun onContentsReady() {
        SampleImageCache.reset()
    }

    override fun createContents(): MutableList<ImageContent> = folderId?.let {
        val contents = getImageContents.getStreamBlocking(it)
        if (contents is BucketStreamResult.BucketStreamSuccess) {
            contents.contents.toMutableList()
        } else ArrayList<ImageContent>()
    } ?: ArrayList<ImageContent>()

    /**
     * An empty folder asks the view to detach instead of showing an empty pager.
     */
    override fun onEmptyContents() {
        mvpView.detachView()
    }

    override fun onStop() {
        super.onStop()
        photoFunction.clearCache()
    }

    override fun onSaved(
        path: String
    ) {
        eventDialogManager.onEvent(ReviewEvent.PHOTO_SAVE)
        SampleImageCache
            .selectSource(currentContent().id)
        // The reload comes after selectSource, so the cache is given the id of the photo that was
        // current before the list changed.
        val newContents = createContents()
        contents = newContents

        when {
            contents.isEmpty() ->
                onEmptyContents()
            else -> {
                adapterContract.setContents(contents)
                with(photoFunction) {
                    selectionEnabled = false
                    currentPath = path
                }
            }
        }
        // This runs whether or not the list came back empty: any running processing is paused and
        // its flag cleared.
        with(photoFunction) {
            when {
                processing -> {
                    notifyPause()
                    processing = false
                }
            }
        }
    }

    override fun photoHolderPrepared(position: Int, full: Boolean) {
        mvpView.showPhotoAt(position)
    }

    fun showPhoto(): View? {
        return adapterContract.getViewAt(currentPosition)
    }

}
