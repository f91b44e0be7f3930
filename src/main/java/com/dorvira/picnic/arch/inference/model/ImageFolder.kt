/*
 * Immutable summary of one image folder: its identifiers, name, path, first image path and image
 * count.
 */
package com.dorvira.picnic.arch.inference.model

data class ImageFolder constructor(
    val tag: String,
    val bucketId: String,
    val folderName: String,
    val folderPath: String,
    val firstContentImagePath: String,
    val contentCount: Int
) {
    companion object {
    }
}
