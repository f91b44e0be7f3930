/*
 * Sets up process-wide services when the app starts and holds static, mostly lazily created
 * singletons that the rest of the app reaches through the static getters. onCreate stores the
 * instance first and then runs the init steps; most static helpers that reach the Application go
 * through that instance, so they need onCreate to have started. The app also registers itself with
 * ForegroundDetector, which calls onForeground and onBackground. Those calls start and stop the
 * GPS and rotation session. onTerminate releases the shared loaders and writes the camera settings
 * back.
 */
package com.dorvira.picnic;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.dorvira.camera_common.media.loader.MediaLoader;
import com.dorvira.camera_common.media.loader.MediaLoaderConfig;
import com.dorvira.camera_common.sensor.RotationSensor;
import com.dorvira.camera_common.util.Logger;
import com.dorvira.picnic.analytics.userproperty.UserProperty;
import com.dorvira.picnic.data.preference.CameraSettings;
import com.dorvira.picnic.data.preference.SampleImageStore;
import com.dorvira.picnic.di.KoinInitializer;
import com.dorvira.picnic.decode.PhotoEventSource;
import com.dorvira.picnic.image.filter.FilterManager;
import com.dorvira.picnic.data.preference.AgreeInfo;
import com.dorvira.picnic.model.AnalyticsManager;
import com.dorvira.picnic.data.preference.SettingInfo;
import com.dorvira.picnic.permission.AppNotificationChannel;
import com.dorvira.picnic.ui.common.RotationObserver;
import com.dorvira.picnic.ui.home.camera.CameraState;
import com.dorvira.picnic.ui.photo.common.PhotoFunction;
import com.dorvira.picnic.util.GpsTracker;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.tianmei.xj.R;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.koin.core.context.GlobalContextKt;

/**
 * ACRA crash-report settings: a dialog with these title, text and icon resources asks the user
 * before a report is sent; they matter only once attachBaseContext has called ACRA.init.
 */
@ReportsCrashes(
        mailTo = "crash-reports@mail.example",
        resToastText = R.string.app_name,
        resDialogTitle = R.string.error_dialog_title,
        resDialogText = R.string.error_dialog_text,
        resDialogIcon = R.mipmap.ic_app_launcher,
        mode = ReportingInteractionMode.DIALOG
)
public class App extends Application implements ForegroundDetector.ForegroundListener {
    private static final String LOG_TAG = "App";

    /**
     * Assigned at the very start of onCreate; getAppContext, getResString, getMainHandler and
     * vibrate all go through it.
     */
    private static App instance;
    private static CameraState homeCamera;
    private static PhotoFunction photoController;
    private static GpsTracker gpsTracker;
    private static RotationObserver rotationObserver;
    private static Handler mainHandler;

    private static String versionName;
    private static SettingInfo cameraSettings;
    private static AgreeInfo userSettings;

    /**
     * The order of the init steps matters: the filter manager reads the HDR setting, and
     * ForegroundDetector must be installed before getInstance is called.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before the init calls, since initAnalytics and createNotificationChannel use
        // static helpers that go through instance.
        instance = this;

        // Runs first, so the filter list and thumbnail preload are ready before any camera screen
        // asks for a pipeline.
        initFilterManager();
        initCameraSetup();
        initFacebook();
        // Listeners fire only when an activity resumes, which is after onCreate returns. So the
        // GPS tracker and rotation observer created in the next two steps exist before the first
        // startSession.
        initForegroundDetector();
        initGpsTracker();
        initRotationObserver();
        initAnalytics();
        createNotificationChannel();
        initTracking();
        
        // Koin starts last, after every static service above exists.
        KoinInitializer.Companion.start(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // ACRA_ENABLED is false in BuildConfig, so crash reporting stays off; when enabled, this
        // runs before onCreate, so crashes during the init steps can be reported.
        if (BuildConfig.ACRA_ENABLED) {
            ACRA.init(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Koin ends with the process; stopping it here lets a new App start it again.
        GlobalContextKt.stopKoin();
        // Releases the shared loaders, then saves settings; getCameraSettings loads them from
        // preferences first if they were never read.
        MediaLoader.release();
        PhotoEventSource.release();
        RotationObserver.destroy();

        getCameraSettings().save();
    }

    public static SettingInfo getCameraSettings() {
        // Read once and cached: later edits to the stored preferences are not picked up until the
        // process restarts, and keys that were never written take false or 0.
        if (cameraSettings == null) {
            SharedPreferences pref = SettingInfo.Companion.getPreferences();

            cameraSettings = new SettingInfo(
                    pref.getBoolean("position", false),
                    pref.getBoolean("watermark_15", false),
                    pref.getBoolean("silentTakePicture", false),
                    pref.getLong("lastNoticeCheckDate", 0L));
        }
        return cameraSettings;
    }

    public static AgreeInfo getUserSettings() {
        if (userSettings == null) {
            SharedPreferences pref = AgreeInfo.Companion.getPreferences();

            // Every flag defaults to false, so on a fresh install terms, permissions and coach
            // marks all count as not yet seen.
            userSettings = new AgreeInfo(
                    pref.getBoolean("tos", false),
                    pref.getBoolean("auth", false),
                    pref.getBoolean("gps", false),
                    pref.getBoolean("home_coach_mark_13", false),
                    pref.getBoolean("photo_coach_mark_13", false),
                    pref.getBoolean("help_translations", false),
                    pref.getBoolean("review", false),
                    pref.getBoolean("special_thanks_to", false));
        }

        return userSettings;
    }

    /**
     * Replaces the shared camera state with a fresh one, so every later getHomeCamera caller sees
     * default values.
     */
    public static void resetHomeCamera() {
        homeCamera = new CameraState();
    }

