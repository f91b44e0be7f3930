/*
 * Holds gallery state that is shared across views and pushes every change to listeners
 * synchronously. Setting editMode or bucketId notifies its listener list. Scroll and loaded-count
 * events are sent only through the dispatch methods. Listeners sit in public mutable lists that
 * callers add to directly.
 */
package com.dorvira.picnic.ui.gallery

class GalleryState {
  val editModeListeners   = mutableListOf<EditModeListener>()
  val bucketListeners     = mutableListOf<BucketListener>()
  val scrollListeners     = mutableListOf<ScrollListener>()
  val loadedCountListeners = mutableListOf<LoadedCountListener>()

  var editMode            = false
    set(value) {
      // Listeners are notified even when the value is unchanged.
      field = value
      editModeListeners.forEach { it.onEditModeChanged(value) }
    }
  /**
   * Starts at the total bucket; listeners receive sameBucket alongside the new id.
   */
  var bucketId            = "self.bucket.total"
    set(value) {
      // True only when the same bucket is set again, e.g. setting "self.bucket.total" twice.
      val sameBucket = field == value
      field = value
      bucketListeners.forEach { it.onBucketChanged(value, sameBucket) }
    }

  fun dispatchScroll(scroll: ScrollPosition) {
    scrollListeners.forEach { it.onScroll(scroll) }
  }

  fun dispatchLoadedCount(count: Int) {
    loadedCountListeners.forEach { it.onLoadedCount(count) }
  }

  interface EditModeListener {
    fun onEditModeChanged(isEdit: Boolean)
  }

  interface BucketListener {
    fun onBucketChanged(bucketId: String, sameBucket: Boolean)
  }

  interface ScrollListener {
    fun onScroll(position: ScrollPosition)
  }

  interface LoadedCountListener {
    fun onLoadedCount(count: Int)
  }
}
