/*
 * Runs the camera screen. It connects a CameraPreview to the view, turns setting changes on the
 * shared cameraState into camera and view calls, and drives the timed capture. attachView
 * registers the presenter on cameraState's listener lists. initCamera must then build the camera
 * and its helpers before any lateinit helper is used. onStart arms a one-shot lens switch on
 * swipe-down. onCameraReady restores the UI. A shot runs as an Rx countdown that captures on an io
 * thread. Saving, a save failure and a cancel all end in onSaved, which re-enables touch and
 * clears the countdown. Sky detection starts once a resume and a start have both been seen.
 */
package com.dorvira.picnic.ui.home.camera

import android.graphics.Point
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.Toast
import com.dorvira.camera_common.CameraCommon
import com.dorvira.camera_common.camera1.CameraPreview
import com.dorvira.camera_common.camera1.view.CameraViewEx
import com.dorvira.camera_common.util.DeviceUtil
import com.dorvira.camera_common.util.Logger
import com.dorvira.picnic.App
import com.dorvira.picnic.BuildConfig
import com.dorvira.picnic.analytics.event.CameraModeEvent
import com.dorvira.picnic.analytics.event.CaptureScreenEvent
import com.dorvira.picnic.analytics.event.HomeFilterEvent
import com.dorvira.picnic.analytics.event.PreferenceEvent
import com.dorvira.picnic.analytics.event.ShootingSettingEvent
import com.dorvira.picnic.analytics.userproperty.UserProperty
import com.dorvira.picnic.arch.inference.SkyInferenceSource
import com.dorvira.picnic.model.CameraOptions.FocusMode
import com.dorvira.picnic.model.CameraOptions.AspectRatio
import com.dorvira.picnic.model.CameraOptions.FlashMode
import com.dorvira.picnic.model.CameraOptions.LensFacing
import com.dorvira.picnic.model.CameraOptions.MoreMenuState
import com.dorvira.picnic.model.CameraOptions.TimerDelay
import com.dorvira.picnic.model.CameraOptions.GridMode
import com.dorvira.picnic.data.preference.CaptureCounter
import com.dorvira.picnic.image.filter.FilterManager
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.permission.Permission
import com.dorvira.picnic.review.ReviewDialogPresenter
import com.dorvira.picnic.review.ReviewEvent
import com.dorvira.picnic.ui.base.BaseCollector
import com.dorvira.picnic.ui.common.VerticalSeekBar
import com.dorvira.picnic.ui.filter.SlideDirection
import com.dorvira.picnic.ui.home.camera.preview.CameraOpenListener
import com.dorvira.picnic.ui.home.camera.preview.ExposureSliderListener
import com.dorvira.picnic.ui.home.camera.preview.CameraStateListener
import com.dorvira.picnic.ui.home.camera.preview.PhotoCaptureCallback
import com.dorvira.picnic.ui.home.camera.preview.PreviewLayoutPresenter
import com.tianmei.xj.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Implements eleven CameraState listener interfaces. attachView adds this instance to the eleven
 * matching lists on cameraState, and detachView removes it from the same eleven.
 */
