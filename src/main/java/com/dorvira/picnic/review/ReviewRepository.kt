/*
 * Contract that maps a review event to its ReviewResult.
 */
package com.dorvira.picnic.review

interface ReviewRepository {
    fun resultFor(e: ReviewEvent): ReviewResult
}
