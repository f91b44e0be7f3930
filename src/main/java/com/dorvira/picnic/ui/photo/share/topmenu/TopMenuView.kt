package com.dorvira.picnic.ui.photo.share.topmenu

import com.dorvira.picnic.ui.photo.viewer.PhotoView2

/**
 * Adds no members; it types the fragment and presenter pairing.
 */
interface TopMenuView : PhotoView2 {

}
