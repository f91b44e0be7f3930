/*
 * Resets and reloads app settings between Robolectric tests, and drives the main looper and the
 * dialogs that the screens under test show. resetSettings empties the settings, agreement and
 * version preference files through the handles the app already holds, and then calls reload.
 * reload nulls App's two cached settings statics by reflection and calls their getters. idleUntil
 * and idle run work posted to the main looper, which includes results that background threads post
 * back, before a test asserts. shownDialog, messageOf and the press helpers read and click the
 * latest alert dialog, and logged searches captured log lines under the FirebaseAnalytics tag.
 */
package com.dorvira.picnic.ui.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dorvira.picnic.App;
import com.dorvira.picnic.data.preference.AgreeInfo;
import com.dorvira.picnic.data.preference.SettingInfo;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the settings, info, thanks and review tests. The app keeps its settings in statics and in
 * preference handles taken once, so each test starts from empty settings written through those same handles.
 */
public final class SettingTestSupport {

    private SettingTestSupport() {
    }

    /** Empties the saved settings and makes App read them again. No notices are published. */
    public static void resetSettings() throws Exception {
        // commit writes synchronously and returns when the write is done, so no clear is still
        // pending on a background thread when the test goes on.
        SettingInfo.Companion.getPreferences().edit().clear().commit();
        AgreeInfo.Companion.getPreferences().edit().clear().commit();
        versionPreferences().edit().clear().commit();
        // System properties live for the whole JVM, so a value one test set here would otherwise
        // carry into later tests.
        System.clearProperty("picnic.notices");
        // reload runs last, so App reads again only once all three files are empty and the
        // property is gone.
        reload();
    }

    /** Makes App read the saved settings again, e.g. after a test wrote them. */
    public static void reload() throws Exception {
        // Both cached statics are nulled before either getter runs, so neither getter can find an
        // object left over from an earlier read.
        setStatic(App.class, "cameraSettings", null);
        setStatic(App.class, "userSettings", null);
        App.getCameraSettings();
        App.getUserSettings();
    }

    /** The preferences the version check reads ("app_version_file"). */
    public static SharedPreferences versionPreferences() throws Exception {
        // getDeclaredMethod finds the method whatever its visibility, and setAccessible allows the
        // call even if it is private. It is invoked on the INSTANCE singleton.
        Method getter = AppVersionChecker.class.getDeclaredMethod("getPreferences");
        getter.setAccessible(true);
        return (SharedPreferences) getter.invoke(AppVersionChecker.INSTANCE);
    }

    /** Saves the latest store version as the version check stores it ("name:time"). */
    public static void saveLatestVersion(String version, long savedTime) throws Exception {
        // Example: version "1.4" with savedTime 5000 stores "1.4:5000" under app_version_latest.
        versionPreferences().edit().putString("app_version_latest", version + ":" + savedTime).commit();
    }

    /** Runs the main looper until the condition holds (work on the io threads posts back to it). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 250 rounds of idle plus a 20 ms sleep, so it gives up after about 5 seconds
        // without failing; the caller's assertions then show whether the condition was met. The
        // sleep gives other threads time to post.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs anything posted after the condition became true or after the last
        // round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on screen, or null. */
    public static AlertDialog shownDialog() {
        // The latest dialog may be no longer showing or may not be an AlertDialog; both cases give
        // null here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    public static String messageOf(AlertDialog dialog) {
        // If the dialog has no view with android.R.id.message, findViewById gives null and getText
        // throws a NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void press(AlertDialog dialog, int which) {
        // which is a DialogInterface.BUTTON_* constant. The idle after the click runs work the
        // click handler posted to the main looper before the test checks the result.
        dialog.getButton(which).performClick();
        idle();
    }

    public static void pressPositive(AlertDialog dialog) {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** True when an analytics event with this name (and text) was logged since the last ShadowLog.clear(). */
    public static boolean logged(String text) {
        // Matches by substring against every captured message under that tag, so a short text can
        // also match a longer event name.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(it -> it.msg.contains(text));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on this exact class, not inherited ones.
        // Passing null as the target works only for static fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
