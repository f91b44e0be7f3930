/*
 * Chooses the filter name for a locale's language; Chinese uses tw only for Taiwan, and null or
 * unlisted locales get English.
 */
package com.dorvira.picnic.model.filter

import java.util.Locale

fun Filter.localizedName(locale: Locale?): String =
    when (locale?.language) {
        Locale.KOREAN.language -> name.ko
        Locale.JAPANESE.language -> name.ja
        Locale.CHINESE.language -> if (locale?.country == Locale.TAIWAN.country) name.tw else name.ch
        "th" -> name.th
        "vi" -> name.vi
        else -> name.en
    }
