/*
 * Asks a ReviewInteractor whether a review prompt is due for an event; when the answer is SHOW, it
 * logs the view and shows the review dialog. The user's choice is logged, then reported back to
 * the interactor as ACCEPT_DIALOG or CANCEL_DIALOG, and acceptance also opens the store review
 * page. Every subscription goes into one CompositeDisposable, which execute clears so pending work
 * stops when the owner invokes this Callback.
 */
package com.dorvira.picnic.review

import android.app.Activity
import com.dorvira.picnic.analytics.event.ReviewEvent.Companion as ReviewDialogTracker
import com.dorvira.picnic.permission.AppDialog
import com.dorvira.picnic.permission.NavigationTarget
import com.dorvira.picnic.permission.Navigator
import com.dorvira.picnic.util.Callback
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

class ReviewDialogPresenter(
        private val activity: Activity,
        private val reviewEventResponse: ReviewInteractor
) : Callback {

    private val disposables = CompositeDisposable()

    override fun execute() {
        // clear, unlike dispose, leaves the container usable, so later onEvent calls can still
        // register their subscriptions.
        disposables.clear()
    }

    fun onEvent(event: ReviewEvent) {
        // Errors from checkReview are swallowed by the empty onError, and any result other than
        // SHOW does nothing.
        addDisposable(
                reviewEventResponse.checkReview(event)
                        .subscribeBy(
                                onError = {
                                },
                                onSuccess = { type ->
                                    when (type) {
                                        ReviewResult.SHOW -> {
                                            ReviewDialogTracker.logReviewView(activity)
                                            AppDialog.VIRAL_REVIEW_PICNIC.show(
                                                    activity,
                                                    {
                                                        ReviewDialogTracker.logReviewAgreeOn(activity)
                                                        acceptReview()
                                                    },
                                                    {
                                                        ReviewDialogTracker.logReviewAgreeOff(activity)
                                                        cancelReview()
                                                    }
                                            )
                                        }

                                        else -> {}
                                    }
                                })
        )
    }

    private fun acceptReview() {
        Navigator.navigate(activity, NavigationTarget.StoreReview)
        // Reports the choice back after navigating and ignores the interactor's result.
        ReviewEvent.ACCEPT_DIALOG.run {
            addDisposable(
                    reviewEventResponse.checkReview(this).subscribe()
            )
        }
    }

    private fun cancelReview() {
        ReviewEvent.CANCEL_DIALOG.run {
            addDisposable(
                    reviewEventResponse.checkReview(this).subscribe()
            )
        }
    }

    /**
     * Returns false if the container has already been disposed, and in that case the new
     * subscription is disposed as well.
     */
    private fun addDisposable(disposable: Disposable): Boolean =
            disposables.add(disposable)
}
