/*
 * Builds a GET URL from Common.apiUri, a path and encoded query values, and sends it with OkHttp.
 * The OkHttp callbacks post message 1 carrying the body text, or message 2 on any failure, to the
 * handle field; handleMessage turns these into onHttpSuccess or onHttpError.
 */
package com.example.xunda.uitls;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.example.xunda.Interface.HttpCallback;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 不显示加载框的 GET 请求，结果在主线程回调
 */
public class NoProgressGetUtil {

    private HttpCallback hck;
    /**
     * Overwritten by each Get, so onHttpSuccess reports the path of the latest call made on this
     * instance.
     */
    private String url;

    /**
     * Takes the Looper of the thread that constructs this object, so callbacks run there;
     * construct it on the main thread to get main-thread callbacks.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Exceptions thrown inside onHttpSuccess are printed and swallowed here.
                try {
                    hck.onHttpSuccess(200, msg.obj.toString(), url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hck.onHttpError(0, 0, "网络出错");
            }
        }
    };

    public NoProgressGetUtil(Context context, HttpCallback hk) {
        hck = hk;
    }

    public void Get(String u, Map<String, String> param) {
        this.url = u;
        try {
            StringBuilder sb = new StringBuilder(Common.apiUri + u);
            String sep = "?";
            for (Map.Entry<String, String> e : param.entrySet()) {
                // Only values are encoded; keys go in as given. With u "a" and {x: "1 2"} the URL
                // ends in a?x=1+2. A null value throws and ends in onHttpError.
                sb.append(sep).append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = "&";
            }
            // A new client is built for every call, with 30-second connect and read timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            client.newCall(new Request.Builder().url(sb.toString()).build()).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    handle.sendEmptyMessage(2);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // Non-2xx replies are closed unread and reported as errors.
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
                        // A failed body read takes the same error path as a network failure.
                        onFailure(call, e);
                        return;
                    }
                    handle.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handle.sendEmptyMessage(2);
        }
    }
}
