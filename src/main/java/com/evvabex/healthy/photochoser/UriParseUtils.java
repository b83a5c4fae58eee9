/*
 * Resolves a picture Uri to a file path by its form: file Uris give their path, this app's
 * FileProvider Uris are mapped back by stripping their path prefix, and other content Uris are
 * looked up in the media store's data column. Any form that yields no path throws
 * TYPE_URI_PARSE_FAIL.
 */
package com.evvabex.healthy.photochoser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evvabex.healthy.photochoser.constant.PhotoExceptionType;
import com.evvabex.healthy.photochoser.exceptions.PhotoException;

import java.io.File;

/**
 * Turns the Uris that pickers, the camera and the app's FileProvider hand back into file paths.
 */
public class UriParseUtils {
    private static final String FILE_PROVIDER = "com.evvabex.healthy.fileprovider";

    public static String getFilePathWithUri(Uri uri, Context context) throws PhotoException {
        if (uri == null) {
            throw new PhotoException(PhotoExceptionType.TYPE_URI_PARSE_FAIL);
        }
        String path = null;
        // Branch order matters: FileProvider Uris are content Uris too, so their authority is
        // tested before the generic content lookup; e.g. path /camera_photos/storage/a.jpg maps to
        // /storage/a.jpg.
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (FILE_PROVIDER.equals(uri.getAuthority())) {
            // paths mapping "camera_photos" is the file system root (res/xml/file_paths.xml)
            path = new File(uri.getPath().replaceFirst("^/camera_photos", "")).getPath();
        } else if ("content".equals(uri.getScheme())) {
            path = queryDataColumn(uri, context);
        }
        if (TextUtils.isEmpty(path)) {
            throw new PhotoException(PhotoExceptionType.TYPE_URI_PARSE_FAIL);
        }
        return path;
    }

    public static String getFilePathWithDocumentsUri(Uri uri, Context context) throws PhotoException {
        return getFilePathWithUri(uri, context);
    }

    /**
     * Returns null when the resolver gives no cursor, no row or throws, which the caller turns
     * into the parse failure.
     */
    private static String queryDataColumn(Uri uri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
