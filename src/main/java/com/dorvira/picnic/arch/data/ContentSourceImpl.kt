/*
 * Supplies image contents from the items held by SampleImageCache, each turned into an
 * ImageContent by toMediaModel; reading them may throw IOException.
 */
package com.dorvira.picnic.arch.data

import com.dorvira.picnic.arch.data.media.toMediaModel
import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.arch.source.ContentSource
import com.dorvira.picnic.ui.photo.SampleImageCache
import java.io.IOException

class ContentSourceImpl : ContentSource {

    @Throws(IOException::class)
    override fun getContents(): List<ImageContent> = SampleImageCache.getItems().map { it.toMediaModel() }

}
