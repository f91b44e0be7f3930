/*
 * Defines the two sides of the filtered still-picture view. The screen drives the view through
 * FilterView: it sets a filter, bypasses it with recycle and resume, and releases the view. The
 * view reports back through FilterListener, first with the fitted size, then with the first frame,
 * and with messages when something fails.
 */
package com.dorvira.picnic.ui.filter.view.offscreen;

import android.util.Size;

import com.dorvira.picnic.model.filter.Filter;

/**
 * Contract between a screen and the view that shows a still picture through the current filter.
 */
public interface FilterViewContract {

    /**
     * Implemented by a View; isAttachedToWindow and the tag are the View's own members.
     */
    interface FilterView {
        /**
         * Draws one frame now with the repository's current levels.
         */
        void stopRendering();
        void release();
        void setFilter(Filter filter);
        String getWorkingImagePath();
        /**
         * Shows the picture without the filter until resume.
         */
        void recycle();
        void resume();

        boolean isAttachedToWindow();
        Object getTag();
        void setTag(Object tag);
    }

    interface FilterListener {
        /**
         * The picture is decoded and the view has taken its fitted size: it can be added now.
         */
        void onFilterSizeChanged(Size size);
        /**
         * The first filtered frame is on screen.
         */
        void markFilterReady();
        /**
         * Carries error text. OffscreenFilterView sends an empty string in place of a null error.
         */
        void onMessage(String msg);
    }
}
