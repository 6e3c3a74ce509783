/*
 * Shows the ranking board in a WebView, with the status bar tinted black on KitKat and later.
 * initUI sets up the WebView and, when the network is connected, calls inLoadData. inLoadData
 * first makes a GET request to the ranking endpoint through GetUtil, and only when that request
 * succeeds does it load the same endpoint as a page, with the user id, password and language from
 * Data. Page titles update the title bar, and the back key moves through the page history before
 * it closes the screen.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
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

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.uitls.AlertWebChromeClient;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.SystemBarTintManager;
import com.kongzue.dialog.v3.WaitDialog;

import java.util.HashMap;

public class RankingListActivity extends BaseActivity {

    private TextView tv_title_name;
    private WebView wv_ranking;

    /**
     * The response body of this GET is not read; success only starts the WebView load, and on
     * error the WebView stays empty.
     */
    private void inLoadData() {
        GetUtil util = new GetUtil(RankingListActivity.this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int rtnCode, String rtnData, String PostUrl) {
                // The language comes straight from Data without reloading it from preferences, so
                // it is whatever value was set last; any value other than "chinese" loads the
                // English page.
                if (Data.language.equals("chinese")) {
                    wv_ranking.loadUrl(Common.apiUri + "AppTop-innerTopHtml?lang=cn&pwd=" + Data.pwd + "&u_id=" + Data.u_id);
                } else {
                    wv_ranking.loadUrl(Common.apiUri + "AppTop-innerTopHtml?lang=en&pwd=" + Data.pwd + "&u_id=" + Data.u_id);
                }

            }

            @Override
            public void onHttpError(int Erroy, int rtnCode, String rtnData) {
            }
        });
        HashMap<String, String> para = new HashMap<>();
        para.put("u_id", Data.u_id);
        para.put("pwd", Data.pwd);
        if (Data.language.equals("chinese")) {
            para.put("lang", "cn");
        } else {
            para.put("lang", "en");
        }

        util.Get("AppTop-innerTopHtml", para);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.scoreboard);
        wv_ranking = (WebView) findViewById(R.id.wv_ranking);
        //激活js代码在js中交互 否则webview无法加载js
        wv_ranking.getSettings().setJavaScriptEnabled(true);
        // JavaScript is turned on before the shared Common.webSetting settings are applied.
        Common.webSetting(RankingListActivity.this, wv_ranking);

        wv_ranking.setWebChromeClient(new AlertWebChromeClient(RankingListActivity.this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                String wbtitle;
                WebBackForwardList mWebBackForwardList = view.copyBackForwardList();
                // The title is taken from the current history entry and left unchanged when there
                // is none.
                WebHistoryItem currentItem = mWebBackForwardList.getCurrentItem();
                if (currentItem != null) {
                    wbtitle = currentItem.getTitle();
                    tv_title_name.setText(wbtitle);
                }
            }
        });

        wv_ranking.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes a wait dialog that may be showing once each page load finishes.
                WaitDialog.dismiss();
            }

            // 证书无效时不加载页面
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here keeps link clicks inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });

        // Without a connection, nothing is requested and only a toast is shown.
        boolean isConnected = NetUtils.isConnected(RankingListActivity.this);
        if (isConnected) {
            inLoadData();
        } else {
            Toast.makeText(RankingListActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);
        // The tint manager is only set up on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            // 创建状态栏的管理实例
            SystemBarTintManager tintManager = new SystemBarTintManager(RankingListActivity.this);
            // 激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.black);
        }
        // Runs after setContentView so the views looked up in initUI exist.
        initUI();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the WebView has history, the back key goes to the previous ranking page instead of
        // closing the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_ranking.canGoBack()) {
            wv_ranking.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
