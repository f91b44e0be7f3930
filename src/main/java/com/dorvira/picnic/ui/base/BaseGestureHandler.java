/*
 * Turns raw touch events into tap, press and swipe callbacks. onTouch calls onActionUp itself when
 * the last finger lifts, then hands every event to a GestureDetectorCompat built with a
 * SwipeGestureListener that gets this handler as its callback. Every callback here is empty, so
 * subclasses override the ones they need and can report to the listener.
 */
package com.dorvira.picnic.ui.base;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;

import com.dorvira.picnic.ui.common.SwipeGestureListener;

public abstract class BaseGestureHandler implements SwipeGestureListener.GestureCallback {

    private static final String TAG = "BaseGestureHandler";

    private GestureDetectorCompat detector;
    /**
     * Not called in this class; subclasses use it to pass on a GestureAction.
     */
    protected GestureActionListener listener;

    public BaseGestureHandler(Context context, GestureActionListener listener) {
        this.listener = listener;
        detector = new GestureDetectorCompat(context, new SwipeGestureListener(this));
    }

    public boolean onTouch(MotionEvent event) {
        // onActionUp runs before the detector sees the same event; ACTION_POINTER_UP from a second
        // finger does not match.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onActionUp(event);
        }

        // Returns whether the detector consumed the event.
        return detector.onTouchEvent(event);
    }

    public void onActionUp(MotionEvent event) {
    }

    @Override
    public void onSingleTap(MotionEvent event) {
    }

    @Override
    public void onPressStart(MotionEvent event) {

    }

    @Override
    public void onSwipeRight(MotionEvent e1, MotionEvent e2) {
    }

    @Override
    public void onSwipeLeft(MotionEvent e1, MotionEvent e2) {
    }

    @Override
    public void onSwipeUp(MotionEvent e1, MotionEvent e2) {
    }

    @Override
    public void onSwipeDown(MotionEvent e1, MotionEvent e2) {
    }

    @Override
    public void onLongTap(MotionEvent event) {
    }

    public enum GestureAction {
        ON_ACTION_UP, ON_SHOW_PRESS, ON_SINGLE_TAB_UP, ON_SWIPE_RIGHT, ON_SWIPE_LEFT, ON_SWIPE_TOP, ON_SWIPE_BOTTOM, ON_SINGLE_TAB_CONFIRMED
    }

    public interface GestureActionListener {
        boolean onGesture(GestureAction gestureAction, MotionEvent e1, MotionEvent e2);
    }
}
