// Stand-in for camera_common's file helper (absent library), written from its callers: capture/photo
// files in the app's picture folder, shared-stream paths, cached files and text reading.
package com.dorvira.camera_common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /** A new empty file in the app's picture folder: the encode target of one capture. */
    public static File createTempFile() {
        try {
            return File.createTempFile("capture_", ".jpg", StorageUtil.getPictureSaveFolder());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The path of a new, not yet existing photo file in the app's picture folder. */
    public static String createPhotoFile() {
        File dir = StorageUtil.getPictureSaveFolder();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, name + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ".jpg");
        }
        return file.getPath();
    }

    /**
     * A file path for the uri: the file itself, the MediaStore file, or else a copy of the stream in
     * the cache folder. Null when none can be had.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (!"content".equals(uri.getScheme())) return null;
        String name = null;
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int data = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0 && c.getString(data) != null && new File(c.getString(data)).exists()) {
                    return c.getString(data);
                }
                int display = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0) name = c.getString(display);
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "getPath: query " + uri, e);
        }
        if (name == null || name.isEmpty()) name = "shared_" + System.currentTimeMillis() + ".jpg";
        File copy = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "getPath: copy " + uri, e);
            copy.delete();
            return null;
        }
    }

    public static boolean isCachedFile(Context context, String fileName) {
        return new File(context.getCacheDir(), fileName).exists();
    }

    public static boolean deleteCachedFile(Context context, String fileName) {
        return new File(context.getCacheDir(), fileName).delete();
    }

    /** Same as {@link AssetUtils#readAsset}. */
    public static String readText(Context context, String path, boolean isFile) {
        return AssetUtils.readAsset(context, path, isFile);
    }
}
