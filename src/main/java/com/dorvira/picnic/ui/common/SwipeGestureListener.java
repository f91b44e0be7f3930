/*
 * Turns GestureDetector callbacks into swipe, press, tap and long-tap calls on a GestureCallback.
 * A fling is classified by its dominant axis and must pass both the distance and velocity
 * thresholds. lastPressTime, shared between onShowPress and onSingleTapConfirmed, decides long
 * taps. The callback is invoked without a null check, so one must be supplied.
 */
package com.dorvira.picnic.ui.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Swipe gesture listener.
 * It will call back when swipe/long tap/single tap is performed.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = "SwipeGestureListener";
    private long lastPressTime;

    public interface GestureCallback {
        void onSwipeRight(MotionEvent e1, MotionEvent e2);
        void onSwipeLeft(MotionEvent e1, MotionEvent e2);
        void onPressStart(MotionEvent e);
        void onSwipeUp(MotionEvent e1, MotionEvent e2);
        void onSingleTap(MotionEvent e);
        void onSwipeDown(MotionEvent e1, MotionEvent e2);
        void onLongTap(MotionEvent e);
    }

    private GestureCallback callback = null;

    public SwipeGestureListener(GestureCallback callback) {
        this.callback = callback;
        this.lastPressTime = System.currentTimeMillis();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A down whose y lies within 0–100 px of the view's top is reported as unhandled.
        return !(0 <= e.getY() && e.getY() <= 100);
    }

    /**
     * Distance in pixels and velocity in pixels per second, matching the units GestureDetector
     * passes to onFling.
     */
    private static final int SWIPE_MIN_DISTANCE = 300;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            float dy = e2.getY() - e1.getY();
            float dx = e2.getX() - e1.getX();
            // Example: dx=-400, dy=120, velocityX=-900 is horizontal, passes both thresholds and
            // gives onSwipeLeft. A tie between |dx| and |dy| is treated as vertical.
            if (Math.abs(dx) > Math.abs(dy)) {
                if (Math.abs(dx) > SWIPE_MIN_DISTANCE &&
                        Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (dx > 0) {
                        callback.onSwipeRight(e1, e2);
                    } else {
                        callback.onSwipeLeft(e1, e2);
                    }
                    return true;
                }
            } else {
                if (Math.abs(dy) > SWIPE_MIN_DISTANCE &&
                        Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    if (dy > 0) {
                        callback.onSwipeDown(e1, e2);
                    } else {
                        callback.onSwipeUp(e1, e2);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception inside is printed and the fling falls through to return false.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        callback.onPressStart(e);
        // Marks when the press became visible; onSingleTapConfirmed measures elapsed time from
        // here, or from construction if no press was shown.
        lastPressTime = System.currentTimeMillis();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        callback.onSingleTap(e);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Example: press shown at t=1000 ms, tap confirmed at t=1600 ms gives 600 > 500, so
        // onLongTap fires. onSingleTap has already fired from onSingleTapUp.
        if (System.currentTimeMillis() - lastPressTime > 500) {
            callback.onLongTap(e);
        }
        return false;
    }
}
