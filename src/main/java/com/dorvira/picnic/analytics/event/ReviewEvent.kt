/*
 * Logs the review prompt being shown and the user's answer under the id "PO". Both answers use the
 * same ReviewAgree event and differ only by the value bundle.
 */
package com.dorvira.picnic.analytics.event

import android.content.Context
import com.dorvira.picnic.analytics.value.AnalyticsValue
import com.dorvira.picnic.analytics.value.AnalyticsValue.MirrorValue as ReviewAgreeValue

sealed class ReviewEvent
private constructor(
    eventId: String = "PO",
    eventNo: String,
    eventName: String
) : TrackingEvent(eventId, eventNo, eventName) {

    private object ReviewView : ReviewEvent(eventNo = "01", eventName = "Review_View")
    private object ReviewAgree : ReviewEvent(eventNo = "02", eventName = "Review_Agree")

    companion object : EventSink {

        fun logReviewView(context: Context) =
            logEvent(context, ReviewView.buildEventName(), AnalyticsValue.empty())

        /**
         * ReviewAgreeValue is MirrorValue imported under another name, so agreeing sends
         * MirrorOnValue and declining sends MirrorOffValue.
         */
        fun logReviewAgreeOn(context: Context) =
            logEvent(context, ReviewAgree.buildEventName(), ReviewAgreeValue.MirrorOnValue.toBundle())

        fun logReviewAgreeOff(context: Context) =
            logEvent(context, ReviewAgree.buildEventName(), ReviewAgreeValue.MirrorOffValue.toBundle())

    }

}
