/*
 * Gives each fragment a fresh ThumbnailPresenter wrapping the same BucketMediaSource it was
 * constructed with.
 */
package com.dorvira.picnic.ui.gallery.thumbnail

import com.dorvira.picnic.arch.inference.BucketMediaSource

class ThumbnailPresenterFactory(private val getImageContents: BucketMediaSource) {

    fun createPresenter(): ThumbnailPresenter {
        return ThumbnailPresenter(getImageContents)
    }

}
