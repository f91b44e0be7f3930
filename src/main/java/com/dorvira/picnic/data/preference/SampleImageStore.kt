/*
 * Decides when sample images stop being shown, using a saved-image counter, a session-open counter
 * and a first registration time kept in the "sample_image" preferences. Each value is read once
 * into a cached field, with -100 meaning not loaded, and each change is written back on a new
 * thread. ensureRegisterDate must run before isSampleLimitReached, which throws while the
 * registration time is unset.
 */
package com.dorvira.picnic.data.preference

import com.dorvira.camera_common.util.PreferenceUtils as PreferenceHelper
import com.dorvira.picnic.App
import com.dorvira.picnic.BuildConfig
import com.dorvira.picnic.ui.photo.SampleImageCache

/**
 * 샘플 이미지를 얼마나 보여줄것인가를 결정하는 객체다.
 * 저장 횟수 3번, 등록기간 2주를 기준으로 제한한다.
 */
object SampleImageStore {
    private var registerDate = -100L // 아직 불러오지 않은 상태를 -100으로 표시한다

    private val sharedPreferences by lazy { PreferenceHelper.getSharedPreferences(App.getAppContext(), "sample_image") }

    private var _cachedSavedCount = -100
    /**
     * -1 means no sample has been saved yet. markSampleSaved moves it to 0, and from then on each
     * recorded session adds one until it reaches 4.
     */
    private val savedCount: Int
        get() {
            if (_cachedSavedCount == -100) {
                _cachedSavedCount = sharedPreferences.getInt("sample_image_saved", -1)
            }
            return _cachedSavedCount
        }

    private var _cachedNormOpenedCount = -100
    private val normOpenedCount: Int
        get() {
            if (_cachedNormOpenedCount == -100) {
                _cachedNormOpenedCount = sharedPreferences.getInt("sample_image_norm_opened", 0)
            }
            return _cachedNormOpenedCount
        }

    /**
     * 등록일(registerDate) 필드를 초기화한다.
     * 이전에 이값을 저장한제 없었다면(빈값이면) 현재 시스쳄의 시간을 등록일로 기록한다.
     */
    fun ensureRegisterDate() {
        if (registerDate == -100L) {
            val prefregisterDate = sharedPreferences.getLong("sample_image_register_date", 0)
            // A stored 0 means no registration yet, so the current time is recorded. The field and
            // the preference each take their own clock read.
            if (prefregisterDate == 0L) {
                savePrefAsync("sample_image_register_date", System.currentTimeMillis())
                registerDate = System.currentTimeMillis()
            } else {
                registerDate = prefregisterDate
            }
        }
    }

    fun recordSessionOpen() {
        // opened counter
        if (normOpenedCount < 4) {
            _cachedNormOpenedCount = normOpenedCount + 1
            savePrefAsync("sample_image_norm_opened", normOpenedCount)
        }
        // saved image counter
        if (savedCount in 0..3) {
            _cachedSavedCount = savedCount + 1
            savePrefAsync("sample_image_saved", savedCount)
        }
    }

    /**
     * 샘플 이미지를 저장했다라고 기록해 제한을 초기화 한다.
     * sourceId가 샘플 이미지일 때만 기록한다.
     */
    fun markSampleSaved(sourceId: String) {
        if (savedCount == -1 && SampleImageCache.containsId(sourceId)) {
            _cachedSavedCount = 0
            savePrefAsync("sample_image_saved", savedCount)
        }
    }

    fun isSampleLimitReached() = isSavedLimitReached() || isRegisterPeriodExpired()

    private fun isSavedLimitReached() = savedCount >= 3

    private fun isRegisterPeriodExpired(): Boolean {
        if (registerDate < 0) {
            // 연산에 들어가기 전에 ensureRegisterDate()를 호출하여 초기화해야 한다.
            throw IllegalStateException("register date is not initialized")
        }
        return normOpenedCount >= 4 &&
                (System.currentTimeMillis() - registerDate) > (if (BuildConfig.TEST) 60000 else 1000 * 60 * 60 * 24 * 7 * 2)
    }

    private fun savePrefAsync(key: String, value: Number) {
        // The write happens on a new thread, so the preference can briefly lag the cached field.
        // Only Int and Long values are accepted; other types throw inside that thread.
        Thread {
            when (value) {
                is Int -> {
                    sharedPreferences.edit().putInt(key, value.toInt()).apply()
                }
                is Long -> {
                    sharedPreferences.edit().putLong(key, value.toLong()).apply()
                }
                else -> {
                    throw IllegalArgumentException("only Int, Long")
                }
            }
        }.start()
    }

}
