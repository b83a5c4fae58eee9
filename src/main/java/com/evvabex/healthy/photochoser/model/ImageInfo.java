package com.evvabex.healthy.photochoser.model;

import java.io.Serializable;

/**
 * One picked picture: its file path, and whether it was cropped or compressed.
 */
public class ImageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String imagePath;
    private boolean cropped;
    private boolean compressed;

    public ImageInfo(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
