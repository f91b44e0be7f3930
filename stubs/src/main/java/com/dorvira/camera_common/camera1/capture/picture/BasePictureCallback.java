// Stand-in for camera_common's picture callback base (absent library), written from its subclass.
package com.dorvira.camera_common.camera1.capture.picture;

import android.hardware.Camera;

public class BasePictureCallback implements Camera.PictureCallback {

    /** Subclasses handle the JPEG and restart the preview; the base keeps no state. */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    }
}
