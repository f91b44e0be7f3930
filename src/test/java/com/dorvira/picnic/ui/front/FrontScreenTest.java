package com.dorvira.picnic.ui.front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Job: the front (launcher) screen and its three buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class FrontScreenTest {

    @Before
    public void setUp() {
        // The host plays any video: the intro video is a placeholder.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private FrontActivity start() {
        FrontActivity activity = Robolectric.buildActivity(FrontActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void showsTheFrontScreen() {
        FrontActivity activity = start();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frontFragment);
        assertTrue(fragment instanceof FrontFragment);
        String title = ((TextView) activity.findViewById(R.id.title)).getText().toString();
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.front_titles)).contains(title));
        assertNotNull(activity.findViewById(R.id.video));
        // The front-visit event was reported.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("event FM02_Front_View")));
    }

    @Test
    public void settingsOpensTheSettingsScreen() {
        FrontActivity activity = start();
        activity.findViewById(R.id.setting).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(NavigationTarget.Setting.INSTANCE.getRequestCode(), started.requestCode & 0xffff);
    }

    @Test
    public void cameraOpensTheCameraScreen() {
        FrontActivity activity = start();
        activity.findViewById(R.id.camera).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HomeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(NavigationTarget.Camera.INSTANCE.getRequestCode(), started.requestCode & 0xffff);
    }

    @Test
    public void galleryOpensTheGalleryWithTheCaller() {
        FrontActivity activity = start();
        activity.findViewById(R.id.gallery).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(FrontActivity.class, started.intent.getSerializableExtra("CALLER_CLASS"));
    }

    @Test
    public void aSecondLauncherCopyOverARunningTaskCloses() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<FrontActivity> controller = Robolectric.buildActivity(FrontActivity.class, launcher);
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();

        assertTrue(controller.get().isFinishing());
    }
}
