/*
 * Holds a Gson-deserialized filter: its kind, per-language names, mutable sky and image mix
 * weights, thumbnail and operation list.
 */
package com.dorvira.picnic.model.filter

import com.google.gson.annotations.SerializedName

data class Filter(
    val type: FilterType,
    val name: Name,
    val nickname: String,
    @SerializedName("sky_mix")
    var skyMix: Float,
    @SerializedName("image_mix")
    var imageMix: Float,
    var thumbnail: String,
    val operation: List<Operation>
) {
    /**
     * Declared in the body, so copy() and equals() ignore it, and every copy starts unlocked.
     */
    var isLocked = false
        private set

    /**
     * Plain copy() would share the same list; this builds a new list of copied operations.
     */
    fun copyDeep() = copy(operation = operation.map { it.copy() })

    enum class FilterType {
        @SerializedName("Original")
        Original,

        @SerializedName("Sky")
        Sky,

        @SerializedName("Tint")
        Tint;

        fun isOriginal() = this == Original
        fun isSky() = this == Sky

        /**
         * Sky filters take the start-up AI/HDR intensity as their sky mix.
         */
        fun isAdjustable() = this == Sky
        fun isBlendable() = this == Tint
    }

    data class Name(
        val ko: String = "",
        val en: String = "",
        val ja: String = "",
        val th: String = "",
        val vi: String = "",
        val ch: String = "",
        val tw: String = ""
    )
}
