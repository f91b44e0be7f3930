/*
 * Turns recognized touch gestures (release, long tap, press start and horizontal swipes) into
 * GestureAction values and forwards them to the listener held by BaseGestureHandler. Each callback
 * catches a NullPointerException from the forward, prints and logs it, and swallows it, so a
 * gesture that arrives before the receiving view exists does not crash. Swipes pass both the start
 * and end events, while single-event gestures pass null as the second event.
 */
package com.dorvira.picnic.ui.photo.common;

import android.content.Context;
import android.view.MotionEvent;

import com.dorvira.camera_common.util.Logger;
import com.dorvira.picnic.ui.base.BaseGestureHandler;

public class PhotoGestureHandler extends BaseGestureHandler {
    private static final String TAG = "PhotoGestureHandler";

    /**
     * The activity argument goes to BaseGestureHandler, whose listener field each callback below
     * forwards to.
     */
    public static PhotoGestureHandler create(Context context, GestureActionListener activity) {
        return new PhotoGestureHandler(context, activity);
    }


    private PhotoGestureHandler(Context context, GestureActionListener activity) {
        super(context, activity);
    }

    @Override
    public void onActionUp(MotionEvent e) {
        try {
            listener.onGesture(GestureAction.ON_ACTION_UP, e, null);
        } catch (NullPointerException e1) {
            e1.printStackTrace();
            Logger.log(TAG, "onActionUp: Not created View");
        }
    }

    @Override
    public void onLongTap(MotionEvent e) {
        try {
            // Long taps reach the listener as ON_SINGLE_TAB_CONFIRMED; this forwarding has no
            // separate long-press action.
            listener.onGesture(GestureAction.ON_SINGLE_TAB_CONFIRMED, e, null);
        } catch (NullPointerException e1) {
            e1.printStackTrace();
            Logger.log(TAG, "onSingleTapConfirmed: Not created View");
        }
    }

    @Override
    public void onPressStart(MotionEvent e) {
        try {
            listener.onGesture(GestureAction.ON_SHOW_PRESS, e, null);
        } catch (NullPointerException e1) {
            e1.printStackTrace();
            Logger.log(TAG, "onActionUp: Not created View");
        }
    }

    @Override
    public void onSwipeRight(MotionEvent e1, MotionEvent e2) {
        try {
            listener.onGesture(GestureAction.ON_SWIPE_RIGHT, e1, e2);

        } catch (NullPointerException e3) {
            e3.printStackTrace();
            Logger.log(TAG, "onActionUp: Not created View");
        }
    }

    @Override
    public void onSwipeLeft(MotionEvent e1, MotionEvent e2) {
        try {
            listener.onGesture(GestureAction.ON_SWIPE_LEFT, e1, e2);

        } catch (NullPointerException e3) {
            e3.printStackTrace();
            Logger.log(TAG, "onActionUp: Not created View");
        }
    }
}
