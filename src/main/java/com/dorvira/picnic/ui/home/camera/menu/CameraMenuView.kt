/*
 * Lists the calls the presenter uses to drive the camera menu: panel slide, icon choice, button
 * enablement, shutter rotation and timer visibility.
 */
package com.dorvira.picnic.ui.home.camera.menu

import com.dorvira.picnic.ui.base.BaseView

interface CameraMenuView : BaseView {

    fun slideFilterPanel(filterOpened: Boolean)

    fun setFilterIcon(isDotVisible: Boolean, filterOpened: Boolean, visible: Boolean)

    fun setGalleryIcon(useDarkIcon: Boolean)

    fun setShutterState(isLocked: Boolean)

    fun setButtonsEnabled(isEnabled: Boolean)

    fun showShutter()

    fun hideShutter()

    fun showTimer()

    fun hideTimer()
}
