/*
 * Drives the home camera screen under Robolectric: setUp launches HomeActivity with camera and
 * storage permissions granted and a signing certificate on the package, and the tests then work
 * its CameraFragment through views, keys, gestures, callbacks and the rotation sensor. The helpers
 * find the fragment, its child menu fragments and their views. idle and settle run the main
 * looper, and waitFor polls it for up to eight seconds, because opening the camera and writing
 * photos finish on other threads. Photo tests count the .jpg files in the picture save folder
 * before and after. Tests that change the shared App.getHomeCamera() settings (timer, aspect
 * ratio, flags) set them back at the end, because that state outlives one test.
 */
package com.dorvira.picnic.ui.home.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvira.camera_common.sensor.RotationSensor;
import com.dorvira.camera_common.util.StorageUtil;
import com.dorvira.picnic.App;
import com.dorvira.picnic.analytics.event.ShootingSettingEvent;
import com.dorvira.picnic.model.CameraOptions;
import com.dorvira.picnic.image.filter.FilterManager;
import com.dorvira.picnic.model.filter.Filter;
import com.dorvira.picnic.permission.AppDialog;
import com.dorvira.picnic.ui.base.BaseGestureHandler;
import com.dorvira.picnic.ui.filter.fragment.CameraFilterFragment;
import com.dorvira.picnic.ui.home.HomeActivity;
import com.dorvira.picnic.ui.home.camera.top.MenuTopFragment;
import com.dorvira.picnic.ui.home.camera.preview.CameraStateListener;
import com.dorvira.picnic.ui.setting.SettingTestSupport;
import com.tianmei.xj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The camera screen's jobs, driven through HomeActivity with the stand-in camera of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {

    /**
     * Kept so that a test can pause, stop and destroy the first screen before it builds a second
     * one.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The filter pipeline reads the signing certificate, as a signed install has one.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("308201a2a003020102020900c0ffee0123456789")};
        // setup() takes the activity through create, start and resume. Window focus is given
        // separately, and deniedPermissionsShowAppDialog shows that a focus change is what leads
        // to the permission request.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        // Drains the work that was posted during startup so each test begins from a settled
        // screen.
        idle();
    }

    @Test
    public void opensCameraScreenWithItsMenus() {
        CameraFragment camera = camera();
        assertNotNull(camera);
        // The layout depends on the shared aspect ratio (full screen or 3:4), so the expected
        // layout is chosen from that current state and not fixed.
        int expected = App.getHomeCamera().getAspectRatio().isFullScreen() ? R.layout.home_camera_full : R.layout.home_camera_3_4;
        assertEquals(expected, camera.getLayoutResId());
        assertTrue(child(R.id.topMenuContainer) instanceof MenuTopFragment);
        assertTrue(child(R.id.moreMenuContainer) instanceof com.dorvira.picnic.ui.home.camera.more.MoreMenuFragment);
        assertTrue(child(R.id.bottomMenuContainer) instanceof com.dorvira.picnic.ui.home.camera.menu.CameraMenuFragment);
        assertTrue(child(R.id.filterMenuContainer) instanceof CameraFilterFragment);
        assertTrue(camera.isCameraShown());
    }

    @Test
    public void controlsEnableOnceCameraReportsOpenAndRatio() {
        // The controls start disabled and enable only after the camera reports that it is open and
        // has a ratio, so this waits across threads.
        waitFor(() -> find(R.id.shutter).isEnabled());
        assertTrue(find(R.id.rotate).isEnabled());
        assertTrue(find(R.id.gallery).isEnabled());
    }

    @Test
    public void cameraErrorShowsDialogAndFinishes() {
        // Calls the error callback directly, as the camera would on failure.
        CameraStateListener.create(camera(), null).onCameraError("no camera");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // button1 is the dialog's positive button, and pressing it must finish the activity.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shutterTapWritesPhotoAndReturnsToReady() {
        waitFor(() -> find(R.id.shutter).isEnabled());
        int before = photoCount();
        find(R.id.shutter).performClick();
        idle();
        // The shutter is disabled at once while the capture is in flight. The wait then needs both
        // the new file and the shutter enabled again.
        assertFalse(find(R.id.shutter).isEnabled());
        waitFor(() -> photoCount() == before + 1 && find(R.id.shutter).isEnabled());
    }

    @Test
    public void volumeKeyTakesPhoto() throws InterruptedException {
        waitFor(() -> find(R.id.shutter).isEnabled());
        int before = photoCount();
        // One press and release of the key, the release once the photo is written: one photo.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The photo is awaited while the key is still down, so a photo taken on the release would
        // show up as a second file.
        waitFor(() -> photoCount() == before + 1 && find(R.id.shutter).isEnabled());
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        // Real time passes so that any capture started by the release could finish. The count
        // staying at before + 1 shows that the release did not shoot.
        Thread.sleep(1000);
        idle();
        assertEquals(before + 1, photoCount());
    }

    @Test
    public void tenSecondTimerIsReportedAsTen() {
        App.getHomeCamera().setTimer(CameraOptions.TimerDelay.TEN);
        ShadowLog.clear();
        ShootingSettingEvent.Companion.logTimerSetting(activity);
        // The timer is reset before the assertion so that a failing assertion cannot leave TEN set
        // for later tests.
        App.getHomeCamera().setTimer(CameraOptions.TimerDelay.ZERO);
        // ShadowLog was cleared just before, so only this call's event can match.
        assertTrue(SettingTestSupport.logged("_Timer_SS {value=10}"));
    }

    @Test
    public void timerCountdownIsCancelledByBackKey() throws Exception {
        waitFor(() -> find(R.id.shutter).isEnabled());
        App.getHomeCamera().setTimer(CameraOptions.TimerDelay.THREE);
        int before = photoCount();
        find(R.id.shutter).performClick();
        // The countdown shows 3, 2, 1 (the timer setting itself shows "3s").
        waitFor(() -> ((TextView) find(R.id.cameraTimer)).getText().toString().matches("[1-3]"));
        // The back key is handed straight to the fragment's key listener, and true means that it
        // consumed the key.
        assertTrue(camera().onKey(null, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertTrue(find(R.id.shutter).isEnabled());
        // 3.5 s is longer than the three-second countdown, so if the cancel had failed a photo
        // would exist by now.
        Thread.sleep(3500);
        idle();
        assertEquals(before, photoCount());
        App.getHomeCamera().setTimer(CameraOptions.TimerDelay.ZERO);
    }

    @Test
    public void rotateButtonSwitchesLensWithFlashOff() {
        waitFor(() -> find(R.id.rotate).isEnabled());
        // Flash is turned on first so the test can show that the lens switch forces it off.
        App.getHomeCamera().setFlash(CameraOptions.FlashMode.ON);
        find(R.id.rotate).performClick();
        idle();
        assertEquals(CameraOptions.LensFacing.FRONT, App.getHomeCamera().getLensFacing());
        assertEquals(CameraOptions.FlashMode.OFF, App.getHomeCamera().getFlash());
        // After the switch the flash control is hidden, as well as the flash being set to OFF.
        assertEquals(View.GONE, find(R.id.flash).getVisibility());
    }

    @Test
    public void moreMenuOpensAndCloses() {
        waitFor(() -> find(R.id.more).isEnabled());
        View moreMenu = child(R.id.moreMenuContainer).getView();
        // The more menu starts hidden as INVISIBLE and not GONE, so its view keeps its place.
        assertEquals(View.INVISIBLE, moreMenu.getVisibility());
        find(R.id.more).performClick();
        idle();
        assertEquals(View.VISIBLE, moreMenu.getVisibility());
        find(R.id.timer).performClick();
        // One tap from ZERO moves the timer to THREE. This relies on the other tests resetting it
        // to ZERO.
        assertEquals(CameraOptions.TimerDelay.THREE, App.getHomeCamera().getTimer());
        TextView timerLabel = (TextView) find(R.id.cameraTimer);
        assertTrue(timerLabel.isShown() && timerLabel.getAlpha() > 0);
        assertEquals("3s", timerLabel.getText().toString());
        find(R.id.grid).performClick();
        assertEquals(View.VISIBLE, find(R.id.cameraGridView).getVisibility());
        find(R.id.more).performClick();
        idle();
        assertEquals(View.INVISIBLE, moreMenu.getVisibility());
        App.getHomeCamera().setTimer(CameraOptions.TimerDelay.ZERO);
    }

    @Test
    public void tapOnPreviewShowsExposureSlider() {
        waitFor(() -> find(R.id.shutter).isEnabled());
        View preview = find(R.id.cameraView);
        long now = SystemClock.uptimeMillis();
        MotionEvent tap = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                preview.getWidth() / 2f, preview.getHeight() / 2f, 0);
        // A single tap-up at the centre of the preview is passed straight to the gesture callback.
        // It must switch focus off the centre and show the exposure slider.
        assertTrue(camera().onGesture(BaseGestureHandler.GestureAction.ON_SINGLE_TAB_UP, tap, null));
        assertEquals(CameraOptions.FocusMode.NON_CENTER, App.getHomeCamera().getFocus());
        assertEquals(View.VISIBLE, find(R.id.exposureSliderContainer).getVisibility());
        // Dragged to the middle the label reads 0.0 and the camera gets 50; at the top +2.0 and 100.
        View slider = find(R.id.exposureSlider);
        TextView label = (TextView) find(R.id.exposureSliderValue);
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, slider.getHeight() / 2f, 0));
        assertEquals("0.0", label.getText().toString());
        assertEquals(50, App.getHomeCamera().getExposure());
        // y = 0 is the top of the slider, the maximum: the label reads 2.0 and the camera gets
        // exposure 100.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 0, 0));
        assertEquals("2.0", label.getText().toString());
        assertEquals(100, App.getHomeCamera().getExposure());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void ratioMasksCropThePreviewOnOpeningAndAfterEachClick() {
        // The ratio must be in force when the screen opens, so the first activity is torn down,
        // 1:1 is set, and a new one is built.
        controller.pause().stop().destroy();
        App.getHomeCamera().setAspectRatio(CameraOptions.AspectRatio.RATIO_1_1);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        // 1080 x 1920: the 3:4 preview is 1440 high, the square 180..1260 of it; the preview shows again each time.
        int[][] masks = {{180, 1260}, {0, 1440}, {0, 1920}, {180, 1260}};
        for (int i = 0; i < masks.length; i++) {
            if (i > 0) find(R.id.aspectRatio).performClick();
            settle();
            View top = find(R.id.topHiderContainer), bottom = find(R.id.bottomHiderContainer);
            // The top mask's lower edge is its y plus its height. It must meet the start of the
            // visible area, and the bottom mask must begin where that area ends.
            assertEquals(masks[i][0], (int) (top.getY() + top.getHeight()));
            assertEquals(masks[i][1], (int) bottom.getY());
            // The preview fades while the ratio changes, and an alpha of 1 shows it has come back.
            assertEquals(1f, find(R.id.cameraView).getAlpha(), 0f);
        }
        // Resets the shared ratio that this test changed.
        App.getHomeCamera().setAspectRatio(CameraOptions.AspectRatio.RATIO_FULL);
    }

    @Test
    public void dismissedCoachMarkStaysHiddenOnTheNextCameraScreen() {
        // Only the camera's own flag counts: the editor's, already dismissed, doesn't hide it.
        App.getUserSettings().setPhotoCoachMark(true);
        App.getUserSettings().setHomeCoachMark(false);
        waitFor(() -> find(R.id.filter).isEnabled());
        // The list may already be open from shared state, and clicking would close it, so it is
        // opened only when closed.
        if (!App.getHomeCamera().getFilterList().isOpen()) find(R.id.filter).performClick();
        idle();
        View wall = child(R.id.filterMenuContainer).getView().findViewById(R.id.coachMarkWall);
        assertTrue(wall.isShown());
        wall.performClick();
        assertFalse(wall.isShown());
        controller.pause().stop().destroy();
        // A fresh screen reads the saved flag, which shows that the dismissal was stored and not
        // just hidden on one view.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        View next = child(R.id.filterMenuContainer).getView();
        assertEquals(View.INVISIBLE, next.findViewById(R.id.coachMarkWall).getVisibility());
        assertEquals(View.INVISIBLE, next.findViewById(R.id.coachMark).getVisibility());
        // Resets both coach-mark flags for later tests.
        App.getUserSettings().setHomeCoachMark(false);
        App.getUserSettings().setPhotoCoachMark(false);
    }

    @Test
    public void turningTheDeviceTurnsTheLabels() {
        waitFor(() -> find(R.id.shutter).isEnabled());
        // The app's foreground session feeds the sensor to the screens; its detector is static and outlives a test.
        App.startSession();
        // The host's accelerometer: +9.8 along the axis that points up.
        feedAccelerometer(-9.8f, 0);
        // -9.8 on x turns the labels to -90 degrees, and +9.8 on y brings them back to 0.
        assertEquals(-90f, find(R.id.cameraTimer).getRotation(), 0f);
        feedAccelerometer(0, 9.8f);
        assertEquals(0f, find(R.id.cameraTimer).getRotation(), 0f);
    }

    @Test
    public void skyDetectionSetsSkyFlagNotAiSwitch() {
        waitFor(() -> find(R.id.shutter).isEnabled());
        // With AI off no detection runs, so only the final check applies.
        boolean aiMode = App.getHomeCamera().getAiEnabled();
        if (aiMode) {
            // The stand-in's frame goes through the classifier; the verdict shows on the overlay.
            String sky = activity.getString(R.string.sky_real_time_detection_positive);
            String noSky = activity.getString(R.string.sky_real_time_detection_negative);
            TextView result = find(R.id.skyResultView).findViewById(R.id.resultTextView);
            waitFor(() -> result.getText().toString().equals(sky) || result.getText().toString().equals(noSky));
            // The stored flag must agree with the verdict shown on the overlay.
            assertEquals(result.getText().toString().equals(sky), App.getHomeCamera().getSkyDetected());
        }
        // Whatever the detection finds, it must leave the AI switch as it was.
        assertEquals(aiMode, App.getHomeCamera().getAiEnabled());
    }

    @Test
    public void failedSaveShowsToast() {
        // Dispatches the save failure directly, so no capture is needed.
        App.getHomeCamera().dispatchSaveFailed("");
        idle();
        assertEquals(activity.getString(R.string.error_photo_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backButtonReturnsToFrontScreen() {
        find(R.id.back).performClick();
        idle();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // The next screen is checked by its class name.
        assertEquals("com.dorvira.picnic.ui.front.FrontActivity", next.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void filterListTogglesAndSwipeChangesFilter() {
        waitFor(() -> find(R.id.filter).isEnabled());
        // Records the current state, because the shared list state may be open or closed, and the
        // click must flip it.
        boolean open = App.getHomeCamera().getFilterList().isOpen();
        find(R.id.filter).performClick();
        idle();
        assertEquals(!open, App.getHomeCamera().getFilterList().isOpen());
        assertEquals(open ? View.INVISIBLE : View.VISIBLE, child(R.id.filterMenuContainer).getView().getVisibility());
        FilterManager filters = FilterManager.getDaybreak();
        Filter before = filters.getCurrentFilter().second;
        // A swipe to the right goes to the next filter of the list, one to the left back again.
        fling(0.2f, 0.8f);
        // The name animation is started during the fling itself, before any idle.
        assertNotNull(find(R.id.filterNameAnimContainer).getAnimation());
        idle();
        Filter after = filters.getCurrentFilter().second;
        // The modulo wraps around: with 10 filters and the old one at index 9, the next is index
        // 0.
        int next = (filters.getFilterNames().indexOf(before.getNickname()) + 1) % filters.getFilterNames().size();
        assertEquals(filters.getFilterNames().get(next), after.getNickname());
        assertEquals(after.getNickname(), ((TextView) find(R.id.filterNameE)).getText().toString());
        fling(0.8f, 0.2f);
        idle();
        // The opposite swipe must return to the filter that was current before.
        assertEquals(before.getNickname(), filters.getCurrentFilter().second.getNickname());
    }

    @Test
    public void deniedPermissionsShowAppDialog() {
        // Permissions are denied after setUp, and a new focus change makes the screen ask for them
        // again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onWindowFocusChanged(true);
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // Every requested permission is answered as DENIED, with the array as long as the request.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        idle();
        assertTrue(AppDialog.DENIAL_PERMISSION.isShowing());
        // While the denial dialog shows, the volume key is not consumed, so it cannot trigger a
        // shot.
        assertFalse(camera().onKey(null, KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // button2 is the dialog's negative button, and pressing it must finish the activity.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    private CameraFragment camera() {
        // The camera screen is the fragment hosted in cameraContainer.
        return (CameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.cameraContainer);
    }

    private Fragment child(int containerId) {
        // The menus are child fragments of the camera fragment and are found in its child manager
        // by container.
        return camera().getChildFragmentManager().findFragmentById(containerId);
    }

    private View find(int id) {
        // requireView throws if the fragment has no view, so a missing screen fails loudly.
        return camera().requireView().findViewById(id);
    }

    /** A user's quick horizontal swipe across the preview, from/to as fractions of its width. */
    private void fling(float from, float to) {
        View view = camera().requireView();
        // For example, with a width of 1080, from 0.2 to 0.8 runs from 216 through 540 to 864
        // along the vertical middle.
        float w = view.getWidth(), y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * (from + to) / 2, y, 0));
        // The whole gesture lasts 40 ms, fast enough for a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, w * to, y, 0));
    }

    /** The same reading three times, as the orientation is taken once it holds; then the labels turn. */
    private void feedAccelerometer(float x, float y) {
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, y, 0}).build();
        // The RotationSensor singleton is fed directly, with no sensor manager involved.
        for (int i = 0; i < 3; i++) RotationSensor.getInstance(activity).onSensorChanged(event);
        settle();
    }

    /** Runs the main looper through the views' animations. */
    private static void settle() {
        // Ten steps of 100 ms advance the looper's clock by one second, running what falls due at
        // each step.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int photoCount() {
        // Only .jpg names count. listFiles returns null if the folder is missing, which counts as
        // 0.
        File[] files = StorageUtil.getPictureSaveFolder().listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? 0 : files.length;
    }

    private static void idle() {
        // Runs the tasks that are already due without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the camera and the photo writer use other threads. */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline is eight seconds of wall-clock time, because the work being awaited runs on
        // real threads.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                // Sleeping gives the other threads real time between looper runs. The interrupt is
                // rethrown unchecked because the method declares no checked exceptions.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Asserting once more makes a timeout fail the test and not just return.
        assertTrue(condition.getAsBoolean());
    }
}
