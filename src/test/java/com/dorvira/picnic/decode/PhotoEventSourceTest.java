/*
 * Runs the shared PhotoEventSource encoder on real JPEG bytes and a temporary file, and records
 * each listener callback as a fixed label so the order of callbacks can be checked. Either
 * onScanned or onSaveFailed releases the latch, so each test waits for one ending callback before
 * it reads the labels. The label list is copy-on-write because the callbacks may arrive on a
 * thread other than the test's.
 */
package com.dorvira.picnic.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The capture writer: an upright, cropped JPEG in the picture folder, or a failure report.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEventSourceTest {

    /**
     * Labels in arrival order: the successful run expects three labels and the failing run three
     * different ones.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The count of one is released by whichever ending callback comes first, so await returns as
     * soon as the run has finished either way.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    private final PhotoEventSource.PhotoEventListener listener = new PhotoEventSource.PhotoEventListener() {
        @Override
        public void onSaveStarted(String path) {
            events.add("saved");
        }

        @Override
        public void onSaved(String path) {
            // The saved path follows the "loaded:" prefix so the first test can cut it off and
            // open the written file.
            events.add("loaded:" + path);
        }

        @Override
        public void onScanned(String path, long id) {
            events.add("scanned");
            done.countDown();
        }

        @Override
        public void onSaveFailed(String path, String message) {
            events.add("exported");
            done.countDown();
        }

        @Override
        public void onError(String message) {
            events.add("error");
        }
    };

    @Test
    public void encodeWritesUprightSquarePhoto() throws Exception {
        // A landscape sensor frame 1440x1080 from the back camera (sensor 90), saved as 1:1.
        Bitmap frame = Bitmap.createBitmap(1440, 1080, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encoding at quality 90 gives encode real JPEG bytes to decode rather than raw pixels.
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File tmp = File.createTempFile("capture_", ".jpg");

        // The 1440x1080 frame goes in as compressed bytes with a 1080x1080 target; whichever way
        // the 90 turns it (1440x1080 or 1080x1440), a square crop of 1080 fits, so the result must
        // be 1080x1080.
        PhotoEventSource.getInstance().encode(jpeg.toByteArray(), new Size(1440, 1080), new Size(1080, 1080),
                0, 90, false, tmp, listener);

        // The ten-second bound turns a missing ending callback into a failed assertion instead of
        // a hung test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("saved", events.get(0));
        assertTrue(events.get(1).startsWith("loaded:"));
        assertEquals("scanned", events.get(2));
        // Drops the seven characters of "loaded:" to recover the path passed to onSaved.
        File photo = new File(events.get(1).substring("loaded:".length()));
        assertTrue(photo.exists());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the header dimensions, so the check needs no pixel memory.
        bounds.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(photo)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals(1080, bounds.outWidth);
        assertEquals(1080, bounds.outHeight);
        // After a successful save the temporary capture file is gone, so encode removes it itself.
        assertFalse(tmp.exists());
    }

    @Test
    public void encodeOfBrokenDataReportsFailure() throws Exception {
        File tmp = File.createTempFile("capture_", ".jpg");

        // Three bytes cannot be decoded as a JPEG, so the run ends in onSaveFailed and never
        // reaches onScanned.
        PhotoEventSource.getInstance().encode(new byte[]{1, 2, 3}, new Size(1440, 1080), new Size(1080, 1440),
                0, 90, false, tmp, listener);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The start is still reported, then onError, then the failure callback that releases the
        // latch.
        assertEquals("saved", events.get(0));
        assertEquals("error", events.get(1));
        assertEquals("exported", events.get(2));
    }
}
