/*
 * Handles JPush broadcasts by comparing the intent action with fixed strings. A registration
 * stores the id in the "UserInfo" preferences, a received notification raises Common.BadNumber and
 * the launcher badge, and an opened notification clears the badge and starts the main and news
 * screens. Any exception in onReceive is caught and dropped, so failures leave no trace.
 */
package com.example.xunda.uitls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.MyNewsActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                // regId stays null when the intent has no extras, and putString with null removes
                // the "regId" key, so a stored id is cleared.
                String regId = null;
                if (bundle != null) {
                    regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");

                }
                SharedPreferences preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("regId", regId);
                // apply saves in the background without blocking the receiver.
                editor.apply();
                Log.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                // If the intent has no extras, bundle is null and this line throws; the catch
                // below swallows it, so the badge is not raised.
                bundle.getInt("cn.jpush.android.NOTIFICATION_ID");

                // The counter lives in a static field, so it resets when the process restarts;
                // e.g. three notifications counted from 0 set the badge to 3.
                Common.BadNumber = Common.BadNumber + 1;
                Logger.e(String.valueOf(Common.BadNumber));
                BadgeNumberManager.from(context).setBadgeNumber(Common.BadNumber);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Common.BadNumber = 0;
                BadgeNumberManager.from(context).setBadgeNumber(Common.BadNumber);
                // 保证task栈中只有MainActivity，所以要加上FLAG_ACTIVITY_CLEAR_TOP
                // 然后新定义一个activity用来显示推送的消息以及带的参数等
                Intent mIntent = new Intent(context, MainActivityAZ.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtra("news","1");
                context.startActivity(mIntent);

                // Started after MainActivityAZ so the news screen lands on top of it, carrying
                // every extra of the push intent.
                Intent i = new Intent(context, MyNewsActivity.class);  //自定义打开的界面
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtras(bundle);
                context.startActivity(i);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            }

        } catch (Exception e) {

        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one line per extra: NOTIFICATION_ID is read as an int, CONNECTION_CHANGE as a
        // boolean and other keys as strings, while EXTRA is parsed as JSON and expanded per key;
        // e.g. EXTRA {"id":"5"} yields a line "key:cn.jpush.android.EXTRA, value: [id - 5]".
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing EXTRA adds nothing, and invalid JSON is dropped by the empty
                // catch, so the result never fails on bad extras.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
