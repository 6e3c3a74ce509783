/*
 * Shows one record's close details and lets the user confirm the close. The screen holds a web
 * page built by the server for the record, the reply text, and up to five reply photos. onCreate
 * binds the views, then wires the WebView and the submit button, then reads the "id" extra and
 * starts both the page load and the info request. That order matters because initData needs
 * webView to be bound and getInfo needs id to be set. Both HTTP calls go through GetUtil with the
 * language, user id, password and record id in the query string, and back presses step through web
 * history before leaving the screen.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.model.RedPointData;
import com.example.xunda.uitls.AlertWebChromeClient;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.WaitDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ObserveCloseActivity extends BaseActivity {
    private ImageView iv_one;
    private ImageView iv_two;
    private ImageView iv_three;
    private ImageView iv_four;
    private ImageView iv_five;
    private TextView et_content;
    private LinearLayout ll_four;
    private WebView webView;
    private LinearLayout ll_photo_show;
    /**
     * Record id from the launching intent, set in initData and read by getInfo and submit, so it
     * stays null until initData runs.
     */
    private String id;

    /**
     * Requests the close info for id; on result 1 the reply pictures go to setInfo and the reply
     * text into et_content. Any other result, or an HTTP error, leaves the views as the layout
     * defines them.
     */
    private void getInfo() {
        GetUtil getUtil = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int statusCode, String s, String url) {
                RedPointData redPointData = new Gson().fromJson(s, RedPointData.class);
                if (redPointData.result == 1) {
                    setInfo(redPointData.getData().getReply_pic());
                    et_content.setText(redPointData.getData().getReply_txt());
                }
            }

            @Override
            public void onHttpError(int i, int i1, String s) {

            }
        });
        // The params map stays empty and every value travels in the query string. lang is "cn"
        // only when Data.language equals "chinese"; any other value sends "en".
        LinkedHashMap params = new LinkedHashMap<>();
        if (Data.language.equals("chinese")) {
            getUtil.Get("AppOtO-getCloseInfo?lang=cn&u_id=" + Data.u_id + "&pwd=" + Data.pwd + "&id=" + id, params);
        } else {
            getUtil.Get("AppOtO-getCloseInfo?lang=en&u_id=" + Data.u_id + "&pwd=" + Data.pwd + "&id=" + id, params);
        }
    }

    private void initData() {
        // id is read before the page URL is built and before getInfo runs, since both append it. A
        // missing extra puts the text "null" into every URL by Java string concatenation.
        id = getIntent().getStringExtra("id");
        if (Data.language.equals("chinese")) {
            // The page address is Common.apiUri followed by the same style of query the HTTP calls
            // use, with the same lang choice.
            webView.loadUrl(Common.apiUri + "AppOtO-getModH5?lang=cn&u_id=" + Data.u_id + "&pwd=" + Data.pwd + "&id=" + id);
        } else {
            webView.loadUrl(Common.apiUri + "AppOtO-getModH5?lang=en&u_id=" + Data.u_id + "&pwd=" + Data.pwd + "&id=" + id);
        }
        getInfo();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initEvent() {
        // JavaScript and script-opened windows are enabled for the server page, and chrome events
        // go to AlertWebChromeClient.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new AlertWebChromeClient(this));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Dismisses a WaitDialog shown elsewhere once the page finishes loading; nothing
                // in this class shows one itself.
                WaitDialog.dismiss();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 拒绝无效证书
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed inside the page loads in this same WebView, which builds the
                // history that onKeyDown steps back through.
                view.loadUrl(url);
                return true;
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void initUI() {
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button also reports RESULT_OK, the same code a successful
                // submit returns.
                setResult(RESULT_OK);
                ObserveCloseActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.jcgb);
        et_content = (TextView) findViewById(R.id.et_content);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);
        ll_four = (LinearLayout) findViewById(R.id.ll_four);
        iv_four = (ImageView) findViewById(R.id.iv_four);
        iv_five = (ImageView) findViewById(R.id.iv_five);
        webView = (WebView) findViewById(R.id.webView);
        ll_photo_show = (LinearLayout) findViewById(R.id.ll_photo_show);
    }

    /**
     * Shows the reply photos. A null or empty list hides the whole photo row; otherwise each path
     * gets the Common.imgUri prefix and Glide loads the paths in order into iv_one to iv_five.
     */
    private void setInfo(ArrayList<String> data) {
        if (data == null || data.size() == 0) {
            ll_photo_show.setVisibility(View.GONE);
            return;
        }
        ll_photo_show.setVisibility(View.VISIBLE);
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            stringList.add(Common.imgUri + data.get(i));
        }
        // Slots are revealed cumulatively: n paths make slots two through n visible, and slot four
        // also needs its container ll_four shown. For example, three paths load into iv_one,
        // iv_two and iv_three and make the last two visible. Six or more paths match no branch, so
        // no image loads, and iv_one's visibility comes only from the layout.
        if (stringList.size() == 1) {
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(0))
                    .into(iv_one);
        } else if (stringList.size() == 2) {
            iv_two.setVisibility(View.VISIBLE);
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(0))
                    .into(iv_one);
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(1))
                    .into(iv_two);
        } else if (stringList.size() == 3) {
            iv_two.setVisibility(View.VISIBLE);
            iv_three.setVisibility(View.VISIBLE);
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(0))
                    .into(iv_one);
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(1))
                    .into(iv_two);
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(2))
                    .into(iv_three);
        } else if (stringList.size() == 4) {
            iv_two.setVisibility(View.VISIBLE);
            iv_three.setVisibility(View.VISIBLE);
            ll_four.setVisibility(View.VISIBLE);
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(0))
                    .into(iv_one);
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(1))
                    .into(iv_two);
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(2))
                    .into(iv_three);
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(3))
                    .into(iv_four);
        } else if (stringList.size() == 5) {
            iv_two.setVisibility(View.VISIBLE);
            iv_three.setVisibility(View.VISIBLE);
            ll_four.setVisibility(View.VISIBLE);
            iv_five.setVisibility(View.VISIBLE);
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(0))
                    .into(iv_one);
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(1))
                    .into(iv_two);
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(2))
                    .into(iv_three);
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(3))
                    .into(iv_four);
            Glide.with(ObserveCloseActivity.this)
                    .load(stringList.get(4))
                    .into(iv_five);
        }
    }

    /**
     * Sends the close confirmation for id. Only result 1 finishes the screen with RESULT_OK; any
     * other result or an HTTP error keeps it open with no message from this class.
     */
    private void submit() {
        GetUtil getUtil = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int statusCode, String s, String url) {
                JsonSubmitData submitData = new Gson().fromJson(s, JsonSubmitData.class);
                if (submitData.result == 1) {
                    setResult(RESULT_OK);
                    ObserveCloseActivity.this.finish();
                }
            }

            @Override
            public void onHttpError(int i, int i1, String s) {

            }
        });
        LinkedHashMap params = new LinkedHashMap<>();
        if (Data.language.equals("chinese")) {
            getUtil.Get("AppOtO-upClose?lang=cn&u_id=" + Data.u_id + "&pwd=" + Data.pwd + "&id=" + id, params);
        } else {
            getUtil.Get("AppOtO-upClose?lang=en&u_id=" + Data.u_id + "&pwd=" + Data.pwd + "&id=" + id, params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run first because initEvent and initData use the views it binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observe_close);
        initUI();
        initEvent();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // 返回上一页面
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
