// Stand-in for camera_common's media constants (absent library), written from its callers.
package com.dorvira.camera_common.media.data;

public class MediaConst {

    /** Folder kinds; a folder's tag string is the constant's name. */
    public enum Tag {
        TOTAL, NORMAL, EMPTY
    }
}
