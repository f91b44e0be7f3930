/*
 * Logs a view selection under the id "SA" and number "01", with a name built from the view's
 * index.
 */
package com.dorvira.picnic.analytics.event

import android.content.Context
import com.dorvira.picnic.analytics.value.AnalyticsValue

sealed class SelectionEvent
private constructor(
    eventId: String = "SA",
    eventNo: String,
    eventName: String
) : TrackingEvent(eventId, eventNo, eventName) {

    private object SelectionLabel : SelectionEvent(eventNo = "01", eventName = "")

    companion object : EventSink {

        fun logSelect(context: Context, viewIndex: Int) {
            // "%02d" pads to at least two digits: 3 gives "Select_03", 12 gives "Select_12" and
            // 123 gives "Select_123".
            val eventName = "Select_" + "%02d".format(viewIndex)
            logEvent(context, SelectionLabel.buildEventName(eventName), AnalyticsValue.empty())
        }

    }

}
