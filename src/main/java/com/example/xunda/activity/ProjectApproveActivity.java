/*
 * Shows a site approval screen with three tabs: reports the user submitted, reports awaiting the
 * user's approval, and items waiting to be submitted. The first two tabs load DealInfo rows into
 * list via GET and show them with NoDealAdapter. The third tab loads ExamSubmitInfo rows into
 * submit_list via POST and shows them with ExamSubmitAdapter. The field ty records which kind of
 * list is on screen. Tab handlers set it before they send a request; reply callbacks check it and
 * drop data of the wrong kind. The row click handler also reads it to pick the target screen.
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
import com.example.xunda.adapter.ExamSubmitAdapter;
import com.example.xunda.adapter.NoDealAdapter;
import com.example.xunda.model.DealInfo;
import com.example.xunda.model.ExamSubmitInfo;
import com.example.xunda.model.HttpResponse;
import com.example.xunda.model.JsonDealData;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.PostUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 审批工地
 */
public class ProjectApproveActivity extends BaseActivity{

    private LinearLayout ll_approve,ll_submit,ll_wait;
    private TextView tv_approve,tv_submit,tv_wait;
    private ListView lv_list;
    private ArrayList<DealInfo> list;
    private NoDealAdapter adapter;
    private ExamSubmitAdapter submitAdapter;
    /**
     * 0 while a DealInfo tab (submitted or need approval) is chosen, 1 while the waiting tab is
     * chosen.
     */
    private int ty=0;
    /**
     * Rows of the waiting tab; it stays null until the first getWait reply arrives.
     */
    private ArrayList<ExamSubmitInfo> submit_list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_approve);

        // Views must be bound before listeners are attached and before initData sets labels and
        // starts the first fetch.
        initView();
        initEvent();
        initData();

    }

    private void initData(){
        Intent intent = getIntent();
        int my = intent.getIntExtra("my",0);
        int need = intent.getIntExtra("need",0);
        // With my=2 the tab shows the localized "submitted" string followed by "(2)"; zero or a
        // missing extra keeps the layout text.
        if(my>0){
            tv_submit.setText(getString(R.string.submitted)+"("+my+")");
        }
        if(need>0){
            tv_approve.setText(getString(R.string.need_approval)+"("+need+")");
        }
        // The screen opens on the submitted tab, with ty still at its initial 0.
        getSubmit();
    }

    private void initEvent(){
        ll_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ty is reset before the request so that the reply passes the ty == 0 check in
                // getApprove.
                ty = 0;
                // Both lists are cleared because either adapter may be the one attached to
                // lv_list, depending on which tab was shown before.
                if(list!=null){
                    list.clear();
                    adapter.notifyDataSetChanged();
                }

                if(submit_list!=null){
                    submit_list.clear();
                    submitAdapter.notifyDataSetChanged();
                }

                // The chosen tab gets white text on its selected background; the other two get red
                // text.
                ll_submit.setBackgroundResource(R.mipmap.left_bk);
                tv_submit.setTextColor(Color.parseColor("#dc0000"));
                ll_approve.setBackgroundResource(R.mipmap.centre);
                tv_approve.setTextColor(Color.parseColor("#ffffff"));
                ll_wait.setBackgroundResource(R.mipmap.phb_red_bk);
                tv_wait.setTextColor(Color.parseColor("#dc0000"));
                getApprove();
            }
        });
        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the approve handler, this switches back to DealInfo rows before fetching.
                ty = 0;
                if(list!=null){
                    list.clear();
                    adapter.notifyDataSetChanged();
                }

                if(submit_list!=null){
                    submit_list.clear();
                    submitAdapter.notifyDataSetChanged();
                }
                ll_submit.setBackgroundResource(R.mipmap.left);
                tv_submit.setTextColor(Color.parseColor("#ffffff"));
                ll_approve.setBackgroundResource(R.mipmap.red_zjb);
                tv_approve.setTextColor(Color.parseColor("#dc0000"));
                ll_wait.setBackgroundResource(R.mipmap.phb_red_bk);
                tv_wait.setTextColor(Color.parseColor("#dc0000"));
                getSubmit();
            }
        });

        ll_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting ty to 1 first lets the getWait reply through and makes later DealInfo
                // replies be dropped.
                ty = 1;
                if(list!=null){
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                if(submit_list!=null){
                    submit_list.clear();
                    submitAdapter.notifyDataSetChanged();
                }
                ll_submit.setBackgroundResource(R.mipmap.left_bk);
                tv_submit.setTextColor(Color.parseColor("#dc0000"));
                ll_approve.setBackgroundResource(R.mipmap.red_zjb);
                tv_approve.setTextColor(Color.parseColor("#dc0000"));
                ll_wait.setBackgroundResource(R.mipmap.right);
                tv_wait.setTextColor(Color.parseColor("#ffffff"));
                getWait();
            }
        });

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ty decides which list position refers to: waiting items open
                // WaitInstallActivity, all other rows open ApproveProjectActivity.
                if(ty==1){
                    if(submit_list!=null){
                        Intent intent = new Intent(ProjectApproveActivity.this,WaitInstallActivity.class);
                        intent.putExtra("id",submit_list.get(position).getId());
                        startActivity(intent);
                    }
                }else{
                    if(list!=null){
                        Intent intent = new Intent(ProjectApproveActivity.this,ApproveProjectActivity.class);
                        intent.putExtra("id",list.get(position).getId());
                        startActivity(intent);
                    }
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
        title.setText(R.string.select_site);
        TextView rightBut = (TextView)findViewById(R.id.tv_title_right);
        rightBut.setText(R.string.apply_site);
        // The title bar's right button opens the screen for applying for a site.
        rightBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProjectApproveActivity.this,GetProjectActivity.class);
                startActivity(intent);
            }
        });

        ll_submit = (LinearLayout)findViewById(R.id.ll_submit);
        ll_approve = (LinearLayout)findViewById(R.id.ll_approve);
        ll_wait = (LinearLayout)findViewById(R.id.ll_wait);
        tv_wait = (TextView)findViewById(R.id.tv_wait);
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
                // Only result 1 while a list tab is shown installs the new data; other results and
                // HTTP errors leave the cleared list visible.
                if (listData.result == 1 && ty == 0) {
                    list = listData.getData();
                    // The adapter is given list itself, so the tab handlers' list.clear() empties
                    // the rows this adapter shows.
                    adapter = new NoDealAdapter(ProjectApproveActivity.this,list);
                    lv_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onHttpError(int reqType, int errorCode, String message) {

            }
        };

        GetUtil getUtil = new GetUtil(ProjectApproveActivity.this,callback);
        // Each request carries the stored user id, password and a language code; any language
        // other than "chinese" becomes "en".
        final HashMap<String, String> map = new HashMap<>();
        map.put("u_id",Data.u_id);
        map.put("pwd",Data.pwd);
        if(Data.language.equals("chinese")){
            map.put("lang","cn");
        }else{
            map.put("lang","en");
        }
        // This server action returns the reports this user submitted.
        getUtil.Get("AppHandle-getMyReportList",map);
    }


    private void getApprove(){
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onHttpSuccess(int reqType, String json, String message) {
                JsonDealData listData = new JsonDealData();
                listData = new Gson().fromJson(json, JsonDealData.class);
                // Same guard as getSubmit: the reply is kept only for result 1 while ty is 0.
                if (listData.result == 1 && ty == 0) {
                    list = listData.getData();
                    adapter = new NoDealAdapter(ProjectApproveActivity.this,listData.getData());
                    lv_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onHttpError(int reqType, int errorCode, String message) {

            }
        };

        GetUtil getUtil = new GetUtil(ProjectApproveActivity.this,callback);
        final HashMap<String, String> map = new HashMap<>();
        map.put("u_id",Data.u_id);
        map.put("pwd",Data.pwd);
        if(Data.language.equals("chinese")){
            map.put("lang","cn");
        }else{
            map.put("lang","en");
        }
        // This server action returns the reports that need this user's approval.
        getUtil.Get("AppHandle-getNeedMyReport",map);
    }

    private void getWait(){
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onHttpSuccess(int reqType, String json, String message) {
                // A TypeToken is needed because Gson cannot infer the nested generic type
                // HttpResponse<ArrayList<ExamSubmitInfo>> from a plain class literal.
                Type type = new TypeToken<HttpResponse<ArrayList<ExamSubmitInfo>>>() {
                }.getType();
                HttpResponse<ArrayList<ExamSubmitInfo>> response = new Gson().fromJson(json, type);
                // A reply that arrives after a list tab was chosen is dropped.
                if (ty != 1)
                    return;
                // submit_list takes the parsed data whatever the result, while a new adapter is
                // attached only when the result is 1.
                submit_list = response.getData();
                int result = response.getResult();
                if (result ==  1) {
                    submitAdapter = new ExamSubmitAdapter(ProjectApproveActivity.this,submit_list);
                    lv_list.setAdapter(submitAdapter);
                }
            }

            @Override
            public void onHttpError(int reqType, int errorCode, String message) {

            }
        };
        // Unlike the other two tabs, this list is fetched with a POST through PostUtil.
        PostUtil postUtil = new PostUtil(ProjectApproveActivity.this,callback);
        final HashMap<String, String> map = new HashMap<>();
        map.put("u_id",Data.u_id);
        map.put("pwd",Data.pwd);
        // Only the first page of at most 100 entries is requested, so any later entries are not
        // shown.
        map.put("page","1");
        map.put("pagesize","100");
        if(Data.language.equals("chinese")){
            map.put("lang","cn");
        }else{
            map.put("lang","en");
        }
        postUtil.Post("AppReport-getWaitForSubmitList",map);
    }
}
