// Stand-in for camera_common's media folder model (absent library), written from its callers.
package com.dorvira.camera_common.media.model;

import android.net.Uri;

import com.dorvira.camera_common.media.data.MediaConst;

public class MediaFolder {

    private final MediaConst.Tag tag;
    private final String bucketId;
    private final String folderName;
    private final String folderPath;
    private final String firstContentImagePath;
    private final int contentCount;

    public MediaFolder(MediaConst.Tag tag, String bucketId, String folderName, String folderPath,
                       String firstContentImagePath, int contentCount) {
        this.tag = tag;
        this.bucketId = bucketId;
        this.folderName = folderName;
        this.folderPath = folderPath;
        this.firstContentImagePath = firstContentImagePath;
        this.contentCount = contentCount;
    }

    /** The tag string: TOTAL, NORMAL or EMPTY. */
    public Uri getUri() {
        return Uri.parse(tag.name());
    }

    public MediaConst.Tag getTag() {
        return tag;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getFirstContentImagePath() {
        return firstContentImagePath;
    }

    public int getContentCount() {
        return contentCount;
    }

    public int getImageCount() {
        return contentCount;
    }
}
