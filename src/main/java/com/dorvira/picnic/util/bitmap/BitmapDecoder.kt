package com.dorvira.picnic.util.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import com.dorvira.camera_common.util.Logger
import com.dorvira.turbojpegwrapper.TurboJpegWrapper
import java.io.IOException
import java.io.InputStream

object BitmapDecoder {

    private val TAG = BitmapDecoder::class.java.simpleName

    /**
     * Only ARGB_8888 maps to 1. Any other config, or null, maps to 2.
     */
    fun getConfigType(config: Bitmap.Config?): Int =
        config?.let {
            when(it) {
                Bitmap.Config.ARGB_8888 -> 1
                else -> 2
            }
        } ?: 2

    fun readAssetBounds(context: Context, assetPath: String): BitmapFactory.Options {
        val inputStream = context.assets.open(assetPath)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(inputStream, null, options)
        // Reset to 1 so decodeWithTurbo divides the bounds by 1.
        options.inSampleSize = 1
        return options
    }

    fun decodeAsset(context: Context, assertPath: String, options: BitmapFactory.Options?): Bitmap? {
        var options = options
        try {
            // Bounds come from their own stream, and inJustDecodeBounds is cleared so the later
            // decode yields pixels.
            options = options ?: run { readAssetBounds(context, assertPath).apply { inJustDecodeBounds = false} }
            val inputStream = context.assets.open(assertPath)
            return decodeStream(inputStream, null, options)
        } catch (e: IOException) {
            return null
        }
    }

    fun decodeStream(input: InputStream, rect: Rect?, opts: BitmapFactory.Options): Bitmap? =
        try {
            // The stream is read once into memory. Only readLength bytes are handed to
            // decodeBytes.
            val buffer = ByteArray(input.available())
            val readLength = input.read(buffer)
            decodeBytes(buffer, 0, readLength, opts)
        } catch (err: IOException) {
            Logger.e(TAG, "decodeStream: not able to decode resource. trying normal BitmapFactory", err)
            // On IOException, BitmapFactory decodes directly from the stream and honours rect.
            BitmapFactory.decodeStream(input, rect, opts)
        }


    fun decodeBytes(bytes: ByteArray, offset: Int, length: Int, options: BitmapFactory.Options?): Bitmap? {
        var options = options
        if (options == null) {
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
        // Output size is the bounds divided by the sample size. For example, 4000x3000 with
        // inSampleSize 2 decodes at 2000x1500.
        val w = options.outWidth / options.inSampleSize
        val h = options.outHeight / options.inSampleSize
        return TurboJpegWrapper.decode(bytes, length, getConfigType(options.inPreferredConfig), w, h, true)
    }

    private fun canUseTurbo(options: BitmapFactory.Options?): Boolean =
        options?.let {
            // Turbo is used only for a pixel decode of a JPEG whose mime type and size come from
            // an earlier bounds read. inSampleSize >= 1 keeps the division in decodeWithTurbo
            // valid.
            !it.inJustDecodeBounds &&
                    it.inSampleSize >= 1 &&
                    it.outMimeType != null &&
                    it.outMimeType.contains("jpeg") &&
                    it.outWidth >= 1 &&
                    it.outHeight >= 1
        } ?: false
}
