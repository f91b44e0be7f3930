/*
 * Drives GalleryActivity end to end under Robolectric, using real files in the shared Pictures
 * directory and real storage permissions. setUp writes two small JPEGs into a Trip folder with
 * fixed modification times. open() starts the activity with FrontActivity as its caller and waits
 * for the folder list to fill. Results arrive from background threads through the main looper, so
 * idle() alternates draining the looper with short sleeps. list() lays the window out before each
 * lookup so RecyclerView rows exist. The sky folder source comes from Koin, and the media
 * repository and photo controller are app-wide objects the tests drive directly.
 */
package com.dorvira.picnic.ui.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvira.camera_common.data.media.MediaRepository;
import com.dorvira.picnic.App;
import com.dorvira.picnic.arch.source.SkyFolderSource;
import com.dorvira.picnic.permission.AppDialog;
import com.dorvira.picnic.permission.NavigationTarget;
import com.dorvira.picnic.ui.front.FrontActivity;
import com.dorvira.picnic.ui.gallery.selection.SelectionHolder;
import com.dorvira.picnic.ui.gallery.thumbnail.deco.WrapGridLayoutManager;
import com.dorvira.picnic.ui.photo.SampleImageCache;
import com.dorvira.picnic.ui.photo.main.PhotoMainActivity;
import com.dorvira.picnic.ui.setting.SettingTestSupport;
import com.tianmei.xj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.JvmClassMappingKt;

