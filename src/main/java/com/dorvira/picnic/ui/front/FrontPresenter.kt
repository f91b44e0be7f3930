/*
 * Drives the front screen by showing a settings badge, logging analytics and feeding the review
 * dialog presenter. On each start it subscribes to the notice stream from EstRepository on the
 * main thread and records the visit; on each stop it disposes that subscription. The badge is
 * shown when notices exist or any of three settings items is still unchecked. The click handlers
 * log a mode event, and the camera and gallery handlers also toggle a user property. attachView
 * registers the review dialog presenter through trackDialog before calling super.attachView.
 */
package com.dorvira.picnic.ui.front

import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.event.ModeEvent
import com.dorvira.picnic.analytics.userproperty.UserProperty
import com.dorvira.picnic.review.ReviewDialogPresenter
import com.dorvira.picnic.review.ReviewEvent
import com.dorvira.picnic.data.EstRepository
import com.dorvira.picnic.ui.base.BasePresenter
import com.dorvira.picnic.util.Callback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

class FrontPresenter(
  private val eventDialogManager: ReviewDialogPresenter
) : BasePresenter<FrontView>() {

  private val simpleName: String = javaClass.simpleName
  private var eventSubscription: Disposable? = null

  override fun attachView(view: FrontView) {
    trackDialog(eventDialogManager)
    super.attachView(view)
  }

  override fun onStart() {
    super.onStart()
    subscribeToEvents()
    recordFrontVisit()
  }

  override fun onStop() {
    super.onStop()
    disposeSubscription()
  }

  private fun subscribeToEvents() {
    // hasUncheckedSetting is read once per subscription, so a setting checked while the screen
    // stays started shows up only after the next onStart.
    val userSettings = App.getUserSettings()
    // True while at least one of the settings items has not been checked yet
    val hasUncheckedSetting = !userSettings.helpTranslations || !userSettings.review
        || !userSettings.specialThanksTo

    // If the stream errors, the badge falls back to the settings check alone. For example, a count
    // of 0 with all three settings checked hides it, and a count of 3 shows it.
    eventSubscription = EstRepository.getInstance()
        .getNotice(mvpView.actContext)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onError = { mvpView.setSettingBadge(hasUncheckedSetting) },
            onNext = { mvpView.setSettingBadge(it.count > 0 || hasUncheckedSetting) }
        )
  }

  private fun disposeSubscription() {
    // A disposed subscription is left referenced here; the next onStart overwrites it.
    if (eventSubscription != null && !eventSubscription!!.isDisposed) {
      eventSubscription?.dispose()
      eventSubscription = null
    }
  }

  private fun recordFrontVisit() {
    ModeEvent.logFrontViewMode(mvpView.actContext);
    eventDialogManager.onEvent(ReviewEvent.FRONT_VISIT)
  }

  fun onGalleryClicked() {
    ModeEvent.logGalleryMode(mvpView.actContext);
    UserProperty.CameraGalleryProperty.toggleGallery(mvpView.actContext)
  }

  fun onCameraClicked() {
    ModeEvent.logCameraMode(mvpView.actContext)
    UserProperty.CameraGalleryProperty.toggleCamera(mvpView.actContext)
  }

  fun onSettingsClicked() {
    ModeEvent.logFrontPreferencesMode(mvpView.actContext);
  }

  private fun trackDialog(callback: Callback): Boolean {
    // Passes through the Boolean from the add, which attachView ignores.
    return cancelables.add(callback)
  }
}
