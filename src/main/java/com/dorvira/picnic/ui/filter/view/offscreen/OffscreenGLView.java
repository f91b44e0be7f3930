/*
 * Owns one HandlerThread plus an EGL display, context and window surface for this TextureView.
 * Whichever comes second, the surface callback or setRenderer, starts the thread and posts the EGL
 * setup and the renderer's create, size and first-draw calls. requestRender and queueEvent post
 * more work to that thread. Destroying the surface posts EGL teardown and then quits the thread.
 * The EGL fields are used only inside posted runnables. glThread, glHandler and paused are changed
 * by the callers.
 */
package com.dorvira.picnic.ui.filter.view.offscreen;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that runs a GLES 2 renderer on its own thread, drawing on request only. Being a
 * TextureView it can be zoomed and faded like any view. The GL thread exists only while the view
 * has a surface; without one, queued events run on the caller's thread and renders are dropped.
 */
public class OffscreenGLView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * The GL10 and EGLConfig arguments are always null: the context is made through EGL14.
     */
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);
        void onSurfaceChanged(GL10 gl, int width, int height);
        void onDrawFrame(GL10 gl);
    }

    private Renderer renderer;
    private HandlerThread glThread;
    private Handler glHandler;
    /**
     * While paused is set, requestRender posts nothing. onResume clears it and asks for one frame.
     */
    private boolean paused;

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public OffscreenGLView(Context context) {
        super(context);
        // Not opaque, so the parent shows through wherever the GL output is transparent.
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        // Both a renderer and a surface are needed. If the surface came first, startGl returned
        // early and the thread starts here instead. The glThread check stops a second setRenderer
        // from starting another thread.
        if (isAvailable() && glThread == null) {
            startGl(getSurfaceTexture(), getWidth(), getHeight());
        }
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public void requestRender() {
        // Without a GL thread the request is dropped, not kept. The first frame then comes from
        // the drawFrame that startGl posts.
        if (glHandler != null && !paused) {
            glHandler.post(this::drawFrame);
        }
    }

    public void queueEvent(Runnable event) {
        if (glHandler != null) {
            glHandler.post(event);
        } else {
            event.run();
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        requestRender();
    }

    private void startGl(final SurfaceTexture surfaceTexture, final int width, final int height) {
        // With no renderer, no thread is created; setRenderer tries again when a renderer is set.
        if (renderer == null) return;

        glThread = new HandlerThread("OffscreenGL");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        glHandler.post(() -> {
            // If EGL setup fails, the renderer is never told that a surface exists.
            if (!createEgl(surfaceTexture)) return;
            renderer.onSurfaceCreated(null, null);
            // The renderer's calls run in order on this thread: created, then changed, then a
            // first frame.
            renderer.onSurfaceChanged(null, width, height);
            drawFrame();
        });
    }

    private boolean createEgl(SurfaceTexture surfaceTexture) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major and minor versions go into slots 0 and 1 of the same array.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) return false;

        // Asks for RGBA with 8 bits per channel and ES 2 support. The alpha bits suit the
        // non-opaque view.
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE };
        android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
        int[] configCount = new int[1];
        // Only the first matching config is asked for; a count of zero means none matched.
        if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, 1, configCount, 0)
                || configCount[0] == 0) return false;

        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surfaceTexture,
                new int[] { EGL14.EGL_NONE }, 0);
        // The context must be current on this thread before the renderer makes GL calls, which is
        // why setup runs on the GL thread.
        return EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    private void drawFrame() {
        // Frames before EGL is ready or after teardown are skipped, because eglSurface is then
        // EGL_NO_SURFACE.
        if (renderer == null || eglSurface == EGL14.EGL_NO_SURFACE) return;
        renderer.onDrawFrame(null);
        // Swapping presents the frame to the SurfaceTexture that the view displays.
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    private void destroyEgl() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context from this thread before the surface and context are destroyed.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglTerminate(eglDisplay);
        }
        // The fields are reset even when nothing was created, so a later drawFrame sees no
        // surface.
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    /* SurfaceTextureListener functions */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startGl(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
        if (glHandler == null) return;
        // Posted to the same queue as setup, so it runs only after startGl's posted work.
        glHandler.post(() -> {
            renderer.onSurfaceChanged(null, width, height);
            drawFrame();
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (glHandler != null) {
            // Teardown is posted before quitSafely, which still runs messages already queued, so
            // EGL is destroyed on its own thread before the thread ends.
            glHandler.post(this::destroyEgl);
            glThread.quitSafely();
            // With the handler cleared, requestRender drops requests and queueEvent runs events
            // inline until a new surface starts another thread.
            glHandler = null;
            glThread = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
