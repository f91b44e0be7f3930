// Part of the stand-in for camera_common's sensors (absent library): the accelerometer shared by
// RotationSensor and TiltDegreeProvider.
package com.dorvira.camera_common.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dorvira.camera_common.orientation.DeviceOrientation;
import com.dorvira.camera_common.orientation.OrientationDetector;

abstract class AccelerometerSource implements SensorEventListener {

    private final SensorManager manager;
    private OrientationDetector.Listener listener;

    AccelerometerSource(Context context) {
        manager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The float reported with each event, from the raw x, y, z. */
    abstract float value(float x, float y, float z, int angle);

    void start(OrientationDetector.Listener value) {
        stop();
        listener = value;
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    void stop() {
        if (manager != null) {
            manager.unregisterListener(this);
        }
        listener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        OrientationDetector.Listener l = listener;
        if (l == null) return;
        float x = event.values[0], y = event.values[1], z = event.values[2];
        int angle = angle(x, y, z);
        DeviceOrientation orientation = bucket(angle);
        l.onOrientationChanged(orientation, value(x, y, z, angle));
        l.onOrientationChanged(orientation, angle);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 0 upright, 90 left side up, 180 upside down, 270 right side up; -1 when flat. The sensor reads +g along the
     * axis that points up, so the angle is taken from the negated x and y.
     */
    static int angle(float x, float y, float z) {
        if (4 * (x * x + y * y) < z * z) return -1;
        int angle = 90 - (int) Math.round(Math.toDegrees(Math.atan2(y, -x)));
        return ((angle % 360) + 360) % 360;
    }

    static DeviceOrientation bucket(int angle) {
        if (angle < 0) return DeviceOrientation.LANDING;
        if (angle >= 315 || angle < 45) return DeviceOrientation.TOP;
        if (angle < 135) return DeviceOrientation.LEFT;
        if (angle < 225) return DeviceOrientation.BOTTOM;
        return DeviceOrientation.RIGHT;
    }
}
