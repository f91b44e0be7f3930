package com.dorvira.picnic.ui.setting.center

import com.dorvira.picnic.ui.base.BaseView

/**
 * Screen contract driven by SettingPresenter. Setters only reflect state; the presenter decides it
 * and writes App.cameraSettings.
 */
interface SettingView : BaseView {
    fun setLocationChecked(checked: Boolean)

    fun setPushChecked(checked: Boolean)

    fun setSyncChecked(checked: Boolean)

    fun setWifiOnlyChecked(checked: Boolean)

    fun setShakeChecked(checked: Boolean)

    fun setEmptyStateVisible(visible: Boolean)

    fun setSoundChecked(checked: Boolean)

    fun setVibrateChecked(checked: Boolean)

    fun showVersion(version: String, updateAvailable: Boolean)

    fun showLocationSettings()

    fun showPermissionRationale()

    fun hideLocationItem()
}
