/*
 * Builds FrontPresenter instances that share the ReviewDialogPresenter passed in.
 */
package com.dorvira.picnic.ui.front

import com.dorvira.picnic.review.ReviewDialogPresenter

class FrontPresenterFactory(private val eventDialogManager: ReviewDialogPresenter) {
  fun createPresenter(): FrontPresenter {
    return FrontPresenter(eventDialogManager)
  }
}
