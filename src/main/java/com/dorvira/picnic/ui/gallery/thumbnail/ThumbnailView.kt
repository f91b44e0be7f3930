/*
 * UI calls ThumbnailPresenter makes on the thumbnail grid: header text, scrolling, edit shadow,
 * and empty text.
 */
package com.dorvira.picnic.ui.gallery.thumbnail

import com.dorvira.picnic.ui.base.BaseView

interface ThumbnailView : BaseView {

    fun setHeaderNotice(tutorial: Boolean)

    fun scrollToPosition(position: Int, accurate: Boolean)

    fun showShadow()

    fun hideShadow()

    fun showZeroPictureText()

    fun hideZeroPictureText()

}
