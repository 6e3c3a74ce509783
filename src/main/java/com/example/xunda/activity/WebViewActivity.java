/*
 * Shows one server page, either the privacy policy or the service agreement, chosen by the "name"
 * extra. The WebView is set up through Common.webSetting, and JavaScript alerts go through
 * AlertWebChromeClient. The wait dialog is dismissed whenever a page finishes loading. The URL
 * carries the language and the stored user credentials as query parameters.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.R;
import com.example.xunda.uitls.AlertWebChromeClient;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.kongzue.dialog.v3.WaitDialog;

/**
 * 服务器网页：extra name 为"服务协议"或"隐私政策"
 */
public class WebViewActivity extends BaseActivity {

    private WebView wv_web;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wv_web = (WebView) findViewById(R.id.wv_web);
        Common.webSetting(this, wv_web);
        wv_web.setWebChromeClient(new AlertWebChromeClient(this));
        wv_web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished page load dismisses the shared WaitDialog, whoever showed it.
                WaitDialog.dismiss();
            }
        });
        load();
    }

    protected void load() {
        // Only the exact extra "隐私政策" opens the privacy page; any other value, including a missing
        // one, opens the agreement.
        if ("隐私政策".equals(getIntent().getStringExtra("name"))) {
            open(R.string.my_privacy, "AppComm-privacy");
        } else {
            open(R.string.my_register, "AppComm-agreement");
        }
    }

    /** 设置标题并打开服务器页面 */
    protected void open(int title, String page) {
        ((TextView) findViewById(R.id.tv_title_name)).setText(title);
        if (NetUtils.isConnected(this)) {
            String lang = Data.language.equals("chinese") ? "cn" : "en";
            // Example: page "AppComm-privacy" in English gives apiUri followed by
            // "AppComm-privacy?lang=en&u_id=...&pwd=...".
            wv_web.loadUrl(Common.apiUri + page + "?lang=" + lang + "&u_id=" + Data.u_id + "&pwd=" + Data.pwd);
        } else {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }
}
