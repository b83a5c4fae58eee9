/*
 * Hosts one lazily made TakePhotoImpl and forwards the activity's create, save-state and result
 * calls to it, each before the superclass runs its own. The activity is also the callback that
 * receives the outcome; only a failure does something here, an error toast.
 */
package com.evvabex.healthy.photochoser;

import android.content.Intent;
import android.os.Bundle;

import com.evvabex.healthy.photochoser.model.ImgSelectorResult;
import com.evvabex.healthy.photochoser.takephoto.ITakePhoto;
import com.evvabex.healthy.photochoser.takephoto.TakePhotoImpl;
import com.evvabex.healthy.photochoser.takephoto.TakePhotoResultCallback;
import com.evvabex.healthy.ui.Main;
import com.evvabex.libcore.utils.MToastTool;

/**
 * A screen that picks pictures: it owns the TakePhotoImpl and hands it its state and results.
 */
public class MutiPicturePickerActivity extends Main implements TakePhotoResultCallback {
    private ITakePhoto takePhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created on first use, so the first forwarded call (normally onCreate) builds it and every
     * later call reuses that same instance.
     */
    public ITakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    /**
     * Does nothing here; a subclass that needs the pictures overrides it.
     */
    @Override
    public void takeSuccess(ImgSelectorResult result) {
    }

    @Override
    public void takeCancel() {
    }

    @Override
    public void takeFail(ImgSelectorResult result, String msg) {
        MToastTool.error(msg);
    }
}
