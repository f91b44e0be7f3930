/*
 * Opens the "survey" preferences and defines keys named for photo takes, photo saves, front visits
 * and a survey state.
 */
package com.dorvira.picnic.survey

import android.content.Context
import com.dorvira.camera_common.util.PreferenceUtils as PreferenceUtil

class PrefSurveyRepository(context: Context) : SurveyRepository {
    private val preferences = PreferenceUtil.getPreferences(context, "survey")

    private val photoTakeKey = "survey_photo_take"
    private val photoSaveKey = "survey_photo_save"
    private val frontVisitKey = "survey_front_visit"
    private val stateKey = "survey_state"
}
