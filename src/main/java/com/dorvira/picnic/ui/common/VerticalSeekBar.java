/*
 * SeekBar shown and driven vertically: it swaps width and height in measure and size callbacks,
 * rotates the canvas a quarter turn counter-clockwise, and maps touch y to progress with the top
 * as max. The listener is kept locally and called from onTouchEvent instead of being passed to the
 * base class, so it must be set before touches arrive.
 */
package com.dorvira.picnic.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Vertical seekbar
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    private OnSeekBarChangeListener seekListener;

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.seekListener = onSeekBarChangeListener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-running onSizeChanged with the swapped size makes the base class place the thumb
        // again for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes sizes swapped so the base class lays out its horizontal track along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Example: if the base measures 400 wide by 40 tall from the swapped specs, the view
        // reports 40 wide by 400 tall.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 degree rotation, shifting by -height brings the horizontal drawing into
        // view, with progress 0 at the bottom.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Example: max 100, height 400, y=100 gives 100 - 25 = 75; y=0 gives max and y=height
        // gives 0. Touches outside the view fall outside 0..max and are consumed without changing
        // progress.
        int i = getMax() - (int) (getMax() * event.getY() / getHeight());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tracking starts before the range check, so a down outside the range still begins
                // tracking.
                seekListener.onStartTrackingTouch(this);
                if (i < 0 || i > getMax()) {
                    return true;
                }
                super.setProgress(i);
                seekListener.onProgressChanged(this, i, true);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (i < 0 || i > getMax()) {
                    return true;
                }
                super.setProgress(i);
                seekListener.onProgressChanged(this, i, true);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekListener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

}
