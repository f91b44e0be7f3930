/*
 * Builds a new CenterMenuPresenter on every call, each sharing the one SkyInferenceUseCase it was
 * given.
 */
package com.dorvira.picnic.ui.photo.share.center

import com.dorvira.picnic.arch.inference.SkyInferenceUseCase

class CenterMenuPresenterFactory(private val getSkyPathInference: SkyInferenceUseCase) {
    fun createPresenter() = CenterMenuPresenter(getSkyPathInference)
}
