package com.dorvira.picnic.filter2

import android.content.SharedPreferences
import com.dorvira.camera_common.util.SharedPreferencesUtil
import com.dorvira.picnic.App

data class Settings2(var positionInfoSave: Boolean,
                     var waterMarkSave: Boolean,
                     var silentTakePicture: Boolean,
                     var lastNoticeCheckDate: Long) {
    companion object {
        val preferences: SharedPreferences = SharedPreferencesUtil.getSharedPreferences(App.getAppContext(), "SettingInfo")
    }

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
