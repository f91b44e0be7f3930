/*
 * Keeps a photo count in private shared preferences, opened lazily on first use. count reads 0
 * until increase first stores a value.
 */
package com.dorvira.picnic.data.preference

import android.content.Context
import com.dorvira.picnic.App

/**
 * Counts the photos taken with the camera screen, kept in the preferences "capture_counter".
 */
object CaptureCounter {
    private val prefs by lazy { App.getAppContext().getSharedPreferences("capture_counter", Context.MODE_PRIVATE) }

    val count: Int
        get() = prefs.getInt("count", 0)

    fun increase() {
        prefs.edit().putInt("count", count + 1).apply()
    }
}
