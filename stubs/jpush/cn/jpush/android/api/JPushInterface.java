// Stand-in for the JPush SDK's JPushInterface (a push service, not on Maven Central). No push server here:
// init() gives this install a registration id once, keeps it, and announces it to the app's receivers with the
// SDK's REGISTRATION broadcast, as the service does after registering.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private static final String PREFS = "jpush_stand_in";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString("registration_id", null) != null) {
            return;
        }
        // Here the id exists when init returns; the SDK gets one later over the network.
        String id = UUID.randomUUID().toString().replace("-", "");
        prefs.edit().putString("registration_id", id).apply();
        if (debugMode) Log.d("JPush", "registered: " + id);
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
    }

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", "");
    }
}
