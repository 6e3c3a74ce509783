/*
 * Returns a ProgressRequestBody built from the given body and a ProgressUIListener.
 */
package com.example.xunda.uitls;

import okhttp3.RequestBody;

/**
 * 给请求体加上传进度
 */
public class ProgressHelper {

    public static RequestBody withProgress(RequestBody requestBody, ProgressUIListener listener) {
        return new ProgressRequestBody(requestBody, listener);
    }
}
