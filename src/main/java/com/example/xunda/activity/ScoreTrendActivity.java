/*
 * Shows a server-rendered ranking page for the record passed in the "id" extra inside a WebView
 * with JavaScript turned on. onCreate reads the id before initUI runs, because initUI sets up the
 * title bar and the WebView's clients and then starts the first load with that id. The header
 * starts as a fixed string and is then replaced by each loaded page's title. The back key walks
 * the WebView history before leaving, and onDestroy tears the WebView down.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.kongzue.dialog.v3.WaitDialog;

public class ScoreTrendActivity extends BaseActivity {

    private TextView tv_title_name;
    /**
     * Created in initUI and destroyed in onDestroy; onKeyDown also reads it, so it must exist
     * before any key event arrives.
     */
    private WebView wv_score;
    private String id;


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
        tv_title_name.setText(R.string.dfqs);
        wv_score = (WebView) findViewById(R.id.wv_score);
        wv_score.getSettings().setJavaScriptEnabled(true);
        Common.webSetting(this, wv_score);
        wv_score.setWebChromeClient(new AlertWebChromeClient(this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Takes the title from the current history entry rather than the title argument; a
                // null entry leaves the header text unchanged.
                WebBackForwardList mWebBackForwardList = view.copyBackForwardList();
                WebHistoryItem item = mWebBackForwardList.getCurrentItem();
                if (item != null) {
                    String mtitle = item.getTitle();
                    tv_title_name.setText(mtitle);
                }
            }
        });
        wv_score.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WaitDialog.dismiss();
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel(); //证书校验失败时拒绝加载
            }

            // Loads every clicked link in this same WebView and returns true, so navigation stays
            // inside it and the back key can step through it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        if (NetUtils.isConnected(this)) {
            // The lang parameter is cn only when Data.language is exactly "chinese"; any other
            // value sends en. The request also carries the stored user id and password and the
            // record id.
            if (Data.language.equals("chinese")) {
                wv_score.loadUrl(Common.apiUri + "AppSelect-getNgfeRanking?lang=cn&u_id=" + Data.u_id + "&pwd=" + Data.pwd + "&id=" + id);
            } else {
                wv_score.loadUrl(Common.apiUri + "AppSelect-getNgfeRanking?lang=en&u_id=" + Data.u_id + "&pwd=" + Data.pwd + "&id=" + id);
            }

        } else {
            Toast.makeText(this,R.string.network,Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_trend);
        id = getIntent().getStringExtra("id");
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wv_score.removeAllViews();
        wv_score.destroy();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back first pops the WebView history; only when there is nothing to go back to does the
        // activity handle the key and close.
        if ((keyCode== KeyEvent.KEYCODE_BACK)&&wv_score.canGoBack()){
            wv_score.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
