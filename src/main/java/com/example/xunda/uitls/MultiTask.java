/*
 * Adds one final launcher that passes params to executeOnExecutor with AsyncTask's shared
 * THREAD_POOL_EXECUTOR instead of the serial executor execute() uses.
 */
package com.example.xunda.uitls;

import android.os.AsyncTask;

/**
 * AsyncTask 在各系统版本上都并行执行
 */
public abstract class MultiTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final void executeDependSDK(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
