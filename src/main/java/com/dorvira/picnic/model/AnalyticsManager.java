/*
 * Holds the single FirebaseAnalytics handle for the process, created through the lazily built
 * singleton.
 */
package com.dorvira.picnic.model;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sets up the analytics back end once at process start. The events themselves go straight to
 * FirebaseAnalytics through the event sinks.
 */
public class AnalyticsManager {

    private static AnalyticsManager instance;

    private FirebaseAnalytics analytics;

    /**
     * Synchronized, so two threads calling at once still get the same instance.
     */
    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Later calls keep the instance from the first one.
     */
    public synchronized void initialize(Context context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
    }
}
