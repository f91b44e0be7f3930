// Stand-in for camera_common's media tag names (absent library), written from its callers.
package com.dorvira.camera_common.data.media;

public class Media {

    public enum FolderState {
        NORMAL, EMPTY
    }

    public enum ContentType {
        IMAGE
    }
}
