// Stand-in for camera_common's rotation sensor (absent library), written from its callers: reports
// the device orientation and its angle from the accelerometer.
package com.dorvira.camera_common.sensor;

import android.content.Context;

import com.dorvira.camera_common.orientation.OrientationDetector;

public class RotationSensor extends AccelerometerSource {

    private static RotationSensor instance;

    private RotationSensor(Context context) {
        super(context);
    }

    public static synchronized RotationSensor getInstance(Context context) {
        if (instance == null) {
            instance = new RotationSensor(context);
        }
        return instance;
    }

    public void register(OrientationDetector.Listener listener) {
        start(listener);
    }

    public void unregister() {
        stop();
    }

    @Override
    float value(float x, float y, float z, int angle) {
        return angle;
    }
}