/**
 * Jobs: the gallery opened with its caller, the storage gate, the folder list (all pictures first,
 * name, count), the 3-column grid with the samples first, picking a folder, opening a photo, the
 * viewer's index reaching the grid, and a media change updating the lists.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryScreenTest {

    private Application app;
    /**
     * This is the folder picture() writes into. mediaChangeUpdatesLists points it at a new Beach
     * folder.
     */
    private File trip;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Granting both storage permissions lets the gallery pass its storage gate. The denied
        // test revokes them again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        trip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip");
        trip.mkdirs();
        // The fixed times make b.jpg newer than a.jpg. pickFolderThenOpenPhoto finds a.jpg at grid
        // position 1, which shows the grid lists newest first: b.jpg at 0, then a.jpg at 1.
        picture("a.jpg", Color.RED, 1_000_000L);
        picture("b.jpg", Color.GREEN, 2_000_000L);
    }

    @Test
    public void listsFoldersAndPictures() {
        // The log is cleared so the sample event check sees only this test's logging.
        ShadowLog.clear();
        GalleryActivity activity = open().get();

        assertEquals(FrontActivity.class, activity.getCallerClass());

        RecyclerView folders = list(activity, R.id.folderContainer);
        // Two folder rows: all pictures first with a count of 2 (a.jpg and b.jpg), then Trip.
        assertEquals(2, folders.getAdapter().getItemCount());
        View first = folders.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(app.getString(R.string.all_picture),
                name(first));
        assertEquals("2", ((TextView) first.findViewById(R.id.gallery_folder_number)).getText().toString());
        View second = folders.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Trip", name(second));

        RecyclerView grid = list(activity, R.id.thumbnailContainer);
        assertTrue(grid.getLayoutManager() instanceof WrapGridLayoutManager);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        int samples = SampleImageCache.INSTANCE.getItems().size();
        // The all-pictures grid holds every sample plus the two pictures, so with three samples it
        // would hold five cells.
        assertEquals(samples + 2, grid.getAdapter().getItemCount());

        assertEquals(app.getString(R.string.all_picture),
                ((TextView) activity.findViewById(R.id.folderName)).getText().toString());
        assertEquals("(2)", ((TextView) activity.findViewById(R.id.imageCount)).getText().toString());

        // Showing the pictures selects none of them; the samples' state is reported as it is.
        assertTrue(SelectionHolder.INSTANCE.getSelectedPaths().isEmpty());
        // The logged value is 1 when the sample bucket total is available and 0 otherwise, so the
        // expected text follows whatever the cache reports.
        assertTrue(SettingTestSupport.logged("GA04_Sample_TS {value=" + (SampleImageCache.INSTANCE.isAvailable("self.bucket.total") ? 1 : 0) + "}"));
    }

    @Test
    public void pickFolderThenOpenPhoto() {
        GalleryActivity activity = open().get();
        RecyclerView folders = list(activity, R.id.folderContainer);

        // The click goes to the row's container view, not the row itself. Idling lets the Trip
        // listing arrive.
        folders.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gallery_holder_container).performClick();
        idle();

        RecyclerView grid = list(activity, R.id.thumbnailContainer);
        // A real folder's grid has only its two pictures and no samples.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.folderName)).getText().toString());

        // Cell 1 of Trip is a.jpg. The viewer intent carries that position, the path and the
        // current bucket id, so the viewer opens on the same picture within the same folder.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gallery_thumbnail_image).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PhotoMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(PhotoMainActivity.Arg.POSITION.name(), -1));
        assertEquals(new File(trip, "a.jpg").getPath(), started.getStringExtra(PhotoMainActivity.Arg.IMAGE_PATH.name()));
        assertEquals(activity.getState().getBucketId(), started.getStringExtra(PhotoMainActivity.Arg.FOLDER_BUCKET_ID.name()));

        // The viewer's page reaches the grid, which keeps that cell in view.
        App.getPhotoController().notifyIndexChanged(0, 2);
        idle();
        // The grid keeps its first cell at the top after the viewer's page change arrives.
        assertEquals(0, ((GridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void skyFolderHeaderShowsItsNameAndCountAndOpensThePicker() throws InterruptedException {
        // The source is fetched from the global Koin context the app was started with, so rows
        // saved here are the ones the gallery reads.
        SkyFolderSource sky = GlobalContext.get().getKoin().get(JvmClassMappingKt.getKotlinClass(SkyFolderSource.class), null, null);
        // Two pictures classified as sky (Room keeps off the main thread).
        Thread save = new Thread(() -> {
            // The saves run on their own thread and are joined before the gallery opens, so both
            // rows exist before the first listing.
            for (String picture : new String[]{"a.jpg", "b.jpg"}) sky.saveSkyInference(new File(trip, picture).getPath(), 0, 1L, 0.9f);
        });
        save.start();
        save.join();
        GalleryActivity activity = open().get();
        View skyFolder = list(activity, R.id.folderContainer).findViewHolderForAdapterPosition(0).itemView;
        // Once sky rows exist, the SKY folder takes position 0 in the folder list.
        assertEquals("SKY", name(skyFolder));
        skyFolder.findViewById(R.id.gallery_holder_container).performClick();
        idle();

        assertEquals("SKY", ((TextView) activity.findViewById(R.id.folderName)).getText().toString());
        assertEquals("(2)", ((TextView) activity.findViewById(R.id.imageCount)).getText().toString());
        // A header click in the SKY folder switches the gallery state into edit mode.
        activity.findViewById(R.id.headerContainer).performClick();
        assertTrue(activity.getState().getEditMode());
    }

    @Test
    public void mediaChangeUpdatesLists() throws IOException {
        GalleryActivity activity = open().get();
        // before includes the sample cells. The insertion observers are registered before the
        // change so that they count only its effect.
        int before = list(activity, R.id.thumbnailContainer).getAdapter().getItemCount();
        int[] inserted = insertions(list(activity, R.id.thumbnailContainer), list(activity, R.id.folderContainer));

        // A picture in a new folder: one more picture, and one more folder row.
        trip = new File(trip.getParentFile(), "Beach");
        trip.mkdirs();
        picture("c.jpg", Color.BLUE, 3_000_000L);
        // notifyChanged makes the gallery reload its lists from the media repository.
        MediaRepository.getInstance().notifyChanged();
        idle();

        assertEquals(before + 1, list(activity, R.id.thumbnailContainer).getAdapter().getItemCount());
        RecyclerView folders = list(activity, R.id.folderContainer);
        View first = folders.findViewHolderForAdapterPosition(0).itemView;
        // The all-pictures count rises from 2 to 3, and three rows are attached: all pictures,
        // Trip and Beach.
        assertEquals("3", ((TextView) first.findViewById(R.id.gallery_folder_number)).getText().toString());
        assertEquals(3, folders.getChildCount());
        // Each list reports its new row as inserted, as RecyclerView needs.
        assertArrayEquals(new int[]{1, 1}, inserted);
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void deniedStorageShowsRationaleThenFinishes() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryActivity activity = open().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permissionRationalContainer).getVisibility());
        assertEquals(app.getString(R.string.permission_rational_storage),
                ((TextView) activity.findViewById(R.id.permissionRationalDesc)).getText().toString());

        // Denied without a rationale (do not ask again): the dialog offers the app settings.
        deny(activity);
        // The positive button is expected to open the app details settings screen with the
        // AppSettings request code. That code is compared unmasked because the activity itself
        // started the screen.
        assertTrue(AppDialog.DENIAL_PERMISSION.isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(NavigationTarget.AppSettings.INSTANCE.getRequestCode(), settings.requestCode);

        // Back from the settings still denied: asked again, then the gallery closes.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        deny(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds the answer the system would send for the last permission request, with every
     * permission denied. It delivers that answer through Activity.dispatchActivityResult using the
     * requestPermissions marker, the route Activity uses for permission results. Started
     * activities are then cleared so later checks see only what follows the denial.
     */
    private static void deny(GalleryActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The system's answer path, which also ends the activity's pending request.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                from(String.class, "@android:requestPermissions:"), from(int.class, request.requestCode),
                from(int.class, Activity.RESULT_OK), from(Intent.class, answer), from(String.class, "test"));
        shadowOf(activity).clearNextStartedActivities();
        idle();
    }

    private ActivityController<GalleryActivity> open() {
        Intent intent = new Intent(app, GalleryActivity.class)
                .putExtra(GalleryActivity.ExtraKey.CALLER_CLASS.name(), FrontActivity.class);
        ActivityController<GalleryActivity> controller =
                Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        // setup() alone does not give the window focus, so focus is sent explicitly.
        controller.windowFocusChanged(true);
        // The first listing also opens the sky database: wait until the folders have arrived.
        for (int i = 0; i < 20 && list(controller.get(), R.id.folderContainer).getAdapter().getItemCount() == 0; i++) {
            idle();
        }
        idle();
        layout(controller.get());
        return controller;
    }

    /** Counts the rows each list's adapter reports as inserted from now on. */
    private static int[] insertions(RecyclerView... lists) {
        // There is one counter per list, in argument order. Each observer captures its own copy of
        // the index, so it adds to its own counter.
        int[] counts = new int[lists.length];
        for (int i = 0; i < lists.length; i++) {
            int list = i;
            lists[i].getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int start, int count) {
                    counts[list] += count;
                }
            });
        }
        return counts;
    }

    /** The folder name view wraps by character, with no-break spaces in place of spaces. */
    private static String name(View folderItem) {
        // Turning no-break spaces back into spaces lets folder names be compared with plain
        // strings such as "Trip".
        return ((TextView) folderItem.findViewById(R.id.gallery_folder_name)).getText().toString().replace('\u00A0', ' ');
    }

    private static RecyclerView list(GalleryActivity activity, int container) {
        layout(activity);
        // Each container holds its own RecyclerView with the same id, so the search starts from
        // the container. Laying out first makes the rows exist.
        return activity.findViewById(container).findViewById(R.id.recyclerView);
    }

    private static void layout(GalleryActivity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // This uses the same fixed 1080x1920 window as the other screen tests.
        decor.layout(0, 0, 1080, 1920);
    }

    private static void idle() {
        // Each of the ten rounds runs up to 300 ms of looper time and then sleeps 30 ms of real
        // time, so background threads can post their results. The final drain runs whatever they
        // posted last.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private void picture(String name, int color, long modified) throws IOException {
        File file = new File(trip, name);
        // A 64x48 solid-colour image is enough for the gallery to list and thumbnail it.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Grid order depends on these times, so a failed setLastModified stops the test here
        // instead of producing a confusing order later.
        assertTrue(file.setLastModified(modified));
    }
}
