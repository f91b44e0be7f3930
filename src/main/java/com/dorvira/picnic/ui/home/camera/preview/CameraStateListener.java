/*
 * Bridges camera callbacks into the home camera screen and the shared App home camera state. The
 * factory stores a view and a ready listener. The open event calls the ready listener directly.
 * After the aspect ratio is settled, the preview is shown, filters are applied and the camera
 * state is reconfigured and enabled. A disabled event turns that state off again, and an error
 * shows the view's error screen.
 */
package com.dorvira.picnic.ui.home.camera.preview;

import com.dorvira.camera_common.camera1.callback.CameraStateCallback;
import com.dorvira.camera_common.util.Logger;
import com.dorvira.picnic.App;
import com.dorvira.picnic.model.CameraOptions.FocusMode;
import com.dorvira.picnic.image.filter.FilterManager;
import com.dorvira.picnic.ui.filter.SlideDirection;
import com.dorvira.picnic.ui.home.camera.CameraState;
import com.dorvira.picnic.ui.home.camera.CameraView;

/**
 * Applies camera lifecycle events to the view. All but the open event are posted through
 * runOnUiThread.
 */
public class CameraStateListener implements CameraStateCallback {

    private static final String TAG = "CameraStateListener";

    private CameraView cameraFragment;
    private CameraOpenListener readyListener;

    /**
     * Callbacks other than the open event return early when the stored view is null.
     */
    public static CameraStateListener create(CameraView fragment, CameraOpenListener readyListener) {
        CameraStateListener receiver = new CameraStateListener();
        receiver.cameraFragment = fragment;
        receiver.readyListener = readyListener;
        return receiver;
    }

    @Override
    public void onCompletedCameraOpen() {
        Logger.log(TAG, "onCompletedCameraOpen: ");
        // Runs on whatever thread delivers the callback and does no null check on the listener.
        readyListener.onCameraReady();
    }

    @Override
    public void onCompletedCameraAspectRatio() {
        if (cameraFragment == null) return;
        cameraFragment.runOnUiThread(() -> {
            Logger.log(TAG, "onCompletedCameraAspectRatio: ");
            cameraFragment.showPreview();
            // The current Daybreak filter is applied first, then a PREVIOUS slide step is applied.
            cameraFragment.setFilter(FilterManager.getDaybreak().getCurrentFilter().second);
            cameraFragment.setFilter(SlideDirection.PREVIOUS);

            CameraState state = App.getHomeCamera();
            // CameraState 에 있는 기존 flash 상태를 한번 더 반영.
            state.setFlash(state.getFlash());
            state.setFocus(FocusMode.CENTER);
            // Enabling is dispatched only after flash and focus have been set on the state.
            state.dispatchEnabled(true);
        });
    }

    @Override
    public void onCameraDisabled() {
        if (cameraFragment == null) return;
        cameraFragment.runOnUiThread(() -> App.getHomeCamera().dispatchEnabled(false));
    }

    @Override
    public void onCameraError(String msg) {
        if (cameraFragment == null) return;
        // The error message argument is not passed on; the view shows its own error screen.
        cameraFragment.runOnUiThread(() -> cameraFragment.showCameraError());
    }

}
