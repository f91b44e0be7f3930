package com.dorvira.picnic.data.preference

import com.dorvira.camera_common.util.PreferenceUtils as PreferenceHelper
import com.dorvira.picnic.App
import com.dorvira.picnic.model.AnalyticsEvent

object CameraSettings {
    private val tag = javaClass.simpleName
    val maxItems = 50

    // Preference
    private val prefs = PreferenceHelper.getSharedPreferences(App.getAppContext(), "default_policy")

    // Enum Settings
    var aspectRatio: AnalyticsEvent.AspectRatio = loadAspectRatio() ?: AnalyticsEvent.AspectRatio.RATIO_FULL
    val flashMode = AnalyticsEvent.GridMode.OFF
    val timerMode = AnalyticsEvent.ShutterAction.CLOSE
    val zoomLevel = AnalyticsEvent.TimerDelay.ZERO
    val gridType = AnalyticsEvent.Alignment.CENTER
    val shutterMode = AnalyticsEvent.FlashMode.OFF
    val cameraFacing = AnalyticsEvent.LensFacing.BACK

    // Boolean Settings
    var shutterSoundEnabled = true
    var hdrEnabled = false
        private set

    fun isHdrEnabled(): Boolean = hdrEnabled
    /**
     * prefs must stay declared above these loaders, since object properties initialize in
     * declaration order.
     */
    var filterListState: AnalyticsEvent.CaptureResult = loadFilterListState()
    private var cameraFilterSliderOpen = loadCameraFilterSliderOpen()
    private var photoFilterSliderOpen = loadPhotoFilterSliderOpen()

    fun saveSettings() {
        // shutterSoundEnabled and hdrEnabled are not saved and start from their initial values
        // each process.
        prefs.edit().apply {
            // Stored by ordinal, so reordering AspectRatio changes what saved values mean.
            putInt("aspect_ratio", aspectRatio.ordinal)
            putBoolean("filter_list_open", filterListState.isOpen())
            putBoolean("camera_filter_slider_open", cameraFilterSliderOpen)
            putBoolean("photo_filter_slider_open", photoFilterSliderOpen)
            apply()
        }
    }

    private fun loadAspectRatio(): AnalyticsEvent.AspectRatio? {
        val index = prefs.getInt("aspect_ratio", -1)
        // A missing or out-of-range index gives null, which falls back to RATIO_FULL.
        return if (index in 0..2) {
            AnalyticsEvent.AspectRatio.values()[index]
        } else null
    }

    private fun loadFilterListState(): AnalyticsEvent.CaptureResult {
        // A missing key means OPEN; both sliders also default to open.
        if (prefs.getBoolean("filter_list_open", true)) {
            return AnalyticsEvent.CaptureResult.OPEN
        } else {
            return AnalyticsEvent.CaptureResult.CLOSE
        }
    }

    private fun loadCameraFilterSliderOpen(): Boolean {
        return prefs.getBoolean("camera_filter_slider_open", true)
    }

    private fun loadPhotoFilterSliderOpen(): Boolean {
        return prefs.getBoolean("photo_filter_slider_open", true)
    }
}
