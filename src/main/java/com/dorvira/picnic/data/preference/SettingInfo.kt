/*
 * Holds four user settings as mutable fields and writes them to the "SettingInfo" preferences
 * through save. The is-methods only read the in-memory fields, except isHdr, which asks
 * CameraSettings.
 */
package com.dorvira.picnic.data.preference

import android.content.SharedPreferences
import com.dorvira.camera_common.util.PreferenceUtils as SharedPreferencesUtil
import com.dorvira.picnic.App

data class SettingInfo(var positionInfoSave: Boolean,
                     var waterMarkSave: Boolean,
                     var silentTakePicture: Boolean,
                     var lastNoticeCheckDate: Long) {
    companion object {
        /**
         * Opened when the companion is first used, so App's context must be available by then.
         * Every instance saves into this same store.
         */
        val preferences: SharedPreferences = SharedPreferencesUtil.getSharedPreferences(App.getAppContext(), "SettingInfo")
    }

    /**
     * The name the GPS tracker reads the location switch (positionInfoSave) by.
     */
    val isLocationEnabled: Boolean
        get() = positionInfoSave

    /**
     * Returns the same value as isLocationEnabled.
     */
    fun isLocationOn(): Boolean = positionInfoSave

    fun isWatermarkOn(): Boolean = waterMarkSave

    fun isSilentOn(): Boolean = silentTakePicture

    /**
     * Only changes the field. Nothing reaches the preferences until save is called.
     */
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
