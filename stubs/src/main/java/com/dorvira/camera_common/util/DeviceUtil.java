// Stand-in for camera_common's device helper (absent library), written from its callers: display sizes.
package com.dorvira.camera_common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

public class DeviceUtil {

    /** The full physical display. */
    public static Point getDisplaySize(WindowManager wm) {
        Point p = new Point();
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(p);
        }
        return p;
    }

    /** The app area, without the navigation bar. */
    public static Point getScreenSize(Activity activity) {
        Point p = new Point();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getSize(p);
        }
        return p;
    }

    public static Point getScreenResolution(Activity activity) {
        return activity == null ? new Point() : getDisplaySize(activity.getWindowManager());
    }

    public static Point getDeviceResolution(Activity activity) {
        return activity == null ? new Point() : getDisplaySize(activity.getWindowManager());
    }

    public static int getNavigationHeight(Context context) {
        if (context == null) return 0;
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
