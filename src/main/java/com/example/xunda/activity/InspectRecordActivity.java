/*
 * Opens the server page "AppSelect-myInspect" under the my-record title through WebViewActivity.
 */
package com.example.xunda.activity;

import com.example.xunda.R;

/**
 * 我的检查记录（服务器页面）
 */
public class InspectRecordActivity extends WebViewActivity {

    @Override
    protected void load() {
        open(R.string.my_record, "AppSelect-myInspect");
    }
}
