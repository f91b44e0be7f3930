/*
 * Lists image folders and the image contents of one folder chosen by bucket id.
 */
package com.dorvira.picnic.arch.source

import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.arch.inference.model.ImageFolder

interface MediaSource {

    fun getFolders(): List<ImageFolder>

    fun getContents(bucketId: String): List<ImageContent>

}
