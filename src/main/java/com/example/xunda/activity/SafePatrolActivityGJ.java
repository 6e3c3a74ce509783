package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.adapter.SafeInspectGBAdapter;
import com.example.xunda.model.JsonAnswerItem;
import com.example.xunda.model.JsonPendingDetailInfo;
import com.example.xunda.uitls.Common;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全巡查跟进：只读显示所给记录（同 SafePatrolActivityGB，但不能关闭），返回 RESULT_OK
 */
public class SafePatrolActivityGJ extends BaseActivity implements ListItemClickHelp {

    private JsonPendingDetailInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_patrol_activity_gb);
        setResult(RESULT_OK);
        info = new Gson().fromJson(getIntent().getStringExtra(extra()), JsonPendingDetailInfo.class);
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(title());
        View head = LayoutInflater.from(this).inflate(R.layout.view_header_close_safepatrol, null, false);
        ((TextView) head.findViewById(R.id.tv_name)).setText(info.getSubmit_name());
        ((TextView) head.findViewById(R.id.tv_time)).setText(info.getAddtime());
        ((TextView) head.findViewById(R.id.tv_object)).setText(info.getMod_name());
        ((TextView) head.findViewById(R.id.tv_project)).setText(info.getProject_name());
        ((TextView) head.findViewById(R.id.tv_place)).setText(info.getProject_Address());
        for (JsonAnswerItem answer : info.getAnswer()) {
            answer.setPic(full(answer.getPic()));
            answer.setSubmit_Pic(full(answer.getSubmit_Pic()));
        }
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.addHeaderView(head);
        lv_list.setAdapter(new SafeInspectGBAdapter(this, info, this));
    }

    protected String extra() {
        return "safePatrolInfo";
    }

    protected int title() {
        return R.string.aqxs;
    }

    private static List<String> full(List<String> paths) {
        List<String> list = new ArrayList<>();
        for (String path : paths) {
            list.add(Common.imgUri + path);
        }
        return list;
    }

    @Override
    public void onItemClick(View item, View widget, int position, int id) {
        JsonAnswerItem answer = info.getAnswer().get(position);
        int[] ids = {R.id.iv_camera_one, R.id.iv_camera_two, R.id.iv_camera_three,
                R.id.iv_camera_one_improve, R.id.iv_camera_two_improve, R.id.iv_camera_three_improve};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                List<String> pics = i < 3 ? answer.getPic() : answer.getSubmit_Pic();
                startActivity(new Intent(this, PreviewActivity.class).putExtra("preview_path", pics.get(i % 3)));
            }
        }
    }
}
