/*
 * Size helpers that swap width and height for rotations and hand fitting on to SizeCalculator.
 */
package com.dorvira.picnic.util;

import android.util.Size;

import com.dorvira.camera_common.util.SizeCalculator;

public class SizeUtils {
    public static Size rotateSize(Size srcSize, int rotationAngle) {
        // Swaps only for odd multiples of 90: -270 gives 270 % 180 = 90 and swaps, while 180 gives
        // 0 and does not.
        return Math.abs(rotationAngle) % 180 == 90
                ? new Size(srcSize.getHeight(), srcSize.getWidth())
                : new Size(srcSize.getWidth(), srcSize.getHeight());
    }

    public static Size fitSize(Size source, Size target) {
        return SizeCalculator.fitSize(source, target);
    }

    public static final String TAG = SizeUtils.class.getSimpleName();
}
