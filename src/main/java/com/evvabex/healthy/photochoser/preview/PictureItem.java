package com.evvabex.healthy.photochoser.preview;

import java.io.Serializable;

/**
 * A picture shown full screen by DisplayImageActivity: its URL and where its thumbnail sat on screen.
 */
public class PictureItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String originalPic;
    public int imageViewX;
    public int imageViewY;
}
