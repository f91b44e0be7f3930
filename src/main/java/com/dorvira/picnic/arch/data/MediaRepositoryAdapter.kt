/*
 * Adapts a MediaRepository to MediaSource. Folders come from the repository's cloneFolderList,
 * each mapped by toAlbumModel, and the contents of one bucket id come from getContentsAsList, each
 * mapped by toMediaModel.
 */
package com.dorvira.picnic.arch.data

import com.dorvira.camera_common.data.media.MediaRepository
import com.dorvira.picnic.arch.data.media.toAlbumModel
import com.dorvira.picnic.arch.data.media.toMediaModel
import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.arch.inference.model.ImageFolder
import com.dorvira.picnic.arch.source.MediaSource

class MediaRepositoryAdapter(
        private val mediaRepository: MediaRepository
) : MediaSource {

    override fun getFolders(): List<ImageFolder> = mediaRepository.cloneFolderList().map { it.toAlbumModel() }

    override fun getContents(bucketId: String): List<ImageContent> = mediaRepository.getContentsAsList(bucketId).map { it.toMediaModel() }

}
