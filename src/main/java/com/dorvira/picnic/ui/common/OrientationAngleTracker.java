/*
 * Maps each discrete device orientation report to a rotation angle in degrees, kept in an instance
 * field and pushed to the shared OrientationState accessor together with the reported angle. The
 * angle chosen depends on the previous one, so a turn from LEFT (-90) to BOTTOM gives -180 rather
 * than 180. The int callback does nothing.
 */
package com.dorvira.picnic.ui.common;

import com.dorvira.camera_common.orientation.DeviceOrientation;
import com.dorvira.camera_common.orientation.OrientationDetector;
import com.dorvira.picnic.decode.OrientationState;

/**
 * This class maps an orientation state to a rotation angle.
 */
public class OrientationAngleTracker implements OrientationDetector.Listener {

    private static final String TAG = "OrientationAngleTracker";
    /**
     * Last chosen angle in degrees, always one of -360, -270, …, 270, 360 in quarter-turn steps;
     * create() starts it at 0.
     */
    private float angle;

    /**
     * Create an OrientationAngleTracker instance.
     * @return an OrientationAngleTracker instance
     */
    public static OrientationAngleTracker create() {
        OrientationAngleTracker tracker = new OrientationAngleTracker();
        tracker.angle = 0;
        return tracker;
    }

    @Override
    public void onOrientationChanged(DeviceOrientation orientationState, float angle) {
        switch (orientationState) {
            case BOTTOM:
                // BOTTOM keeps the sign of the side it comes from: -90 or -270 lead to -180,
                // anything else to 180.
                if (this.angle == 90)
                    this.angle = 180;
                else if (this.angle == -90)
                    this.angle = -180;
                else if (this.angle == 270)
                    this.angle = 180;
                else if (this.angle == -270)
                    this.angle = -180;
                else
                    this.angle = 180;
                break;
            case LEFT:
                if (this.angle == 0)
                    this.angle = -90;
                else if (this.angle == -180)
                    this.angle = -90;
                else if (this.angle == 180)
                    this.angle = 270;
                else
                    this.angle = -90;
                break;
            case RIGHT:
                if (this.angle == 0)
                    this.angle = 90;
                else if (this.angle == -180)
                    this.angle = -270;
                else if (this.angle == 180)
                    this.angle = 90;
                else
                    this.angle = 90;
                break;
            case TOP:
                // TOP after ±270 goes to ±360 (a quarter turn onward); from any other angle it
                // returns to 0.
                if (this.angle == 270)
                    this.angle = 360;
                else if (this.angle == -270)
                    this.angle = -360;
                else
                    this.angle = 0;
                break;

        }

        // The push only happens for a positive reported angle, but the tracked angle above has
        // already been updated either way; the stored angle is cast to int for setRotation.
        if (angle > 0) {
            OrientationState.accessor.setRotation((int) this.angle);
            OrientationState.accessor.setScaleX(angle);
        }
    }

    @Override
    public void onOrientationChanged(DeviceOrientation orientation, int value) {
        // pass
    }
}
