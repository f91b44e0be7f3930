package com.dorvira.picnic.ui.home.camera

import android.graphics.Rect
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.base.BaseView
import com.dorvira.picnic.ui.filter.SlideDirection

/**
 * Display operations for the camera screen.
 */
interface CameraView : BaseView {

    fun setBusy(state: Boolean)

    fun showLoading()

    fun hideLoading()

    fun showCaptureAnimation()

    fun showSaveDialog()

    fun hideGrid()
    fun showGrid()
    fun hideFilterList()
    fun showFilterList()
    fun setGridVisible(visible: Boolean)
    fun setFilter(filter: Filter)
    /**
     * This overload takes only a slide direction, not a filter.
     */
    fun setFilter(direction: SlideDirection)

    fun setFocusArea(area: Rect)

    fun setZoom(zoom: Float)
    fun setMeteringArea(area: Rect)
    fun setFaceArea(area: Rect)

    /**
     * The onStart and onFinish hooks are optional and may be null.
     */
    fun animateTimerState(state: Int, enabled: Boolean, onStart: Runnable?, onFinish: Runnable?)
    fun setTimerIcon(icon: Int)
    fun setTimer(delay: Int)
    fun setShutterState(state: Int, enabled: Boolean)
    fun animateShutterState(state: Int, enabled: Boolean, onStart: Runnable?, onFinish: Runnable?)

    fun setSoundEnabled(enabled: Boolean)
    fun showTimerMenu()
    fun hideTimerMenu()
    fun showFlashMenu()
    fun hideFlashMenu()


    fun finishCapture()
}
