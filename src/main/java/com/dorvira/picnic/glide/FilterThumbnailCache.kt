/*
 * Keeps an in-memory map from filter nickname to a downsampled RGB_565 bitmap of that filter's
 * JPEG thumbnail asset. cacheThumbnails has to run before getThumbnail can return anything; it
 * decodes each filter's asset, stores the bitmap and logs the total size in MB and the elapsed
 * seconds. Bounds are read twice per asset, once to build the decode options and once to pick a
 * power-of-two sample size.
 */
package com.dorvira.picnic.glide

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import com.bumptech.glide.util.Util
import com.dorvira.camera_common.util.Logger
import com.dorvira.picnic.App
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.util.bitmap.BitmapDecoder
import java.io.IOException

/**
 * Filter thumbnail cache handler object.
 */
object FilterThumbnailCache {
    private val TAG = javaClass.simpleName

    private val THUMBNAIL_SIZE = Size(160, 160)

    /**
     * Keyed by filter nickname, so a later filter with the same nickname replaces the earlier
     * bitmap.
     */
    private val thumbnailCache = mutableMapOf<String, Bitmap>()

    /**
     * Cache filter's thumbnail bitmap in memory for fast use.
     * This may dramatically increase the application's footprint.
     */
    fun cacheThumbnails(context: Context, filters: List<Filter>) {
        val startTime = System.currentTimeMillis()
        var total = 0

        filters.forEach { filter ->
            val filterThumbFileName = "${filter.thumbnail}.jpg"
            // A failed decode gives null, so that filter is neither stored nor counted in the
            // total.
            loadThumbnail(filterThumbFileName, context)?.apply {
                thumbnailCache[filter.nickname] = this
            }?.let {
                total += Util.getBitmapByteSize(it)
            }
        }
        Logger.log(TAG, "memory-cached filter thumbnail is ${total / 1024f / 1024f}MB total.")
        Logger.log(TAG, "caching time consumed ${(System.currentTimeMillis() - startTime) / 1000.0f}sec.")
    }

    private fun loadThumbnail(assetName: String, context: Context): Bitmap? {
        val opt = try {
            BitmapDecoder.readAssetBounds(context, assetName)
        } catch (e: IOException) {
            null
        }?.apply {
            inSampleSize = calculateSampleSize(assetName, context)
            inPreferredConfig = Bitmap.Config.RGB_565
            // Cleared so the decode returns pixels rather than bounds only; RGB_565 uses two bytes
            // per pixel.
            inJustDecodeBounds = false
        }
        return BitmapDecoder.decodeAsset(App.getAppContext(), assetName, opt)
    }

    /**
     * Example: a 1000x600 asset becomes 500x300 at 2, then 250x150 at 4, where the height is no
     * longer above 160, so 4 is returned; unreadable bounds return 1.
     */
    private fun calculateSampleSize(assetName: String, context: Context): Int {
        var inSampleSize = 1
        val opt = try {
            BitmapDecoder.readAssetBounds(context, assetName)
        } catch (e : IOException) {
            null
        }

        if (opt != null) {
            var width = opt.outWidth
            var height = opt.outHeight
            // doubles the sample size while both scaled dimensions still exceed the thumbnail size
            while (width > THUMBNAIL_SIZE.width && height > THUMBNAIL_SIZE.height) {
                inSampleSize *= 2
                width = opt.outWidth / inSampleSize
                height = opt.outHeight / inSampleSize
            }
        }

        return inSampleSize
    }

    /**
     * Get thumbnail with given nickname.
     * if null is returned, we should consider to cache it first.
     */
    fun getThumbnail(nickName: String): Bitmap? {
        return thumbnailCache[nickName]
    }
}
