/*
 * Every logging method has an empty body, so each call, such as Logger.e, does nothing whatever
 * LOG_ENABLE holds.
 */
package com.example.xunda.uitls;

/**
 * 日志控制类
 */
public class Logger {
    /**
     * 是否允许输出log
     */
    public static final boolean LOG_ENABLE = false;

    public static void e(String msg) {
    }

    public static void v(String TAG, String msg) {
    }

    public static void d(String TAG, String msg) {
    }

    public static void i(String TAG, String msg) {
    }

    public static void w(String TAG, String msg) {
    }

}
