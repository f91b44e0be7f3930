/*
 * Presenter for the top menu that hides the index indicator on refresh and again whenever a
 * filter-list state reports the list as open.
 */
package com.dorvira.picnic.ui.photo.share.topmenu

import com.dorvira.picnic.model.CameraOptions.FilterListState
import com.dorvira.picnic.ui.photo.viewer.PhotoPresenter

class TopMenuPresenter : PhotoPresenter<TopMenuView>() {
    fun refreshMenu() {
        view.hideIndexIndicator()
    }

    override fun onStateChanged(result: FilterListState) {
        super.onStateChanged(result)
        if (result.isOpen) {
            view.hideIndexIndicator()
        }
    }
}
