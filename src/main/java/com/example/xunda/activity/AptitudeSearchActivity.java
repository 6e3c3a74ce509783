/*
 * Shows a server-rendered qualification search page in a WebView. onCreate loads the saved
 * Language preference into Data.language, then initUI sets up the WebView and loads
 * AppSelect-aptitude with lang, pwd and u_id in the query string. Page titles replace the header
 * text, links open in the same WebView, and the back key walks the web history before closing the
 * screen.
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

public class AptitudeSearchActivity extends BaseActivity {
    private TextView tv_title_name;
    private WebView honor_wb;///网页视图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aptitude_search);

        //1、接收数据
        SharedPreferences pref = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Defaults to chinese when no preference is saved; the value decides between lang=cn and
        // lang=en below.
        Data.language = pref.getString("Language", "chinese");

        initUI();
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {

        ((LinearLayout)findViewById(R.id.ll_title_go_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        honor_wb = (WebView) findViewById(R.id.honor_wb);
        tv_title_name.setText(R.string.zzcx);

        // 启用javascript
        honor_wb.getSettings().setJavaScriptEnabled(true);
        Common.webSetting(this, honor_wb);
        honor_wb.setWebChromeClient(new AlertWebChromeClient(this){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title comes from the current back-forward item rather than the title
                // argument; it stays unchanged when there is no current item.
                WebHistoryItem currentItem = view.copyBackForwardList()
                        .getCurrentItem();
                if (currentItem != null)
                    tv_title_name.setText(currentItem.getTitle());
            }
        });
        honor_wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes any WaitDialog once a page finishes loading.
                WaitDialog.dismiss();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 证书无效时拒绝加载
                handler.cancel();
            }
        });

        // Without a connection nothing is loaded and only a toast is shown.
        if (NetUtils.isConnected(this)) {
            if (Data.language.equals("chinese")) {
                honor_wb.loadUrl(Common.apiUri + "AppSelect-aptitude?lang=cn&pwd=" + Data.pwd + "&u_id=" + Data.u_id);
            } else {
                honor_wb.loadUrl(Common.apiUri + "AppSelect-aptitude?lang=en&pwd=" + Data.pwd + "&u_id=" + Data.u_id);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, so the WebView releases its views and resources
        // when the screen goes away.
        honor_wb.removeAllViews();
        honor_wb.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**
         * 复写此方法获得当前webView页是否还有下一页，如果有点击返回键则返回上一页
         */
        boolean backFlag = false;
        // Back goes to the previous web page when there is one; otherwise the default handling
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && honor_wb.canGoBack()) {
            honor_wb.goBack();
            backFlag = true;
        } else {
            backFlag = super.onKeyDown(keyCode, event);
        }
        return backFlag;
    }
}
