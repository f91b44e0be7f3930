/*
 * Scores one image, given as a bitmap or a file path, with its orientation.
 */
package com.dorvira.picnic.arch.inference

import android.graphics.Bitmap
import java.io.IOException

interface SkyClassifier {

    fun classify(bitmap: Bitmap, orientation: Int): Float

    @Throws(IOException::class)
    fun classify(imagePath: String, orientation: Int): Float

}
