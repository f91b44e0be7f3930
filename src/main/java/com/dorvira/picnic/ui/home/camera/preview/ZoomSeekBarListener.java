package com.dorvira.picnic.ui.home.camera.preview;

import android.widget.SeekBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.dorvira.camera_common.camera1.controller.CameraController;
import com.dorvira.picnic.App;
import com.dorvira.picnic.ui.home.camera.CameraView;

import java.util.concurrent.TimeUnit;

/**
 * Maps zoom seek bar progress to a zoom factor and a rotation value on the home camera, and runs a
 * 2-second timer when touch ends.
 */
public class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "d";

    private CameraView cameraFragment;
    private CameraController camera;

    private Observable<Long> timer;
    /**
     * Holds the pending timer subscription; disposeTimer clears it before a new one starts in
     * showZoomBar.
     */
    private Disposable timerSubscription;

    public static ZoomSeekBarListener create(CameraView fragment, CameraController camera) {
        ZoomSeekBarListener receiver = new ZoomSeekBarListener();
        receiver.cameraFragment = fragment;
        receiver.camera = camera;
        receiver.timerSubscription = null;
        // The delayed timer is built once here and subscribed again on each show or touch release.
        receiver.timer = Observable.timer(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());
        return receiver;
    }

    public void applyDefaultZoom() {
        // Inverse of the rotation formula below: rotation 50 gives progress 20, which maps back to
        // rotation 50. fromUser is true so the guard passes; seekBar is unused, so null is fine.
        onProgressChanged(null, Math.round(40 * App.getHomeCamera().getRotation() / 100f), true);
    }

    public void hideZoomBar() {
        disposeTimer();
        cameraFragment.setGridVisible(false);
    }

    public boolean showZoomBar() {
        disposeTimer();
        cameraFragment.hideTimerMenu();
        // Always reports the event as handled.
        timerSubscription = timer.subscribe(t -> cameraFragment.setGridVisible(true));
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores changes made in code, so only user drags and applyDefaultZoom take effect.
        if (! fromUser)  return;

        // Progress 20 is zoom 0; progress 7 gives -1.3.
        float zoom = 0.1f * (progress - 20);
        // 진행값에 2.5를 곱해 소수 첫째 자리로 반올림한 뒤 정수로 자른다.
        int rotation = (int) (Math.round(progress * 2.5 * 10.0) / 10.0);

        App.getHomeCamera().setRotation(rotation);

        double zoomValue = (double) zoom;
        // With integer progress, only progress 20 falls strictly inside this range, so sound is
        // enabled only at zoom 0.
        cameraFragment.setSoundEnabled(-0.1 < zoomValue && zoomValue < 0.1);
        cameraFragment.setZoom(zoom);

        cameraFragment.showFlashMenu();

        camera.setZoom(rotation);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        disposeTimer();
        cameraFragment.hideTimerMenu();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        timerSubscription = timer.subscribe(t -> cameraFragment.setGridVisible(true));
    }

    private void disposeTimer() {
        // Nulls the field only when it actually disposes; an already-disposed subscription stays
        // referenced.
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
            timerSubscription = null;
        }
    }

}