    public static CameraState getHomeCamera() {
        if (homeCamera == null) {
            homeCamera = new CameraState();
        }
        return homeCamera;
    }

    public static PhotoFunction getPhotoController() {
        if (photoController == null) {
            photoController = new PhotoFunction();
        }
        return photoController;
    }

    /**
     * Null until onCreate has run initGpsTracker.
     */
    public static GpsTracker getGpsTracker() {
        return gpsTracker;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * The app's default preferences, handed to camera_common.
     */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext());
    }

    /**
     * Created on first use and bound to the main looper, so posted work runs on the UI thread
     * whichever thread calls this.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(instance.getMainLooper());
        }
        return mainHandler;
    }

    public static String getAppName() {
        return instance.getString(R.string.app_name);
    }

    public static String getAppFolder() {
        return instance.getString(R.string.app_folder);
    }

    /**
     * Keeps the version up to one digit past its last dot: for "2.3.14", lastIndexOf gives 3 and
     * substring(0, 5) caches "2.3.1".
     */
    public static String getVersionName(boolean hasDot) {
        String result;

        if (versionName != null) {
            int pos = versionName.lastIndexOf(".");
            // On the cached "2.3.1" the cut gives "2.3.1" again; with hasDot false the last two
            // characters go, giving "2.3".
            result = versionName.substring(0, pos+2);

            if (!hasDot) {
                result = result.substring(0, result.length() - 2);
            }

        } else {
            try {
                PackageInfo packageInfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
                String fullVersionName = packageInfo.versionName;
                int pos = fullVersionName.lastIndexOf(".");
                versionName = fullVersionName.substring(0, pos+2);
                // The recursive call takes the cached branch above, so the hasDot trimming lives
                // in one place.
                result = App.getVersionName(hasDot);

            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, an error string resource is returned instead, and
                // versionName stays null, so the next call tries the lookup again.
                result = getResString(R.string.error_version);
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getResString(int strId) {
        return instance.getString(strId);
    }

    public static Integer getResInteger(int intId) {
        return instance.getResources().getInteger(intId);
    }

    /**
     * Called from onForeground; it refreshes the GPS tracker and registers the shared rotation
     * observer with the sensor, both created in onCreate.
     */
    public static void startSession() {
        gpsTracker.refresh();
        RotationSensor.getInstance(App.getAppContext()).register(App.rotationObserver);
    }

    /**
     * The reverse of startSession, run from onBackground so that location updates and the rotation
     * sensor stop while no activity is visible.
     */
    public static void stopSession() {
        gpsTracker.stopUpdates();
        RotationSensor.getInstance(App.getAppContext()).unregister();
    }

    /**
     * 진동이 울리게 만듬. Vibrate function make device to vibrate.
     *
     * @param duration - 울리는 시간 (milliseconds)
     */
    public static void vibrate(long duration) {
        Context context = instance.getApplicationContext();
        Object service = context.getSystemService(Context.VIBRATOR_SERVICE);

        // The instanceof test also skips the call when the service lookup returns null.
        if (service instanceof Vibrator) {
            Vibrator vibrator = (Vibrator) service;

            // SDK Compatibility - One shot vibration support
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
                vibrator.vibrate(vibrationEffect);
            } else {
                vibrator.vibrate(duration);
            }
        }
    }

    @Override
    public void onForeground() {
        startSession();
    }

    @Override
    public void onBackground() {
        stopSession();
    }

    private void initGpsTracker() {
        if (gpsTracker == null) {
            gpsTracker = new GpsTracker(this);
        }
    }

    private void initRotationObserver() {
        if (rotationObserver == null) {
            rotationObserver = RotationObserver.getInstance();
        }
    }

    private void initFacebook() {
        // The SDK is initialized only once, but activateApp runs on every onCreate.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }

        AppEventsLogger.activateApp(this);
        Logger.d(LOG_TAG, "initFacebookEventLogger: activate EventLogger ");
    }

    private void initFilterManager() {
        boolean hdrEnabled = CameraSettings.INSTANCE.isHdrEnabled();
        // HDR on gives every adjustable filter full sky mix (1.0) at load time; off gives 0.
        Float intensity = hdrEnabled ? 1.f : 0.f;

        FilterManager.init(this, intensity);
    }

    private void initCameraSetup() {
        // Sets up the shared media loader for images only, with debug mode off.
        MediaLoader.init(this, MediaLoaderConfig.builder().setMediaType(MediaLoaderConfig.MediaType.IMAGE).setDebugMode(false));

        SampleImageStore.INSTANCE.ensureRegisterDate();
    }

    private void initAnalytics() {
        AnalyticsManager.getInstance().initialize(this.getAppContext());
    }

    private void initForegroundDetector(){
        // install creates and registers the detector only on first call; getInstance would throw
        // if install had not run.
        ForegroundDetector.install(this);
        ForegroundDetector.getInstance().addListener(this);
    }

    private void createNotificationChannel() {
        // SDK Compatibil - Notification channel support
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = AppNotificationChannel.GENERAL.getChannelId(this);
            final String channelName = getResString(R.string.general_notifications);

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Looks up the channel first and creates it only when it is absent.
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
                if (notificationChannel == null) {
                    notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }
    }

    private void initTracking(){
        UserProperty.CountryProperty.INSTANCE.reportCountry();
    }
}
