/*
 * Room database that is also the sky folder source. Room generates the subclass and getDao, and
 * Factory.create builds the instance. Saved inferences are read back as one fixed folder, whose
 * state and size come from the row count and whose thumbnail is the latest row's image. The same
 * rows are also read back as its contents. Since the builder doesn't allow main-thread queries,
 * Room rejects these calls on the main thread.
 */
package com.dorvira.picnic.arch.data

import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import com.dorvira.camera_common.data.media.Media
import com.dorvira.picnic.arch.data.model.SkyInferenceDao
import com.dorvira.picnic.arch.data.model.SkyInferenceEn
import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.arch.inference.model.ImageFolder
import com.dorvira.picnic.arch.source.SkyFolderSource

abstract class SkyInferenceRepositoryImpl : RoomDatabase(), SkyFolderSource {

    private val state: EmptyState = EmptyState()

    private val entryMapper = EntryMapper()

    override fun getSkyFolder(threshold: Float): ImageFolder {
        // Count and latest row are two separate queries. A count of 3 gives NORMAL and 0 gives
        // EMPTY.
        val count = getDao().getCount()
        // With no row stored, the thumbnail falls back to the fixed placeholder path.
        var thumbnailPath = getDao().getLatest()?.imagePath ?: "self.empty"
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

    override fun saveSkyInference(imagePath: String, orientation: Int, modifiedDate: Long, probability: Float) {
        // uid null lets the table number the row; a stored row with the same path is replaced.
        getDao().insert(SkyInferenceEn(null, imagePath, modifiedDate, orientation, System.currentTimeMillis(), probability))
    }

    abstract fun getDao(): SkyInferenceDao

    class EntryMapper {

        /**
         * The bucket id and parent path match those in getSkyFolder, so each entry belongs to that
         * folder; probability and registeredTime are not carried over.
         */
        fun map(en: SkyInferenceEn): ImageContent {
            return ImageContent(
                tag = Media.ContentType.IMAGE.toString(),
                id = en.uid.toString(),
                bucketId = "picnic_sky_folder_bucket",
                path = en.imagePath,
                parentPath = "picnic_sky_folder_path",
                modifiedDate = en.modifiedTime,
                orientation = en.imageOrientation
            )
        }

    }

    class EmptyState

    companion object Factory {

        /**
         * The application context keeps the database from holding an Activity; each call builds a
         * separate instance.
         */
        fun create(context: Context): SkyInferenceRepositoryImpl {
            return Room.databaseBuilder(
                context.applicationContext,
                SkyInferenceRepositoryImpl::class.java,
                "sky_inference_database"
            )
                .build()
        }

    }

}
