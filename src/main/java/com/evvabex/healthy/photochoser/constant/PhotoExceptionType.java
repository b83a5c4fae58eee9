package com.evvabex.healthy.photochoser.constant;

/**
 * Why a pick, capture or crop could not start.
 */
public enum PhotoExceptionType {
    TYPE_NO_MATCH_PICK_INTENT("没有匹配到选择图片的应用"),
    TYPE_NO_MATCH_CROP_INTENT("没有匹配到裁剪图片的应用"),
    TYPE_NO_CAMERA("没有相机"),
    TYPE_URI_PARSE_FAIL("图片路径解析失败");

    private final String message;

    PhotoExceptionType(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
