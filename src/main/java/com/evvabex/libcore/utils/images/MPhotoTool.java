/*
 * readPictureDegree reads the rotation a camera photo's EXIF data records. rotaingBitmap turns a
 * bitmap by that angle so the picture shows upright.
 */
package com.evvabex.libcore.utils.images;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Orientation of photos taken by the camera.
 */
public class MPhotoTool {

    /**
     * The rotation the EXIF data asks for: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        // An unreadable or missing file throws IOException and is treated as no rotation.
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations, and files with no tag, also give 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotaingBitmap(int degree, Bitmap bitmap) {
        // Any multiple of 360, including 0 and -360, returns the same bitmap object, not a copy.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the result. For 90 or 270 the new bitmap has its width and height
        // swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
