/*
 * Represents one Gson-deserialized filter step. Optional JSON fields sit in private nullable
 * properties, and the public getters replace missing values with defaults, so callers never handle
 * null.
 */
package com.dorvira.picnic.model.filter

import com.google.gson.annotations.SerializedName

data class Operation(
    val id: Int,
    val type: OperationKind,
    val name: String,
    @SerializedName("intensity")
    private val _intensity: Float?,
    @SerializedName("owner")
    private val _owner: OperationOwner?,
    @SerializedName("inputs")
    private val _inputs: List<Int>?,
    @SerializedName("extra")
    private val _extra: Int?
) {
    val intensity: Float
        get() = _intensity ?: -1f
    val owner: OperationOwner
        get() = _owner ?: OperationOwner.None
    val inputs: List<Int>
        get() = _inputs ?: listOf()
    val extra: Int
        get() = _extra ?: 0

    /**
     * Tests bit 0 of extra: extra 3 gives true, while extra 2 or a missing extra (read as 0) gives
     * false.
     */
    fun hasFullBitmap() = (extra and EXTRA_FULL_BITMAP) == EXTRA_FULL_BITMAP

    companion object {
        const val EXTRA_FULL_BITMAP = 1 shl 0
    }

    enum class OperationKind {
        @SerializedName("mix")
        Mix,

        @SerializedName("intensity_mix")
        IntensityMix,

        @SerializedName("single")
        Single,

        @SerializedName("bitmap")
        Bitmap
    }

    /**
     * None is also what the owner getter returns when the owner field is absent from the JSON.
     */
    enum class OperationOwner {
        @SerializedName("sky")
        Sky,

        @SerializedName("image")
        Image,

        @SerializedName("none")
        None
    }
}
