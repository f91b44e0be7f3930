/*
 * Extension functions copy fields from the camera media models into the inference ImageFolder and
 * ImageContent models, turning each uri into a string. toMediaModelFromTag wraps a template
 * MediaContent built from a tag.
 */
package com.dorvira.picnic.arch.data.media

import com.dorvira.camera_common.media.model.MediaContent
import com.dorvira.camera_common.media.model.MediaFolder
import com.dorvira.camera_common.media.model.MediaTemplate
import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.arch.inference.model.ImageFolder

// Extension Files
fun MediaFolder.toAlbumModel() = ImageFolder(
    this.uri.toString(),
    this.bucketId,
    this.folderName,
    this.folderPath,
    this.firstContentImagePath,
    this.contentCount
)

fun MediaContent.toMediaModel() = ImageContent(
    this.uri.toString(),
    this.id,
    this.bucketId,
    this.path,
    this.parentPath,
    this.dateModified,
    this.orientation
)

/**
 * Gives the same conversion as MediaMapper's companion function, callable at top level.
 */
fun toMediaModelFromTag(tag: MediaTemplate.Tag) = MediaContent.template(tag).toMediaModel()
