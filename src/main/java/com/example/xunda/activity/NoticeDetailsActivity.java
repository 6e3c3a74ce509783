/*
 * Shows a web page whose URL is passed in the "html5" extra, in a WebView with JavaScript enabled.
 * The title bar follows the page title, and link taps load inside the same view. Downloads are
 * handed to an ACTION_VIEW intent, and SSL errors cancel the load. The back key steps back through
 * the WebView history before falling through to the default handling. With no network, a toast is
 * shown and nothing is loaded.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.R;
import com.example.xunda.uitls.AlertWebChromeClient;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.NetUtils;
import com.kongzue.dialog.v3.WaitDialog;

/**
 * 公告详情
 *
 */
public class NoticeDetailsActivity extends BaseActivity {
    private TextView tv_title_name;
    /**
     * URL taken from the launching intent in onCreate; it must be set before initUI runs, since
     * initUI loads it.
     */
    String html5;
    private WebView wv_notice_deatil;

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.tzxq);
        wv_notice_deatil = (WebView) findViewById(R.id.wv_notice_deatil);
        wv_notice_deatil.getSettings().setJavaScriptEnabled(true);
        Common.webSetting(this, wv_notice_deatil);
        wv_notice_deatil.setWebChromeClient(new AlertWebChromeClient(this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Reads the title stored for the current history entry. If the list has no current
                // item, the header keeps its earlier text, which starts as the notice-details
                // string.
                WebBackForwardList mWebBackForwardList =
                        view.copyBackForwardList();
                WebHistoryItem mCurrentItem = mWebBackForwardList.getCurrentItem();
                if (mCurrentItem != null) {
                    String title2 = mCurrentItem.getTitle();
                    tv_title_name.setText(title2);
                }
            }
        });
        wv_notice_deatil.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes any WaitDialog once a page finishes loading.
                WaitDialog.dismiss();
            }

            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Cancelling makes any page with a certificate error fail to load, with nothing
                // shown to the user here.
                handler.cancel();
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView, so
                // the back key can return through it.
                view.loadUrl(url);
                return true;
            }
        });
        wv_notice_deatil.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                // The first callback argument is the download URL; it is passed to whatever app
                // handles ACTION_VIEW for it.
                Uri uri = Uri.parse(s);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        if (NetUtils.isConnected(this)) {
            wv_notice_deatil.loadUrl(html5);
        } else {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details);
        Intent intent = getIntent();
        html5 = intent.getStringExtra("html5");
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches child views before destroy so the WebView holds nothing further once the
        // activity is gone.
        wv_notice_deatil.removeAllViews();
        wv_notice_deatil.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the WebView has no history left, the key falls to the default handling, which
        // closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_notice_deatil.canGoBack()) {
            wv_notice_deatil.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
