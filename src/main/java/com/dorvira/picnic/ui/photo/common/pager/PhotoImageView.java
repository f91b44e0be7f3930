package com.dorvira.picnic.ui.photo.common.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The image of one pager page. While scaling is enabled a double tap switches between 1x and 3x
 * around the tapped point, a pinch zooms between 1x and 3x, and a zoomed image can be dragged.
 * Scaling is switched off (and the zoom reset) for the error state.
 */
public class PhotoImageView extends AppCompatImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private boolean scaleEnabled = true;
    private float scale = MIN_SCALE;
    private float translateX = 0f;
    private float translateY = 0f;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public PhotoImageView(Context context) {
        super(context);
        init(context);
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > MIN_SCALE) {
                    setZoom(MIN_SCALE, getWidth() / 2f, getHeight() / 2f);
                } else {
                    setZoom(MAX_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale <= MIN_SCALE) return false;
                translateX -= distanceX;
                translateY -= distanceY;
                applyZoom();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
        if (!enabled) {
            scale = MIN_SCALE;
            translateX = 0f;
            translateY = 0f;
            applyZoom();
        }
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public float getZoom() {
        return scale;
    }

    /**
     * Zooms to newScale (clamped to 1x..3x) keeping the view point (focusX, focusY) in place.
     */
    public void setZoom(float newScale, float focusX, float focusY) {
        float clamped = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
        // The content point under the focus stays under it: p = (focus - t) / s.
        float contentX = (focusX - translateX) / scale;
        float contentY = (focusY - translateY) / scale;
        scale = clamped;
        translateX = focusX - contentX * scale;
        translateY = focusY - contentY * scale;
        applyZoom();
    }

    private void applyZoom() {
        // Keeps the zoomed content covering the view.
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        translateX = Math.max(minX, Math.min(0f, translateX));
        translateY = Math.max(minY, Math.min(0f, translateY));
        setPivotX(0f);
        setPivotY(0f);
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(translateX);
        setTranslationY(translateY);
        if (getParent() != null) {
            // While zoomed the pager must not take the drag as a page swipe.
            getParent().requestDisallowInterceptTouchEvent(scale > MIN_SCALE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scaleEnabled) return super.onTouchEvent(event);
        // The detectors work in the parent's coordinates, which the zoom itself does not move.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(getMatrix());
        scaleDetector.onTouchEvent(parentEvent);
        gestureDetector.onTouchEvent(parentEvent);
        parentEvent.recycle();
        return true;
    }
}
