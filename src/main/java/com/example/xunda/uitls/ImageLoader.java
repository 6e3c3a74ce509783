/*
 * Wrapper over the Universal-Image-Loader singleton; clearCache empties its memory cache first,
 * then its disk cache.
 */
package com.example.xunda.uitls;

import android.content.Context;

/**
 * 应用的图片加载器（Universal-Image-Loader，由 XundaApplication 初始化）的缓存
 */
public class ImageLoader {

    private com.nostra13.universalimageloader.core.ImageLoader loader;

    public ImageLoader(Context context) {
        loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public void clearCache() {
        loader.clearMemoryCache();
        loader.clearDiskCache();
    }
}
