// Stand-in for camera_common's storage helper (absent library), written from its callers: the app's picture folder.
package com.dorvira.camera_common.util;

import android.os.Environment;

import com.dorvira.camera_common.CameraCommon;

import java.io.File;

public class StorageUtil {

    /** Pictures/<app folder>, made if missing. */
    public static File getPictureSaveFolder() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                CameraCommon.getAppFolder());
        dir.mkdirs();
        return dir;
    }
}
