/*
 * Adds one call to the photo menu view: showing the cloud hint.
 */
package com.dorvira.picnic.ui.photo.share.bottom

import com.dorvira.picnic.ui.photo.viewer.PhotoMenuView

interface BottomMenuView : PhotoMenuView {
    fun showCloudHint()
}
