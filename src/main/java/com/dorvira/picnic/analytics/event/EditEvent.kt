/*
 * Defines the edit-screen analytics events as private singleton subclasses of TrackingEvent under
 * the "ED" id, each fixing a number and a name, and logs them only through the EditLogger
 * companion. Each log call builds the full name, such as "ED01_Save", and passes it with empty
 * extras to logEvent from EventSink.
 */
package com.dorvira.picnic.analytics.event

import android.content.Context
import com.dorvira.picnic.analytics.value.AnalyticsValue as Result

/**
 * The private constructor lets only the nested objects below subclass this, so the set of events
 * is fixed here; eventId falls back to "ED" because no object passes one.
 */
abstract class EditEvent private constructor(
        eventId: String = "ED",
        private val eventNo: String,
        private val eventName: String) : TrackingEvent(eventId, eventNo, eventName) {

    /**
     * These return the same values handed to TrackingEvent, so buildEventName sees them unchanged.
     */
    override fun getEventNo(): String {
        return eventNo
    }

    override fun getEventName(): String {
        return eventName
    }

    private object SaveEvent : EditEvent(eventNo = "01", eventName = "Save")

    private object ShareEvent : EditEvent(eventNo = "02", eventName = "Share")

    private object FullScreenViewEvent : EditEvent(eventNo = "04", eventName = "FullScreen_View")

    private object BackGalleryEvent : EditEvent(eventNo = "05", eventName = "Back_Gallery")

    private object EditExitEvent : EditEvent(eventNo = "06", eventName = "Edit_Exit")

    private object AiEvent : EditEvent(eventNo = "07", eventName = "AI_")

    companion object EditLogger : EventSink {
        fun logSaveClick(context: Context) {
            val event = SaveEvent.buildEventName()
            val extras = Result.empty()
            logEvent(context, event, extras)
        }

        fun logShareClick(context: Context) {
            val event = ShareEvent.buildEventName()
            val extras = Result.empty()
            logEvent(context, event, extras)
        }

        fun logFullScreenClick(context: Context) {
            val event = FullScreenViewEvent.buildEventName()
            val extras = Result.empty()
            logEvent(context, event, extras)
        }

        fun logBackGalleryClick(context: Context) {
            val event = BackGalleryEvent.buildEventName()
            val extras = Result.empty()
            logEvent(context, event, extras)
        }

        fun logEditExitClick(context: Context) {
            val event = EditExitEvent.buildEventName()
            val extras = Result.empty()
            logEvent(context, event, extras)
        }

        fun logAiClick(context: Context, isToggledOn: Boolean) {
            // The toggle state is appended after "AI_", giving "ED07_AI_True" when on and
            // "ED07_AI_False" when off.
            val event = AiEvent.buildEventName() + if (isToggledOn) "True" else "False"
            val extras = Result.empty()
            logEvent(context, event, extras)
        }

        fun logNothing(context: Context) {}
    }
}
