// Stand-in for camera_common's size helper (absent library), written from its callers.
package com.dorvira.camera_common.util;

import android.util.Size;

public class SizeOptimizer {

    /** The largest size of the given ratio inside width x height, e.g. (1080,1920) at 3:4 gives (1080,1440). */
    public static Size getOutputSize(int width, int height, Size ratio) {
        return SizeCalculator.fitSize(new Size(width, height), ratio);
    }
}
