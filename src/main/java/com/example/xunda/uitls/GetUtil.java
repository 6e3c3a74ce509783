/*
 * Performs an HTTP GET against Common.apiUri and reports the result to an HttpCallback on the
 * thread that created the instance. Get stores the path and parameters, shows a non-cancelable
 * progress dialog and calls request, which builds the query string and enqueues the call with
 * OkHttp. The OkHttp callbacks post a Message to the Handler, which dismisses the dialog and calls
 * onHttpSuccess or onHttpError. url, maps and pd are instance fields, so one instance tracks one
 * request at a time: a second Get before the reply replaces them.
 */
package com.example.xunda.uitls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.activity.LoginActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetUtil {

    private Context mContext;
    private HttpCallback hck;
    private String url;
    private Map<String, String> maps;
    private ProgressDialog pd;
    private String msg;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds GetUtil; message 1 carries the body string and message 2 means failure.
     */
    Handler handle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pd.dismiss();
            switch (msg.what){
                case 1:
                    // Exceptions thrown by the callback are only printed, so a failing success
                    // handler never turns into onHttpError.
                    try{
                        hck.onHttpSuccess(200, msg.obj.toString(),url);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    hck.onHttpError(0,0,"网络出错");
                    break;
            }
        }
    };
    public  GetUtil(Context context, HttpCallback hk){
        hck=hk;
        mContext=context;
    }

    private void request(){
        String u=Common.apiUri+url;
        try{
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(30, TimeUnit.SECONDS)//设置写入时间
                    .build();
            Request okrequest;

            // An empty map sends the bare URL; a null map or a null value throws inside this try
            // and is reported as a network error through message 2.
            if(maps.size()==0){
                okrequest=new Request.Builder().url(u).build();
            }else{
                StringBuilder tempParams = new StringBuilder();
                for (Map.Entry<String, String> param : maps.entrySet()) {
                    // Only values are URL-encoded and keys go in as given; e.g. {name: "a b"}
                    // becomes "name=a+b", and the trailing & is removed below before "?" is added.
                    tempParams.append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    tempParams.append("&");
                }
                String params = tempParams.deleteCharAt(tempParams.length() - 1).toString();
                u+="?"+params;
                okrequest = new Request
                        .Builder()
                        .url(u)
                        .build();
            }

            final Call call = client.newCall(okrequest);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Message message = new Message();
                    message.what = 2;
                    handle.sendMessage(message);
                    e.printStackTrace();
                    call.cancel();
                }
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    byte[] res;
                    try {
                        res = response.body().bytes();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    String result = new String(res,"UTF-8");
                    Message message = new Message();
                    // Any non-2xx status is sent as message 2, so its body never reaches the
                    // callback.
                    message.what = response.isSuccessful() ? 1 : 2;
                    message.obj = result;
                    handle.sendMessage(message);
                    call.cancel();
                }
            });
        }catch (Exception e){
            Message message = new Message();
            message.what = 2;
            handle.sendMessage(message);
            e.printStackTrace();
        }
    }

    public void Get(String u, Map<String,String> param){
        this.maps=param;
        this.url=u;

        // The class match is exact, so only LoginActivity itself, not a subclass, gets the login
        // text.
        if (mContext.getClass().equals(LoginActivity.class))
        {
            if (Data.language.equals("chinese"))
            {
                msg = "正在登录";
            }else
            {
                msg = "Login in";
            }
        }else
        {
            if (Data.language.equals("chinese"))
            {
                msg = "正在加载...";
            }else
            {
                msg = "Loading...";
            }
        }
        pd = ProgressDialog.show(mContext, "", msg, false, false);
        this.request();

    }

}
