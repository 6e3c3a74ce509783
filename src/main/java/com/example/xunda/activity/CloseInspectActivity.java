/*
 * Shows the user's items awaiting close-out for one module and opens the matching detail screen
 * when a row is tapped. onCreate reads the "moduleId" extra into id, and initData turns it into
 * one list request. onHttpSuccess receives every reply through its endpoint string: list replies
 * refill closeInfo and rebuild the adapter, while detail replies are serialized to JSON and start
 * the detail activity. The module number stored in closeInfo when a list arrives later decides, in
 * onItemClick, which detail request is sent. A child screen returning RESULT_OK reloads the list.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.adapter.CloseInspectAdapter;
import com.example.xunda.model.JsonPendingData;
import com.example.xunda.model.JsonPendingDetailData;
import com.example.xunda.model.JsonPendingDetailInfo;
import com.example.xunda.model.JsonPendingInfo;
import com.example.xunda.model.JsonPendingList;
import com.example.xunda.model.JsonPendingUEData;
import com.example.xunda.model.JsonPendingUEInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.google.gson.Gson;

import java.util.HashMap;

/*闭环跟踪*/
public class CloseInspectActivity extends BaseActivity implements HttpCallback, ListItemClickHelp {
    private ListView lv_list;
    /**
     * Holds the last loaded rows and the module number (1, 2, 4 or 5) that onItemClick reads to
     * choose a detail request. It is created empty in onCreate before any request goes out.
     */
    private JsonPendingInfo closeInfo;
    /**
     * Raw "moduleId" extra from the starting intent; it is null when the extra is absent.
     */
    private String id;
    private int moduleId;
    private int index; //点击的列表项位置

