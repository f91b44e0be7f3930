/*
 * Builds a ZoomLayoutWrapper by hand with one plain View inside, sizes it to 1000 x 1000, and
 * feeds it synthetic touch events. doubleTap sends two down/up pairs through send, which
 * dispatches each event straight into the container. The looper is then advanced so the zoom
 * animation can finish before the engine's zoom and the child's scale and translation are read.
 */
package com.dorvira.picnic.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvira.picnic.ui.photo.common.zoomlayout.ZoomLayoutWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Zoom on the filtered photo: a double tap goes from 1x to 3x around the tapped point and a second
 * one back to 1x (the container the photo screen puts the filter view in).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoZoomTest {

    @Test
    public void doubleTapZoomsInAndOut() {
        Context context = RuntimeEnvironment.getApplication();
        ZoomLayoutWrapper container = new ZoomLayoutWrapper(context);
        View photo = new View(context);
        container.addView(photo);
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 1000);
        // Right after layout, before any touch, the content sits at fit zoom.
        assertTrue(container.isAtFitZoom());

        doubleTap(container, 600f, 400f);
        // 500 ms of looper time lets the zoom animation run to its end.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(3f, container.getEngine().getZoom(), 0.001f);
        assertFalse(container.isAtFitZoom());
        assertEquals(3f, photo.getScaleX(), 0.001f);
        // The tapped point stays under the finger: 600 = tx + 3 * 600.
        assertEquals(600f - 3f * 600f, photo.getTranslationX(), 0.5f);

        doubleTap(container, 600f, 400f);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1f, container.getEngine().getZoom(), 0.001f);
        assertTrue(container.isAtFitZoom());
        assertEquals(1f, photo.getScaleX(), 0.001f);
    }

    private static void doubleTap(ZoomLayoutWrapper container, float x, float y) {
        // Both taps share one clock origin. The first pair spans t to t+50 and the second t+150 to
        // t+200, so 100 ms separate the first up from the second down.
        long t = SystemClock.uptimeMillis();
        send(container, t, t, MotionEvent.ACTION_DOWN, x, y);
        send(container, t, t + 50, MotionEvent.ACTION_UP, x, y);
        send(container, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        send(container, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
    }

    private static void send(ZoomLayoutWrapper container, long down, long time, int action, float x, float y) {
        // Meta state 0 means no modifier keys. The event goes through the container's own touch
        // handling and is recycled once that call returns.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        container.dispatchTouch(event);
        event.recycle();
    }
}
