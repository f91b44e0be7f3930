/*
 * Loads the selected bucket's pictures into the grid and keeps the fragment in step with the
 * shared GalleryState. attachView registers this presenter with the photo controller's index
 * listeners and four GalleryState listener lists. detachView removes it from the same lists and
 * disposes of any pending load. A bucket change either clears or keeps the list, starts a new
 * stream, and writes each picture by position; the reported count then drives the empty text and
 * trims leftover items. Selecting a picture while in edit mode only leaves edit mode.
 */
package com.dorvira.picnic.ui.gallery.thumbnail

import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.event.GalleryScreenEvent
import com.dorvira.picnic.analytics.event.SelectionEvent
import com.dorvira.picnic.arch.inference.BucketMediaSource
import com.dorvira.picnic.arch.inference.BucketMediaSource.BucketStreamResult
import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.ui.base.BasePresenter
import com.dorvira.picnic.ui.gallery.GalleryActivity
import com.dorvira.picnic.ui.gallery.GalleryState
import com.dorvira.picnic.ui.gallery.ScrollPosition
import com.dorvira.picnic.ui.photo.SampleImageCache
import com.dorvira.picnic.ui.photo.common.PhotoFunction
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

class ThumbnailPresenter(private val getImageContents: BucketMediaSource)
  : BasePresenter<ThumbnailView>(), GalleryState.BucketListener, GalleryState.EditModeListener, GalleryState.LoadedCountListener,
  GalleryState.ScrollListener, PhotoFunction.IndexListener {

  /**
   * Read from the view's activity on first use, so it needs an attached view whose actContext is a
   * GalleryActivity. attachView reads it right after super.attachView.
   */
  private val function: GalleryState by lazy {
    (mvpView.actContext as GalleryActivity).state
  }

  /**
   * Set by the fragment in onViewCreated; onBucketChanged and onLoadedCount fail if they run
   * before that.
   */
  lateinit var adapterContract: PictureListUpdater

  /**
   * Next adapter position to write. It is reset to 0 on every bucket change.
   */
  private var loadedCount: Int = 0

  /**
   * The running bucket load. Disposing it on a bucket change stops an older stream from writing
   * into the new list.
   */
  private var disposable: Disposable? = null

  override fun attachView(view: ThumbnailView?) {
    super.attachView(view)

    App.getPhotoController().indexListeners.add(this)
    function.editModeListeners.add(this)
    function.bucketListeners.add(this)
    function.scrollListeners.add(this)
    function.loadedCountListeners.add(this)

    view?.let {
      GalleryScreenEvent.logSampleTs(it.actContext, SampleImageCache.isAvailable("self.bucket.total"))
    }
  }

  override fun detachView() {
    super.detachView()

    App.getPhotoController().indexListeners.remove(this)
    function.editModeListeners.remove(this)
    function.bucketListeners.remove(this)
    function.scrollListeners.remove(this)
    function.loadedCountListeners.remove(this)
    disposable?.dispose()
  }

  /**
   * Follows the photo screen's index with an immediate jump rather than a smooth scroll.
   */
  override fun onIndexChanged(index: Int, oldIndex: Int) {
    mvpView.scrollToPosition(index, false)
  }

  override fun onEditModeChanged(editMode: Boolean) {
    if (editMode) {
      mvpView.showShadow()
    } else {
      mvpView.hideShadow()
    }
  }

  /**
   * With retainList the old items stay visible while new ones overwrite them from position 0. For
   * example, 10 old items and a 4-picture bucket give positions 0–3 rewritten, then
   * truncatePictures(4) removes the rest.
   */
  override fun onBucketChanged(bucketId: String, retainList: Boolean) {
    if (!retainList) {
      adapterContract.clearPictures()
    }
    mvpView.setHeaderNotice(SampleImageCache.isAvailable(bucketId))
    this.loadedCount = 0
    disposable?.dispose()

    // On failure only the error is shown; no count is dispatched, so the list and the empty text
    // stay as they were.
    disposable = getImageContents.getStream(bucketId).subscribeBy(onSuccess = { result ->
      when (result) {
        is BucketStreamResult.BucketStreamSuccess -> {
          // Post-increment places the first picture at position 0.
          result.contents.iterator().forEach { content -> adapterContract.setPictureAt(content, loadedCount++) }
          // Reports the loaded count to its listeners, including onLoadedCount here.
          function.dispatchLoadedCount(result.contents.size)
        }
        is BucketStreamResult.BucketStreamFailure -> mvpView.showError(result.e)
      }
    })
  }

  override fun onScroll(scroll: ScrollPosition) {
    mvpView.scrollToPosition(scroll.value, false)
  }

  override fun onLoadedCount(count: Int) {
    if (count == 0) {
      mvpView.showZeroPictureText()
    } else {
      mvpView.hideZeroPictureText()
    }

    // Trims the list to count items, removing stale entries left by a retained list.
    adapterContract.truncatePictures(count)
  }

  /**
   * Writes editMode only when it is true, so a drag outside edit mode changes nothing.
   */
  fun leaveEditMode() {
    if (function.editMode) {
      function.editMode = false
    }
  }

  /**
   * Returns false after just leaving edit mode. Otherwise it logs the open and returns true, and
   * the fragment navigates.
   */
  fun onPictureSelected(content: ImageContent, tutorial: Boolean): Boolean {
    if (function.editMode) {
      function.editMode = false
      return false
    }

    if (tutorial) {
      GalleryScreenEvent.logPictureEnlarged(mvpView.actContext)
    } else {
      GalleryScreenEvent.logOpenPicture(mvpView.actContext)
    }
    // indexOf gives -1 for pictures that are not samples; a sample at index 0 is logged as
    // selection 1.
    val imageIndex = SampleImageCache.indexOf(content.id)
    if (imageIndex != -1) {
      SelectionEvent.logSelect(mvpView.actContext, imageIndex + 1)
    }

    return true
  }

}
