/*
 * Opens a server page in WebViewActivity, passing open() the title resource and the
 * AppSelect-myedu action.
 */
package com.example.xunda.activity;

import com.example.xunda.R;

/**
 * 我的三级教育记录（服务器页面）
 */
public class ThreeLevelsActivity extends WebViewActivity {

    @Override
    protected void load() {
        open(R.string.three_levels, "AppSelect-myedu");
    }
}
