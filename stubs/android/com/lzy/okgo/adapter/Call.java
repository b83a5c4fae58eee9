/*
 * Stand-in for the OkGo / okrx HTTP client library (com.lzy.net), which is not served: only the
 * members the app calls, with the real work done by OkHttp 3.14.9.
 */
package com.lzy.okgo.adapter;

import com.lzy.okgo.model.Response;

/**
 * One request ready to run; each execute() sends it anew.
 */
public interface Call<T> {
    /**
     * Sends the request and waits for the reply. Transport failures are thrown as they are
     * (ConnectException, UnknownHostException, SocketTimeoutException...); a reply with an error
     * status is thrown as an HttpException.
     */
    Response<T> execute() throws Exception;

    void cancel();
}
