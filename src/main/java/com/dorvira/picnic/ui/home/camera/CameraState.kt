package com.dorvira.picnic.ui.home.camera

import com.dorvira.camera_common.camera1.Camera1CaptureRequest
import com.dorvira.picnic.model.AnalyticsEvent
import com.dorvira.picnic.data.preference.CameraSettings
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.filter.SlideDirection

/**
 * Holds the current camera options and passes each change to the registered listeners, in the
 * order they were added, on the calling thread.
 */
class CameraState {

    interface EnabledListener {
        fun onEnabledChanged(enabled: Boolean)
    }

    interface ModeListener {
        fun onModeChanged(mode: AnalyticsEvent.GridMode)
    }

    interface FocusListener {
        fun onFocusChanged(focus: AnalyticsEvent.ShutterAction)
    }

    interface ZoomListener {
        fun onZoomChanged(zoom: AnalyticsEvent.TimerDelay)
    }

    interface FlashListener {
        fun onFlashChanged(flash: AnalyticsEvent.FlashMode)
    }

    interface ExposureListener {
        fun onExposureChanged(exposure: AnalyticsEvent.CaptureResult)
    }

    interface RatioListener {
        fun onRatioChanged(ratio: AnalyticsEvent.LensFacing)
    }

    interface SizeListener {
        fun onSizeChanged(size: AnalyticsEvent.AspectRatio)
    }

    interface FilterListener {
        fun onFilterChanged(index: Int, filter: Filter, direction: SlideDirection)
    }

    interface GridListener {
        fun onGridChanged(isVisible: Boolean)
    }

    interface SaveListener {
        fun onSave(filePath: String)
    }

    interface LoadListener {
        fun onLoad(filePath: String)
    }

    interface RefreshListener {
        fun onRefresh()
    }

    interface ResetListener {
        fun onReset()
    }

    interface ExportListener {
        fun onExport(filePath: String)
    }

    interface SoundListener {
        fun onSoundChanged(state: Boolean)
    }

    interface HdrListener {
        fun onHdrChanged(state: Boolean)
    }

    /**
     * Each dispatch iterates these lists directly, so add or remove listeners outside of a
     * callback.
     */
    val enabledListeners: MutableList<EnabledListener> = mutableListOf()
    val modeListeners: MutableList<ModeListener> = mutableListOf()
    val focusListeners: MutableList<FocusListener> = mutableListOf()
    val zoomListeners: MutableList<ZoomListener> = mutableListOf()
    val flashListeners: MutableList<FlashListener> = mutableListOf()
    val exposureListeners: MutableList<ExposureListener> = mutableListOf()
    val ratioListeners: MutableList<RatioListener> = mutableListOf()
    val sizeListeners: MutableList<SizeListener> = mutableListOf()
    val filterListeners: MutableList<FilterListener> = mutableListOf()
    val gridListeners: MutableList<GridListener> = mutableListOf()
    val saveListeners: MutableList<SaveListener> = mutableListOf()
    val loadListeners: MutableList<LoadListener> = mutableListOf()
    val refreshListeners: MutableList<RefreshListener> = mutableListOf()
    val resetListeners: MutableList<ResetListener> = mutableListOf()
    val exportListeners: MutableList<ExportListener> = mutableListOf()
    val soundListeners: MutableList<SoundListener> = mutableListOf()
    val hdrListeners: MutableList<HdrListener> = mutableListOf()

