/*
 * Shows an assessment record read-only as a list with a header. If the intent carries JSON under
 * the name given by extra(), that JSON is parsed and shown at once. Otherwise getNgfeInfo is
 * requested with the ngfe_id and id extras. A successful reply also puts the score in the title
 * bar and links it to ScoreTrendActivity. show() fills the header, turns each answer's photo paths
 * into full addresses, runs initFooter() and then attaches SafeInspectGBAdapter. Subclasses
 * override extra() and initFooter(). Photo taps come back through onItemClick.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.adapter.SafeInspectGBAdapter;
import com.example.xunda.model.JsonAnswerItem;
import com.example.xunda.model.JsonPendingDetailData;
import com.example.xunda.model.JsonPendingDetailInfo;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评估详情（只读）：已评估成员的历史评估（extra "ngfe_id"、"id"），得分显示在标题右侧，点得分打开该成员的得分趋势；
 * 所给记录（extra() 名下的 JSON）也在此显示：NGFE 关闭、跟进页面在此基础上加底部操作，安全巡查跟进只读显示
 */
public class AssessDetailsActivity extends BaseActivity implements HttpCallback, ListItemClickHelp {

    /**
     * Order matters here: onItemClick uses an index i below 3 to read getPic() and any other index
     * to read getSubmit_Pic(), taking entry i % 3 in both cases.
     */
    private static final int[] PHOTOS = {R.id.iv_camera_one, R.id.iv_camera_two, R.id.iv_camera_three,
            R.id.iv_camera_one_improve, R.id.iv_camera_two_improve, R.id.iv_camera_three_improve};
    /**
     * Record currently shown. show() sets it and onItemClick reads it to find the tapped answer.
     */
    protected JsonPendingDetailInfo info;
    protected ListView lv_list;
    protected SafeInspectGBAdapter adapter;
    protected Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_patrol_activity_gb);
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回也让上一页刷新
                setResult(RESULT_OK);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.ngfe);
        lv_list = (ListView) findViewById(R.id.lv_list);
        // A JSON extra skips the network request entirely, so that path never shows a score.
        String json = getIntent().getStringExtra(extra());
        if (json != null) {
            show(gson.fromJson(json, JsonPendingDetailInfo.class));
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("u_id", Data.u_id);
            map.put("pwd", Data.pwd);
            // Any language other than "chinese" is sent as "en".
            map.put("lang", Data.language.equals("chinese") ? "cn" : "en");
            map.put("ngfe_id", getIntent().getStringExtra("ngfe_id"));
            map.put("id", getIntent().getStringExtra("id"));
            new GetUtil(this, this).Get("AppNGFE-getNgfeInfo", map);
        }
    }

    /** 所给记录的 extra 名 */
    protected String extra() {
        return "ngfeInfo";
    }

    /**
     * Expects the record's answers and their photo lists to be non-null, because every answer is
     * walked and rewritten below.
     */
    protected void show(JsonPendingDetailInfo info) {
        this.info = info;
        View headView = LayoutInflater.from(this).inflate(R.layout.view_header_close_safepatrol, null, false);
        ((TextView) headView.findViewById(R.id.tv_name)).setText(info.getSubmit_name());
        ((TextView) headView.findViewById(R.id.tv_time)).setText(info.getAddtime().split(" ")[0]);
        ((TextView) headView.findViewById(R.id.tv_object)).setText(info.getMod_name());
        ((TextView) headView.findViewById(R.id.tv_project)).setText(info.getProject_name());
        ((TextView) headView.findViewById(R.id.tv_place)).setText(info.getProject_Address());
        lv_list.addHeaderView(headView);
        // 图片路径补全为完整地址
        for (JsonAnswerItem answer : info.getAnswer()) {
            // The answers are rewritten in place on the record, so both the adapter and the
            // preview read full addresses.
            answer.setPic(fullPaths(answer.getPic()));
            answer.setSubmit_Pic(fullPaths(answer.getSubmit_Pic()));
        }
        // Runs before setAdapter, so any footer a subclass adds is already in place when the
        // adapter is attached.
        initFooter();
        adapter = new SafeInspectGBAdapter(this, info, this);
        lv_list.setAdapter(adapter);
    }

    /** 底部操作，只读详情没有 */
    protected void initFooter() {
    }

    /**
     * Builds a new list with Common.imgUri put in front of each path. An empty input gives an
     * empty list.
     */
    private static List<String> fullPaths(List<String> paths) {
        List<String> list = new ArrayList<>();
        for (String path : paths) {
            list.add(Common.imgUri + path);
        }
        return list;
    }

    @Override
    public void onHttpSuccess(int code, String response, String action) {
        JsonPendingDetailData data = gson.fromJson(response, JsonPendingDetailData.class);
        // A result of 1 means success. Any other result only shows the server message, and nothing
        // is displayed.
        if (data.result == 1) {
            ((TextView) findViewById(R.id.tv_title_right)).setText(data.getData().getScore());
            findViewById(R.id.tv_title_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trend page receives the same id extra that this screen was opened with.
                    startActivity(new Intent(AssessDetailsActivity.this, ScoreTrendActivity.class).putExtra("id", getIntent().getStringExtra("id")));
                }
            });
            // Only this server path gets the clickable score. show() then builds the list the same
            // way as in the JSON path.
            show(data.getData());
        } else {
            Toast.makeText(this, data.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHttpError(int code, int errorCode, String msg) {
    }

    /** 点照片预览：前三个是问题照片，后三个是整改照片 */
    @Override
    public void onItemClick(View item, View widget, int position, int id) {
        for (int i = 0; i < PHOTOS.length; i++) {
            if (PHOTOS[i] == id) {
                JsonAnswerItem answer = info.getAnswer().get(position);
                Intent intent = new Intent(this, PreviewActivity.class);
                // Example: a tap on iv_camera_two_improve matches PHOTOS index 4, which is not
                // below 3, so the preview opens getSubmit_Pic().get(1).
                intent.putExtra("preview_path", (i < 3 ? answer.getPic() : answer.getSubmit_Pic()).get(i % 3));
                startActivity(intent);
            }
        }
    }
}
