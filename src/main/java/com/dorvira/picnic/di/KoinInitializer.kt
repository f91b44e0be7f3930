/*
 * Starts the Koin container for the app: binds the given Application as Android context, registers
 * two sky-model properties, then loads six modules into it.
 */
package com.dorvira.picnic.di

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class KoinInitializer {
    companion object {
        fun start(application: Application) {
            startKoin {
                androidContext(application)
                // Modules read these by key; the path is stored as a String and the threshold as a
                // Float.
                properties(mapOf(
                    "sky_model_path" to "squeeze_sky_net_0104.tflite",
                    "sky_positive_threshold" to 0.2f
                ))
                modules(listOf(
                    dataModule,
                    coreModule,
                    frontModule,
                    cameraModule,
                    galleryModule,
                    photoModule,
                ))
            }
        }
    }
}
