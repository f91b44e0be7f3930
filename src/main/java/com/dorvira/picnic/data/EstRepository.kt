/*
 * Counts unread notices and hands the count to subscribers as a one-item Observable.
 */
package com.dorvira.picnic.data

import android.content.Context
import com.dorvira.picnic.App
import io.reactivex.Observable

/**
 * Notices of the EST notice service. A notice counts as unread when it was published after the
 * notice page was last opened from the settings (lastNoticeCheckDate of the camera settings).
 * The service's address is not part of the app, so the publication times (epoch millis,
 * comma-separated) are read from the system property "picnic.notices"; unset means no notices.
 */
class EstRepository private constructor() {

    /**
     * fromCallable runs the reads at each subscription, so the count uses the settings and the
     * property as they are at that moment.
     */
    fun getNotice(context: Context): Observable<NoticeInfo> = Observable.fromCallable {
        val lastCheck = App.getCameraSettings().lastNoticeCheckDate
        NoticeInfo(publishedTimes().count { it > lastCheck })
    }

    private fun publishedTimes(): List<Long> =
            System.getProperty(NOTICES_PROPERTY, "").split(",").mapNotNull { it.trim().toLongOrNull() }

    companion object {
        private const val NOTICES_PROPERTY = "picnic.notices"
        private val instance = EstRepository()

        @JvmStatic
        fun getInstance(): EstRepository = instance
    }
}
