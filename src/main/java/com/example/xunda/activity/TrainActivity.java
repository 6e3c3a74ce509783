/*
 * Opens a training page for the logged-in staff member. onCreate reloads staff info, password and
 * language from preferences into Data, then initUI sets up a WebView and checks the network. A GET
 * to AppSelect-aqtitude_query2 is made first, and only when it succeeds does the WebView load the
 * same endpoint as a page, with the staff member's idc and name. Page script can call home.myedu()
 * to open ThreeLevelsActivity.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.uitls.AlertWebChromeClient;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.NetUtils;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.WaitDialog;

import java.util.HashMap;

public class TrainActivity extends BaseActivity {

    private WebView wv_train;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);

        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);

        tv_title_name.setText(R.string.training);

        wv_train = (WebView) findViewById(R.id.wv_train);

        wv_train.getSettings().setJavaScriptEnabled(true);
        Common.webSetting(this, wv_train);
        wv_train.setWebChromeClient(new AlertWebChromeClient(this));
        // Exposes JavascriptHomeInterface to page script under the name "home", so the page calls
        // home.myedu().
        wv_train.addJavascriptInterface(new JavascriptHomeInterface(), "home");
        wv_train.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WaitDialog.dismiss();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true without loading anything means link taps inside the page do not
                // navigate.
                return true;
            }
        });
        if (NetUtils.isConnected(this)) {
            inLoadData();
        } else {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }

    }

    private void inLoadData() {
        GetUtil getUtil = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestCode, String result, String msg) {
                // The response body is not read. A successful request only triggers loading the
                // page URL with the same parameters plus type=android.
                if (Data.language.equals("chinese")) {
                    wv_train.loadUrl(Common.apiUri + "AppSelect-aqtitude_query2?lang=cn&idc=" + Data.staffInfo.Idc + "&name=" + Data.staffInfo.Tname + "&type=android");
                } else {
                    wv_train.loadUrl(Common.apiUri + "AppSelect-aqtitude_query2?lang=en&idc=" + Data.staffInfo.Idc + "&name=" + Data.staffInfo.Tname + "&type=android");
                }
            }

            @Override
            public void onHttpError(int requestCode, int errorNo, String strMsg) {

            }
        });
        HashMap<String, String> map = new HashMap<>();
        // Relies on Data.staffInfo having been parsed in onCreate from the saved staff info.
        map.put("name", Data.staffInfo.Tname);
        map.put("idc", Data.staffInfo.Idc);
        map.put("type", "android");
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        getUtil.Get("AppSelect-aqtitude_query2", map);
    }

    private void initEvent() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train);

        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // This must run before initUI, because the request built there reads Data.staffInfo,
        // Data.language and the WebView setup.
        Data.staffInfo = new Gson().fromJson(sharedPreferences.getString("staffInfo", ""), JsonStaffInfo.class);
        Data.pwd = sharedPreferences.getString("pwd", "");
        Data.language = sharedPreferences.getString("Language", "chinese");

        initUI();
        initEvent();
    }

    public class JavascriptHomeInterface {
        JavascriptHomeInterface() {
        }

        //方法名与html中的调用合一致
        @JavascriptInterface
        public void myedu() {
            Intent intent = new Intent(TrainActivity.this, ThreeLevelsActivity.class);
            startActivity(intent);
        }
    }
}
