/*
 * Immutable record of one image: its ids, path, parent folder, modification time and orientation.
 */
package com.dorvira.picnic.arch.inference.model

data class ImageContent constructor(
    val tag: String,
    val id: String,
    val bucketId: String,
    val path: String,
    val parentPath: String,
    val modifiedDate: Long,
    val orientation: Int
)
