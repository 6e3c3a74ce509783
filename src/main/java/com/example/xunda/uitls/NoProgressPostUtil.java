package com.example.xunda.uitls;

import android.content.Context;

import com.example.xunda.Interface.HttpCallback;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 不显示加载框的 POST 请求（表单），结果在主线程回调
 */
public class NoProgressPostUtil extends NoProgressUtil {

    public NoProgressPostUtil(Context context, HttpCallback httpCallback) {
        super(httpCallback);
    }

    public void Post(String action, Map<String, String> maps) {
        try {
            FormBody.Builder par = new FormBody.Builder();
            for (Map.Entry<String, String> e : maps.entrySet()) {
                if (e.getValue() != null) {
                    par.add(e.getKey(), e.getValue());
                }
            }
            send(action, new Request.Builder().url(Common.apiUri + action).post(par.build()).build(), 5 * 60);
        } catch (Exception e) {
            e.printStackTrace();
            handle.sendEmptyMessage(2);
        }
    }
}
