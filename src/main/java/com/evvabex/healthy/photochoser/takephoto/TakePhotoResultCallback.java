package com.evvabex.healthy.photochoser.takephoto;

import com.evvabex.healthy.photochoser.model.ImgSelectorResult;

/**
 * Receives the outcome of each pick, capture or crop started by TakePhotoImpl.
 */
public interface TakePhotoResultCallback {
    //pick、crop、compress 成功回调
    void takeSuccess(final ImgSelectorResult result);

    //取消 pick、crop 回调
    void takeCancel();

    //error 回调
    void takeFail(final ImgSelectorResult result, final String msg);
}