class CameraPresenter(
        private val eventDialogManager: ReviewDialogPresenter,
        private val getSkyBitmapInference: SkyInferenceSource
) : BaseCollector<CameraView>(), CameraOpenListener, CameraState.AspectRatioListener, CameraState.FilterListener,
        CameraState.FlashListener, CameraState.GridListener, CameraState.LensFacingListener, CameraState.AiListener,
        CameraState.CancelListener, CameraState.SavedListener, CameraState.ShootListener, CameraState.SaveFailListener,
        CameraState.TimerListener {
    /**
     * Stays null until initCamera runs. Every use goes through ?. so camera calls made earlier do
     * nothing.
     */
    private var camera: CameraPreview? = null
    /**
     * These lateinit helpers are assigned only in initCamera. onStop, setAspectRatioPreview,
     * onOrientationChanged and sky detection all read them, so they throw if initCamera has not
     * run.
     */
    private lateinit var cameraStateListener: CameraStateListener
    private lateinit var aspectRatioCallback: PreviewLayoutPresenter
    private lateinit var photoCaptureCallback: PhotoCaptureCallback
    private lateinit var exposureSliderCallback: ExposureSliderListener
    private lateinit var cameraSkyDetectHelper: SkyBitmapPoller
    private var swipeBottomSubject: PublishSubject<Int>? = null
    /**
     * A non-null, undisposed value means a countdown is running. The swipe handlers and
     * cancelCountdown test for exactly that.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Holds the single pending lens-switch subscription created in onStart.
     */
    private var lensToggleDisposable: Disposable? = null
    /**
     * onCameraReady emits here and onStart emits on stopSubject. initCamera zips the two subjects,
     * so each nth resume is paired with the nth start. Emissions sent before that subscription
     * exists are lost.
     */
    private val resumeSubject = PublishSubject.create<Unit>()
    private val stopSubject = PublishSubject.create<Unit>()

    /**
     * Shared camera settings from App. Its setters notify the listener lists this presenter joins.
     */
    private val cameraState = App.getHomeCamera()

    /**
     * Each attach must be balanced by detachView so the presenter does not stay on lists after its
     * view is gone.
     */
    override fun attachView(mvpView: CameraView) {
        addCancelable(eventDialogManager)
        super.attachView(mvpView)
        cameraState.gridListeners.add(this)
        cameraState.timerListeners.add(this)
        cameraState.flashListeners.add(this)
        cameraState.lensFacingListeners.add(this)
        cameraState.aspectRatioListeners.add(this)
        cameraState.filterListeners.add(this)
        cameraState.shootListeners.add(this)
        cameraState.savedListeners.add(this)
        cameraState.saveFailListeners.add(this)
        cameraState.cancelListeners.add(this)
        cameraState.aiListeners.add(this)
    }

    override fun detachView() {
        super.detachView()
        cameraState.gridListeners.remove(this)
        cameraState.timerListeners.remove(this)
        cameraState.flashListeners.remove(this)
        cameraState.lensFacingListeners.remove(this)
        cameraState.aspectRatioListeners.remove(this)
        cameraState.filterListeners.remove(this)
        cameraState.shootListeners.remove(this)
        cameraState.savedListeners.remove(this)
        cameraState.saveFailListeners.remove(this)
        cameraState.cancelListeners.remove(this)
        cameraState.aiListeners.remove(this)
    }

    /**
     * Builds the initial filter pipeline and the camera, then the helpers that wrap it, then the
     * subject, exposure, callbacks and slider. The helpers take the camera created here, so
     * calling this again rebinds them to a new camera.
     */
    fun initCamera(cameraView: CameraViewEx, focusImageView: FocusImageView,
                   sliderSeekBar: VerticalSeekBar, windowManager: WindowManager) {
        val filterManager = FilterManager.getDaybreak()
        // currentFilter is a pair, and its second element is the Filter shown on startup.
        val initFilter = filterManager.currentFilter.second
        val initFilterPipeline = filterManager.applyFilter(initFilter)

        camera = CameraPreview.newInstance(cameraView, windowManager)

        cameraSkyDetectHelper = SkyBitmapPoller(getSkyBitmapInference, camera)
        cameraStateListener = CameraStateListener.create(mvpView, this)
        aspectRatioCallback = PreviewLayoutPresenter(mvpView)
        photoCaptureCallback = PhotoCaptureCallback.create(camera)
        exposureSliderCallback = ExposureSliderListener.create(mvpView, camera)

        // Must be created before onStart runs. Otherwise swipeBottomSubject is null and onStart
        // registers no lens toggle.
        swipeBottomSubject = PublishSubject.create<Int>()

        // Exposure is applied before setCallback hands over the capture request and filter
        // pipeline.
        camera?.setExposure(cameraState.exposure)

        camera?.apply {
            setCallback(cameraStateListener, cameraState.createCaptureRequest(), initFilterPipeline)
            setFocusListener(focusImageView)
        }

        CameraCommon.setContext(App.getAppContext())
        CameraCommon.setPreferences(App.getPreferences())
        CameraCommon.setDebug(BuildConfig.DEBUG_LOGGING)
        CameraCommon.setHandler(App.getMainHandler())
        CameraCommon.setDisplaySize(DeviceUtil.getDisplaySize(windowManager))

        // Maps the 0..100 exposure value onto the bar's range. Multiplying first keeps integer
        // division from rounding to 0, for example max 200 and exposure 50 gives 100.
        sliderSeekBar.progress = sliderSeekBar.max * cameraState.exposure / 100

        // The listener is attached only after progress is set, so the initial assignment is not
        // reported to exposureSliderCallback as a user change.
        sliderSeekBar.setOnSeekBarChangeListener(exposureSliderCallback)

        mvpView.setFilter(initFilter)

        // Applies the sky mode once both a resume and a camera start have arrived
        addDisposable(resumeSubject.zipWith(stopSubject, BiFunction<Unit, Unit, Unit> { _, _ -> Unit })
                .subscribeBy {
                    // The loading indicator only appears when AI is on. setSkyDetection then
                    // either starts polling or stops it, depending on the same flag.
                    if (cameraState.aiEnabled) {
                        mvpView?.showSkyLoading()
                    }

                    setSkyDetection(cameraState.aiEnabled)
                })
    }

    fun onOrientationChanged(degree: Float) {
        // The orientation is passed negated, so 90 degrees reaches the poller as -90.
        cameraSkyDetectHelper.onOrientationChanged(-degree)
    }

    fun release() {
        camera?.release()
    }

    /**
     * Resume and grid refresh are posted to the main handler, so they run after this callback
     * returns. The resumeSubject emission completes one half of the sky-detection pair.
     */
    override fun onCameraReady() {
        // Touch and the preview come back and any running countdown is cleared whenever the camera
        // becomes ready.
        restoreTouchAndPreview()
        cancelTimer()
        App.getMainHandler().post { camera?.onResume() }
        App.getMainHandler().post { onGridChanged(cameraState.grid) }
        logEssentialPermission()
        resumeSubject.onNext(Unit)
    }

    /**
     * Pauses the camera, clears any countdown and hides the exposure slider, signals a cancel
     * through cameraState and stops sky polling.
     */
    override fun onStop() {
        super.onStop()

        App.getMainHandler().post { camera?.onPause() }
        onGridChanged(cameraState.grid)
        cancelTimerAndSlider()
        cameraState.dispatchCancel()
        setSkyDetection(false)
    }

    /**
     * The resolution must be given to initialize before setAspectRatio lays out the preview for
     * the current ratio.
     */
    fun setAspectRatioPreview(resolution: Point) {
        aspectRatioCallback.initialize(resolution)
        aspectRatioCallback.setAspectRatio(cameraState.aspectRatio)
        exposureSliderCallback.applyDefaultExposure()
    }

    /**
     * Returns true only while a countdown is live, and in that case dispatches a cancel. With no
     * timer it returns false and does nothing. It does not dispose the timer itself.
     */
    fun cancelCountdown(): Boolean {
        val isCancelled = timerDisposable?.let{ !it.isDisposed } ?: false

        if (isCancelled) {
            cameraState.dispatchCancel()
        }

        return isCancelled
    }

    /**
     * Any touch outside the open menu switches focus to NON_CENTER before the camera sees the
     * event.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        // While the more menu is open, a touch only closes it and is consumed. No focus or exposure
        // handling happens.
        if (cameraState.moreMenu.isOpen) {
            cameraState.moreMenu = MoreMenuState.CLOSE

            return true
        } else {
            cameraState.focus = FocusMode.NON_CENTER
        }

        // A null camera counts as handled, so the slider can still be shown. The method returns
        // true only when showSlider reports the slider was shown.
        if (camera?.onTouch(event.x, event.y) ?: true) {
            if (exposureSliderCallback.showSlider()) {
                return true
            }
        }

        return false
    }

    /**
     * Returns false while a countdown runs, so the swipe is not taken as a filter change. The same
     * check guards onSwipeNext and onSwipeBottom.
     */
    fun onSwipePrevious(): Boolean {
        // Exit the function now if the timer is started
        timerDisposable?.let {
            if (!it.isDisposed) {
                // Timer is currently running so stop
                return false
            }
        }

        mvpView.setFilter(SlideDirection.PREVIOUS)

        return true
    }

    fun onSwipeNext(): Boolean {
        // Exit the function now if the timer is started
        timerDisposable?.let {
            if (!it.isDisposed) {
                // Timer is currently running so stop
                return false
            }
        }

        mvpView.setFilter(SlideDirection.NEXT)

        return true
    }

    fun onSwipeBottom(): Boolean {
        // Exit the function now if the timer is started
        timerDisposable?.let {
            if (!it.isDisposed) {
                // Timer is currently running so stop
                return false
            }
        }

        // The value 0 carries no meaning. Only the emission matters, and it feeds the lens-switch
        // subscription made in onStart.
        swipeBottomSubject?.onNext(0)

        return true
    }

    /**
     * Emits the start half of the sky-detection pair, then replaces any pending lens-switch
     * subscription so only one waits at a time.
     */
    override fun onStart() {
        stopSubject.onNext(Unit)
        if (lensToggleDisposable?.isDisposed == false) {
            lensToggleDisposable?.dispose()
        }

        // The first swipe to the bottom switches the lens
        lensToggleDisposable = swipeBottomSubject?.first(0)?.subscribeBy(onError = {
            Logger.log(TAG, "registerSubscribeSwipeBottom: Error.")
        }, onSuccess = {
            cameraState.dispatchEnabled(false)
            cameraState.flash = FlashMode.OFF
            cameraState.lensFacing = cameraState.lensFacing.toggle()
        })
    }

    /**
     * When the result reports not enabled, the grid is re-applied from cameraState before the
     * preview layout is updated.
     */
    override fun onAspectRatioChanged(result: AspectRatio) {
        if (!result.isEnabled) {
            onGridChanged(cameraState.grid)
        }

        aspectRatioCallback.setAspectRatio(result)
    }

    /**
     * The view gets both the filter and the slide direction. The camera gets a freshly built
     * pipeline for the new filter.
     */
    override fun onFilterChanged(idx: Int, filter: Filter, direction: SlideDirection) {
        mvpView.apply {
            setFilter(filter)
            setFilter(direction)
        }

        camera?.applyFilter(FilterManager.getDaybreak().applyFilter(filter))
    }

    /**
     * The camera receives the flash mode's raw value, not the enum.
     */
    override fun onFlashChanged(result: FlashMode) {
        camera?.setFlash(result.value)
    }

    /**
     * Each GridMode maps to one view call, ON showing the grid and OFF hiding it.
     */
    override fun onGridChanged(result: GridMode) {
        when (result) {
            GridMode.ON -> mvpView.showGrid()
            GridMode.OFF -> mvpView.hideGrid()
        }
    }

    override fun onLensFacingChanged(result: LensFacing) {
        camera?.setLensFacing(result.value)
    }

    /**
     * Passes true here, while countdown updates in onShoot pass false.
     */
    override fun onTimerChanged(result: TimerDelay) {
        mvpView.showTimerLabel(result.value, true)
    }

    override fun onAiChanged(enabled: Boolean) {
        setSkyDetection(enabled)
    }

    /**
     * With timer 3, intervalRange emits 0..3 once a second starting immediately, and these map to
     * 3, 2, 1, 0. Values 3 to 1 update the label. At 0 the UI hides loading, flashes the shutter
     * and disables touch, and only the 0 value passes to the io thread for the capture. A timer of
     * 0 captures at once. HDR is read before the countdown, so a change during it is ignored.
     */
    override fun onShoot(byVolumeKey: Boolean) {
        val time = cameraState.timer.value
        val isHdr = App.getCameraSettings().isHdr()

        mvpView.showLoading()

        timerDisposable = Observable.intervalRange(0L, time + 1L, 0L, 1L, TimeUnit.SECONDS)
                .concatMap { Observable.just(time - it) }
                .observeOn(AndroidSchedulers.mainThread())
                // show timer icon number
                .doOnNext {
                    if (it != 0L) {
                        mvpView.showTimerLabel(it.toInt(), false)
                    } else {
                        mvpView.hideLoading()
                        mvpView.showShutterEffect()
                        mvpView.disableTouch()
                    }
                }
                .filter { it == 0L }
                .observeOn(Schedulers.io())
                .subscribeBy(onNext = {
                    // capture photo
                    CaptureCounter.increase()

                    if (byVolumeKey) {
                        CaptureScreenEvent.logVolumeShoot(mvpView.actContext)
                    } else {
                        CaptureScreenEvent.logShoot(mvpView.actContext)
                    }

                    ShootingSettingEvent.logTimerSetting(mvpView.actContext)
                    ShootingSettingEvent.logFlashSetting(mvpView.actContext)
                    CameraModeEvent.logCameraMode(mvpView.actContext)
                    CaptureScreenEvent.logAi(mvpView.actContext, cameraState.aiEnabled)

                    ShootingSettingEvent.logScreenRateSetting(mvpView.actContext)
                    ShootingSettingEvent.logGridSetting(mvpView.actContext)

                    CameraModeEvent.logScreenMode(mvpView.actContext)
                    CaptureScreenEvent.logFocus(mvpView.actContext)
                    CaptureScreenEvent.logExposure(mvpView.actContext)
                    CaptureScreenEvent.onEmpty(mvpView.actContext)

                    PreferenceEvent.logLocation(mvpView.actContext)
                    PreferenceEvent.logWatermark(mvpView.actContext)
                    PreferenceEvent.logSilent(mvpView.actContext)

                    HomeFilterEvent.logCurrentFilter(mvpView.actContext)
                    HomeFilterEvent.logInitialEvents(mvpView.actContext)

                    UserProperty.ShootSaveProperty.toggleShoot(mvpView.actContext)

                    camera?.apply {
                        // The second argument is the inverse of the HDR setting read when the shot
                        // began.
                        takePicture(photoCaptureCallback, !isHdr)
                    }
                }, onError = {
                    Logger.log(TAG, "onTakePicture: Error.")
                })
    }

    /**
     * Shared end of a shot. It re-enables touch and the preview, clears the timer and reports a
     * PHOTO_TAKE review event.
     */
    override fun onSaved(filePath: String) {
        restoreTouchAndPreview()
        cancelTimer()
        eventDialogManager.onEvent(ReviewEvent.PHOTO_TAKE)
    }

    /**
     * Runs the same cleanup as a successful save, then shows the save-error toast.
     */
    override fun onSaveFailed(filePath: String) {
        onSaved("")
        mvpView.showToast(mvpView.appContext.getString(R.string.error_photo_save))
    }

    /**
     * A cancel reuses the save cleanup, including the PHOTO_TAKE review event.
     */
    override fun onCancel() {
        onSaved("")
    }

    /**
     * Same as cancelTimer but also hides the exposure slider. onStop calls this version.
     */
    private fun cancelTimerAndSlider() {
        timerDisposable?.dispose()
        timerDisposable = null
        exposureSliderCallback.hideSlider()
    }

    private fun cancelTimer() {
        timerDisposable?.dispose()
        timerDisposable = null
    }

    /**
     * The camera-view event is logged only when the ESSENTIAL permissions are granted.
     */
    private fun logEssentialPermission() {
        if (Permission.ESSENTIAL.isGranted(mvpView.actContext)) {
            CaptureScreenEvent.logCameraView(mvpView.actContext)
        }
    }

    /**
     * Undoes disableTouch from the countdown's final tick.
     */
    private fun restoreTouchAndPreview() {
        mvpView.apply {
            enableTouch()
            showPreview()
        }
    }

    /**
     * Enabling adds a new polling subscription each call. In TEST builds every raw result is
     * toasted, but distinctUntilChanged lets only changed results update cameraState, the view and
     * analytics. Disabling only calls stop on the poller.
     */
    private fun setSkyDetection(enabled: Boolean) {
        if (enabled) {
            addDisposable(cameraSkyDetectHelper.start()
                    .doOnNext {
                        if (BuildConfig.TEST) {
                            Toast.makeText(mvpView.actContext, it.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                    .distinctUntilChanged()
                    .subscribeBy {
                        cameraState.skyDetected = it
                        mvpView.showSkyResult(it)

                        ShootingSettingEvent.apply {
                            CaptureScreenEvent.logAnalyzingView(mvpView.actContext)
                            CaptureScreenEvent.logAutoAnalyzing(mvpView.actContext, it)
                        }
                    })
        } else {
            cameraSkyDetectHelper.stop()
        }
    }

    companion object {
        /**
         * Tag passed to Logger for this presenter's error messages.
         */
        private const val TAG = "CameraPresenter"
    }
}
