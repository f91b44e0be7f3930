/*
 * Records the home camera's lens facing and the current screen orientation as analytics events.
 * Each private object fixes an event number and name under the shared id "TO". The companion's two
 * log functions read the live state at call time, pick an AnalyticsValue, and pass the object's
 * built name and that value's bundle to logEvent.
 */
package com.dorvira.picnic.analytics.event

import android.content.Context
import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.value.AnalyticsValue.OrientationValue
import com.dorvira.picnic.analytics.value.AnalyticsValue.ToggleValue
import com.dorvira.picnic.model.CameraOptions.LensFacing
import com.dorvira.picnic.decode.OrientationState

sealed class CameraModeEvent
private constructor(
    eventId: String = "TO",
    eventNo: String,
    eventName: String
) : TrackingEvent(eventId, eventNo, eventName) {

    private object CameraModeSetting : CameraModeEvent(eventNo = "01", eventName = "Camera_Mode_SS")
    private object ScreenModeSetting : CameraModeEvent(eventNo = "02", eventName = "Screen_Mode_SS")

    companion object : EventSink {

        fun logCameraMode(context: Context) {
            // The back camera is reported as the "off" toggle and the front camera as "on". Adding
            // a LensFacing constant must be mapped here, since the `when` is exhaustive.
            val eventValue = when (App.getHomeCamera().lensFacing) {
                LensFacing.BACK -> ToggleValue.ToggleOffValue
                LensFacing.FRONT -> ToggleValue.ToggleOnValue
            }
            logEvent(context, CameraModeSetting.buildEventName(), eventValue.toBundle())
        }

        fun logScreenMode(context: Context) {
            // Only a screen mode of 0 counts as portrait; any other value, such as 1 or 2, is
            // logged as landscape.
            val isPortrait = OrientationState.screenMode() == 0
            val eventValue = if (isPortrait) {
                OrientationValue.PortraitValue
            } else {
                OrientationValue.LandscapeValue
            }
            logEvent(context, ScreenModeSetting.buildEventName(), eventValue.toBundle())
        }

    }

}
