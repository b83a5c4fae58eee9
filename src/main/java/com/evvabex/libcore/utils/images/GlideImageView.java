/*
 * Each load method turns a null or empty source into null, so that GlideImageLoader shows the
 * placeholder at once instead of starting a request. It wraps local paths in a File and passes the
 * circle flag and the optional override size. The single loader is bound to this view.
 */
package com.evvabex.libcore.utils.images;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.io.File;

/**
 * ImageView that loads its picture through Glide, showing the given placeholder while loading,
 * on failure and when there is no source.
 */
public class GlideImageView extends AppCompatImageView {
    /**
     * Created with the view itself, so every load targets this view.
     */
    private final GlideImageLoader imageLoader = new GlideImageLoader(this);

    public GlideImageView(Context context) {
        super(context);
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadImage(String url, int placeholderRes) {
        loadImage(url, placeholderRes, null);
    }

    public void loadImage(String url, int placeholderRes, GlideImageLoader.OverrideSize overrideSize) {
        imageLoader.load(TextUtils.isEmpty(url) ? null : url, placeholderRes, overrideSize, false);
    }

    public void loadCircleImage(String url, int placeholderRes) {
        imageLoader.load(TextUtils.isEmpty(url) ? null : url, placeholderRes, null, true);
    }

    public void loadLocalCircleImage(String filePath, int placeholderRes) {
        // A path is handed to Glide as a File, which makes it read the local file rather than
        // treat the string as a URL.
        imageLoader.load(TextUtils.isEmpty(filePath) ? null : new File(filePath), placeholderRes, null, true);
    }

    public void loadLocalImage(String filePath, int placeholderRes, GlideImageLoader.OverrideSize overrideSize) {
        imageLoader.load(TextUtils.isEmpty(filePath) ? null : new File(filePath), placeholderRes, overrideSize, false);
    }
}
