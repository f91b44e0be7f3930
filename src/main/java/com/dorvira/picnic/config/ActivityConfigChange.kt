package com.dorvira.picnic.config

import android.app.Activity
import android.content.pm.ActivityInfo.CONFIG_LOCALE
import android.content.res.Configuration

/**
 * Retrieves the significant difference between [Configuration] objects,
 * or [ConfigChangeType.NONE] when there is no prior configuration.
 */
fun Activity.getConfigChangeType(prior: Configuration?,
                                 current: Configuration?): ConfigChangeType =
        prior?.let {
            // Only a locale difference counts. Other changes, such as orientation, map to NONE.
            if ((it.diff(current) and CONFIG_LOCALE) != 0)
                ConfigChangeType.LOCALE
            else ConfigChangeType.NONE
        } ?: ConfigChangeType.NONE

/**
 * Plain-function form of [Activity.getConfigChangeType], for callers that pass the activity first.
 */
@JvmName("getConfigChangeTypeOf")
fun getConfigChangeType(activity: Activity, prior: Configuration?, current: Configuration?): ConfigChangeType =
        activity.getConfigChangeType(prior, current)
