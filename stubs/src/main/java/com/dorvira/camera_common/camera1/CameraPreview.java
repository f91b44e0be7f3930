// Stand-in for camera_common's Camera1 preview (absent library), written from its callers. No camera
// hardware: "opening" succeeds at once when the view's surface is there; frames and pictures come from
// the picture file named by the system property picnic.camera.picture, else a plain grey frame of the
// preview size. The filter pipeline is set up through GLES20; frames are not drawn through it.
package com.dorvira.camera_common.camera1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;
import android.view.WindowManager;

import com.dorvira.camera_common.CameraCommon;
import com.dorvira.camera_common.camera1.callback.CameraStateCallback;
import com.dorvira.camera_common.camera1.capture.picture.BasePictureCallback;
import com.dorvira.camera_common.camera1.controller.CameraController;
import com.dorvira.camera_common.camera1.view.CameraViewEx;
import com.dorvira.camera_common.camera1.view.PreviewProgressOverlay;
import com.dorvira.camera_common.gl.filter.BaseFilterPipeline;

import java.io.ByteArrayOutputStream;

public class CameraPreview implements CameraController {

    public static final String PICTURE_PROPERTY = "picnic.camera.picture";
    private static final String TAG = "CameraPreview";
    private static final int GREY = 0xFF808080;
    /** 4:3 preview sizes, long side first. */
    private static final int[][] PREVIEW_SIZES = {{640, 480}, {1024, 768}, {1280, 960}, {1440, 1080}, {1600, 1200}, {2048, 1536}};

    /** Told where a tap asks for focus and how focusing ended. */
    public interface FocusListener {
        void onFocusStart(float x, float y);

        void onFocusEnd(boolean success);
    }

    private final CameraViewEx view;
    private final WindowManager windowManager;
    private CameraStateCallback callback;
    private BaseFilterPipeline filter;
    private FocusListener focusListener;
    private int lensFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int exposure;
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private boolean surfaceReady;
    private volatile boolean opened;
    private volatile boolean previewing;
    private volatile Size previewSize = new Size(1440, 1080);

    private CameraPreview(CameraViewEx view, WindowManager windowManager) {
        this.view = view;
        this.windowManager = windowManager;
    }

    public static CameraPreview newInstance(CameraViewEx view, WindowManager windowManager) {
        CameraPreview preview = new CameraPreview(view, windowManager);
        view.setPreview(preview);
        return preview;
    }

    /** Keeps the state callback, the lens and zoom to open with, and the first filter (null: none). */
    public void setCallback(CameraStateCallback callback, Camera1CaptureRequest request, BaseFilterPipeline filter) {
        this.callback = callback;
        this.lensFacing = request.getLensFacing();
        this.exposure = request.getExposure();
        this.filter = filter;
        if (surfaceReady) {
            open();
        }
    }

    public void setFocusListener(FocusListener listener) {
        focusListener = listener;
    }

    /** The view's surface is there: opens the camera if it is closed. */
    public void onSurfaceAvailable() {
        surfaceReady = true;
        open();
    }

    /** The surface's frame was laid out again: a running preview restarts and reports the applied size again. */
    public void onSurfaceChanged() {
        if (previewing) onResume();
    }

    public void onSurfaceLost() {
        surfaceReady = false;
    }

    /** Starts the preview, then reports the applied preview size. */
    public void onResume() {
        if (!opened) {
            open();
            return;
        }
        previewing = true;
        startFilter(filter);
        view.showFrame(previewFrame());
        if (callback != null) callback.onCompletedCameraAspectRatio();
    }

    public void onPause() {
        previewing = false;
        if (!opened) return;
        opened = false;
        if (filter != null) filter.destroy();
        view.showFrame(null);
        Log.i(TAG, "camera closed");
        if (callback != null) callback.onCameraDisabled();
    }

    public void release() {
        previewing = false;
        opened = false;
        if (filter != null) filter.destroy();
        filter = null;
        callback = null;
        focusListener = null;
        view.setPreview(null);
    }

    /** Tap to focus at view point (x, y); true when the camera is open. */
    public boolean onTouch(float x, float y) {
        if (!opened) return false;
        Rect area = focusArea(x, y);
        Log.i(TAG, "focus at " + area.toShortString());
        FocusListener listener = focusListener;
        if (listener != null) {
            listener.onFocusStart(x, y);
            CameraCommon.getMainHandler().post(() -> listener.onFocusEnd(true));
        }
        return true;
    }

    /** Swaps the filter; null is no filter. */
    public void applyFilter(BaseFilterPipeline pipeline) {
        BaseFilterPipeline old = filter;
        filter = pipeline;
        if (old != null && old != pipeline) old.destroy();
        if (previewing) startFilter(pipeline);
    }

    /** mode: a Camera.Parameters FLASH_MODE_* value. */
    public void setFlash(String mode) {
        flashMode = mode;
        Log.i(TAG, "flash " + mode);
    }

