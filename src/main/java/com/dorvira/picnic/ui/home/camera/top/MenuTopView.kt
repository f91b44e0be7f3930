/*
 * Contract through which MenuTopPresenter drives the top bar: one switch for the visibility of all
 * buttons, and one setter per button that chooses between its white and normal icon.
 */
package com.dorvira.picnic.ui.home.camera.top

import com.dorvira.picnic.model.CameraOptions.AspectRatio
import com.dorvira.picnic.ui.base.BaseView

interface MenuTopView : BaseView {
    fun setButtonsVisible(isVisible: Boolean)
    fun setMoreIcon(isFocused: Boolean, whiteIcon: Boolean)
    fun setBackIcon(whiteIcon: Boolean)
    fun setRotateIcon(whiteIcon: Boolean)
    fun setRatioIcon(ratio: AspectRatio, whiteIcon: Boolean)
}
