/*
 * Lists what a screen offers the presenter that drives it: posting to the UI thread, toasts and
 * errors, animated show and hide, and finishing the activity. It also gives access to the contexts
 * and resources.
 */
package com.dorvira.picnic.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Animation;

public interface BaseView {

    String TAG = "BaseView";

    void runOnUiThread(Runnable action);

    void showToast(String message);

    void showError(Throwable e);

    void showAnimated(Animation anim);

    void hideAnimated(Animation anim);

    void finishActivity();

    void finishAndRemoveTask();

    void releaseResources();

    Context getViewContext();

    Resources getViewResources();

    /**
     * The hosting activity, the same as getViewContext.
     */
    Context getActContext();

    Context getAppContext();

    /**
     * BaseFragment meets this through Fragment.getContext.
     */
    Context getContext();

    /**
     * Closes the screen the view belongs to.
     */
    void detachView();

}
