// Stand-in for camera_common's image file (absent library), written from its callers.
package com.dorvira.camera_common.storage.media;

public class ImageFile {

    private final String path;

    public ImageFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
