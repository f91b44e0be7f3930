package com.dorvira.picnic.ui.photo.main.top

import com.dorvira.picnic.ui.photo.viewer.PhotoTopView

/**
 * Adds no calls of its own beyond PhotoTopView.
 */
interface TopMenuView :
    PhotoTopView {
}
