/*
 * Prepares an employee assessment in the shared Data.jsonNGFEData, then opens
 * StaffEvaluateActivity. With a position extra, it loads that saved draft from the "UserInfo"
 * preferences. Without one, it builds a new record from the intent extras and requests the
 * questions. Both request kinds go through get() and are handled in onHttpSuccess, which tells
 * them apart by action. Question data is copied into the shared record and flattened into one item
 * list, while a project list opens a picker whose choice is written into the record. Next goes on
 * only once questions are present.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.HttpResponse;
import com.example.xunda.model.JsonMakerData;
import com.example.xunda.model.JsonMakerInfo;
import com.example.xunda.model.JsonNGFEData;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.model.JsonPatrolQuestionChildrenContent;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.NetUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 员工评估：被评估人（成员列表）或草稿（extra "position"），选择项目，取评估题目后进入 StaffEvaluateActivity
 */
public class GoEvaluateActivity extends BaseActivity implements View.OnClickListener, HttpCallback {

    private TextView tv_project, tv_address;
    /**
     * Last fetched project list. Picker rows map to it by index.
     */
    private List<JsonMakerInfo> projects;
    private PopupWindow popupWindow_project;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_evaluate);
        Intent intent = getIntent();
        // Kept in Data.position; null means a new assessment.
        Data.position = intent.getStringExtra("position");
        if (Data.position != null) {
            SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
            // Drafts are a JSON list stored under the key "saveDataList". The position extra is
            // parsed as an index into it, so it must be a numeric string within range.
            JsonSaveDataList saved = gson.fromJson(sp.getString("saveDataList", ""), JsonSaveDataList.class);
            Data.jsonNGFEData = saved.saveDataList.get(Integer.parseInt(Data.position)).getJsonNGFEData();
        } else {
            Data.jsonNGFEData = new JsonNGFEData();
            // The start time uses the yyyy-MM-dd HH:mm:ss pattern in the device's default time
            // zone.
            Data.jsonNGFEData.setAddtime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            Data.jsonNGFEData.setAssessed_to(intent.getStringExtra("assessed_to"));
            Data.jsonNGFEData.setAssessed_name(intent.getStringExtra("name"));
            Data.jsonNGFEData.setAssessed_company(intent.getStringExtra("company"));
            Data.jsonNGFEData.setAssessed_department(intent.getStringExtra("department"));
            Data.jsonNGFEData.setAssessed_id(intent.getStringExtra("assessed_id"));
            // 被评估人作为 tid 随评估表头提交
            Data.jsonNGFEData.setTid(intent.getStringExtra("assessed_id"));
            get("AppNGFE-getQuestion");
        }
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.ygpg);
        ((TextView) findViewById(R.id.tv_name)).setText(getString(R.string.pgdx) + Data.jsonNGFEData.getAssessed_name());
        // The ID number is shown only when the idc extra is present, passed through Common.HideID.
        if (intent.getStringExtra("idc") != null) {
            ((TextView) findViewById(R.id.tv_idc)).setText(Common.HideID(intent.getStringExtra("idc")));
        }
        ((TextView) findViewById(R.id.tv_company)).setText(Data.jsonNGFEData.getAssessed_company());
        ((TextView) findViewById(R.id.tv_department)).setText(Data.jsonNGFEData.getAssessed_department());
        ((TextView) findViewById(R.id.tv_assessed_to)).setText(Data.jsonNGFEData.getAssessed_to());
        tv_project = (TextView) findViewById(R.id.tv_project);
        tv_address = (TextView) findViewById(R.id.tv_address);
        // For a draft these labels show the saved project, and they change whenever a project is
        // picked.
        tv_project.setText(Data.jsonNGFEData.getProject_name());
        tv_address.setText(Data.jsonNGFEData.getProject_address());
        findViewById(R.id.ll_project).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    private void get(String action) {
        // Without a connection no request is sent. The user gets a toast and has to try again.
        if (!NetUtils.isConnected(this)) {
            Toast.makeText(this, R.string.network, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        map.put("lang", Data.language.equals("chinese") ? "cn" : "en");
        new GetUtil(this, this).Get(action, map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_project:
                get("AppNGFE-getProjectList");
                break;
            // Next fetches the questions again while the list is still null, for example after a
            // failed first request. The user then has to tap again once they have arrived.
            case R.id.btn_next:
                // 题目未取到时不能进入评估
                if (Data.jsonNGFEData.getQuestionList() == null) {
                    get("AppNGFE-getQuestion");
                } else {
                    startActivity(new Intent(this, StaffEvaluateActivity.class));
                }
                break;
        }
    }

    @Override
    public void onHttpSuccess(int code, String response, String action) {
        // The action tells the replies apart. Any action other than the question request is
        // treated as a project list.
        if ("AppNGFE-getQuestion".equals(action)) {
            HttpResponse<JsonNGFEData> data = gson.fromJson(response, new TypeToken<HttpResponse<JsonNGFEData>>() {
            }.getType());
            // A result of 1 means success. Only the fields below are copied, so values already set
            // from the intent or the draft stay.
            if (data.getResult() == 1) {
                JsonNGFEData question = data.getData();
                Data.jsonNGFEData.setPatrol_id(question.getPatrol_id());
                Data.jsonNGFEData.setHigh_day(question.getHigh_day());
                Data.jsonNGFEData.setMid_day(question.getMid_day());
                Data.jsonNGFEData.setLow_day(question.getLow_day());
                // 第一步：注意事项；第二步：评估题目（三级展开后逐条上传）
                Data.jsonNGFEData.setPatrolQuestionItemList(question.getPatrolQuestionItemList());
                // careful_count is the number of notice items.
                Data.jsonNGFEData.setCareful_count(question.getPatrolQuestionItemList().size());
                Data.jsonNGFEData.setQuestionList(question.getQuestionList());
                List<JsonPatrolQuestionItem> evItemList = new ArrayList<>();
                // Flattens three levels, question then Sub then Item, into one list. For example,
                // two questions with two subs of three items each give 12 items and an
                // evalute_count of 12.
                for (JsonPatrolQuestion patrolQuestion : question.getQuestionList()) {
                    for (JsonPatrolQuestionChildrenContent sub : patrolQuestion.Sub) {
                        evItemList.addAll(sub.Item);
                    }
                }
                Data.jsonNGFEData.setEvItemList(evItemList);
                Data.jsonNGFEData.setEvalute_count(evItemList.size());
            } else {
                Toast.makeText(this, data.getMsg(), Toast.LENGTH_SHORT).show();
            }
        } else {
            JsonMakerData data = gson.fromJson(response, JsonMakerData.class);
            // A missing data list gets the same toast as a failed result.
            if (data.result == 1 && data.getData() != null) {
                projects = data.getData();
                showProjects();
            } else {
                Toast.makeText(this, R.string.project_, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onHttpError(int code, int errorCode, String msg) {
        // Request errors of either kind only show the message.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * names is built in list order, so a tapped row's position indexes projects directly.
     */
    private void showProjects() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = (ListView) view.findViewById(R.id.lv_choice);
        String[] names = new String[projects.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = projects.get(i).getName();
        }
        lv_choice.setAdapter(new PopupWindowAdapter(this, names));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsonMakerInfo project = projects.get(position);
                // Project id, name, address and ty go into the shared record, and the two labels
                // are updated to match.
                Data.jsonNGFEData.setProject_id(project.getId());
                Data.jsonNGFEData.setProject_name(project.getName());
                Data.jsonNGFEData.setProject_address(project.getAddress());
                Data.jsonNGFEData.setProject_type(project.getTy());
                tv_project.setText(project.getName());
                tv_address.setText(project.getAddress());
                popupWindow_project.dismiss();
            }
        });
        // The window is created first, then made focusable and given a background before it is
        // shown at the bottom.
        popupWindow_project = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_project.setFocusable(true);
        popupWindow_project.setBackgroundDrawable(new ColorDrawable(0x7DC0C0C0));
        popupWindow_project.showAtLocation(tv_project, Gravity.BOTTOM, 0, 0);
    }
}
