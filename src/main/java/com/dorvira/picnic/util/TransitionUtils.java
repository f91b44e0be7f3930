package com.dorvira.picnic.util;

import android.transition.Transition;

/**
 * Helpers for window transitions.
 */
public final class TransitionUtils {

    private TransitionUtils() {
    }

    /**
     * A TransitionListener with empty bodies, so callers override only what they need.
     */
    public static class TransitionListenerAdapter implements Transition.TransitionListener {
        @Override
        public void onTransitionStart(Transition transition) {
        }

        @Override
        public void onTransitionEnd(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    }
}
