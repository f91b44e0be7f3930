// Stand-in for camera_common's placeholder content kinds (absent library), written from its callers.
package com.dorvira.camera_common.media.model;

public class MediaTemplate {

    public enum Tag {
        EMPTY, ERROR
    }
}
