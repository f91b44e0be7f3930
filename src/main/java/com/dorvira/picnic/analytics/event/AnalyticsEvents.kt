/*
 * Turns a filter's sky or image mix into a tone-level bucket and logs it through the EventSink
 * default. A target supplies its Filter settings. Each log call scales one mix by 100, truncates
 * it to an Int and maps it with valueFor. It sends the resulting bundle only when a bucket
 * matched.
 */
package com.dorvira.picnic.analytics.event

import android.content.Context
import com.dorvira.picnic.analytics.value.AnalyticsValue
import com.dorvira.picnic.analytics.value.AnalyticsValue.ToneLevelValue.*
import com.dorvira.picnic.model.filter.Filter

interface AnalyticsEvents {

    interface FilterEventTarget : EventSink {
        val settings: Filter

        // Maps a filter type and its mix percentage to the tone-level value that gets logged.
        fun valueFor(type: Filter.FilterType, value: Int): AnalyticsValue<String>? {
            // Each nested when peels off one band, and a value outside that band falls through to
            // the next test. Sky 45 is not 100 and lies outside 0..29 but inside 30..50, so it
            // gives 1st_30_50.
            return when (type) {
                Filter.FilterType.Sky -> when {
                    100 == value -> DefaultFirstValue
                    0 > value || 29 < value -> when {
                        30 > value || 50 < value -> when {
                            51 > value || 69 < value -> when {
                                // Only a Sky value in 70..99 gets a bucket here; negatives and
                                // values above 100 reach null.
                                70 > value || 99 < value -> null
                                else -> FirstRange70To99Value
                            }
                            else -> FirstRange51To69Value
                        }
                        else -> FirstRange30To50Value
                    }
                    else -> FirstRange29Value
                }
                Filter.FilterType.Tint -> when {
                    70 == value -> SecondDefaultValue
                    0 > value || 29 < value -> when {
                        30 > value || 50 < value -> when {
                            51 > value || 69 < value -> when {
                                // Tint 70 is caught above as the default, so this band starts at
                                // 71; Tint 85 gives 2nd_71_100.
                                71 > value || 100 < value -> null
                                else -> SecondRange71To100Value
                            }
                            else -> SecondRange51To69Value
                        }
                        else -> SecondRange30To50Value
                    }
                    else -> SecondRange29Value
                }
                else -> null
            }
        }

        fun logPrimaryEvent(context: Context, event: String) {
            // A mix of 0.456 becomes 45 because toInt drops the fraction, and a null bucket sends
            // nothing.
            valueFor(settings.type, (settings.skyMix * 100).toInt())?.let {
                logEvent(context, event, it.toBundle())
            }
        }

        fun logSecondaryEvent(context: Context, event: String) {
            valueFor(settings.type, (settings.imageMix * 100).toInt())?.let {
                logEvent(context, event, it.toBundle())
            }
        }

    }
}
