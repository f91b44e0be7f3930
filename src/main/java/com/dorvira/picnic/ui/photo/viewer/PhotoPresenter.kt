/*
 * Connects PhotoFunction events to a PhotoTopView. attachView puts this presenter on four listener
 * lists and detachView takes it off them, so callbacks reach the view only in between. State
 * changes show or hide the index indicator, and save events switch the loading display.
 */
package com.dorvira.picnic.ui.photo.viewer

import com.dorvira.picnic.App
import com.dorvira.picnic.model.CameraOptions
import com.dorvira.picnic.ui.base.BasePresenter
import com.dorvira.picnic.ui.photo.common.PhotoFunction
import com.dorvira.picnic.ui.photo.common.PhotoFunction.SaveFailListener
import com.dorvira.picnic.ui.photo.common.PhotoFunction.SaveStartListener
import com.dorvira.picnic.ui.photo.common.PhotoFunction.SavedListener
import com.dorvira.picnic.ui.photo.common.PhotoFunction.StateListener

abstract class PhotoPresenter<T : PhotoTopView> : BasePresenter<T>(),
        StateListener,
        SaveFailListener,
        SavedListener,
        SaveStartListener
{
    protected val photoFunction: PhotoFunction = App.getPhotoController()

    override fun attachView(mvpView: T) {
        super.attachView(mvpView)
        // Registration comes after super.attachView, so the view is already set when the first
        // callback arrives.
        photoFunction.stateListeners += this
        photoFunction.saveStartListeners += this
        photoFunction.savedListeners += this
        photoFunction.saveFailListeners += this
    }

    override fun detachView() {
        super.detachView()
        // These removals mirror attachView. If detachView is skipped, the lists keep holding this
        // presenter.
        photoFunction.stateListeners -= this
        photoFunction.saveStartListeners -= this
        photoFunction.savedListeners -= this
        photoFunction.saveFailListeners -= this
    }

    // Re-applies the current open state to the view.
    fun refreshOpenState() {
        onStateChanged(photoFunction.openState)
    }

    override fun onStateChanged(result: CameraOptions.FilterListState) {
        // An open list hides the index indicator, and a closed one shows it.
        when (result.isOpen()) {
            true -> view.hideIndexIndicator()
            false -> view.showIndexIndicator()
        }
    }

    // Loading is set off when a save starts and on when it ends or fails.
    override fun onSaveStarted(filePath: String) {
        view.setLoading(false)
    }

    override fun onSaved(filePath: String) {
        view.setLoading(true)
    }

    // A failed save counts as a finished one. The message is ignored.
    override fun onSaveFailed(filePath: String, message: String?) {
        onSaved(filePath)
    }
}
