// Stand-in for camera_common's asset reader (absent library), written from its callers.
package com.dorvira.camera_common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    /**
     * Reads a text file as UTF-8; "" when it cannot be read. false: path names an asset; true: a file
     * on disk.
     */
    public static String readAsset(Context context, String path, boolean isFile) {
        try (InputStream in = isFile ? new FileInputStream(path) : context.getAssets().open(path)) {
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            Logger.e("AssetUtils", "readAsset: " + path, e);
            return "";
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
