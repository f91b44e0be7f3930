/*
 * View contract for the top menu that adds nothing beyond PhotoTopView.
 */
package com.dorvira.picnic.ui.photo.share.topmenu

import com.dorvira.picnic.ui.photo.viewer.PhotoTopView

interface TopMenuView : PhotoTopView {

}
