/*
 * Opens FrontActivity under Robolectric and checks its fragment, title, button navigation,
 * analytics logging, settings badge, and the guard against a second launcher copy. Navigation is
 * read from Robolectric's record of started activities. Analytics is read from ShadowLog under the
 * FirebaseAnalytics tag, where each event line begins with "event " and the event name. The badge
 * test changes the app-wide user settings and a system property, and restores both at the end.
 */
package com.dorvira.picnic.ui.front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvira.picnic.App;
import com.dorvira.picnic.data.preference.AgreeInfo;
import com.dorvira.picnic.permission.NavigationTarget;
import com.dorvira.picnic.ui.gallery.GalleryActivity;
import com.dorvira.picnic.ui.home.HomeActivity;
import com.dorvira.picnic.ui.setting.SettingActivity;
import com.tianmei.xj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

/** Job: the front (launcher) screen, its settings badge and its three buttons. */
@RunWith(RobolectricTestRunner.class)
public class FrontScreenTest {

    @Before
    public void setUp() {
        // Every media source is given a 1000 ms duration and no preparation delay, so any
        // MediaPlayer the front screen starts can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Matching is by prefix, so the event's parameters that follow its name on the log line do not
     * affect the match.
     */
    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("event " + event));
    }

    @Test
    public void showsATitleAndTheButtonsOpenSettingsCameraAndGallery() {
        FrontActivity activity = Robolectric.buildActivity(FrontActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frontFragment);
        assertTrue(fragment instanceof FrontFragment);
        String title = ((TextView) activity.findViewById(R.id.title)).getText().toString();
        // The title is chosen from front_titles, so the test checks only that it belongs to the
        // array, not which entry it is.
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.front_titles)).contains(title));
        assertTrue(logged("FM02_Front_View"));

        activity.findViewById(R.id.setting).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        // FragmentActivity puts the fragment's index in the upper 16 bits of a request code
        // started from a fragment. Masking with 0xffff recovers the code the fragment asked for:
        // for example, index 0 and code 3 arrive as 0x10003 and mask back to 3.
        assertEquals(NavigationTarget.Setting.INSTANCE.getRequestCode(), started.requestCode & 0xffff);
        assertTrue(logged("FM03_Front_Preferences"));

        activity.findViewById(R.id.camera).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HomeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(NavigationTarget.Camera.INSTANCE.getRequestCode(), started.requestCode & 0xffff);
        assertTrue(logged("FM01_Camera"));

        activity.findViewById(R.id.gallery).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(NavigationTarget.Gallery.INSTANCE.getRequestCode(), started.requestCode & 0xffff);
        // The gallery also receives the calling activity's class as a serializable extra, which it
        // uses to know where it was opened from.
        assertEquals(FrontActivity.class, started.intent.getSerializableExtra("CALLER_CLASS"));
        assertTrue(logged("FM01_Gallery"));
    }

    @Test
    public void theSettingsBadgeShowsForAnUnreadNoticeOrAnUncheckedSettingsItem() {
        // The app-wide values are saved first so the test can put them back at the end. With
        // review unchecked, the badge is expected on the first visit.
        AgreeInfo items = App.getUserSettings();
        boolean translations = items.getHelpTranslations(), review = items.getReview(), thanks = items.getSpecialThanksTo();
        items.setHelpTranslations(true);
        items.setReview(false);
        items.setSpecialThanksTo(true);
        ActivityController<FrontActivity> controller = Robolectric.buildActivity(FrontActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ImageView badge = controller.get().findViewById(R.id.setting);
        // getCreatedFromResId reports which drawable resource the image was set from, which tells
        // the badge state apart from the plain button.
        assertEquals(R.drawable.btn_setting_new, shadowOf(badge.getDrawable()).getCreatedFromResId());

        // Every item checked and no notice: the plain button, on the next visit.
        items.setReview(true);
        // The badge is recomputed on resume, so pausing and resuming stands in for a later visit.
        // The same ImageView is read again.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.btn_setting, shadowOf(badge.getDrawable()).getCreatedFromResId());

        // A notice published after the last check.
        System.setProperty("picnic.notices", String.valueOf(App.getCameraSettings().getLastNoticeCheckDate() + 1));
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.btn_setting_new, shadowOf(badge.getDrawable()).getCreatedFromResId());

        // Clearing the property and restoring the three flags keeps this test's changes out of
        // later tests.
        System.clearProperty("picnic.notices");
        items.setHelpTranslations(translations);
        items.setReview(review);
        items.setSpecialThanksTo(thanks);
    }

    @Test
    public void aSecondLauncherCopyOverARunningTaskCloses() {
        // A launcher intent on an activity that is not the task root models a second launcher copy
        // over a running task. Only create runs, and the activity is expected to finish there.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<FrontActivity> controller = Robolectric.buildActivity(FrontActivity.class, launcher);
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();

        assertTrue(controller.get().isFinishing());
    }
}
