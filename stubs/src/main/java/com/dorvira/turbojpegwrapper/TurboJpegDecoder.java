// Stand-in for the maker's turbojpegwrapper library (absent), written from its callers: JPEG decoding
// through BitmapFactory.
package com.dorvira.turbojpegwrapper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class TurboJpegDecoder {

    /**
     * Decodes jpeg[0..length) to exactly width x height. configType 1: ARGB_8888, else RGB_565.
     * filter: smooth scaling. Null when the data is no picture.
     */
    public static Bitmap decode(byte[] jpeg, int length, int configType, int width, int height, boolean filter) {
        if (jpeg == null || length <= 0 || width <= 0 || height <= 0) return null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, length, opt);
        if (opt.outWidth <= 0 || opt.outHeight <= 0) return null;
        int sample = 1;
        while (opt.outWidth / (sample * 2) >= width && opt.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = sample;
        opt.inPreferredConfig = configType == 1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, length, opt);
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
