/*
 * Maps a language code to zh, ja, en or ko, with en for anything else, so "fr" becomes "en". Also
 * reports whether the device region is Korea.
 */
package com.dorvira.picnic.util

import java.util.Locale

fun normalizeLanguage(locale: String): String {
    return when(locale) {
        "zh", "ja", "en", "ko" -> locale
        else ->
            "en"
    }
}

/**
 * Reads the default locale on every access, so a changed device locale is picked up.
 */
val isKorean: Boolean
    get() = Locale.getDefault().country == "KR"

object LocaleUtils {
    /**
     * True when the device's region is Korea.
     */
    fun isKorean(): Boolean = isKorean
}
