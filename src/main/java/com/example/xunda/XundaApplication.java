package com.example.xunda;

import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.a.a.a.b.a.c;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.example.xunda.uitls.DialogUtils;

/**
 * 自定义全局Application类
 */

public class XundaApplication extends MultiDexApplication {
    private static XundaApplication sInstance = null;
    public static String registrationId;

    public static XundaApplication getApp(){
        return sInstance;
    }

    public static String getRegistrationId() {
        return registrationId;
    }

    private void initImageLoader() {
        e_2 config = new e_2.a(this)
                .a(new c())
                .a(c_2.t())
                .a();
        // Initialize ImageLoader with configuration.
        d_2.a().a(config);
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
        registrationId = JPushInterface.getRegistrationID(this);

        //初始化Image Loader，程序入口，只需初始化一次
        initImageLoader();
    }
}
