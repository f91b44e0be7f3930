/*
 * Presenter for the single shared image. content is lateinit and must be assigned before onStart
 * or createContents runs. createContents returns a one-item list only when the tag is not ERROR
 * and BitmapDecoder supports the path; otherwise it shows an error and returns an empty list.
 * onStart reports a missing file and ends the task. Saving keeps the screen awake from
 * onSaveStarted until onSaved either pauses the process or shows the success banner.
 */
package com.dorvira.picnic.ui.photo.share.center

import com.dorvira.camera_common.data.media.MediaInfo
import com.dorvira.picnic.arch.inference.SkyInferenceUseCase
import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.util.bitmap.BitmapDecoder
import com.dorvira.picnic.ui.photo.common.PhotoErrors
import com.dorvira.picnic.ui.photo.viewer.PhotoPagerPresenter
import java.io.File

class CenterMenuPresenter(getSkyPathInference: SkyInferenceUseCase) : PhotoPagerPresenter<CenterMenuView>(getSkyPathInference) {

    lateinit var content: ImageContent

    override fun onStart() {
        super.onStart()
        val file = File(content.path)
        // A path that does not exist on disk ends the task through onEmptyContents.
        if (!file.exists()) {
            view.showError(PhotoErrors.LoadException("file is not exist"))
            onEmptyContents()
        }
    }

    override fun createContents(): MutableList<ImageContent> {
        // The tag is a string, so it is compared with the enum constant's toString.
        return if (content.tag == MediaInfo.Tag.ERROR.toString())
            ArrayList<ImageContent>().apply {
                view.showError(PhotoErrors.LoadException("Error occurred"))
            }
        else
            if (BitmapDecoder.isSupported(content.path))
                listOf(content).toMutableList()
            else
                ArrayList<ImageContent>().apply {
                    view.showError(PhotoErrors.LoadException("Not supporting this image format"))
                }
    }

    override fun onEmptyContents() {
        // Any state with no contents closes the screen together with its task.
        view.finishAndRemoveTask()
    }

    override fun onSaveStarted(filePath: String) {
        super.onSaveStarted(filePath)
        // Undone by allowScreenSleep in onSaved when a save is paused.
        view.keepScreenOn()
    }

    override fun photoHolderPrepared(index: Int, exist: Boolean) {
    }

    override fun onSaved(filePath: String) {
        if (contents.isEmpty()) {
            onEmptyContents()
        } else {
            // The adapter receives the current contents before the save mode changes.
            adapterContract.setContents(contents)
            // Selection is turned off and the saved file becomes the current path.
            photoFunction.selectionEnabled = false
            photoFunction.currentPath = filePath
            // A save still in progress is paused and the screen may sleep again. Otherwise
            // showSaveSuccess runs, which ends by finishing the task.
            if (photoFunction.processing) {
                photoFunction.notifyPause()
                photoFunction.processing = false
                view.allowScreenSleep()
            } else {
                view.showSaveSuccess()
            }
        }
    }
}
