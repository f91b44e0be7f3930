package com.dorvira.picnic.ui.home.camera

import com.dorvira.picnic.arch.inference.SkyInferenceSource
import com.dorvira.picnic.review.ReviewDialogPresenter

class CameraSessionFactory(
    private val eventDialogManager: ReviewDialogPresenter,
    private val getSkyBitmapInference: SkyInferenceSource
) {

    /**
     * Each call builds a new presenter. Every presenter shares the same dialog presenter and
     * inference source.
     */
    fun createSession(): CameraPresenter {
        return CameraPresenter(eventDialogManager, getSkyBitmapInference)
    }

}
