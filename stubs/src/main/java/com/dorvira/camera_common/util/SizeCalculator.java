// Stand-in for camera_common's size helper (absent library), written from its callers.
package com.dorvira.camera_common.util;

import android.util.Size;

public class SizeCalculator {

    /** The largest size with target's aspect ratio that fits inside source (a centre crop). */
    public static Size fitSize(Size source, Size target) {
        long sw = source.getWidth(), sh = source.getHeight();
        long tw = target.getWidth(), th = target.getHeight();
        if (sw * th > sh * tw) {
            return new Size((int) (sh * tw / th), (int) sh);
        }
        return new Size((int) sw, (int) (sw * th / tw));
    }
}
