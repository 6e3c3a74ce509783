/*
 * Shows a server-rendered search page in a WebView, and the title bar follows the title of the
 * page that is loaded. onCreate reads the saved language into the shared Data.language before
 * initUI builds the URL, so the lang parameter becomes cn or en. The WebView client keeps every
 * navigation inside the view, hides any WaitDialog once a page finishes, and cancels loading on
 * certificate errors. The back key walks back through the WebView history before it leaves the
 * activity.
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

/**
 * 目标搜索
 */

public class NGFESearchActivity extends BaseActivity {

    private WebView ngfe_webview;
    private TextView tv_title_name;

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI(){
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        ngfe_webview = (WebView) findViewById(R.id.ngfe_webview);
        tv_title_name.setText(R.string.ngfecx);
        ngfe_webview.getSettings().setJavaScriptEnabled(true);
        Common.webSetting(this,ngfe_webview);
        ngfe_webview.setWebChromeClient(new AlertWebChromeClient(this){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title is taken from the current back/forward history entry, not from the
                // callback argument; if the list has no current item, the previous title stays.
                WebHistoryItem item = view.copyBackForwardList().getCurrentItem();
                if (item!=null){
                    tv_title_name.setText(item.getTitle());
                }
            }
        });
        ngfe_webview.setWebViewClient(new WebViewClient(){
            //页面加载完成的时候
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every page that finishes, so a wait dialog opened before loading is
                // closed even when a link loads a later page.
                WaitDialog.dismiss();
            }
            //SSL证书错误时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same view and returning true keeps links from leaving
                // the WebView.
                view.loadUrl(url);
                return true;
            }

        });
        // With no connection nothing is loaded, so the WebView stays blank and only the toast
        // appears.
        if (NetUtils.isConnected(this)){
            // Any stored language other than exactly "chinese" selects the English page.
            if(Data.language.equals("chinese")){
                ngfe_webview.loadUrl(Common.apiUri+"AppSelect-ngfe?lang=cn&pwd="+ Data.pwd +"&u_id="+Data.u_id);
            }else {
                ngfe_webview.loadUrl(Common.apiUri+"AppSelect-ngfe?lang=en&pwd="+ Data.pwd +"&u_id="+Data.u_id);
            }
        }else {
            Toast.makeText(NGFESearchActivity.this,NGFESearchActivity.this.getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ngfesearch);
        SharedPreferences sharedPreferences = this.getSharedPreferences("UserInfo",this.MODE_PRIVATE);
        // Falls back to "chinese" when no Language key is saved; it must run before initUI, which
        // reads it to pick the URL.
        Data.language = sharedPreferences.getString("Language","chinese");
        initUI();
    }

    @Override
    protected void onDestroy() {
        // After destroy the WebView must not be used again; onKeyDown relies on it only while the
        // activity is alive.
        super.onDestroy();
        //清除WebView
        ngfe_webview.removeAllViews();
        //销毁WebView
        ngfe_webview.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean is;
        // Back is consumed only while there is history; after two pages, the first press returns
        // to page one and the second goes to the default key handling.
        if ((keyCode==KeyEvent.KEYCODE_BACK) && ngfe_webview.canGoBack()){
            //按返回键返回上一个页面
            ngfe_webview.goBack();
            is = true;
        }else {
            is = super.onKeyDown(keyCode, event);
        }
        return is;
    }
}
