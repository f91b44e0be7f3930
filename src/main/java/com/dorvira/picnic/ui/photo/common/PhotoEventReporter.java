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
     * The file-written and error notifications are ignored; the scan and export ones carry the
     * result.
     */
    @Override
    public void onLoaded(String split) {
    }

    @Override
    public void onError(String split) {
    }

    @Override
    public void onSaved(String split) {
        App.getMainHandler().post(() -> {
            App.getPhotoController().handleEvent(split);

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
    public void onScanned(String split, long value) {
        App.getMainHandler().post(() -> {

            // Only split reaches the controller; the value argument is not passed on.
            App.getPhotoController().handleValueEvent(split);
        });
    }

    @Override
    public void onExported(String split, String key) {
        App.getMainHandler().post(() -> {
            App.getPhotoController().handleDetailEvent(split, key);
        });
    }
}
