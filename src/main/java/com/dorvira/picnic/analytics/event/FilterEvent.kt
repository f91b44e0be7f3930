/*
 * Defines filter analytics events under the "FA" id and logs them through the FilterLogger
 * companion. Adjust events carry fixed names, while apply and select events have an empty name and
 * take a filter nickname as suffix instead, with whitespace removed, lowercased, then first letter
 * capitalized, so "Soft Pink" becomes "FA02_Softpink" or "FA03_Softpink".
 */
package com.dorvira.picnic.analytics.event

import android.content.Context
import com.dorvira.picnic.analytics.value.AnalyticsValue as Result
import com.dorvira.picnic.image.filter.FilterManager as FilterRepository
import com.dorvira.picnic.model.filter.Filter

abstract class FilterEvent private constructor(eventId: String = "FA",
                                               private val eventNo: String,
                                               private val eventName: String) : TrackingEvent(eventId, eventNo, eventName) {

    override fun getEventNo(): String {
        return eventNo
    }

    override fun getEventName(): String {
        return eventName
    }

    /**
     * Both adjust events share number 01 and differ only in name: "FA01_Adjust_Color_SS" and
     * "FA01_Adjust_Sky_SS".
     */
    private object AdjustColorEvent : FilterEvent(eventNo = "01", eventName = "Adjust_Color_SS")

    private object AdjustSkyEvent : FilterEvent(eventNo = "01", eventName = "Adjust_Sky_SS")

    private object FilterApplyEvent : FilterEvent(eventNo = "02", eventName = "")

    private object FilterSelectEvent : FilterEvent(eventNo = "03", eventName = "")

    companion object FilterLogger : AnalyticsEvents.FilterEventTarget {
        /**
         * A custom getter, so each access reads the current filter from FilterManager's original
         * instance again.
         */
        override val settings: Filter
            get() = FilterRepository.getOriginal().currentFilter.second

        /**
         * Color is sent as a secondary event and sky as a primary one, in that order.
         */
        fun logAdjustEvents(context: Context) {
            logSecondaryEvent(context, AdjustColorEvent.buildEventName())
            logPrimaryEvent(context, AdjustSkyEvent.buildEventName())
        }

        fun logFilterName(context: Context) {
            val event = FilterApplyEvent.buildEventName(settings.nickname
                    .replace("\\s".toRegex(), "").toLowerCase().capitalize())

            val extras = Result.empty()
            logEvent(context, event, extras)
        }

        fun logNamedFilterEvent(context: Context, filterNickname: String) {
            val event = FilterSelectEvent.buildEventName(filterNickname
                    .replace("\\s".toRegex(), "").toLowerCase().capitalize())

            val extras = Result.empty()
            logEvent(context, event, extras)
        }
    }
}
