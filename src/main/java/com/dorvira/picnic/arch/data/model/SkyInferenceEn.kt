/*
 * One saved sky result per image path; a null uid lets the table assign it.
 */
package com.dorvira.picnic.arch.data.model

data class SkyInferenceEn(
        val uid: Long?,
        val imagePath: String,
        val modifiedTime: Long,
        val imageOrientation: Int,
        val registeredTime: Long,
        val probability: Float
)
