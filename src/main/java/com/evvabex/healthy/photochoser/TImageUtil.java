/*
 * Makes a camera photo upright on disk: correctImage reads the EXIF orientation, rotates the
 * decoded bitmap, rewrites the file through writeToFile as JPEG and marks the orientation normal.
 * writeToFile also works on its own as a bitmap-to-file saver.
 */
package com.evvabex.healthy.photochoser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture file helpers: turns a camera photo upright by its EXIF orientation, writes a bitmap to a file Uri.
 */
public class TImageUtil {

    public static void correctImage(Context context, Uri uri) throws Exception {
        String path = UriParseUtils.getFilePathWithUri(uri, context);
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three pure rotations count; e.g. ORIENTATION_ROTATE_90 gives 90, while normal,
        // missing or mirrored values give 0 and leave the file alone.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return;
        }
        // Decodes at full size; a file that cannot be decoded is skipped without error.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        writeToFile(upright, Uri.fromFile(new java.io.File(path)));
        // Re-read after the rewrite, then the tag is set to normal so a viewer does not rotate the
        // already turned pixels a second time.
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        exif.saveAttributes();
    }

    public static void writeToFile(Bitmap bitmap, Uri uri) {
        if (bitmap == null || uri == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
