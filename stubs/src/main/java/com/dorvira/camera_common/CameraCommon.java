// Stand-in for the maker's camera_common library (absent): global settings holder, written from its callers.
package com.dorvira.camera_common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

public class CameraCommon {

    private static Context context;
    private static String appName = "";
    private static String appFolder = "";
    private static Handler mainHandler;
    private static Point displaySize = new Point();
    private static SharedPreferences preferences;
    private static boolean debug;

    public static void setContext(Context value) {
        context = value;
    }

    public static void setAppName(String value) {
        appName = value;
    }

    public static void setAppFolder(String value) {
        appFolder = value;
    }

    public static void setMainHandler(Handler value) {
        mainHandler = value;
    }

    public static void setHandler(Handler value) {
        setMainHandler(value);
    }

    public static void setDisplaySize(Point value) {
        displaySize = value;
    }

    public static void setPreferences(SharedPreferences value) {
        preferences = value;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    /** The application context of the last context set, or null before any was set. */
    public static Context getContext() {
        return context == null ? null : context.getApplicationContext();
    }

    public static String getAppName() {
        return appName;
    }

    public static String getAppFolder() {
        return appFolder == null ? "" : appFolder;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Point getDisplaySize() {
        return displaySize;
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static boolean isDebug() {
        return debug;
    }
}
