/*
 * View contract the folder presenter uses to show or hide the folder list.
 */
package com.dorvira.picnic.ui.gallery.folder

import com.dorvira.picnic.ui.base.BaseView

interface FolderView : BaseView {
    fun slideFolderList(show: Boolean)
}
