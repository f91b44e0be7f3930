// Stand-in for camera_common's camera view (absent library), written from its callers: shows the
// stand-in camera's frame and tells the bound CameraPreview when its surface comes and goes.
package com.dorvira.camera_common.camera1.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvira.camera_common.camera1.CameraPreview;

public class CameraViewEx extends FrameLayout {

    private final ImageView frameView;
    private CameraPreview preview;
    /**
     * The app applies a preview ratio by laying out the view's frame (its parent) again. As a camera that applies
     * each ratio, the preview then restarts at the frame's size and reports it, also where the size stays.
     */
    private final OnLayoutChangeListener frameListener = (v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
        if (preview != null && oldR > oldL && oldB > oldT) {
            preview.onSurfaceChanged();
        }
    };

    public CameraViewEx(Context context) {
        this(context, null);
    }

    public CameraViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPreview(CameraPreview value) {
        preview = value;
        if (value != null && isAttachedToWindow() && getWindowVisibility() == VISIBLE) {
            value.onSurfaceAvailable();
        }
    }

    /** Shows the frame, or nothing for null. */
    public void showFrame(Bitmap frame) {
        post(() -> frameView.setImageBitmap(frame));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((View) getParent()).addOnLayoutChangeListener(frameListener);
        if (preview != null && getWindowVisibility() == VISIBLE) {
            preview.onSurfaceAvailable();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (preview == null) return;
        if (visibility == VISIBLE) {
            preview.onSurfaceAvailable();
        } else {
            preview.onSurfaceLost();
        }
    }

    /** Focus comes back when the screen returns to the front, also where window visibility stays. */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (preview != null && hasWindowFocus) {
            preview.onSurfaceAvailable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ((View) getParent()).removeOnLayoutChangeListener(frameListener);
        if (preview != null) {
            preview.onSurfaceLost();
        }
        super.onDetachedFromWindow();
    }
}
