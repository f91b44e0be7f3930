/*
 * Decodes an image file into a bitmap of a requested size on its own daemon thread, then hands the
 * result to a callback. Interruption is checked before and after decoding, and an interrupted task
 * returns without calling back. Any exception, one thrown by the callback included, is reported
 * through onFailure with its message.
 */
package com.dorvira.picnic.ui.filter.view.task;

import android.graphics.Bitmap;
import android.util.Size;

import com.dorvira.picnic.util.bitmap.BitmapDecoder;

import java.util.concurrent.atomic.AtomicInteger;

public class FilterTask extends Thread{

    private static final String TAG = "com.dorvira.picnic.ui.filter.view.a.a";

    public interface ResultCallback {
        void onSuccess(Bitmap bitmap);
        void onFailure(String errorMessage);
    }

    /**
     * Shared by all tasks, so threads are named GLS-bit-thread-1, -2 and so on in creation order.
     */
    private static AtomicInteger threadCounter = new AtomicInteger();
    private String filePath;
    private Size size;
    private ResultCallback callback;

    public FilterTask(String filePath, Size size, ResultCallback callback) {
        this.filePath = filePath;
        this.size = size;
        this.callback = callback;

        // Daemon status keeps a pending decode from holding the process open.
        setDaemon(true);
        setName("GLS-bit-thread-" + threadCounter.incrementAndGet());
    }

    @Override
    public void run() {
        try {
            if (!BitmapDecoder.isSupported(filePath) && callback != null) {
                callback.onFailure("not supporting");
                return;
            }
            if (isInterrupted()) {
                return;
            }

            Bitmap decodedBitmap = BitmapDecoder.decode(filePath, size.getWidth(), size.getHeight());
            if (isInterrupted()) {
                return;
            }

            if (callback != null) {
                callback.onSuccess(decodedBitmap);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e.getMessage());
            }
        }
    }
}
