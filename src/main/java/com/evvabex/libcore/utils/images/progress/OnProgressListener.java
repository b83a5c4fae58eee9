/*
 * Callback for the byte-level load progress of one image URL, reporting completion and any failure
 * alongside.
 */
package com.evvabex.libcore.utils.images.progress;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Interface for glide progress listener.
 *
 */
public interface OnProgressListener {
    void onProgress(String imageUrl, long bytesRead, long totalBytes, boolean isDone, GlideException exception);
}
