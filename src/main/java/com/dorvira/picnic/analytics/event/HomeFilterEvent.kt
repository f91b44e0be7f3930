/*
 * Logs filter analytics events through the companion, which implements
 * AnalyticsEvents.FilterEventTarget and supplies settings from the repository's current filter.
 * The private objects at the end carry only a code and a name. The log functions pick one of them
 * and, for codes "02" and "03", pass getEventCode a suffix built from a nickname.
 */
package com.dorvira.picnic.analytics.event

import android.content.Context
import com.dorvira.picnic.analytics.value.AnalyticsValue as Result
import com.dorvira.picnic.image.filter.FilterManager as FilterRepository
import com.dorvira.picnic.model.filter.Filter

/**
 * Every subclass inherits the "FR" event id and sets only code and name. A code can repeat across
 * subclasses: both adjust events use "01".
 */
sealed class HomeFilterEvent private constructor(eventId: String = "FR", code: String, name: String) : TrackingEvent(eventId, code, name) {

    companion object Companion : AnalyticsEvents.FilterEventTarget {

        /**
         * Re-read from the repository on every access, so it reflects whichever filter is current
         * at the time of the call.
         */
        override val settings: Filter
            get() {
                val filterRepository = FilterRepository.getDaybreak()
                return filterRepository.currentFilter.second
            }

        fun logInitialEvents(context: Context) {
            // Both events carry code "01" and differ only in name. The colour one is logged as
            // secondary, then the sky one as primary.
            logSecondaryEvent(context, AdjustColorEvent.getEventCode())
            logPrimaryEvent(context, AdjustSkyEvent.getEventCode())
        }

        // the filter nickname is logged without whitespace and in lower case
        fun logCurrentFilter(context: Context) {
            // settings is read once here, so the nickname comes from whichever filter is current
            // at this call.
            var filterName = settings.nickname
            // Whitespace is stripped before lowercasing. For example, "Warm Sky 2" becomes
            // "warmsky2".
            filterName = filterName.replace("\\s".toRegex(), "")
            filterName = filterName.toLowerCase()
            // capitalize raises only the first character, so "warmsky2" becomes "Warmsky2". A
            // nickname that starts with a digit, or is empty, is left as it is.
            val filterSuffix = filterName.capitalize()
            logEvent(context, FilterEmptyEvent.getEventCode(filterSuffix), Result.empty())
        }
        fun logFilterNickname(context: Context, filterNickname: String) {
            var filterNickname = filterNickname
            // Same normalisation as logCurrentFilter, applied to a caller-supplied nickname, but
            // logged under code "03" instead of "02".
            filterNickname = filterNickname.replace("\\s".toRegex(), "")
            filterNickname = filterNickname.toLowerCase()
            val filterSuffix = filterNickname.capitalize()
            logEvent(context, FilterOtherEvent.getEventCode(filterSuffix), Result.empty())
        }
    }

    private object AdjustColorEvent : HomeFilterEvent(code = "01", name = "Adjust_Color_SS")
    private object AdjustSkyEvent : HomeFilterEvent(code = "01", name = "Adjust_Sky_SS")
    private object FilterEmptyEvent : HomeFilterEvent(code = "02", name = "")
    private object FilterOtherEvent : HomeFilterEvent(code = "03", name = "")

}
