/*
 * Defines fixed analytics values, each wrapping one Int or String, and turns them into a Bundle
 * for logging. Every leaf object extends AnalyticsValue directly with its constant. The nested
 * sealed classes only group related objects by name and are not AnalyticsValue subclasses. A
 * caller picks an object and calls toBundle, which passes the wrapped constant to valueToBundle.
 */
package com.dorvira.picnic.analytics.value

import android.os.Bundle

sealed class AnalyticsValue<out T> constructor(private val value: T) {

    /**
     * The wrapped value is private, so this is the only way to read it out: a 1 becomes an Int
     * under "value", and "4-3" becomes a String.
     */
    fun toBundle(): Bundle = value.valueToBundle()

    // Puts an Int or String under the "value" key; other types give an empty bundle.
    fun <T : Any?> T.valueToBundle(): Bundle =
            Bundle().apply {
                // Inside apply, this is the new Bundle, so the receiver needs the labelled this.
                // Holding it in a val lets the is checks smart-cast it for putInt and putString.
                val appropriated = this@valueToBundle
                when (appropriated) {
                    is Int -> putInt("value", appropriated)
                    is String -> putString("value", appropriated)
                }
            }

    companion object {
        /**
         * Returns the shared Bundle.EMPTY rather than a new instance, whereas valueToBundle builds
         * a fresh Bundle on each call.
         */
        fun emptyBundle(): Bundle = Bundle.EMPTY

        /**
         * The same as emptyBundle.
         */
        fun empty(): Bundle = emptyBundle()
    }

    sealed class VisibilityValue {
        /**
         * Here and in the other two-object Int groups, the object named on, visible or enabled
         * logs 1 through putInt, and its partner logs 0.
         */
        object VisibleValue : AnalyticsValue<Int>(1)
        object HiddenValue : AnalyticsValue<Int>(0)
    }

    sealed class SoundValue {
        object SoundOnValue : AnalyticsValue<Int>(1)
        object SoundOffValue : AnalyticsValue<Int>(0)
    }

    sealed class EnabledFlagValue {
        object EnabledValue : AnalyticsValue<Int>(1)
        object DisabledValue : AnalyticsValue<Int>(0)
    }

    sealed class SwitchValue {
        object SwitchOnValue : AnalyticsValue<Int>(1)
        object SwitchOffValue : AnalyticsValue<Int>(0)
    }

    sealed class FlashValue {
        object FlashOnValue: AnalyticsValue<Int>(1)
        object FlashOffValue: AnalyticsValue<Int>(0)
    }

    sealed class MirrorValue {
        object MirrorOnValue : AnalyticsValue<Int>(1)
        object MirrorOffValue : AnalyticsValue<Int>(0)
    }


    sealed class GridValue {
        object GridOnValue : AnalyticsValue<Int>(1)
        object GridOffValue : AnalyticsValue<Int>(0)
    }

    sealed class OrientationValue {
        object PortraitValue : AnalyticsValue<String>("Portrait")
        object LandscapeValue : AnalyticsValue<String>("Landscape")
    }

    sealed class RatioValue {
        object FullRatioValue : AnalyticsValue<String>("Full")
        object SquareRatioValue : AnalyticsValue<String>("1-1")
        object FourThreeRatioValue : AnalyticsValue<String>("4-3")
    }

    sealed class AutoValue {
        object AutoOnValue : AnalyticsValue<Int>(1)
        object AutoOffValue : AnalyticsValue<Int>(0)
    }

    /**
     * Timer values are Strings, not Ints, so the off object logs the text "OFF" rather than 0.
     */
    sealed class TimerValue {
        object TimerOffValue : AnalyticsValue<String>("OFF")
        object Timer3Value : AnalyticsValue<String>("3")
        object Timer7Value : AnalyticsValue<String>("7")
        object Timer10Value : AnalyticsValue<String>("10")
    }

    sealed class BeautyValue {
        object BeautyOnValue : AnalyticsValue<Int>(1)
        object BeautyOffValue : AnalyticsValue<Int>(0)
    }

    sealed class PlusMinusValue {
        object PlusAValue : AnalyticsValue<String>("Plus_A")
        object PlusBValue : AnalyticsValue<String>("Plus_B")
        object MinusAValue : AnalyticsValue<String>("Minus_A")
        object MinusBValue : AnalyticsValue<String>("Minus_B")
        object DefaultPlusMinusValue : AnalyticsValue<String>("Default")
    }

    sealed class ToggleValue {
        object ToggleOnValue : AnalyticsValue<Int>(1)
        object ToggleOffValue : AnalyticsValue<Int>(0)
    }

    /**
     * These are the buckets valueFor returns: First objects serve the Sky filter type and Second
     * objects the Tint type. The two default objects are tied to the exact values 100 and 70.
     */
    sealed class ToneLevelValue {
        object FirstRange29Value : AnalyticsValue<String>("1st_29")
        object FirstRange30To50Value : AnalyticsValue<String>("1st_30_50")
        object FirstRange51To69Value : AnalyticsValue<String>("1st_51_69")
        object FirstRange70To99Value : AnalyticsValue<String>("1st_70_99")
        object DefaultFirstValue : AnalyticsValue<String>("1st_Default")
        object SecondRange29Value : AnalyticsValue<String>("2nd_29")
        object SecondRange30To50Value : AnalyticsValue<String>("2nd_30_50")
        object SecondRange51To69Value : AnalyticsValue<String>("2nd_51_69")
        object SecondRange71To100Value : AnalyticsValue<String>("2nd_71_100")
        object SecondDefaultValue : AnalyticsValue<String>("2nd_Default")
    }

    sealed class FlagValue {
        object FlagOnValue : AnalyticsValue<Int>(1)
        object FlagOffValue : AnalyticsValue<Int>(0)
    }

    sealed class OnOffValue {
        /**
         * This group declares the 0 object first, but declaration order does not affect the logged
         * value.
         */
        object OffValue: AnalyticsValue<Int>(0)
        object OnValue: AnalyticsValue<Int>(1)
    }

}
