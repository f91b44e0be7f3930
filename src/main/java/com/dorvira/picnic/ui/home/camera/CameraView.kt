/*
 * Declares the screen operations a camera presenter can call on its view: preview, loading and
 * touch state, filter display, grid, exposure slider, top and bottom masks, timer label, sky
 * feedback and errors.
 */
package com.dorvira.picnic.ui.home.camera

import android.graphics.Rect
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.base.BaseView
import com.dorvira.picnic.ui.filter.SlideDirection

interface CameraView : BaseView {

    fun showSkyResult(detected: Boolean)

    fun showLoading()

    fun hideLoading()

    fun enableTouch()

    fun disableTouch()

    fun showPreview()
    fun hidePreview()
    fun showShutterEffect()
    fun showGrid()
    fun hideExposureSlider(animated: Boolean)
    fun setFilter(filter: Filter)
    fun setFilter(direction: SlideDirection)

    fun setTouchArea(area: Rect)

    fun setExposureValue(value: Float)
    fun setPreviewSize(area: Rect)
    fun scaleGrid(area: Rect)

    /**
     * onStart and onFinish are nullable, so a caller that needs no hook around the mask move
     * passes null.
     */
    fun moveBottomMask(targetY: Int, animated: Boolean, onStart: Runnable?, onFinish: Runnable?)
    fun setBottomMaskHeight(height: Int)
    fun setTopMaskHeight(height: Int)
    fun showTimerLabel(count: Int, countdown: Boolean)
    fun moveTopMask(targetY: Int, animated: Boolean, onStart: Runnable?, onFinish: Runnable?)

    fun setExposureAtDefault(atDefault: Boolean)
    fun hideGrid()
    fun showExposureSlider()
    fun placeExposureLabel()
    fun showSkyLoading()


    fun showCameraError()
}
