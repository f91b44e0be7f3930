/*
 * Gives the app's fragment screens a common base. onCreate gives each instance a unique id, and
 * that id is the key under which it listens to RotationObserver from onResume to onPause.
 * onCreateView inflates the subclass's layout, binds it and hooks layout and window-focus
 * listeners; the first layout pass records the view's size and position. Each device orientation
 * change becomes a rotation angle that is handed to two overridable hooks. The BaseView calls are
 * answered through the host activity.
 */
package com.dorvira.picnic.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Toast;

import butterknife.BindInt;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvira.camera_common.orientation.DeviceOrientation;
import com.dorvira.picnic.App;
import com.dorvira.picnic.permission.AppDialog;
import com.dorvira.picnic.ui.common.RotationObserver;
import com.tianmei.xj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseFragment extends Fragment implements
        ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnWindowFocusChangeListener,
        BaseView, RotationObserver.OrientationListener {

    private static final String TAG = "BaseFragment";

    /**
     * Static and shared by every subclass, so ids start at 1 and are never reused within a
     * process.
     */
    private static AtomicInteger idCounter = new AtomicInteger();
    /**
     * Set in onCreate, which runs before onResume uses it as the RotationObserver key.
     */
    private int instanceId;

    private List<Object> pendingListeners = new ArrayList<>();
    private List<Object> activeListeners = new ArrayList<>();
    private boolean animated = true;

    /**
     * Filled by BaseFragment_ViewBinding from resources and passed as the duration to both
     * rotation hooks.
     */
    @BindInt(R.integer.base_view_anim_duration)
    protected int defaultDuration;
    protected boolean hidden = false;
    /**
     * Stays null until the first global layout pass.
     */
    protected Point size;

    /**
     * Current view angle in degrees, starting at 0; onOrientationChanged derives the next angle
     * from it, so it carries over between changes.
     */
    private float rotation = 0f;

    private Unbinder unbinder;
    private View rootView;
    private Point position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceId = idCounter.incrementAndGet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(this);

        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }


    protected abstract int getLayoutResId();

    @Override
    public void onResume() {
        super.onResume();
        // Registering only while resumed means a paused fragment gets no orientation callbacks.
        RotationObserver.getInstance().addListener(this, instanceId);
    }

    @Override
    public void onPause() {
        super.onPause();
        RotationObserver.getInstance().removeListener(instanceId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the focus listener is removed here; the layout listener removes itself in
        // onGlobalLayout.
        rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isAlive() {
        // Checks attachment only: it can be true while the view is not yet created or already
        // destroyed.
        return isAdded() && !isRemoving() && !isDetached();
    }

    /**
     * True while the fragment is alive and its view exists, so late callbacks do not touch a
     * destroyed view.
     */
    public boolean isViewAvailable() {
        return isAlive() && getView() != null;
    }

    /**
     * Returns the same as isViewAvailable, as do the next two methods.
     */
    public boolean isViewValid() {
        return isViewAvailable();
    }

    public boolean isViewState() {
        return isViewAvailable();
    }

    public boolean isViewAlive() {
        return isViewAvailable();
    }

    /**
     * The fragment's view; throws when it has none yet or any more.
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Context fragmentContext() {
        return getContext();
    }

    @Override
    public Context getActContext() {
        // getActivity gives null while the fragment is not attached, so callers may receive null.
        return getActivity();
    }

    @Override
    public Context getAppContext() {
        return App.getAppContext();
    }

    @Override
    public void detachView() {
        // Here detaching the view means finishing the host activity.
        finishActivity();
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public Resources getViewResources() {
        return getActivity().getResources();
    }

    @Override
    public void runOnUiThread(Runnable action) {
        // With no host activity the action is dropped without running.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(action);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(Throwable e) {
        // Only the throwable's message is shown, as a short toast.
        showToast(e.getMessage());
    }

    @Override
    public void showAnimated(Animation anim) {
        // Nothing happens unless the fragment is alive and its view exists; a null animation just
        // toggles visibility.
        if (isAlive() && rootView != null) {
            if (anim != null) {
                rootView.startAnimation(anim);
            }
            rootView.setVisibility(View.VISIBLE);
            // On API 21 and below a new layout pass is requested after the visibility change.
            if (Build.VERSION.SDK_INT <= 21) {
                rootView.requestLayout();
            }
        }
    }

    @Override
    public void hideAnimated(Animation anim) {
        if (isAlive() && rootView != null) {
            if (anim != null) {
                rootView.startAnimation(anim);
            }
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            rootView.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT <= 21) {
                rootView.requestLayout();
            }
        }
    }

    @Override
    public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void finishAndRemoveTask() {
        getActivity().finishAndRemoveTask();
    }

    @Override
    public void releaseResources() {
        AppDialog.manager.release();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed on its first call, so size and position keep the first layout's
        // values and later resizes do not update them.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        size = new Point(rootView.getWidth(), rootView.getHeight());
        // getX and getY are relative to the parent and include translation; the cast drops the
        // fractions.
        position = new Point((int) rootView.getX(), (int) rootView.getY());
    }

    // Picks the target angle next to the current one so the view turns the short way.
    @Override
    public final void onOrientationChanged(DeviceOrientation orientation, float angle, boolean animate) {
        // Example: at 180, LEFT gives 270 rather than -90, a 90 degree turn instead of 270. Then
        // TOP from 270 gives 360 rather than 0, and LEFT from 360 gives 270. The value stays within
        // -360 to 360.
        switch (orientation) {
            case LEFT:
                if (rotation == 0F) {
                    rotation = -90F;
                } else if (rotation == -180F) {
                    rotation = -90F;
                } else if (rotation == 180F) {
                    rotation = 270F;
                } else if (rotation == 360F) {
                    rotation = 270F;
                } else {
                    rotation = -90F;
                }
                break;
            case RIGHT:
                if (rotation == 0F) {
                    rotation = 90F;
                } else if (rotation == -180F) {
                    // Mirrors LEFT: from -180 the view turns to -270 rather than 90.
                    rotation = -270F;
                } else if (rotation == 180F) {
                    rotation = 90F;
                } else if (rotation == -360F) {
                    rotation = -270F;
                } else {
                    rotation = 90F;
                }
                break;
            // LANDING is treated as TOP, bringing the angle back to 0 or to the full turn next to
            // it.
            case LANDING:
            case TOP:
                if (rotation == 270F) {
                    rotation = 360F;
                } else if (rotation == -270F) {
                    rotation = -360F;
                } else {
                    rotation = 0F;
                }
                break;

            // From 90 or 270 the result is 180, and from -90 or -270 it is -180; e.g. 270 then
            // BOTTOM gives 180, a 90 degree turn.
            case BOTTOM:
                if (rotation == 90F) {
                    rotation = 180F;
                } else if (rotation == -90F) {
                    rotation = -180F;
                } else if (rotation == 270F) {
                    rotation = 180F;
                } else if (rotation == -270F) {
                    rotation = -180F;
                } else {
                    rotation = 180F;
                }
                break;
        }
        // Both hooks get the new angle even when it is unchanged, such as TOP reported twice; only
        // onRotationEnd receives the animate flag.
        onRotationStart(rotation, defaultDuration);
        onRotationEnd(rotation, defaultDuration, animate);
    }

    /**
     * Empty hooks; subclasses override them to rotate their views.
     */
    public void onRotationStart(float to, int duration) {
    }

    public void onRotationEnd(float to, int duration, boolean animate) {

    }

    /**
     * Null until onCreateView has run.
     */
    public View getRootView() {
        return rootView;
    }
}
