package com.dorvira.picnic.ui.photo.common.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The photo pager. Paging can be switched off, and ACTION_DOWN can be kept from the pager (so the
 * whole gesture goes past it) while the filter view is shown.
 */
public class PhotoViewPager extends ViewPager {
    private boolean paging = true;
    private boolean blockTouchDownFlow = false;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaging(boolean enabled) {
        this.paging = enabled;
    }

    public void setBlockTouchDownFlow(boolean block) {
        this.blockTouchDownFlow = block;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (blockTouchDownFlow && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return paging && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return paging && super.onTouchEvent(ev);
    }
}
