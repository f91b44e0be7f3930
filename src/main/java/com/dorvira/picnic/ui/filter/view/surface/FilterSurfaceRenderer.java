package com.dorvira.picnic.ui.filter.view.surface;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Size;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import com.dorvira.camera_common.gl.buffer.BufferType;
import com.dorvira.camera_common.util.BufferUtils;
import com.dorvira.camera_common.util.Logger;
import com.dorvira.picnic.filter.pipeline.FilterPipeline;

import java.nio.FloatBuffer;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 수정한 필터 정보의 결과를 바로 화면에 출력하는 역할.
 */
public class FilterSurfaceRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "FilterSurfaceRenderer";

    protected interface FrameListener {
        void onFrameRendered();
        void onInitFailed();
    }

    /**
     * Passed to the bitmap texture upload in setupGl.
     */
    protected boolean hasAlpha;
    protected Bitmap bitmap;

    private GL10 gl;
    private FrameListener listener;

    // 두번째 필터 상태
    private GPUImageFilter basicFilter;
    private FilterPipeline secondFilter;
    private int bitmapTextureId;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer vertexBuffer;

    // 스크린 그림 그리는 상태
    private FloatBuffer screenTexCoordBuffer;
    private FloatBuffer screenVertexBuffer;

    // 외부 요소로부터 테스크 Queue
    private Queue<Runnable> preDrawTasks;
    private Queue<Runnable> rotationTasks;

    private Object lock;

    private Size outputSize;
    private int viewWidth, viewHeight;
    private int outputTextureId;
    private int framebufferId;

    private boolean filterReady;
    private boolean clearPending;
    private int rotation;
    private boolean bypassSecondFilter;

    protected void setRotationAndSize(final int rotation, final int width, final int height) {
        // Negative angles are shifted once by 360, e.g. -90 becomes 270. Only a change of angle or
        // of size queues work; the stored angle and size again return at once.
        int operationRotation = rotation < 0 ? rotation + 360 : rotation;

        // 회전 여부에 따라 크기 조정
        if (this.rotation == operationRotation && width == viewWidth && height == viewHeight) {
            return;
        }

        this.rotation = operationRotation;

        // Deferred to onDrawFrame, because the task deletes and creates GL objects and needs the
        // GL thread's current context.
        rotationTasks.offer(() -> {
            this.viewWidth = width;
            this.viewHeight = height;
            // At 90 or 270 the output swaps the view's sides, e.g. a 1080x1920 view gives a
            // 1920x1080 output.
            this.outputSize = new Size(this.rotation == 90 || this.rotation == 270 ? this.viewHeight : this.viewWidth
                    , this.rotation == 90 || this.rotation == 270 ? this.viewWidth : this.viewHeight);
            // view 길이를 surface(texture)에 반영 후 첫 filter에 적용.
            recreateTargets(outputSize.getWidth(), outputSize.getHeight());
            resizeFilter(this.secondFilter, this.outputSize);
            updateTexCoords(this.rotation);
        });
    }

    /**
     * On a missing bitmap or a failed upload it reports onInitFailed and leaves filterReady false,
     * so onDrawFrame keeps drawing nothing.
     */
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
            bitmapTextureId = OpenGlUtils.loadTexture(bitmap, -1, hasAlpha);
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

        filterReady = true;
        // 필터가 준비되었으니 화면 그리기(onDrawFrame)
        onDrawFrame(gl);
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

    private void updateTexCoords(int rotation) {
        if (screenTexCoordBuffer == null) {
            screenTexCoordBuffer = BufferUtils.createBuffer(BufferType.Kind.TEXTURE_0);
        }

        // clear() rewinds the buffer so the new transform overwrites the old one instead of being
        // appended.
        screenTexCoordBuffer.clear();

        float[] transform = TextureRotationUtil.getRotation(Rotation.fromInt(rotation)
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
        if (!filterReady) {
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
        // Rotation tasks run after pre-draw tasks so their resize also reaches a second filter
        // that was just installed.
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
        // 두번째 필터가 그리도록 할 frame buffer generate
        framebufferId = BufferUtils.createFramebuffers(1)[0];
    }
}
