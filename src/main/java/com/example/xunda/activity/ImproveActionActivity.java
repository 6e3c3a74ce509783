/*
 * Lists records for one module and opens the matching detail screen when a row is tapped. The
 * module comes from the "moduleId" extra, and initData picks a list endpoint from it.
 * onHttpSuccess, keyed by endpoint name, fills the shared improveInfo and its numeric id.
 * onItemClick reads that id back to choose a detail endpoint, whose reply also lands in
 * onHttpSuccess and starts a detail activity for a result. A detail screen that returns RESULT_OK
 * triggers initData again, so the list is reloaded.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.adapter.NoTreatmentAdapter;
import com.example.xunda.model.JsonPendingData;
import com.example.xunda.model.JsonPendingDetailData;
import com.example.xunda.model.JsonPendingDetailInfo;
import com.example.xunda.model.JsonPendingInfo;
import com.example.xunda.model.JsonPendingList;
import com.example.xunda.model.JsonUEAnswerData;
import com.example.xunda.model.JsonUEAnswerInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：整改行动一栏表
 */
public class ImproveActionActivity extends BaseActivity implements HttpCallback, ListItemClickHelp {
    /**
     * Module id from the intent, kept as a string: "1", "2", "4" and "5" each select a list
     * endpoint, and any other value sends no request.
     */
    private String id;
    /**
     * Holds the last loaded list and its module number, shared between the list reply and
     * onItemClick. It is created once in onCreate and overwritten on each reload.
     */
    private JsonPendingInfo improveInfo;
    private ListView lv_list;
    /**
     * index and moduleId are recorded on each tap that fetches details.
     */
    private int index;
    private int moduleId;
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve_action);

        Intent intent = getIntent();
        id = intent.getStringExtra("moduleId");

        improveInfo = new JsonPendingInfo();

        initUI();
        initData();
    }

    private void initData() {
        Map<String, String> map = new HashMap<>();
        GetUtil get = new GetUtil(this, this);
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        map.put("ty", "1");
        // Each case here has a case with the same endpoint name in onHttpSuccess.
        switch (id) {
            case "1":
                //安全巡查
                get.Get("AppHandle-getMySafetyInsList", map);
                break;
            case "2":
                //安全观察
                get.Get("AppOtO-getModList", map);
                break;
            case "4":
                //UE报告
                get.Get("AppHandle-getMyUeList", map);
                break;
            case "5":
                //负面清
                get.Get("AppHandle-getMyNgfeList", map);
                break;
        }

    }

    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always reports RESULT_OK, the same code this class treats as a signal to
                // reload when its own detail screens return.
                setResult(RESULT_OK);
                finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.gjxd);

        lv_list = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    public void onHttpSuccess(int responseCode, String response, String data) {
        Log.e("zy", "onHttpSuccess: " + response);
        Gson gson = new Gson();
        // data is matched against the endpoint names given to GetUtil.Get, so one callback serves
        // both the list requests and the detail requests. Replies whose result is not 1 are
        // dropped without a message.
        switch (data) {

            case "AppHandle-getMySafetyInsList": {
                //安全巡查
                JsonPendingData pendingData = gson.fromJson(response, JsonPendingData.class);
                if (pendingData.result == 1) {
                    improveInfo.setImproveList(pendingData.getData());
                    // The numeric id stored here, not the intent string, decides in onItemClick
                    // which detail endpoint a tap calls. A new adapter is built for each reply and
                    // is handed this activity as its ListItemClickHelp.
                    improveInfo.setId(1);//安全巡查
                    NoTreatmentAdapter adapter = new NoTreatmentAdapter(ImproveActionActivity.this, improveInfo, ImproveActionActivity.this);
                    lv_list.setAdapter(adapter);
                }
                break;
            }
            case "AppOtO-getModList": {
                //安全观察
                JsonPendingData pendingData1 = gson.fromJson(response, JsonPendingData.class);
                if (pendingData1.result == 1) {
                    improveInfo.setImproveList(pendingData1.getData());
                    improveInfo.setId(2);//安全观察
                    NoTreatmentAdapter adapter = new NoTreatmentAdapter(ImproveActionActivity.this, improveInfo, ImproveActionActivity.this);
                    lv_list.setAdapter(adapter);
                }
                break;
            }
            case "AppHandle-getMyUeList": {
                //UE
                JsonPendingData pendingData2 = gson.fromJson(response, JsonPendingData.class);
                if (pendingData2.result == 1) {
                    improveInfo.setImproveList(pendingData2.getData());
                    improveInfo.setId(4);//UE报告
                    NoTreatmentAdapter adapter = new NoTreatmentAdapter(ImproveActionActivity.this, improveInfo, ImproveActionActivity.this);
                    lv_list.setAdapter(adapter);
                }
                break;
            }
            case "AppHandle-getMyNgfeList": {
                //负面清
                JsonPendingData pendingData3 = gson.fromJson(response, JsonPendingData.class);
                if (pendingData3.result == 1) {
                    improveInfo.setImproveList(pendingData3.getData());
                    improveInfo.setId(5);//负面清
                    NoTreatmentAdapter adapter = new NoTreatmentAdapter(ImproveActionActivity.this, improveInfo, ImproveActionActivity.this);
                    lv_list.setAdapter(adapter);
                }

                break;
            }
            case "AppHandle-getMySafeInsInfo": {
                //获取安全巡查
                JsonPendingDetailData safeInsInfoData = gson.fromJson(response, JsonPendingDetailData.class);
                if (safeInsInfoData.result == 1) {
                    JsonPendingDetailInfo safeInsInfo = safeInsInfoData.getData();
                    // Detail replies for modules 1, 2 and 5 are tagged with their module id, while
                    // the patrol and UE branches set none. Each reply is passed on to its screen
                    // as JSON text.
                    safeInsInfo.setModuleId("1");
                    Intent intent = new Intent(this, SafeInspectActivityGJ.class);
                    intent.putExtra("safeInspectInfo", gson.toJson(safeInsInfo));
                    // Every detail screen is started with request code 0, so onActivityResult
                    // tells them apart only by result code.
                    startActivityForResult(intent, 0);
                }
                break;
            }
            case "AppHandle-getMySafetyPatrolInfo": {
                //安全观察
                JsonPendingDetailData safePatrolInfoData = gson.fromJson(response, JsonPendingDetailData.class);
                if (safePatrolInfoData.result == 1) {
                    JsonPendingDetailInfo pendingDetailInfo = safePatrolInfoData.getData();
                    pendingDetailInfo.setModuleId("2");
                    Intent intent = new Intent(this, SafePatrolActivityGJ.class);
                    intent.putExtra("safePatrolInfo", gson.toJson(pendingDetailInfo));
                    startActivityForResult(intent, 0);
                }
                break;
            }
            case "AppHandle-getMyPatrolInfo": {
                //获取巡查详情
                JsonPendingDetailData patrolInfoData = gson.fromJson(response, JsonPendingDetailData.class);
                if (patrolInfoData.result == 1) {
                    JsonPendingDetailInfo patrolInfo = patrolInfoData.getData();
                    Intent intent = new Intent(this, PatrolObserveActivityGJ.class);
                    intent.putExtra("patrolObserveInfo", gson.toJson(patrolInfo));
                    startActivityForResult(intent, 0);
                }
                break;
            }
            case "AppHandle-getMyUeInfo": {
                //获取UE详情
                JsonUEAnswerData ueInfoData = gson.fromJson(response, JsonUEAnswerData.class);
                if (ueInfoData.result == 1) {
                    JsonUEAnswerInfo ueAnswerInfo = ueInfoData.getData();
                    Intent intent = new Intent(this, UEReportActivityGJ.class);
                    intent.putExtra("ueInfo", gson.toJson(ueAnswerInfo));
                    startActivityForResult(intent, 0);
                }
                break;
            }
            case "AppHandle-getMyNgfeInfo": {
                //获取负面清单的详情
                JsonPendingDetailData ngfeInfoData = gson.fromJson(response, JsonPendingDetailData.class);
                if (ngfeInfoData.result == 1) {
                    JsonPendingDetailInfo ngfeInfo = ngfeInfoData.getData();
                    ngfeInfo.setModuleId("5");
                    Intent intent = new Intent(this, NGFEActivityGJ.class);
                    intent.putExtra("ngfeInfo", gson.toJson(ngfeInfo));
                    startActivityForResult(intent, 0);
                }
                break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 执行成功，刷新数据
        if (resultCode == RESULT_OK) {
            initData();
        }

    }

    @Override
    public void onHttpError(int responseCode, int errorCode, String errorMsg) {

    }

    @Override
    public void onItemClick(View v, View parentV, int position, int Tag) {
        // Module 2 skips the detail request and opens ObserveDetailActivity directly with the
        // row's id; other modules fetch details first.
        if (improveInfo.getId() == 2) {
            //安全观察
            Intent intent = new Intent(this, ObserveDetailActivity.class);
            intent.putExtra("id", ((JsonPendingList) improveInfo.getImproveList().get(position)).getId());
            startActivityForResult(intent, 0);
        } else {
            index = position;
            Map<String, String> map = new HashMap<>();
            GetUtil get = new GetUtil(this, this);
            map.put("u_id", Data.u_id);
            map.put("pwd", Data.pwd);
            if (Data.language.equals("chinese")) {
                map.put("lang", "cn");
            } else {
                map.put("lang", "en");
            }
            // enter "1" is added to each detail request, alongside the same credentials and lang
            // used for the lists.
            map.put("enter", "1");
            // Example: a tap on row 3 of the UE list (id 4) sends that row's id as ue_id to
            // AppHandle-getMyUeInfo, and the reply opens UEReportActivityGJ.
            switch (improveInfo.getId()) {
                case 1:
                    //安全巡查
                    moduleId = 1;
                    map.put("si_id", ((JsonPendingList) improveInfo.getImproveList().get(position)).getId());
                    get.Get("AppHandle-getMySafeInsInfo", map);
                    break;
                case 2:
                    //安全观察
                    moduleId = 2;
                    map.put("sp_id", ((JsonPendingList) improveInfo.getImproveList().get(position)).getId());
                    get.Get("AppHandle-getMySafetyPatrolInfo", map);
                    break;
                case 3:
                    moduleId = 3;
                    map.put("pid", ((JsonPendingList) improveInfo.getImproveList().get(position)).getId());
                    get.Get("AppHandle-getMyPatrolInfo", map);
                    break;
                case 4:
                    //ue报告
                    moduleId = 4;
                    map.put("ue_id", ((JsonPendingList) improveInfo.getImproveList().get(position)).getId());
                    get.Get("AppHandle-getMyUeInfo", map);
                    break;
                case 5:
                    moduleId = 5;
                    map.put("n_id", ((JsonPendingList) improveInfo.getImproveList().get(position)).getId());
                    get.Get("AppHandle-getMyNgfeInfo", map);
                    break;
            }
        }
    }
}
