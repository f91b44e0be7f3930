/*
 * Holds the photo screen's shared state and passes events to lists of registered listeners. Each
 * notify method walks one list in order and calls every listener directly on the calling thread.
 * Setting openState also sets viewMode and tells stateListeners. Setting selectionMode tells
 * selectionModeListeners. Callers such as PhotoPresenter add themselves to and remove themselves
 * from the public lists directly, so what gets notified depends on that pairing.
 */
package com.dorvira.picnic.ui.photo.common

import com.dorvira.picnic.model.CameraOptions.FilterListState
import com.dorvira.picnic.model.CameraOptions.ViewMode
import com.dorvira.picnic.data.preference.CameraSettings
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.filter.SlideDirection

class PhotoFunction {
    /**
     * The lists are plain public mutable lists. A listener added twice is called twice, and
     * removing it once leaves one entry behind.
     */
    val indexListeners = mutableListOf<IndexListener>()
    val refreshListeners = mutableListOf<RefreshListener>()
    val pauseListeners = mutableListOf<PauseListener>()
    val stateListeners = mutableListOf<StateListener>()
    val typeListeners = mutableListOf<TypeListener>()
    val filterListeners = mutableListOf<FilterListener>()
    val identifierListeners = mutableListOf<IdentifierListener>()
    val saveStartListeners = mutableListOf<SaveStartListener>()
    val savedListeners = mutableListOf<SavedListener>()
    val saveFailListeners = mutableListOf<SaveFailListener>()
    val modeListeners = mutableListOf<ModeListener>()
    val selectionModeListeners = mutableListOf<SelectionModeListener>()

    /**
     * This default matches the default openState of OPEN, because the openState setter does not
     * run for its initial value.
     */
    var viewMode = ViewMode.FILTER_ON
    var openState : FilterListState =  FilterListState.OPEN
        set(value) {
            field = value
            // OPEN maps to FILTER_ON, and every other state maps to SELECT.
            viewMode = if (value == FilterListState.OPEN) ViewMode.FILTER_ON else ViewMode.SELECT
            // Listeners run after both fields are updated, so they can read the new viewMode. They
            // also fire when the same state is set again.
            stateListeners.forEach { it.onStateChanged(value) }
        }

    var currentPath: String = ""
    var listener: Callback? = null

    /**
     * The value is read from CameraSettings.hdrEnabled once, when this object is built. Later
     * changes to that setting do not reach it, and setting it to the same value still notifies
     * listeners.
     */
    var selectionMode = CameraSettings.hdrEnabled
        set(newValue) {
            field = newValue
            selectionModeListeners.forEach { it.onSelectionModeChanged(newValue) }
        }

    var selectionEnabled = false

    var processing = false

    fun notifyIndexChanged(currentIndex: Int, total: Int) {
        indexListeners.forEach { it.onIndexChanged(currentIndex, total) }
    }

    fun notifyRefresh() {
        refreshListeners.forEach(RefreshListener::onRefresh)
    }

    fun notifyPause() {
        pauseListeners.forEach(PauseListener::onPause)
    }

    /**
     * This overload and the next one differ only in their last parameter. An ImageType goes to
     * typeListeners, and a SlideDirection goes to filterListeners.
     */
    fun notifyFilterChanged(index: Int, filter: Filter, type: TypeListener.ImageType) {
        typeListeners.forEach { it.onTypeChanged(index, filter, type) }
    }

    fun notifyFilterChanged(index: Int, filter: Filter, direction: SlideDirection) {
        filterListeners.forEach { it.onTypeChanged(index, filter, direction) }
    }

    fun notifyIdentifierChanged(path: String, identifier: String) {
        identifierListeners.forEach { it.onIdentifierChanged(path, identifier) }
    }

    fun notifySaveStarted(filePath: String) {
        saveStartListeners.forEach { it.onSaveStarted(filePath) }
    }

    fun notifySaved(filePath: String) {
        savedListeners.forEach { it.onSaved(filePath) }
    }

    fun notifySaveFailed(filePath: String, message: String?) {
        saveFailListeners.forEach { it.onSaveFailed(filePath, message) }
    }

    /**
     * Only modeListeners are told. The selectionMode field is left unchanged.
     */
    fun notifySelectionMode(isSelectionMode: Boolean) {
        modeListeners.forEach { it.onModeChanged(isSelectionMode) }
    }

    /**
     * Only CameraSettings.saveSettings is called. No field or listener list here is touched.
     */
    fun clearCache() {
        CameraSettings.saveSettings()
    }

    interface IndexListener {
        fun onIndexChanged(currentIndex: Int, total: Int)
    }

    interface RefreshListener {
        fun onRefresh()
    }

    interface PauseListener {
        fun onPause()
    }

    interface StateListener {
        fun onStateChanged(state: FilterListState)
    }

    interface TypeListener {
        enum class ImageType { Sky, Image }
        fun onTypeChanged(index: Int, filter: Filter, imageType: ImageType)
    }

    interface FilterListener {
        fun onTypeChanged(index: Int, filter: Filter, slideDirection: SlideDirection)
    }

    interface IdentifierListener {
        fun onIdentifierChanged(changedPath: String, identifier: String)
    }

    interface SaveStartListener {
        fun onSaveStarted(filePath: String)
    }

    interface SavedListener {
        fun onSaved(filePath: String)
    }

    interface SaveFailListener {
        fun onSaveFailed(filePath: String, message: String?)
    }

    interface ModeListener {
        fun onModeChanged(isSelectionMode: Boolean)
    }

    interface SelectionModeListener {
        fun onSelectionModeChanged(isSelectionMode: Boolean)
    }

    /**
     * An instance of this may be held in the listener field, but no method in this class calls
     * onCompleted.
     */
    interface Callback {
        fun onCompleted()
    }
}
