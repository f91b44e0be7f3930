/*
 * Classifies a bitmap with the injected SkyClassifier and turns its score into a positive or
 * negative verdict against the stored threshold. Any exception from the classifier is wrapped as
 * InferenceFailure before the injected transformer is applied.
 */
package com.dorvira.picnic.arch.inference

import android.graphics.Bitmap
import com.dorvira.picnic.arch.inference.model.SkyInference
import com.dorvira.picnic.util.BaseTransformer
import io.reactivex.Single

class SkyInferenceSource(
    private val inferenceService: SkyClassifier,
    private val threshold: Float,
    private val threadTransformer: BaseTransformer<InferenceResult>
) {

    fun infer(request: InferenceRequest): Single<InferenceResult> {
        return Single.just(request)
            .map {
                // classify runs on subscription, not when infer is called.
                val valRet = inferenceService.classify(it.targetBitmap, it.exifOrientation)
                return@map InferenceResult.InferenceSuccess(
                    SkyInference("", 0, 0, valRet),
                    if (valRet >= threshold) {
                        InferenceVerdict.Positive
                    } else {
                        InferenceVerdict.Negative
                    }
                )
            }
            .cast(InferenceResult::class.java)
            .onErrorReturn { InferenceResult.InferenceFailure(it) }
            .compose(threadTransformer)
    }

    /**
     * Callers get one of these cases, since classifier errors never reach them as a Single error.
     */
    sealed class InferenceResult {
        data class InferenceSuccess(
            val skyInference: SkyInference,
            val result: InferenceVerdict
        ) : InferenceResult() {
            override fun toString() = "Success(skyInference=$skyInference, result=$result)"
        }

        data class InferenceFailure(val e: Throwable) : InferenceResult() {
            override fun toString() = "Failure(e=$e)"
        }
    }

    /**
     * The bitmap and the EXIF orientation are passed unchanged to classify.
     */
    data class InferenceRequest(
        val targetBitmap: Bitmap,
        val exifOrientation: Int
    ) {
        override fun toString() = "Request(targetBitmap=$targetBitmap, exifOrientation=$exifOrientation)"
    }

    enum class InferenceVerdict {
        Positive,
        Negative
    }
}
