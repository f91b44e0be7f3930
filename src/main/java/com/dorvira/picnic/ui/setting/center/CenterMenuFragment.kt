/*
 * Runs a settings screen whose switches and rows hand their taps to a SettingPresenter, while the
 * SettingView setters it implements redraw the screen. Each switch keeps its current drawable in
 * its ImageView tag. Click handlers compare that tag with switchOn and pass the state as it was
 * before the tap to the presenter. The presenter is attached in onCreate, loads settings in
 * onViewCreated and refreshes the switches in onResume; it is stopped in onPause, unsubscribed in
 * onDestroyView and detached in onDestroy. Turning on location can lead through permission and
 * system-settings screens, and onActivityResult runs the toggle again when the user returns.
 */
package com.dorvira.picnic.ui.setting.center

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvira.picnic.App
import com.dorvira.picnic.R.id as ViewIds
import com.dorvira.picnic.permission.AppNotificationChannel
import com.dorvira.picnic.permission.AppDialog
import com.dorvira.picnic.permission.BrowserExtra
import com.dorvira.picnic.permission.ContractExtra
import com.dorvira.picnic.permission.NavigationTarget
import com.dorvira.picnic.permission.Navigator
import com.dorvira.picnic.permission.Permission
import com.dorvira.picnic.analytics.event.PreferenceEvent
import com.dorvira.picnic.ui.base.BaseFragment
import com.tianmei.xj.R

class CenterMenuFragment : BaseFragment(), SettingView {
  /**
   * Reads every contact string from resources once, when the object is built, and keeps them for
   * the labels and the outgoing email and browser extras.
   */
  private class ContactInfo(resources: Resources) {
    val emailHeader: String = resources.getString(R.string.email_contact)
    val emailAddress: String = resources.getString(R.string.email_address)
    private val contractTitle: String = resources.getString(R.string.contract_title)
    private val appVersionLabel: String = resources.getString(R.string.contract_app_version)
    private val androidVersionLabel: String = resources.getString(R.string.contract_android_version)
    private val manufacturerLabel: String = resources.getString(R.string.contract_manufacturer)
    private val deviceModelLabel: String = resources.getString(R.string.contract_device_model)
    val webHeader: String = resources.getString(R.string.website_contact)
    val webAddress: String = resources.getString(R.string.website_address)
    private val webSiteAddress: String = resources.getString(R.string.dorvira_en_web_address)

    fun buildEmailContent(): ContractExtra {
      // The app name is upper-cased inside brackets, so a name of "Picnic" gives a subject like
      // "[PICNIC] " followed by the contract title.
      val title = "[${App.getAppName().toUpperCase()}] $contractTitle"
      // The two leading newlines leave blank lines above the device details; each following line
      // pairs a resource label with the app version, Android release, manufacturer or model.
      val messageBody = "\n\n" +
          "$appVersionLabel ${App.getVersionName(false)}\n" +
          "$androidVersionLabel ${Build.VERSION.RELEASE}\n" +
          "$manufacturerLabel ${Build.MANUFACTURER}\n" +
          "$deviceModelLabel ${Build.MODEL}"

      return ContractExtra(messageBody, emailAddress, title)
    }

    /**
     * Opens the address from dorvira_en_web_address, which is a different resource from the
     * webAddress shown in the label.
     */
    fun buildWebsite(): BrowserExtra {
      return BrowserExtra(webSiteAddress)
    }
  }

  companion object {
    fun newInstance(): CenterMenuFragment {
      return CenterMenuFragment()
    }
  }

  /**
   * Lazy, because requireContext needs the fragment to be attached. The one cached instance is
   * what gets stored in tags, and Drawable does not override equals, so the tag == switchOn checks
   * compare references.
   */
  private val switchOn: Drawable? by lazy {
    ContextCompat.getDrawable(requireContext(), R.drawable.btn_switch_on)
  }

  private val switchOff: Drawable? by lazy {
    ContextCompat.getDrawable(requireContext(), R.drawable.btn_switch_off)
  }

  /**
   * Lazy, so resources are only read after the fragment is attached.
   */
  private val contact: ContactInfo by lazy {
    ContactInfo(resources)
  }

