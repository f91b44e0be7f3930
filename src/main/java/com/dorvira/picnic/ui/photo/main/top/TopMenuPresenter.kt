/*
 * Mirrors PhotoFunction's index on the top view: attach adds this presenter as an index listener,
 * detach removes it, and each onIndexChanged forwards index and total; bindBucket resets the
 * display to 0, 0.
 */
package com.dorvira.picnic.ui.photo.main.top

import com.dorvira.picnic.ui.photo.common.PhotoFunction
import com.dorvira.picnic.ui.photo.viewer.PhotoPresenter

class TopMenuPresenter : PhotoPresenter<TopMenuView>(),
    PhotoFunction.IndexListener {

    override fun attachView(mvpView: TopMenuView) {
        super.attachView(mvpView)
        photoFunction.indexListeners.add(this)
    }

    override fun detachView() {
        super.detachView()
        photoFunction.indexListeners.remove(this)
    }

    fun bindBucket(bucketId: String, bucketIndex: Int) {

        mvpView.setIndex(0, 0)
    }

    override fun onIndexChanged(index: Int, total: Int) {
        mvpView.setIndex(index, total)
    }
}
