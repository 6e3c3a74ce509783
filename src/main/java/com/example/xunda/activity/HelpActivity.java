/*
 * Opens the server help page "AppComm-help" through the WebViewActivity base.
 */
package com.example.xunda.activity;

import com.example.xunda.R;

/**
 * 帮助（服务器页面）
 */
public class HelpActivity extends WebViewActivity {

    @Override
    protected void load() {
        open(R.string.help, "AppComm-help");
    }
}
