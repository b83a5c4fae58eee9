/*
 * An explicit intent for PhotoPickerActivity whose setters write the extras the picker reads on
 * start; the chosen paths come back under EXTRA_RESULT.
 */
package com.evvabex.healthy.photochoser.photopicker;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Opens PhotoPickerActivity; it answers with the chosen file paths in the extra "select_result".
 */
public class SelectedPhotoIntent extends Intent {
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_MAX_TOTAL = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";

    public SelectedPhotoIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    /**
     * 0 makes the picker return on the first tap; any other value allows several.
     */
    public void setSelectModel(int model) {
        putExtra(EXTRA_SELECT_MODE, model);
    }

    public void setShowCarema(boolean show) {
        putExtra(EXTRA_SHOW_CAMERA, show);
    }

    /**
     * When unset the picker allows 9.
     */
    public void setMaxTotal(int total) {
        putExtra(EXTRA_MAX_TOTAL, total);
    }

    /**
     * These paths start checked and count toward the limit.
     */
    public void setSelectedPaths(ArrayList<String> paths) {
        putStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST, paths);
    }
}
