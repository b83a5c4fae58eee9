/*
 * Stand-in for the OkGo / okrx HTTP client library (com.lzy.net), which is not served: only the
 * members the app calls, with the real work done by OkHttp 3.14.9.
 */
package com.lzy.okgo.convert;

import okhttp3.ResponseBody;

/**
 * The reply body as text (in the charset the reply names, UTF-8 by default).
 */
public class StringConvert implements Converter<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Exception {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        try {
            return body.string();
        } finally {
            body.close();
        }
    }
}
