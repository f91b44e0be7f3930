/*
 * Decodes bitmaps from assets, streams, byte arrays and files. It first reads the bounds so that
 * decodeBytes can send JPEGs of known size to the TurboJpeg decoder and anything else to
 * BitmapFactory. decode goes from file bytes to bounds, EXIF rotation, sample size, decode,
 * rotate, then fit. The filter asset getters go through decodeAsset. The cached variant keeps one
 * scaled bitmap per asset path in a map and synchronizes on that map.
 */
package com.dorvira.picnic.util.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.Matrix
import android.media.ExifInterface
import com.dorvira.camera_common.util.Logger
import com.dorvira.picnic.App
import java.io.File
import com.dorvira.turbojpegwrapper.TurboJpegDecoder as TurboJpegWrapper
import java.io.IOException
import java.io.InputStream

object BitmapDecoder {

    private val TAG = BitmapDecoder::class.java.simpleName

    /**
     * Returns 1 for ARGB_8888 and 2 for any other config or for null. The code is passed to the
     * TurboJpeg decode.
     */
    fun getConfigType(config: Bitmap.Config?): Int =
        config?.let {
            when(it) {
                Bitmap.Config.ARGB_8888 -> 1
                else -> 2
            }
        } ?: 2

    /**
     * Decodes only the header into options. Callers must clear inJustDecodeBounds before reusing
     * these options for pixels.
     */
    fun readAssetBounds(context: Context, assetPath: String): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        context.assets.open(assetPath).use { BitmapFactory.decodeStream(it, null, options) }
        options.inSampleSize = 1
        return options
    }

    fun decodeAsset(context: Context, assertPath: String, options: BitmapFactory.Options?): Bitmap? {
        var options = options
        try {
            // When no options are given, the asset is opened twice: once for the bounds and once
            // for the pixels.
            options = options ?: run { readAssetBounds(context, assertPath).apply { inJustDecodeBounds = false} }
            return context.assets.open(assertPath).use { decodeStream(it, null, options) }
        } catch (e: IOException) {
            // Any IOException from opening or reading turns into null.
            return null
        }
    }

    fun decodeStream(input: InputStream, rect: Rect?, opts: BitmapFactory.Options): Bitmap? =
        try {
            val buffer = ByteArray(input.available())
            // Passes the count that read reports as the length for decodeBytes.
            val readLength = input.read(buffer)
            decodeBytes(buffer, 0, readLength, opts)
        } catch (err: IOException) {
            Logger.e(TAG, "decodeStream: not able to decode resource. trying normal BitmapFactory", err)
            // This fallback decodes from the same stream that the failed read used.
            BitmapFactory.decodeStream(input, rect, opts)
        }


    fun decodeBytes(bytes: ByteArray, offset: Int, length: Int, options: BitmapFactory.Options?): Bitmap? {
        var options = options
        if (options == null) {
            // Reading the bounds fills outMimeType and the size, so the Turbo check can accept a
            // JPEG even without options.
            options = readByteArrayBounds(bytes).apply { inJustDecodeBounds = false }
        }
        return if (canUseTurbo(options)) {
            decodeWithTurbo(bytes, length, options)
        } else BitmapFactory.decodeByteArray(bytes, offset, length, options)
    }

    fun readByteArrayBounds(bytes: ByteArray): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        options.inSampleSize = 1
        return options
    }

    private fun decodeWithTurbo(bytes: ByteArray, length: Int, options: BitmapFactory.Options): Bitmap? {
        // Uses integer division. For example, 4000x3000 with an inSampleSize of 4 decodes to
        // 1000x750.
        val w = options.outWidth / options.inSampleSize
        val h = options.outHeight / options.inSampleSize
        return TurboJpegWrapper.decode(bytes, length, getConfigType(options.inPreferredConfig), w, h, true)
    }

    private fun canUseTurbo(options: BitmapFactory.Options?): Boolean =
        options?.let {
            // Accepts only options from a bounds read that were then switched to decoding: a MIME
            // type containing "jpeg", a positive size and an inSampleSize of at least 1.
            // Everything else goes to BitmapFactory.
            !it.inJustDecodeBounds &&
                    it.inSampleSize >= 1 &&
                    it.outMimeType != null &&
                    it.outMimeType.contains("jpeg") &&
                    it.outWidth >= 1 &&
                    it.outHeight >= 1
        } ?: false

    /** Filter asset bitmaps decoded at most at the requested size, one per asset path. */
    private val filterBitmapCache = mutableMapOf<String, Bitmap>()

    /**
     * True when the file decodes as a picture BitmapFactory handles (its bounds can be read).
     */
    @JvmStatic
    fun isSupported(path: String): Boolean {
        // Reads only the bounds, so no pixels are allocated.
        if (!File(path).isFile) return false
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return options.outMimeType != null && options.outWidth > 0 && options.outHeight > 0
    }

    /**
     * Decodes the picture at path upright (EXIF orientation applied), sampled down and scaled to
     * fit inside width x height. JPEGs go through decodeBytes like the other decodes here.
     */
    @JvmStatic
    fun decode(path: String, width: Int, height: Int): Bitmap {
        val bytes = File(path).readBytes()
        val options = readByteArrayBounds(bytes)
        // Zero bounds means BitmapFactory could not read the header, so decode fails here before
        // any decoding.
        if (options.outWidth <= 0 || options.outHeight <= 0) throw IOException("cannot decode $path")
        val rotation = exifRotation(path)
        // The bounds as displayed: a quarter turn swaps them.
        val (shownWidth, shownHeight) = if (rotation % 180 == 0) options.outWidth to options.outHeight
                                        else options.outHeight to options.outWidth
        // The sample size is based on the displayed orientation. A 4000x3000 photo with a 90
        // degree turn is treated as 3000x4000. The same factor then applies to the stored image.
        options.inSampleSize = sampleSize(shownWidth, shownHeight, width, height)
        options.inJustDecodeBounds = false
        // A null decode becomes an IOException, so callers get either a bitmap or an exception.
        val decoded = decodeBytes(bytes, 0, bytes.size, options) ?: throw IOException("cannot decode $path")
        // Rotates before fitting so that the fit compares the upright width and height with the
        // target.
        return fitInside(rotate(decoded, rotation), width, height)
    }

    /** A filter asset at full size. */
    @JvmStatic
    fun getAssetBitmapForFilter(assetPath: String): Bitmap =
        decodeAsset(App.getAppContext(), assetPath, null) ?: throw IOException("cannot decode asset $assetPath")

    /** A filter asset sampled down to at most width x height, decoded once per path. */
    @JvmStatic
    fun getCachedAssetBitmapForFilter(assetPath: String, width: Int, height: Int): Bitmap =
        synchronized(filterBitmapCache) {
            // A recycled bitmap counts as missing and is decoded again. The key is the path alone,
            // so a later call with a different size gets the bitmap sized by the first call.
            filterBitmapCache[assetPath]?.takeUnless { it.isRecycled } ?: run {
                val context = App.getAppContext()
                val options = readAssetBounds(context, assetPath)
                options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height)
                options.inJustDecodeBounds = false
                val bitmap = decodeAsset(context, assetPath, options)
                        ?: throw IOException("cannot decode asset $assetPath")
                fitInside(bitmap, width, height).also { filterBitmapCache[assetPath] = it }
            }
        }

    /** The largest power of two that keeps the sampled size at least width x height. */
    private fun sampleSize(sourceWidth: Int, sourceHeight: Int, width: Int, height: Int): Int {
        var sample = 1
        if (width <= 0 || height <= 0) return sample
        // Example with a 4000x3000 source and a 1000x700 target: a sample of 2 gives 2000x1500,
        // which fits the loop condition. A sample of 4 gives 1000x750, which also fits. A sample
        // of 8 would give 500, which is below 1000, so the result is 4. Any target dimension of 0
        // or less keeps the sample at 1.
        while (sourceWidth / (sample * 2) >= width && sourceHeight / (sample * 2) >= height) {
            sample *= 2
        }
        return sample
    }

    private fun fitInside(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        if (width <= 0 || height <= 0) return bitmap
        // Scales only down, never up. For example, 1000x750 into 800x800 gives min(0.8, 1.07),
        // which is 0.8, so the result is 800x600.
        val scale = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        if (scale >= 1f) return bitmap
        // maxOf(1, ...) prevents a zero dimension when one side of the image is much smaller than
        // the other.
        return Bitmap.createScaledBitmap(bitmap, maxOf(1, Math.round(bitmap.width * scale)),
                maxOf(1, Math.round(bitmap.height * scale)), true)
    }

    private fun exifRotation(path: String): Int =
        try {
            // Flips, transposes and unknown values all map to 0, so only the three pure rotations
            // change the result.
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            // A file whose EXIF data cannot be read is treated as upright.
            0
        }

    private fun rotate(bitmap: Bitmap, rotation: Int): Bitmap {
        if (rotation == 0) return bitmap
        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
        // Filtered rotation around the origin. A 90 or 270 degree turn swaps the width and height
        // of the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
