/*
 * Shows a single push message by filling the title and content views from the notification title
 * and alert extras of the launching intent.
 */
package com.example.xunda.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.xunda.R;

/**
 * 推送消息（MyReceiver 转来的推送内容）
 */
public class MyNewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_news);
        // The back arrow just closes this screen and sets no result.
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.my_news);
        ((TextView) findViewById(R.id.tv_news_title)).setText(getIntent().getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
        ((TextView) findViewById(R.id.tv_news_content)).setText(getIntent().getStringExtra("cn.jpush.android.ALERT"));
    }
}
