/*
 * Adds save-success display and keep-screen-on control to the photo view.
 */
package com.dorvira.picnic.ui.photo.share.center

import com.dorvira.picnic.ui.photo.viewer.PhotoView

interface CenterMenuView : PhotoView {
    fun showSaveSuccess()
    fun keepScreenOn()
    fun allowScreenSleep()
}
