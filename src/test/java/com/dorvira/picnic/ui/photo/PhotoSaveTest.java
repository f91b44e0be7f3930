/*
 * Runs a real save through PhotoEventSource and checks both what the photo controller's listeners
 * receive and what ends up on disk. Each test writes a source JPEG and registers three lambdas
 * that turn each event into a string in events. It then starts the save and polls the main looper
 * until the expected number of strings has arrived. The listeners go onto the controller returned
 * by App, which outlives a single test, so tearDown must remove them and reset any filter state a
 * test changed. The media scanner is shadowed so that the "saved" event can be reached at all.
 */
package com.dorvira.picnic.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.dorvira.picnic.App;
import com.dorvira.picnic.decode.PhotoEventSource;
import com.dorvira.picnic.image.filter.FilterManager;
import com.dorvira.picnic.ui.photo.common.PhotoEventReporter;
import com.dorvira.picnic.ui.photo.common.PhotoFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Saving on the photo screen: PhotoEventSource writes the new JPEG and its results come back through
 * PhotoEventReporter to the photo controller's listeners on the main thread: "saving started"
 * (SaveStart), then "saved" (Saved) once the media scanner has indexed the file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoSaveTest.ScanningMediaScanner.class)
public class PhotoSaveTest {

    /** The host's media scanner: reports every file as indexed (Robolectric's own never calls back). */
    @Implements(MediaScannerConnection.class)
    public static class ScanningMediaScanner {
        /**
         * Calls back once per path, synchronously, with the same fixed content URI every time; a
         * null callback just skips the report, and the MIME types are ignored.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                if (callback != null) callback.onScanCompleted(path, Uri.parse("content://media/external/images/media/7"));
            }
        }
    }

    /**
     * JUnit builds a new instance for each test, so each test gets its own list. Strings are
     * appended in the order the listeners run, so index 0 is the first event reported.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Kept as fields so that the exact objects listen() adds can be removed in tearDown; a new
     * lambda would not match on removal.
     */
    private final PhotoFunction.SaveStartListener started = path -> events.add("saving " + path);
    private final PhotoFunction.SavedListener done = path -> events.add("saved " + path);
    /**
     * Records the message, not the path, so a failure reads as "failed <message>".
     */
    private final PhotoFunction.SaveFailListener failed = (path, message) -> events.add("failed " + message);

    @After
    public void tearDown() {
        // Without these removals, the long-lived controller would keep appending to this
        // instance's list during later tests.
        PhotoFunction photo = App.getPhotoController();
        photo.getSaveStartListeners().remove(started);
        photo.getSavedListeners().remove(done);
        photo.getSaveFailListeners().remove(failed);
        // Undoes the filter chosen in saveDrawsThePictureThroughTheEditorsFilter, so the next test
        // starts from the reset filter state.
        FilterManager.reset();
    }

    @Test
    public void saveWritesJpegAndReportsStartThenDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File src = new File(app.getCacheDir(), "source.jpg");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(src)) {
            // A quality-90 JPEG of a 40 x 30 solid picture; only its size and type are checked
            // later, so lossy colours do not matter.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The test never creates the Pictures folder itself, yet expects the file to be there
        // after the save.
        File dst = new File(app.getFilesDir(), "Pictures/saved.jpg");
        listen();

        // Results come back later through the reporter, so the test waits for them instead of
        // checking right after this call.
        PhotoEventSource.getInstance().save(src.getPath(), dst.getPath(), PhotoEventReporter.create());
        // Two events are expected: the start, followed by either saved or failed.
        awaitEvents(2);

        assertEquals("saving " + dst.getPath(), events.get(0));
        assertEquals("saved " + dst.getPath(), events.get(1));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the header: outWidth, outHeight and outMimeType are filled in without
        // decoding pixels, so this checks the 40 x 30 size and JPEG type of the written file.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dst.getPath(), bounds);
        assertEquals(40, bounds.outWidth);
        assertEquals(30, bounds.outHeight);
        assertEquals("image/jpeg", bounds.outMimeType);
    }

    @Test
    public void saveDrawsThePictureThroughTheEditorsFilter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201a2a003020102020900c0ffee0123456789")};
        // Selects the filter stored under "Daybreak" in the original editor's filter map; the
        // map's values are pairs, and applyFilter takes the second part.
        FilterManager.getOriginal().applyFilter(FilterManager.getOriginal().getFilterMap().get("Daybreak").second);
        File src = new File(app.getCacheDir(), "source.jpg");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // A transparent 40 x 30 source; as in the first test, only its size is compared.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File dst = new File(app.getFilesDir(), "Pictures/filtered.jpg");
        listen();
        // Clears the logs produced by the setup, so the loop below collects only what the save
        // draws.
        ShadowLog.clear();

        PhotoEventSource.getInstance().save(src.getPath(), dst.getPath(), PhotoEventReporter.create());
        awaitEvents(2);

        // Only the second event is checked here; a failed save would put "failed ..." in that slot
        // and break this assertion.
        assertEquals("saved " + dst.getPath(), events.get(1));
        List<String> drawn = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FilterApplied")) {
            // Keeps the text after the last dot, so a message ending in a.b.LookupFilter yields
            // LookupFilter; other messages under the tag are ignored.
            if (item.msg.startsWith("Operation Class")) drawn.add(item.msg.substring(item.msg.lastIndexOf('.') + 1));
        }
        // Order matters: exactly these four operations must be logged, in this sequence, with none
        // extra.
        assertEquals(Arrays.asList("DetectFilter", "ReplaceFilter", "AlphaFilter", "LookupFilter"), drawn);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dst.getPath(), bounds);
        assertEquals(40, bounds.outWidth);
        assertEquals(30, bounds.outHeight);
    }

    @Test
    public void unreadableSourceIsReportedAsFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File src = new File(app.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // Three bytes that no decoder accepts as an image.
            out.write(new byte[]{1, 2, 3});
        }
        File dst = new File(app.getFilesDir(), "Pictures/never.jpg");
        listen();

        PhotoEventSource.getInstance().save(src.getPath(), dst.getPath(), PhotoEventReporter.create());
        awaitEvents(2);

        assertEquals("saving " + dst.getPath(), events.get(0));
        // The event text doubles as the assertion message, so if the second event is not a
        // failure, the actual event is shown.
        assertTrue(events.get(1), events.get(1).startsWith("failed "));
    }

    /**
     * Called before each save, so the start event already has a listener when it fires.
     */
    private void listen() {
        PhotoFunction photo = App.getPhotoController();
        photo.getSaveStartListeners().add(started);
        photo.getSavedListeners().add(done);
        photo.getSaveFailListeners().add(failed);
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Gives up after ten seconds of wall time. Each round sleeps 20 ms so other threads can
        // progress, then runs whatever they posted to the main looper.
        long end = System.currentTimeMillis() + 10_000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(events);
        // Requires exactly count events, so extra events fail too, and the list is printed as the
        // message; a timeout also fails here.
        assertEquals(events.toString(), count, events.size());
    }
}
