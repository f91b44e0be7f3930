/*
 * Holds the three dependencies a CenterMenuPresenter needs and builds a new presenter from them on
 * each createPresenter call, so each caller gets its own presenter.
 */
package com.dorvira.picnic.ui.photo.main.center

import com.dorvira.picnic.arch.inference.BucketMediaSource
import com.dorvira.picnic.arch.inference.SkyInferenceUseCase
import com.dorvira.picnic.review.ReviewDialogPresenter

class CenterMenuPresenterFactory(
    private val eventDialogManager: ReviewDialogPresenter,
    private val getImageContents: BucketMediaSource,
    private val getSkyPathInference: SkyInferenceUseCase
){
    fun createPresenter(): CenterMenuPresenter {
        return CenterMenuPresenter(
            eventDialogManager,
            getImageContents,
            getSkyPathInference
        )
    }
}
