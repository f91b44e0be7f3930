/*
 * Draws each frame in two GL passes. First the current input, either a bitmap texture or an
 * uploaded YUV image, is rendered into an offscreen texture. Then the main filter draws that
 * texture to the view. Threads other than the GL thread pass work through a locked task queue that
 * `onDrawFrame` drains before drawing, so texture uploads, size changes and cleanup all happen on
 * the GL thread. `adjustTextureCoords` crops the input's texture coordinates so the image fills
 * the view after rotation and flips. `onSurfaceChanged` rebuilds the offscreen target and then
 * wakes any thread waiting on `lock`.
 */
package com.dorvira.picnic.decode;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Size;

import com.dorvira.picnic.filter.yuv.YuvFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

@TargetApi(11)
public class PreviewRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "PreviewRenderer";

    private static final float CUBE_VERTICES[] = com.dorvira.camera_common.util.BufferUtils.CUBE;

    /**
     * Public monitor; `onSurfaceChanged` calls `notifyAll` on it once the viewport, filters and
     * offscreen target match the new size.
     */
    public final Object lock = new Object();
    private int inputTexture = -1;
    
    private SurfaceTexture surfaceTexture = null;

    /**
     * Offscreen framebuffer and its color texture, which together form the target of the first
     * pass. Both are recreated on every surface size change.
     */
    private int framebuffer;
    private int outputTexture;
    private Size viewSize = new Size(1080, 1920);
    private Size imageSize = new Size(1080, 1920);
    @Deprecated
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private float clearRed = 0.0f;
    private float clearGreen = 0.0f;
    private float clearBlue = 0.0f;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private Rotation rotation;
    // -123: input comes from a bitmap texture, -124: input comes from a YUV image
    private int inputType = -123;
    /**
     * Tasks run on the GL thread at the start of the next frame. They are added from any thread
     * under the queue's own lock.
     */
    private final Queue<Runnable> runOnDraw;
    private final Queue<Runnable> runOnDrawEnd;
    /**
     * Direct buffers in native byte order, because GL reads them outside the Java heap. Four bytes
     * are allocated per float.
     */
    private final FloatBuffer cubeBuffer;
    /**
     * Input texture coordinates; `adjustTextureCoords` rewrites them whenever rotation, flips,
     * view size or image size change.
     */
    private final FloatBuffer textureBuffer;
    private final FloatBuffer outputCubeBuffer;
    private final FloatBuffer outputTextureBuffer;
    // yuv image filter
    private YuvFilter imageFilter;
    private GPUImageFilter mainFilter;
    private GPUImageFilter secondaryFilter;

    public PreviewRenderer(GPUImageFilter filter) {

        this.mainFilter = filter;
        runOnDraw = new LinkedList<>();
        runOnDrawEnd = new LinkedList<>();

        cubeBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        cubeBuffer.put(CUBE_VERTICES).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Fills `textureBuffer`, which is only allocated above, with coordinates for the default
        // view and image sizes.
        setRotation(Rotation.NORMAL, false, false);


        outputCubeBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        outputCubeBuffer.put(CUBE_VERTICES).position(0);

        outputTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        outputTextureBuffer.put(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false));

        this.imageFilter = new YuvFilter();
        this.secondaryFilter = new GPUImageFilter();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(clearRed, clearGreen, clearBlue, 1.f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        mainFilter.init();
        imageFilter.init();
        secondaryFilter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.viewSize = new Size(width, height);

        GLES20.glViewport(0, 0, width, height);

        // The main program is made current before its output size is updated.
        GLES20.glUseProgram(mainFilter.getProgram());
        mainFilter.onOutputSizeChanged(width, height);
        imageFilter.onOutputSizeChanged(width, height);
        secondaryFilter.onOutputSizeChanged(width, height);

        // The offscreen target must match the new view size, since the first pass draws into it at
        // the same viewport.
        createTargets(width, height);

        adjustTextureCoords();

        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Queued tasks run first, so a texture or size change queued before this frame shows in
        // this frame.
        runAll(runOnDraw);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, outputTexture, 0);

        // The YUV filter gets -1 in place of a texture id, and the bitmap path draws
        // `inputTexture`. Both draw into the offscreen texture with the cropped coordinates.
        if (inputType == -124)
            imageFilter.onDraw(-1, cubeBuffer, textureBuffer);
        else
            secondaryFilter.onDraw(inputTexture, cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Second pass: the offscreen result drawn to the default framebuffer with the output
        // buffers.
        mainFilter.onDraw(outputTexture, outputCubeBuffer, outputTextureBuffer);

        runAll(runOnDrawEnd);

        if (surfaceTexture != null)
            surfaceTexture.updateTexImage();
    }

    private void runAll(Queue<Runnable> queue) {
        // The queue stays locked while tasks run, so an `addTask` from another thread waits until
        // the whole batch has finished.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * Both cleanups are queued, so they run on the GL thread at the next frame. GL objects are
     * deleted first, then the filters, and the filters only if the main one was initialized.
     */
    public void release() {
        addTask(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(2, new int[]{inputTexture, outputTexture}, 0);
                inputTexture = -1;
                outputTexture = -1;
                GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            }
        });

        addTask(new Runnable() {
            @Override
            public void run() {
                if (mainFilter != null && mainFilter.isInitialized()) {
                    mainFilter.destroy();
                    imageFilter.destroy();
                    secondaryFilter.destroy();
                }
            }
        });
    }

    /**
     * The image upload runs at once on the calling thread, while the size change waits for the
     * next frame on the GL thread.
     */
    public void updateFromImage(Image image, final int width, final int height) {
        inputType = -124;
        addTask(new Runnable() {
            @Override
            public void run() {
                PreviewRenderer.this.imageSize = new Size(width, height);
                adjustTextureCoords();
            }
        });
        imageFilter.uploadFrame(image);
    }

    public void setBitmap(Bitmap bitmap, int width, int height, boolean recycle) {
        loadBitmap(bitmap, width, height, recycle);
    }

    public void loadBitmap(Bitmap bitmap, final int width, final int height, final boolean recycle) {
        inputType = -123;
        addTask(() -> {
            // Passing the current `inputTexture` lets `OpenGlUtils.loadTexture` reuse that texture
            // id; -1 means none exists yet.
            inputTexture = OpenGlUtils.loadTexture(bitmap, inputTexture, recycle);
            imageSize = new Size(width, height);
            adjustTextureCoords();
        });
    }

    /**
     * Center-crop fill. For example, a 1080x1920 view with NORMAL rotation and a 1920x1080 image
     * gives scale max(0.5625, 1.7778) = 1.7778 and a scaled size of 3413x1920. That makes
     * widthRatio 3.160 and heightRatio 1. So distHorizontal is (1 - 0.3164) / 2 = 0.342 and
     * distVertical is 0, and x runs from 0.342 to 0.658: the middle 31.6% of the width.
     */
    private void adjustTextureCoords() {
        Size rotatedImage;
        // For 90 and 270 degrees the view's width and height are swapped, so the image is measured
        // against the view as it appears after rotation.
        if (rotation == Rotation.NORMAL || rotation == Rotation.ROTATION_180) {
            rotatedImage = new Size(viewSize.getWidth(), viewSize.getHeight());
        } else {
            rotatedImage = new Size(viewSize.getHeight(), viewSize.getWidth());
        }
        // The larger ratio makes the scaled image cover the view on both axes, so one axis
        // overflows and the other fits exactly.
        float scale = Math.max((float) rotatedImage.getWidth() / imageSize.getWidth(),
                (float) rotatedImage.getHeight() / imageSize.getHeight());
        Size scaledImage = new Size(
                Math.round(imageSize.getWidth() * scale),
                Math.round(imageSize.getHeight() * scale)
        );
        float widthRatio = (float) scaledImage.getWidth() / rotatedImage.getWidth();
        float heightRatio = (float) scaledImage.getHeight() / rotatedImage.getHeight();

        // The fraction of the texture trimmed from each side; it is 0 on the axis that fits
        // exactly.
        float distHorizontal = (1 - 1 / widthRatio) / 2;
        float distVertical = (1 - 1 / heightRatio) / 2;

        float inputTextureCoords[] = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);

        float modifiedInputTextureCoords[] = {
                flipCoordinate(inputTextureCoords[0], distHorizontal),
                flipCoordinate(inputTextureCoords[1], distVertical),
                flipCoordinate(inputTextureCoords[2], distHorizontal),
                flipCoordinate(inputTextureCoords[3], distVertical),
                flipCoordinate(inputTextureCoords[4], distHorizontal),
                flipCoordinate(inputTextureCoords[5], distVertical),
                flipCoordinate(inputTextureCoords[6], distHorizontal),
                flipCoordinate(inputTextureCoords[7], distVertical),
        };

        // `clear` resets position and limit, so all eight values are written from the start and
        // then rewound for GL.
        textureBuffer.clear();
        textureBuffer.put(modifiedInputTextureCoords).position(0);
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
        adjustTextureCoords();
    }

    /**
     * The flips are stored before `setRotation` recomputes the coordinates, so the new coordinates
     * use them.
     */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    protected void addTask(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    private void createTargets(int width, int height) {
        // The targets of an earlier size go first, so a resize leaves no GL objects behind.
        GLES20.glDeleteTextures(1, new int[]{outputTexture}, 0);
        GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
        int[] currentTexture = com.dorvira.camera_common.util.BufferUtils.createTextures(width, height);
        outputTexture = currentTexture[0];

        int[] currentFrameBuffers = com.dorvira.camera_common.util.BufferUtils.createFramebuffers(1);
        framebuffer = currentFrameBuffers[0];
    }

    private float flipCoordinate(float coordinate, float value) {
        // Only exactly 0 counts as the low edge; any other value is treated as 1. So 0 moves
        // inward to `value` and 1 moves inward to `1 - value`.
        return (coordinate == 0.0f) ? value : 1.0f - value;
    }
}
