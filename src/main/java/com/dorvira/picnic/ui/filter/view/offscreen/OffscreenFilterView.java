/*
 * Connects a background decode to a GL renderer. The constructor starts a FilterTask whose
 * callbacks hop to the main thread. onDecoded builds the OffscreenRenderer, gives it the pipeline,
 * installs it and sizes the view. The other methods change or bypass the filter through the
 * renderer and then ask for a redraw. task and renderer are null before decoding ends and after
 * release, so methods check them before use.
 */
package com.dorvira.picnic.ui.filter.view.offscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.ViewGroup;

import com.dorvira.picnic.filter.pipeline.FilterPipeline;
import com.dorvira.picnic.image.filter.FilterManager;
import com.dorvira.picnic.model.filter.Filter;
import com.dorvira.picnic.ui.filter.view.task.FilterScreen;
import com.dorvira.picnic.ui.filter.view.task.FilterTask;

/**
 * Shows the picture at imagePath through the filter pipeline of the screen's filter state: the
 * photo editor's copy for PHOTO, the camera's for HOME. The picture is decoded at the view size on
 * a FilterTask thread; the listener then gets the fitted size, and markFilterReady after the first
 * frame.
 */
public class OffscreenFilterView extends OffscreenGLView implements FilterViewContract.FilterView {

    private final FilterScreen screen;
    private final String imagePath;
    private final FilterViewContract.FilterListener listener;
    /**
     * FilterTask callbacks are posted here, so onDecoded and the listener run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FilterTask task;
    private OffscreenRenderer renderer;
    private FilterPipeline pipeline;
    /**
     * Set by the first rendered frame and never cleared, so markFilterReady is posted only once
     * for this view.
     */
    private boolean ready;

    public OffscreenFilterView(Activity activity, FilterScreen screen, String imagePath, Size viewSize,
                               int rotation, FilterViewContract.FilterListener listener) {
        super(activity);
        this.screen = screen;
        this.imagePath = imagePath;
        this.listener = listener;

        task = new FilterTask(imagePath, viewSize, new FilterTask.ResultCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                mainHandler.post(() -> onDecoded(bitmap, viewSize));
            }

            @Override
            public void onFailure(String errorMessage) {
                // A null error reaches the listener as an empty string.
                mainHandler.post(() -> listener.onMessage(errorMessage == null ? "" : errorMessage));
            }
        });
        task.start();
    }

    private FilterManager getRepository() {
        return screen == FilterScreen.HOME ? FilterManager.getDaybreak() : FilterManager.getOriginal();
    }

    private void onDecoded(Bitmap bitmap, Size viewSize) {
        // release sets task to null, so a decode that finishes after release is dropped here and
        // its bitmap is freed.
        if (task == null) {
            // Released while decoding.
            bitmap.recycle();
            return;
        }
        Size size = fitSize(bitmap.getWidth(), bitmap.getHeight(), viewSize);

        // recycle stays false, so the bitmap can be uploaded again when the surface comes back.
        renderer = new OffscreenRenderer(bitmap, new Point(size.getWidth(), size.getHeight()), false);
        renderer.listener = new OffscreenRenderer.OffscreenListener() {
            @Override
            public void onFrameRendered() {
                if (ready) return;
                ready = true;
                mainHandler.post(listener::markFilterReady);
            }

            @Override
            public void onInitFailed() {
                mainHandler.post(() -> listener.onMessage("filter init failed"));
            }
        };
        // A filter set before decoding finished was kept in pipeline and is used here. Otherwise
        // the repository applies the second element of its getCurrentFilter pair.
        renderer.setSecondFilter(pipeline != null ? pipeline : getRepository().applyFilter(getRepository().getCurrentFilter().second));
        setRenderer(renderer);

        // The layout params take the fitted size before the listener is told, so the view is
        // already sized when the screen adds it.
        setLayoutParams(new ViewGroup.LayoutParams(size.getWidth(), size.getHeight()));
        listener.onFilterSizeChanged(size);
    }

    /**
     * The largest size of the picture's aspect that fits in the view size.
     */
    static Size fitSize(int width, int height, Size viewSize) {
        // If either size has a zero or negative side, the view size comes back unchanged, which
        // also avoids dividing by zero.
        if (width <= 0 || height <= 0 || viewSize.getWidth() <= 0 || viewSize.getHeight() <= 0) {
            return viewSize;
        }
        // The smaller of the two scales fits both sides. A 4000x3000 picture in a 1080x1920 view
        // gives min(0.27, 0.64) = 0.27, so the result is 1080x810.
        float scale = Math.min((float) viewSize.getWidth() / width, (float) viewSize.getHeight() / height);
        // Rounding can give 0 for a very thin picture, so each side is kept at 1 or more.
        return new Size(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)));
    }

    public FilterPipeline getPipeline() {
        return pipeline;
    }

    /* FilterView functions */
    @Override
    public void setFilter(Filter filter) {
        // The pipeline is built even before decoding ends so that onDecoded can pick it up. The
        // renderer is updated only once it exists.
        pipeline = getRepository().applyFilter(filter);
        if (renderer != null) {
            renderer.setSecondFilter(pipeline);
            requestRender();
        }
    }

    @Override
    public void stopRendering() {
        // This only asks for one more frame of the current state.
        requestRender();
    }

    @Override
    public void release() {
        if (task != null) {
            // The interrupt asks the decode thread to stop, and the null task makes a late
            // onDecoded discard its bitmap.
            task.interrupt();
            task = null;
        }
        if (renderer != null) {
            final OffscreenRenderer released = renderer;
            // The renderer is released through queueEvent, which posts it to the GL thread.
            // Without a surface, queueEvent runs it at once on this thread.
            queueEvent(released::release);
            renderer = null;
        }
    }

    @Override
    public String getWorkingImagePath() {
        return imagePath;
    }

    @Override
    public void recycle() {
        if (renderer == null) return;
        renderer.setBypassSecondFilter(true);
        requestRender();
    }

    @Override
    public void resume() {
        if (renderer == null) return;
        renderer.setBypassSecondFilter(false);
        requestRender();
    }
}
