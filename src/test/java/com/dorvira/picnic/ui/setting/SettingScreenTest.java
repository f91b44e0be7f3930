/*
 * Drives SettingActivity through Robolectric and checks what its switches show, what it stores,
 * which intents it starts and which dialogs it raises. Tests write values straight into the
 * SettingInfo and AgreeInfo preferences before reload() and open(), and read the capture side back
 * through App.getCameraSettings. open builds and resumes a fresh activity and pumps the looper,
 * and click does the same after each tap. The version saved in setUp keeps the version row from
 * asking the store. tearDown closes leftover dialogs and clears the notice property, so one test's
 * state does not reach the next.
 */
package com.dorvira.picnic.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.dorvira.picnic.App;
import com.dorvira.picnic.data.preference.AgreeInfo;
import com.dorvira.picnic.data.preference.SettingInfo;
import com.dorvira.picnic.permission.AppDialog;
import com.dorvira.picnic.ui.front.FrontActivity;
import com.dorvira.picnic.ui.info.InfoActivity;
import com.dorvira.picnic.ui.thanks.ThanksActivity;
import com.tianmei.xj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.dorvira.picnic.ui.setting.SettingTestSupport.idle;
import static com.dorvira.picnic.ui.setting.SettingTestSupport.idleUntil;
import static com.dorvira.picnic.ui.setting.SettingTestSupport.logged;
import static com.dorvira.picnic.ui.setting.SettingTestSupport.messageOf;
import static com.dorvira.picnic.ui.setting.SettingTestSupport.pressPositive;
import static com.dorvira.picnic.ui.setting.SettingTestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen: opening and leaving it, its switches and the location flow, its rows and the version row.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    /**
     * Both location permissions, granted together whenever a test needs location allowed.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private Application app;
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reset before each test, so saved switches and seen marks from earlier tests do not leak
        // in.
        SettingTestSupport.resetSettings();
        // A version saved a moment ago: the screen does not ask the store.
        SettingTestSupport.saveLatestVersion("2.6.0.1", System.currentTimeMillis());
        // The location service is on by default; the service-off test turns it off itself.
        locationService(true);
        // Empties the captured log, so each test's log checks start from nothing.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // Closes dialogs still open at the end of a test and resets the manager for the next one.
        AppDialog.manager.dismissAll();
        AppDialog.manager.resetAll();
        // Only the notice test sets this property; clearing it here means no other test sees an
        // unread notice.
        System.clearProperty("picnic.notices");
    }

    @Test
    public void opensFromTheFrontScreenAndBackReturns() {
        // The front screen's looping video, as the host's media player knows it.
        Uri video = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.picnic_front);
        // Registers the video's data source with the shadow media player, 1000 ms long with no
        // preparation delay, so the front screen can set up its player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        FrontActivity front = Robolectric.buildActivity(FrontActivity.class).setup().get();
        idle();
        front.findViewById(R.id.setting).performClick();
        // The click starts the settings screen; the recorded intent is then used to open it.
        Intent opened = shadowOf(front).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());

        open(opened);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchesAndNewMarksLoadFromTheSavedSettings() throws Exception {
        // Keys as the screen stores them; commit writes them at once, before reload().
        SettingInfo.Companion.getPreferences().edit()
                .putBoolean("position", true).putBoolean("watermark_15", true).putBoolean("silentTakePicture", false)
                .commit();
        AgreeInfo.Companion.getPreferences().edit().putBoolean("review", true).commit();
        SettingTestSupport.reload();
        // Granted so the saved location value can show as on;
        // locationSwitchIsOffWithoutThePermissionEvenWhenSaved shows the switch stays off without
        // it.
        shadowOf(app).grantPermissions(LOCATION);

        open(null);

        assertTrue(isOn(R.id.locationSaveButton));
        assertTrue(isOn(R.id.waterMarkButton));
        assertFalse(isOn(R.id.silentModeButton));
        assertTrue(isOn(R.id.picnicNewsButton));
        // Review is stored as seen, so its mark is hidden. Rows not stored as seen keep their
        // marks, and with no picnic.notices property the notice mark stays hidden.
        assertEquals(View.INVISIBLE, visibility(R.id.reviewNewMark));
        assertEquals(View.VISIBLE, visibility(R.id.helpTranslateNewMark));
        assertEquals(View.VISIBLE, visibility(R.id.specialThanksToNewMark));
        assertEquals(View.INVISIBLE, visibility(R.id.noticeNewMark));
    }

    @Test
    public void locationSwitchIsOffWithoutThePermissionEvenWhenSaved() throws Exception {
        SettingInfo.Companion.getPreferences().edit().putBoolean("position", true).commit();
        SettingTestSupport.reload();
        open(null);
        // Saved as true, but with no location permission granted the switch shows off.
        assertFalse(isOn(R.id.locationSaveButton));
    }

    @Test
    public void watermarkAndSilentShootingAreStoredOnLeaving() {
        open(null);
        click(R.id.waterMarkButton);
        click(R.id.silentModeButton);
        assertTrue(isOn(R.id.waterMarkButton));
        assertTrue(isOn(R.id.silentModeButton));

        // The stored values are checked only after pause.
        controller.pause();

        SharedPreferences saved = SettingInfo.Companion.getPreferences();
        assertTrue(saved.getBoolean("watermark_15", false));
        assertTrue(saved.getBoolean("silentTakePicture", false));
        // The capture code reads them under its own names.
        assertTrue(App.getCameraSettings().isWatermarkOn());
        assertTrue(App.getCameraSettings().isSilentOn());

        // Resumed so a click reaches the screen, then paused so the change back to false is
        // stored.
        controller.resume();
        click(R.id.waterMarkButton);
        controller.pause();
        // The lookup defaults to true, so a false result proves a stored value rather than a
        // missing key.
        assertFalse(saved.getBoolean("watermark_15", true));
        assertFalse(App.getCameraSettings().isWatermarkOn());
    }

    @Test
    public void locationOffStoresFalse() throws Exception {
        SettingInfo.Companion.getPreferences().edit().putBoolean("position", true).commit();
        SettingTestSupport.reload();
        shadowOf(app).grantPermissions(LOCATION);
        open(null);
        assertTrue(isOn(R.id.locationSaveButton));

        // Turning location off raises no dialog; the new value is checked after pause.
        click(R.id.locationSaveButton);
        controller.pause();

        assertFalse(isOn(R.id.locationSaveButton));
        assertFalse(SettingInfo.Companion.getPreferences().getBoolean("position", true));
    }

    @Test
    public void locationOnAsksForThePermissionAndStoresTrueWhenGranted() {
        open(null);

        click(R.id.locationSaveButton);
        // Without the permission, the first click shows the GPS rationale; its positive button
        // leads to the system request answered below.
        AlertDialog rationale = shownDialog();
        assertNotNull(rationale);
        assertTrue(messageOf(rationale).contains(app.getString(R.string.permission_rational_gps)));
        pressPositive(rationale);

        // Grants the permission at app level and reports it granted, so later permission checks
        // agree with the answer.
        answerPermissionRequest(true);

        assertTrue(isOn(R.id.locationSaveButton));
        controller.pause();
        assertTrue(SettingInfo.Companion.getPreferences().getBoolean("position", false));
    }

    @Test
    public void locationPermissionDeniedLeadsToTheAppSettingsAndIsRetriedOnReturn() {
        open(null);
        click(R.id.locationSaveButton);
        pressPositive(shownDialog());
        // Denied: every result is PERMISSION_DENIED and the permission stays ungranted.
        answerPermissionRequest(false);

        AlertDialog denial = shownDialog();
        assertNotNull(denial);
        assertTrue(messageOf(denial).contains(app.getString(R.string.permission_deny_gps_desc)));
        // The denial dialog's positive button opens this app's details page in the system
        // settings.
        pressPositive(denial);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertFalse(isOn(R.id.locationSaveButton));

        // The user allows the permission in the app settings and comes back.
        shadowOf(app).grantPermissions(LOCATION);
        // Comes back with RESULT_CANCELED, yet the switch turns on, so the screen checks again on
        // return regardless of the result code and now finds the permission.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();

        assertTrue(isOn(R.id.locationSaveButton));
        // The capture side sees location on right after the return, with no pause in between.
        assertTrue(App.getCameraSettings().isLocationOn());
    }

    @Test
    public void locationServiceOffLeadsToTheLocationSettingsAndTheStateIsStoredOnReturn() {
        shadowOf(app).grantPermissions(LOCATION);
        // The permission is granted but the location service is off, so the click leads to the
        // service dialog rather than a permission request.
        locationService(false);
        open(null);

        click(R.id.locationSaveButton);
        AlertDialog service = shownDialog();
        assertNotNull(service);
        pressPositive(service);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // The user turns the location service on and comes back.
        locationService(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();

        assertTrue(isOn(R.id.locationSaveButton));
        // Stored on the return itself, with no pause.
        assertTrue(SettingInfo.Companion.getPreferences().getBoolean("position", false));
    }

    @Test
    public void newsSwitchOpensTheGeneralChannelSettingsAndLogsOnReturn() {
        open(null);

        click(R.id.picnicNewsButton);
        Intent channel = shadowOf(activity).getNextStartedActivity();
        // The news switch opens the system page for the notification channel with id general.
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("general", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        // Nothing is logged until the user comes back from the channel page.
        assertFalse(logged("PR05_Message"));

        shadowOf(activity).receiveResult(channel, Activity.RESULT_CANCELED, null);
        idle();

        assertTrue(logged("PR05_Message"));
    }

    @Test
    public void rowsWithANewMarkHideItAndStoreThatTheyWereSeen() {
        open(null);

        click(R.id.review);
        assertEquals(View.INVISIBLE, visibility(R.id.reviewNewMark));
        // nextStarted also asserts that an intent was started; store links use the market scheme
        // with the package in the id query.
        assertTrue(nextStarted().getData().toString().startsWith("market://details?id="));

        click(R.id.helpTranslate);
        assertEquals(View.INVISIBLE, visibility(R.id.helpTranslateNewMark));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        click(R.id.specialThanksTo);
        assertEquals(View.INVISIBLE, visibility(R.id.specialThanksToNewMark));
        assertEquals(ThanksActivity.class.getName(), nextStarted().getComponent().getClassName());

        SharedPreferences agreed = AgreeInfo.Companion.getPreferences();
        // The seen flags for all three rows are stored at click time, with no pause before these
        // checks.
        assertTrue(agreed.getBoolean("review", false));
        assertTrue(agreed.getBoolean("help_translations", false));
        assertTrue(agreed.getBoolean("special_thanks_to", false));
        assertTrue(logged("PR05_Review") && logged("PR05_Help") && logged("PR05_Thanks"));

        // Seen marks stay hidden the next time.
        controller.pause().stop().destroy();
        open(null);
        assertEquals(View.INVISIBLE, visibility(R.id.reviewNewMark));
        assertEquals(View.INVISIBLE, visibility(R.id.helpTranslateNewMark));
        assertEquals(View.INVISIBLE, visibility(R.id.specialThanksToNewMark));
    }

    @Test
    public void reviewRowWithoutAStoreAppDoesNothing() {
        open(null);
        // No app on the device takes the store's page.
        shadowOf(app).checkActivities(true);
        click(R.id.review);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noticeMarkShowsForAnUnreadNoticeAndTheNoticeRowMarksItSeen() throws Exception {
        // A notice time one minute in the past, read from this system property; with no check date
        // stored yet, the notice counts as unread.
        System.setProperty("picnic.notices", String.valueOf(System.currentTimeMillis() - 60_000));
        open(null);
        assertEquals(View.VISIBLE, visibility(R.id.noticeNewMark));

        click(R.id.notice);
        assertEquals(View.INVISIBLE, visibility(R.id.noticeNewMark));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertTrue(logged("PR05_Notice"));
        controller.pause();
        // The check date is written on pause; any value above the default 0 proves a write
        // happened.
        assertTrue(SettingInfo.Companion.getPreferences().getLong("lastNoticeCheckDate", 0) > 0);

        controller.stop().destroy();
        open(null);
        assertEquals(View.INVISIBLE, visibility(R.id.noticeNewMark));
    }

    @Test
    public void termsContactAndWebsiteRowsOpenTheirPages() {
        open(null);

        click(R.id.termsOfService);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        click(R.id.picnicContact);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent addresses the app's contact string as a mailto URI; its subject and body
        // carry the title and the OS release.
        assertEquals("mailto:" + app.getString(R.string.email_address), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(app.getString(R.string.contract_title)));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.VERSION.RELEASE));

        click(R.id.estWebsite);
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app.getString(R.string.dorvira_en_web_address), web.getDataString());
    }

    @Test
    public void openSourceLicenceRowOpensTheInfoScreen() {
        open(null);
        click(R.id.openSourceLicense);
        Intent opened = nextStarted();
        assertNotNull("the open-source licence row opens the info screen", opened.getComponent());
        assertEquals(InfoActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void newerStoreVersionShowsUpdateAndItsButtonOpensTheStore() throws Exception {
        SettingTestSupport.saveLatestVersion("2.7.0.0", System.currentTimeMillis());
        open(null);
        // The installed version is shown as major.minor only, here v2.6.
        String update = app.getString(R.string.version_update) + " (v2.6)";
        // The text appears only after the check emits, so the test waits for it instead of reading
        // it at once.
        idleUntil(() -> update.contentEquals(versionText()));

        assertEquals(update, versionText());
        assertEquals(View.VISIBLE, visibility(R.id.programInfoButton));
        click(R.id.versionInfo);
        assertTrue(nextStarted().getData().toString().startsWith("market://details?id="));
        assertTrue(logged("PR06_Version_info"));
    }

    @Test
    public void sameStoreVersionShowsNewestAndTheRowDoesNothing() throws Exception {
        open(null);
        String newest = app.getString(R.string.version_newest) + " (v2.6)";
        idleUntil(() -> newest.contentEquals(versionText()));

        assertEquals(newest, versionText());
        assertEquals(View.GONE, visibility(R.id.programInfoButton));
        click(R.id.versionInfo);
        // With no update, clicking the version row starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // --- helpers

    private void open(Intent intent) {
        // A null intent builds with Robolectric's default intent; the test opened from the front
        // screen passes the real one.
        controller = intent == null ? Robolectric.buildActivity(SettingActivity.class)
                : Robolectric.buildActivity(SettingActivity.class, intent);
        // setup takes the activity through create, start, resume and visible, and idle then runs
        // what it queued.
        activity = controller.setup().get();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after each click lets dialogs, stored flags and started intents settle before the
        // checks.
        idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private CharSequence versionText() {
        return ((android.widget.TextView) activity.findViewById(R.id.programInfoVersion)).getText();
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails the test at once when the action started nothing.
        assertNotNull(intent);
        return intent;
    }

    /** A switch shows its state by the drawable it holds. */
    private boolean isOn(int id) {
        Drawable shown = ((ImageView) activity.findViewById(id)).getDrawable();
        Drawable on = ContextCompat.getDrawable(activity, R.drawable.btn_switch_on);
        Drawable off = ContextCompat.getDrawable(activity, R.drawable.btn_switch_off);
        assertNotNull(shown);
        // Drawables loaded from the same resource normally share one ConstantState, so identity is
        // compared first; if neither matches, the resource the shadow recorded decides.
        if (shown.getConstantState() == on.getConstantState()) return true;
        if (shown.getConstantState() == off.getConstantState()) return false;
        return shadowOf(shown).getCreatedFromResId() == R.drawable.btn_switch_on;
    }

    /** Answers the system's permission question for the last request. */
    private void answerPermissionRequest(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // A new int array holds zeros, and zero is PERMISSION_GRANTED, so a grant needs no
        // filling.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            // Granting at app level as well makes later permission checks match the answer.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        // Delivers the answer straight to the activity with the request's own code, as the system
        // would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    private void locationService(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Sets the overall location switch and both the GPS and network providers together, so
        // every check the screen makes sees one consistent state.
        shadowOf(manager).setLocationEnabled(on);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }
}
