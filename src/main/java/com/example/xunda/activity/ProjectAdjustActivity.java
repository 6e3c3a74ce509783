/*
 * Shows an adjustment screen with two tabs: items the user submitted and items awaiting the user's
 * approval. onCreate binds the views, attaches the listeners and then loads the submitted tab.
 * Each tab click clears the current rows, restyles both tabs and asks the server for its own list.
 * A successful reply replaces the shared list and adapter. Tapping a row opens
 * AdjustApproveActivity for that row's id.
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

public class ProjectAdjustActivity extends BaseActivity{
    private LinearLayout ll_submit,ll_approve;
    private TextView tv_approve,tv_submit;
    private ListView lv_list;
    /**
     * Rows from the last successful reply. It is assigned in the same callback as adapter, so
     * adapter is non-null whenever list is, which the click handlers rely on.
     */
    private ArrayList<DealInfo> list;
    private ProjectAdjustAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_adjust);

        // Views must be bound before listeners are attached and before initData writes tab labels
        // or starts a fetch that touches lv_list.
        initView();
        initEvent();
        initData();
    }

    private void initData(){
        Intent intent = getIntent();
        // Counts passed by the caller. With my=3 the tab reads "我提交的(3)"; a missing or zero extra
        // leaves the layout's own label.
        int my = intent.getIntExtra("my",0);
        int need = intent.getIntExtra("need",0);
        if(my>0){
            tv_submit.setText("我提交的("+my+")");
        }
        if(need>0){
            tv_approve.setText("需我审批的("+need+")");
        }
        // The screen opens on the submitted tab, matching the styling that the submit click
        // handler applies.
        getSubmit();

    }

    private void initEvent(){
        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old rows are dropped before the new request so the other tab's entries are
                // not shown while the request runs; on the first load list is still null and this
                // is skipped.
                if(list!=null){
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                // The chosen tab gets white text and the other tab red text, with the backgrounds
                // swapped to match.
                ll_submit.setBackgroundResource(R.mipmap.left);
                tv_submit.setTextColor(Color.parseColor("#ffffff"));
                ll_approve.setBackgroundResource(R.mipmap.phb_red_bk);
                tv_approve.setTextColor(Color.parseColor("#dc0000"));
                getSubmit();
            }
        });

        ll_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list!=null){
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list, which holds the rows of the tab currently shown.
                if(list!=null){
                    Intent intent = new Intent(ProjectAdjustActivity.this,AdjustApproveActivity.class);
                    intent.putExtra("id",list.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    private void initView(){
        LinearLayout back = (LinearLayout)findViewById(R.id.ll_title_go_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView)findViewById(R.id.tv_title_name);
        title.setText(R.string.adjust);
        TextView rightBut = (TextView)findViewById(R.id.tv_title_right);
        rightBut.setText(R.string.apply_adjust);
        // The title bar's right button opens the screen for filing a new adjustment.
        rightBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProjectAdjustActivity.this,ApplyAdjustActivity.class);
                startActivity(intent);
            }
        });

        ll_submit = (LinearLayout)findViewById(R.id.ll_submit);
        ll_approve = (LinearLayout)findViewById(R.id.ll_approve);
        tv_approve = (TextView)findViewById(R.id.tv_approve);
        tv_submit = (TextView)findViewById(R.id.tv_submit);
        lv_list = (ListView)findViewById(R.id.lv_list);
    }

    private void getSubmit(){
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onHttpSuccess(int reqType, String json, String message) {
                JsonDealData listData = new JsonDealData();
                listData = new Gson().fromJson(json, JsonDealData.class);
                // Only result 1 installs new rows; any other result, or an HTTP error, leaves the
                // list as the click handler cleared it.
                if (listData.result == 1) {
                    list = listData.getData();
                    // A new adapter is built for each reply, so no earlier adapter state carries
                    // over between tabs.
                    adapter = new ProjectAdjustAdapter(ProjectAdjustActivity.this,listData.getData());
                    lv_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onHttpError(int reqType, int errorCode, String message) {

            }
        };

        GetUtil getUtil = new GetUtil(ProjectAdjustActivity.this,callback);
        // Every request sends the stored user id and password plus a language code.
        final HashMap<String, String> map = new HashMap<>();
        map.put("u_id",Data.u_id);
        map.put("pwd",Data.pwd);
        // Any language setting other than "chinese" is sent as "en".
        if(Data.language.equals("chinese")){
            map.put("lang","cn");
        }else{
            map.put("lang","en");
        }
        // The server action name selects the submitted-items list; getApprove differs only in this
        // name.
        getUtil.Get("AppDebug-getMyDebugList",map);
    }


    private void getApprove(){
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onHttpSuccess(int reqType, String json, String message) {
                JsonDealData listData = new JsonDealData();
                listData = new Gson().fromJson(json, JsonDealData.class);
                if (listData.result == 1) {
                    list = listData.getData();
                    adapter = new ProjectAdjustAdapter(ProjectAdjustActivity.this,listData.getData());
                    lv_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onHttpError(int reqType, int errorCode, String message) {

            }
        };

        GetUtil getUtil = new GetUtil(ProjectAdjustActivity.this,callback);
        final HashMap<String, String> map = new HashMap<>();
        map.put("u_id",Data.u_id);
        map.put("pwd",Data.pwd);
        if(Data.language.equals("chinese")){
            map.put("lang","cn");
        }else{
            map.put("lang","en");
        }
        // Same request as getSubmit, asking for the items that need this user's approval.
        getUtil.Get("AppDebug-getNeedMyDebugList",map);
    }
}
