/*
 * Wraps the list of pictures handed to a TakePhotoResultCallback.
 */
package com.evvabex.healthy.photochoser.model;

import java.util.ArrayList;

/**
 * The pictures a pick, capture or crop gave.
 */
public class ImgSelectorResult {
    private final ArrayList<ImageInfo> images;

    private ImgSelectorResult(ArrayList<ImageInfo> images) {
        this.images = images;
    }

    /**
     * Wraps a single picture in a new one-element list.
     */
    public static ImgSelectorResult of(ImageInfo image) {
        ArrayList<ImageInfo> images = new ArrayList<>();
        images.add(image);
        return new ImgSelectorResult(images);
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getImages.
     */
    public static ImgSelectorResult of(ArrayList<ImageInfo> images) {
        return new ImgSelectorResult(images);
    }

    public ArrayList<ImageInfo> getImages() {
        return images;
    }
}
