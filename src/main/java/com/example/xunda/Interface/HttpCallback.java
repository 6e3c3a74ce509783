/*
 * Receives the result of a request: on success the response text and url, on failure error codes
 * and a message.
 */
package com.example.xunda.Interface;

public interface HttpCallback {
    void onHttpSuccess(int code, String result, String url);

    void onHttpError(int code, int error, String msg);
}
