/*
 * A Glide bitmap transformation that, in mode 1, shrinks a decoded photo to fit the requested
 * target while keeping its shape, and otherwise passes it through.
 */
package com.dorvira.picnic.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Display transformation for a photo page. Mode 1 fits the bitmap inside the target size keeping
 * its aspect ratio (only ever downscaling); any other mode leaves the bitmap as decoded.
 */
public class PhotoImageStrategy extends BitmapTransformation {
    private final int mode;

    public PhotoImageStrategy(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (mode != 1 || outWidth <= 0 || outHeight <= 0) return toTransform;
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The smaller ratio decides, so both sides fit. E.g. 4000x3000 into 1080x1920 gives
        // min(0.27, 0.56) = 0.27, so 1080x810.
        float scale = Math.min((float) outWidth / width, (float) outHeight / height);
        if (scale >= 1f) return toTransform;
        // Math.max keeps a very thin picture from rounding one side down to 0 pixels.
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(toTransform, targetWidth, targetHeight, true);
    }

    @Override
    public String getId() {
        // The mode is part of the id, so Glide caches the results of different modes apart.
        return "com.dorvira.picnic.glide.PhotoImageStrategy." + mode;
    }
}
