/*
 * Each ProgressCallback method, called on the writing thread, posts a Runnable that replays it as
 * the matching onUI method, in call order; only onUIProgressChanged must be implemented.
 */
package com.example.xunda.uitls;

import android.os.Handler;
import android.os.Looper;

/**
 * 上传进度监听，回调都在主线程执行
 */
public abstract class ProgressUIListener implements ProgressCallback {

    /**
     * Explicitly tied to the main Looper, so an instance built on any thread still delivers there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public void onUIProgressStart(long totalBytes) {
    }

    public void onUIProgressFinish() {
    }

    @Override
    public final void onProgressStart(final long totalBytes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgressStart(totalBytes);
            }
        });
    }

    @Override
    public final void onProgressChanged(final long numBytes, final long totalBytes, final float percent, final float speed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgressChanged(numBytes, totalBytes, percent, speed);
            }
        });
    }

    @Override
    public final void onProgressFinish() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgressFinish();
            }
        });
    }
}
