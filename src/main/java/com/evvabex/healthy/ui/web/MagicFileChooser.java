/*
 * Handles one pick at a time. showFileChooser starts a GET_CONTENT chooser under
 * REQUEST_CODE_FILE_CHOOSER, and the host activity forwards its onActivityResult here. On success,
 * getChosenFiles returns the files until the next result arrives. A multi-select arrives in
 * ClipData and a single pick in getData. file: URIs are used in place; any other URI is streamed
 * into a new cache file.
 */
package com.evvabex.healthy.ui.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets a web page's file input pick files: opens the system chooser and turns its result into local files
 * (content the chooser hands back is copied into the app's cache).
 */
public class MagicFileChooser {
    public static final int REQUEST_CODE_FILE_CHOOSER = 0x5F1C;

    private final Activity activity;
    private File[] chosenFiles;

    public MagicFileChooser(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always returns true; a null or empty mimeType widens the filter to every type.
     */
    public boolean showFileChooser(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CODE_FILE_CHOOSER);
        return true;
    }

    /** True when this was the chooser's result and it gave at least one file. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER) {
            return false;
        }
        // Cleared first, so a cancelled or empty pick never leaves the previous selection in
        // getChosenFiles.
        chosenFiles = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // ClipData takes precedence: when it is present, getData is not read at all.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<File> files = new ArrayList<>();
        for (Uri uri : uris) {
            File file = toFile(uri);
            if (file != null) {
                files.add(file);
            }
        }
        // URIs that could not be turned into files are skipped. For example, two picks with one
        // failed copy give a one-element array and true.
        if (files.isEmpty()) {
            return false;
        }
        chosenFiles = files.toArray(new File[0]);
        return true;
    }

    public File[] getChosenFiles() {
        return chosenFiles;
    }

    private File toFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = uri.getLastPathSegment();
        // Name example: a last segment "my photo.jpg" becomes upload_<millis>_my_photo.jpg, with
        // every character outside letters, digits, dot, underscore and hyphen replaced by an
        // underscore.
        File file = new File(activity.getCacheDir(), "upload_" + System.currentTimeMillis() + "_"
                + (name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_")));
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // A null stream counts as an unreadable URI, which drops it from the result.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1; the loop also stops on a read of 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
