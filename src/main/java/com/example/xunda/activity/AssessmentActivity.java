/*
 * Opens the server page "AppComm-safety" plus the safety extra. The title is Note for "2",
 * Safety_kit for "3", and No_need for anything else.
 */
package com.example.xunda.activity;

import com.example.xunda.R;

/**
 * 安全锦囊（服务器页面）：extra safety 为"1"安全检查须知、"2"安全巡视说明、"3"巡视观察安全锦囊
 */
public class AssessmentActivity extends WebViewActivity {

    @Override
    protected void load() {
        String safety = getIntent().getStringExtra("safety");
        int title = "2".equals(safety) ? R.string.Note : "3".equals(safety) ? R.string.Safety_kit : R.string.No_need;
        open(title, "AppComm-safety" + safety);
    }
}
