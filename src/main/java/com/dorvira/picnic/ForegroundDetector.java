/*
 * Turns per-activity resume and pause callbacks into app-wide foreground and background events for
 * registered listeners. A resume fires onForeground at once, but only when the app was counted as
 * in the background. A pause does not fire at once: it posts a check for one second later, and
 * only that check fires onBackground. The check fires it only if no activity has resumed since.
 * install must run before getInstance.
 */
package com.dorvira.picnic;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.dorvira.camera_common.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "ForegroundDetector";

    private static ForegroundDetector instance;

    /**
     * Its not clear if the new Activity's onResume() will be called before or after the old Activity's onPause(), so
     * we keep track of both.
     */
    private boolean inForeground = false ;
    /**
     * Starts true so that the first resume counts as going to the foreground.
     */
    private boolean paused = true ;
    /**
     * Holds the most recently posted background check; resume and pause both remove it first, so
     * at most one is pending.
     */
    private Runnable pendingBackgroundCheck ;
    /**
     * The no-argument Handler binds to the looper of the constructing thread; install runs from
     * Application.onCreate, so checks run on the main thread.
     */
    private Handler handler = new Handler() ;
    /**
     * A copy-on-write list, so listeners can be added while a notification loop is running.
     */
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<ForegroundListener>() ;

    /**
     * Creates and registers the instance on first call, then returns it.
     */
    public static ForegroundDetector install(Application application) {
        if (instance == null) {
            instance = new ForegroundDetector() ;
            application.registerActivityLifecycleCallbacks(instance);
        }

        return instance ;
    }

    /**
     * Returns the instance, else throws IllegalStateException if uninitialised.
     */
    public static ForegroundDetector getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - invoke "
                    + "at least once with parameterised init/get");
        }

        return instance ;
    }

    /**
     * Add a new listener
     */
    public void addListener(ForegroundListener listener) {
        listeners.add(listener) ;
    }

    /**
     * Moving from activity A to B pauses A, then resumes B a moment later. That resume cancels A's
     * pending check and logs "still foreground", so no background or foreground event fires.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasInBackground = !inForeground;
        inForeground = true;

        if (pendingBackgroundCheck != null)
            handler.removeCallbacks(pendingBackgroundCheck);

        if (wasInBackground) {
            Logger.i(TAG, "went foreground");
            // Each listener is wrapped in its own try block, so one throwing listener does not
            // stop the rest from being told.
            for (ForegroundListener l : listeners) {
                try {
                    l.onForeground();
                } catch (Exception e) {
                    Logger.i(TAG, "Listener threw exception!", e);
                }
            }
        } else Logger.i(TAG, "still foreground");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (pendingBackgroundCheck != null)
            handler.removeCallbacks(pendingBackgroundCheck);

        // Example: the user presses Home at t=0, no activity resumes, and at t=1000 ms the check
        // sees inForeground and paused both true, so it notifies onBackground once and clears
        // inForeground.
        handler.postDelayed(pendingBackgroundCheck = new Runnable(){
            @Override
            public void run() {
                if (inForeground && paused) {
                    inForeground = false;
                    Logger.i(TAG, "went background");
                    for (ForegroundListener l : listeners) {
                        try {
                            l.onBackground();
                        } catch (Exception e) {
                            Logger.i(TAG, "Listener threw exception!", e);
                        }
                    }
                } else {
                    Logger.i(TAG, "still foreground");
                }
            }
        }, 1000);

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    public interface ForegroundListener {
        public void onForeground();
        public void onBackground();
    }
}
