/*
 * Stand-in for the OkGo / okrx HTTP client library (com.lzy.net), which is not served: only the
 * members the app calls, with the real work done by OkHttp 3.14.9.
 */
package com.lzy.okgo.convert;

/**
 * Turns a raw reply into the request's result type.
 */
public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Exception;
}
