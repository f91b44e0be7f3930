/*
 * Drives the settings screen. loadSettings fills the switches and new marks from the camera and
 * user settings, then starts a notice fetch and a version check whose results arrive on the main
 * thread. The toggle and click handlers write each new choice back to those settings and mirror it
 * on the view, and several log a PreferenceEvent. Every stream is collected in one
 * CompositeDisposable that unsubscribe disposes. updateNeeded carries the version result over to
 * onVersionClicked.
 */
package com.dorvira.picnic.ui.setting.center

import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.event.PreferenceEvent
import com.dorvira.picnic.data.EstRepository
import com.dorvira.picnic.data.preference.AgreeInfo.AgreeType
import com.dorvira.picnic.permission.Permission
import com.dorvira.picnic.ui.base.BasePresenter
import com.dorvira.picnic.ui.setting.AppVersionChecker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SettingPresenter : BasePresenter<SettingView>() {
    /**
     * Holds every stream that loadSettings starts through track. After unsubscribe disposes it,
     * any further disposable added here is disposed at once rather than kept.
     */
    private val subscriptions: CompositeDisposable = CompositeDisposable()
    /**
     * Copied from the version check's updateNeed. Stays false until that check emits, and gates
     * onVersionClicked.
     */
    private var updateNeeded: Boolean = false

    /**
     * Saves changes made by the toggle handlers when the screen stops, before App.startSession is
     * called.
     */
    override fun onStop() {
        super.onStop()
        App.getCameraSettings().save()
        App.startSession()
    }

    /**
     * The push switch comes from the caller's argument, not from the camera or user settings.
     */
    fun loadSettings(isPushEnabled: Boolean) {
        mvpView.setWatermarkChecked(App.getCameraSettings().waterMarkSave)
        mvpView.setSilentChecked(App.getCameraSettings().silentTakePicture)
        mvpView.setPushChecked(isPushEnabled)
        // These items show their new mark while their agreement flag is still false. The click
        // handlers set the flag and hide the mark.
        mvpView.setReviewNewMarkVisible(App.getUserSettings().review.not())
        mvpView.setHelpTranslateNewMarkVisible(App.getUserSettings().helpTranslations.not())
        mvpView.setSpecialThanksNewMarkVisible(App.getUserSettings().specialThanksTo.not())

        val repo = EstRepository.getInstance()
        val stream = repo.getNotice(mvpView.actContext)
                .observeOn(AndroidSchedulers.mainThread())

        // A failed notice load hides the new mark. Otherwise it shows only when count > 0.
        track(stream.subscribeBy(
                onError = { mvpView.setNoticeNewMarkVisible(false) },
                onNext = { mvpView.setNoticeNewMarkVisible(it.count > 0) }
        ))

        // The check runs on the io scheduler and delivers on the main thread, so the view calls
        // and the updateNeeded write both happen there.
        val versionStream = AppVersionChecker.fetchUpdateResult()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // Errors go to IgnoreErrors, so no version is shown and updateNeeded keeps its previous
        // value. Only the first two parts of installedVersion are used, formatted as
        // "v<major>.<minor>".
        val disposable = versionStream.subscribeBy(
                onError = IgnoreErrors,
                onNext = {
                    val major = it.installedVersion[0].toInt()
                    val minor = it.installedVersion[1].toInt()
                    val version = "v$major.$minor"
                    mvpView.showVersion(version, it.updateNeed)

                    updateNeeded = it.updateNeed
                }
        )
        track(disposable)
    }

    /**
     * A disposed CompositeDisposable can't be reused, so a later loadSettings would have its
     * streams disposed immediately.
     */
    fun unsubscribe() {
        subscriptions.dispose()
    }

    /**
     * The location switch is worked out again from the setting, the permission and the service
     * state, so a permission revoked outside the app shows as off.
     */
    fun refreshSwitches(pushEnabled: Boolean) {
        mvpView.setLocationChecked(isLocationReady())
        mvpView.setPushChecked(pushEnabled)
    }

    /**
     * Takes the state shown before the tap, so true turns the watermark off.
     */
    fun onWatermarkToggled(wasChecked: Boolean) {
        App.getCameraSettings().waterMarkSave = wasChecked.not()
        mvpView.setWatermarkChecked(wasChecked.not())
    }

    /**
     * Same before-tap convention as onWatermarkToggled: true turns silent capture off.
     */
    fun onSilentToggled(wasChecked: Boolean) {
        App.getCameraSettings().silentTakePicture = wasChecked.not()
        mvpView.setSilentChecked(wasChecked.not())
    }

    /**
     * Ignores its argument. Nothing is stored or shown.
     */
    fun onPicnicNewsToggled(wasChecked: Boolean) {}

    /**
     * Turning off always succeeds. Turning on checks the permission first, then the location
     * service. If the permission is denied or the service is off, only a prompt is shown and both
     * the switch and positionInfoSave stay unchanged.
     */
    fun onLocationToggled(wasChecked: Boolean) {
        val ctx = mvpView.actContext
        val enabledLocation = Permission.isLocationEnabled(ctx)

        if (wasChecked) {
            mvpView.setLocationChecked(false)
            App.getCameraSettings().positionInfoSave = false
        } else if (Permission.LOCATION.isDenied(ctx)) {
            mvpView.showGpsPermissionRationale()
        } else if (enabledLocation.not()) {
            mvpView.showLocationServiceDialog()
        } else {
            mvpView.setLocationChecked(true)
            App.getCameraSettings().positionInfoSave = true
        }
    }

    /**
     * The timestamp and analytics event are recorded on every click, whether or not the new mark
     * was showing.
     */
    fun onNoticeClicked(newMarkVisible: Boolean) {
        if (newMarkVisible) {
            mvpView.setNoticeNewMarkVisible(false)
        }

        App.getCameraSettings().setLastUpdateCheck(System.currentTimeMillis())
        PreferenceEvent.logNotice(mvpView.actContext)
    }

    /**
     * Marks the Review agreement done, so loadSettings shows this item without its new mark
     * afterwards.
     */
    fun onReviewClicked() {
        mvpView.setReviewNewMarkVisible(false)
        App.getUserSettings().setAgreement(AgreeType.Review, true)
        PreferenceEvent.logReview(mvpView.actContext)
    }

    fun onTranslationsClicked() {
        mvpView.setHelpTranslateNewMarkVisible(false)
        App.getUserSettings().setAgreement(AgreeType.HelpTranslations, true)
        PreferenceEvent.logHelp(mvpView.actContext)
    }

    fun onThanksClicked() {
        mvpView.setSpecialThanksNewMarkVisible(false)
        App.getUserSettings().setAgreement(AgreeType.SpecialThanksTo, true)
        PreferenceEvent.logThanks(mvpView.actContext)
    }

    /**
     * Does nothing unless the last version check reported updateNeed.
     */
    fun onVersionClicked() {
        if (updateNeeded) {
            mvpView.openStore()
            PreferenceEvent.logVersion(mvpView.actContext)
        }
    }

    /**
     * Returns the result of CompositeDisposable.add. No caller in this class uses it.
     */
    private fun track(frame: Disposable): Boolean {
        return subscriptions.add(frame)
    }

    /**
     * All three must hold. For example, positionInfoSave true with the permission denied reports
     * false, while the stored setting stays true.
     */
    private fun isLocationReady(): Boolean {
        val allowUsage = App.getCameraSettings().positionInfoSave
        val ctx = mvpView.actContext
        val locationGranted = Permission.LOCATION.isGranted(ctx)
        val locationEnabled = Permission.isLocationEnabled(ctx)
        return allowUsage && locationGranted && locationEnabled
    }

    /**
     * Supplying any onError handler keeps subscribeBy from raising its error-not-implemented path,
     * and this one drops the throwable.
     */
    private object IgnoreErrors : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {}
    }
}
