/*
 * Declares the operations a picture helper offers a host screen: picking from gallery, documents
 * or camera, with or without cropping, cropping given Uris, and compression. The host also
 * forwards its onCreate, onSaveInstanceState and onActivityResult so the helper can keep state and
 * read results.
 */
package com.evvabex.healthy.photochoser.takephoto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evvabex.healthy.photochoser.constant.CompressConfig;
import com.evvabex.healthy.photochoser.exceptions.PhotoException;
import com.evvabex.healthy.photochoser.model.CropOptions;
import com.evvabex.healthy.photochoser.model.MultipleCrop;
import com.evvabex.healthy.photochoser.permission.PermissionManager;

/**
 * Picks, captures and crops pictures for an activity; results come back through TakePhotoResultCallback.
 */
public interface ITakePhoto {
    void onPickMultiple(TakePhotoConfig config);

    void onPickFromDocuments();

    void onPickFromGallery();

    void onPickFromCapture(Uri outPutUri);

    void onPickMultipleWithCrop(int limit, CropOptions options);

    void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options);

    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /**
     * Declared to throw PhotoException, whose type tells why the crop could not start.
     */
    void onCrop(Uri imageUri, Uri outPutUri, CropOptions options) throws PhotoException;

    /**
     * Crops a batch whose source and output Uris are paired by index.
     */
    void onCrop(MultipleCrop multipleCrop, CropOptions options) throws PhotoException;

    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void permissionNotify(PermissionManager.TPermissionType type);
}
