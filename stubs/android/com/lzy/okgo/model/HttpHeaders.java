/*
 * Stand-in for the OkGo / okrx HTTP client library (com.lzy.net), which is not served: only the
 * members the app calls, with the real work done by OkHttp 3.14.9.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

/**
 * Request headers; a null value is skipped.
 */
public class HttpHeaders {
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    public void put(HttpHeaders headers) {
        if (headers != null) {
            headersMap.putAll(headers.headersMap);
        }
    }
}
