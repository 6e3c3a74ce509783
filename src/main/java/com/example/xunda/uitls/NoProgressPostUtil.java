/*
 * Sends an OkHttp form POST to Common.apiUri plus an action path. The OkHttp callbacks post
 * message 1 with the reply text, or message 2 on failure, to the handle field, and handleMessage
 * turns these into onHttpSuccess or onHttpError.
 */
package com.example.xunda.uitls;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.example.xunda.Interface.HttpCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 不显示加载框的 POST 请求（表单），结果在主线程回调
 */
public class NoProgressPostUtil {

    private HttpCallback hck;
    /**
     * Set by each Post, so overlapping posts on one instance all report the latest action.
     */
    private String url;

    /**
     * Bound to the Looper of the thread that constructs this object, which is where the
     * HttpCallback methods run.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                try {
                    // An exception thrown by onHttpSuccess is printed and goes no further.
                    hck.onHttpSuccess(200, msg.obj.toString(), url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hck.onHttpError(0, 0, "网络出错");
            }
        }
    };

    public NoProgressPostUtil(Context context, HttpCallback httpCallback) {
        hck = httpCallback;
    }

    public void Post(String action, Map<String, String> maps) {
        this.url = action;
        try {
            FormBody.Builder par = new FormBody.Builder();
            for (Map.Entry<String, String> e : maps.entrySet()) {
                // Entries with null values are left out of the form rather than sent empty.
                if (e.getValue() != null) {
                    par.add(e.getKey(), e.getValue());
                }
            }
            // Connect and read timeouts are 5 * 60 = 300 seconds, and a new client is built for
            // every call.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5 * 60, TimeUnit.SECONDS)
                    .readTimeout(5 * 60, TimeUnit.SECONDS)
                    .build();
            client.newCall(new Request.Builder().url(Common.apiUri + action).post(par.build()).build()).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    handle.sendEmptyMessage(2);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // A non-2xx status closes the response unread and reports an error.
                    if (!response.isSuccessful()) {
                        response.close();
                        handle.sendEmptyMessage(2);
                        return;
                    }
                    Message message = new Message();
                    message.what = 1;
                    try {
                        message.obj = new String(response.body().bytes(), "UTF-8");
                    } catch (IOException e) {
                        // Reusing onFailure sends the same error message as a network failure.
                        onFailure(call, e);
                        return;
                    }
                    handle.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Errors while building the request, such as a null map, also end in onHttpError.
            handle.sendEmptyMessage(2);
        }
    }
}
