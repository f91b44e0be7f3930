/*
 * Presents a swipeable pager of photos: it registers itself on the shared photo controller for
 * index, refresh, state, pause, type, filter and save events, and on the media repository for file
 * changes, and turns those events into view updates. `setup` must run after `attachView` and
 * before the other calls, because it fills the lateinit `contents` and `adapterContract` that
 * nearly every method reads. `currentPosition` indexes into `contents`, and `currentContent`
 * guards it with an EMPTY placeholder when it is out of range. Per-page selection flags arrive
 * from the adapter through `supportInfoArrived`. Until a page's flag is known, that page waits in
 * `pendingPages`. Sky inference results are kept in `inferenceDisposables`, which is cleared on
 * detach and on `showError`.
 */
package com.dorvira.picnic.ui.photo.viewer

import android.util.SparseBooleanArray
import com.dorvira.camera_common.media.listener.MediaChangeListener
import com.dorvira.camera_common.data.media.MediaRepository as MediaFileRepository
import com.dorvira.camera_common.data.media.MediaInfo.Type.EMPTY
import com.dorvira.camera_common.util.FileUtils
import com.dorvira.picnic.App
import com.dorvira.picnic.analytics.event.EditEvent
import com.dorvira.picnic.analytics.event.PictureEvent
import com.dorvira.picnic.arch.data.media.toMediaModel
import com.dorvira.picnic.arch.inference.SkyInferenceUseCase
import com.dorvira.picnic.arch.inference.model.ImageContent
import com.dorvira.picnic.decode.PhotoEventSource
import com.dorvira.picnic.image.filter.FilterManager as FilterRepository
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.provider.PicnicFileProvider
import com.dorvira.picnic.model.CameraOptions.FilterListState
import com.dorvira.picnic.model.CameraOptions.ViewMode
import com.dorvira.picnic.ui.base.BaseCollector
import com.dorvira.picnic.ui.filter.SlideDirection
import com.dorvira.picnic.ui.photo.common.PhotoErrors.LoadException
import com.dorvira.picnic.ui.photo.common.PhotoErrors.SaveException
import com.dorvira.picnic.ui.photo.common.PhotoErrors.ShareException
import com.dorvira.picnic.ui.photo.common.PhotoFunction
import com.dorvira.picnic.ui.photo.common.PhotoEventReporter
import com.dorvira.picnic.ui.photo.common.pager.PagerCallback
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import app.rx.ext.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

/**
 * Subclasses supply the page list, react to an empty list and handle a prepared holder. The
 * inference use case is only used by `scheduleInference`.
 */
