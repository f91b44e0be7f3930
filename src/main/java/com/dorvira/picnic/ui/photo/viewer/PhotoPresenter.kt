package com.dorvira.picnic.ui.photo.viewer

import com.dorvira.picnic.App
import com.dorvira.picnic.model.CameraOptions
import com.dorvira.picnic.ui.base.BasePresenter
import com.dorvira.picnic.ui.photo.common.PhotoFunction
import com.dorvira.picnic.ui.photo.common.PhotoFunction.PathPairListener
import com.dorvira.picnic.ui.photo.common.PhotoFunction.PathSaveListener
import com.dorvira.picnic.ui.photo.common.PhotoFunction.PathSelectListener
import com.dorvira.picnic.ui.photo.common.PhotoFunction.StateListener

abstract class PhotoPresenter<T : PhotoTopView> : BasePresenter<T>(),
        StateListener,
        PathPairListener,
        PathSelectListener,
        PathSaveListener
{
    protected val photoFunction: PhotoFunction = App.getPhotoController()

    // Each registration here must be matched in detachView. Otherwise the PhotoFunction lists keep
    // references to this presenter and its view.
    override fun attachView(mvpView: T) {
        super.attachView(mvpView)
        photoFunction.stateListeners += this
        photoFunction.pathListeners += this
        photoFunction.pathSelectListeners += this
        photoFunction.multiPathListeners += this
    }

    override fun detachView() {
        super.detachView()
        photoFunction.stateListeners -= this
        photoFunction.pathListeners -= this
        photoFunction.pathSelectListeners -= this
        photoFunction.multiPathListeners -= this
    }

    // Re-applies the current open state to the view.
    fun refreshOpenState() {
        onStateChanged(photoFunction.openState)
    }

    // Only an open state hides the indicator; any other result shows it.
    override fun onStateChanged(result: CameraOptions.FilterListState) {
        when (result.isOpen()) {
            true -> view.hideIndexIndicator()
            false -> view.showIndexIndicator()
        }
    }

    // Loading starts on a selection or a pair and ends only on a save.
    override fun onPathSaved(filePath: String) {
        view.setLoading(false)
    }

    override fun onPathSelected(filePath: String) {
        view.setLoading(true)
    }

    // A pair counts as a selection of the original path. otherPath is ignored.
    override fun onPathPair(filePath: String, otherPath: String?) {
        onPathSelected(filePath)
    }
}
