package com.dorvira.picnic.review

/** Result dictating how to handle [ReviewEvent] triggers */
enum class ReviewResult {
    /** System should check [PrefReviewRepository] again later */
    NOT_SATISFIED,

    /** System should show review request */
    SHOW,

    /** Signifies the end of triggering review events */
    END
}
