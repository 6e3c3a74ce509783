package com.example.xunda;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.xunda.activity.LoginActivity;
import com.example.xunda.uitls.Common;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Both the API and image addresses are pointed at this server, so requests and pictures
        // the app loads during the test all reach it.
        server = StandInServer.start(null);
        Common.apiUri = server.uri();
        Common.imgUri = server.uri();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most); a view not there yet counts as "not yet". */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Queued main-thread work runs first, so replies already posted from other threads
            // land before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                if (System.currentTimeMillis() >= end) {
                    throw e;
                }
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives work on other threads time to progress between checks.
            Thread.sleep(10);
        }
    }

    /** No loading dialog is showing: every request sent with one has had its reply. */
    protected static boolean loaded() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The shadow list keeps every dialog shown during the test, dismissed ones too, so
            // only those still showing count.
            if (d instanceof ProgressDialog && d.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /** The picture served at the address an image view gave Glide, base64 as the app sends pictures; null if none is. */
    protected static String shownPicture(ImageView view) throws Exception {
        Object request = view.getTag();
        // The tag is read as Glide's request, and its private "model" field as the string address
        // it loads; a model of another type fails the cast below.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        Response shown = new OkHttpClient().newCall(new Request.Builder().url((String) model.get(request)).build()).execute();
        // Any non-2xx reply gives null, not the error body.
        return shown.isSuccessful() ? Base64.getEncoder().encodeToString(shown.body().bytes()) : null;
    }

    /** Opens the login screen, fills the user and password and taps log in. */
    protected static LoginActivity login(String user, String pwd) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Saves a login as LoginActivity does (sample user 1 or 2 by type), for jobs that start behind it. */
    protected void loggedIn(String uTy) {
        loggedIn(uTy, "1".equals(uTy) ? "1" : "2");
    }

    /** Saves the login of the sample user with that id. */
    protected void loggedIn(String uTy, String id) {
        // Ids are 1-based and table rows 0-based: id "2" reads row 1. A non-numeric id throws
        // NumberFormatException.
        JsonObject user = server.table("users").get(Integer.parseInt(id) - 1).getAsJsonObject();
        // apply() writes in the background, but the in-memory values change at once, so a screen
        // launched right after reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("uname", user.get("Uname").getAsString())
                .putString("pwd", user.get("Pwd").getAsString())
                .putString("u_id", id)
                .putString("u_ty", uTy)
                .putString("staffInfo", user.toString())
                .putString("Language", "chinese")
                .apply();
    }
}
