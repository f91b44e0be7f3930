/*
 * Holds camera settings in a process-wide object. The aspect ratio, filter list state and two
 * filter slider flags are restored from the "default_policy" preferences when the object is first
 * used and written back by saveSettings. The other modes are fixed constants, and the AI and HDR
 * flags always start from their initial values.
 */
package com.dorvira.picnic.data.preference

import com.dorvira.camera_common.util.PreferenceUtils as PreferenceHelper
import com.dorvira.picnic.App
import com.dorvira.picnic.model.CameraOptions

object CameraSettings {
    private val tag = javaClass.simpleName
    val exposure = 50

    // Preference
    private val prefs = PreferenceHelper.getSharedPreferences(App.getAppContext(), "default_policy")

    // Enum Settings
    var aspectRatio: CameraOptions.AspectRatio = loadAspectRatio() ?: CameraOptions.AspectRatio.RATIO_FULL
    val gridMode = CameraOptions.GridMode.OFF
    val moreMenu = CameraOptions.MoreMenuState.CLOSE
    val timerDelay = CameraOptions.TimerDelay.ZERO
    val focusMode = CameraOptions.FocusMode.CENTER
    val flashMode = CameraOptions.FlashMode.OFF
    val lensFacing = CameraOptions.LensFacing.BACK

    // Boolean Settings
    var aiEnabled = true
    var hdrEnabled = false
        private set

    fun isHdrEnabled(): Boolean = hdrEnabled
    var filterListState: CameraOptions.FilterListState = loadFilterListState()
    private var cameraFilterSliderOpen = loadCameraFilterSliderOpen()
    private var photoFilterSliderOpen = loadPhotoFilterSliderOpen()

    fun saveSettings() {
        // aiEnabled and hdrEnabled are not saved and start from their initial values
        // each process.
        prefs.edit().apply {
            putInt("aspect_ratio", aspectRatio.ordinal)
            putBoolean("filter_list_open", filterListState.isOpen())
            putBoolean("camera_filter_slider_open", cameraFilterSliderOpen)
            putBoolean("photo_filter_slider_open", photoFilterSliderOpen)
            apply()
        }
    }

    private fun loadAspectRatio(): CameraOptions.AspectRatio? {
        val index = prefs.getInt("aspect_ratio", -1)
        // Only stored ordinals 0 to 2 are restored. A missing key (-1) or any other value falls
        // back to RATIO_FULL in aspectRatio's initializer.
        return if (index in 0..2) {
            CameraOptions.AspectRatio.values()[index]
        } else null
    }

    private fun loadFilterListState(): CameraOptions.FilterListState {
        // With no stored value the list starts open, and so do both sliders below.
        if (prefs.getBoolean("filter_list_open", true)) {
            return CameraOptions.FilterListState.OPEN
        } else {
            return CameraOptions.FilterListState.CLOSE
        }
    }

    private fun loadCameraFilterSliderOpen(): Boolean {
        return prefs.getBoolean("camera_filter_slider_open", true)
    }

    private fun loadPhotoFilterSliderOpen(): Boolean {
        return prefs.getBoolean("photo_filter_slider_open", true)
    }
}
