// Stand-in for camera_common's preference helper (absent library), written from its callers:
// SharedPreferences by file name, plus one typed put.
package com.dorvira.camera_common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvira.camera_common.CameraCommon;

import java.util.Set;

public class PreferenceUtils {

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        Context ctx = context != null ? context : CameraCommon.getContext();
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return getSharedPreferences(context, name);
    }

    @SuppressWarnings("unchecked")
    public static void putValue(SharedPreferences prefs, String key, Object value, Class<?> type) {
        SharedPreferences.Editor editor = prefs.edit();
        if (type == Set.class) {
            editor.putStringSet(key, (Set<String>) value);
        } else if (type == Boolean.class) {
            editor.putBoolean(key, (Boolean) value);
        } else if (type == Integer.class) {
            editor.putInt(key, (Integer) value);
        } else if (type == Long.class) {
            editor.putLong(key, (Long) value);
        } else if (type == Float.class) {
            editor.putFloat(key, (Float) value);
        } else if (type == String.class) {
            editor.putString(key, (String) value);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
        editor.apply();
    }
}
