/*
 * Sits between the exposure SeekBar, the camera fragment and the camera controller. Each user
 * change of progress becomes an exposure value for the label and an integer exposure, which is
 * written to the app's camera state and to the controller. Showing the slider or lifting a finger
 * subscribes to the timer, which then hides the slider with true. Touching the slider again or
 * hiding it disposes the pending timer first.
 */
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
 * Maps exposure slider progress to the exposure value shown and the exposure level on the home
 * camera, and runs a 2-second timer when touch ends.
 */
public class ExposureSliderListener implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "ExposureSliderListener";

    private CameraView cameraFragment;
    private CameraController camera;

    private Observable<Long> timer;
    /**
     * Holds the pending timer subscription; disposeTimer clears it before a new one starts in
     * showSlider.
     */
    private Disposable timerSubscription;

    public static ExposureSliderListener create(CameraView fragment, CameraController camera) {
        ExposureSliderListener receiver = new ExposureSliderListener();
        receiver.cameraFragment = fragment;
        receiver.camera = camera;
        receiver.timerSubscription = null;
        // The delayed timer is built once here and subscribed again on each show or touch release.
        receiver.timer = Observable.timer(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());
        return receiver;
    }

    public void applyDefaultExposure() {
        // Inverse of the exposure formula below: exposure 50 gives progress 20, which maps back to
        // exposure 50. fromUser is true so the guard passes; seekBar is unused, so null is fine.
        onProgressChanged(null, Math.round(40 * App.getHomeCamera().getExposure() / 100f), true);
    }

    public void hideSlider() {
        disposeTimer();
        cameraFragment.hideExposureSlider(false);
    }

    public boolean showSlider() {
        disposeTimer();
        cameraFragment.showExposureSlider();
        // Always reports the event as handled.
        timerSubscription = timer.subscribe(t -> cameraFragment.hideExposureSlider(true));
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores changes made in code, so only user drags and applyDefaultExposure take effect.
        if (! fromUser)  return;

        // Progress 20 is exposure value 0; progress 7 gives -1.3.
        float exposureValue = 0.1f * (progress - 20);
        // 진행값에 2.5를 곱해 소수 첫째 자리로 반올림한 뒤 정수로 자른다.
        int exposure = (int) (Math.round(progress * 2.5 * 10.0) / 10.0);

        // Progress 7 gives 17.5, which stays 17.5 after rounding and is cut to 17; progress 20
        // gives 50. applyDefaultExposure reads this stored value back.
        App.getHomeCamera().setExposure(exposure);

        // With integer progress, only progress 20 falls strictly inside this range, so the slider
        // shows its default colours only at exposure value 0.
        cameraFragment.setExposureAtDefault(-0.1 < exposureValue && exposureValue < 0.1);
        cameraFragment.setExposureValue(exposureValue);

        cameraFragment.placeExposureLabel();

        // The controller gets the same integer as the app's camera state.
        camera.setExposure(exposure);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A pending hide is cancelled while the finger is down, and the slider is shown again in
        // case the timer had already hidden it.
        disposeTimer();
        cameraFragment.showExposureSlider();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // No dispose here: onStartTrackingTouch, which the SeekBar calls first, has already
        // cleared the earlier timer.
        timerSubscription = timer.subscribe(t -> cameraFragment.hideExposureSlider(true));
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
