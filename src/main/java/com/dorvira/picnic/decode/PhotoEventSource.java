/*
 * Saves photos off the caller's thread. encode handles camera captures and save re-encodes an
 * existing picture; both queue their work on one single-thread executor, so saves run one at a
 * time in submission order. Each task decodes a Bitmap and transforms it, either by rotating,
 * mirroring and cropping or through the filter pipeline drawn offscreen by render. It then writes
 * a JPEG and calls finish, which adds the file to the media store, and any exception goes to fail
 * instead. getInstance creates the shared instance on demand and release shuts its worker down.
 */
package com.dorvira.picnic.decode;

import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.provider.MediaStore;
import android.util.Size;

import com.dorvira.camera_common.gl.buffer.BufferType;
import com.dorvira.camera_common.util.BufferUtils;
import com.dorvira.camera_common.util.Logger;
import com.dorvira.camera_common.util.StorageUtil;
import com.dorvira.picnic.App;
import com.dorvira.picnic.filter.pipeline.FilterPipeline;
import com.dorvira.picnic.image.filter.FilterManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Writes photos into the app's picture folder on one worker thread and reports each step to a
 * {@link PhotoEventListener}, on that worker thread:
 * onSaveStarted(dst) when the work starts, onSaved(dst) once the file is written,
 * onScanned(dst, id) once it is entered in the media store (id -1 if that failed); on failure
 * onError(message) and onSaveFailed(dst, message).
 */
public class PhotoEventSource {

    private static final String TAG = "PhotoEventSource";
    private static final int JPEG_QUALITY = 95;

    public interface PhotoEventListener {
        void onSaveStarted(String path);

        void onSaved(String path);

        void onScanned(String path, long id);

        void onSaveFailed(String path, String message);

        void onError(String message);
    }

    private static PhotoEventSource instance;

    /**
     * One thread, so tasks never overlap, and the EGL context that render makes current exists
     * only on this thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static synchronized PhotoEventSource getInstance() {
        if (instance == null) {
            instance = new PhotoEventSource();
        }
        return instance;
    }

    /**
     * shutdown lets queued saves finish but rejects new ones, so encode or save on an old
     * reference then throws RejectedExecutionException. The next getInstance builds a fresh
     * instance.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.worker.shutdown();
            instance = null;
        }
    }

    /**
     * Camera capture: turns the sensor JPEG upright (mirrored for the front camera), crops it to the
     * aspect of photoSize, encodes it into tmpFile and copies that into the picture folder.
     */
    public void encode(final byte[] jpeg, final Size previewSize, final Size photoSize,
                       final int displayOrientation, final int sensorOrientation,
                       final boolean isFrontCamera, final File tmpFile,
                       final PhotoEventListener listener) {
        // The destination is picked on the caller's thread, so its name carries the time of the
        // call rather than the time of the write.
        final File dst = newPhotoFile();
        worker.execute(() -> {
            listener.onSaveStarted(dst.getPath());
            try {
                Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                // decodeByteArray returns null for data it cannot decode, and throwing here routes
                // that case to the fail callbacks.
                if (source == null) throw new IOException("cannot decode the captured JPEG");

                // A back camera with sensor 90 and display 0 gives 90, and a front camera with
                // sensor 270 and display 90 gives 180. Adding 360 keeps the front result
                // non-negative: sensor 90 with display 180 gives 270.
                int rotation = isFrontCamera
                        ? (sensorOrientation - displayOrientation + 360) % 360
                        : (sensorOrientation + displayOrientation) % 360;
                Bitmap upright = transform(source, rotation, isFrontCamera);
                Bitmap cropped = cropToAspect(upright, photoSize);

                writeJpeg(cropped, tmpFile);
                copy(tmpFile, dst);
                tmpFile.delete();
                finish(dst, listener);
            } catch (Exception e) {
                fail(dst, e, listener);
            }
        });
    }

    /**
     * Photo screen: encodes the picture at srcPath, drawn through the photo editor's current filter
     * (as is for "Original", which has no pipeline), into dstPath.
     */
    public void save(final String srcPath, final String dstPath, final PhotoEventListener listener) {
        // dstPath is used as given, so writeJpeg overwrites any existing file there.
        final File dst = new File(dstPath);
        worker.execute(() -> {
            listener.onSaveStarted(dstPath);
            try {
                Bitmap source;
                try (InputStream in = new FileInputStream(srcPath)) {
                    source = BitmapFactory.decodeStream(in);
                }
                if (source == null) throw new IOException("cannot decode " + srcPath);
                FilterPipeline pipeline = FilterManager.getOriginal().getImageFilter();
                // render recycles the decoded bitmap, so source is replaced by its result and the
                // decoded bitmap must not be used afterwards.
                if (pipeline != null) source = render(source, pipeline);
                File parent = dst.getParentFile();
                // If the folder cannot be made, mkdirs just returns false. The FileOutputStream in
                // writeJpeg then throws, which reaches fail.
                if (parent != null) parent.mkdirs();
                writeJpeg(source, dst);
                finish(dst, listener);
            } catch (Exception e) {
                fail(dst, e, listener);
            }
        });
    }

