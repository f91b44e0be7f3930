/*
 * Pairs an image's path, orientation and date with its sky probability, and exposes only the
 * probability.
 */
package com.dorvira.picnic.arch.inference.model

data class SkyInference constructor(
    private val imagePath: String,
    private val orientation: Int,
    private val modifiedDate: Long,
    val probability: Float
) {
    companion object {
    }
}
