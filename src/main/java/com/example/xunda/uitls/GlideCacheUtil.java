/*
 * Two stateless methods; disk clearing starts a fresh Thread on every call, capturing the final
 * context for it, while memory clearing runs on the caller's thread.
 */
package com.example.xunda.uitls;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * 清除 Glide 的图片缓存
 */
public class GlideCacheUtil {

    /** 磁盘缓存须在子线程中清除 */
    public void clearImageDiskCache(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    /** 内存缓存须在主线程中清除 */
    public void clearImageMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }
}
