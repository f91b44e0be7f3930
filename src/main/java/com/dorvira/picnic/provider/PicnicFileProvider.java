/*
 * Builds URIs for image files and intents that share an image with other apps. getUri picks the
 * URI form by Android release. createShareChooser asks the package manager for every activity that
 * accepts an image send and turns each one outside this app into an explicit intent. It then wraps
 * those intents in one system chooser. The class extends the support FileProvider without
 * overriding anything.
 */
package com.dorvira.picnic.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import com.dorvira.camera_common.storage.media.ImageFile;
import com.dorvira.camera_common.storage.media.ImageUriProvider;
import com.dorvira.picnic.ui.photo.common.PhotoErrors;
import com.tianmei.xj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicnicFileProvider extends FileProvider {

    private static final String TAG = "PicnicFileProvider";
    
    public static Uri getUri(ImageFile image) throws IllegalArgumentException {
        // N_MR1 is API 25, so API 26 and up get a URI from ImageUriProvider and older releases
        // fall through to a plain file URI; an image the provider rejects ends in
        // IllegalArgumentException.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return ImageUriProvider.getInstance().getUri(image);
        }

        return Uri.fromFile(new File(image.getPath()));
    }
    
    // Offers every image share target except this app itself.
    public static Intent createShareChooser(Context context, String title, Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // Flags of 0 apply no extra filter; each match found here may become its own explicit
        // share intent below.
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(share, 0);
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            Intent targetedShare = new Intent(Intent.ACTION_SEND);
            targetedShare.setType("image/*");
            // This is a substring test, so a package whose name merely contains this app's package
            // name, such as a name with an added suffix, is skipped as well.
            if (!packageName.contains(context.getPackageName())) {
                ComponentName componentName = new ComponentName(packageName, resInfo.activityInfo.name);
                targetedShare.putExtra(Intent.EXTRA_STREAM, uri);
                // Setting both component and package pins the intent to exactly this activity.
                targetedShare.setComponent(componentName);
                targetedShare.setPackage(packageName);
                targetedShareIntents.add(targetedShare);
            }
        }
        // Without any other app to share to there is no chooser; the caller shows this message.
        if (targetedShareIntents.isEmpty()) {
            throw new PhotoErrors.ShareException(context.getString(R.string.error_share_no_target));
        }
        // The first target becomes the chooser's main intent, and remove(0) keeps it out of the
        // extra list so it is not offered twice; with three targets, one is the main intent and
        // two are initial intents.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), title);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
        // The read grant flag goes only on the chooser intent; the targeted intents built above
        // carry no flags.
        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return chooserIntent;
    }
}
