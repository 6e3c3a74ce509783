/*
 * Read-only follow-up view built on AssessDetailsActivity. The parent reads the record from the
 * extra named by extra(), while this class only replaces the title and sets RESULT_OK up front.
 */
package com.example.xunda.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.example.xunda.R;

/**
 * 安全巡查跟进：只读显示所给记录（同 SafePatrolActivityGB，但不能关闭），返回 RESULT_OK
 */
public class SafePatrolActivityGJ extends AssessDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after the parent's setup, so leaving by any route reports RESULT_OK.
        setResult(RESULT_OK);
        ((TextView) findViewById(R.id.tv_title_name)).setText(title());
    }

    @Override
    protected String extra() {
        return "safePatrolInfo";
    }

    /**
     * Subclasses override this to change the title.
     */
    protected int title() {
        return R.string.aqxs;
    }
}
