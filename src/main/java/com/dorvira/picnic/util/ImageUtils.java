/*
 * Reads an image file's upright dimensions and sizes a preview-shaped rectangle to fit an image.
 * getImageSize decodes only the file's bounds, and swaps width and height when the EXIF
 * orientation is a quarter turn. getFitPoint swaps the preview sides for a display at 90 or 270
 * degrees. computeScaledPoint then scales the preview by computeScaleFactor's ratio and turns it
 * into whole pixels.
 */
package com.dorvira.picnic.util;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.Size;

import com.dorvira.camera_common.util.Logger;

import java.io.IOException;

public class ImageUtils {
    public static Size getImageSize(String filePath) {
        BitmapFactory.Options bitmapOptions = decodeBounds(filePath);
        // Files that cannot be read, or that have no orientation tag, count as unrotated.
        if (shouldRotate(filePath)) {
            return new Size(bitmapOptions.outHeight, bitmapOptions.outWidth);
        } else {
            return new Size(bitmapOptions.outWidth, bitmapOptions.outHeight);
        }
    }

    public static Point getFitPoint(int imageWidth, int imageHeight,
                        int previewWidth, int previewHeight, int displayOrientation) {
        Point fitPoint;
        if (displayOrientation == 90 || displayOrientation == 270) {
            fitPoint = computeScaledPoint(imageWidth, imageHeight, previewHeight, previewWidth);
        } else {
            fitPoint = computeScaledPoint(imageWidth, imageHeight, previewWidth, previewHeight);
        }

        return fitPoint;
    }

    private static Point computeScaledPoint(int imageWidth, int imageHeight,
                                     int previewWidth, int previewHeight) {

        Point fitPoint = new Point();
        final float computedScaleFactor
                = computeScaleFactor(imageWidth, imageHeight, previewWidth, previewHeight);

        // Example: an image of 4000x3000 and a preview of 1920x1080 give a factor of 4000/1920 ≈
        // 2.083. The scaled preview is then 4000x2250: the width matches the image and becomes
        // x=4000, and the height is floored to y=2250.
        float scaledPreviewWidth = previewWidth * computedScaleFactor;
        float scaledPreviewHeight = previewHeight * computedScaleFactor;

        // Picks the scaled side that lies closer to its image side, with width winning a tie. That
        // side is rounded and the other is floored, so the other side is never pushed up past its
        // scaled value.
        float targetOneSideLength = (Math.abs(scaledPreviewWidth - imageWidth))
                                > (Math.abs(scaledPreviewHeight - imageHeight))
                                    ? scaledPreviewHeight
                                    : scaledPreviewWidth;

        fitPoint.x = (scaledPreviewWidth == targetOneSideLength)
                ? Math.round(scaledPreviewWidth)
                : (int) Math.floor(scaledPreviewWidth);

        fitPoint.y = (scaledPreviewHeight == targetOneSideLength)
                ? Math.round(scaledPreviewHeight)
                : (int) Math.floor(scaledPreviewHeight);

        return fitPoint;
    }

    private static BitmapFactory.Options decodeBounds(String filePath) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled in. No pixel memory is allocated, and the
        // returned bitmap is null.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bitmapOptions);
        return bitmapOptions;
    }

    private static boolean shouldRotate(String filePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            Logger.error(TAG, "shouldRotate: " + e.getMessage());
        }
        int rotate = 0;
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotate = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotate = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotate = 270;
                }
            }
        }
        // A 180-degree turn leaves width and height in place, so only the quarter turns count.
        return (rotate == 90) || (rotate == 270);
    }

    private static float computeScaleFactor(int imageWidth, int imageHeight,
                                            int maxWidth, int maxHeight) {
        float scaleFactor;

        float rawRatio = (float) imageWidth / (float) imageHeight;
        float maxRatio = (float) maxWidth / (float) maxHeight;

        // An image wider in shape than the box is matched on height, and a narrower one on width.
        // The box scaled by this factor then covers one image side exactly and fits within the
        // other.
        if (rawRatio >= maxRatio) {
            scaleFactor = (float) imageHeight / (float) maxHeight;
        } else {
            scaleFactor = (float) imageWidth / (float) maxWidth;
        }

        return scaleFactor;
    }

    private static final String TAG = ImageUtils.class.getSimpleName();
}
