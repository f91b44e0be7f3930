/*
 * Saves a decoded thumbnail to Glide's result cache as a compressed image.
 */
package com.dorvira.picnic.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.OutputStream;

/**
 * Writes a decoded thumbnail to Glide's result cache: PNG when the bitmap has alpha, else JPEG at
 * quality 90. {@link ThumbnailDecoder} reads it back.
 */
public class ThumbnailEncoder implements ResourceEncoder<Bitmap> {

    @Override
    public boolean encode(Resource<Bitmap> data, OutputStream os) {
        Bitmap bitmap = data.get();
        // JPEG would drop the alpha channel, so bitmaps with alpha go to PNG, which is lossless
        // and ignores the quality of 90.
        Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // The compress result is returned, so a failed write reports false to Glide.
        return bitmap.compress(format, 90, os);
    }

    @Override
    public String getId() {
        return "ThumbnailEncoder.com.dorvira.picnic.glide";
    }
}
