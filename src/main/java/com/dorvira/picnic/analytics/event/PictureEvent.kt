/*
 * Logs picture-screen actions that carry no state, so each companion function sends a fixed event
 * name with AnalyticsValue.empty(). The constructor and the objects are private, so the companion
 * functions are the only way for callers to emit these events, all under the id "SP".
 */
package com.dorvira.picnic.analytics.event

import android.content.Context
import com.dorvira.picnic.analytics.value.AnalyticsValue

sealed class PictureEvent
private constructor(
    eventId: String = "SP",
    eventNo: String,
    eventName: String
) : TrackingEvent(eventId, eventNo, eventName) {

    private object SelectPictureView : PictureEvent(eventNo = "01", eventName = "Select_Picture_View")

    // BackGalleryAction and EditAction share event number "02" and differ only in eventName.
    private object BackGalleryAction : PictureEvent(eventNo = "02", eventName = "Back_Gallery")
    private object EditAction : PictureEvent(eventNo = "02", eventName = "Edit")

    private object SwipeSelectAction : PictureEvent(eventNo = "03", eventName = "Swipe_Select")

    private object ShareAction : PictureEvent(eventNo = "04", eventName = "Share")

    companion object : EventSink {

        fun logEditAction(context: Context) {
            logEvent(context, EditAction.buildEventName(), AnalyticsValue.empty())
        }

        fun logSwipeSelectAction(context: Context) {
            logEvent(context, SwipeSelectAction.buildEventName(), AnalyticsValue.empty())
        }

        fun logBackGalleryAction(context: Context) {
            logEvent(context, BackGalleryAction.buildEventName(), AnalyticsValue.empty())
        }

        fun logSelectPictureView(context: Context) {
            logEvent(context, SelectPictureView.buildEventName(), AnalyticsValue.empty())
        }

        fun logShareAction(context: Context) {
            logEvent(context, ShareAction.buildEventName(), AnalyticsValue.empty())
        }

    }

}
