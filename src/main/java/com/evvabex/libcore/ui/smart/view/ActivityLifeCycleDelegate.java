package com.evvabex.libcore.ui.smart.view;

import android.content.Intent;

import com.evvabex.libcore.ui.smart.MContextWrap;

/**
 * Receives the lifecycle calls of the activity it was registered with.
 */
public class ActivityLifeCycleDelegate {
    protected final MContextWrap contextWrap;

    public ActivityLifeCycleDelegate(MContextWrap contextWrap) {
        this.contextWrap = contextWrap;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
