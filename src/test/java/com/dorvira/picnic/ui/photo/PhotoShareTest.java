/*
 * Opens PhotoShareActivity from an ACTION_SEND intent carrying a file URI, then checks the screen
 * it builds, its window flags while a save runs, and what happens to the shared file. The photo
 * controller is reset first, then the activity goes through setup, and the looper is pumped until
 * queued work has run. Finally the activity is torn down, and that step must delete the file.
 */
package com.dorvira.picnic.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.dorvira.picnic.App;
import com.dorvira.picnic.model.CameraOptions;
import com.dorvira.picnic.ui.photo.share.PhotoShareActivity;
import com.tianmei.xj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * A picture shared into the app (ACTION_SEND image/* with EXTRA_STREAM) opens as one page in
 * filter mode; when the screen goes, the cached copy of the shared picture is deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShareTest {

    @Test
    public void sharedPictureOpensAsOnePageInFilterModeAndCacheIsDeleted() throws Exception {
        // A fresh process's hub: viewers left open by earlier tests must not answer its events.
        ReflectionHelpers.setStaticField(App.class, "photoController", null);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so its checks during creation already see both
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shared picture sits in the app's cache directory; the test expects it to survive
        // while the screen is open and be gone after destroy.
        File shared = new File(app.getCacheDir(), "shared.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(shared)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // setClass aims the intent straight at the activity; the type and EXTRA_STREAM identify
        // the picture being shared.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setClass(app, PhotoShareActivity.class)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        ActivityController<PhotoShareActivity> controller =
                Robolectric.buildActivity(PhotoShareActivity.class, send).setup();
        // Five rounds each move the main looper 300 ms ahead and sleep 30 ms of real time, so work
        // finished on other threads can post back and then run.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }

        ViewPager pager = controller.get().findViewById(R.id.photoViewPager);
        // One shared picture gives exactly one page.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(CameraOptions.FilterListState.OPEN, App.getPhotoController().getOpenState());
        assertTrue(shared.exists());

        // While the edit is saved, the screen stays on and still takes touches.
        App.getPhotoController().notifySaveStarted(shared.getPath());
        int flags = controller.get().getWindow().getAttributes().flags;
        // Each bit is tested on its own: keep-screen-on must be set and not-touchable clear,
        // whatever other flags the window carries.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Destroy runs after pause and stop, as a real close would, and the cached copy must be
        // deleted along this path.
        controller.pause().stop().destroy();
        assertFalse(shared.exists());
    }
}
