/*
 * Logs camera-screen analytics events by passing an event code and a value bundle to the logEvent
 * inherited from EventSink. Each private object at the bottom fixes one code and name under the
 * shared "MA" event id. The companion's functions look up that object's code and, where a value is
 * needed, read camera state from App.getHomeCamera() and build the payload from AnalyticsValue,
 * imported here as Result. Callers use only the companion functions, because the event objects are
 * private.
 */
package com.dorvira.picnic.analytics.event

import android.content.Context
import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.value.AnalyticsValue as Result
import com.dorvira.picnic.model.CameraOptions

/**
 * The sealed modifier and private constructor limit subclasses to the objects declared inside this
 * class. Because eventId defaults to "MA", each object supplies only its code and name.
 */
sealed class CaptureScreenEvent private constructor(eventId: String = "MA", code: String, name: String) : TrackingEvent(eventId, code, name) {

    companion object Companion : EventSink {

        fun logShoot(context: Context) {
            logEvent(context, ShootEvent.getEventCode(), Result.empty())
        }

        fun logVolumeShoot(context: Context) {
            logEvent(context, VolumeShootEvent.getEventCode(), Result.empty())
        }

        fun logFocus(context: Context) {
            val eventResult: Result<Int>
            // The when is used as an expression, so it must cover every FocusMode value. A new
            // value will not compile until it is mapped here.
            eventResult = when (App.getHomeCamera().focus) {
                CameraOptions.FocusMode.CENTER -> Result.FlagValue.FlagOnValue
                CameraOptions.FocusMode.NON_CENTER -> Result.FlagValue.FlagOffValue
            }
            // The shoot and view events pass Result.empty() directly, but value events like this
            // one call toBundle() on the chosen value first.
            logEvent(context, FocusSsEvent.getEventCode(), eventResult.toBundle())
        }

        fun logExposure(context: Context) {
            val exposureValue = App.getHomeCamera().exposure
            // Maps the exposure setting linearly around 50. For example, exposure 75 gives 0.04 *
            // 25 = 1.0, and exposure 30 gives -0.8.
            val exposureDegree = 0.04f * (exposureValue - 50)
            // exposure step rounded to one decimal place
            val rounded = Math.round(exposureDegree * 10.0) / 10.0
            // The branches test the rounded value, so small float error in the product does not
            // shift a case. Exposure 80 gives 1.2 and logs PlusAValue, 75 gives 1.0 and logs
            // PlusBValue, and 50 logs the default value. A rounded value above 2.0 or below -2.0
            // matches no branch, so nothing is logged.
            if (rounded == 0.0) {
                logEvent(context, ExposureSsEvent.getEventCode(), Result.PlusMinusValue.DefaultPlusMinusValue.toBundle())
            } else if (rounded >= 1.1 && rounded <= 2.0) {
                logEvent(context, ExposureSsEvent.getEventCode(), Result.PlusMinusValue.PlusAValue.toBundle())
            } else if (rounded >= 0.1 && rounded <= 1.0) {
                logEvent(context, ExposureSsEvent.getEventCode(), Result.PlusMinusValue.PlusBValue.toBundle())
            } else if (rounded >= -1.0 && rounded <= -0.1) {
                logEvent(context, ExposureSsEvent.getEventCode(), Result.PlusMinusValue.MinusBValue.toBundle())
            } else if (rounded >= -2.0 && rounded <= -1.1) {
                logEvent(context, ExposureSsEvent.getEventCode(), Result.PlusMinusValue.MinusAValue.toBundle())
            }
        }

        fun logCameraView(context: Context) {
            logEvent(context, CameraViewEvent.getEventCode(), Result.empty())
        }

        fun logCameraExit(context: Context) {
            logEvent(context, CameraExitEvent.getEventCode(), Result.empty())
        }

        fun logAnalyzingView(context: Context) {
            logEvent(context, AnalyzingViewEvent.getEventCode(), Result.empty())
        }

        fun logAi(context: Context, enabled: Boolean) {
            // The flag is carried in the event code itself by appending "True" or "False", so the
            // payload stays empty.
            val auto = if (enabled)
                AiEvent.getEventCode() + "True"
            else
                AiEvent.getEventCode() + "False"
            logEvent(context, auto, Result.empty())
        }

        fun logAutoAnalyzing(context: Context, checked: Boolean) {
            // The checked flag selects the sound on or off value as this event's payload.
            val result: Result<*> = if (checked) Result.SoundValue.SoundOnValue else Result.SoundValue.SoundOffValue
            logEvent(context, AutoAnalyzingEvent.getEventCode(), result.toBundle())
        }

        // no event is logged
        fun onEmpty(context: Context) {

        }
    }

    /**
     * Shoot and Volume_Shoot share code "01" and differ only by name.
     */
    private object ShootEvent : CaptureScreenEvent(code = "01", name = "Shoot")
    private object VolumeShootEvent : CaptureScreenEvent(code = "01", name = "Volume_Shoot")
    private object FocusSsEvent : CaptureScreenEvent(code = "02", name = "Focus_SS")
    private object ExposureSsEvent : CaptureScreenEvent(code = "03", name = "Exposure_SS")

    private object CameraViewEvent : CaptureScreenEvent(code = "05", name = "Camera_View")
    private object CameraExitEvent : CaptureScreenEvent(code = "06", name = "Camera_Exit")
    private object AnalyzingViewEvent : CaptureScreenEvent(code = "07", name = "Analyzing_View")
    private object AiEvent : CaptureScreenEvent(code = "08", name = "AI_")
    private object AutoAnalyzingEvent : CaptureScreenEvent(code = "09", name = "Auto_Analyzing_SS")
}
