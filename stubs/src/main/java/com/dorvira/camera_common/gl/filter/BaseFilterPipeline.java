// Stand-in for camera_common's filter pipeline base (absent library), written from its callers and subclass.
package com.dorvira.camera_common.gl.filter;

import java.nio.FloatBuffer;

public abstract class BaseFilterPipeline {

    /** Framebuffer the last step draws into; 0 is the window surface. */
    protected int outputFramebuffer;
    protected int outputWidth;
    protected int outputHeight;
    private boolean initialized;

    /** One-time GL set-up, run on the GL thread. */
    public final void initialize() {
        if (!initialized) {
            loadBitmaps();
            initialized = true;
        }
    }

    public final void destroy() {
        if (initialized) {
            release();
        }
        initialized = false;
    }

    public final void setFramebuffer(int id) {
        outputFramebuffer = id;
    }

    protected void loadBitmaps() {
    }

    public void release() {
    }

    public void onSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public abstract void drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer);
}
