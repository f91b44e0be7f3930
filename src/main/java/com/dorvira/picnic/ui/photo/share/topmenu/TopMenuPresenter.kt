package com.dorvira.picnic.ui.photo.share.topmenu

import com.dorvira.picnic.model.AnalyticsEvent.CaptureResult
import com.dorvira.picnic.ui.photo.viewer.PhotoPresenter

class TopMenuPresenter : PhotoPresenter<TopMenuView>() {
    fun refreshMenu() {
        view.hideIndexIndicator()
    }

    /**
     * Base handling runs first; the indicator is hidden again only after a successful capture.
     */
    override fun onStateChanged(result: CaptureResult) {
        super.onStateChanged(result)
        if (result.isSuccess) {
            view.hideIndexIndicator()
        }
    }
}
