/*
 * Opens PhotoMainActivity on a small blue JPEG written to the public Pictures/Sky folder and
 * exercises filter mode through the shared App.getPhotoController(). openPhoto gives the package a
 * signing certificate, writes the file, finds its bucket through MediaRepository, and passes
 * position, bucket and path as extras. layout forces a 1080 x 1920 measure and layout several
 * times with looper runs between them, so that posted work can size the views. Renderer state is
 * read and driven by reflection, and tearDown destroys the screen so that it unregisters from the
 * shared controller.
 */
package com.dorvira.picnic.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvira.camera_common.data.media.MediaRepository;
import com.dorvira.picnic.App;
import com.dorvira.picnic.model.CameraOptions;
import com.dorvira.picnic.image.filter.FilterManager;
import com.dorvira.picnic.model.filter.Filter;
import com.dorvira.picnic.ui.filter.SlideDirection;
import com.dorvira.picnic.ui.filter.view.offscreen.OffscreenFilterView;
import com.dorvira.picnic.ui.photo.main.PhotoMainActivity;
import com.tianmei.xj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Filter mode on the viewer: the filter icon opens it and the photo is shown through the offscreen
 * filter view; a filter picked in the strip is applied to that view (the photo screen's filter
 * state changes to it); with that edit unsaved, the icon asks before closing. Holding on the
 * picture shows the original until release; a tap toggles full screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFilterModeTest {

    /**
     * Written by openPhoto and compared with the working image path of the filter view.
     */
    private File photo;
    /**
     * Kept so that tearDown can destroy the screen whichever test opened it.
     */
    private ActivityController<PhotoMainActivity> controller;

    @After
    public void tearDown() {
        // The photo controller outlives the test: the screen must unregister from it, as on leaving.
        controller.pause().stop().destroy();
    }

    @Test
    public void filterIconOpensFilterViewAndPickedFilterIsApplied() throws Exception {
        PhotoMainActivity activity = openPhoto();
        // Filter mode starts closed on a freshly opened photo.
        assertEquals(CameraOptions.FilterListState.CLOSE, App.getPhotoController().getOpenState());

        activity.findViewById(R.id.filterIcon).performClick();
        layout(activity);

        assertEquals(CameraOptions.FilterListState.OPEN, App.getPhotoController().getOpenState());
        ViewGroup container = activity.findViewById(R.id.glsContainer);
        // The container holds exactly one child, the offscreen filter view, working on the written
        // file.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof OffscreenFilterView);
        assertEquals(photo.getPath(), ((OffscreenFilterView) container.getChildAt(0)).getWorkingImagePath());

        FilterManager photoFilters = FilterManager.getOriginal();
        // Index 1 picks the second filter of the list. It is announced through the controller as a
        // pick from the strip would be.
        String name = photoFilters.getFilterNames().get(1);
        Filter picked = photoFilters.getFilterMap().get(name).second;
        App.getPhotoController().notifyFilterChanged(1, picked, SlideDirection.NEXT);
        idle();
        assertEquals(name, FilterManager.getOriginal().getCurrentFilter().second.getNickname());

        // The edit is not saved, so closing asks first.
        activity.findViewById(R.id.filterIcon).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog must be showing and the mode still OPEN, because closing waits for the
        // answer.
        assertEquals(CameraOptions.FilterListState.OPEN, App.getPhotoController().getOpenState());
    }

    @Test
    public void holdShowsOriginalAndTapTogglesFullScreen() throws Exception {
        PhotoMainActivity activity = openPhoto();
        activity.findViewById(R.id.filterIcon).performClick();
        layout(activity);
        activity.onWindowFocusChanged(true);
        // The renderer is private to the filter view, so it is read by reflection.
        Object renderer = ReflectionHelpers.getField(
                ((ViewGroup) activity.findViewById(R.id.glsContainer)).getChildAt(0), "renderer");
        View top = activity.findViewById(R.id.topMenuContainer);
        // The host's GL thread reports the first frame (GL does not run here).
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(renderer, "listener"), "onFrameRendered");
        idle();

        // Holding on the picture bypasses the filter (the original shows) until the finger lifts.
        long down = touch(activity, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        idle();
        // bypassSecondFilter stays true while the finger is down and false after the finger lifts.
        assertTrue(ReflectionHelpers.<Boolean>getField(renderer, "bypassSecondFilter"));
        touch(activity, MotionEvent.ACTION_UP, down);
        idle();
        assertFalse(ReflectionHelpers.<Boolean>getField(renderer, "bypassSecondFilter"));
        // The hold must not count as a tap, so the menus stay visible.
        assertEquals(View.VISIBLE, top.getVisibility());

        // A tap hides the menus (full screen), the next one brings them back.
        Thread.sleep(600);
        for (int visibility : new int[]{View.INVISIBLE, View.VISIBLE}) {
            down = touch(activity, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
            touch(activity, MotionEvent.ACTION_UP, down);
            idle();
            idle();
            assertEquals(visibility, top.getVisibility());
            assertEquals(visibility, activity.findViewById(R.id.bottomMenuContainer).getVisibility());
        }
        // The taps change only the menus, and the view mode stays FILTER_ON.
        assertEquals(CameraOptions.ViewMode.FILTER_ON, App.getPhotoController().getViewMode());
    }

    private static long touch(PhotoMainActivity activity, int action, long down) {
        View photo = activity.findViewById(R.id.photoViewContainer);
        // The touch lands at the horizontal centre and a third of the way down the photo. The down
        // time passed in ties an UP to its DOWN as one gesture.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                photo.getWidth() / 2f, photo.getHeight() / 3f, 0);
        activity.dispatchTouchEvent(event);
        // The event is recycled once it has been dispatched, and the down time is returned for the
        // matching UP.
        event.recycle();
        return down;
    }

    private PhotoMainActivity openPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The filter pipeline reads the signing certificate: give the package one, as a signed install has.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("308201a2a003020102020900c0ffee0123456789")};
        // The folder may not exist yet, and mkdirs creates it along with any missing parents.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sky");
        folder.mkdirs();
        photo = new File(folder, "sky.jpg");
        // A 64 x 48 image filled with blue is written as a JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The bucket id comes from MediaRepository's entry for the file's path.
        String bucket = MediaRepository.getInstance().getMediaFromPath(photo.getPath()).getBucketId();
        Intent intent = new Intent(app, PhotoMainActivity.class)
                .putExtra(PhotoMainActivity.Arg.POSITION.name(), 0)
                .putExtra(PhotoMainActivity.Arg.FOLDER_BUCKET_ID.name(), bucket)
                .putExtra(PhotoMainActivity.Arg.IMAGE_PATH.name(), photo.getPath());
        controller = Robolectric.buildActivity(PhotoMainActivity.class, intent).setup();
        layout(controller.get());
        return controller.get();
    }

    private static void layout(PhotoMainActivity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // Eight passes of measure, layout and idle let views that size themselves from posted work
        // settle.
        for (int i = 0; i < 8; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            idle();
        }
    }

    private static void idle() throws InterruptedException {
        // Runs what falls due within 300 ms of looper time, sleeps 50 ms so that background
        // threads can post, and then runs what they posted.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }
}
