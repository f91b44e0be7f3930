package com.dorvira.picnic.arch.data

import android.arch.b.b.e_2
import android.arch.b.b.f_2
import android.content.Context
import com.dorvira.camera_common.data.media.Media
import com.dorvira.picnic.arch.data.model.SkyInferenceDao
import com.dorvira.picnic.arch.data.model.SkyInferenceEn
import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.arch.inference.model.ImageFolder
import com.dorvira.picnic.arch.source.SkyFolderSource

abstract class SkyInferenceRepositoryImpl : f_2(), SkyFolderSource {

    private val state: EmptyState = EmptyState()

    private val entryMapper = EntryMapper()

    override fun getSkyFolder(threshold: Float): ImageFolder {
        val count = getDao().getCount()
        // Falls back to a fixed placeholder path when the dao has no latest entry.
        var thumbnailPath = getDao().getLatest()?.imagePath ?: "self.empty"
        // Bucket and path strings match EntryMapper, so the folder and its contents agree. A count
        // of zero marks the folder EMPTY.
        return ImageFolder(
            (if (count > 0) Media.FolderState.NORMAL else Media.FolderState.EMPTY).toString(),
            "picnic_sky_folder_bucket",
            "SKY",
            "picnic_sky_folder_path",
            thumbnailPath,
            count
        )
    }

    override fun getSkyContents(threshold: Float): List<ImageContent> {
        return getDao().getAll().map { entryMapper.map(it) }
    }

    abstract fun getDao(): SkyInferenceDao

    /**
     * Turns a stored row into an ImageContent. dateAdded takes modifiedTime, not registeredTime,
     * and probability is not carried over.
     */
    class EntryMapper {

        fun map(en: SkyInferenceEn): ImageContent {
            return ImageContent(
                slug = Media.ContentType.IMAGE.toString(),
                id = en.uid.toString(),
                bucketName = "picnic_sky_folder_bucket",
                fullPath = en.imagePath,
                loc = "picnic_sky_folder_path",
                dateAdded = en.modifiedTime,
                orientation = en.imageOrientation
            )
        }

    }

    class EmptyState

    companion object Factory {

        /**
         * applicationContext keeps the instance from holding a shorter-lived context.
         */
        fun create(context: Context): SkyInferenceRepositoryImpl {
            return e_2.a(
                context.applicationContext,
                SkyInferenceRepositoryImpl::class.java,
                "sky_inference_database"
            )
                .a()
        }

    }

}
