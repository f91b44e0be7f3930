package com.dorvira.picnic.review

import io.reactivex.Single
import com.dorvira.picnic.util.BaseTransformer
import com.dorvira.picnic.util.SafeSingle

/**
 * Interactor that determines whether to show a review dialog upon receiving a [ReviewEvent]
 */
class ReviewInteractor(private val transformer: BaseTransformer<ReviewResult>,
                       private val reviewRepository: ReviewRepository) {
    /**
     * The repository call runs inside the callable and its result is then passed through the
     * transformer. See resultFor for what gets recorded.
     */
    fun checkReview(e: ReviewEvent): Single<ReviewResult> =
            SafeSingle.fromCallable { reviewRepository.resultFor(e) }
                    .compose(transformer)
}
