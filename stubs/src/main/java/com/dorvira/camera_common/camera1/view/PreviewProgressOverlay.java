// Stand-in for camera_common's preview frame request (absent library), written from its callers.
package com.dorvira.camera_common.camera1.view;

import android.graphics.Bitmap;

public class PreviewProgressOverlay {

    public interface PreviewCallback {
        void onComplete();

        void onBitmap(Bitmap bitmap);
    }

    private final int size;
    private final boolean square;
    private final PreviewCallback callback;

    /** size: edge of the frame handed back; square: crop the frame's centre square first. */
    public PreviewProgressOverlay(int size, boolean square, PreviewCallback callback) {
        this.size = size;
        this.square = square;
        this.callback = callback;
    }

    public int getSize() {
        return size;
    }

    public boolean isSquare() {
        return square;
    }

    public PreviewCallback getCallback() {
        return callback;
    }
}
