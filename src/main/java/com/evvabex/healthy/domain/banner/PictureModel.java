package com.evvabex.healthy.domain.banner;

import java.io.Serializable;

/**
 * 标品图片: a product's pictures; ProductModel.clone copies it through the public clone.
 */
public class PictureModel implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public PictureModel clone() {
        try {
            return (PictureModel) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
