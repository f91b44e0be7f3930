/*
 * Checks that the photo editor's offscreen filter view decodes a JPEG from disk, reports the size
 * it will draw at, and builds a filter pipeline only once a real filter is set. The view loads off
 * the main thread and reports through its listener. The test therefore polls the main looper until
 * a size or a message arrives. Native graphics mode lets real bitmap decoding run.
 */
package com.dorvira.picnic.ui.filter;

import android.app.Activity;
import android.util.Size;

import com.dorvira.picnic.image.filter.FilterManager;
import com.dorvira.picnic.model.filter.Filter;
import com.dorvira.picnic.ui.filter.view.offscreen.FilterViewContract;
import com.dorvira.picnic.ui.filter.view.offscreen.OffscreenFilterView;
import com.dorvira.picnic.ui.filter.view.task.FilterScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Job 4 in the photo editor: a picked filter is built and handed to the still photo's filter view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OffscreenFilterViewTest {

    @Before
    public void setUp() {
        // Robolectric keeps shadow package state per test, so a signature is set on the mutable
        // package info before each test.
        android.content.pm.PackageInfo info = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new android.content.pm.Signature[] { new android.content.pm.Signature("308201a2a003020102020900c0ffee0123456789") };
        // FilterManager's state is static, so it is reset to make the photo state start on
        // Original.
        FilterManager.reset();
    }

    @Test
    public void photoIsDecodedSizedAndGivenThePickedFilter() throws Exception {
        // The JPEG is written with the JVM's ImageIO into the app's cache directory. A 400x300
        // blank image is enough, because only its size matters here.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // A real JPEG file, as the camera or gallery would give.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "jpg", photo);
        List<Size> sizes = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With 200x200 bounds and a 400x300 photo, the limiting side gives a scale of 200/400 =
        // 0.5, so the expected size is 200x150.
        OffscreenFilterView view = new OffscreenFilterView(activity, FilterScreen.PHOTO, photo.getPath(), new Size(200, 200), 0,
                new FilterViewContract.FilterListener() {
                    @Override public void onFilterSizeChanged(Size size) { sizes.add(size); }
                    @Override public void markFilterReady() { }
                    @Override public void onMessage(String msg) { messages.add(msg); }
                });
        // The loop polls up to 250 times at 20 ms, about five seconds, and stops as soon as either
        // list fills. A message also ends the wait, and its text becomes the failure message of
        // the next assertion.
        for (int i = 0; i < 250 && sizes.isEmpty() && messages.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(messages.toString(), 1, sizes.size());
        assertEquals(new Size(200, 150), sizes.get(0));
        assertEquals(photo.getPath(), view.getWorkingImagePath());
        assertNull(view.getPipeline());   // the photo state starts on Original

        // Setting Mellow both creates a pipeline and makes Mellow the current filter of the
        // Original state. The view therefore writes its choice back into the shared FilterManager.
        Filter mellow = FilterManager.getOriginal().getFilterMap().get("Mellow").second;
        view.setFilter(mellow);
        assertNotNull(view.getPipeline());
        assertEquals("Mellow", FilterManager.getOriginal().getCurrentFilter().second.getNickname());

        // release is called last, after every read of the view.
        view.release();
    }
}
