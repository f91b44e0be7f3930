/*
 * Support-library Transition that records a view's rotation property in the start and end scenes
 * under one key and animates View.ROTATION between them. When either scene has no values for the
 * view, such as a view appearing or disappearing, no animator is created.
 */
package com.dorvira.picnic.ui.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.transition.Transition;
import android.support.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

/**
 * Transition that animates a view's rotation.
 */
public class RotationTransition extends Transition {

    private static final String TAG = "RotationTransition";
    /**
     * Prefixed with the class name so the entry stays distinct from other transitions' data in the
     * shared values map.
     */
    private static final String ROTATION_KEY = RotationTransition.class.getName() + "rotation";

    @Override
    public void captureStartValues(final TransitionValues transitionValues) {
        captureRotation(transitionValues);
    }

    @Override
    public void captureEndValues(final TransitionValues transitionValues) {
        captureRotation(transitionValues);
    }

    @Override
    public Animator createAnimator(final ViewGroup sceneRoot, final TransitionValues startValues,
                                   final TransitionValues endValues) {
        if (startValues == null || endValues == null) {
            return null;
        }

        float startRotation = (Float) startValues.values.get(ROTATION_KEY);
        float endRotation = (Float) endValues.values.get(ROTATION_KEY);
        // Animates the end-scene view from the captured start rotation to the end one, e.g. 0 to
        // -90 degrees.
        return ObjectAnimator.ofFloat(endValues.view, View.ROTATION,
                startRotation, endRotation);
    }

    private void captureRotation(final TransitionValues transitionValues) {
        transitionValues.values.put(ROTATION_KEY, transitionValues.view.getRotation());
    }

}
