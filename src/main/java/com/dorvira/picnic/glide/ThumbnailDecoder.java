/*
 * Decodes an image stream into a bitmap for Glide, optionally sampling it down and turning it
 * upright. The whole stream is read into memory first because the bytes are used up to three
 * times: a bounds-only pass, the pixel decode and, in BIGGER_BOTH mode, the EXIF read. The
 * finished bitmap is wrapped together with Glide's bitmap pool.
 */
package com.dorvira.picnic.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a gallery thumbnail for Glide. configType follows BitmapDecoder.getConfigType: 1 is
 * ARGB_8888, any other value RGB_565. With {@link SizeMode#BIGGER_BOTH} the picture is sampled down
 * by powers of two while both sides stay at least the target size, and turned upright by its EXIF
 * orientation; {@link SizeMode#ORIGINAL} decodes the stream at its own size (the thumbnail that
 * {@link ThumbnailEncoder} stored in the result cache).
 */
public class ThumbnailDecoder implements ResourceDecoder<InputStream, Bitmap> {

    public enum SizeMode {
        ORIGINAL,
        BIGGER_BOTH
    }

    private final BitmapPool bitmapPool;
    private final int configType;
    private final SizeMode sizeMode;

    public ThumbnailDecoder(Context context, int configType) {
        this(context, configType, SizeMode.ORIGINAL);
    }

    public ThumbnailDecoder(Context context, int configType, SizeMode sizeMode) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.configType = configType;
        this.sizeMode = sizeMode;
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height) throws IOException {
        byte[] bytes = readAll(source);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass allocates no pixels; it only fills outWidth and outHeight for
        // sampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = configType == 1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        options.inSampleSize = sizeMode == SizeMode.BIGGER_BOTH
                ? sampleSize(options.outWidth, options.outHeight, width, height)
                : 1;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // BitmapFactory returns null for bytes it cannot decode, and that null is passed back as
        // the result.
        if (bitmap == null) {
            return null;
        }

        if (sizeMode == SizeMode.BIGGER_BOTH) {
            // The orientation is read from the original bytes, since the decoded bitmap carries no
            // EXIF. A missing tag counts as normal.
            int orientation = new ExifInterface(new ByteArrayInputStream(bytes))
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            bitmap = TransformationUtils.rotateImageExif(bitmap, bitmapPool, orientation);
        }
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public String getId() {
        // The config type and size mode are part of the id, so results decoded in different ways
        // are cached apart.
        return "ThumbnailDecoder.com.dorvira.picnic.glide." + configType + "." + sizeMode;
    }

    /**
     * The largest power of two that keeps both sides at or above the target; 1 when the target
     * size is unknown. E.g. 4000x3000 for 300x300 gives 8 (500x375).
     */
    private static int sampleSize(int outWidth, int outHeight, int width, int height) {
        int sampleSize = 1;
        if (width <= 0 || height <= 0) {
            return sampleSize;
        }
        // Each pass tries the next power of two. For 4000x3000 at 300x300, the step to 16 fails
        // because 4000/16 = 250 is below 300.
        while (outWidth / (sampleSize * 2) >= width && outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static byte[] readAll(InputStream source) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int read;
        // read returns -1 only at the end of the stream; each chunk of up to 16 KB is copied as it
        // arrives.
        while ((read = source.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
