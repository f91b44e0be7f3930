/*
 * Scores images with a TensorFlow Lite model memory-mapped from an app asset. A path is first
 * loaded into a bitmap by BitmapLoader. The bitmap is then scaled to 224x224 if needed, rotated
 * when orientation isn't 1, written into the input buffer and run on the given executor while the
 * caller blocks. Every run reuses one input buffer and one output array, so the executor passed in
 * decides whether runs can overlap.
 */
package com.dorvira.picnic.arch.data

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import com.dorvira.picnic.arch.data.media.BitmapLoader
import com.dorvira.picnic.arch.inference.SkyClassifier
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.tensorflow.lite.Interpreter
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.Callable
import java.util.concurrent.Executor

class SkyClassifierImpl(
        context: Context,
        liteModelPath: String,
        skyTFThreadExecutor: Executor
) : SkyClassifier {

    private val executor: Executor
    private val interpreter: Interpreter
    private val inputBuffer: ByteBuffer
    private val output: Array<FloatArray>
    private val preprocessor: BitmapLoader

    init {
        executor = skyTFThreadExecutor
        interpreter = Interpreter(loadModelFile(context, liteModelPath))
        // 4 bytes for each float, giving 1*224*224*3*4 = 602,112 bytes.
        val numBytesPerChannel = 4
        // one 224x224 image, 3 color channels, one float per channel
        inputBuffer = ByteBuffer
            .allocateDirect(1 * 224 * 224 * 3 * numBytesPerChannel)
            .apply { order(ByteOrder.nativeOrder()) }
        // Shape [1][2] holds two scores for the one image; classify returns only the first.
        output = Array(1) { FloatArray(2) }
        preprocessor = BitmapLoader(224, 224, MEAN_RGB, STD_RGB, context)
    }

    @Throws(IOException::class)
    override fun classify(imagePath: String, orientation: Int): Float {
        // The loaded bitmap goes through the other overload, so it is scaled and rotated the same
        // way.
        return classify(preprocessor.loadBitmap(imagePath), orientation)
    }

    override fun classify(bitmap: Bitmap, orientation: Int): Float {
        var bitmap = bitmap
        // A 640x480 bitmap is scaled here, while one already 224x224 is used as is. Scaling
        // happens before rotation.
        if (bitmap.width != 224 ||
                bitmap.height != 224
        ) {
            bitmap = preprocessor.scaleBitmap(bitmap)
        }
        if (orientation != 1) {
            bitmap = preprocessor.rotateBitmap(bitmap, orientation)
        }
        // the model runs on the dedicated executor while the caller waits for the result
        return Single.fromCallable(
                Callable {
                    runModel(bitmap)
                })
            .subscribeOn(Schedulers.from(executor))
            .blockingGet()
    }

    private fun runModel(bitmap: Bitmap): Float {
        // Puts the position back at zero so each run writes into the reused buffer from its first
        // byte.
        inputBuffer.rewind()
        preprocessor.writeNormalizedPixels(inputBuffer, bitmap)
        // Fills output in place; the value returned is read from it afterwards.
        interpreter.run(inputBuffer, output)
        return output[0][0]
    }

    private fun loadModelFile(
            context: Context,
            liteModelPath: String
    ): MappedByteBuffer {
        val opener = context.assets
        // openFd works only for assets stored uncompressed; otherwise it throws and the
        // constructor fails.
        val fd: AssetFileDescriptor = opener.openFd(liteModelPath)
        val fis = FileInputStream(fd.fileDescriptor)
        val channel: FileChannel = fis.channel
        val startOffset = fd.startOffset
        val declaredLength = fd.declaredLength
        // Maps only this asset's region, from startOffset for declaredLength bytes, read-only. The
        // mapping stays valid once the files are closed.
        try {
            return channel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)
        } finally {
            fis.close()
            fd.close()
        }
    }

    companion object {

        /**
         * One value per channel, in R, G, B order, handed to BitmapLoader with STD_RGB.
         */
        private val MEAN_RGB = floatArrayOf(0.486f, 0.456f, 0.406f)

        private val STD_RGB = floatArrayOf(0.229f, 0.224f, 0.225f)
    }
}
