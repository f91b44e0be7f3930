/*
 * Holds the transformer and survey repository given at construction.
 */
package com.dorvira.picnic.survey

import com.dorvira.picnic.util.BaseTransformer

class SurveyInteractor(private val transformer: BaseTransformer<Any>,
                       private val surveyRepository: SurveyRepository) {
}
