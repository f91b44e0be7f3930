/*
 * Builds an animation listener that shows a view when its animation starts and hides it when the
 * animation ends; repeats change nothing.
 */
package com.dorvira.picnic.util;

import android.view.View;
import android.view.animation.Animation;

public class VisibilityAnimations {
    public static Animation.AnimationListener createVisibilityListener(final View view) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the view's layout space, so the views around it do not shift
                // when it hides.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }
}
