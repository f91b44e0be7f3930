// Stand-in for camera_common's camera controller type (absent library), written from its callers.
package com.dorvira.camera_common.camera1.controller;

import android.util.Size;

import com.dorvira.camera_common.camera1.view.PreviewProgressOverlay;

public interface CameraController {

    CameraInfo getCameraInfo();

    /** level: 0..100. */
    void setExposure(int level);

    /** Hands the next preview frame, sized as requested, to the request's callback (null when none). */
    void showPreviewOverlay(PreviewProgressOverlay request);

    class CameraInfo {
        private final int orientation;
        private final boolean frontFacing;
        private final Size previewSize;

        public CameraInfo(int orientation, boolean frontFacing, Size previewSize) {
            this.orientation = orientation;
            this.frontFacing = frontFacing;
            this.previewSize = previewSize;
        }

        /** Sensor orientation in degrees. */
        public int getOrientation() {
            return orientation;
        }

        public boolean isFrontFacing() {
            return frontFacing;
        }

        /** Landscape preview size; the JPEG has this size too. */
        public Size getPreviewSize() {
            return previewSize;
        }
    }
}