  /**
   * Assigned in onCreate; any use before that throws UninitializedPropertyAccessException.
   */
  private lateinit var presenter: SettingPresenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The view is attached here, before onViewCreated calls loadSettings, so the presenter has a
    // view for its first results.
    presenter = SettingPresenter().apply { attachView(this@CenterMenuFragment) }
  }

  override fun getLayoutResId(): Int = R.layout.setting_menu_center

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    requireView().findViewById<ImageView>(ViewIds.locationSaveButton).setOnClickListener { onLocationSaveClicked() }
    requireView().findViewById<ImageView>(ViewIds.waterMarkButton).setOnClickListener { toggleWaterMark() }
    requireView().findViewById<ImageView>(ViewIds.silentModeButton).setOnClickListener { toggleSilentMode() }
    requireView().findViewById<ImageView>(ViewIds.picnicNewsButton).setOnClickListener { togglePicnicNews() }
    requireView().findViewById<ConstraintLayout>(ViewIds.review).setOnClickListener { openReview() }
    requireView().findViewById<ConstraintLayout>(ViewIds.notice).setOnClickListener { openNotice() }
    requireView().findViewById<ConstraintLayout>(ViewIds.helpTranslate).setOnClickListener { openHelpTranslate() }
    requireView().findViewById<ConstraintLayout>(ViewIds.specialThanksTo).setOnClickListener { openSpecialThanks() }
    requireView().findViewById<ConstraintLayout>(ViewIds.termsOfService).setOnClickListener { openTermsOfService() }
    // Open-source licenses opens directly, with no presenter call, unlike the other rows.
    requireView().findViewById<ConstraintLayout>(ViewIds.openSourceLicense).setOnClickListener { Navigator.navigate(this, NavigationTarget.OpenSourceLicense) }

    requireView().findViewById<TextView>(ViewIds.picnicContact).setOnClickListener { openPicnicContact() }
    requireView().findViewById<TextView>(ViewIds.estWebsite).setOnClickListener { openEstWebsite() }
    requireView().findViewById<ConstraintLayout>(ViewIds.versionInfo).setOnClickListener { presenter.onVersionClicked() }
    // Each label reads "header: address", with only the address underlined by
    // buildUnderlinedLabel.
    requireView().findViewById<TextView>(ViewIds.picnicContact).text = buildUnderlinedLabel(contact.emailHeader, contact.emailAddress)
    requireView().findViewById<TextView>(ViewIds.estWebsite).text = buildUnderlinedLabel(contact.webHeader, contact.webAddress)

    // Loads the initial settings, passing the GENERAL notification channel as resolved against the
    // activity context.
    presenter.loadSettings(AppNotificationChannel.GENERAL.resolve(actContext))
  }

  override fun onResume() {
    super.onResume()
    // Refreshes the switches each time the screen comes back, so changes the user made in system
    // settings while away are shown.
    presenter.refreshSwitches(AppNotificationChannel.GENERAL.resolve(actContext))
  }

  override fun onPause() {
    super.onPause()
    presenter.onStop()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    presenter.unsubscribe()
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.detachView()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)

    // Permission and location-service state are both read before any branch, because two of the
    // branches need them.
    val isPermissionAllow = Permission.LOCATION.isGranted(actContext)
    val isGPSEnabled = Permission.isLocationEnabled(actContext)

    // Back from the app permission screen: the toggle runs again only if location permission is
    // now granted.
    if (requestCode == NavigationTarget.GpsPermission.requestCode) {
      if (isPermissionAllow) {
        onLocationSaveClicked()
      }
    } else if (requestCode == NavigationTarget.LocationService.requestCode) {
      // Back from location settings: the stored position-saving flag follows whether location
      // services are now on, and the toggle runs again only when both the permission and location
      // services are on.
      App.getCameraSettings().positionInfoSave = isGPSEnabled
      App.getCameraSettings().save()

      if (isPermissionAllow && isGPSEnabled) {
        onLocationSaveClicked()
      }
    } else if (requestCode == NavigationTarget.PicnicNews.requestCode) {
      // Returning from the news screen only logs a preference event.
      PreferenceEvent.logMessage(actContext)
    }
  }

  override fun setLocationChecked(checked: Boolean) {
    requireView().findViewById<ImageView>(ViewIds.locationSaveButton).run {
      // The tag, not the image, is what the toggle handlers read later, so it must be set before
      // the drawable is shown.
      tag = if (checked) {
        switchOn
      } else {
        switchOff
      }

      setImageDrawable(this.tag as Drawable)
    }
  }

  override fun setWatermarkChecked(checked: Boolean) {
    requireView().findViewById<ImageView>(ViewIds.waterMarkButton).run {
      tag = if (checked) {
        switchOn
      } else {
        switchOff
      }

      setImageDrawable(this.tag as Drawable)
    }
  }

  override fun setSilentChecked(checked: Boolean) {
    requireView().findViewById<ImageView>(ViewIds.silentModeButton).run {
      tag = if (checked) {
        switchOn
      } else {
        switchOff
      }

      setImageDrawable(this.tag as Drawable)
    }
  }

  override fun setPushChecked(checked: Boolean) {
    requireView().findViewById<ImageView>(ViewIds.picnicNewsButton).run {
      tag = if (checked) {
        switchOn
      } else {
        switchOff
      }

      setImageDrawable(this.tag as Drawable)
    }
  }

  /**
   * INVISIBLE keeps the mark's layout space, so the row does not shift when the mark hides.
   */
  override fun setReviewNewMarkVisible(visible: Boolean) {
    requireView().findViewById<ImageView>(ViewIds.reviewNewMark).visibility = if (visible) {
      View.VISIBLE
    } else {
      View.INVISIBLE
    }
  }

  override fun setNoticeNewMarkVisible(visible: Boolean) {
    requireView().findViewById<ImageView>(ViewIds.noticeNewMark).visibility = if (visible) {
      View.VISIBLE
    } else {
      View.INVISIBLE
    }
  }

  override fun setHelpTranslateNewMarkVisible(visible: Boolean) {
    requireView().findViewById<ImageView>(ViewIds.helpTranslateNewMark).visibility = if (visible) {
      View.VISIBLE
    } else {
      View.INVISIBLE
    }
  }

  override fun setSpecialThanksNewMarkVisible(visible: Boolean) {
    requireView().findViewById<ImageView>(ViewIds.specialThanksToNewMark).visibility = if (visible) {
      View.VISIBLE
    } else {
      View.INVISIBLE
    }
  }

  @SuppressLint("SetTextI18n")
  override fun showVersion(version: String, updateAvailable: Boolean) {
    // The second text assignment overwrites the first, so the label ends as the status string plus
    // the version in brackets, for example "<version_update> (2.0.1)". The arrow button shows only
    // when an update is available.
    if (updateAvailable) {
      requireView().findViewById<TextView>(ViewIds.programInfoVersion).setTextColor(ContextCompat.getColor(requireContext(), R.color.picnicSkyBlue))
      requireView().findViewById<TextView>(ViewIds.programInfoVersion).text = resources.getString(R.string.version_update)
      requireView().findViewById<TextView>(ViewIds.programInfoVersion).text = "${resources.getString(R.string.version_update)} (${version})"
      requireView().findViewById<ImageView>(ViewIds.programInfoButton).visibility = View.VISIBLE
    } else {
      requireView().findViewById<TextView>(ViewIds.programInfoVersion).setTextColor(ContextCompat.getColor(requireContext(), R.color.picnicVersionColor))
      requireView().findViewById<TextView>(ViewIds.programInfoVersion).text = resources.getString(R.string.version_newest)
      requireView().findViewById<TextView>(ViewIds.programInfoVersion).text = "${resources.getString(R.string.version_newest)} (${version})"
      requireView().findViewById<ImageView>(ViewIds.programInfoButton).visibility = View.GONE
    }
  }

  override fun showGpsPermissionRationale() {
    // Accepting the rationale starts the runtime permission request.
    AppDialog.RATIONAL_GPS_PERMISSION.show(actContext) {
      requestGpsPermission()
    }
  }

  /**
   * Not part of SettingView; it is called from the permission request callbacks. Accepting it
   * opens the GpsPermission target, whose result is handled in onActivityResult.
   */
  fun showGpsPermissionDenyDialog() {
    AppDialog.DENIAL_GPS_PERMISSION.show(actContext) {
      Navigator.navigate(this, NavigationTarget.GpsPermission)
    }
  }

  override fun showLocationServiceDialog() {
    // Accepting opens the location service target, whose result updates the stored flag in
    // onActivityResult.
    AppDialog.DENIAL_LOCATION_SERVICE.show(actContext) {
      Navigator.navigate(this, NavigationTarget.LocationService)
    }
  }

  override fun openStore() {
    // Opens the same Review target as the review row and ignores an ActivityNotFoundException in
    // the same way.
    try {
      Navigator.navigate(this, NavigationTarget.Review)
    } catch (activityNotFound: ActivityNotFoundException) {
      // no activity can handle the request
    }
  }

  private fun requestGpsPermission() {
    // The first callback runs the toggle again; the second and third both show the denial dialog.
    Permission.LOCATION.request(actContext, {
      onLocationSaveClicked()
    }, {
      showGpsPermissionDenyDialog()
    }, {
      showGpsPermissionDenyDialog()
    })
  }

  /**
   * The span starts right after "s1: " and runs to the end. For "Email" and "a@b" the text is
   * "Email: a@b" and positions 7 to 10 are underlined.
   */
  private fun buildUnderlinedLabel(s1: String, s2: String): SpannableString {
    val ss = SpannableString("$s1: $s2")
    ss.setSpan(UnderlineSpan(), ("$s1: ").length, ss.length, 0)
    return ss
  }

  private fun onLocationSaveClicked() {
    // Passes the state from before the tap, so true means the switch currently shows on. This
    // method is also re-run after permission or settings screens return.
    val currentState = requireView().findViewById<ImageView>(ViewIds.locationSaveButton).tag == switchOn
    presenter.onLocationToggled(currentState)
  }

  private fun toggleWaterMark() {
    val currentState = requireView().findViewById<ImageView>(ViewIds.waterMarkButton).tag == switchOn
    presenter.onWatermarkToggled(currentState)
  }

  private fun toggleSilentMode() {
    val currentState = requireView().findViewById<ImageView>(ViewIds.silentModeButton).tag == switchOn
    presenter.onSilentToggled(currentState)
  }

  private fun togglePicnicNews() {
    // Reports the toggle and also opens the news screen; returning from that screen logs an event
    // in onActivityResult.
    val currentState = requireView().findViewById<ImageView>(ViewIds.picnicNewsButton).tag == switchOn
    presenter.onPicnicNewsToggled(currentState)
    Navigator.navigate(this, NavigationTarget.PicnicNews)
  }

  private fun openReview() {
    // The presenter is told about the tap before navigation, so it is notified even when no store
    // app can open.
    presenter.onReviewClicked()
    // Without a store app, the tap is silently ignored.
    try {
      Navigator.navigate(this, NavigationTarget.Review)
    } catch (activityNotFound: ActivityNotFoundException) {
      // no activity can handle the request
    }
  }

  private fun openNotice() {
    // The new mark's visibility is read before leaving, so the presenter learns whether the notice
    // was still marked new.
    val newMarkVisible = requireView().findViewById<ImageView>(ViewIds.noticeNewMark).visibility == View.VISIBLE

    presenter.onNoticeClicked(newMarkVisible)
    Navigator.navigate(this, NavigationTarget.Notice)
  }

  private fun openHelpTranslate() {
    presenter.onTranslationsClicked()
    Navigator.navigate(this, NavigationTarget.HelpTranslate)
  }

  private fun openSpecialThanks() {
    presenter.onThanksClicked()
    Navigator.navigate(this, NavigationTarget.SpecialThanks)
  }

  private fun openTermsOfService() {
    Navigator.navigate(this, NavigationTarget.TermsOfService)
  }

  private fun openPicnicContact() {
    try {
      // The email extras are built on each tap from ContactInfo, so they carry the current app
      // version and device details.
      Navigator.navigate(this, NavigationTarget.PicnicContact, contact.buildEmailContent())
    } catch (activityNotFound: ActivityNotFoundException) {
      // no activity can handle the request
    }
  }

  private fun openEstWebsite() {
    try {
      // The browser extra is built on each tap from ContactInfo; a missing browser is ignored.
      Navigator.navigate(this, NavigationTarget.EstWebsite, contact.buildWebsite())
    } catch (activityNotFound: ActivityNotFoundException) {
      // no activity can handle the request
    }
  }
}
