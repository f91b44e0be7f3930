/*
 * Builds the folder list with the sky folder ahead of the device's media folders and wraps the
 * outcome in a FolderResult. Any exception becomes FolderFailure before the injected transformer
 * is applied.
 */
package com.dorvira.picnic.arch.inference

import com.dorvira.picnic.arch.inference.model.ImageFolder
import com.dorvira.picnic.arch.source.MediaSource
import com.dorvira.picnic.arch.source.SkyFolderSource
import com.dorvira.picnic.util.BaseTransformer
import io.reactivex.Observable
import io.reactivex.Single

class FolderMediaSource(
    private val androidMediaRepository: MediaSource,
    private val inferenceRepository: SkyFolderSource,
    private val threshold: Float,
    private val threadTransformer: BaseTransformer<FolderResult>
) {

    fun getFolders(): Single<FolderResult> {
        // The sky folder comes first and only when it has contents
        return Observable.concat(
            Observable.defer {
                // A throw here or in getFolders below fails the whole result, since concat and
                // toList give no partial list.
                inferenceRepository.getSkyFolder(threshold)
                    .let {
                        // An empty sky folder emits nothing, so if there are no device folders
                        // either, the result is a success with an empty list.
                        if (it.contentCount == 0) {
                            listOf()
                        } else {
                            listOf(it)
                        }
                    }
                    .let { Observable.fromIterable(it) }
            },
            Observable.defer { Observable.fromIterable(androidMediaRepository.getFolders()) }
        )
            .toList()
            .map { FolderResult.FolderSuccess(it) }
            .cast(FolderResult::class.java)
            .onErrorReturn { FolderResult.FolderFailure(it) }
            .compose(threadTransformer)
    }

    /**
     * FolderSuccess holds the list collected by toList, with the sky folder first when present.
     */
    sealed class FolderResult {
        data class FolderSuccess(val folders: MutableList<ImageFolder>) : FolderResult() {
            override fun toString() = "Success(folders=$folders)"
        }

        data class FolderFailure(val e: Throwable) : FolderResult() {
            override fun toString() = "Failure(e=$e)"
        }
    }
}
