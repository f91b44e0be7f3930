/*
 * The calls a photo viewer presenter makes to update the index indicator and loading display.
 */
package com.dorvira.picnic.ui.photo.viewer

import com.dorvira.picnic.ui.base.BaseView

interface PhotoTopView : BaseView {
    fun setIndex(currentIndex: Int, total: Int)
    fun setLoading(isLoading: Boolean)
    fun showIndexIndicator()
    fun hideIndexIndicator()
}
