/*
 * Events passed to ReviewInteractor.checkReview; ReviewDialogPresenter sends the two dialog
 * outcomes.
 */
package com.dorvira.picnic.review

enum class ReviewEvent() {
    FRONT_VISIT, PHOTO_SAVE, PHOTO_TAKE, ACCEPT_DIALOG, CANCEL_DIALOG;
}
