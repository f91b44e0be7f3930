package com.dorvira.picnic.ui.filter.view.offscreen;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;
import android.util.Size;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import com.dorvira.camera_common.gl.buffer.BufferType;
import com.dorvira.camera_common.util.BufferUtils;
import com.dorvira.camera_common.util.Logger;
import com.dorvira.picnic.filter.pipeline.FilterPipeline;
import com.dorvira.picnic.ui.filter.view.surface.FilterSurfaceRenderer;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL {@link FilterPipeline}을 적용한 결과 Renderer.
 *
 */
public class OffscreenRenderer implements OffscreenGLView.Renderer {

    private static final String TAG = FilterSurfaceRenderer.class.getSimpleName();

    protected Bitmap bitmap;
    protected boolean hasAlpha;

    private GPUImageFilter basicFilter;	// framebuffer -> view
    private FilterPipeline secondFilter;

    private int viewWidth;
    private int viewHeight;

    /**
     * Used until the first rotation task replaces it with a size derived from the view.
     */
    private Size outputSize = new Size(1024, 1024);	// 다음에 렌더링할 Size로 설정
    /**
     * -1 means "not created", so the first recreateTargets call only creates and deletes nothing.
     */
    private int framebufferId = -1;	// frame buffer id
    private int outputTextureId = -1; // 위 frame buffer에 붙어있는 텍스처 id
    private int bitmapTextureId; // 비트맵 텍스처 id

    private GL10 gl;
    private boolean initialized;
    /**
     * -1 cannot equal a normalized angle from -360 upward. The first onSurfaceChanged passes -1,
     * which becomes 359, so that first call always queues a resize.
     */
    private int rotation = -1;

    private final Object lock = new Object();

    private final Queue<Runnable> preDrawTasks;
    private final Queue<Runnable> rotationTasks;

    private boolean clearPending;

    private FloatBuffer vertexBuffer = BufferUtils.createBuffer(BufferType.Kind.CUBE_OES);
    private FloatBuffer texCoordBuffer = BufferUtils.createBuffer(BufferType.Kind.TEXTURE_0);

    // 스크린 그림 그리는 상태
    private FloatBuffer screenTexCoordBuffer = BufferUtils.createBuffer(BufferType.Kind.TEXTURE_0);
    private FloatBuffer screenVertexBuffer = BufferUtils.createBuffer(BufferType.Kind.CUBE_2D);

    private boolean bypassSecondFilter;
    OffscreenListener listener;

    public OffscreenRenderer(final Bitmap bitmap, final Point requestedOutputSize, boolean hasAlpha) {
        this.basicFilter = new GPUImageFilter();

        this.bitmap = bitmap;
        this.hasAlpha = hasAlpha;

        // 외부 요소로부터 테스크 Queue
        this.preDrawTasks = new ArrayDeque<>();
        this.rotationTasks = new ArrayDeque<>();

    }

    /**
     * Only sets a clear and draws on the calling thread, so this frame just clears the screen.
     * onDrawFrame ignores its GL10 argument, so a null gl is harmless here.
     */
    protected void requestRedraw() {
        synchronized (lock) {
            clearPending = true;
        }
        onDrawFrame(gl);
    }

    protected void setRotationAndSize(final int rotation, final int width, final int height) {
        int operationRotation = rotation < 0 ? rotation + 360 : rotation;

        // 회전 여부에 따라 크기 조정
        if (this.rotation == operationRotation && width == viewWidth && height == viewHeight) {
            return;
        }

        this.rotation = operationRotation;

        rotationTasks.offer(() -> {
            this.viewWidth = width;
            this.viewHeight = height;
            this.outputSize = new Size(this.rotation == 90 || this.rotation == 270 ? this.viewHeight : this.viewWidth
                    , this.rotation == 90 || this.rotation == 270 ? this.viewWidth : this.viewHeight);
            // view 길이를 surface(texture)에 반영 후 첫 filter에 적용.
            recreateTargets(outputSize.getWidth(), outputSize.getHeight());
            resizeFilter(this.secondFilter, this.outputSize);
            updateTexCoords(this.rotation);
        });
    }

