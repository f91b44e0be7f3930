/*
 * Logs gallery-screen analytics events in the same pattern as the other event groups. Each private
 * object carries a code and name under the "GA" event id. The companion's functions pass that
 * object's event code to logEvent along with either an empty bundle or a value bundle. Only
 * logSampleTs sends a value; the others send Result.empty().
 */
package com.dorvira.picnic.analytics.event

import android.content.Context
import com.dorvira.picnic.analytics.value.AnalyticsValue as Result

/**
 * The eventId defaults to "GA", so each private object below supplies only its code and name.
 */
sealed class GalleryScreenEvent private constructor(eventId: String = "GA", code: String, name: String) : TrackingEvent(eventId, code, name) {

    // [GA]01 picture 는 2개의 이벤트로 존재함

    companion object Companion : EventSink {

        fun logOpenPicture(context: Context) {
            logEvent(context, OpenPictureEvent.getEventCode(), Result.empty())
        }

        fun logPictureEnlarged(context: Context) {
            logEvent(context, PictureEnlargedEvent.getEventCode(), Result.empty())
        }

        fun logGalleryView(context: Context) {
            logEvent(context, GalleryViewEvent.getEventCode(), Result.empty())
        }

        fun logGalleryExit(context: Context) {
            logEvent(context, GalleryExitEvent.getEventCode(), Result.empty())
        }

        fun logSampleTs(context: Context, checked: Boolean) {
            // The checked flag picks the beauty on or off value, which is converted with
            // toBundle() before logging.
            val result: Result<*> = if (checked) Result.BeautyValue.BeautyOnValue else Result.BeautyValue.BeautyOffValue
            logEvent(context, SampleTsEvent.getEventCode(), result.toBundle())
        }
    }

    private object OpenPictureEvent : GalleryScreenEvent(code = "01", name = "Open_Picture")
    private object PictureEnlargedEvent : GalleryScreenEvent(code = "01", name = "Picture_Enlarged")
    private object GalleryViewEvent : GalleryScreenEvent(code = "02", name = "Gallery")
    private object GalleryExitEvent : GalleryScreenEvent(code = "03", name = "Gallery_Exit")
    private object SampleTsEvent : GalleryScreenEvent(code = "04", name = "Sample_TS")
}
