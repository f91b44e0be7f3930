// Stand-in for camera_common's media content model (absent library), written from its callers.
package com.dorvira.camera_common.media.model;

import android.net.Uri;

/** One picture. getUri() carries the tag string: IMAGE, or EMPTY/ERROR for placeholders. */
public class MediaContent {

    private final Uri uri;
    private final String id;
    private final String bucketId;
    private final String path;
    private final String parentPath;
    private final long dateModified;
    private final int orientation;

    public MediaContent(Uri uri, String id, String bucketId, String path, String parentPath,
                        long dateModified, int orientation) {
        this.uri = uri;
        this.id = id;
        this.bucketId = bucketId;
        this.path = path;
        this.parentPath = parentPath;
        this.dateModified = dateModified;
        this.orientation = orientation;
    }

    public static MediaContent template(MediaTemplate.Tag tag) {
        return new MediaContent(Uri.parse(tag.name()), "", "", "", "", 0, 1);
    }

    public Uri getUri() {
        return uri;
    }

    public String getId() {
        return id;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getPath() {
        return path;
    }

    public String getParentPath() {
        return parentPath;
    }

    /** Milliseconds. */
    public long getDateModified() {
        return dateModified;
    }

    /** EXIF orientation code (1 = normal). */
    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
