// Stand-in for camera_common's media info names (absent library), written from its callers.
package com.dorvira.camera_common.data.media;

import com.dorvira.camera_common.media.model.MediaContent;
import com.dorvira.camera_common.media.model.MediaTemplate;

public class MediaInfo {

    public enum Tag {
        EMPTY, ERROR
    }

    public static final class Type {
        /** The placeholder for "no content"; its tag string is "EMPTY". */
        public static final MediaContent EMPTY = MediaContent.template(MediaTemplate.Tag.EMPTY);
    }
}
