/*
 * Stand-in for the OkGo / okrx HTTP client library (com.lzy.net), which is not served: only the
 * members the app calls, with the real work done by OkHttp 3.14.9.
 */
package com.lzy.okgo.adapter;

/**
 * Turns a request into the form the caller consumes (e.g. an rx.Observable).
 */
public interface CallAdapter<T, R> {
    R adapt(Call<T> call);
}
