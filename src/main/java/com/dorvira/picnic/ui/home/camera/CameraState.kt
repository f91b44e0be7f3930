/*
 * Holds the camera screen's current options and passes each change or event to listeners kept in
 * public lists, one list per kind. Assigning a property that has a setter stores the value first
 * and then calls every listener in its list in registration order, so a listener that reads the
 * state back sees the new value. filterList, aspectRatio and aiEnabled also write through to
 * CameraSettings before any listener runs. The dispatch methods carry one-off events such as
 * shoot, save start, save result, refresh and cancel, and none of these is stored. Initial values
 * are read from CameraSettings when the object is built, and release calls
 * CameraSettings.saveSettings.
 */
package com.dorvira.picnic.ui.home.camera

import com.dorvira.camera_common.camera1.Camera1CaptureRequest
import com.dorvira.picnic.model.CameraOptions
import com.dorvira.picnic.data.preference.CameraSettings
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.filter.SlideDirection

class CameraState {

    interface EnabledListener {
        fun onEnabledChanged(enabled: Boolean)
    }

    interface GridListener {
        fun onGridChanged(grid: CameraOptions.GridMode)
    }

    interface MoreMenuListener {
        fun onMoreMenuChanged(moreMenu: CameraOptions.MoreMenuState)
    }

    interface TimerListener {
        fun onTimerChanged(timer: CameraOptions.TimerDelay)
    }

    interface FlashListener {
        fun onFlashChanged(flash: CameraOptions.FlashMode)
    }

    interface FilterListListener {
        fun onFilterListChanged(filterList: CameraOptions.FilterListState)
    }

    interface LensFacingListener {
        fun onLensFacingChanged(lensFacing: CameraOptions.LensFacing)
    }

    interface AspectRatioListener {
        fun onAspectRatioChanged(aspectRatio: CameraOptions.AspectRatio)
    }

    interface FilterListener {
        fun onFilterChanged(index: Int, filter: Filter, direction: SlideDirection)
    }

    interface ShootListener {
        fun onShoot(byVolumeKey: Boolean)
    }

    interface SaveStartListener {
        fun onSaveStarted(filePath: String)
    }

    interface SavedListener {
        fun onSaved(filePath: String)
    }

    interface RefreshListener {
        fun onRefresh()
    }

    interface CancelListener {
        fun onCancel()
    }

    interface SaveFailListener {
        fun onSaveFailed(filePath: String)
    }

    interface SkyDetectedListener {
        fun onSkyDetectedChanged(detected: Boolean)
    }

    interface AiListener {
        fun onAiChanged(enabled: Boolean)
    }

    /**
     * Each list is an ArrayList walked with forEach, so a listener must not add or remove entries
     * in the list it is being notified from, or the walk throws ConcurrentModificationException. A
     * listener added twice is called twice, and an exception thrown by one listener stops delivery
     * to the ones after it.
     */
    val enabledListeners: MutableList<EnabledListener> = mutableListOf()
    val gridListeners: MutableList<GridListener> = mutableListOf()
    val moreMenuListeners: MutableList<MoreMenuListener> = mutableListOf()
    val timerListeners: MutableList<TimerListener> = mutableListOf()
    val flashListeners: MutableList<FlashListener> = mutableListOf()
    val filterListListeners: MutableList<FilterListListener> = mutableListOf()
    val lensFacingListeners: MutableList<LensFacingListener> = mutableListOf()
    val aspectRatioListeners: MutableList<AspectRatioListener> = mutableListOf()
    val filterListeners: MutableList<FilterListener> = mutableListOf()
    val shootListeners: MutableList<ShootListener> = mutableListOf()
    val saveStartListeners: MutableList<SaveStartListener> = mutableListOf()
    val savedListeners: MutableList<SavedListener> = mutableListOf()
    val refreshListeners: MutableList<RefreshListener> = mutableListOf()
    val cancelListeners: MutableList<CancelListener> = mutableListOf()
    val saveFailListeners: MutableList<SaveFailListener> = mutableListOf()
    val skyDetectedListeners: MutableList<SkyDetectedListener> = mutableListOf()
    val aiListeners: MutableList<AiListener> = mutableListOf()

