package com.dorvira.picnic.ui.gallery

/**
 * Setters notify every listener synchronously, even when the value is unchanged.
 */
class GalleryState {
  val editModeListeners   = mutableListOf<EditModeListener>()
  val sortListeners       = mutableListOf<SortListener>()
  val scrollListeners     = mutableListOf<ScrollListener>()
  val positionListeners   = mutableListOf<PositionListener>()

  var editMode            = false
    set(value) {
      field = value
      editModeListeners.forEach { it.onEditModeChanged(value) }
    }
  var sortKey             = "self.bucket.total"
    set(value) {
      // True only when the same key is set again, e.g. setting "self.bucket.total" twice.
      val doReload = field == value
      field = value
      sortListeners.forEach { it.onSortChanged(value, doReload) }
    }

  fun dispatchScroll(scroll: ScrollPosition) {
    scrollListeners.forEach { it.onScroll(scroll) }
  }

  fun dispatchPosition(position: Int) {
    positionListeners.forEach { it.onPosition(position) }
  }

  interface EditModeListener {
    fun onEditModeChanged(isEdit: Boolean)
  }

  interface SortListener {
    fun onSortChanged(sortKey: String, doReload: Boolean)
  }

  interface ScrollListener {
    fun onScroll(position: ScrollPosition)
  }

  interface PositionListener {
    fun onPosition(position: Int)
  }
}
