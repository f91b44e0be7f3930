/*
 * Logs the home camera's shooting options (aspect ratio, flash, timer and grid) under the id "MO",
 * with one event number per option. Each companion function reads the current value from
 * App.getHomeCamera() when called, maps the enum constant to an AnalyticsValue through an
 * exhaustive when, and passes the object's built name and that value's bundle to logEvent. Because
 * the state is read at call time, call these after the new setting is applied, or the previous
 * value is logged.
 */
package com.dorvira.picnic.analytics.event

import android.content.Context
import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.value.AnalyticsValue.RatioValue
import com.dorvira.picnic.analytics.value.AnalyticsValue.SwitchValue
import com.dorvira.picnic.analytics.value.AnalyticsValue.TimerValue
import com.dorvira.picnic.analytics.value.AnalyticsValue.VisibilityValue
import com.dorvira.picnic.model.CameraOptions.FlashMode
import com.dorvira.picnic.model.CameraOptions.GridMode
import com.dorvira.picnic.model.CameraOptions.AspectRatio
import com.dorvira.picnic.model.CameraOptions.TimerDelay

sealed class ShootingSettingEvent
private constructor(
    eventId: String = "MO",
    eventNo: String,
    eventName: String
) : TrackingEvent(eventId, eventNo, eventName) {

    private object ScreenRateSetting : ShootingSettingEvent(eventNo = "01", eventName = "Screen_Rate_SS")
    private object FlashSetting : ShootingSettingEvent(eventNo = "02", eventName = "Flash_SS")
    private object TimerSetting : ShootingSettingEvent(eventNo = "03", eventName = "Timer_SS")
    private object GridSetting : ShootingSettingEvent(eventNo = "04", eventName = "Grid_SS")

    companion object : EventSink {

        fun logScreenRateSetting(context: Context) {
            // This `when` is an expression over an enum, so it must cover every constant. Adding a
            // new AspectRatio constant stops compilation until it is mapped here.
            val eventValue = when (App.getHomeCamera().aspectRatio) {
                AspectRatio.RATIO_FULL -> RatioValue.FullRatioValue
                AspectRatio.RATIO_3_4 -> RatioValue.FourThreeRatioValue
                AspectRatio.RATIO_1_1 -> RatioValue.SquareRatioValue
            }
            logEvent(context, ScreenRateSetting.buildEventName(), eventValue.toBundle())
        }

        fun logFlashSetting(context: Context) {
            val eventValue = when (App.getHomeCamera().flash) {
                FlashMode.ON -> SwitchValue.SwitchOnValue
                FlashMode.OFF -> SwitchValue.SwitchOffValue
            }
            logEvent(context, FlashSetting.buildEventName(), eventValue.toBundle())
        }

        fun logTimerSetting(context: Context) {
            val eventValue = when (App.getHomeCamera().timer) {
                // A zero delay is reported as the timer being off rather than as a zero-second
                // timer; THREE, SEVEN and TEN map one to one onto Timer3Value, Timer7Value and
                // Timer10Value.
                TimerDelay.ZERO -> TimerValue.TimerOffValue
                TimerDelay.THREE -> TimerValue.Timer3Value
                TimerDelay.SEVEN -> TimerValue.Timer7Value
                TimerDelay.TEN -> TimerValue.Timer10Value
            }
            logEvent(context, TimerSetting.buildEventName(), eventValue.toBundle())
        }

        fun logGridSetting(context: Context) {
            val eventValue = when (App.getHomeCamera().grid) {
                // Grid ON is sent as VisibleValue and OFF as HiddenValue, so the grid is logged as
                // a visibility value rather than as an on/off switch like flash.
                GridMode.ON -> VisibilityValue.VisibleValue
                GridMode.OFF -> VisibilityValue.HiddenValue
            }
            logEvent(context, GridSetting.buildEventName(), eventValue.toBundle())
        }

    }

}
