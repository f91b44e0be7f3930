// Stand-in for camera_common's tilt provider (absent library), written from its callers: reports the
// device orientation and how far the back camera points above the horizon, in degrees.
package com.dorvira.camera_common.sensor;

import android.content.Context;

import com.dorvira.camera_common.orientation.OrientationDetector;

public class TiltDegreeProvider extends AccelerometerSource {

    private static TiltDegreeProvider instance;

    private TiltDegreeProvider(Context context) {
        super(context);
    }

    public static synchronized TiltDegreeProvider getInstance(Context context) {
        if (instance == null) {
            instance = new TiltDegreeProvider(context);
        }
        return instance;
    }

    @Override
    public void start(OrientationDetector.Listener listener) {
        super.start(listener);
    }

    @Override
    public void stop() {
        super.stop();
    }

    /** 0 for an upright phone, 90 with the camera pointing straight up, negative below the horizon. */
    @Override
    float value(float x, float y, float z, int angle) {
        return (float) Math.toDegrees(Math.atan2(-z, Math.sqrt(x * x + y * y)));
    }
}
