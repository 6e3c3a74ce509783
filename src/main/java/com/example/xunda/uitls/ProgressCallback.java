/*
 * Three-stage contract driven by ProgressOutputStream: start once with the total, a change after
 * each write, finish when the count reaches the total.
 */
package com.example.xunda.uitls;

/**
 * 上传进度回调（在写出请求体的线程上调用）
 */
public interface ProgressCallback {

    void onProgressStart(long totalBytes);

    /**
     * @param speed 平均速度，字节/毫秒
     */
    void onProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    void onProgressFinish();
}
