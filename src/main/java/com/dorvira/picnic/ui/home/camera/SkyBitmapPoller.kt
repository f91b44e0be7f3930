/*
 * Repeatedly asks the camera controller for a preview bitmap, runs each bitmap through
 * SkyInferenceSource and pushes a true or false sky verdict into the Observable that start
 * returns. The overlay callback sends each bitmap to inference together with the latest EXIF
 * orientation set by onOrientationChanged. Timer and inference subscriptions all go into one
 * CompositeDisposable, which stop clears.
 */
package com.dorvira.picnic.ui.home.camera

import android.graphics.Bitmap
import android.media.ExifInterface
import io.reactivex.subjects.PublishSubject
import com.dorvira.camera_common.camera1.controller.CameraController
import com.dorvira.camera_common.camera1.view.PreviewProgressOverlay
import com.dorvira.camera_common.util.Logger
import com.dorvira.picnic.arch.inference.SkyInferenceSource
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class SkyBitmapPoller(
    private val getSkyBitmapInference: SkyInferenceSource,
    private val cameraController: CameraController?
) {

    /**
     * Read each time an inference request is built, and stays ORIENTATION_UNDEFINED until
     * onOrientationChanged is first called.
     */
    private var exifOrientation: Int = ExifInterface.ORIENTATION_UNDEFINED

    private val disposables: CompositeDisposable =
        CompositeDisposable()
    private val running: AtomicBoolean = AtomicBoolean(false)

    fun start(): Observable<Boolean> {
        // A second start cancels the first run's timer and pending inferences, so the earlier
        // Observable gets no more values and is never completed.
        if (running.get()) { /* cannot start duplicate */
            stop()
        }
        running.set(true)

        // A new PublishSubject per run delivers only to observers that have already subscribed, so
        // results emitted before a subscription are lost.
        val subject: PublishSubject<Boolean> =
            PublishSubject.create()

        val callback = object : PreviewProgressOverlay.PreviewCallback {
            override fun onComplete() {

            }

            override fun onBitmap(bitmap: Bitmap?) {
                bitmap ?: return

                val disposable = getSkyBitmapInference.infer(
                    SkyInferenceSource.InferenceRequest(
                        bitmap,
                        exifOrientation
                    )
                ).subscribeBy(
                    onSuccess = { result ->
                        when (result) {
                            is SkyInferenceSource.InferenceResult.InferenceSuccess -> {
                                Logger.log(
                                    "tmpLog",
                                    "onExtractingFinished : ${result.skyInference}"
                                )
                                // Only a Positive verdict yields true; a success with any other
                                // verdict, or any non-success result, yields false.
                                subject.onNext(result.result == SkyInferenceSource.InferenceVerdict.Positive)
                            }
                            else -> {
                                subject.onNext(false)
                            }
                        }
                    }
                )

                addDisposable(disposable)
            }
        }

        // Every 5 seconds (after 1 second) request a downscaled preview frame for sky inference
        val disposable = Observable.interval(1000, 5000, TimeUnit.MILLISECONDS).subscribeBy(
            onNext = { _ ->
                cameraController?.showPreviewOverlay(
                    PreviewProgressOverlay(
                        224,
                        true,
                        callback
                    )
                )
            }
        )

        // Observable.interval ticks on RxJava's computation scheduler by default. If
        // cameraController is null, the ticks do nothing.
        addDisposable(disposable)

        return subject
    }

    fun stop() {
        if (running.get()) {
            // clear rather than dispose keeps the composite usable, so a later start can add new
            // subscriptions.
            disposables.clear()
        }
        running.set(false)
    }

    fun onOrientationChanged(orientation: Float) {
        // Negative angles wrap by adding 360, and the float is then truncated. For example, -90
        // becomes 270 and maps to ROTATE_270, while 89.9 becomes 89 and, like 0 or 360, maps to
        // ORIENTATION_NORMAL.
        val degrees = if (orientation >= 0) orientation else 360 + orientation
        val degreeInt = degrees.toInt()
        exifOrientation = when (degreeInt) {
            90 -> ExifInterface.ORIENTATION_ROTATE_90
            180 -> ExifInterface.ORIENTATION_ROTATE_180
            270 -> ExifInterface.ORIENTATION_ROTATE_270
            else -> ExifInterface.ORIENTATION_NORMAL
        }
    }

    private fun addDisposable(disposable: Disposable): Boolean {
        return disposables.add(disposable)
    }
}
