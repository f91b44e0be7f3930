// Stand-in for camera_common's device orientation (absent library), written from its callers.
package com.dorvira.camera_common.orientation;

/** Which edge of the device is up; LANDING is lying flat. */
public enum DeviceOrientation {
    TOP, BOTTOM, LEFT, RIGHT, LANDING
}
