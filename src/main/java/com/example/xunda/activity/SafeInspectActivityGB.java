package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.adapter.SafeInspectGBAdapter;
import com.example.xunda.model.JsonAnswerItem;
import com.example.xunda.model.JsonPendingDetailInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 安全检查关闭：extra safeInspectInfo 为检查详情（JSON）；状态为"2"时可关闭，仍有未整改项时不能关闭
 */
public class SafeInspectActivityGB extends BaseActivity implements HttpCallback, ListItemClickHelp {

    private JsonPendingDetailInfo safeInspectInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_patrol_activity_gb);
        safeInspectInfo = new Gson().fromJson(getIntent().getStringExtra("safeInspectInfo"), JsonPendingDetailInfo.class);
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.jcgb);

        View headView = LayoutInflater.from(this).inflate(R.layout.view_header_close_safepatrol, null, false);
        View footView = LayoutInflater.from(this).inflate(R.layout.view_footer_close, null, false);
        ((TextView) headView.findViewById(R.id.tv_name)).setText(safeInspectInfo.getSubmit_name());
        ((TextView) headView.findViewById(R.id.tv_time)).setText(safeInspectInfo.getAddtime().split(" ")[0]);
        ((TextView) headView.findViewById(R.id.tv_object)).setText(safeInspectInfo.getMod_name());
        ((TextView) headView.findViewById(R.id.tv_project)).setText(safeInspectInfo.getProject_name());
        ((TextView) headView.findViewById(R.id.tv_place)).setText(safeInspectInfo.getProject_Address());
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.addHeaderView(headView);
        lv_list.addFooterView(footView);

        Button btn_close = (Button) footView.findViewById(R.id.btn_close);
        btn_close.setVisibility(safeInspectInfo.getStatus().equals("2") ? View.VISIBLE : View.GONE);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        // 服务器给的是相对路径
        for (JsonAnswerItem answer : safeInspectInfo.getAnswer()) {
            answer.setPic(prefix(answer.getPic()));
            answer.setSubmit_Pic(prefix(answer.getSubmit_Pic()));
        }
        lv_list.setAdapter(new SafeInspectGBAdapter(this, safeInspectInfo, this));
    }

    private static List<String> prefix(List<String> paths) {
        List<String> list = new ArrayList<>();
        for (String path : paths) {
            list.add(Common.imgUri + path);
        }
        return list;
    }

    private void close() {
        if (!NetUtils.isConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
            return;
        }
        for (JsonAnswerItem answer : safeInspectInfo.getAnswer()) {
            if ("2".equals(answer.getSubmit_Status())) {
                Toast.makeText(this, getResources().getString(R.string.still), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        map.put("si_id", safeInspectInfo.getId());
        map.put("ty", "1");
        new PostUtil(this, this).Post("AppHandle-closeMySafeIns?lang=" + (Data.language.equals("chinese") ? "cn" : "en"), map);
    }

    @Override
    public void onHttpSuccess(int requestCode, String response, String tag) {
        JsonSubmitData jsonSubmitData = new Gson().fromJson(response, JsonSubmitData.class);
        if (jsonSubmitData.result == 1) {
            Toast.makeText(this, getResources().getString(R.string.Closed), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, jsonSubmitData.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHttpError(int requestCode, int responseCode, String tag) {
    }

    /** 预览点击的检查照片或整改照片 */
    @Override
    public void onItemClick(View item, View widget, int position, int id) {
        JsonAnswerItem answer = safeInspectInfo.getAnswer().get(position);
        String path;
        switch (id) {
            case R.id.iv_camera_one:
                path = answer.getPic().get(0);
                break;
            case R.id.iv_camera_two:
                path = answer.getPic().get(1);
                break;
            case R.id.iv_camera_three:
                path = answer.getPic().get(2);
                break;
            case R.id.iv_camera_one_improve:
                path = answer.getSubmit_Pic().get(0);
                break;
            case R.id.iv_camera_two_improve:
                path = answer.getSubmit_Pic().get(1);
                break;
            default:
                path = answer.getSubmit_Pic().get(2);
                break;
        }
        startActivity(new Intent(this, PreviewActivity.class).putExtra("preview_path", path));
    }
}
