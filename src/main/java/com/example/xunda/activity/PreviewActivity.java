/*
 * Shows one image full screen through Glide, loading whatever the preview_path extra holds, and
 * closes when the image is tapped.
 */
package com.example.xunda.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.xunda.R;

/**
 * 全屏查看图片：preview_path 为网址或本地路径/Uri，点击关闭
 */
public class PreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ImageView iv_preview = (ImageView) findViewById(R.id.iv_preview);
        Glide.with(this).load(getIntent().getStringExtra("preview_path")).into(iv_preview);
        // A tap anywhere on the image closes the screen.
        iv_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
