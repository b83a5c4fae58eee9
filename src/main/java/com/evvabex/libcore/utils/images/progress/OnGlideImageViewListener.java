package com.evvabex.libcore.utils.images.progress;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Interface for Glide image view progress listener.
 *
 */
public interface OnGlideImageViewListener {
    /**
     * Reports load progress for one image view; e holds the Glide failure when there is one.
     */
    void onProgress(int percent, boolean isTimeOut, GlideException e);
}
