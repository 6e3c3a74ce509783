/*
 * Shows the project-close requests as a list with two tabs, "submitted by me" and "awaiting my
 * approval", and opens a detail screen when a row is tapped. onCreate runs initView, initEvent and
 * initData in that order, so the views exist before listeners are attached and before the first
 * request. Each tab runs its own GET request through GetUtil, and the success callback replaces
 * both the list and the adapter. The list field is shared with the item-click handler, which turns
 * a row position into an id.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.ProjectAdjustAdapter;
import com.example.xunda.model.DealInfo;
import com.example.xunda.model.JsonDealData;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectCloseActivity extends BaseActivity {

    private LinearLayout ll_submit;
    private LinearLayout ll_approve;
    private TextView tv_approve;
    private TextView tv_submit;
    private ListView lv_list;
    /**
     * Rows from the most recent successful response, or null before the first one arrives; it is
     * set in the same callback as adapter, so adapter is non-null whenever list is.
     */
    private ArrayList<DealInfo> list;
    private ProjectAdjustAdapter adapter;

    /*
      需我审批的接口
     */
    private void getApprove() {
        GetUtil util = new GetUtil(ProjectCloseActivity.this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int rtnCode, String rtnData, String PostUrl) {
                JsonDealData jm = new JsonDealData();
                jm = new Gson().fromJson(rtnData, JsonDealData.class);
                // Only result == 1 is handled; any other result leaves the current list and
                // adapter as they were.
                if (jm.result == 1) {
                    list = jm.getData();
                    // A new adapter is built on every response instead of refilling the old one,
                    // so the list field and the adapter both come from this response.
                    adapter = new ProjectAdjustAdapter(ProjectCloseActivity.this, jm.getData());
                    lv_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onHttpError(int Erroy, int rtnCode, String rtnData) {
            }
        });
        HashMap<String, String> para = new HashMap<>();
        para.put("u_id", Data.u_id);
        para.put("pwd", Data.pwd);
        // Any language value other than "chinese" is sent as "en".
        if (Data.language.equals("chinese")) {
            para.put("lang", "cn");
        } else {
            para.put("lang", "en");
        }
        util.Get("AppClose-getNeedMyCloseList", para);
    }

    /*
    我提交的数据接口
     */
    private void getSubmit() {
        GetUtil util = new GetUtil(ProjectCloseActivity.this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int rtnCode, String rtnData, String PostUrl) {
                JsonDealData jm = new JsonDealData();
                jm = new Gson().fromJson(rtnData, JsonDealData.class);
                if (jm.result == 1) {
                    list = jm.getData();
                    adapter = new ProjectAdjustAdapter(ProjectCloseActivity.this, jm.getData());
                    lv_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onHttpError(int Erroy, int rtnCode, String rtnData) {
            }
        });
        HashMap<String, String> para = new HashMap<>();
        para.put("u_id", Data.u_id);
        para.put("pwd", Data.pwd);
        if (Data.language.equals("chinese")) {
            para.put("lang", "cn");
        } else {
            para.put("lang", "en");
        }

        util.Get("AppClose-getMyCloseList", para);
    }

    /**
     * The counts come from the launching intent and default to 0; a count of 0 or less keeps the
     * tab's layout text, so a value of 3 for "my" gives "我提交的(3)". The submitted tab is the
     * default, so its data is loaded first.
     */
    private void initData() {
        Intent intent = getIntent();
        int my = intent.getIntExtra("my", 0);
        int need = intent.getIntExtra("need", 0);
        if (my > 0) {
            tv_submit.setText("我提交的(" + my + ")");
        }
        if (need > 0) {
            tv_approve.setText("需我审批的(" + need + ")");
        }

        getSubmit();
    }

    private void initEvent() {
        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the rows from the previous tab before the new request returns keeps old
                // entries from showing under the new tab; the null check covers taps made before
                // any response has arrived.
                if (list !=null){
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                // The selected tab gets the filled background and white text, and the other tab
                // gets the outlined background and red (#dc0000) text; the approve handler below
                // swaps these.
                ll_submit.setBackgroundResource(R.mipmap.left);
                tv_submit.setTextColor(Color.parseColor("#ffffff"));
                ll_approve.setBackgroundResource(R.mipmap.phb_red_bk);
                tv_approve.setTextColor(Color.parseColor("#dc0000"));
                getSubmit();
            }
        });

        ll_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list !=null){
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                ll_submit.setBackgroundResource(R.mipmap.left_bk);
                tv_submit.setTextColor(Color.parseColor("#dc0000"));
                ll_approve.setBackgroundResource(R.mipmap.right);
                tv_approve.setTextColor(Color.parseColor("#ffffff"));
                getApprove();
            }
        });

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is used as an index into list, which holds the same response data
                // that was given to the adapter.
                if (list !=null) {
                    Intent intent = new Intent(ProjectCloseActivity.this, CloseApproveActivity.class);
                    // Only the row's id is passed; CloseApproveActivity reads it from the "id"
                    // extra.
                    intent.putExtra("id", list.get(i).getId());
                    startActivity(intent);
                }
            }
        });
    }

    private void initView() {
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.pro_close);
        TextView tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_right.setText(R.string.apply_close);
        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProjectCloseActivity.this, ApplyCloseActivity.class);
                startActivity(intent);
            }
        });
        // These lookups must run before initEvent and initData, which attach listeners to these
        // views and write to them.
        ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
        ll_approve = (LinearLayout) findViewById(R.id.ll_approve);
        tv_approve = (TextView) findViewById(R.id.tv_approve);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        lv_list = (ListView) findViewById(R.id.lv_list);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_adjust);
        initView();
        initEvent();
        initData();
    }
}
