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
import com.dorvira.picnic.analytics.event.FilterEvent2
import com.dorvira.picnic.analytics.event.PreferenceEvent
import com.dorvira.picnic.analytics.event.ShootingSettingEvent
import com.dorvira.picnic.analytics.userproperty.UserProperty
import com.dorvira.picnic.arch.inference.SkyInferenceSource
import com.dorvira.picnic.model.AnalyticsEvent.Alignment
import com.dorvira.picnic.model.AnalyticsEvent.AspectRatio
import com.dorvira.picnic.model.AnalyticsEvent.FlashMode
import com.dorvira.picnic.model.AnalyticsEvent.LensFacing
import com.dorvira.picnic.model.AnalyticsEvent.ShutterAction
import com.dorvira.picnic.model.AnalyticsEvent.TimerDelay
import com.dorvira.picnic.model.AnalyticsEvent.GridMode as Toggle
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
import com.dorvira.picnic.ui.home.camera.preview.ZoomSeekBarListener as ExposureSliderCallback
import com.dorvira.picnic.ui.home.camera.preview.CameraStateListener as GLCameraCallback
import com.dorvira.picnic.ui.home.camera.preview.PhotoCaptureCallback as JpegImageDataCallback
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

class CameraPresenter(
        private val eventDialogManager: ReviewDialogPresenter,
        private val getSkyBitmapInference: SkyInferenceSource
) : BaseCollector<CameraView>(), CameraOpenListener, CameraState.SizeListener, CameraState.FilterListener,
        CameraState.FlashListener, CameraState.ModeListener, CameraState.RatioListener, CameraState.HdrListener,
        CameraState.ResetListener, CameraState.LoadListener, CameraState.GridListener, CameraState.ExportListener,
        CameraState.ZoomListener {
    private var camera: CameraPreview? = null
    private lateinit var glCameraCallback: GLCameraCallback
    private lateinit var aspectRatioCallback: PreviewLayoutPresenter
    private lateinit var jpegImageDataCallback: JpegImageDataCallback
    private lateinit var exposureSliderCallback: ExposureSliderCallback
    private lateinit var cameraSkyDetectHelper: SkyBitmapPoller
    private var timerSubject: PublishSubject<Int>? = null
    private var timerDisposable: Disposable? = null
    private var resetDisposable: Disposable? = null
    private val resumeSubject = PublishSubject.create<Unit>()
    private val stopSubject = PublishSubject.create<Unit>()

    private val cameraState = App.getHomeCamera()

    override fun attachView(mvpView: CameraView) {
        addCancelable(eventDialogManager)
        super.attachView(mvpView)
        cameraState.modeListeners.add(this)
        cameraState.zoomListeners.add(this)
        cameraState.flashListeners.add(this)
        cameraState.ratioListeners.add(this)
        cameraState.sizeListeners.add(this)
        cameraState.filterListeners.add(this)
        cameraState.gridListeners.add(this)
        cameraState.loadListeners.add(this)
        cameraState.exportListeners.add(this)
        cameraState.resetListeners.add(this)
        cameraState.hdrListeners.add(this)
    }

    /**
     * Must remove every listener that attachView adds. A listener left in place keeps this
     * presenter receiving cameraState callbacks after detach.
     */
    override fun detachView() {
        super.detachView()
        cameraState.modeListeners.remove(this)
        cameraState.zoomListeners.remove(this)
        cameraState.flashListeners.remove(this)
        cameraState.ratioListeners.remove(this)
        cameraState.sizeListeners.remove(this)
        cameraState.filterListeners.remove(this)
        cameraState.gridListeners.remove(this)
        cameraState.loadListeners.remove(this)
        cameraState.exportListeners.remove(this)
        cameraState.resetListeners.remove(this)
        cameraState.hdrListeners.remove(this)
    }

    fun initCamera(cameraView: CameraViewEx, focusImageView: FocusImageView,
                   sliderSeekBar: VerticalSeekBar, windowManager: WindowManager) {
        val filterManager = FilterManager.getDaybreak()
        val initFilter = filterManager.currentFilter.second
        val initFilterPipeline = filterManager.applyFilter(initFilter)

        camera = CameraPreview.newInstance(cameraView, windowManager)

        // These helpers are built after camera is assigned, so they receive the new preview
        // instead of null.
        cameraSkyDetectHelper = SkyBitmapPoller(getSkyBitmapInference, camera)
        glCameraCallback = GLCameraCallback.create(mvpView, this)
        aspectRatioCallback = PreviewLayoutPresenter(mvpView)
        jpegImageDataCallback = JpegImageDataCallback.create(camera)
        exposureSliderCallback = ExposureSliderCallback.create(mvpView, camera)

        // Must be created before onStart runs. Otherwise timerSubject is null and onStart
        // registers no lens toggle.
        timerSubject = PublishSubject.create<Int>()

        camera?.setZoom(cameraState.rotation)

        camera?.apply {
            setCallback(glCameraCallback, cameraState.createCaptureRequest(), initFilterPipeline)
            setFocusListener(focusImageView)
        }

        CameraCommon.setContext(App.getAppContext())
        CameraCommon.setPreferences(App.getPreferences())
        CameraCommon.setDebug(BuildConfig.DEBUG_LOGGING)
        CameraCommon.setHandler(App.getMainHandler())
        CameraCommon.setDisplaySize(DeviceUtil.getDisplaySize(windowManager))

        // Maps the 0..100 zoom value onto the bar's range. Multiplying first keeps integer
        // division from rounding to 0, for example max 200 and zoom 50 gives 100.
        sliderSeekBar.progress = sliderSeekBar.max * cameraState.rotation / 100

        sliderSeekBar.setOnSeekBarChangeListener(exposureSliderCallback)

        mvpView.setFilter(initFilter)

        // Applies the sky mode once both a resume and a camera start have arrived
        addDisposable(resumeSubject.zipWith(stopSubject, BiFunction<Unit, Unit, Unit> { _, _ -> Unit })
                .subscribeBy {
                    if (cameraState.hdr) {
                        mvpView?.hideFlashMenu()
                    }

                    setHdr(cameraState.hdr)
                })
    }

    fun onOrientationChanged(degree: Float) {
        // The angle is passed with its sign reversed.
        cameraSkyDetectHelper.onOrientationChanged(-degree)
    }

    fun release() {
        camera?.release()
    }

    override fun onCameraReady() {
        // Any leftover save progress, grid and running countdown are cleared whenever the camera
        // becomes ready.
        stopSaveTimer()
        cancelTimer()
        // Posted to the main handler, so the preview resumes after this callback returns.
        App.getMainHandler().post { camera?.onResume() }
        App.getMainHandler().post { onModeChanged(cameraState.mode) }
        logEssentialPermission()
        resumeSubject.onNext(Unit)
    }

    override fun onStop() {
        super.onStop()

        // Posted to the main handler, so the preview pauses after this callback returns.
        App.getMainHandler().post { camera?.onPause() }
        onModeChanged(cameraState.mode)
        cancelCalls()
        cameraState.dispatchReset()
        // Stops sky polling. The zip above can start it again after the next resume and start.
        setHdr(false)
    }

    fun setAspectRatioPreview(resolution: Point) {
        aspectRatioCallback.initialize(resolution)
        aspectRatioCallback.setAspectRatio(cameraState.size)
        exposureSliderCallback.applyDefaultZoom()
    }

    fun cancelCountdown(): Boolean {
        // True only while a countdown subscription exists and is still running. In that case the
        // cancel is broadcast to cameraState listeners.
        val isCancelled = timerDisposable?.let{ !it.isDisposed } ?: false

        if (isCancelled) {
            cameraState.dispatchReset()
        }

        return isCancelled
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        // While focus is enabled, a touch only closes it and is consumed. No focus or exposure
        // handling happens.
        if (cameraState.focus.isEnabled) {
            cameraState.focus = ShutterAction.CLOSE

            return true
        } else {
            cameraState.filterCallback = Alignment.NON_CENTER
        }

        // When there is no camera, the exposure slider is still offered.
        if (camera?.onTouch(event.x, event.y) ?: true) {
            if (exposureSliderCallback.showZoomBar()) {
                return true
            }
        }

        return false
    }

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

        // Consumed by the subscription registered in onStart.
        timerSubject?.onNext(0)

        return true
    }

    override fun onStart() {
        stopSubject.onNext(Unit)
        // Drops the pending lens-toggle subscription from the previous start, so one swipe cannot
        // toggle the lens twice.
        if (resetDisposable?.isDisposed == false) {
            resetDisposable?.dispose()
        }

        // The first swipe to the bottom switches the lens
        resetDisposable = timerSubject?.first(0)?.subscribeBy(onError = {
            Logger.log(TAG, "registerSubscribeSwipeBottom: Error.")
        }, onSuccess = {
            cameraState.dispatchEnabled(false)
            cameraState.flash = FlashMode.OFF
            cameraState.ratio = cameraState.ratio.toggle()
        })
    }

    override fun onSizeChanged(result: AspectRatio) {
        if (!result.isEnabled) {
            onModeChanged(cameraState.mode)
        }

        aspectRatioCallback.setAspectRatio(result)
    }

    override fun onFilterChanged(idx: Int, filter: Filter, direction: SlideDirection) {
        mvpView.apply {
            setFilter(filter)
            setFilter(direction)
        }

        camera?.applyFilter(FilterManager.getDaybreak().applyFilter(filter))
    }

    override fun onFlashChanged(result: FlashMode) {
        camera?.setFlash(result.value)
    }

    override fun onModeChanged(result: Toggle) {
        when (result) {
            Toggle.ON -> mvpView.showFilterList()
            Toggle.OFF -> mvpView.showTimerMenu()
        }
    }

    override fun onRatioChanged(result: LensFacing) {
        camera?.setLensFacing(result.value)
    }

    override fun onZoomChanged(result: TimerDelay) {
        mvpView.setShutterState(result.value, true)
    }

    override fun onHdrChanged(isHdr: Boolean) {
        setHdr(isHdr)
    }

    override fun onGridChanged(isGrid: Boolean) {
        val time = cameraState.zoom.value
        // Read once when the countdown starts, so changing the setting during the countdown does
        // not change how this capture is taken.
        val isHdr = App.getCameraSettings().isHdr()

        mvpView.showLoading()

        // Counts down from time to 0, one value per second with the first one right away. For
        // example, time = 3 gives 3, 2, 1, 0. Only the final 0 gets past the filter below, so
        // exactly one capture happens per countdown unless it is disposed first.
        timerDisposable = Observable.intervalRange(0L, time + 1L, 0L, 1L, TimeUnit.SECONDS)
                .concatMap { Observable.just(time - it) }
                .observeOn(AndroidSchedulers.mainThread())
                // show timer icon number
                .doOnNext {
                    // Non-zero values update the countdown display. At 0 the loading and capture
                    // UI is closed on the main thread before the capture runs.
                    if (it != 0L) {
                        mvpView.setShutterState(it.toInt(), false)
                    } else {
                        mvpView.hideLoading()
                        mvpView.hideFilterList()
                        mvpView.showSaveDialog()
                    }
                }
                .filter { it == 0L }
                .observeOn(Schedulers.io())
                .subscribeBy(onNext = {
                    // capture photo
                    CaptureCounter.increase()

                    if (isGrid) {
                        CaptureScreenEvent.logVolumeShoot(mvpView.actContext)
                    } else {
                        CaptureScreenEvent.logShoot(mvpView.actContext)
                    }

                    ShootingSettingEvent.logTimerSetting(mvpView.actContext)
                    ShootingSettingEvent.logFlashSetting(mvpView.actContext)
                    CameraModeEvent.logCameraMode(mvpView.actContext)
                    CaptureScreenEvent.logAi(mvpView.actContext, cameraState.hdr)

                    ShootingSettingEvent.logScreenRateSetting(mvpView.actContext)
                    ShootingSettingEvent.logGridSetting(mvpView.actContext)

                    CameraModeEvent.logScreenMode(mvpView.actContext)
                    CaptureScreenEvent.logFocus(mvpView.actContext)
                    CaptureScreenEvent.logExposure(mvpView.actContext)
                    CaptureScreenEvent.onEmpty(mvpView.actContext)

                    PreferenceEvent.logLocation(mvpView.actContext)
                    PreferenceEvent.logWatermark(mvpView.actContext)
                    PreferenceEvent.logSilent(mvpView.actContext)

                    FilterEvent2.logCurrentFilter(mvpView.actContext)
                    FilterEvent2.logInitialEvents(mvpView.actContext)

                    UserProperty.ShootSaveProperty.toggleShoot(mvpView.actContext)

                    camera?.apply {
                        // The flag passed is the opposite of the sky-mode setting read when the
                        // countdown began.
                        takePicture(jpegImageDataCallback, !isHdr)
                    }
                }, onError = {
                    Logger.log(TAG, "onTakePicture: Error.")
                })
    }

    override fun onLoad(filePath: String) {
        stopSaveTimer()
        cancelTimer()
        eventDialogManager.onEvent(ReviewEvent.PHOTO_TAKE)
    }

    override fun onExport(filePath: String) {
        // onSaved ignores its path argument, so an empty string is passed here.
        onLoad("")
        mvpView.showToast(mvpView.appContext.getString(R.string.error_photo_save))
    }

    override fun onReset() {
        onLoad("")
    }

    private fun cancelCalls() {
        timerDisposable?.dispose()
        timerDisposable = null
        exposureSliderCallback.hideZoomBar()
    }

    private fun cancelTimer() {
        timerDisposable?.dispose()
        timerDisposable = null
    }

    private fun logEssentialPermission() {
        if (Permission.ESSENTIAL.isGranted(mvpView.actContext)) {
            CaptureScreenEvent.logCameraView(mvpView.actContext)
        }
    }

    private fun stopSaveTimer() {
        mvpView.apply {
            showCaptureAnimation()
            hideGrid()
        }
    }

    /**
     * Only changes in the polled result reach cameraState and the busy flag, because of
     * distinctUntilChanged.
     */
    private fun setHdr(isHdr: Boolean) {
        if (isHdr) {
            addDisposable(cameraSkyDetectHelper.start()
                    .doOnNext {
                        // In TEST builds every raw poll result is shown, including repeats that
                        // are filtered out below.
                        if (BuildConfig.TEST) {
                            Toast.makeText(mvpView.actContext, it.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                    .distinctUntilChanged()
                    .subscribeBy {
                        cameraState.sound = it
                        mvpView.setBusy(it)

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
        private const val TAG = "CameraPresenter"
    }
}
