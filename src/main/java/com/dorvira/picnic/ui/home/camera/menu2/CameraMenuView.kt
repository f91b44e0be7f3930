package com.dorvira.picnic.ui.home.camera.menu2

import com.dorvira.picnic.model.AnalyticsEvent
import com.dorvira.picnic.ui.base.BaseView

/**
 * Camera menu controls that CameraMenuPresenter updates from shared camera state.
 */
interface CameraMenuView : BaseView {

    fun setTimerState(seconds: AnalyticsEvent.TimerDelay)

    fun setFlashState(on: Boolean)

    fun setGridState(on: Boolean)

    fun setControlsEnabled(enabled: Boolean)

    fun showFlashButton()

    fun hideFlashButton()
}
