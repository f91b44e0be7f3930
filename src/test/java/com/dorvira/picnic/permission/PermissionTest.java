package com.dorvira.picnic.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * Job: runtime permissions through the RxPermissions stand-in, and the denial dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void grantedPermissionsCallOnGrant() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<String> calls = new ArrayList<>();

        Permission.CAMERA.request(activity,
                () -> { calls.add("grant"); return Unit.INSTANCE; },
                () -> { calls.add("revoke"); return Unit.INSTANCE; },
                names -> { calls.add("blocked " + names); return Unit.INSTANCE; });

        assertEquals(Collections.singletonList("grant"), calls);
        assertTrue(Permission.CAMERA.isGranted(activity));
    }

    @Test
    public void aDenialThatMayNotBeAskedAgainCallsOnDoNotRequest() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> calls = new ArrayList<>();

        Permission.LOCATION.request(activity,
                () -> { calls.add("grant"); return Unit.INSTANCE; },
                () -> { calls.add("revoke"); return Unit.INSTANCE; },
                names -> { calls.add("blocked " + names); return Unit.INSTANCE; });
        ShadowLooper.idleMainLooper();

        // The user denies both and the system will not ask again (no rationale to show).
        Fragment asker = activity.getSupportFragmentManager().findFragmentByTag("RxPermissions");
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        asker.onRequestPermissionsResult(42, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals(Collections.singletonList("blocked " + Arrays.asList(asked)), calls);
    }

    @Test
    public void theDenialDialogListsTheDeniedPermissionsAndLeadsToSettings() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> calls = new ArrayList<>();

        AppDialog.DENIAL_PERMISSION.show(activity,
                () -> { calls.add("settings"); return Unit.INSTANCE; },
                () -> { calls.add("finish"); return Unit.INSTANCE; },
                Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.startsWith(activity.getString(R.string.camera) + ", " + activity.getString(R.string.save)));
        assertTrue(message.endsWith(activity.getString(R.string.permission_deny_desc)));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("settings"), calls);
        assertTrue(!AppDialog.DENIAL_PERMISSION.isShowing());
    }

    @Test
    public void aListOfReadStorageAloneGivesAnEmptyHeader() {
        assertEquals("", PermissionMessages.buildPermissionMessage(
                Collections.singletonList(Manifest.permission.READ_EXTERNAL_STORAGE)).toString());
    }
}
