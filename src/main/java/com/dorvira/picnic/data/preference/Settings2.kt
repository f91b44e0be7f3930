package com.dorvira.picnic.data.preference

import android.content.SharedPreferences
import com.dorvira.camera_common.util.PreferenceUtils as SharedPreferencesUtil
import com.dorvira.picnic.App

data class Settings2(var positionInfoSave: Boolean,
                     var waterMarkSave: Boolean,
                     var silentTakePicture: Boolean,
                     var lastNoticeCheckDate: Long) {
    companion object {
        val preferences: SharedPreferences = SharedPreferencesUtil.getSharedPreferences(App.getAppContext(), "SettingInfo")
    }

    /**
     * The names the settings screen, the GPS tracker and the events use: location is
     * positionInfoSave, the watermark switch is waterMarkSave, the silent switch is
     * silentTakePicture.
     */
    var isLocationEnabled: Boolean
        get() = positionInfoSave
        set(value) { positionInfoSave = value }
    val isSync: Boolean
        get() = waterMarkSave
    var isNotificationEnabled: Boolean
        get() = waterMarkSave
        set(value) { waterMarkSave = value }
    val isWifiOnly: Boolean
        get() = silentTakePicture
    var isVibrationEnabled: Boolean
        get() = silentTakePicture
        set(value) { silentTakePicture = value }

    fun isLocationOn(): Boolean = positionInfoSave

    fun isWatermarkOn(): Boolean = waterMarkSave

    fun isSilentOn(): Boolean = silentTakePicture

    fun setLastUpdateCheck(time: Long) {
        lastNoticeCheckDate = time
    }

    /**
     * The sky (HDR) mode, kept in the camera settings.
     */
    fun isHdr(): Boolean = CameraSettings.isHdrEnabled()

    /**
     * apply() updates the in-memory values at once and writes to disk later. The key strings are
     * the stored names, so renaming one orphans the old value.
     */
    fun save() {
        with(preferences.edit()) {
            putBoolean("position", positionInfoSave)
            putBoolean("watermark_15", waterMarkSave)
            putBoolean("silentTakePicture", silentTakePicture)
            putLong("lastNoticeCheckDate", lastNoticeCheckDate)
            apply()
        }
    }

    /**
     * Only the name prefix differs from the generated toString.
     */
    override fun toString(): String =
        "Config(positionInfoSave=$positionInfoSave, waterMarkSave=$waterMarkSave, silentTakePicture=$silentTakePicture, lastNoticeCheckDate=$lastNoticeCheckDate)"
}
