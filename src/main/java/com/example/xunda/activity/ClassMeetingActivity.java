/*
 * Hosts one meeting fragment at a time in fl_meeting, switched by the two tabs through
 * showMeeting. A tap on the tab already shown is ignored. The starting type comes from
 * meetingtype: "7" opens maintenance and any other value, null included, opens installation. A
 * draft (position extra present) hides the type tabs. For a new meeting, every switch replaces
 * Data.projectData with an empty JsonProjectData.
 */
package com.example.xunda.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.fragment.InstallMeetingFragment;
import com.example.xunda.fragment.MaintenanceMeetingFragment;
import com.example.xunda.model.JsonProjectData;
import com.example.xunda.uitls.Data;

/**
 * 班前会：安装会议或维保会议。草稿（extra position）按 meetingtype "4"/"7" 只打开所属的会议；
 * 新会议可在两者间切换。两个会议页都响应 ThreeEvent，所以同时只留一个。
 */
public class ClassMeetingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_install, tv_maintenance;
    private Boolean maintenance;//当前显示的会议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_meeting);
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.bqh);
        findViewById(R.id.ll_title_go_back).setOnClickListener(this);
        tv_install = (TextView) findViewById(R.id.tv_install);
        tv_maintenance = (TextView) findViewById(R.id.tv_maintenance);
        tv_install.setOnClickListener(this);
        tv_maintenance.setOnClickListener(this);
        if (getIntent().getStringExtra("position") != null) {
            findViewById(R.id.ll_meeting_type).setVisibility(View.GONE);
        }
        showMeeting("7".equals(getIntent().getStringExtra("meetingtype")));
    }

    private void showMeeting(boolean wb) {
        // maintenance is null before the first call, so the first call always builds a fragment.
        if (maintenance != null && maintenance == wb) {
            return;
        }
        maintenance = wb;
        // On a new meeting, changing type throws away whatever was entered in the shared data for
        // the other type.
        if (getIntent().getStringExtra("position") == null) {
            // 新会议从空白数据开始（草稿由项目信息页读出）
            Data.projectData = new JsonProjectData();
        }
        tv_install.setTextColor(Color.parseColor(wb ? "#333333" : "#235677"));
        tv_maintenance.setTextColor(Color.parseColor(wb ? "#235677" : "#333333"));
        // replace removes the previous fragment, so only one meeting page is attached at any time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_meeting, wb ? new MaintenanceMeetingFragment() : new InstallMeetingFragment())
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_go_back:
                finish();
                break;
            case R.id.tv_install:
                showMeeting(false);
                break;
            case R.id.tv_maintenance:
                showMeeting(true);
                break;
        }
    }
}
