// Stand-in for camera_common's media item factory (absent library), written from its callers: items
// for picture files that MediaStore does not index, shown in the all-pictures folder.
package com.dorvira.camera_common.media.item;

import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class MediaItemFactory {

    private static final MediaItemFactory instance = new MediaItemFactory();

    public static MediaItemFactory getInstance() {
        return instance;
    }

    /** id is the absolute path; the sort key is the name. */
    public MediaItem createItem(String path, String name) {
        File file = new File(path);
        int orientation = 1;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        } catch (IOException | RuntimeException ignored) {
        }
        String parent = file.getParent() == null ? "" : file.getParent();
        return new MediaItem(Uri.parse("IMAGE"), file.getAbsolutePath(), "self.bucket.total", path, parent,
                file.lastModified(), orientation == 0 ? 1 : orientation, name);
    }
}
