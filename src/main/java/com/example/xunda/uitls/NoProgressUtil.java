package com.example.xunda.uitls;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.example.xunda.Interface.HttpCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 不显示加载框的请求（NoProgressGetUtil、NoProgressPostUtil）：发出请求，结果在主线程回调
 */
abstract class NoProgressUtil {

    private HttpCallback hck;
    private String url;

    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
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

    NoProgressUtil(HttpCallback hk) {
        hck = hk;
    }

    /** u 为回调里的 url；seconds 为连接和读取的超时 */
    void send(String u, Request request, int seconds) {
        this.url = u;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(seconds, TimeUnit.SECONDS)
                .readTimeout(seconds, TimeUnit.SECONDS)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                handle.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                Message message = new Message();
                message.what = 1;
                message.obj = new String(response.body().bytes(), "UTF-8");
                handle.sendMessage(message);
            }
        });
    }
}
