/*
 * Builds the share chooser with PicnicFileProvider.createShareChooser against share targets
 * registered in the shadow package manager. With two targets, one becomes the chooser's main
 * intent and the rest go into the initial intents, each carrying the photo URI. The chooser grants
 * URI read access through its flags. With no target registered, the call throws
 * PhotoErrors.ShareException with the no-target message.
 */
package com.dorvira.picnic.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.dorvira.picnic.ui.photo.common.PhotoErrors;
import com.tianmei.xj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sharing a photo: the chooser offers every ACTION_SEND image target except this app, each with the
 * photo's URI; with no target the app reports it instead of crashing.
 */
@RunWith(RobolectricTestRunner.class)
public class PicnicFileProviderTest {

    /**
     * The URI is only passed along and compared, so no file has to exist behind it.
     */
    private final Uri uri = Uri.parse("content://com.tianmei.xj.fileprovider/pictures/a.jpg");

    @Test
    public void chooserOffersOtherAppsWithTheUri() {
        Application app = RuntimeEnvironment.getApplication();
        // Two targets for an image send, so one ends up as the main intent and one among the
        // others.
        addShareTarget(app, "com.example.mail", "com.example.mail.Send");
        addShareTarget(app, "com.example.chat", "com.example.chat.Send");

        Intent chooser = PicnicFileProvider.createShareChooser(app, "Share", uri);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The read grant sits on the chooser itself, so the chosen app can open the content URI.
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(first);
        assertEquals(Intent.ACTION_SEND, first.getAction());
        assertEquals(uri, first.getParcelableExtra(Intent.EXTRA_STREAM));
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Two targets split as one main intent plus one initial intent gives a length of 1.
        assertEquals(1, others.length);
        for (Parcelable p : others) {
            assertTrue(!((Intent) p).getPackage().equals(app.getPackageName()));
        }
    }

    @Test
    public void noTargetIsReportedAsShareError() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // No target was registered in this test, so the call must throw before returning.
            PicnicFileProvider.createShareChooser(app, "Share", uri);
            fail("expected a ShareException");
        } catch (PhotoErrors.ShareException e) {
            assertEquals(app.getString(R.string.error_share_no_target), e.getMessage());
        }
    }

    private static void addShareTarget(Application app, String packageName, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        // Registers this entry for an image send intent, so a matching activity query finds it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, info);
    }
}
