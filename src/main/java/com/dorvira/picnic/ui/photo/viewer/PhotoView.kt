/*
 * Lists the commands a photo presenter issues to its screen, from page selection and labels to the
 * offscreen filter view's lifecycle.
 */
package com.dorvira.picnic.ui.photo.viewer

import android.net.Uri
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.base.BaseView
import com.dorvira.picnic.ui.filter.SlideDirection

interface PhotoView : BaseView {
    fun selectPage(position: Int)
    /**
     * Java callers must handle any Exception thrown by openImage.
     */
    @Throws(Exception::class)
    fun openImage(uri: Uri)
    fun applyFilter(filter: Filter)
    fun animateFilterName(direction: SlideDirection)
    fun setProgressVisible(visible: Boolean)
    fun updateFilterLabels(filter: Filter)
    fun showFilteredImage(imagePath: String)
    fun removeFilterView()
    fun stopFilterRendering()
    fun getWorkingImagePath(): String
    fun shareEditPhoto()
}
