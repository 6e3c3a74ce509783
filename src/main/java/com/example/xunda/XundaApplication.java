/*
 * Global application object that Android creates before any activity. onCreate stores the instance
 * for getApp, initialises DialogUtils, starts JPush with debug logging off, caches the device
 * registration id, then sets up the shared ImageLoader once. Other code reads the id through
 * getRegistrationId and can replace it with setRegistrationId.
 */
package com.example.xunda;

import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.xunda.uitls.DialogUtils;

/**
 * 自定义全局Application类
 */

public class XundaApplication extends MultiDexApplication {
    /**
     * Null until onCreate runs, so getApp returns null if it is called earlier.
     */
    private static XundaApplication sInstance = null;
    public static String registrationId;

    public static XundaApplication getApp(){
        return sInstance;
    }

    public static String getRegistrationId() {
        return registrationId;
    }

    private void initImageLoader() {
        // A weak-reference memory cache lets the garbage collector reclaim cached bitmaps under
        // memory pressure. The simple display options become the default for every display call
        // that passes none.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public static void setRegistrationId(String registrationId) {
        XundaApplication.registrationId = registrationId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this; //　将此对象做为全局的静态变量return
        DialogUtils.init(this);

        //极光推送初始化
        JPushInterface.setDebugMode(false);
        JPushInterface.init( this );
        // Read straight after init and kept in the static field, which setRegistrationId can later
        // overwrite.
        registrationId = JPushInterface.getRegistrationID(this);

        //初始化Image Loader，程序入口，只需初始化一次
        initImageLoader();
    }
}
