/*
 * Sends NavigationTarget objects through the Navigator singleton and reads back the intents the
 * activity started from its shadow. A target opened for a result carries its own id or requestCode
 * as the request code, and the test checks those codes. Going home and changing the language both
 * reopen FrontActivity, but with different flags.
 */
package com.dorvira.picnic.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dorvira.picnic.ui.front.FrontActivity;
import com.dorvira.picnic.ui.thanks.ThanksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job: navigation targets become the right intents and request codes. The settings, review and front
 * screens' tests cover the targets they open; these are the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    @Test
    public void permissionSettingsComeBackWithTheCodesTheScreensWaitFor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.INSTANCE.navigate(activity, NavigationTarget.HM_ENABLE_ESSENTIAL_PERMISSION.INSTANCE);
        // Each call pops the next recorded start, so the second call further down sees the
        // AppSettings start and not this one.
        ShadowActivity.IntentForResult appDetails = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appDetails.intent.getAction());
        // The settings screen is aimed at this app through a package URI built from its package
        // name.
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), appDetails.intent.getData());
        // The request code is the target's id, which is what the waiting screen compares in its
        // result.
        assertEquals(NavigationTarget.HM_ENABLE_ESSENTIAL_PERMISSION.INSTANCE.getId(), appDetails.requestCode);

        // AppSettings goes through navigateToActivityForResult and takes its code from
        // requestCode(), not getId().
        Navigator.INSTANCE.navigateToActivityForResult(activity, NavigationTarget.AppSettings.INSTANCE);
        ShadowActivity.IntentForResult storage = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, storage.intent.getAction());
        assertEquals(NavigationTarget.AppSettings.INSTANCE.requestCode(), storage.requestCode);
    }

    @Test
    public void homeBringsBackTheFrontScreenAndALanguageChangeRestartsTheTask() {
        ThanksActivity activity = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        // navigateHome both finishes this screen and starts FrontActivity with CLEAR_TOP, so an
        // existing front screen is brought back.
        activity.navigateHome();
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrontActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Navigator.INSTANCE.navigate(activity, NavigationTarget.Language.INSTANCE);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrontActivity.class.getName(), restart.getComponent().getClassName());
        // Masking with both flags and comparing to both requires that each one is set, whatever
        // other flags the intent has.
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, restart.getFlags() & task);
    }
}