    /** facing: a Camera.CameraInfo CAMERA_FACING_* value; an open camera reopens on that lens. */
    public void setLensFacing(int facing) {
        if (facing == lensFacing) return;
        lensFacing = facing;
        if (opened) {
            onPause();
            open();
        }
    }

    /** Encodes the current frame as the sensor's JPEG and hands it to the callback on the main thread. */
    public void takePicture(BasePictureCallback pictureCallback, boolean playShutterSound) {
        if (!opened) {
            Log.w(TAG, "takePicture: camera is not open");
            return;
        }
        Size size = previewSize;
        Bitmap picture = loadPicture();
        Bitmap frame;
        if (picture != null) {
            // The app turns the JPEG by the sensor orientation, so the upright picture is turned back first.
            Matrix m = new Matrix();
            m.postRotate(-sensorOrientation());
            frame = fill(Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), m, true),
                    size.getWidth(), size.getHeight());
        } else {
            frame = grey(size.getWidth(), size.getHeight());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] jpeg = out.toByteArray();
        Log.i(TAG, "takePicture: " + size + " flash " + flashMode + " shutter sound " + playShutterSound);
        CameraCommon.getMainHandler().post(() -> pictureCallback.onPictureTaken(jpeg, null));
    }

    @Override
    public CameraInfo getCameraInfo() {
        return new CameraInfo(sensorOrientation(), lensFacing == Camera.CameraInfo.CAMERA_FACING_FRONT, previewSize);
    }

    @Override
    public void setExposure(int level) {
        exposure = level;
        Log.i(TAG, "exposure " + level);
    }

    @Override
    public void showPreviewOverlay(PreviewProgressOverlay request) {
        PreviewProgressOverlay.PreviewCallback cb = request.getCallback();
        if (!previewing) {
            cb.onBitmap(null);
            cb.onComplete();
            return;
        }
        Bitmap frame = previewFrame();
        if (request.isSquare()) {
            int edge = Math.min(frame.getWidth(), frame.getHeight());
            frame = Bitmap.createBitmap(frame, (frame.getWidth() - edge) / 2, (frame.getHeight() - edge) / 2, edge, edge);
        }
        cb.onBitmap(Bitmap.createScaledBitmap(frame, request.getSize(), request.getSize(), true));
        cb.onComplete();
    }

    private void open() {
        if (opened || callback == null) return;
        previewSize = choosePreviewSize();
        opened = true;
        Log.i(TAG, "camera opened: facing " + lensFacing + ", preview " + previewSize + ", exposure " + exposure);
        callback.onCompletedCameraOpen();
    }

    /** Sets up the filter for the portrait preview, drawing to the window surface. */
    private void startFilter(BaseFilterPipeline pipeline) {
        if (pipeline == null) return;
        pipeline.initialize();
        pipeline.onSizeChanged(previewSize.getHeight(), previewSize.getWidth());
        pipeline.setFramebuffer(0);
    }

    private int sensorOrientation() {
        return lensFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
    }

    /** The 4:3 size whose long side is nearest the display's long side. */
    private Size choosePreviewSize() {
        Point display = CameraCommon.getDisplaySize();
        if (display == null || display.x == 0) {
            display = new Point();
            windowManager.getDefaultDisplay().getRealSize(display);
        }
        int target = Math.max(display.x, display.y);
        int[] best = PREVIEW_SIZES[0];
        for (int[] s : PREVIEW_SIZES) {
            if (Math.abs(s[0] - target) < Math.abs(best[0] - target)) best = s;
        }
        return new Size(best[0], best[1]);
    }

    /** The upright frame the camera sees. */
    private Bitmap previewFrame() {
        Bitmap picture = loadPicture();
        return picture != null ? picture : grey(previewSize.getWidth(), previewSize.getHeight());
    }

    private static Bitmap loadPicture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        return path == null || path.isEmpty() ? null : BitmapFactory.decodeFile(path);
    }

    private static Bitmap grey(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GREY);
        return bitmap;
    }

    /** Centre-crops the bitmap to the ratio of width x height and scales it to that size. */
    private static Bitmap fill(Bitmap src, int width, int height) {
        int w = src.getWidth(), h = src.getHeight();
        int cw = w, ch = h;
        if ((long) w * height > (long) h * width) {
            cw = (int) ((long) h * width / height);
        } else {
            ch = (int) ((long) w * height / width);
        }
        Bitmap crop = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        return Bitmap.createScaledBitmap(crop, width, height, true);
    }

    /** The Camera1 focus area (-1000..1000) around view point (x, y). */
    private Rect focusArea(float x, float y) {
        int vw = Math.max(view.getWidth(), 1), vh = Math.max(view.getHeight(), 1);
        int cx = (int) (x / vw * 2000 - 1000), cy = (int) (y / vh * 2000 - 1000);
        int half = 100;
        return new Rect(Math.max(cx - half, -1000), Math.max(cy - half, -1000),
                Math.min(cx + half, 1000), Math.min(cy + half, 1000));
    }
}
