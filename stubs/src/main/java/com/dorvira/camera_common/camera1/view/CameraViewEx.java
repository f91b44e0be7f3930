// Stand-in for camera_common's camera view (absent library), written from its callers: shows the
// stand-in camera's frame and tells the bound CameraPreview when its surface comes and goes.
package com.dorvira.camera_common.camera1.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvira.camera_common.camera1.CameraPreview;

public class CameraViewEx extends FrameLayout {

    private final ImageView frameView;
    private CameraPreview preview;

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

    /** A resized surface restarts the preview at its new size, as a camera does. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (preview != null && oldw > 0 && oldh > 0) {
            preview.onSurfaceChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (preview != null) {
            preview.onSurfaceLost();
        }
        super.onDetachedFromWindow();
    }
}
