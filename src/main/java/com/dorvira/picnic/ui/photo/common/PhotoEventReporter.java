package com.dorvira.picnic.ui.photo.common;

import com.dorvira.picnic.App;
import com.dorvira.picnic.analytics.event.EditEvent;
import com.dorvira.picnic.analytics.event.FilterEvent;
import com.dorvira.picnic.analytics.userproperty.UserProperty;
import com.dorvira.picnic.decode.PhotoEventSource;

/**
 * Forwards photo events to the photo controller. Every handler posts its work to App's main
 * handler instead of running it on the calling thread.
 */
public class PhotoEventReporter implements PhotoEventSource.PhotoEventListener {
    private static final String TAG = "c";

    public static PhotoEventReporter create() {
        return new PhotoEventReporter();
    }

    /**
     * Start and stop notifications are ignored.
     */
    @Override
    public void onPhotoStart(String split) {
    }

    @Override
    public void onPhotoStop(String split) {
    }

    @Override
    public void onPhotoEvent(String split) {
        App.getMainHandler().post(() -> {
            App.getPhotoController().handleEvent(split);

            // After the controller handles a save event, the edit and filter save analytics are
            // logged and the save user property is toggled.
            EditEvent.Companion.logSave(App.getAppContext());
            EditEvent.Companion.logSaveCount(App.getAppContext());
            FilterEvent.Companion.logSave(App.getAppContext());
            FilterEvent.Companion.logSaveCount(App.getAppContext());
            UserProperty.ShootSaveProperty.INSTANCE.toggleSave(App.getAppContext());

        });
    }

    @Override
    public void onPhotoEventWithValue(String split, long value) {
        App.getMainHandler().post(() -> {

            // Only split reaches the controller; the value argument is not passed on.
            App.getPhotoController().handleValueEvent(split);
        });
    }

    @Override
    public void onPhotoEventWithDetail(String split, String key) {
        App.getMainHandler().post(() -> {
            App.getPhotoController().handleDetailEvent(split, key);
        });
    }
}
