package com.dorvira.picnic.analytics.event

import android.content.Context
import android.os.Bundle
import com.dorvira.picnic.analytics.event.AnalyticsEvents.FilterEventTarget
import com.google.firebase.analytics.FirebaseAnalytics

interface EventSink {
    /**
     * Every sink below inherits this default, which sends through the FirebaseAnalytics instance
     * for the given context.
     */
    fun logEvent(context: Context, event: String, result: Bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(event, result)
    }

    interface ToggleEventSink : EventSink

    interface SettingEventSink : EventSink

    interface TimerEventSink : EventSink

    interface CameraEventSink : EventSink

    interface FilterApplyEventSink : EventSink

    interface CaptureEventSink : EventSink

    interface PreviewEventSink : EventSink

    interface ResultEventSink : EventSink

    /**
     * These two also require Filter settings, which gives them logPrimaryEvent and
     * logSecondaryEvent. The other sinks add no members.
     */
    interface TintEventSink : FilterEventTarget, EventSink

    interface SkyEventSink : FilterEventTarget, EventSink

    interface SaveEventSink : EventSink

    interface ShareEventSink : EventSink

    interface FaceEventSink : EventSink

    interface ExportEventSink : EventSink

    interface CropEventSink : EventSink
}
