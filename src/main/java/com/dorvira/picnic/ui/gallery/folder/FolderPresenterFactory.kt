/*
 * Builds a new FolderPresenter around the given FolderMediaSource on each create call.
 */
package com.dorvira.picnic.ui.gallery.folder

import com.dorvira.picnic.arch.inference.FolderMediaSource

class FolderPresenterFactory(private val getImageFolders: FolderMediaSource) {
    fun create() = FolderPresenter(getImageFolders)
}
