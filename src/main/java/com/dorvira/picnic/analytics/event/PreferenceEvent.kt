/*
 * Logs settings-screen preferences: three toggles read from App.getCameraSettings(), one read from
 * the GENERAL notification channel, and five plain entries sent with AnalyticsValue.empty(), all
 * under the id "PR". Each toggle function reads its state at the moment it is called, so calling
 * it before a change has been saved logs the old value. The value types are imported under
 * aliases, so each name used here stands for a different AnalyticsValue class; for example,
 * SilentValue is GridValue.
 */
package com.dorvira.picnic.analytics.event

import android.content.Context
import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.value.AnalyticsValue
import com.dorvira.picnic.analytics.value.AnalyticsValue.EnabledFlagValue as LocationValue
import com.dorvira.picnic.analytics.value.AnalyticsValue.FlashValue as MessageValue
import com.dorvira.picnic.analytics.value.AnalyticsValue.GridValue as SilentValue
import com.dorvira.picnic.analytics.value.AnalyticsValue.AutoValue as WatermarkValue
import com.dorvira.picnic.permission.AppNotificationChannel

sealed class PreferenceEvent
private constructor(
    eventId: String = "PR",
    eventNo: String,
    eventName: String
) : TrackingEvent(eventId, eventNo, eventName) {

    private object LocationPreference : PreferenceEvent(eventNo = "01", eventName = "Location_SS")
    private object WatermarkPreference : PreferenceEvent(eventNo = "02", eventName = "Watermark_SS")
    private object SilentPreference : PreferenceEvent(eventNo = "03", eventName = "Silent_SS")

    // Notice, Help, Message, Review and Thanks all share event number "05" and differ only in
    // eventName. MessagePreference is the only one of them that is sent with a toggle value,
    // through logMessage; the others carry none.
    private object NoticePreference : PreferenceEvent(eventNo = "05", eventName = "Notice")
    private object HelpPreference : PreferenceEvent(eventNo = "05", eventName = "Help")
    private object MessagePreference : PreferenceEvent(eventNo = "05", eventName = "Message")
    private object ReviewPreference : PreferenceEvent(eventNo = "05", eventName = "Review")
    private object ThanksPreference : PreferenceEvent(eventNo = "05", eventName = "Thanks")

    private object VersionPreference : PreferenceEvent(eventNo = "06", eventName = "Version_info")

    companion object : EventSink {

        fun logLocation(context: Context) {
            // LocationValue is EnabledFlagValue under another name, so true from isLocationOn()
            // becomes EnabledValue and false becomes DisabledValue.
            val eventValue =
                if (App.getCameraSettings().isLocationOn()) LocationValue.EnabledValue else LocationValue.DisabledValue
            logEvent(context, LocationPreference.buildEventName(), eventValue.toBundle())
        }

        fun logWatermark(context: Context) {
            val eventValue =
                if (App.getCameraSettings().isWatermarkOn()) WatermarkValue.AutoOnValue else WatermarkValue.AutoOffValue
            logEvent(context, WatermarkPreference.buildEventName(), eventValue.toBundle())
        }

        fun logSilent(context: Context) {
            // Because SilentValue is GridValue, a silent setting that is on is sent as GridOnValue
            // and one that is off as GridOffValue.
            val eventValue =
                if (App.getCameraSettings().isSilentOn()) SilentValue.GridOnValue else SilentValue.GridOffValue
            logEvent(context, SilentPreference.buildEventName(), eventValue.toBundle())
        }

        /**
         * Unlike the other toggles, this state comes from AppNotificationChannel.GENERAL and needs
         * the context, not App.cameraSettings.
         */
        fun logMessage(context: Context) {
            val eventValue =
                if (AppNotificationChannel.GENERAL.isEnabled(context)) MessageValue.FlashOnValue else MessageValue.FlashOffValue
            logEvent(context, MessagePreference.buildEventName(), eventValue.toBundle())
        }

        /**
         * Unlike the toggles, the informational entries from here on pass AnalyticsValue.empty(),
         * so only the event name identifies which entry was tapped.
         */
        fun logNotice(context: Context) {
            logEvent(context, NoticePreference.buildEventName(), AnalyticsValue.empty())

        }

        fun logHelp(context: Context) {
            logEvent(context, HelpPreference.buildEventName(), AnalyticsValue.empty())
        }

        fun logReview(context: Context) {
            logEvent(context, ReviewPreference.buildEventName(), AnalyticsValue.empty())
        }

        fun logThanks(context: Context) {
            logEvent(context, ThanksPreference.buildEventName(), AnalyticsValue.empty())
        }

        fun logVersion(context: Context) {
            logEvent(context, VersionPreference.buildEventName(), AnalyticsValue.empty())
        }

    }

}