    /**
     * Builds the credential and language parameters from Data, adds ty=2, and sends a single GET
     * named by its endpoint string, which onHttpSuccess matches. Language becomes "cn" only when
     * Data.language equals "chinese"; every other value sends "en".
     */
    private void initData() {
        HashMap<String, String> urlMap = new HashMap<>();
        GetUtil http = new GetUtil(this, this);
        urlMap.put("u_id", Data.u_id);
        urlMap.put("pwd", Data.pwd);
        if (Data.language.equals("chinese")) {
            urlMap.put("lang", "cn");
        } else {
            urlMap.put("lang", "en");
        }
        urlMap.put("ty", "2");

        // Only "1", "2", "4" and "5" issue a request; any other value, including none at all
        // (the aqxs row), leaves the list empty.
        switch (id == null ? "" : id) {
            case "1":
                //安全检查
                http.Get("AppHandle-getMySafetyInsList", urlMap);
                break;
            case "2"://观察
                http.Get("AppOtO-getCloseList", urlMap);
                break;
            case "4"://UE
                http.Get("AppHandle-getMyUeList", urlMap);
                break;
            case "5": //NFGE报告
                http.Get("AppHandle-getMyNgfeList", urlMap);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on the endpoint string. A list reply with result 1 replaces closeInfo's rows,
     * stamps the module number and sets a fresh CloseInspectAdapter; any other result leaves the
     * screen unchanged. A detail reply with result 1 gets a module id (the UE reply gets none), is
     * passed as JSON under an extra key specific to each screen, and is started with request code
     * 0 so that onActivityResult can reload afterwards.
     */
    @Override
    public void onHttpSuccess(int requestCode, String data, String url) {
        Gson gson = new Gson();
        switch (url) {
            case "AppHandle-getMyUeList": { //UE
                JsonPendingData jsonPending3 = gson.fromJson(data, JsonPendingData.class);
                if (jsonPending3.result == 1) {
                    closeInfo.setImproveList(jsonPending3.getData());
                    // Module number 4 makes onItemClick send the UE detail request for a tapped
                    // row; 1, 2 and 5 below play the same role for their lists.
                    closeInfo.setId(4);
                    CloseInspectAdapter adapter = new CloseInspectAdapter(this, closeInfo, this);
                    lv_list.setAdapter(adapter);
                }
                break;
            }
            case "AppHandle-getMySafetyInsList": {
                JsonPendingData jsonPending = gson.fromJson(data, JsonPendingData.class);
                if (jsonPending.result == 1) {
                    closeInfo.setImproveList(jsonPending.getData());
                    closeInfo.setId(1);
                    CloseInspectAdapter adapter = new CloseInspectAdapter(this, closeInfo, this);
                    lv_list.setAdapter(adapter);
                }
                break;
            }
            case "AppOtO-getCloseList": { //观察
                JsonPendingData jsonPending2 = gson.fromJson(data, JsonPendingData.class);
                if (jsonPending2.result == 1) {
                    closeInfo.setImproveList(jsonPending2.getData());
                    closeInfo.setId(2);
                    CloseInspectAdapter adapter = new CloseInspectAdapter(this, closeInfo, this);
                    lv_list.setAdapter(adapter);
                }
                break;
            }
            case "AppHandle-getMyNgfeList": { //NFGE报告
                JsonPendingData jsonPending4 = gson.fromJson(data, JsonPendingData.class);
                if (jsonPending4.result == 1) {
                    closeInfo.setImproveList(jsonPending4.getData());
                    closeInfo.setId(5);
                    CloseInspectAdapter adapter = new CloseInspectAdapter(this, closeInfo, this);
                    lv_list.setAdapter(adapter);
                }
                break;
            }
            case "AppHandle-getMySafeInsInfo": { //安全检查
                //点击跳到的时候
                JsonPendingDetailData jsonSafe = gson.fromJson(data, JsonPendingDetailData.class);
                if (jsonSafe.result == 1) {
                    JsonPendingDetailInfo pendingDetailInfo = jsonSafe.getData();
                    // The module id travels inside the JSON, so SafeInspectActivityGB receives it
                    // together with the detail data.
                    pendingDetailInfo.setModuleId("1");
                    Intent intent = new Intent(this, SafeInspectActivityGB.class);
                    intent.putExtra("safeInspectInfo", gson.toJson(pendingDetailInfo));
                    startActivityForResult(intent, 0);
                }
                break;
            }
            case "AppHandle-getMySafetyPatrolInfo": { //安全巡查
                //点击跳到的时候
                JsonPendingDetailData jsonPatrol = gson.fromJson(data, JsonPendingDetailData.class);
                if (jsonPatrol.result == 1) {
                    JsonPendingDetailInfo pendingDetailInfo = jsonPatrol.getData();
                    pendingDetailInfo.setModuleId("2");
                    Intent intent = new Intent(this, SafePatrolActivityGB.class);
                    intent.putExtra("safePatrolInfo", gson.toJson(pendingDetailInfo));
                    startActivityForResult(intent, 0);
                }
                break;
            }
            case "AppHandle-getMyUeInfo": { //UE
                //点击跳到的时候
                JsonPendingUEData jsonUE = gson.fromJson(data, JsonPendingUEData.class);
                if (jsonUE.result == 1) {
                    JsonPendingUEInfo ueInfo = jsonUE.getData();
                    Intent intent = new Intent(this, UEReportActivityGB.class);
                    intent.putExtra("ueInfo", gson.toJson(ueInfo));
                    startActivityForResult(intent, 0);
                }
                break;
            }
            case "AppHandle-getMyNgfeInfo": { //NFGE报告
                //点击跳到的时候
                JsonPendingDetailData jsonNGFE = gson.fromJson(data, JsonPendingDetailData.class);
                if (jsonNGFE.result == 1) {
                    JsonPendingDetailInfo pendingDetailInfo = jsonNGFE.getData();
                    pendingDetailInfo.setModuleId("5");
                    Intent intent = new Intent(this, NGFEActivityGB.class);
                    intent.putExtra("ngfeInfo", gson.toJson(pendingDetailInfo));
                    startActivityForResult(intent, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Failures are ignored, so a failed list request leaves the previous rows, or an empty list,
     * on screen.
     */
    @Override
    public void onHttpError(int requestCode, int errorCode, String msg) {
    }

    /**
     * Uses index, not position, to pick the row from closeInfo's list. Module 2 opens
     * ObserveCloseActivity at once with the row's id. Every other module first fetches the detail,
     * and onHttpSuccess then does the navigation. Ids 1 and 4 have their own detail requests, and
     * any other id falls to the NGFE one. For example, module 4 with index 3 sends row 3's id as
     * ue_id, with enter=2, to AppHandle-getMyUeInfo.
     */
    @Override
    public void onItemClick(View v, View rootView, int index, int position) {
        Intent intent;
        if (closeInfo.getId() == 2) {
            intent = new Intent(this, ObserveCloseActivity.class);
            intent.putExtra("id", ((JsonPendingList) closeInfo.getImproveList().get(index)).getId());
            startActivityForResult(intent, 0);
        } else {
            //获取数据
            this.index = index;
            GetUtil http2 = new GetUtil(this, this);
            HashMap<String, String> urlMap2 = new HashMap<>();
            urlMap2.put("u_id", Data.u_id);
            urlMap2.put("pwd", Data.pwd);
            if (Data.language.equals("chinese")) {
                urlMap2.put("lang", "cn");
            } else {
                urlMap2.put("lang", "en");
            }

            // Each detail endpoint expects the row id under its own key (si_id, sp_id, ue_id or
            // n_id).
            if (closeInfo.getId() == 1) { //安全检查
                urlMap2.put("si_id", ((JsonPendingList) closeInfo.getImproveList().get(index)).getId());
                urlMap2.put("enter", "2");
                http2.Get("AppHandle-getMySafeInsInfo", urlMap2);
            } else if (closeInfo.getId() == 2) { //安全巡查
                urlMap2.put("sp_id", ((JsonPendingList) closeInfo.getImproveList().get(index)).getId());
                urlMap2.put("enter", "2");
                http2.Get("AppHandle-getMySafetyPatrolInfo", urlMap2);
            } else if (closeInfo.getId() == 4) { //UE
                urlMap2.put("ue_id", ((JsonPendingList) closeInfo.getImproveList().get(index)).getId());
                urlMap2.put("enter", "2");
                http2.Get("AppHandle-getMyUeInfo", urlMap2);
            } else { //NFGE报告
                urlMap2.put("n_id", ((JsonPendingList) closeInfo.getImproveList().get(index)).getId());
                urlMap2.put("enter", "2");
                http2.Get("AppHandle-getMyNgfeInfo", urlMap2);
            }
        }

    }


    /**
     * Any child that finishes with RESULT_OK triggers a full reload through initData, whatever the
     * request code. Other results keep the current list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            initData();
        }
    }

    /**
     * initUI runs before initData, so lv_list is assigned before any list reply tries to set an
     * adapter on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_inspect);
        Intent intent = getIntent();
        id = intent.getStringExtra("moduleId");
        closeInfo = new JsonPendingInfo();
        initUI();
        initData();
    }

    /**
     * The back control reports RESULT_OK before finishing, so a caller that reloads on RESULT_OK
     * does so when this screen closes.
     */
    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.tv_title_name);
        title.setText(R.string.jcgb);
        lv_list = (ListView) findViewById(R.id.lv_list);
    }


}
