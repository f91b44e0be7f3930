/*
 * Holds one shared instance that tracks device orientation and the system auto-rotate setting, and
 * passes both to listeners keyed by integer id. Orientation reports are debounced: a value becomes
 * stable only after repeated reports, and listeners hear about it only when the stable value
 * changes. A ContentObserver on the accelerometer-rotation setting is registered when getInstance
 * first creates the instance, and destroy unregisters it. New listeners immediately receive the
 * current stable state.
 */
package com.dorvira.picnic.ui.common;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.dorvira.camera_common.util.Logger;
import com.dorvira.camera_common.orientation.DeviceOrientation;
import com.dorvira.camera_common.orientation.OrientationDetector;
import com.dorvira.picnic.App;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is for monitoring the phone's orientation.
 */
public class RotationObserver implements OrientationDetector.Listener {

    private static final String TAG = "RotationObserver";
    private ContentObserver rotationObserver;
    private static RotationObserver instance;
    private Map<Integer, OrientationListener> listeners = new HashMap<>();
    /**
     * currentOrientation is the latest raw report; stableOrientation is the last confirmed one and
     * is what listeners see. Both start as LANDING.
     */
    private DeviceOrientation currentOrientation = DeviceOrientation.LANDING;
    private DeviceOrientation stableOrientation = DeviceOrientation.LANDING;
    private float rotationAngle = 0;

    /**
     * Number of consecutive repeats of currentOrientation after its first report; it resets to 0
     * when the report changes.
     */
    private int stableCount = 0;
    private boolean autoRotateEnabled;

    /**
     * When the phone orientation changed, this listener's callback will be called.
     */
    public interface OrientationListener {
        void onOrientationChanged(DeviceOrientation orientationState, float angle,
                                  boolean autoRotateEnabled);
    }

    public static RotationObserver getInstance() {
        if (instance == null) {
            instance = new RotationObserver();
            instance.registerObserver();
        }
        return instance;
    }

    /**
     * Add orientation change listener
     */
    public void addListener(OrientationListener listener, int listenerId) {
        if (listener == null) {
            return;
        }

        // With a duplicate id the first listener stays registered, but the listener passed in
        // still gets the immediate callback below.
        if (!hasListener(listenerId)) {
            listeners.put(listenerId, listener);
        }
        // Replays the current state so a new listener need not wait for the next change, e.g. it
        // receives LANDING, 0 before any stable report.
        listener.onOrientationChanged(stableOrientation, rotationAngle, autoRotateEnabled);
    }

    public boolean removeListener(int listenerId) {
        // True only when a listener was registered under this id.
        return listeners.remove(listenerId) == null ? false : true;
    }

    private boolean hasListener(Integer listenerId) {
        OrientationListener listener = listeners.get(listenerId);
        return listener != null;
    }

    private void notifyListeners(DeviceOrientation orientation, float angle) {
        for (Map.Entry<Integer, OrientationListener> entry : listeners.entrySet()) {
            entry.getValue().onOrientationChanged(orientation, angle, autoRotateEnabled);
        }
    }

    private void registerObserver() {
        // Setting value 0 means locked, and a missing setting defaults to 0, so it also counts as
        // locked.
        autoRotateEnabled = !isRotationLocked();

        Logger.debug(TAG, "initRotationObserver: " + autoRotateEnabled);
        rotationObserver =
                new ContentObserver(App.getMainHandler()) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        // Runs on the main handler; the stable orientation and angle are re-sent
                        // unchanged so listeners pick up the new auto-rotate flag.
                        autoRotateEnabled = !isRotationLocked();
                        notifyListeners(stableOrientation, rotationAngle);
                        Logger.debug(TAG, "onChange: " + autoRotateEnabled);
                    }
                };
        Context context = App.getAppContext();
        context.getContentResolver()
                .registerContentObserver(
                        Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                        rotationObserver);
    }

    private boolean isRotationLocked() {
        return Settings.System.getInt(
                App.getAppContext().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    public static void destroy() {
        if (instance != null) {
            instance.unregisterObserver(App.getAppContext());
        } else {
            Logger.error(TAG, "destroyListener: Failed to unregister RotationObserver !!!");
        }
    }

    private void unregisterObserver(Context context) {
        Logger.info(TAG, "unregisterMediaObserver: Thread is " + Thread.currentThread().getName());
        if (rotationObserver == null) {
            return;
        }
        context.getContentResolver().unregisterContentObserver(rotationObserver);
    }

    @Override
    public void onOrientationChanged(DeviceOrientation orientationState, float angle) {

        // -1 means invalid
        if (angle == -1) {
            // An invalid report leaves the streak untouched, so it neither breaks nor extends it.
            return;
        }

        // an orientation must be reported repeatedly before it is taken as stable
        if (currentOrientation != orientationState) {
            currentOrientation = orientationState;
            stableCount = 0;
        } else {
            stableCount++;
        }

        // Trace: reports LEFT, LEFT, LEFT give counts 0, 1, 2, so LEFT becomes stable on the third
        // report, and its angle is taken from that report; further LEFT reports notify no one.
        if (stableCount >= 2 && stableOrientation != orientationState) {
            stableOrientation = orientationState;
            rotationAngle = angle;
            notifyListeners(stableOrientation, rotationAngle);
        }
    }

    @Override
    public void onOrientationChanged(DeviceOrientation orientation, int value) {
        // pass
    }
}
