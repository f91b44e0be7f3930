// Stand-in for camera_common's share-uri provider (absent library), written from its callers: a
// FileProvider uri under the app's provider authority (src/main/AndroidManifest.xml).
package com.dorvira.camera_common.storage.media;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.dorvira.camera_common.media.loader.MediaLoader;

import java.io.File;

public class ImageUriProvider {

    public static final String AUTHORITY = "com.tianmei.xj.fileprovider";

    private static final ImageUriProvider instance = new ImageUriProvider();

    public static ImageUriProvider getInstance() {
        return instance;
    }

    public Uri getUri(ImageFile image) {
        return FileProvider.getUriForFile(MediaLoader.getContext(), AUTHORITY, new File(image.getPath()));
    }
}