    /**
     * onSaved comes before the media-store insert, so a listener learns the file exists even when
     * the insert fails. A RuntimeException from the resolver is only logged.
     */
    private void finish(File dst, PhotoEventListener listener) {
        listener.onSaved(dst.getPath());
        long id = -1L;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, dst.getPath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, dst.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            Uri uri = App.getAppContext().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // parseId reads the number at the end of the returned content Uri. A null Uri keeps
            // -1.
            if (uri != null) id = ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            Logger.log(TAG, "media store insert failed: " + e.getMessage());
        }
        listener.onScanned(dst.getPath(), id);
    }

    /**
     * String.valueOf turns a null message into the text "null", so both callbacks always get a
     * non-null string. onError is always called before onSaveFailed.
     */
    private void fail(File dst, Exception e, PhotoEventListener listener) {
        Logger.log(TAG, "save failed: " + e.getMessage());
        listener.onError(String.valueOf(e.getMessage()));
        listener.onSaveFailed(dst.getPath(), String.valueOf(e.getMessage()));
    }

    /**
     * Names follow year-month-day_hour-minute-second_millis with Locale.US digits. If that name is
     * taken, the loop tries name_1.jpg, name_2.jpg and so on, and returns the first that does not
     * exist yet.
     */
    private static File newPhotoFile() {
        File folder = StorageUtil.getPictureSaveFolder();
        folder.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(folder, name + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "_" + i + ".jpg");
        }
        return file;
    }

    /**
     * Returns the same bitmap when there is nothing to do. Otherwise it rotates first and then
     * mirrors horizontally in the rotated frame, with filtering on, so a 90-degree turn of a
     * 4000x3000 bitmap yields 3000x4000.
     */
    private static Bitmap transform(Bitmap source, int rotation, boolean mirror) {
        if (rotation == 0 && !mirror) return source;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (mirror) matrix.postScale(-1f, 1f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private static Bitmap cropToAspect(Bitmap bitmap, Size photoSize) {
        if (photoSize == null || photoSize.getWidth() <= 0 || photoSize.getHeight() <= 0) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Keep the full width when the target is taller than wide relative to the bitmap, else the
        // full height.
        int cropW = w;
        // The long cast keeps w times the height from overflowing int. For a 3000x4000 bitmap and
        // a 1080x1080 photoSize, cropH is 3000, so a 3000x3000 square is cut at (0, 500). For
        // 4000x3000 and 1080x1920, cropH 7111 exceeds 3000, so the crop becomes 1687x3000 at
        // (1156, 0).
        int cropH = (int) ((long) w * photoSize.getHeight() / photoSize.getWidth());
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * photoSize.getWidth() / photoSize.getHeight());
        }
        // When the aspect already matches, as 3000x4000 against 1536x2048, the bitmap is returned
        // without a copy.
        if (cropW == w && cropH == h) return bitmap;
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }

    /**
     * Draws bitmap (recycled once uploaded) through pipeline into a pbuffer of its size, as
     * OffscreenRenderer's first pass does, and reads the result back. The last step draws upside
     * down (CUBE_2D), so glReadPixels' bottom-up rows come out upright.
     */
    private static Bitmap render(Bitmap bitmap, FilterPipeline pipeline) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGL14.eglInitialize(display, new int[2], 0, new int[2], 1);
        EGLConfig[] configs = new EGLConfig[1];
        // RGBA at 8 bits per channel matches the 4 bytes per pixel that glReadPixels returns
        // below.
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        // From here on the GL calls, including the pipeline's, act on this pbuffer context on the
        // worker thread.
        EGL14.eglMakeCurrent(display, surface, surface, context);

        int textureId = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, true);
        pipeline.initialize();
        pipeline.onSizeChanged(width, height);
        pipeline.setSize(new Size(width, height));
        pipeline.setFramebuffer(0); // the pbuffer
        GLES20.glViewport(0, 0, width, height);
        pipeline.drawFrame(textureId, BufferUtils.createBuffer(BufferType.Kind.CUBE_2D),
                BufferUtils.createBuffer(BufferType.Kind.TEXTURE_0));
        // width * height * 4 bytes hold the RGBA rows one after another, and copyPixelsFromBuffer
        // copies them into the ARGB_8888 bitmap as they are.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.copyPixelsFromBuffer(pixels);

        // The pipeline and texture are freed while the context is still current. The context is
        // then unbound before the surface and context are destroyed.
        pipeline.destroy();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        return result;
    }

    /**
     * compress returning false becomes an IOException, and the stream is closed either way.
     */
    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("cannot encode " + file);
            }
        }
    }

    /**
     * Copies in 64 KiB chunks until read returns -1, overwriting dst.
     */
    private static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
