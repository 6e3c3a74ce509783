/*
 * Opens a server page whose path comes from the launching intent's "WBURL" extra and shows it in a
 * WebView with a language parameter. onCreate loads the saved language, reads the path and builds
 * the WebView in initUI. It calls initView to load the page only when the network is connected.
 * The title bar follows the current page's title, links stay inside the WebView, and the back key
 * moves back through the page history.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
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

public class QueryResultActivity extends BaseActivity {

    private TextView tv_title_name;
    /**
     * Path relative to Common.apiUri, taken from the "WBURL" intent extra; it is null when the
     * extra is missing.
     */
    private String wburl;
    private WebView webView;

    /**
     * 初始化控件
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.QueryResult);
        webView = (WebView) findViewById(R.id.wv_query_result);
        //激活js代码在js中交互 否则webview无法加载js
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets page scripts open windows on their own, which the alert chrome client then handles.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new AlertWebChromeClient(QueryResultActivity.this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                String wbtitle;
                WebBackForwardList mWebBackForwardList = view.copyBackForwardList();
                WebHistoryItem currentItem = mWebBackForwardList.getCurrentItem();
                // The title is read from the current history entry; if there is none, the title
                // bar keeps its current text.
                if (currentItem != null) {
                    wbtitle = currentItem.getTitle();
                    tv_title_name.setText(wbtitle);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WaitDialog.dismiss();
            }

            // 证书无效时不加载页面
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here keeps every link inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
    }


    /**
     * Needs initUI to have run first so that webView is set. A missing path gives a "no page"
     * toast; otherwise, for example, a WBURL of "x" loads apiUri + "x?lang=cn" when the language
     * is Chinese.
     */
    private void initView() {
        if (wburl == null) {
            Toast.makeText(QueryResultActivity.this, getResources().getString(R.string.no_page), Toast.LENGTH_SHORT).show();
        } else if (Data.language.equals("chinese")) {
            webView.loadUrl(Common.apiUri + wburl + "?lang=cn");
        } else {
            webView.loadUrl(Common.apiUri + wburl + "?lang=en");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_result);
        SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Read before initView so the lang parameter matches the saved choice, with "chinese" as
        // the default.
        Data.language = sp.getString("Language", "chinese");
        Intent intent = getIntent();
        wburl = intent.getStringExtra("WBURL");
        initUI();
        boolean isConnected = NetUtils.isConnected(QueryResultActivity.this);
        if (isConnected) {
           initView();
        } else {
            Toast.makeText(QueryResultActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the previous web page when there is one, and otherwise closes the
        // screen as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
