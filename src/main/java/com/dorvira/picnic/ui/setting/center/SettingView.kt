/*
 * Callbacks that SettingPresenter uses to drive the settings screen. They set the switch states,
 * the new-mark visibility and the version label, and show the location prompts and the store link
 * that its handlers trigger.
 */
package com.dorvira.picnic.ui.setting.center

import com.dorvira.picnic.ui.base.BaseView

interface SettingView : BaseView {
    fun setLocationChecked(checked: Boolean)

    fun setPushChecked(checked: Boolean)

    fun setWatermarkChecked(checked: Boolean)

    fun setSilentChecked(checked: Boolean)

    fun setReviewNewMarkVisible(visible: Boolean)

    fun setNoticeNewMarkVisible(visible: Boolean)

    fun setHelpTranslateNewMarkVisible(visible: Boolean)

    fun setSpecialThanksNewMarkVisible(visible: Boolean)

    fun showVersion(version: String, updateAvailable: Boolean)

    fun showGpsPermissionRationale()

    fun showLocationServiceDialog()

    fun openStore()
}
