package com.dorvira.picnic.ui.photo.common.zoomlayout

import android.util.Log

/**
 * Log switch of the zoom classes: messages at or above the level are written.
 */
object ZoomLogger {
    const val LEVEL_VERBOSE = 0
    const val LEVEL_INFO = 1
    const val LEVEL_WARNING = 2
    const val LEVEL_ERROR = 3

    private var level = LEVEL_ERROR

    fun setLogLevel(logLevel: Int) {
        level = logLevel
    }

    fun log(logLevel: Int, tag: String, message: String) {
        if (logLevel >= level) Log.println(Log.VERBOSE + logLevel, tag, message)
    }
}
