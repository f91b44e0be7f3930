/*
 * Decides whether a newer app version exists by comparing a built-in version with the latest
 * version read from the store page. The latest version is cached in shared preferences as
 * "name:time", so a network fetch happens only once the cache is missing, unparsable or older than
 * the allowed age. fetchUpdateResult reads the cache, fetches when needed and emits VersionResult
 * values that callers subscribe to. VersionInfo handles parsing, formatting and validity, while
 * VersionResult carries the compared version parts and the update flag.
 */
package com.dorvira.picnic.ui.setting

import com.dorvira.camera_common.util.PreferenceUtils as PreferenceUtil
import com.dorvira.picnic.App
import com.dorvira.picnic.BuildConfig
import com.dorvira.picnic.util.SafeMaybe
import com.dorvira.picnic.util.SafeSingle
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import org.jsoup.Jsoup
import java.util.regex.Pattern

object AppVersionChecker {

    private val VERSION_PATTERN: Pattern = Pattern.compile("^[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+")
    /**
     * Lazy, so preferences are opened only on first use.
     */
    private val preferences by lazy { PreferenceUtil.getSharedPreferences(App.getAppContext(), "app_version_file") }

    private val defaultVersion: VersionInfo = VersionInfo.createDefault()

    /**
     * The default age is 1000 × 60 × 60 = 3,600,000 ms, one hour. The stream emits one result from
     * a fresh cache and up to two from a stale one.
     */
    fun fetchUpdateResult(maxAgeMillis: Long = 1000L * 60 * 60): Flowable<VersionResult> {
        return getSavedVersionInfo()
                .flatMapPublisher {
                    // A stale saved version is emitted first, then the one fetched from the store page
                    if (it.isExpired(maxAgeMillis)) {
                        // A failed or empty fetch becomes an empty Maybe, so only the cached value
                        // is emitted and the stream does not end in an error.
                        Maybe.concat(Maybe.just(it), fetchRemoteVersionInfo().onErrorResumeNext(Maybe.empty()))
                    } else {
                        Maybe.just(it).toFlowable()
                    }
                }
                .map {
                    // An invalid value, such as a missing cache, is replaced by the built-in
                    // version, so the comparison reports no update.
                    if (it.isInvalid()) defaultVersion else it
                }
                .map {
                    VersionResult(defaultVersion.versionParts, it.versionParts, isNewerVersion(defaultVersion, it))
                }
    }

    // Reads the version shown on the store page and saves it with the fetch time
    private fun fetchRemoteVersionInfo(): Maybe<VersionInfo> {
        return SafeMaybe.fromCallable {
            val url = "https://play.google.com/store/apps/details?id=${if (BuildConfig.TEST) "com.example.cameraapp.test" else "com.example.cameraapp"}&hl=en"
            Jsoup.connect(url)
                    .timeout(3000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
        }
                .flatMapObservable {
                    // Candidate elements are picked by CSS class selectors, and each one's own
                    // text is tested against VERSION_PATTERN.
                    Observable.fromIterable(it.select(".hAyfc .htlgb"))
                }
                .filter {
                    VERSION_PATTERN.matcher(it.ownText()).matches()
                }
                .map {
                    VersionInfo.create(it.ownText(), System.currentTimeMillis())
                }
                .firstOrError()
                .toMaybe()
                .doOnSuccess {
                    // The cache is written only after a version is found, so a failed fetch keeps
                    // the old entry.
                    preferences.edit()
                            .putString("app_version_latest", VersionInfo.format(it))
                            .apply()
                }
    }

    private fun getSavedVersionInfo(): Single<VersionInfo> {
        return SafeSingle.fromCallable {
            // A missing key yields the formatted invalid value, which parses to an invalid, and so
            // expired, VersionInfo that triggers a fetch.
            preferences.getString("app_version_latest", VersionInfo.format(VersionInfo.createInvalid()))
        }.map {
            VersionInfo.parse(it)
        }
    }

    /**
     * Compares the four parts from most to least significant. The first unequal part decides, and
     * equal versions return false. Both inputs have four parts here because invalid values were
     * replaced earlier.
     */
    private fun isNewerVersion(installed: VersionInfo, remote: VersionInfo): Boolean {
        for (i in 0..3) {
            when {
                remote.versionParts[i] > installed.versionParts[i] -> return true
                remote.versionParts[i] < installed.versionParts[i] -> return false
            }
        }
        return false
    }

    private class VersionInfo(val versionName: String, val savedTime: Long) {
        /**
         * toInt throws on a non-numeric part, and create and parse turn that exception into the
         * invalid value.
         */
        val versionParts: List<Int> = versionName.split(".").map { it.toInt() }

        fun isInvalid(): Boolean {
            // The invalid value is recognised by its -1 parts and negative time.
            return versionParts.size != 4 || versionParts.contains(-1) || savedTime < 0
        }

        fun isExpired(maxAgeMillis: Long): Boolean {
            // Invalid values always count as expired. The built-in value's Long.MAX_VALUE time
            // makes the difference negative, so it never ages.
            return isInvalid() || System.currentTimeMillis() - savedTime > maxAgeMillis
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VersionInfo) return false

            if (versionName != other.versionName) return false
            if (savedTime != other.savedTime) return false

            return true
        }

        override fun hashCode(): Int {
            var result = versionName.hashCode()
            result = 31 * result + savedTime.hashCode()
            return result
        }

        override fun toString(): String {
            return "VersionInfo(versionName=$versionName, savedTime=$savedTime)"
        }

        companion object VersionInfoFactory {
            fun createDefault(): VersionInfo {
                // The text has no '-', so substringBefore returns it unchanged.
                return VersionInfo("2.6.0.1".substringBefore('-'), Long.MAX_VALUE)
            }

            fun create(versionName: String, savedTime: Long): VersionInfo {
                try {
                    return VersionInfo(versionName, savedTime)
                } catch (e: Exception) {
                    return createInvalid()
                }
            }

            /**
             * Splits "name:time" at the first colon. A non-numeric time or version part returns
             * the invalid value instead of throwing.
             */
            fun parse(source: String): VersionInfo {
                try {
                    return VersionInfo(source.substringBefore(":"), source.substringAfter(":").toLong())
                } catch (e: Exception) {
                    return createInvalid()
                }
            }

            fun format(info: VersionInfo): String {
                return "${info.versionName}:${info.savedTime}"
            }

            fun createInvalid(): VersionInfo {
                return VersionInfo("-1.-1.-1.-1", -1)
            }
        }
    }


    /**
     * installedVersion always holds the built-in parts, and remoteVersion holds the cached or
     * fetched parts, or the built-in parts when those were invalid.
     */
    class VersionResult(val installedVersion: List<Int>,
                        val remoteVersion: List<Int>,
                        val updateNeed: Boolean) {
        override fun toString(): String {
            return "VersionResult(installedVersion=$installedVersion, remoteVersion=$remoteVersion, updateNeed=$updateNeed)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VersionResult) return false

            if (installedVersion != other.installedVersion) return false
            if (remoteVersion != other.remoteVersion) return false
            if (updateNeed != other.updateNeed) return false

            return true
        }

        override fun hashCode(): Int {
            var result = installedVersion.hashCode()
            result = 31 * result + remoteVersion.hashCode()
            result = 31 * result + (if (updateNeed) 1 else 0)
            return result
        }
    }
}
