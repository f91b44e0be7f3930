// Stand-in for camera_common's gallery folder tag (absent library), written from its callers.
package com.dorvira.camera_common.gallery.model;

public final class FolderTag {

    /** "TOTAL" is the tag string of the all-pictures folder. */
    public enum ALL_FOLDER {
        TOTAL
    }
}
