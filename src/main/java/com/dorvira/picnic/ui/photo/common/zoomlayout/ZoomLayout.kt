package com.dorvira.picnic.ui.photo.common.zoomlayout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout

/**
 * A container that zooms its children through a ZoomEngine: pinch zooms around the fingers and a
 * drag pans while panning is enabled. The engine's matrix is applied to every child.
 */
open class ZoomLayout : FrameLayout, ZoomEngine.Listener {

    val engine: ZoomEngine = ZoomEngine(this)

    /** The zoom on screen; the children are laid out at the container size, so it equals the engine zoom. */
    val realZoom: Float
        get() = engine.zoom

    private val scaleDetector: ScaleGestureDetector
    private val panDetector: GestureDetector
    private var scaling = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                scaling = true
                return engine.isZoomEnabled
            }

            override fun onScale(detector: ScaleGestureDetector): Boolean {
                engine.zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
                return true
            }
        })
        panDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                engine.panBy(-distanceX, -distanceY)
                return true
            }
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateEngineSizes()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateEngineSizes()
    }

    private fun updateEngineSizes() {
        val child = if (childCount > 0) getChildAt(0) else null
        engine.setSizes(width.toFloat(), height.toFloat(),
                (child?.width ?: width).toFloat(), (child?.height ?: height).toFloat())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) panDetector.onTouchEvent(event)
        val action = event.actionMasked
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scaling) {
            scaling = false
            engine.endGesture()
        }
        return true
    }

    override fun onMatrixChanged(engine: ZoomEngine?, matrix: Matrix?) {
        val values = FloatArray(9)
        (matrix ?: return).getValues(values)
        for (i in 0 until childCount) {
            getChildAt(i).apply {
                pivotX = 0f
                pivotY = 0f
                scaleX = values[Matrix.MSCALE_X]
                scaleY = values[Matrix.MSCALE_Y]
                translationX = values[Matrix.MTRANS_X] - left
                translationY = values[Matrix.MTRANS_Y] - top
            }
        }
    }

    override fun onZoomEnd(engine: ZoomEngine?) {}
}
