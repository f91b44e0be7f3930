/*
 * Classifies one image for sky content and reports the outcome as a Single. inferSky hands the
 * path and orientation to the classifier, stores the inference through the folder source when the
 * probability reaches the threshold, then maps it to Positive or Negative. Any exception from
 * classifying or saving becomes a Failure value instead of an error signal. The thread transformer
 * is applied last, so it controls where the work runs.
 */
package com.dorvira.picnic.arch.inference

import com.dorvira.picnic.arch.inference.model.SkyInference
import com.dorvira.picnic.arch.source.SkyFolderSource
import com.dorvira.picnic.util.BaseTransformer
import io.reactivex.Single

class SkyInferenceUseCase constructor(
    private val inferenceService: SkyClassifier,
    private val inferenceRepository: SkyFolderSource,
    private val threshold: Float,
    private val threadTransformer: BaseTransformer<Result>
) {
    /**
     * Only the first three fields are destructured in inferSky, so deviceImageId never reaches the
     * classifier or the repository.
     */
    data class Request(
        val imagePath: String,
        val orientation: Int,
        val modifiedDate: Long,
        private val deviceImageId: String
    )

    sealed class Result {
        data class Success(
            private val skyInference: SkyInference,
            val result: Classification
        ) : Result()

        data class Failure(private val e: Throwable) : Result()
    }

    enum class Classification {
        Positive,
        Negative
    }

    /**
     * With threshold 0.5, a probability of 0.5 is saved and reported as Positive, while 0.49 is
     * neither saved nor Positive.
     */
    fun inferSky(request: Request): Single<Result> {
        // Nothing runs until subscription. The cast widens Success to Result so that onErrorReturn
        // can emit Failure.
        return Single.just(request)
            .map { (imagePath, orientation, modifiedDate) ->
                SkyInference(
                    imagePath, orientation, modifiedDate,
                    inferenceService.classify(imagePath, orientation)
                ).also {
                    // A picture passing the threshold is stored for the SKY folder
                    if (it.probability >= threshold) {
                        // If saving throws, the whole Single ends as Failure even though
                        // classification succeeded.
                        inferenceRepository.saveSkyInference(imagePath, orientation, modifiedDate, it.probability)
                    }
                }
            }
            .map {
                // A probability at or above the threshold counts as a positive match
                if (it.probability >= threshold)
                    Result.Success(it, Classification.Positive)
                else
                    Result.Success(it, Classification.Negative)
            }
            .cast(Result::class.java)
            .onErrorReturn { Result.Failure(it) }
            .compose(threadTransformer)
    }
}
