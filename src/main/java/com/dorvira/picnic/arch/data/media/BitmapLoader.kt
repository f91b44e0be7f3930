/*
 * Decodes an image file at reduced resolution, stretches it to an exact width and height, and
 * writes its pixels as normalized RGB floats into a ByteBuffer. decodeFile first reads only the
 * bounds to pick a power-of-two sample size, then sends JPEGs to TurboJpegDecoder and other
 * formats to BitmapFactory. loadBitmap chains that decode into scaleBitmap. writeNormalizedPixels
 * keeps a pixel array between calls on the same instance and reallocates it only when the pixel
 * count changes.
 */
package com.dorvira.picnic.arch.data.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.dorvira.turbojpegwrapper.TurboJpegDecoder
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer

class BitmapLoader (
        private val targetW: Int,
        private val targetH: Int,
        private val defaultMean: FloatArray,
        private val defaultStd: FloatArray,
        context: Context
) {
    /**
     * Bitmap pool taken from the app's Glide instance, which rotateBitmap passes to Glide for the
     * rotated result.
     */
    private val bitmapPool: BitmapPool = Glide.get(context).bitmapPool

    fun rotateBitmap(bm: Bitmap, exifOrientation: Int): Bitmap = TransformationUtils.rotateImageExif(bm, bitmapPool, exifOrientation)

    @Throws(IOException::class)
    fun loadBitmap(filePath: String, inW: Int = targetW, inH: Int = targetH) = scaleBitmap(
            bm = decodeFile(filePath, inW, inH),
            inW = inW, inH = inH
    )

    @Throws(IOException::class)
    fun decodeFile(filePath: String, inW: Int, inH: Int): Bitmap {
        val opt = readBounds(filePath)
        opt.inJustDecodeBounds = false
        // Example: a 4000x3000 file with a 224x224 target gives sample size 8, so BitmapFactory
        // decodes about 500x375.
        opt.inSampleSize = computeSampleSize(opt.outWidth, opt.outHeight, inW, inH)
        // A null result from either path ends in IllegalStateException, not IOException.
        return (if (isTurboJpegEligible(opt)) {
            val jpgBytes = FileInputStream(File(filePath)).use { it.readBytes() }
            TurboJpegDecoder.decode(jpgBytes, jpgBytes.size, 1, inW, inH, true)
        } else {
            BitmapFactory.decodeFile(filePath, opt)
        }) ?: throw IllegalStateException("Bitmap decode failed")
    }

    fun scaleBitmap(bm: Bitmap, inW: Int = targetW, inH: Int = targetH): Bitmap {
        return if (bm.isRecycled) {
            throw IllegalStateException("Bitmap was recycled")
        } else {
            // Each axis is scaled on its own, so aspect ratio is not kept: 500x375 to 224x224
            // gives sx 0.448 and sy about 0.597.
            val sx = inW.toFloat() / bm.width
            val sy = inH.toFloat() / bm.height
            Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, Matrix().apply { postScale(sx, sy) }, false)
        }
    }

    private var pixelBuffer = IntArray(0)
    private var floatScratch = FloatArray(0)

    fun writeNormalizedPixels(dest: ByteBuffer, bitmap: Bitmap, mean: FloatArray = defaultMean, std: FloatArray = defaultStd) {
        pixelBuffer = if (pixelBuffer.size == bitmap.width * bitmap.height) pixelBuffer else IntArray(bitmap.width * bitmap.height)

        bitmap.getPixels(pixelBuffer, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        // Each ARGB pixel adds three floats (R, G, B, with alpha dropped) at dest's position, so
        // dest needs 12 free bytes per pixel. With mean 0.5 and std 0.5, a channel value of 255
        // becomes 1.0.
        for (pixel in pixelBuffer) {
            dest.putFloat(((pixel shr 16 and 0xFF) / 255f - mean[0]) / std[0])
            dest.putFloat(((pixel shr 8 and 0xFF) / 255f - mean[1]) / std[1])
            dest.putFloat(((pixel shr 0 and 0xFF) / 255f - mean[2]) / std[2])
        }
    }

    /************************************************************/
    // Private Functions

    private fun computeSampleSize(outW: Int, outH: Int, inW: Int, inH: Int): Int {
        var inSampleSize = 1
        // Doubling stops once halving again would drop either half-dimension below its target.
        // Images already within the target keep 1.
        if (outW > inW || outH > inH) {
            val halfW = outW / 2
            val halfH = outH / 2
            // Increase inSampleSize while both target are satisfied
            while (halfW / inSampleSize >= inW && halfH / inSampleSize >= inH) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    private fun isTurboJpegEligible(opt: BitmapFactory.Options?) =
            opt != null && opt.inSampleSize >= 1 && !opt.inJustDecodeBounds && opt.outMimeType?.contains("jpeg") == true
                    && opt.outWidth >= 1 && opt.outHeight >= 1

    private fun readBounds(filePath: String): BitmapFactory.Options {
        val simpleOpt = BitmapFactory.Options()
        simpleOpt.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, simpleOpt)
        simpleOpt.inSampleSize = 1

        return simpleOpt
    }
}
