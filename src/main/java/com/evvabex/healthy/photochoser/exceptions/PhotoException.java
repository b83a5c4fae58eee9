package com.evvabex.healthy.photochoser.exceptions;

import com.evvabex.healthy.photochoser.constant.PhotoExceptionType;

/**
 * A failure of the photo chooser, with a message for the user.
 */
public class PhotoException extends Exception {
    private final String detailMessage;

    public PhotoException(PhotoExceptionType type) {
        super(type.getMessage());
        this.detailMessage = type.getMessage();
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}
