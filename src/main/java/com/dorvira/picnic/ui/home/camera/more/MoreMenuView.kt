/*
 * Lists the calls MoreMenuPresenter makes on its view. Each call changes a single control, and
 * MoreMenuFragment's versions return at once when there is no view.
 */
package com.dorvira.picnic.ui.home.camera.more

import com.dorvira.picnic.model.CameraOptions
import com.dorvira.picnic.ui.base.BaseView

/**
 * The more menu's controls, which MoreMenuPresenter updates from shared camera state.
 */
interface MoreMenuView : BaseView {

    fun setTimerState(seconds: CameraOptions.TimerDelay)

    fun setFlashState(on: Boolean)

    fun setGridState(on: Boolean)

    fun setControlsEnabled(enabled: Boolean)

    fun showFlashButton()

    fun hideFlashButton()
}
