/*
 * Holds an enabled flag; setStatusBarTintResource colors the window's status bar from a color
 * resource only when the flag is set and the API level is 21 or later.
 */
package com.example.xunda.uitls;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色（Android 5.0 起由系统绘制状态栏背景）
 */
public class SystemBarTintManager {

    private final Activity activity;
    private boolean enabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStatusBarTintResource(int res) {
        // setStatusBarTintEnabled(true) must come first; when disabled or on older versions the
        // call does nothing and the color is not kept for later.
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // 半透明状态栏会盖住着色，换成由系统按颜色绘制
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, res));
        }
    }
}
