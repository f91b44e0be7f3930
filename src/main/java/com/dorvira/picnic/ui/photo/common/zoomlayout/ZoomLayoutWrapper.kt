/*
 * Wraps a ZoomLayout so a photo can be zoomed between 1x and 3x but not panned or flung, and
 * double tap toggles between the fit zoom and an extreme. onInterceptTouchEvent claims every event
 * while onTouchEvent returns false, so the owner must feed events through dispatchTouch.
 * dispatchTouch passes each event to the double-tap detector and, for multi-touch or when already
 * zoomed, on to the engine. onMatrixChanged tracks the current and previous zoom, which drive the
 * double-tap target and isAtFitZoom. zoomToFit animates back to fit and calls its listener once,
 * from onZoomEnd.
 */
package com.dorvira.picnic.ui.photo.common.zoomlayout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.support.v4.view.GestureDetectorCompat
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

@SuppressLint("ClickableViewAccessibility")
class ZoomLayoutWrapper: ZoomLayout, GestureDetector.OnDoubleTapListener {

    private val tag: String = ZoomLayoutWrapper::class.java.simpleName


    interface ZoomCompleteListener {
        fun onZoomComplete()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private var zoomCompleteListener: ZoomCompleteListener? = null
    /**
     * Set only by zoomToFit and cleared in onZoomEnd, so other zoom ends never call the listener.
     */
    private var awaitingZoomComplete = false

    private lateinit var gestureDetector: GestureDetectorCompat
    private var minZoom = 1f
    private var maxZoom = 3f
    private var fitZoom = 1f
    /**
     * Refreshed from the engine in onMatrixChanged; previousZoom holds the value from just before
     * the latest change.
     */
    private var currentZoom = fitZoom
    private var previousZoom = currentZoom

    private fun init() {
        gestureDetector = GestureDetectorCompat(context, GestureDetector.SimpleOnGestureListener())
        gestureDetector.setOnDoubleTapListener(this)
        ZoomLogger.setLogLevel(0)

        engine.let {
            it.setMinZoom(minZoom, 0)
            it.setMaxZoom(maxZoom, 0)
            it.setZoom(fitZoom, false)
            it.isPanEnabled = false
            it.isFlingEnabled = false
            it.isZoomEnabled = true
        }
    }

    fun dispatchTouch(event: MotionEvent?): Boolean {
        gestureDetector.onTouchEvent(event)

        // A single finger at fit zoom never reaches the engine; pinches, and any touch while
        // zoomed, do.
        if (event?.let { it.pointerCount > 1  } ?: false || currentZoom != fitZoom)
            super.onTouchEvent(event)

        // true while zoomed away from the fit zoom
        return !isAtFitZoom()
    }

    fun zoomToFit(listener: ZoomCompleteListener) {
        // Already at fit zoom, so no animation starts and the listener is never called.
        if (currentZoom == fitZoom)
            return

        awaitingZoomComplete = true
        zoomCompleteListener = listener
        engine.setZoom(fitZoom, true)
    }

    fun isAtFitZoom() = currentZoom == fitZoom

    fun isOutOfBounds(): Boolean {
        engine.let {
            // Example: with width 1000 and realZoom 2 the limit is 2000, so this returns true once
            // accurateWidth exceeds 999.99, or when it is below 0.01.
            val accurateWidth = abs(it.imageWidth * realZoom)
            val epsilon = 0.01f
            return (accurateWidth < epsilon ||
                    (accurateWidth + width + epsilon) > width * realZoom)
        }
    }

    override fun onMatrixChanged(engine: ZoomEngine?, matrix: Matrix?) {
        super.onMatrixChanged(engine, matrix)

        previousZoom = currentZoom
        // Keeps the last known zoom if the engine is null.
        currentZoom = engine?.zoom ?: currentZoom
    }

    override fun onZoomEnd(engine: ZoomEngine?) {
        super.onZoomEnd(engine)

        if (awaitingZoomComplete) {
            awaitingZoomComplete = false
            zoomCompleteListener?.onZoomComplete()
        }
    }




    override fun onSingleTapConfirmed(event: MotionEvent?): Boolean {
        return false
    }

    override fun onDoubleTap(event: MotionEvent?): Boolean {
        if (event == null)
            return false

        // At fit zoom the target depends on previousZoom. Coming down from above fit, it picks
        // minZoom, or maxZoom when fit equals min; otherwise it picks maxZoom, or minZoom when fit
        // equals max. Away from fit, the target is fit. With the defaults of min 1, max 3 and fit
        // 1, coming down from 3 picks 3 again because fit equals min.
        val newZoom = if (currentZoom == fitZoom) {
            if (previousZoom > fitZoom) {
                if (fitZoom == minZoom) maxZoom
                else minZoom
            }
            else {
                if (fitZoom == maxZoom) minZoom
                else maxZoom
            }
        }
        else
            fitZoom


        // Zooming in centres on the tap point, while zooming out or back to fit uses the engine's
        // default focus.
        if (newZoom <= fitZoom)
            engine.setZoom(newZoom, true)
        else
            engine.setZoom(newZoom, event.x, event.y, true)

        return false
    }

    override fun onDoubleTapEvent(event: MotionEvent?): Boolean {
        return false
    }


    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean = false
}
