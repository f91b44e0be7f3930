package com.dorvira.picnic.arch.data.model

interface SkyInferenceDao {

    fun getAll(): List<SkyInferenceEn>

    /**
     * Null when there are no rows; the repository then uses a placeholder thumbnail.
     */
    fun getLatest(): SkyInferenceEn?

    fun getCount(): Int

    /**
     * Insert or replace: a row with the same image_path is replaced.
     */
    fun insert(entry: SkyInferenceEn)

}
