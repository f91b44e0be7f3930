/*
 * Holds the user's answers to consent prompts and one-time screens, and remembers in the
 * "AgreeInfo" preferences file that each one has been answered. setAgreement sets the matching
 * in-memory field to the given value but always writes true under that type's key. The file
 * therefore records that a choice was made, not what it was.
 */
package com.dorvira.picnic.data.preference

import android.content.SharedPreferences
import com.dorvira.camera_common.util.PreferenceUtils as SharedPreferencesUtil
import com.dorvira.picnic.App

data class AgreeInfo(var terms: Boolean,
                     var permission: Boolean,
                     var gps: Boolean,
                     var homeCoachMark: Boolean,
                     var photoCoachMark: Boolean,
                     var helpTranslations: Boolean,
                     var review: Boolean,
                     var specialThanksTo: Boolean) {
    companion object {
        /**
         * A single preferences handle in the companion is shared by every instance, and it is
         * fetched through App.getAppContext() when the companion is first used.
         */
        val preferences: SharedPreferences = SharedPreferencesUtil.getSharedPreferences(App.getAppContext(), "AgreeInfo")
    }

    enum class AgreeType {
        Terms, Permission, Gps, HomeCoachMark, PhotoCoachMark, HelpTranslations, Review, SpecialThanksTo
    }

    /**
     * Each branch sets one field and stores true under its own key. Keys do not follow the enum
     * names: Terms uses "tos" and Permission uses "auth", so a new type needs its own branch and
     * key. For example, setAgreement(Gps, false) leaves gps=false but stores true under "gps".
     */
    fun setAgreement(type: AgreeType, agree: Boolean) {
        when (type) {
            AgreeType.Terms -> {
                terms = agree
                preferences.edit().putBoolean("tos", true).apply()
            }
            AgreeType.Permission -> {
                permission = agree
                preferences.edit().putBoolean("auth", true).apply()
            }
            AgreeType.Gps -> {
                gps = agree
                preferences.edit().putBoolean("gps", true).apply()
            }
            AgreeType.HomeCoachMark -> {
                homeCoachMark = agree
                preferences.edit().putBoolean("home_coach_mark_13", true).apply()
            }
            AgreeType.PhotoCoachMark -> {
                photoCoachMark = agree
                preferences.edit().putBoolean("photo_coach_mark_13", true).apply()
            }
            AgreeType.HelpTranslations -> {
                helpTranslations = agree
                preferences.edit().putBoolean("help_translations", true).apply()
            }
            AgreeType.Review -> {
                review = agree
                preferences.edit().putBoolean("review", true).apply()
            }
            AgreeType.SpecialThanksTo -> {
                specialThanksTo = agree
                preferences.edit().putBoolean("special_thanks_to", true).apply()
            }
        }
    }

    /**
     * Labels the output UserAgree rather than the class name; because the fields are vars, the
     * string shows their values at the moment of the call.
     */
    override fun toString(): String =
        "UserAgree(terms=$terms, permission=$permission, gps=$gps, homeCoachMark=$homeCoachMark, photoCoachMark=$photoCoachMark, helpTranslations=$helpTranslations, review=$review, specialThanksTo=$specialThanksTo)"
}
