/*
 * Adds nothing to the base photo-menu presenter for galleries.
 */
package com.dorvira.picnic.ui.photo.main.bottom

import com.dorvira.picnic.ui.photo.viewer.PhotoMenuPresenter

class GalleryPresenter : PhotoMenuPresenter<GalleryView>()
