/*
 * Maps each BaseGestureHandler callback one to one onto a GestureAction sent to the listener.
 * Swipes pass both their events, and instances are built through newInstance.
 */
package com.dorvira.picnic.ui.home.camera;

import android.content.Context;
import android.view.MotionEvent;

import com.dorvira.picnic.ui.base.BaseGestureHandler;

/**
 * Turns touches on the camera preview into tap and swipe actions for the listener: a single tap
 * focuses, a swipe down switches the lens and a swipe left or right changes the filter.
 */
public class CameraTouchManager extends BaseGestureHandler {

    /**
     * The constructor is private, so this factory is the only way to build an instance.
     */
    public static CameraTouchManager newInstance(Context context, GestureActionListener listener) {
        return new CameraTouchManager(context, listener);
    }

    private CameraTouchManager(Context context, GestureActionListener listener) {
        super(context, listener);
    }

    @Override
    public void onSingleTap(MotionEvent e) {
        // Single-event gestures pass null as the second event.
        listener.onGesture(GestureAction.ON_SINGLE_TAB_UP, e, null);
    }

    /**
     * Swipe callbacks pass the start and end events in that order.
     */
    @Override
    public void onSwipeDown(MotionEvent e1, MotionEvent e2) {
        listener.onGesture(GestureAction.ON_SWIPE_BOTTOM, e1, e2);
    }

    @Override
    public void onSwipeUp(MotionEvent e1, MotionEvent e2) {
        listener.onGesture(GestureAction.ON_SWIPE_TOP, e1, e2);
    }

    @Override
    public void onSwipeLeft(MotionEvent e1, MotionEvent e2) {
        listener.onGesture(GestureAction.ON_SWIPE_LEFT, e1, e2);
    }

    @Override
    public void onSwipeRight(MotionEvent e1, MotionEvent e2) {
        listener.onGesture(GestureAction.ON_SWIPE_RIGHT, e1, e2);
    }
}
