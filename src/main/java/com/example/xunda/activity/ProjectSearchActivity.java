/*
 * Shows the project status query page in a WebView, using the user id, password and language held
 * in Data as URL parameters. onCreate first loads the language from the "UserInfo" preferences, so
 * initUI builds the URL with the current choice. The title bar follows the title of the current
 * history entry, links open inside the same WebView, and the back key steps back through the page
 * history before it closes the screen.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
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

public class ProjectSearchActivity extends BaseActivity {
    private TextView tv_title_name;
    private WebView inspect_webview;

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        inspect_webview = (WebView) findViewById(R.id.inspect_webview);
        tv_title_name.setText(R.string.project_search);
        //激活js代码在js中交互 否则webview无法加载js
        inspect_webview.getSettings().setJavaScriptEnabled(true);
        Common.webSetting(ProjectSearchActivity.this, inspect_webview);
        inspect_webview.setWebChromeClient(new AlertWebChromeClient(ProjectSearchActivity.this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                String wbtitle;
                // The title comes from the current history entry rather than from the title
                // argument; if there is no current entry, the title bar is left unchanged.
                WebBackForwardList mWebBackForwardList = view.copyBackForwardList();
                WebHistoryItem currentItem = mWebBackForwardList.getCurrentItem();
                if (currentItem != null) {
                    wbtitle = currentItem.getTitle();
                    tv_title_name.setText(wbtitle);
                }
            }
        });
        inspect_webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes a wait dialog that may have been opened elsewhere once each page finishes
                // loading.
                WaitDialog.dismiss();
            }

            // 证书无效时不加载页面
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of passing it to an outside browser.
                view.loadUrl(url);
                return true;
            }
        });

        //判断网络是否连接
        boolean isConnected = NetUtils.isConnected(ProjectSearchActivity.this);
        // When there is no connection, only a toast is shown and the WebView stays blank.
        if (isConnected) {
            if (Data.language.equals("chinese")){
                inspect_webview.loadUrl(Common.apiUri + "ProjectStatusQuery?lang=cn&pwd=" + Data.pwd + "&u_id=" + Data.u_id);
            }else {
                inspect_webview.loadUrl(Common.apiUri + "ProjectStatusQuery?lang=en&pwd=" + Data.pwd + "&u_id=" + Data.u_id);
            }
        } else {
            Toast.makeText(ProjectSearchActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_search);
        SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Must run before initUI, which picks the "cn" or "en" URL from this value; "chinese" is
        // used when nothing is saved.
        Data.language = sp.getString("Language", "chinese");
        initUI();

    }

    @Override
    protected void onDestroy() {
        //Webview释放
        super.onDestroy();
        // Child views are removed before destroy so the WebView no longer holds them once it is
        // released.
        inspect_webview.removeAllViews();
        inspect_webview.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView's own history first, and only leaves the screen when
        // there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && inspect_webview.canGoBack()) {
            inspect_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
