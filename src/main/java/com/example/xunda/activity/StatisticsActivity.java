/*
 * Shows a statistics web page in a WebView inside the app. It builds the page address from
 * Common.apiUri, the saved user id and password, and a cn/en language flag. The title bar follows
 * the loaded page's title, and the hardware Back key walks back through the page history before
 * leaving the screen. onCreate must refresh Data.language before initUI, because initUI uses it to
 * build the address.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.R;
import com.example.xunda.uitls.AlertWebChromeClient;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.kongzue.dialog.v3.WaitDialog;

public class StatisticsActivity extends BaseActivity {

    private TextView tv_title_name;
    private WebView inspect_webview;

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        inspect_webview = (WebView) findViewById(R.id.inspect_webview);

        tv_title_name.setText(R.string.statistics);

        inspect_webview.getSettings().setJavaScriptEnabled(true);
        Common.webSetting(this, inspect_webview);
        // The title comes from the current back/forward history item, not from the title argument.
        // It is skipped while there is no current item.
        inspect_webview.setWebChromeClient(new AlertWebChromeClient(this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // 根据页面标题设置title
                WebHistoryItem currentItem = view.copyBackForwardList().getCurrentItem();
                if (currentItem != null) {
                    tv_title_name.setText(currentItem.getTitle());
                }
            }
        });
        inspect_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes any WaitDialog once a page has finished loading.
                WaitDialog.dismiss();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling rejects the TLS error, so a page with a certificate problem does not
                // load.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same WebView and returning true keeps navigation inside
                // the app instead of handing it to a browser.
                view.loadUrl(url);
                return true;
            }
        });
        if (NetUtils.isConnected(this)) {
            if (Data.language.equals("chinese")) {
                // Example: with Data.language "chinese" this requests
                // HtmlCount?lang=cn&pwd=…&u_id=…. Any other language value uses lang=en.
                inspect_webview.loadUrl(Common.apiUri + "HtmlCount?lang=cn&pwd=" + Data.pwd + "&u_id=" + Data.u_id);
            } else {
                inspect_webview.loadUrl(Common.apiUri + "HtmlCount?lang=en&pwd=" + Data.pwd + "&u_id=" + Data.u_id);
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_search);
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Defaults to "chinese" when no language was saved, which differs from StartActivity's
        // empty default.
        Data.language = sharedPreferences.getString("Language", "chinese");
        initUI();
    }

    //点击物理键返回时，判断webview是否能返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack;
        // Back first steps through the WebView's own history. Only when there is nothing to go
        // back to does it fall through to the default handling, which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && inspect_webview.canGoBack()) {
            inspect_webview.goBack();
            isBack = true;
        } else {
            isBack = super.onKeyDown(keyCode, event);
        }
        return isBack;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy() so the WebView releases its content when the
        // activity ends.
        inspect_webview.removeAllViews();
        inspect_webview.destroy();
    }
}
