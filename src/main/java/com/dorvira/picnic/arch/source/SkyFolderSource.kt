/*
 * Saves sky probabilities for image paths, and reads them back as one folder and its contents,
 * each read taking a threshold.
 */
package com.dorvira.picnic.arch.source

import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.arch.inference.model.ImageFolder

interface SkyFolderSource {

    fun getSkyFolder(threshold: Float): ImageFolder

    fun getSkyContents(threshold: Float): List<ImageContent>

    fun saveSkyInference(imagePath: String, orientation: Int, modifiedDate: Long, probability: Float)

}
