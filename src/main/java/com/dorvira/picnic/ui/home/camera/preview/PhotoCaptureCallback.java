/*
 * For each captured picture, this gathers sensor orientation, display rotation, lens facing and a
 * target size from the controller. It creates a temp file and hands the raw bytes to the shared
 * PhotoEventSource with one shared save listener. That listener reposts each save event to the
 * main handler, where it becomes a dispatch on the App home camera state. After the handoff, the
 * preview is restarted.
 */
package com.dorvira.picnic.ui.home.camera.preview;

import android.hardware.Camera;
import android.util.Size;

import com.dorvira.camera_common.camera1.capture.picture.BasePictureCallback;
import com.dorvira.camera_common.camera1.controller.CameraController;
import com.dorvira.camera_common.util.FileUtils;
import com.dorvira.camera_common.util.Logger;
import com.dorvira.picnic.App;
import com.dorvira.picnic.decode.OrientationState;
import com.dorvira.picnic.decode.PhotoEventSource;
import com.dorvira.picnic.util.SizeUtils;

import java.io.File;

/**
 * 촬영된 Jpeg 데이터를 {@link PhotoEventSource} 로 넘기고, 결과를 메인 스레드에서 카메라 상태로 전달하는 콜백
 */
public class PhotoCaptureCallback extends BasePictureCallback {

    private static final String TAG = "PhotoCaptureCallback";

    /**
     * Static and shared by every instance; it keeps no per-capture state, so the path argument is
     * what identifies each photo's events.
     */
    private static final PhotoEventSource.PhotoEventListener saveListener = new PhotoEventSource.PhotoEventListener() {

        @Override
        public void onSaveStarted(String path) {
            App.getMainHandler().post(() -> App.getHomeCamera().dispatchSaveStarted(path));
        }

        @Override
        public void onSaved(String path) {
            App.getMainHandler().post(() -> App.getHomeCamera().dispatchSaved(path));
        }

        @Override
        public void onScanned(String path, long id) {
            // A finished media scan maps to a general refresh rather than a per-path event.
            App.getMainHandler().post(() -> App.getHomeCamera().dispatchRefresh());
        }

        @Override
        public void onSaveFailed(String path, String message) {
            App.getMainHandler().post(() -> App.getHomeCamera().dispatchSaveFailed(path));
        }

        @Override
        public void onError(String message) {
        }
    };

    private CameraController camera;

    public static PhotoCaptureCallback create(CameraController camera) {
        PhotoCaptureCallback receiver = new PhotoCaptureCallback();
        receiver.camera = camera;
        return receiver;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        super.onPictureTaken(data, camera);

        // this.camera is the controller that holds orientation and sizes; the camera parameter is
        // the Android Camera used only to restart the preview.
        int photoOri = this.camera.getCameraInfo().getOrientation();
        int displayOri = OrientationState.accessor.getDisplayRotation();
        boolean isFrontCamera = this.camera.getCameraInfo().isFrontFacing();

        File tmpPhotoFile = FileUtils.createTempFile();

        Size previewSize = this.camera.getCameraInfo().getPreviewSize();
        // The photo size is derived from the preview size rotated by the sensor orientation, not
        // from a picture size.
        Size predictedPhotoSize = SizeUtils.rotateSize(previewSize, photoOri);
        // 1:1 비율인 경우 1:1 크기로 맞춘다.
        Size photoSize = App.getHomeCamera().getAspectRatio().isSquare() ? SizeUtils.fitSize(predictedPhotoSize, new Size(1, 1)) : predictedPhotoSize;

        PhotoEventSource.getInstance().encode(data, previewSize, photoSize, displayOri, photoOri, isFrontCamera, tmpPhotoFile, saveListener);
        try {
            // Camera1 stops the preview after a picture is taken, so it is restarted here to keep
            // the viewfinder live; a failure is logged and swallowed so the callback still returns
            // normally.
            camera.startPreview();
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            Logger.log(TAG, "onPictureTaken: " + exception.getMessage());
        }
    }

}
