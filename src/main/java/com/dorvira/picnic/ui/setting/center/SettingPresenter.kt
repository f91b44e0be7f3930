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

/**
 * All subscriptions share one CompositeDisposable. After unsubscribe() disposes it, anything added
 * later is disposed at once rather than kept.
 */
class SettingPresenter : BasePresenter<SettingView>() {
    private val subscriptions: CompositeDisposable = CompositeDisposable()
    /**
     * Copied from the version check's isUpdateNeeded. Stays false until that check emits, and
     * gates onReleaseNotesClicked.
     */
    private var locationPending: Boolean = false

    /**
     * Camera settings are saved on every stop, before startSession runs.
     */
    override fun onStop() {
        super.onStop()
        App.getCameraSettings().save()
        App.startSession()
    }

    fun loadSettings(isPushEnabled: Boolean) {
        mvpView.setSyncChecked(App.getCameraSettings().isSync)
        mvpView.setWifiOnlyChecked(App.getCameraSettings().isWifiOnly)
        mvpView.setPushChecked(isPushEnabled)
        // These items show checked while their agreement flag is still false. The click handlers
        // set the flag and clear the check.
        mvpView.setShakeChecked(App.getUserSettings().isReview.not())
        mvpView.setSoundChecked(App.getUserSettings().isHelpTranslations.not())
        mvpView.setVibrateChecked(App.getUserSettings().isSpecialThanksTo.not())

        val repo = EstRepository.getInstance()
        val stream = repo.getNotice(mvpView.actContext)
                .observeOn(AndroidSchedulers.mainThread())

        // A failed notice load hides the empty state. Otherwise it shows only when count > 0.
        val stream1 = stream.subscribeBy(
                onError = { mvpView.setEmptyStateVisible(false) },
                onNext = { mvpView.setEmptyStateVisible(it.count > 0) }
        )
        track(stream1)

        val checker = AppVersionChecker
        val stream2 = checker.fetchUpdateResult()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // Version errors are ignored, leaving the version view unchanged. Only the first two parts
        // are used, e.g. [2, 5, 1] gives "v2.5".
        val disposable = stream2.subscribeBy(
                onError = IgnoreErrors,
                onNext = {
                    val major = it.installedVersion[0].toInt()
                    val minor = it.installedVersion[1].toInt()
                    val version = "v$major.$minor"
                    mvpView.showVersion(version, it.updateNeed)

                    val isUpdateNeeded = it.updateNeed
                    locationPending = isUpdateNeeded
                }
        )
        track(disposable)
    }

    /**
     * Disposal is final, so a later loadSettings on this presenter has its streams disposed
     * immediately.
     */
    fun unsubscribe() {
        subscriptions.dispose()
    }

    fun onSyncToggled(pushRegistered: Boolean) {
        mvpView.setLocationChecked(isLocationReady())
        mvpView.setPushChecked(pushRegistered)
    }

    /**
     * The flag is inverted: true turns notifications off.
     */
    fun onNotificationToggled(unregister: Boolean) {
        App.getCameraSettings().isNotificationEnabled = unregister.not()
        mvpView.setSyncChecked(unregister.not())
    }

    fun onVibrateToggled(sync: Boolean) {
        App.getCameraSettings().isVibrationEnabled = sync.not()
        mvpView.setWifiOnlyChecked(sync.not())
    }

    fun onWifiStateChanged(check: Boolean) {}

    /**
     * Branch order matters. Turning off always wins, then a denied permission opens settings, then
     * a disabled location service shows the rationale. Only the last branch stores true.
     */
    fun onLocationSwitchChanged(syncEnabled: Boolean) {
        val ctx = mvpView.actContext
        val enabledLocation = Permission.isLocationEnabled(ctx)

        if (syncEnabled) {
            mvpView.setLocationChecked(false)
            App.getCameraSettings().isLocationEnabled = false
        } else if (Permission.LOCATION.isDenied(ctx)) {
            mvpView.showLocationSettings()
        } else if (enabledLocation.not()) {
            mvpView.showPermissionRationale()
        } else {
            mvpView.setLocationChecked(true)
            App.getCameraSettings().isLocationEnabled = true
        }
    }

    /**
     * The timestamp and analytics event are recorded on every click, whether or not the empty
     * state was showing.
     */
    fun onNoticeClicked(emptyState: Boolean) {
        if (emptyState) {
            mvpView.setEmptyStateVisible(false)
        }

        App.getCameraSettings().setLastUpdateCheck(System.currentTimeMillis())
        PreferenceEvent.logNotice(mvpView.actContext)
    }

    /**
     * Marks the Review agreement done, so loadSettings shows this item unchecked afterwards.
     */
    fun cancelCalls() {
        mvpView.setShakeChecked(false)
        App.getUserSettings().setAgreement(AgreeType.Review, true)
        PreferenceEvent.logReview(mvpView.actContext)
    }

    fun onTranslationsClicked() {
        mvpView.setSoundChecked(false)
        App.getUserSettings().setAgreement(AgreeType.HelpTranslations, true)
        PreferenceEvent.logHelp(mvpView.actContext)
    }

    fun onThanksClicked() {
        mvpView.setVibrateChecked(false)
        App.getUserSettings().setAgreement(AgreeType.SpecialThanksTo, true)
        PreferenceEvent.logThanks(mvpView.actContext)
    }

    /**
     * Does nothing unless the last version check reported isUpdateNeeded.
     */
    fun onReleaseNotesClicked() {
        if (locationPending) {
            mvpView.hideLocationItem()
            PreferenceEvent.logVersion(mvpView.actContext)
        }
    }

    private fun track(frame: Disposable): Boolean {
        return subscriptions.add(frame)
    }

    /**
     * True only when the stored preference, the runtime permission and the device location setting
     * are all on.
     */
    private fun isLocationReady(): Boolean {
        val allowUsage = App.getCameraSettings().isLocationEnabled
        val ctx = mvpView.actContext
        val locationGranted = Permission.LOCATION.isGranted(ctx)
        val locationEnabled = Permission.isLocationEnabled(ctx)
        return allowUsage && locationGranted && locationEnabled
    }

    /**
     * Discards every error from the version stream.
     */
    private object IgnoreErrors : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {}
    }
}
