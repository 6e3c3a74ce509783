/*
 * Plays the video whose location comes in the "path" string extra, with standard playback controls
 * and a back button that closes the screen.
 */
package com.example.xunda.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.xunda.R;

/**
 * 播放培训视频（extra path）
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.train);
        VideoView vv_video = (VideoView) findViewById(R.id.vv_video);
        vv_video.setMediaController(new MediaController(this));
        vv_video.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
        // start() is called straight after the URI is set; VideoView begins playback once the
        // source has been prepared.
        vv_video.start();
    }
}
