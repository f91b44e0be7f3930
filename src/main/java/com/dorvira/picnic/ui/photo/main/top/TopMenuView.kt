package com.dorvira.picnic.ui.photo.main.top

import com.dorvira.picnic.ui.photo.viewer.PhotoView2

/**
 * Adds no calls of its own beyond PhotoView2.
 */
interface TopMenuView :
    PhotoView2 {
}
