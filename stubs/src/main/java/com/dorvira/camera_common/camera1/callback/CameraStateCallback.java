// Stand-in for camera_common's camera state callback (absent library), written from its implementer.
package com.dorvira.camera_common.camera1.callback;

public interface CameraStateCallback {

    void onCompletedCameraOpen();

    /** The preview runs with its size applied. */
    void onCompletedCameraAspectRatio();

    void onCameraDisabled();

    void onCameraError(String msg);
}
