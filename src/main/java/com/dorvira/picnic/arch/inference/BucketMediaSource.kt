/*
 * Loads the image contents of one bucket as a Single that never errors. The bucket id picks the
 * source: the sky classifier's results, sample contents plus device contents, or plain device
 * contents. Any thrown exception becomes a failure result. getStream applies the injected
 * transformer, while getStreamBlocking skips it and waits on the caller's thread.
 */
package com.dorvira.picnic.arch.inference

import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.arch.source.ContentSource
import com.dorvira.picnic.arch.source.MediaSource
import com.dorvira.picnic.arch.source.SkyFolderSource
import com.dorvira.picnic.util.BaseTransformer
import io.reactivex.Single

class BucketMediaSource(
    private val androidMediaRepository: MediaSource,
    private val inferenceRepository: SkyFolderSource,
    private val sampleMediaRepository: ContentSource,
    private val threshold: Float,
    private val threadTransformer: BaseTransformer<BucketStreamResult>
) {

    fun getStream(
        bucketId: String,
        maxModifiedDate: Long = Long.MAX_VALUE
    ): Single<BucketStreamResult> {
        return buildStream(bucketId, maxModifiedDate)
            .compose(threadTransformer)
    }

    fun getStreamBlocking(
        bucketId: String,
        maxModifiedDate: Long = Long.MAX_VALUE
    ): BucketStreamResult {
        return buildStream(bucketId, maxModifiedDate)
            .blockingGet()
    }

    private fun buildStream(
        bucketId: String,
        maxModifiedDate: Long
    ): Single<BucketStreamResult> {
        // Deferred so the repository calls run at subscription and their exceptions reach
        // onErrorReturn instead of escaping buildStream.
        return Single.defer {
            // Only the sky bucket honours maxModifiedDate, and its filter is strict: with a cutoff
            // of 1000, an item modified at 1000 is dropped. The other branches ignore the cutoff.
            when (bucketId) {
                "picnic_sky_folder_bucket" ->
                    inferenceRepository.getSkyContents(threshold)
                        .filter { content -> content.modifiedDate < maxModifiedDate }
                        .let { Single.just(it) }

                // Sample contents followed by the bucket's own contents
                "self.bucket.total" -> Single.just(
                    sampleMediaRepository.getContents() + androidMediaRepository.getContents(bucketId)
                )

                else -> Single.just(androidMediaRepository.getContents(bucketId))
            }
        }
            .map { BucketStreamResult.BucketStreamSuccess(it) }
            .cast(BucketStreamResult::class.java)
            .onErrorReturn { BucketStreamResult.BucketStreamFailure(it) }
    }

    /**
     * Errors arrive as BucketStreamFailure rather than as a Single error, so callers of either
     * getter match on the subtype.
     */
    sealed class BucketStreamResult {
        data class BucketStreamSuccess(val contents: List<ImageContent>) : BucketStreamResult() {
            override fun toString() = "Success(contents=$contents)"
        }

        data class BucketStreamFailure(val e: Throwable) : BucketStreamResult() {
            override fun toString() = "Failure(e=$e)"
        }
    }
}
