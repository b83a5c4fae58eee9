package com.evvabex.healthy.photochoser.model;

import android.app.Activity;

import java.io.Serializable;

/**
 * How a picture is cropped: a fixed aspect, a maximum output size, or square; and the crop screen to use.
 */
public class CropOptions implements Serializable {
    private static final long serialVersionUID = 1L;
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;
    private Class<? extends Activity> targetClass;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public Class<? extends Activity> getTargetClass() {
        return targetClass;
    }
}
