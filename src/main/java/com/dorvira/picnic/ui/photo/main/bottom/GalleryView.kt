package com.dorvira.picnic.ui.photo.main.bottom

import com.dorvira.picnic.ui.photo.viewer.PhotoMenuView

/**
 * Bottom menu view of the main photo screen.
 */
interface GalleryView : PhotoMenuView
