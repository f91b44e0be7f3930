/*
 * Empty interface that PrefSurveyRepository implements for survey storage.
 */
package com.dorvira.picnic.survey

interface SurveyRepository {
}
