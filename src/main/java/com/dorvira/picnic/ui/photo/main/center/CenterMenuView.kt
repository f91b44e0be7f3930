/*
 * Adds the callback a presenter uses to report a prepared position.
 */
package com.dorvira.picnic.ui.photo.main.center

import com.dorvira.picnic.ui.photo.viewer.PhotoView

interface CenterMenuView :
    PhotoView {

    fun showPhotoAt(position: Int)
}
