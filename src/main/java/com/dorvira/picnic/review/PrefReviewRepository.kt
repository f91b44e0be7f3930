/*
 * Decides when to ask for a review from a photo-save count and a done flag kept in the
 * "viral_service" preferences. resultFor updates the stored values before reading them, so the
 * save that brings the count to 3 is the one that gets SHOW.
 */
package com.dorvira.picnic.review

import android.content.Context
import android.content.SharedPreferences
import com.dorvira.camera_common.util.PreferenceUtils as PreferenceUtil

/**
 * [ReviewRepository] that uses [SharedPreferences].
 */
class PrefReviewRepository(context: Context) : ReviewRepository {
    enum class ReviewState { NEVER, DONE }

    private val preferences = PreferenceUtil.getPreferences(context, "viral_service")
    private val photoSaveKey = "viral_photo_save"
    private val reviewStateKey = "viral_review_state"

    override fun resultFor(e: ReviewEvent): ReviewResult {
        updateCounters(e)
        return computeResult(e)
    }

    private fun computeResult(event: ReviewEvent): ReviewResult {
        val reviewState = ReviewState.valueOf(preferences.getString(reviewStateKey, ReviewState.NEVER.name))
        return when {
            reviewState == ReviewState.DONE -> ReviewResult.END
            event != ReviewEvent.PHOTO_SAVE -> ReviewResult.NOT_SATISFIED
            // SHOW needs a count of exactly 3, so later saves return NOT_SATISFIED even when no
            // review was done.
            preferences.getInt(photoSaveKey, 0) != 3 -> ReviewResult.NOT_SATISFIED
            else -> ReviewResult.SHOW
        }
    }

    private fun updateCounters(event: ReviewEvent) = when (event) {
        ReviewEvent.PHOTO_SAVE -> { incrementPhotoSaveCount() }
        // Accepting or cancelling both mark DONE, after which every call returns END.
        ReviewEvent.ACCEPT_DIALOG, ReviewEvent.CANCEL_DIALOG -> { markReviewDone() }

        else -> {}
    }

    /**
     * apply updates the in-memory value at once, so computeResult sees the new count.
     */
    private fun incrementPhotoSaveCount() = preferences.edit()
            .putInt(photoSaveKey, preferences.getInt(photoSaveKey, 0) + 1)
            .apply()

    private fun markReviewDone() = preferences.edit()
                .putString(reviewStateKey, ReviewState.DONE.name)
                .apply()
}