    /**
     * The exposure level, 0..100. It has no setter hook, so changing it notifies no one.
     */
    var exposure: Int = CameraSettings.exposure
    /**
     * Setters notify on every assignment, even when the new value equals the old one. The setters
     * of grid, moreMenu, timer, flash and lensFacing change the value only in memory and do not
     * write it to CameraSettings.
     */
    var grid: CameraOptions.GridMode = CameraSettings.gridMode
        set(value) {
            field = value
            gridListeners.forEach {
                it.onGridChanged(value)
            }
        }
    var moreMenu: CameraOptions.MoreMenuState = CameraSettings.moreMenu
        set(value) {
            field = value
            moreMenuListeners.forEach {
                it.onMoreMenuChanged(value)
            }
        }
    var timer: CameraOptions.TimerDelay = CameraSettings.timerDelay
        set(value) {
            field = value
            timerListeners.forEach {
                it.onTimerChanged(value)
            }
        }
    var flash: CameraOptions.FlashMode = CameraSettings.flashMode
        set(value) {
            field = value
            flashListeners.forEach {
                it.onFlashChanged(value)
            }
        }
    var filterList: CameraOptions.FilterListState = CameraSettings.filterListState
        set(value) {
            field = value
            // Written to CameraSettings before the listeners run, so a listener that reads
            // CameraSettings already sees the new state.
            CameraSettings.filterListState = value
            filterListListeners.forEach {
                it.onFilterListChanged(value)
            }
        }
    var lensFacing: CameraOptions.LensFacing = CameraSettings.lensFacing
        set(value) {
            field = value
            lensFacingListeners.forEach {
                it.onLensFacingChanged(value)
            }
        }
    var aspectRatio: CameraOptions.AspectRatio = CameraSettings.aspectRatio
        set(value) {
            field = value
            CameraSettings.aspectRatio = value
            aspectRatioListeners.forEach {
                it.onAspectRatioChanged(value)
            }
        }
    /**
     * Like exposure, focus has no setter hook, so changing it notifies no listener and does not
     * touch CameraSettings.
     */
    var focus: CameraOptions.FocusMode = CameraSettings.focusMode
    var aiEnabled: Boolean = CameraSettings.aiEnabled
        set(value) {
            field = value
            CameraSettings.aiEnabled = value
            aiListeners.forEach {
                it.onAiChanged(value)
            }
        }
    /**
     * Starts from CameraSettings.hdrEnabled, but its setter only notifies skyDetectedListeners and
     * writes nothing back.
     */
    var skyDetected: Boolean = CameraSettings.hdrEnabled
        set(value) {
            field = value
            skyDetectedListeners.forEach {
                it.onSkyDetectedChanged(value)
            }
        }

    /**
     * The dispatch methods store nothing, so each call reaches only the listeners registered at
     * that moment. An event dispatched before a listener registers is not replayed to it.
     */
    fun dispatchEnabled(enabled: Boolean) {
        enabledListeners.forEach {
            it.onEnabledChanged(enabled)
        }
    }

    /**
     * Only forwards index, filter and direction to filterListeners and keeps no current filter
     * here, so the caller owns that state.
     */
    fun applyFilter(index: Int, filter: Filter, direction: SlideDirection) {
        filterListeners.forEach {
            it.onFilterChanged(index, filter, direction)
        }
    }

    fun dispatchShoot(byVolumeKey: Boolean) {
        shootListeners.forEach {
            it.onShoot(byVolumeKey)
        }
    }

    fun dispatchSaveStarted(filePath: String) {
        saveStartListeners.forEach {
            it.onSaveStarted(filePath)
        }
    }

    fun dispatchSaved(filePath: String) {
        savedListeners.forEach {
            it.onSaved(filePath)
        }
    }

    fun dispatchRefresh() {
        refreshListeners.forEach {
            it.onRefresh()
        }
    }

    fun dispatchCancel() {
        cancelListeners.forEach {
            it.onCancel()
        }
    }

    fun dispatchSaveFailed(filePath: String) {
        saveFailListeners.forEach {
            it.onSaveFailed(filePath)
        }
    }

    /**
     * Clears no listener list, so listeners stay registered after release unless their owners
     * remove them.
     */
    fun release() {
        CameraSettings.saveSettings()
    }

    /**
     * Lens facing and exposure are read at call time. Later changes to either do not alter a
     * request that was already built.
     */
    fun createCaptureRequest(): Camera1CaptureRequest {
        return Camera1CaptureRequest(lensFacing.value, exposure)
    }
}
