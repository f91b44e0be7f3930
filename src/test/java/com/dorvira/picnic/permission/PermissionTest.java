/*
 * Checks Permission.request on top of RxPermissions, with three callbacks: grant, revoke, and one
 * that receives the names the system will not ask for again. The shadow package manager's
 * rationale flags decide which denial path is taken. The denial dialog's message is built from the
 * denied permissions, and its positive button runs the settings callback. The calls list records
 * callbacks in order and is checked after each request.
 */
package com.dorvira.picnic.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dorvira.picnic.util.PermissionMessages;
import com.tianmei.xj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/** Job: the permission gate (Permission.request over RxPermissions) and its denial dialog. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * LOCATION covers both location permissions, which is why deny answers with two results.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    private final List<String> calls = new ArrayList<>();

    private void request(Permission permission, Activity activity) {
        // Each callback records its kind and returns Unit because the parameters are Kotlin
        // function types.
        permission.request(activity,
                () -> { calls.add("grant"); return Unit.INSTANCE; },
                () -> { calls.add("revoke"); return Unit.INSTANCE; },
                names -> { calls.add("blocked " + names); return Unit.INSTANCE; });
        // Results are handed to the main looper, so the callbacks only run after it is idled.
        ShadowLooper.idleMainLooper();
    }

    private static void deny(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Two DENIED entries match the two location permissions; a request for a different number
        // of permissions would not fit this answer.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void grantedPermissionsCallOnGrant() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Granted before the request, so no system prompt is shown and onGrant runs at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        request(Permission.CAMERA, activity);

        assertEquals(Collections.singletonList("grant"), calls);
        assertTrue(Permission.CAMERA.isGranted(activity));
    }

    @Test
    public void aDenialCallsOnRevokeOrOnDoNotRequestWhenTheSystemWillNotAskAgain() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With the rationale flag true on both, a denial means the system may ask again, so
        // onRevoke runs.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, true);

        // A second request while the first is pending is dropped.
        request(Permission.LOCATION, activity);
        // Only one revoke is recorded afterwards, so this overlapping request produces no callback
        // of its own.
        request(Permission.LOCATION, activity);
        deny(activity);
        assertEquals(Collections.singletonList("revoke"), calls);

        // The next screen asks again; the system will not ask for COARSE any more.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // One permission the system will not ask for again is enough to send the whole denied
        // list, FINE and COARSE, to the third callback instead of onRevoke.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, false);
        request(Permission.LOCATION, activity);
        deny(activity);
        assertEquals(Arrays.asList("revoke", "blocked " + Arrays.asList(FINE, COARSE)), calls);
        assertFalse(Permission.LOCATION.isGranted(activity));
    }

    @Test
    public void theDenialDialogListsTheDeniedPermissionsAndLeadsToSettings() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        AppDialog.DENIAL_PERMISSION.show(activity,
                () -> { calls.add("settings"); return Unit.INSTANCE; },
                () -> { calls.add("finish"); return Unit.INSTANCE; },
                Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // CAMERA maps to the camera label and WRITE_EXTERNAL_STORAGE to the save label; they are
        // joined by a comma and space, then a space and the denial text follow.
        assertEquals(activity.getString(R.string.camera) + ", " + activity.getString(R.string.save) + " "
                + activity.getString(R.string.permission_deny_desc), message);

        // The positive button runs only the settings callback, never the finish one, and the
        // dialog then reports that it is not showing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("settings"), calls);
        assertFalse(AppDialog.DENIAL_PERMISSION.isShowing());
    }

    @Test
    public void aListOfReadStorageAloneGivesAnEmptyHeader() {
        // A list holding only READ_EXTERNAL_STORAGE yields an empty message rather than a label.
        assertEquals("", PermissionMessages.buildPermissionMessage(
                Collections.singletonList(Manifest.permission.READ_EXTERNAL_STORAGE)).toString());
    }
}
