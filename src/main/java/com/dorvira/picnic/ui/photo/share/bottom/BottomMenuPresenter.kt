/*
 * Keeps the fromCloud flag set by the fragment and, on start, asks the view for the cloud hint
 * only when the flag is true.
 */
package com.dorvira.picnic.ui.photo.share.bottom

import com.dorvira.picnic.ui.photo.viewer.PhotoMenuPresenter

class BottomMenuPresenter : PhotoMenuPresenter<BottomMenuView>() {

    /**
     * False until setFromCloud is called.
     */
    private var fromCloud = false

    fun setFromCloud(c: Boolean) {
        fromCloud = c
    }

    override fun onStart() {
        super.onStart()
        if (fromCloud) view.showCloudHint()
    }
}
