/*
 * Callback that signals when the camera is ready for use.
 */
package com.dorvira.picnic.ui.home.camera.preview;

public interface CameraOpenListener {

    void onCameraReady();
}
