/*
 * Finds this app's launcher activity and broadcasts a badge update naming its package and class;
 * from() builds an instance and setBadgeNumber() sends the count.
 */
package com.example.xunda.uitls;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标：以启动器通用的角标广播设置未读数
 */
public class BadgeNumberManager {

    private Context context;

    private BadgeNumberManager(Context context) {
        this.context = context;
    }

    public static BadgeNumberManager from(Context context) {
        // Keeps the application context, so the manager never holds on to the caller's Activity.
        return new BadgeNumberManager(context.getApplicationContext());
    }

    public void setBadgeNumber(int number) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // No launch intent or no component means no launcher activity to name, so nothing is sent
        // and no error is raised.
        ComponentName launcher = launch != null ? launch.getComponent() : null;
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", number);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
