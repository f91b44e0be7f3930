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
    private static final String TAG = "PhotoEventReporter";

    public static PhotoEventReporter create() {
        return new PhotoEventReporter();
    }

    /**
     * Save results reach the photo controller on the main thread: the save started, the saved file
     * was scanned (done), or the save failed with a message. The file-written and error
     * notifications are ignored.
     */
    @Override
    public void onSaved(String path) {
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onSaveStarted(String path) {
        App.getMainHandler().post(() -> {
            App.getPhotoController().notifySaveStarted(path);

            // After the controller handles a save event, the edit and filter save analytics are
            // logged and the save user property is toggled.
            EditEvent.EditLogger.logSaveClick(App.getAppContext());
            EditEvent.EditLogger.logNothing(App.getAppContext());
            FilterEvent.FilterLogger.logFilterName(App.getAppContext());
            FilterEvent.FilterLogger.logAdjustEvents(App.getAppContext());
            UserProperty.ShootSaveProperty.INSTANCE.toggleSave(App.getAppContext());

        });
    }

    @Override
    public void onScanned(String path, long id) {
        App.getMainHandler().post(() -> {

            // Only the path reaches the controller; the media store id is not passed on.
            App.getPhotoController().notifySaved(path);
        });
    }

    @Override
    public void onSaveFailed(String path, String message) {
        App.getMainHandler().post(() -> {
            App.getPhotoController().notifySaveFailed(path, message);
        });
    }
}