    private void setupGl() {
        if (bitmap == null) {
            listener.onInitFailed();
            return;
        }

        String glVersion = GLES20.glGetString(GLES20.GL_VERSION);
        if (glVersion != null) {
            Logger.log(TAG, "OpenGL ES version: " + glVersion);
        }

        // texture 생성
        try {
            synchronized (lock) {
                // Held under lock so that release cannot recycle the bitmap while it is being
                // uploaded.
                bitmapTextureId = OpenGlUtils.loadTexture(bitmap, -1, hasAlpha);
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onInitFailed();
            return;
        }

        // filter 초기화
        basicFilter.init();
        if (secondFilter != null) {
            secondFilter.initialize();
        }

        initialized = true;
        // 필터가 준비되었으니 화면 그리기(onDrawFrame)

        onDrawFrame(gl);
    }


    /**
     * Deferred to the next frame on the GL thread. The old filter is destroyed before the new one
     * is initialized and sized to the current output. A null filter removes the second filter, and
     * drawing then goes through the basic filter.
     */
    protected void setSecondFilter(final FilterPipeline filter) {

        replacePreDrawTask(new Runnable() {
            @Override
            public void run() {
                if (secondFilter != null) {
                    secondFilter.destroy();
                    secondFilter = null;
                }

                if (filter != null) {
                    filter.initialize();

                    resizeFilter(filter, outputSize);
                }

                secondFilter = filter;
            }
        });
    }

    /**
     * preDrawTask 의 해당 Runnable 들을 삭제하고, 해당 Runnable 만 실행하도록 변경한다.
     * @param task 다음 프레임 전에 실행할 작업
     */
    private void replacePreDrawTask(Runnable task) {
        synchronized (lock) {
            // Drops every pending pre-draw task, so only the latest call takes effect, e.g. two
            // quick filter changes install only the second.
            preDrawTasks.clear();
            preDrawTasks.add(task);
        }
    }

    /**
     * Runs every task on the calling thread while holding lock. Tasks must not wait on another
     * thread that needs this lock.
     */
    protected void drainQueue(Queue<Runnable> queue) {
        synchronized (lock) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    protected void release() {
        if(basicFilter != null){
            basicFilter.destroy();
        }

        if (secondFilter != null) {
            secondFilter.destroy();
        }
        GLES20.glDeleteTextures(2, new int[]{bitmapTextureId, outputTextureId}, 0);
        GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);

        synchronized (lock) {
            // The bitmap is recycled under the same lock as the texture upload, so the two never
            // overlap.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    private void updateTexCoords(int rotation) {
        if (screenTexCoordBuffer == null) {
            screenTexCoordBuffer = BufferUtils.createBuffer(BufferType.Kind.TEXTURE_0);
        }

        // clear() rewinds the buffer so the new transform overwrites the old one instead of being
        // appended.
        screenTexCoordBuffer.clear();

        // The first resize carries the -1 sentinel as 359, which is no rotation step; it maps as 0.
        float[] transform = TextureRotationUtil.getRotation(Rotation.fromInt(rotation % 90 == 0 ? rotation : 0)
                , false
                , false);

        screenTexCoordBuffer.put(transform);
    }

    /**
     * filter의 output 에 따라 size 변경
     *
     * @param filter 필터
     * @param size 결과물 크기
     */
    private void resizeFilter(FilterPipeline filter, Size size) {
        // A null filter is skipped. The filter gets the size through both onSizeChanged and
        // setSize, the latter as a new Size.
        if (filter == null) {
            return;
        }

        filter.onSizeChanged(size.getWidth(), size.getHeight());
        filter.setSize(new Size(size.getWidth(), size.getHeight()));
    }


    /**
     * 이미지를 필터 적용결과로 그린다.
     */
    @Override
    public void onDrawFrame(GL10 unused) {
        // Nothing is drawn until setupGl has finished successfully.
        if (!initialized) {
            return;
        }

        synchronized (lock) {
            // A pending clear uses up the whole frame; queued tasks and drawing wait for the next
            // one.
            if (clearPending) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                clearPending = false;
                return;
            }
        }

        // 이전 필터의 작업 수행.
        drainQueue(preDrawTasks);
        // Rotation tasks run after pre-draw tasks so their resize also reaches a filter that
        // setSecondFilter just installed.
        drainQueue(rotationTasks);

        // ============================================================
        // GLES 1단계 : Framebuffer 에 texture 를 붙인다.
        // 2단계 : Texture 에 이미지를 그린다.

        // 1. bitmap -> framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        // Pass 1 renders the bitmap into outputTextureId at output size. Pass 2 draws that texture
        // to the screen at view size, using the screen coordinates that hold the rotation.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER
                , GLES20.GL_COLOR_ATTACHMENT0
                , GLES20.GL_TEXTURE_2D
                , outputTextureId
                , 0
        );
        GLES20.glViewport(0, 0, outputSize.getWidth(), outputSize.getHeight());

        if (secondFilter != null && !bypassSecondFilter) {
            secondFilter.setFramebuffer(framebufferId);
            secondFilter.drawFrame(bitmapTextureId, vertexBuffer, texCoordBuffer);
        }
        else{//need to render to framebuffer anyway
            // Even without the second filter, the bitmap is copied into the offscreen texture so
            // that pass 2 has content.
            basicFilter.onDraw(
                    bitmapTextureId,
                    vertexBuffer, // pre-determined position buffer
                    texCoordBuffer // pre-determined tex coords
            );
        }

        // ============================================================
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // Framebuffer 0 is the window surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        basicFilter.onDraw(outputTextureId,
                screenVertexBuffer,
                screenTexCoordBuffer);

        if (listener != null) {
            listener.onFrameRendered();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.gl = gl;
        setupGl();
        // White with alpha 0; this is the colour onDrawFrame clears to.
        GLES20.glClearColor(1, 1, 1, 0);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST); // Disables the depth (Z axis) buffer, so that new colors, regardless of their Z axis value, will be draw over the previously drawn colors.
    }

    /**
     * 1. 이미지 가로 세로가 화면 비율에 따라 flip
     * 2. filter 에 적용한다.
     * 3. surface 의 가로 세로를 이미지에 맞게 설정한다.
     *
     * @param width Viewport 의 가로 크기
     * @param height Viewport 의 세로 크기
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        setRotationAndSize(rotation, width, height);
    }

    // Texture, Frame buffer 생성
    private void recreateTargets(int width, int height) {
        // output texture, frame buffer 삭제
        if (outputTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{outputTextureId}, 0);
        }

        if (framebufferId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
        }

        // The old targets are deleted first so a resize does not leave unused GL objects behind.
        // The texture matches the output size.
        outputTextureId = BufferUtils.createTextures(width, height)[0];
        framebufferId = BufferUtils.createFramebuffers(1)[0];
    }

    public void setBypassSecondFilter(boolean bypassSecondFilter) {
        // Takes effect on the next frame. When true, the second filter is skipped but its state is
        // kept.
        this.bypassSecondFilter = bypassSecondFilter;
    }

    protected interface OffscreenListener {
        void onFrameRendered();
        void onInitFailed();
    }
}
