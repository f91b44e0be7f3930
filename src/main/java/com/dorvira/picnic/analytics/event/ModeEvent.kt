/*
 * Logs mode-switch analytics events under the "FM" event id, with one companion function per mode.
 * Each function sends its private object's event code through logEvent with an empty value bundle.
 */
package com.dorvira.picnic.analytics.event

import android.content.Context
import com.dorvira.picnic.analytics.value.AnalyticsValue as Result

/**
 * Callers reach these events only through the companion, since the objects below are private.
 */
sealed class ModeEvent private constructor(eventId: String = "FM", code: String, name: String) : TrackingEvent(eventId, code, name) {

    companion object Companion : EventSink {

        fun logGalleryMode(context: Context) {
            logEvent(context, GalleryModeEvent.getEventCode(), Result.empty())
        }

        fun logCameraMode(context: Context) {
            logEvent(context, CameraModeEvent.getEventCode(), Result.empty())
        }

        fun logFrontViewMode(context: Context) {
            logEvent(context, FrontViewEvent.getEventCode(), Result.empty())
        }

        fun logFrontPreferencesMode(context: Context) {
            logEvent(context, FrontPreferencesEvent.getEventCode(), Result.empty())
        }
    }

    /**
     * Gallery and Camera share code "01" and differ only in name.
     */
    private object GalleryModeEvent : ModeEvent(code = "01", name = "Gallery")
    private object CameraModeEvent : ModeEvent(code = "01", name = "Camera")
    private object FrontViewEvent : ModeEvent(code = "02", name = "Front_View")
    private object FrontPreferencesEvent : ModeEvent(code = "03", name = "Front_Preferences")
}
