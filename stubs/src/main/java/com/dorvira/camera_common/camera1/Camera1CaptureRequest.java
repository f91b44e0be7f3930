// Stand-in for camera_common's camera open request (absent library), written from its callers.
package com.dorvira.camera_common.camera1;

public class Camera1CaptureRequest {

    private final int lensFacing;
    private final int exposure;

    /** lensFacing: a Camera.CameraInfo CAMERA_FACING_* value; exposure: 0..100. */
    public Camera1CaptureRequest(int lensFacing, int exposure) {
        this.lensFacing = lensFacing;
        this.exposure = exposure;
    }

    public int getLensFacing() {
        return lensFacing;
    }

    public int getExposure() {
        return exposure;
    }
}
