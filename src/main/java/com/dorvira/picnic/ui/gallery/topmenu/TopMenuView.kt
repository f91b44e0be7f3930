/*
 * View contract the top menu presenter uses to update the header text, the arrow and whether the
 * header can be tapped.
 */
package com.dorvira.picnic.ui.gallery.topmenu

import com.dorvira.picnic.ui.base.BaseView

interface TopMenuView : BaseView {
    fun showFolder(name: String, count: Int)
    fun rotateArrow(up: Boolean)
    fun enableHeader()
    fun disableHeader()
}
