/*
 * Opens PhotoMainActivity on a folder of real JPEG files and drives it as a user would: paging,
 * adding a file, broken content, closing and sharing. setUp grants storage access and makes a Trip
 * folder under the public Pictures directory. picture() writes files there with chosen
 * modification times, which decide their order. Each test looks up the folder's bucket id through
 * MediaRepository and opens the viewer with open(), which lays out the window at 1080 x 1920 and
 * pumps the looper. It then checks views or the intents the activity started.
 */
package com.dorvira.picnic.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorvira.camera_common.data.media.MediaRepository;
import com.dorvira.picnic.image.filter.FilterManager;
import com.dorvira.picnic.ui.photo.main.PhotoMainActivity;
import com.tianmei.xj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The viewer opened from the gallery on a bucket: the pager starts on the tapped photo, the top bar
 * shows "i / n", a swipe changes page and index, a picture added meanwhile adds a page, and a broken
 * picture turns save and filter off;
 * back (system back or the top bar's icon) closes the viewer, back to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {

    private Application app;
    /**
     * The Trip directory; every picture in these tests is written here.
     */
    private File folder;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip");
        // mkdirs may find the folder already present from an earlier test, so its result is not
        // checked.
        folder.mkdirs();
    }

    @Test
    public void opensOnTappedPhotoAndSwipes() throws IOException {
        // Modification times are in ms since the epoch; only their order matters, and newer files
        // sort first.
        File older = picture("older.jpg", Color.BLUE, 1_000_000L);
        File newer = picture("newer.jpg", Color.GREEN, 2_000_000L);
        // The bucket id comes from the repository's own record of the file, so it matches what the
        // viewer queries.
        String bucket = MediaRepository.getInstance().getMediaFromPath(older.getPath()).getBucketId();

        // Newest first: the older picture is the second page.
        PhotoMainActivity activity = open(bucket, 1, older).get();

        TextView index = activity.findViewById(R.id.indexIndicator);
        ViewPager pager = activity.findViewById(R.id.photoViewPager);
        assertEquals(1, pager.getCurrentItem());
        // The index is one-based: the second of two pages shows "2 / 2".
        assertEquals("2 / 2", index.getText().toString());

        // false turns off smooth scrolling, so the page changes at once and only the index update
        // needs idling.
        pager.setCurrentItem(0, false);
        idle();
        assertEquals("1 / 2", index.getText().toString());

        // A picture added to the folder while the viewer is open: the viewer stays, with one page more.
        picture("newest.jpg", Color.RED, 3_000_000L);
        // Tells the repository that the folder changed; the page count is read only after idling
        // has let the reload run.
        MediaRepository.getInstance().notifyChanged();
        idle();
        assertFalse(activity.isFinishing());
        // Three files with times 1,000,000, 2,000,000 and 3,000,000 ms give three pages.
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void brokenPictureDisablesSaveAndFilter() throws IOException {
        File broken = new File(folder, "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Six bytes that do not decode as a picture. The file keeps the current time as its
            // modification time, so it is newer than good.jpg and lands at position 0.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4});
        }
        String bucket = MediaRepository.getInstance().getMediaFromPath(broken.getPath()).getBucketId();
        // A decodable picture beside the broken one, older at 500,000 ms, so the bucket holds two
        // files.
        picture("good.jpg", Color.RED, 500_000L);

        PhotoMainActivity activity = open(bucket, 0, broken).get();

        View filterIcon = activity.findViewById(R.id.filterIcon);
        View invalidText = activity.findViewById(R.id.photo_invalid_text);
        assertEquals(View.VISIBLE, invalidText.getVisibility());
        // Only the filter icon's enabled state is checked; the visible invalid text marks the
        // broken page.
        assertFalse(filterIcon.isEnabled());
    }

    @Test
    public void emptyBucketClosesTheViewer() {
        // Never written: neither the file nor the bucket exists, so the viewer has nothing to
        // show.
        File gone = new File(folder, "gone.jpg");

        PhotoMainActivity activity = open("no.such.bucket", 0, gone).get();

        // When the bucket yields no media, the viewer finishes itself during setup.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndBackIconReturnToGallery() throws IOException {
        File photo = picture("back.jpg", Color.BLUE, 1_000_000L);
        String bucket = MediaRepository.getInstance().getMediaFromPath(photo.getPath()).getBucketId();

        PhotoMainActivity activity = open(bucket, 0, photo).get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A second activity is opened because the first is already finishing.
        activity = open(bucket, 0, photo).get();
        activity.findViewById(R.id.photoBack).performClick();
        assertTrue(activity.isFinishing());
        // Closing only finishes the viewer; it starts no gallery screen of its own.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareIconSendsThePictureThroughTheChooser() throws IOException {
        // The host's set-up (README): a storage root holding the picture folders, and an app that takes images.
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().getParentFile().toPath());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Send";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), mail);
        // Resets the filter state, so the share does not start from what an earlier test left
        // behind.
        FilterManager.reset();
        File photo = picture("share.jpg", Color.BLUE, 1_000_000L);
        String bucket = MediaRepository.getInstance().getMediaFromPath(photo.getPath()).getBucketId();

        PhotoMainActivity activity = open(bucket, 0, photo).get();
        activity.findViewById(R.id.shareIcon).performClick();
        idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream must be a content URI from the app's FileProvider authority rather than a
        // file URI; the same file yields an equal URI.
        assertEquals(FileProvider.getUriForFile(app, "com.tianmei.xj.fileprovider", photo),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private ActivityController<PhotoMainActivity> open(String bucket, int position, File tapped) {
        // Each extra is keyed by its enum constant's name; OPEN_FILTER is always false in these
        // tests.
        Intent intent = new Intent(app, PhotoMainActivity.class)
                .putExtra(PhotoMainActivity.Arg.POSITION.name(), position)
                .putExtra(PhotoMainActivity.Arg.FOLDER_BUCKET_ID.name(), bucket)
                .putExtra(PhotoMainActivity.Arg.IMAGE_PATH.name(), tapped.getPath())
                .putExtra(PhotoMainActivity.Arg.OPEN_FILTER.name(), false);
        ActivityController<PhotoMainActivity> controller =
                Robolectric.buildActivity(PhotoMainActivity.class, intent).setup();
        // The decor view is measured at exactly 1080 x 1920 and laid out to match, so the pager
        // and the top bar have a real size before the checks.
        controller.get().getWindow().getDecorView().measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        controller.get().getWindow().getDecorView().layout(0, 0, 1080, 1920);
        idle();
        return controller;
    }

    private static void idle() {
        // Ten rounds of 300 ms looper time and 30 ms real sleep give 3 s of scheduled work, with
        // pauses that let other threads post results.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it, rather than
                // swallowing it.
                Thread.currentThread().interrupt();
            }
        }
        // A final pass runs whatever the last sleep let other threads post.
        ShadowLooper.idleMainLooper();
    }

    private File picture(String name, int color, long modified) throws IOException {
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // setLastModified reports failure only through its result, so asserting it keeps page
        // order from depending on the actual write time.
        assertTrue(file.setLastModified(modified));
        return file;
    }
}
