/*
 * Supplies a flat list of image contents; reading may throw IOException.
 */
package com.dorvira.picnic.arch.source

import com.dorvira.picnic.arch.inference.model.ImageContent
import java.io.IOException

interface ContentSource {
    @Throws(IOException::class)
    fun getContents(): List<ImageContent>
}
