package com.evvabex.libcore.utils.images;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * Does the Glide loads of a GlideImageView. The placeholder shows while loading, on failure and
 * for an empty source.
 */
public class GlideImageLoader {

    /**
     * Target size in px.
     */
    public static class OverrideSize {
        private final int width;
        private final int height;

        public OverrideSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final ImageView imageView;

    public GlideImageLoader(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * model is a URL string or a File; null shows the placeholder.
     */
    public void load(Object model, int placeholderRes, OverrideSize size, boolean circle) {
        RequestManager manager = requestManager();
        if (manager == null) {
            return;
        }
        if (model == null) {
            manager.clear(imageView);
            imageView.setImageResource(placeholderRes);
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .fallback(placeholderRes);
        if (size != null) {
            options = options.override(size.getWidth(), size.getHeight());
        }
        if (circle) {
            options = options.circleCrop();
        }
        manager.load(model).apply(options).into(imageView);
    }

    /**
     * Null when the view belongs to a destroyed activity, where Glide may not start a load.
     */
    private RequestManager requestManager() {
        Context context = imageView.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                return null;
            }
        }
        return Glide.with(imageView);
    }
}
