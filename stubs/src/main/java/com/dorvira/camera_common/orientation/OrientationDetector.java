// Stand-in for camera_common's orientation listener type (absent library), written from its implementers.
package com.dorvira.camera_common.orientation;

public class OrientationDetector {

    public interface Listener {
        /** angle: -1 when lying flat. */
        void onOrientationChanged(DeviceOrientation orientation, float angle);

        /** The same report with the angle in whole degrees. */
        void onOrientationChanged(DeviceOrientation orientation, int value);
    }
}