abstract class PhotoPagerPresenter<T : PhotoView>(private val getSkyPathInference: SkyInferenceUseCase) :
    BaseCollector<T>(),
    MediaChangeListener,
    PhotoFunction.TypeListener,
    PhotoFunction.StateListener,
    PhotoFunction.FilterListener,
    PhotoFunction.IndexListener,
    PhotoFunction.SaveFailListener,
    PhotoFunction.SavedListener,
    PhotoFunction.SaveStartListener,
    PhotoFunction.RefreshListener,
    PhotoFunction.PauseListener {

    /**
     * Rebuilt wholesale by `createContents` in `setup` and on each non-refresh data change.
     * `currentPosition` is not clamped when the list shrinks.
     */
    protected lateinit var contents: MutableList<ImageContent>
    var currentPosition: Int = 0
        private set

    protected lateinit var adapterContract: PagerCallback
    protected val photoFunction: PhotoFunction = App.getPhotoController()

    private lateinit var saveProcess: PhotoEventReporter

    /**
     * Page index to selection flag, as last reported by the adapter. The whole map is replaced on
     * each report.
     */
    private val selectionStates = mutableMapOf<Int, Boolean>()
    /**
     * Pages the user reached before their selection flag was known. The same page may be queued
     * more than once.
     */
    private var pendingPages = mutableListOf<Int>()
    private val inferenceDisposables = CompositeDisposable()

    // Keeps only the inference result; the timer just delays it to at least 500 ms.
    private object TimerResultCombiner :
        BiFunction<Long, SkyInferenceUseCase.Result, SkyInferenceUseCase.Result> {
        override fun apply(timer: Long, result: SkyInferenceUseCase.Result) = result
    }

    override fun attachView(mvpView: T) {
        super.attachView(mvpView)
        with(photoFunction) {
            indexListeners.add(this@PhotoPagerPresenter)
            refreshListeners.add(this@PhotoPagerPresenter)

            stateListeners.add(this@PhotoPagerPresenter)
            pauseListeners.add(this@PhotoPagerPresenter)
            typeListeners.add(this@PhotoPagerPresenter)
            // Inserted at the head of the filter listener list, while every other listener here is
            // appended.
            filterListeners.add(0, this@PhotoPagerPresenter)
            saveStartListeners.add(this@PhotoPagerPresenter)
            savedListeners.add(this@PhotoPagerPresenter)
            saveFailListeners.add(this@PhotoPagerPresenter)
        }
        // Media changes come back through `onDataChanged`.
        MediaFileRepository.getInstance().register(this)
    }

    override fun detachView() {
        super.detachView()
        with(photoFunction) {
            indexListeners.remove(this@PhotoPagerPresenter)
            refreshListeners.remove(this@PhotoPagerPresenter)

            stateListeners.remove(this@PhotoPagerPresenter)
            pauseListeners.remove(this@PhotoPagerPresenter)
            typeListeners.remove(this@PhotoPagerPresenter)
            filterListeners.remove(this@PhotoPagerPresenter)
            saveStartListeners.remove(this@PhotoPagerPresenter)
            saveStartListeners.remove(this@PhotoPagerPresenter)
            savedListeners.remove(this@PhotoPagerPresenter)
            saveFailListeners.remove(this@PhotoPagerPresenter)
        }
        MediaFileRepository.getInstance().unregister(this)
        // Cancels any pending inference so a late result does not reach a detached view.
        inferenceDisposables.clear()
    }

    fun setup(adapterContract: PagerCallback, position: Int) {
        // The filter is read before the contents are built and is used only for the initial
        // labels.
        val filter = FilterRepository.getOriginal().currentFilter.second
        contents = createContents()
        saveProcess = PhotoEventReporter.create()
        currentPosition = position
        this.adapterContract = adapterContract
        // The adapter calls back into these two methods: holder readiness goes to the subclass,
        // and selection info goes to `supportInfoArrived`.
        this.adapterContract.setHolderPreparedCallback(::photoHolderPrepared)
        this.adapterContract.setSupportInfoCallback(::supportInfoArrived)
        contents.apply {
            if (isEmpty()) {
                // With no pages, the adapter gets no contents and no page is selected, but
                // `onContentsReady` still runs below.
                onEmptyContents()
            } else {
                adapterContract.setContents(this)
                mvpView.apply {
                    updateFilterLabels(filter)
                    selectPage(position)
                }
            }
        }
        onContentsReady()
    }

    protected open fun onContentsReady() {}

    fun showIfReady() {
        // When the filter list is closed nothing is shown here; `onStateChanged` shows the photo
        // later, once it opens and the page loads.
        if (photoFunction.openState.isOpen) {
            showPhoto()
        }
    }

    fun scheduleInference() {
        with(currentContent()) {
            // Zipping with the timer means the result is delivered no earlier than 500 ms. For
            // example, an inference finishing in 120 ms is still applied at 500 ms, while one
            // taking 800 ms is applied at 800 ms.
            val timer = Single.timer(500L, TimeUnit.MILLISECONDS)
            val infer = getSkyPathInference
                .inferSky(SkyInferenceUseCase.Request(path, orientation, modifiedDate, id))
            Single.zip(timer, infer, TimerResultCombiner)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy { result ->
                    when (result) {
                        is SkyInferenceUseCase.Result.Success -> {
                            // Only a Positive classification turns selection mode on and shows
                            // progress; any other outcome, including a non-Success result, hides
                            // progress.
                            val isSky = result.result == SkyInferenceUseCase.Classification.Positive
                            photoFunction.selectionMode = isSky
                            mvpView?.setProgressVisible(isSky)
                            if (mvpView != null) {
                                EditEvent.logAiClick(mvpView.actContext, isSky)
                            }
                        }
                        else ->
                            mvpView?.setProgressVisible(false)
                    }
                }
                .addTo(inferenceDisposables)
        }
    }

    protected abstract fun createContents(): MutableList<ImageContent>

    protected abstract fun photoHolderPrepared(position: Int, isPrintable: Boolean)
    protected abstract fun onEmptyContents()

    override fun onDataChanged(isRefreshRequired: Boolean) {
        // A refresh only re-announces the position and count; the pages themselves are not
        // rebuilt.
        if (isRefreshRequired) {
            updatePageCount(currentPosition, contents.size)
            return
        }
        contents = createContents()
        if (contents.isEmpty()) {
            onEmptyContents()
        } else {
            adapterContract.setContents(contents)
            updatePageCount(currentPosition, contents.size)
        }
        with(mvpView) {
            // If the image being edited is no longer the current page, the filter view is dropped.
            // That covers a page that was removed or a position now past the end.
            if (!isCurrentPath(getWorkingImagePath())) {
                removeFilterView()
            }
        }
    }

    override fun onIndexChanged(position: Int, totalCount: Int) {
        // The swipe is logged only for a real move, so a repeat notification for the same page is
        // not logged.
        if (currentPosition != position) {
            PictureEvent.logSwipeSelectAction(mvpView.actContext)
        }
        currentPosition = position

        with(mvpView) {
            selectPage(currentPosition)
            // A known flag is applied at once. An unknown one queues the page until
            // `supportInfoArrived` supplies it.
            when (val selected = selectionStates[currentPosition]) {
                null -> pendingPages.add(currentPosition)
                else -> photoFunction.notifySelectionMode(selected)
            }
        }

        with(currentContent()) {
            // The placeholder from `currentContent` is never announced as an identifier.
            if (tag != EMPTY.toString()) {
                photoFunction.notifyIdentifierChanged(path, id)
            }
        }
    }

    override fun onRefresh() {
        with(currentContent()) {
            // The EMPTY tag marks the placeholder returned when `currentPosition` is past the end
            // of `contents`.
            if (tag == EMPTY.toString()) {
                mvpView.showError(ShareException("current content is invalid"))
                showError()
                return
            }
            // A fresh file path is created, and the current photo is saved to it with progress
            // reported through `saveProcess`.
            val path = FileUtils.createPhotoFile()
            PhotoEventSource.getInstance().save(this.path, path, saveProcess)
        }
    }

    /**
     * For example, with 3 pages, positions 0 to 2 return a real page, while position 3 returns the
     * EMPTY placeholder.
     */
    protected fun currentContent() =
        when {
            contents.size > currentPosition -> contents[currentPosition]
            else -> EMPTY.toMediaModel()
        }

    override fun onStateChanged(result: FilterListState) {
        if (result.isOpen) {
            synchronized(this@PhotoPagerPresenter) {
                // The photo is shown only after the holder at the current position reports that it
                // has loaded.
                adapterContract.registerLoadedCallback(
                    currentPosition,
                    object : PagerCallback.LoadedCallback {
                        override fun onLoaded() = showPhoto()
                        override fun onReset() {}
                    }
                )
            }
        } else {
            // Closing the filter list removes the filter view and cancels pending inference.
            showError()
        }
    }

    override fun onPause() {
        val instance = FilterRepository.getOriginal()
        val filter = instance.currentFilter.second
        val type = filter.type
        // Select mode or the original filter opens the current page's own file. With no edited
        // path, the view's share-edit flow runs and nothing is opened. Otherwise the edited image
        // at `currentPath` is opened.
        val path = when {
            photoFunction.viewMode == ViewMode.SELECT ->
                currentContent().path
            type != null && type.isOriginal() ->
                currentContent().path
            photoFunction.currentPath.isEmpty() ->
                return mvpView.shareEditPhoto()
            else ->
                photoFunction.currentPath
        }
        val imageFile = MediaFileRepository.getInstance().load(path)
        // Failures while building or opening the URI are reported to the view as errors instead of
        // being thrown.
        try {
            val uri = PicnicFileProvider.getUri(imageFile)
            mvpView.openImage(uri)
        } catch (e: ShareException) {
            mvpView.showError(e)
        } catch (e: NullPointerException) {
            mvpView.showError(LoadException("Not Supported Image"))
        } catch (e: Exception) {
            mvpView.showError(SaveException("Probably cause from oreo"))
        }
    }

    /**
     * A change of image type only stops rendering; the slide overload below relabels, animates and
     * applies the filter.
     */
    override fun onTypeChanged(item: Int, filter: Filter, type: PhotoFunction.TypeListener.ImageType) {
        mvpView.stopFilterRendering()
    }

    override fun onTypeChanged(item: Int, filter: Filter, direction: SlideDirection) {
        mvpView.apply {
            updateFilterLabels(filter)
            animateFilterName(direction)
            applyFilter(filter)
        }
    }

    override fun onLoaded() { }

    override fun onSaveStarted(filePath: String) {
        // Selection is enabled when a save starts and turned off again by `onSaveFailed`.
        photoFunction.selectionEnabled = true
    }

    /**
     * A failed save reports the message, ends saving and disables selection.
     */
    override fun onSaveFailed(filePath: String, errorMsg: String?) {
        mvpView.showError(ShareException(errorMsg))
        photoFunction.processing = false
        photoFunction.selectionEnabled = false
    }

    private fun supportInfoArrived(selection: SparseBooleanArray) {
        // The map is rebuilt from the sparse array. Pages absent from that array have no flag and
        // stay unknown.
        selectionStates.clear()
        for (i in 0 until selection.size()) {
            selection.apply {
                selectionStates[keyAt(i)] = get(keyAt(i))
            }
        }

        // Pending pages other than the current one are dropped; the current one is
        // applied and dropped once its state is known.
        val currentIndices =
            pendingPages
                .filterNot { it == currentPosition }
                .toMutableList()
        pendingPages.filter { it == currentPosition }
            .forEach { index ->
                selectionStates[index]?.apply {
                    currentIndices.add(index)
                    photoFunction.notifySelectionMode(this)
                }
            }
        pendingPages.removeAll(currentIndices)
    }

    private fun showPhoto() {
        mvpView.showFilteredImage(currentContent().path)
    }

    private fun showError() {
        mvpView.removeFilterView()
        // Any sky inference still waiting is cancelled along with the filter view.
        inferenceDisposables.clear()
    }

    protected fun isCurrentPath(workingPath: String): Boolean =
        contents.size > currentPosition &&
            currentContent().path == workingPath

    fun preloadNeighbors(position: Int) {
        // Neighbours are preloaded only within bounds. For example, position 0 of 1 page preloads
        // nothing, and position 2 of 5 preloads 1 and 3.
        val left = position - 1
        val right = position + 1
        if (left > -1) {
            adapterContract.preloadHolder(left)
        }
        if (right < contents.size) {
            adapterContract.preloadHolder(right)
        }
    }

    fun updatePageCount(position: Int, totalCount: Int) {
        // Forwards the position and count to the controller, which notifies its index listeners.
        photoFunction.notifyIndexChanged(position, totalCount)
    }

    fun close() {
        // Once the state is CLOSE, `showIfReady` no longer shows the photo.
        photoFunction.openState = FilterListState.CLOSE
    }
}
