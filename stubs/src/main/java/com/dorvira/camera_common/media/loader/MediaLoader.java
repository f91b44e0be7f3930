// Stand-in for camera_common's media loader (absent library), written from its callers: keeps the
// context for the media repository and tells it when MediaStore's pictures change.
package com.dorvira.camera_common.media.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.dorvira.camera_common.CameraCommon;
import com.dorvira.camera_common.data.media.MediaRepository;

public class MediaLoader {

    private static final String TAG = "MediaLoader";

    private static Context context;
    private static MediaLoaderConfig config;
    private static ContentObserver observer;

    public static synchronized void init(Context ctx, MediaLoaderConfig.Builder builder) {
        if (observer != null) return;
        context = ctx.getApplicationContext();
        config = builder.build();
        if (CameraCommon.getContext() == null) {
            CameraCommon.setContext(context);
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (config.isDebugMode()) Log.d(TAG, "onChange: " + uri);
                MediaRepository.getInstance().notifyChanged();
            }
        };
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public static synchronized void release() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /** The context given to init, else CameraCommon's. */
    public static Context getContext() {
        return context != null ? context : CameraCommon.getContext();
    }
}
