/*
 * Contract through which the presenter drives the photo menu: state and image setters for the
 * share, filter and save icons, the filter guideline, save-state display, spinner control, a
 * save-ready query and the exit dialog.
 */
package com.dorvira.picnic.ui.photo.viewer

import com.dorvira.picnic.config.ViewState
import com.dorvira.picnic.ui.base.BaseView

interface PhotoMenuView : BaseView {
    fun setShareIconState(viewState: ViewState)
    fun setFilterGuideline(isVisible: Boolean)
    fun setFilterIconImage(isUnchecked: Boolean, viewState: ViewState)
    fun setFilterIconState(viewState: ViewState)
    fun setSaveIconState(viewState: ViewState)
    fun setAllIconStates(viewState: ViewState)
    fun showSaveReady()
    fun showSaveSuccess()
    fun showSaveProhibit()
    fun showSaveLocked()
    fun isSaveReady(): Boolean
    fun startSaveAnimation()
    fun stopSaveAnimation()
    fun showExitDialog()
}
