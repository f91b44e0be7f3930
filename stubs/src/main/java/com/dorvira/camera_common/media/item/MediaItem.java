// Stand-in for camera_common's media item (absent library), written from its callers: a picture with a sort key.
package com.dorvira.camera_common.media.item;

import android.net.Uri;

import com.dorvira.camera_common.media.model.MediaContent;

public class MediaItem extends MediaContent {

    private final String sortKey;

    public MediaItem(Uri uri, String id, String bucketId, String path, String parentPath,
                     long dateModified, int orientation, String sortKey) {
        super(uri, id, bucketId, path, parentPath, dateModified, orientation);
        this.sortKey = sortKey;
    }

    public String getSortKey() {
        return sortKey;
    }
}
