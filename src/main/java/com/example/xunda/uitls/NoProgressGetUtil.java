package com.example.xunda.uitls;

import android.content.Context;

import com.example.xunda.Interface.HttpCallback;

import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Request;

/**
 * 不显示加载框的 GET 请求，结果在主线程回调
 */
public class NoProgressGetUtil extends NoProgressUtil {

    public NoProgressGetUtil(Context context, HttpCallback hk) {
        super(hk);
    }

    public void Get(String u, Map<String, String> param) {
        try {
            StringBuilder sb = new StringBuilder(Common.apiUri + u);
            String sep = "?";
            for (Map.Entry<String, String> e : param.entrySet()) {
                sb.append(sep).append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = "&";
            }
            send(u, new Request.Builder().url(sb.toString()).build(), 30);
        } catch (Exception e) {
            e.printStackTrace();
            handle.sendEmptyMessage(2);
        }
    }
}
