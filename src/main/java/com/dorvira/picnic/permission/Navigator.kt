/*
 * Turns a NavigationTarget into an Intent and starts it from a fragment or an activity. navigate
 * asks createIntent for the Intent. It starts a target in resultTargets for a result with the
 * target's request code, and any other target plainly. navigateToActivityForResult always starts
 * for a result. createIntent is an exhaustive when expression, so a new target does not compile
 * until it gets a branch there.
 */
package com.dorvira.picnic.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.annotation.StringRes
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import com.dorvira.picnic.provider.PicnicFileProvider
import com.dorvira.picnic.ui.front.FrontActivity
import com.dorvira.picnic.ui.gallery.GalleryActivity
import com.dorvira.picnic.ui.home.HomeActivity
import com.dorvira.picnic.ui.photo.main.PhotoMainActivity
import com.dorvira.picnic.ui.setting.SettingActivity
import com.dorvira.picnic.ui.info.InfoActivity
import com.dorvira.picnic.ui.thanks.ThanksActivity
import com.tianmei.xj.R

/**
 * Opens a [NavigationTarget]: builds its Intent with the extras the receiving screen reads and
 * starts it. The targets whose result a screen waits for are started for a result with their
 * request code, so onActivityResult of the calling fragment or activity gets it. Outside targets
 * throw ActivityNotFoundException when nothing on the device handles them.
 */
object Navigator {

    @JvmField
    val instance: Navigator = this

    /**
     * In navigate, only these targets go through startActivityForResult; Photo and the outside
     * pages are started without a request code.
     */
    private val resultTargets: Set<NavigationTarget> = setOf(
            NavigationTarget.Camera,
            NavigationTarget.Gallery,
            NavigationTarget.Setting,
            NavigationTarget.GpsPermission,
            NavigationTarget.LocationService,
            NavigationTarget.PicnicNews,
            NavigationTarget.AppSettings,
            NavigationTarget.HM_ENABLE_ESSENTIAL_PERMISSION)

    @JvmOverloads
    fun navigate(fragment: Fragment, target: NavigationTarget, extra: Extra? = null, options: ActivityOptionsCompat? = null) {
        // requireActivity throws IllegalStateException when the fragment is not attached, before
        // anything starts.
        val intent = createIntent(fragment.requireActivity(), target, extra)
        if (target in resultTargets) {
            // Started from the fragment, so the result comes back to the fragment's own
            // onActivityResult. When options are given, they become the launch bundle.
            fragment.startActivityForResult(intent, target.requestCode, options?.toBundle())
        } else {
            fragment.startActivity(intent, options?.toBundle())
        }
    }

    /**
     * Unlike the fragment form, this one takes no ActivityOptionsCompat.
     */
    @JvmOverloads
    fun navigate(activity: Activity, target: NavigationTarget, extra: Extra? = null) {
        val intent = createIntent(activity, target, extra)
        if (target in resultTargets) {
            activity.startActivityForResult(intent, target.requestCode)
        } else {
            activity.startActivity(intent)
        }
    }

    fun navigateToActivityForResult(activity: Activity, target: NavigationTarget) {
        // Skips the resultTargets check and always calls startActivityForResult with the target's
        // request code, even for targets that navigate would start plainly.
        activity.startActivityForResult(createIntent(activity, target, null), target.requestCode)
    }

    private fun createIntent(context: Context, target: NavigationTarget, extra: Extra?): Intent = when (target) {
        NavigationTarget.Camera -> Intent(context, HomeActivity::class.java)

        NavigationTarget.Gallery -> Intent(context, GalleryActivity::class.java).apply {
            (extra as? GalleryActivityExtra)?.let {
                putExtra(GalleryActivity.ExtraKey.CALLER_CLASS.name, it.callerClass)
            }
        }

        NavigationTarget.Setting -> Intent(context, SettingActivity::class.java)

        NavigationTarget.Photo -> Intent(context, PhotoMainActivity::class.java).apply {
            (extra as? PhotoActivityExtra)?.let {
                // Each value goes under the name of the matching PhotoMainActivity.Arg constant.
                putExtra(PhotoMainActivity.Arg.POSITION.name, it.position)
                putExtra(PhotoMainActivity.Arg.FOLDER_BUCKET_ID.name, it.bucketId)
                putExtra(PhotoMainActivity.Arg.IMAGE_PATH.name, it.firstImagePath)
                putExtra(PhotoMainActivity.Arg.OPEN_FILTER.name, it.openFilter)
                putExtra(PhotoMainActivity.Arg.CALLER_CLASS.name, it.callerActivity)
            }
        }

        // Every share target except this app itself; the title is left to the system.
        NavigationTarget.PHOTO_SHARE -> PicnicFileProvider.createShareChooser(context, null, (extra as PhotoShareExtra).uri)

        NavigationTarget.SpecialThanks -> Intent(context, ThanksActivity::class.java)

        NavigationTarget.OpenSourceLicense -> Intent(context, InfoActivity::class.java)

        NavigationTarget.OpenSourceLicence -> browse(context, R.string.open_source_license_address)

        NavigationTarget.Notice -> browse(context, R.string.notice_address)

        NavigationTarget.HelpTranslate -> browse(context, R.string.help_translate_address)

        NavigationTarget.TermsOfService -> browse(context, R.string.terms_of_service_address)

        NavigationTarget.Review,
        NavigationTarget.StoreReview -> Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))

        // A hard cast: a null extra or one that is not a ContractExtra throws before the Intent is
        // built.
        NavigationTarget.PicnicContact -> (extra as ContractExtra).let {
            // SENDTO with a mailto: URI limits the choice to mail apps.
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${it.email}"))
                    .putExtra(Intent.EXTRA_SUBJECT, it.subject)
                    .putExtra(Intent.EXTRA_TEXT, it.text)
        }

        // The address is parsed exactly as given, with no scheme added.
        NavigationTarget.EstWebsite -> Intent(Intent.ACTION_VIEW, Uri.parse((extra as BrowserExtra).address))

        NavigationTarget.GpsPermission,
        NavigationTarget.AppSettings,
        NavigationTarget.HM_ENABLE_ESSENTIAL_PERMISSION -> appDetailsSettings(context)

        // Opens the device-wide location switch, so no package is attached.
        NavigationTarget.LocationService -> Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

        // Per-channel settings exist only from Android O; older versions fall back to the app
        // details page.
        NavigationTarget.PicnicNews ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                        .putExtra(Settings.EXTRA_CHANNEL_ID, AppNotificationChannel.GENERAL.getChannelId(context))
            } else {
                appDetailsSettings(context)
            }

        // A language change starts the app again from the front screen, so every text is loaded
        // in the new language.
        NavigationTarget.Language,
        NavigationTarget.START_TUTORIAL -> Intent(context, FrontActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        // The front screen already in the task comes back to the top, without a second copy.
        is NavigationTarget.ScreenId -> Intent(context, FrontActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }

    /**
     * Reads the address from a string resource, so each locale can point to its own page.
     */
    private fun browse(context: Context, @StringRes address: Int): Intent =
            Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(address)))

    /**
     * Uri.fromParts builds package: followed by the app's package name, the form that
     * ACTION_APPLICATION_DETAILS_SETTINGS takes.
     */
    private fun appDetailsSettings(context: Context): Intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
}
