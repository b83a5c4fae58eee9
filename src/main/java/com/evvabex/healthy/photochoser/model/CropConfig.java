/*
 * Builds one crop intent step by step: the source becomes its data and the output goes in the
 * "output" extra, the with... calls add aspect, size and target extras, and start sends it for a
 * result under REQUEST_CROP.
 */
package com.evvabex.healthy.photochoser.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Starts a crop screen for a picture; it answers under request code 6709 and writes the result to the output Uri.
 */
public class CropConfig {
    public static final int REQUEST_CROP = 6709;
    private final Intent cropIntent = new Intent();

    private CropConfig(Uri source, Uri output) {
        cropIntent.setData(source);
        cropIntent.putExtra("output", output);
    }

    public static CropConfig of(Uri source, Uri output) {
        return new CropConfig(source, output);
    }

    public CropConfig withAspect(int x, int y) {
        cropIntent.putExtra("aspect_x", x);
        cropIntent.putExtra("aspect_y", y);
        return this;
    }

    public CropConfig withMaxSize(int width, int height) {
        cropIntent.putExtra("max_x", width);
        cropIntent.putExtra("max_y", height);
        return this;
    }

    /**
     * Overwrites any aspect set earlier, since the extras share the same keys.
     */
    public CropConfig asSquare() {
        return withAspect(1, 1);
    }

    public CropConfig withToActivity(Class<? extends Activity> target) {
        cropIntent.putExtra("target", target);
        return this;
    }

    /**
     * The target class is made the explicit component only when withToActivity gave one; otherwise
     * the intent goes out with just its data and extras.
     */
    private Intent getIntent(Activity activity) {
        Class<?> target = (Class<?>) cropIntent.getSerializableExtra("target");
        if (target != null) {
            cropIntent.setClass(activity, target);
        }
        return cropIntent;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    /**
     * The activity only supplies the context for the component; the result arrives in the
     * fragment's onActivityResult.
     */
    public void start(Activity activity, Fragment fragment) {
        fragment.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }
}
