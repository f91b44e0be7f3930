/*
 * Holds one dialog presenter and one sky inference source and passes both to every CameraPresenter
 * it builds.
 */
package com.dorvira.picnic.ui.home.camera

import com.dorvira.picnic.arch.inference.SkyInferenceSource
import com.dorvira.picnic.review.ReviewDialogPresenter

class CameraPresenterFactory(
    private val eventDialogManager: ReviewDialogPresenter,
    private val getSkyBitmapInference: SkyInferenceSource
) {

    /**
     * Each call builds a new presenter. Every presenter shares the same dialog presenter and
     * inference source.
     */
    fun createPresenter(): CameraPresenter {
        return CameraPresenter(eventDialogManager, getSkyBitmapInference)
    }

}
