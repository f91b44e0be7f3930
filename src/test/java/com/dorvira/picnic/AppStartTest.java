package com.dorvira.picnic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;

import com.dorvira.picnic.review.ReviewInteractor;
import com.dorvira.picnic.util.GpsTracker;
import com.tianmei.xj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.JvmClassMappingKt;

/** Job: the app starts (Robolectric runs the real App.onCreate before each test). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void onCreateRunsEveryStep() {
        App app = (App) RuntimeEnvironment.getApplication();

        // The Facebook activate-app event was sent.
        assertTrue(ShadowLog.getLogsForTag("FacebookAppEvents").stream()
                .anyMatch(log -> log.msg.startsWith("activateApp")));

        // The "general" notification channel.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel("general");
        assertNotNull(channel);
        assertEquals(app.getString(R.string.general_notifications), channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());

        // Koin: the two properties, and a single that needs the Android context and two modules.
        Koin koin = GlobalContext.get().getKoin();
        assertEquals(0.2f, (Float) koin.getProperty("sky_positive_threshold"), 0f);
        assertEquals("squeeze_sky_net_0104.tflite", koin.getProperty("sky_model_path"));
        Object interactor = koin.get(JvmClassMappingKt.getKotlinClass(ReviewInteractor.class), null, null);
        assertTrue(interactor instanceof ReviewInteractor);

        // The country user property reached the analytics stand-in.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("user property Country=")));
    }

    @Test
    public void versionNameComesFromTheManifest() {
        // versionName "2.6.0.1": kept up to one character past the last dot; without it, two fewer.
        assertEquals("2.6.0.1", App.getVersionName(true));
        assertEquals("2.6.0", App.getVersionName(false));
    }

    @Test
    public void foregroundStartsAndBackgroundStopsTheSession() throws Exception {
        GpsTracker tracker = App.getGpsTracker();
        // The tracker keeps the App it was made with; the location permission is granted there.
        shadowOf((Application) field(tracker, "context")).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        App.getCameraSettings().setPositionInfoSave(true);
        ForegroundDetector detector = ForegroundDetector.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        // Start from the background, whatever an earlier test left.
        detector.onActivityPaused(activity);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        LocationManager locationManager = (LocationManager) field(tracker, "locationManager");
        detector.onActivityResumed(activity);
        assertFalse(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        // A pause with no resume within 1 s goes to the background and stops the updates.
        detector.onActivityPaused(activity);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    private static Object field(GpsTracker tracker, String name) throws Exception {
        Field field = GpsTracker.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(tracker);
    }
}