    /**
     * Rotation has no setter hook, so changing it notifies no one. It is read only when a capture
     * request is built.
     */
    var rotation: Int = CameraSettings.maxItems
    /**
     * The field is assigned before the listeners run, so a listener that reads the property sees
     * the new value. Setters notify on every assignment, even when the value is unchanged.
     */
    var mode: AnalyticsEvent.GridMode = CameraSettings.flashMode
        set(value) {
            field = value
            modeListeners.forEach {
                it.onModeChanged(value)
            }
        }
    var focus: AnalyticsEvent.ShutterAction = CameraSettings.timerMode
        set(value) {
            field = value
            focusListeners.forEach {
                it.onFocusChanged(value)
            }
        }
    var zoom: AnalyticsEvent.TimerDelay = CameraSettings.zoomLevel
        set(value) {
            field = value
            zoomListeners.forEach {
                it.onZoomChanged(value)
            }
        }
    var flash: AnalyticsEvent.FlashMode = CameraSettings.shutterMode
        set(value) {
            field = value
            flashListeners.forEach {
                it.onFlashChanged(value)
            }
        }
    /**
     * This is written through to CameraSettings before the listeners run, so the stored value is
     * updated even if a listener throws.
     */
    var exposure: AnalyticsEvent.CaptureResult = CameraSettings.filterListState
        set(value) {
            field = value
            CameraSettings.filterListState = value
            exposureListeners.forEach {
                it.onExposureChanged(value)
            }
        }
    var ratio: AnalyticsEvent.LensFacing = CameraSettings.cameraFacing
        set(value) {
            field = value
            ratioListeners.forEach {
                it.onRatioChanged(value)
            }
        }
    var size: AnalyticsEvent.AspectRatio = CameraSettings.aspectRatio
        set(value) {
            field = value
            CameraSettings.aspectRatio = value
            sizeListeners.forEach {
                it.onSizeChanged(value)
            }
        }
    /**
     * This is a plain property with no listeners; assigning it notifies no one.
     */
    var filterCallback: AnalyticsEvent.Alignment = CameraSettings.gridType
    var hdr: Boolean = CameraSettings.shutterSoundEnabled
        set(value) {
            field = value
            CameraSettings.shutterSoundEnabled = value
            hdrListeners.forEach {
                it.onHdrChanged(value)
            }
        }
    var sound: Boolean = CameraSettings.hdrEnabled
        set(value) {
            field = value
            soundListeners.forEach {
                it.onSoundChanged(value)
            }
        }

    val isHdr: Boolean
        get() = hdr

    // Read by the analytics events under these names.
    fun gridMode() = mode
    fun timerDelay() = zoom
    fun flashMode() = flash
    fun cameraFacing() = ratio
    fun screenRatio() = size
    fun getFocusMode() = filterCallback
    @JvmName("getExposureValue")
    fun getExposure(): Int = rotation

    /**
     * Events without a stored value are not replayed, so a listener added after a dispatch never
     * sees it.
     */
    fun dispatchEnabled(enabled: Boolean) {
        enabledListeners.forEach {
            it.onEnabledChanged(enabled)
        }
    }

    fun applyFilter(index: Int, filter: Filter, direction: SlideDirection) {
        filterListeners.forEach {
            it.onFilterChanged(index, filter, direction)
        }
    }

    fun dispatchGrid(isVisible: Boolean) {
        gridListeners.forEach {
            it.onGridChanged(isVisible)
        }
    }

    fun dispatchSave(filePath: String) {
        saveListeners.forEach {
            it.onSave(filePath)
        }
    }

    fun dispatchLoad(filePath: String) {
        loadListeners.forEach {
            it.onLoad(filePath)
        }
    }

    fun dispatchRefresh() {
        refreshListeners.forEach {
            it.onRefresh()
        }
    }

    fun dispatchReset() {
        resetListeners.forEach {
            it.onReset()
        }
    }

    fun dispatchExport(filePath: String) {
        exportListeners.forEach {
            it.onExport(filePath)
        }
    }

    /**
     * This persists CameraSettings only. The listener lists are left intact.
     */
    fun release() {
        CameraSettings.saveSettings()
    }

    /**
     * Ratio and rotation are read at call time. Later changes to either do not alter a request
     * that was already built.
     */
    fun createCaptureRequest(): Camera1CaptureRequest {
        return Camera1CaptureRequest(ratio.toCamera1Facing(), rotation)
    }
}
