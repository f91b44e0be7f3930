/*
 * Lets a presenter swap the settings button image through setSettingBadge.
 */
package com.dorvira.picnic.ui.front

import com.dorvira.picnic.ui.base.BaseView

interface FrontView : BaseView {

  fun setSettingBadge(show: Boolean)

}
