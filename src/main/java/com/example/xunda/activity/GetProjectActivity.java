/*
 * Collects the site details for an inspection report (repair type, work type, region, company,
 * project and address) and passes them on to GetProjectTwoActivity. It works either on a new
 * report or on a saved draft chosen by index. onCreate loads the credentials and staff info from
 * the "UserInfo" preferences into the shared Data holder and restores the draft if a "position"
 * extra is present. It then builds the views, the region picker and the listeners. Each selector
 * row fetches its options from the server, shows them in a popup or picker, and writes the choice
 * both to a TextView and to Data.applyData. The choices build on each other in order: region gives
 * the area id for the company list, the company id scopes the project search, and picking a
 * project on a new report starts two chained requests.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.PopSearchAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.GetProjectData;
import com.example.xunda.model.GetProjectInfo;
import com.example.xunda.model.JsonApplyData;
import com.example.xunda.model.JsonAreaData;
import com.example.xunda.model.JsonCompanyData;
import com.example.xunda.model.JsonCompanyInfo;
import com.example.xunda.model.JsonPatrolQuestionData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.model.WorkTypeData;
import com.example.xunda.model.WorkTypeInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GetProjectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Clickable selector rows; all but ll_project_name share this activity's onClick, and their
     * ids also pick the option list inside initPopupWindow_safeInspect.
     */
    private LinearLayout ll_work_type, ll_region, ll_company, ll_project_name,ll_repair_type,ll_project_address;
    /**
     * popupWindow_work hosts the single-choice lists for repair type, work type and company;
     * popupWindow_evaluate hosts the project name search. Both are rebuilt each time they open.
     */
    private PopupWindow popupWindow_work, popupWindow_evaluate;
    private TextView tv_work_type, tv_region, tv_company, tv_project_name,tv_repair_type,tv_project_address;
    private Button btn_next;
    private OptionsPickerView pvOptions;// 地区弹框
    /**
     * Repair type code sent to the server, derived as list position + 1, so the default "1"
     * matches the first entry of the sglx array that the label shows initially.
     */
    private String ty="1";
    /**
     * id is the area id chosen in the region picker, cId the chosen company id, and work_type the
     * code sent as "ty" when fetching work types. The default "0" stays until repair type position
     * 2 or 3 is chosen.
     */
    private String id, cId,work_type="0";
    /**
     * Company names and ids filled from the same server list, so companys[i] and companyId[i]
     * always describe the same company.
     */
    private String[] companys;
    private String[] companyId;
    /**
     * Work type names built from infos in the same order, so a list position can be looked up in
     * infos for its check flag and step id.
     */
    private String[] works;
    private ArrayList<WorkTypeInfo> infos;
    /**
     * Parallel arrays from the last project search; index i in each refers to the same project,
     * and the search list shows project_name so a clicked position indexes all five.
     */
    private String[] project_name = {},project_id,project_company,project_address,project_no;
    private List<String> innerAreaData;// 服务器获取到的区级显示数据
    private List<List<String>> companyInfosList;// 服务器获取到的公司数据，自行封装成列表显示
    /**
     * aid[i][j] is the server id for area i and sub-entry j. An area without sub-entries gets a
     * one-element row holding the area's own id.
     */
    private String[][] aid;
    /**
     * Details of the project picked in the search popup, forwarded as extras by the next button;
     * they are assigned only by a pick in that popup.
     */
    private String pro_id,pro_com,pro_address,pro_no;
    /**
     * The list currently shown in popupWindow_work; the item click handler reads labels from it by
     * position, so it must stay the same array the adapter was built with.
     */
    private String[] array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_project);

        // Cleared first so a draft index left in the static holder by an earlier screen does not
        // mark this session as an edit when no "position" extra is given.
        Data.position = null;
        Intent intent = getIntent();
        // When present, this extra is a decimal index into the saved draft list stored under
        // "saveDataList".
        String position = intent.getStringExtra("position");
        SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Data.u_id = sp.getString("u_id", "");
        Data.pwd = sp.getString("pwd", "");
        // Gson returns null for the empty default string, which is why initUI checks
        // Data.staffInfo before filling the inspector fields.
        JsonStaffInfo jsonStaffInfo = new Gson().fromJson(sp.getString("staffInfo", ""), JsonStaffInfo.class);
        Data.staffInfo = jsonStaffInfo;
        if (position != null) {
            // Restores a draft: the applyData at the given index becomes the working report, and
            // its type, company id and area id are copied into the fields that later requests use.
            JsonSaveDataList jsonSavetDataList = new Gson().fromJson(sp.getString("saveDataList", ""), JsonSaveDataList.class);
            Data.applyData = jsonSavetDataList.saveDataList.get(Integer.parseInt(position)).jsonApplyData;
            Data.position = position;
            ty = Data.applyData.getTy();
            cId = Data.applyData.getC_id();
            id = Data.applyData.getA_id();
        } else {
            // A new report starts from an empty JsonApplyData that the selectors fill in step by
            // step.
            Data.applyData = new JsonApplyData();
        }
        // Views must be bound before initEvent attaches listeners to them; the picker is built in
        // between so the region click can use it.
        initUI();
        initOptionPicker();
        initEvent();
    }

    private void initUI() {
        LinearLayout ll_back;
        ll_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title;
        tv_title = (TextView) findViewById(R.id.tv_title_name);
        tv_title.setText(R.string.select_site);
        TextView tv_name, tv_time, tv_inspect_company, tv_area;
        tv_name = (TextView) findViewById(R.id.tv_inspect_name);
        tv_time = (TextView) findViewById(R.id.tv_inspect_time);
        tv_inspect_company = (TextView) findViewById(R.id.tv_inspect_company);
        tv_area = (TextView) findViewById(R.id.tv_inspect_area);
        ll_repair_type = (LinearLayout) findViewById(R.id.ll_repair_type);
        ll_work_type = (LinearLayout) findViewById(R.id.ll_work_type);
        ll_region = (LinearLayout) findViewById(R.id.ll_region);
        ll_company = (LinearLayout) findViewById(R.id.ll_company);
        ll_project_name = (LinearLayout) findViewById(R.id.ll_project_name);
        ll_project_address = (LinearLayout) findViewById(R.id.ll_project_address);
        tv_repair_type = (TextView) findViewById(R.id.tv_repair_type);
        tv_work_type = (TextView) findViewById(R.id.tv_work_type);
        tv_region = (TextView) findViewById(R.id.tv_region);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        tv_project_address = (TextView) findViewById(R.id.tv_project_address);
        btn_next = (Button) findViewById(R.id.btn_next);
        // Today's date is shown as the inspection time, for example "2024-03-05" in yyyy-MM-dd
        // form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFormat.format(new Date());
        if (Data.staffInfo != null) {
            tv_name.setText(Data.staffInfo.Tname);
            tv_time.setText(date);
            tv_inspect_company.setText(Data.staffInfo.Company);
            tv_area.setText(Data.staffInfo.Area);
        }
        // For a draft, the saved labels are shown so the validation in onClick sees those rows as
        // already filled.
        if (Data.position != null ) {
            tv_repair_type.setText(Data.applyData.getTy_show());
            tv_work_type.setText(Data.applyData.getWork_type());
            tv_region.setText(Data.applyData.getPro_area());
            tv_company.setText(Data.applyData.getPro_company());
            tv_project_name.setText(Data.applyData.getPro_name());
            tv_project_address.setText(Data.applyData.getPro_address());
        }else {
            // A new report shows the first repair type label by default, matching ty = "1".
            tv_repair_type.setText(R.string.install);
        }
    }

    private void initOptionPicker() {//条件选择器初始化
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {//选择完区后更改对应beanid和beanname
                String tx;
                // An area whose sub-entry list ended up empty is labelled by its name alone and
                // uses the first id in its aid row.
                if (companyInfosList.get(options1).size() == 0) {
                    tx = innerAreaData.get(options1);
                    id = aid[options1][0];
                } else {
                    // Label is area name plus sub-entry name with no separator. For example, area
                    // "North" with sub-entries [A id 7, B id 9] and option2 = 1 shows "NorthB" and
                    // sets id to "9". An area with no sub-entries has the single entry "", so it
                    // shows just "North" and its own id.
                    tx = innerAreaData.get(options1) + companyInfosList.get(options1).get(option2);
                    id = aid[options1][option2];
                }
                // The area id is stored on the report right away and also kept in id, which the
                // company request sends as "aid".
                Data.applyData.setA_id(id);
                tv_region.setText(tx);

            }
        }).setTitleText(getResources().getString(R.string.choice_region))
                .setContentTextSize(20)//滚轮文字大小
                .setDividerColor(Color.GRAY)//标题背景颜色
                .setSelectOptions(0, 1)
                .setBgColor(Color.WHITE)//设置选中项的背景颜色
                .setTitleBgColor(Color.WHITE)//设置没有被选中项的背景颜色
                .setTitleColor(Color.RED)//标题文字颜色
                .setCancelColor(Color.RED)//取消按钮文字颜色
                .setSubmitColor(Color.RED)//确定按钮文字颜色
                .setTextColorCenter(Color.BLACK)//选中项文字颜色
                .isCenterLabel(false).setLabels("", "", "")
                .setBackgroundId(0x66000000)//设置外部遮罩颜色
                .build();
    }

    private void initEvent() {
        ll_repair_type.setOnClickListener(this);
        ll_work_type.setOnClickListener(this);
        ll_region.setOnClickListener(this);
        ll_company.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        ll_project_address.setOnClickListener(this);
        // The project row has its own listener because the search needs a company id (cId);
        // without a company it only shows a hint.
        ll_project_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tv_company.getText().toString().isEmpty()){
                    Toast.makeText(GetProjectActivity.this, getResources().getString(R.string.choice_company), Toast.LENGTH_SHORT).show();
                }else {
                    // Clears the previous results so the search popup opens with an empty list
                    // until the user types.
                    project_name = new String[0];
                    popupWindow_config(ll_project_name);
                }
            }
        });
    }

    /**
     * Runs only for a new report, when a project is picked; it loads the question list and apply
     * id for the chosen type ty.
     */
    private void initLoadData() {
        if (Data.position == null ) {
            GetUtil checkTableInfo = new GetUtil(this, new HttpCallback() {
                @Override
                public void onHttpSuccess(int statuCode, String responseBody, String urlPrefix) {
                    JsonPatrolQuestionData data = new Gson().fromJson(responseBody, JsonPatrolQuestionData.class);
                    // Only result == 1 counts as success; the apply id saved here is what getID
                    // sends as Patrol_id, so getID is called only from this branch.
                    if (data.result == 1) {
                        Data.applyData.setQuestionList(data.getData().Question);
                        Data.applyData.setApply_id(data.getData().Id);
                        getID();
                    } else {
                        Toast.makeText(GetProjectActivity.this, data.msg, Toast.LENGTH_SHORT).show();
                    }
                }

                // Network errors are ignored here, which leaves the question list and apply id
                // unset.
                @Override
                public void onHttpError(int statusCode, int message, String responseBody) {
                }
            });
            HashMap<String, String> params = new HashMap<>();
            params.put("u_id", Data.u_id);
            params.put("pwd", Data.pwd);
            params.put("ty", ty);
            // Every request in this class sends lang "cn" when Data.language is "chinese",
            // otherwise "en".
            if (Data.language.equals("chinese")) {
                params.put("lang", "cn");
            }else {
                params.put("lang", "en");
            }
            checkTableInfo.Get("AppReport-checkTableInfo", params);
        }
    }


    /**
     * Second request in the new-report chain: sends the picked project id and the apply id from
     * initLoadData, and stores the returned value as the process id.
     */
    private void getID(){
        GetUtil getID = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int statuCode, String responseBody, String urlPrefix) {
                JsonSubmitData data = new Gson().fromJson(responseBody, JsonSubmitData.class);
                if (data.result == 1) {
                    Data.applyData.setProcess_id(data.getData());
                }else {
                    Toast.makeText(GetProjectActivity.this, data.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpError(int statusCode, int message, String responseBody) {

            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", Data.u_id);
        params.put("pwd", Data.pwd);
        // pro_id is assigned in the search popup's click handler before initLoadData runs, so it
        // holds the picked project here.
        params.put("pid",pro_id);
        params.put("Patrol_id",String.valueOf(Data.applyData.getApply_id()));
        if (Data.language.equals("chinese")) {
            params.put("lang", "cn");
        }else {
            params.put("lang", "en");
        }
        getID.Get("AppReport-dataCheck", params);
    }

    /**
     * Toggles the single-choice popup: a tap while it is showing closes it, otherwise a fresh
     * popup is built for the tapped row and shown at the bottom.
     */
    private void setPopupWindow_safeInspect(View view) {
        if (popupWindow_work != null && popupWindow_work.isShowing()) {
            popupWindow_work.dismiss();
        } else {
            initPopupWindow_safeInspect(view.getId());
            popupWindow_work.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * The row id chooses which list to show and, inside the click handler, how a picked position
     * is applied; an id not listed leaves array as it was.
     */
    private void initPopupWindow_safeInspect(int id) {
        /* 1. 将布局文件转换为View和PopupWindow对象 */
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = contentView.findViewById(R.id.lv_choice);
        /* 2.为lv_choice设置相关数据 */
        switch (id) {
            case R.id.ll_repair_type:
                 array = getResources().getStringArray(R.array.sglx);
                break;
            case R.id.ll_work_type:
                 // works and companys come from the server responses that trigger this popup, so
                 // they are filled before it opens.
                 array = works;
                break;
            case R.id.ll_company:
                 array = companys;
                break;
        }
        PopupWindowAdapter adapter = new PopupWindowAdapter(GetProjectActivity.this, array);
        lv_choice.setAdapter(adapter);
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                switch (id) {
                    case R.id.ll_repair_type:
                        // Repair type code is position + 1: position 2 gives ty "3" with work_type
                        // "2", and position 3 gives ty "4" with work_type "1". Only those two show
                        // the work type row; any other choice hides it but leaves work_type as it
                        // was.
                        ty = (position + 1)+"";
                        if (position == 2){
                            work_type = "2";
                            ll_work_type.setVisibility(View.VISIBLE);
                        }else if (position == 3){
                            work_type = "1";
                            ll_work_type.setVisibility(View.VISIBLE);
                        }else {
                            ll_work_type.setVisibility(View.GONE);
                        }
                        tv_repair_type.setText(array[position]);
                        break;
                    case R.id.ll_work_type:
                        tv_work_type.setText(array[position]);
                        Data.applyData.setWork_type(tv_work_type.getText().toString());
                        // infos has the same order as works, so the same position gives the check
                        // flag and step id for the chosen work type.
                        Data.applyData.setIs_check(infos.get(position).getCheck());
                        Data.applyData.setStep_id(infos.get(position).getId());
                        break;
                    case R.id.ll_company:
                        // companyId lines up with the companys labels, so the position gives the
                        // id of the company shown.
                        cId = companyId[position];
                        Data.applyData.setC_id(cId);
                        tv_company.setText(array[position]);
                        break;
                }
                // Every pick closes the popup; the next tap on a row builds a new one.
                popupWindow_work.dismiss();
            }
        });

        /* 3.设置mPopupWindow相关属性 */
        popupWindow_work = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow_work.update();
        popupWindow_work.setTouchable(true);
        // Returning false lets every touch continue to the popup's own views.
        popupWindow_work.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Focusable, so the popup takes key and touch focus while open.
        popupWindow_work.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);
        /* 4. 设置PopupWindow边框和区域外部背景色 */
        popupWindow_work.setBackgroundDrawable(dw);
        popupWindow_work.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_work.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 给新打开的PopupWindow的布局文件设置监听器，然后实现点击非评分表区域收起PopupWindow
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupWindow_work && popupWindow_work.isShowing()) {
                    popupWindow_work.dismiss();
                    popupWindow_work = null;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the map screen started from the address row; a null data means
        // the user came back without choosing.
        if (requestCode == 3 && data != null) {
            String address = data.getStringExtra("address");
            String lnglat = data.getStringExtra("LatLng");
            // The coordinates go straight onto the report, while the readable address is saved
            // from the label only when the next button succeeds.
            Data.applyData.setPro_lnglat(lnglat);
            tv_project_address.setText(address);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_repair_type:
                setPopupWindow_safeInspect(ll_repair_type);
                break;
            case R.id.ll_work_type:
                // Work types are fetched first; the popup opens from the response callback.
                getType();
                break;
            case R.id.ll_region:
                // Region data is always reloaded from the server, so the picker is only shown
                // after a successful response.
                if (NetUtils.isConnected(this)){
                    GetUtil getLog = new GetUtil(this, new HttpCallback() {//请求服务器区域信息
                        @Override
                        public void onHttpSuccess(int statuCode, String responseBody, String urlPrefix) {
                            JsonAreaData areaData = new Gson().fromJson(responseBody, JsonAreaData.class);
                            if (areaData.result == 1) {
                                // Rebuilds the three picker structures in step: index i of
                                // innerAreaData, companyInfosList and aid all describe the same
                                // area.
                                innerAreaData = new ArrayList<>();
                                companyInfosList = new ArrayList<>();
                                aid = new String[areaData.getData().size()][];
                                for (int i = 0; i < areaData.getData().size(); i++) {//区域添加到界面对应bean里
                                    innerAreaData.add(areaData.getData().get(i).getName());
                                    List<String> infos = new ArrayList<>();
                                    // An area with sub-entries gets one aid slot per entry; null
                                    // entries are skipped in the names list but still leave a null
                                    // slot in aid. That can shift names against ids.
                                    if (areaData.getData().get(i).getSub() != null && !areaData.getData().get(i).getSub().isEmpty()) {
                                        aid[i] = new String[areaData.getData().get(i).getSub().size()];
                                        for (int f = 0; f < areaData.getData().get(i).getSub().size(); f++) {//公司添加到界面对应bean里
                                            if (areaData.getData().get(i).getSub().get(f) != null) {
                                                aid[i][f] = areaData.getData().get(i).getSub().get(f).getId();
                                                infos.add(areaData.getData().get(i).getSub().get(f).getName());
                                            }
                                        }
                                    } else {
                                        // An area without sub-entries gets a single empty label
                                        // and its own id, so the second wheel always has one item
                                        // and selection resolves to the area itself.
                                        aid[i] = new String[1];
                                        aid[i][0] = areaData.getData().get(i).getId();
                                        infos.add("");
                                    }
                                    companyInfosList.add(infos);
                                }
                                //给条件选择器绑定数据
                                pvOptions.setPicker(innerAreaData, companyInfosList);
                                //点击弹出条件选择器
                                if (pvOptions != null) {
                                    pvOptions.show();
                                }
                            }
                        }

                        @Override
                        public void onHttpError(int statusCode, int message, String responseBody) {

                        }
                    });

                    HashMap<String, String> postParams = new HashMap<>();
                    postParams.put("u_id", Data.u_id);
                    postParams.put("pwd", Data.pwd);
                    if (Data.language.equals("chinese")) {
                        postParams.put("lang", "cn");
                    }else {
                        postParams.put("lang", "en");
                    }
                    getLog.Get("AppReport-getMyArea", postParams);
                }else {
                    Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ll_company:
                if (NetUtils.isConnected(this)){
                    // The company list is scoped to the area id chosen in the picker, so a region
                    // must be chosen first.
                    if (tv_region.getText().toString().isEmpty()){
                        Toast.makeText(this, getResources().getString(R.string.choice_region), Toast.LENGTH_SHORT).show();
                    }else {
                        GetUtil getCompany = new GetUtil(this, new HttpCallback() {
                            @Override
                            public void onHttpSuccess(int statuCode, String responseBody, String urlPrefix) {
                                JsonCompanyData companyData = new Gson().fromJson(responseBody, JsonCompanyData.class);
                                if (companyData.result == 1) {
                                    List<JsonCompanyInfo> companyInfos = companyData.getData();
                                    companyId = new String[companyInfos.size()];
                                    companys = new String[companyInfos.size()];
                                    for (int i = 0; i < companyInfos.size(); i++) {
                                        companyId[i] = companyInfos.get(i).getId();
                                        companys[i] = companyInfos.get(i).getName();
                                    }
                                    // The popup opens only after companyId and companys are
                                    // rebuilt from this response.
                                    setPopupWindow_safeInspect(ll_company);
                                }
                            }

                            @Override
                            public void onHttpError(int statusCode, int message, String responseBody) {
                            }
                        });

                        HashMap<String, String> postParams = new HashMap<>();
                        postParams.put("u_id", Data.u_id);
                        postParams.put("pwd", Data.pwd);
                        postParams.put("aid", id);
                        if (Data.language.equals("chinese")) {
                            postParams.put("lang", "cn");
                        }else {
                            postParams.put("lang", "en");
                        }
                        getCompany.Get("AppReport-getCompanyList", postParams);
                    }
                }else {
                    Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_project_address:
                Intent intent = new Intent(this, MapViewActivity.class);
                // The result comes back in onActivityResult under the same request code 3.
                startActivityForResult(intent, 3);
                break;
            case R.id.btn_next:
                // Checks run in a fixed order and stop at the first empty row. The work type is
                // required only for repair types "3" and "4", the two cases that show that row.
                if (tv_region.getText().toString().isEmpty()){
                    Toast.makeText(this, R.string.choice_region, Toast.LENGTH_SHORT).show();
                }else if ((ty.equals("3") || ty.equals("4")) && tv_work_type.getText().toString().isEmpty()){
                    Toast.makeText(this, R.string.work_type_s, Toast.LENGTH_SHORT).show();
                }else if (tv_company.getText().toString().isEmpty()){
                    Toast.makeText(this, R.string.choice_company, Toast.LENGTH_SHORT).show();
                }else if (tv_project_name.getText().toString().isEmpty()) {
                    Toast.makeText(this, R.string.choice_name, Toast.LENGTH_SHORT).show();
                }else if (tv_project_address.getText().toString().isEmpty()){
                    Toast.makeText(this, R.string.address_hint, Toast.LENGTH_SHORT).show();
                }else {
                    // ty is stored on the report by matching the shown label against the first
                    // four sglx entries; a label matching none of them leaves the stored ty
                    // unchanged.
                    String[] types = getResources().getStringArray(R.array.sglx);
                    Data.applyData.setTy_show(tv_repair_type.getText().toString());
                    Data.applyData.setPro_address(tv_project_address.getText().toString());
                    if (tv_repair_type.getText().toString().equals(types[0])){
                        Data.applyData.setTy("1");
                    }else if (tv_repair_type.getText().toString().equals(types[1])){
                        Data.applyData.setTy("2");
                    }else if (tv_repair_type.getText().toString().equals(types[2])){
                        Data.applyData.setTy("3");
                    }else if (tv_repair_type.getText().toString().equals(types[3])){
                        Data.applyData.setTy("4");
                    }
                    Data.applyData.setPro_area(tv_region.getText().toString());
                    Data.applyData.setPro_company(tv_company.getText().toString());
                    Intent intent1 = new Intent(this,GetProjectTwoActivity.class);
                    // Project details go to the next screen as extras, while region, company and
                    // type labels travel through the shared Data.applyData.
                    intent1.putExtra("id",pro_id);
                    intent1.putExtra("cid",cId);
                    intent1.putExtra("name",tv_project_name.getText().toString().trim());
                    intent1.putExtra("no",pro_no);
                    intent1.putExtra("com",pro_com);
                    intent1.putExtra("address",pro_address);
                    intent1.putExtra("ty",ty);
                    startActivity(intent1);
                }
                break;
        }
    }

    /**
     * Builds the project search popup; the id argument is not read here. The list starts from
     * project_name, which the row click has just emptied.
     */
    private void setPopupWindow_multiple(int id) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_name_search, null);
        ListView lv_choice = contentView.findViewById(R.id.lv_search_person);
        LinearLayout ll_back = contentView.findViewById(R.id.ll_title_go_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != popupWindow_evaluate && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });
        EditText et_person = (EditText) contentView.findViewById(R.id.et_person);
        // A copy is made because Arrays.asList is fixed-size and PopSearchAdapter is given an
        // ArrayList.
        final List<String> list = new ArrayList(Arrays.asList(project_name));
        final PopSearchAdapter adapter = new PopSearchAdapter(GetProjectActivity.this, (ArrayList<String>) list);
        lv_choice.setAdapter(adapter);
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes all the parallel project arrays, which stay aligned with
                // the adapter because each search rebuilds them and the adapter together.
                tv_project_name.setText(project_name[position]);
                pro_id = project_id[position];
                pro_com = project_company[position];
                pro_no = project_no[position];
                pro_address = project_address[position];
                // Must follow the pro_id assignment, since the chained getID request sends pro_id.
                initLoadData();
                Data.applyData.setPro_name(tv_project_name.getText().toString());
                Data.applyData.setPro_id(pro_id);
                Data.applyData.setPro_no(pro_no);
                if (null != popupWindow_evaluate && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });

        // Each text change sends a new search for the whole current text; whichever response
        // arrives rebuilds the arrays and the list.
        et_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (NetUtils.isConnected(GetProjectActivity.this)){
                    // Clearing the box empties both the shown list and project_name without a
                    // request.
                    if (s.length() == 0) {
                        project_name = new String[0];
                        List<String> list = new ArrayList(Arrays.asList(project_name));
                        final PopSearchAdapter adapter = new PopSearchAdapter(GetProjectActivity.this, (ArrayList<String>) list);
                        lv_choice.setAdapter(adapter);
                    }else {
                        PostUtil post = new PostUtil(GetProjectActivity.this, new HttpCallback() {
                            @Override
                            public void onHttpSuccess(int statuCode, String responseBody, String urlPrefix) {
                                GetProjectData data = new Gson().fromJson(responseBody, GetProjectData.class);
                                if (data.result == 1) {
                                    List<GetProjectInfo> info = data.getData();
                                    // A null data list with result 1 shows a "no project" hint and
                                    // leaves the previous arrays in place; a result other than 1
                                    // changes nothing.
                                    if (info != null) {
                                        project_id = new String[info.size()];
                                        project_name = new String[info.size()];
                                        project_company = new String[info.size()];
                                        project_no = new String[info.size()];
                                        project_address = new String[info.size()];
                                        for (int i = 0; i < info.size(); i++) {
                                            project_id[i] = info.get(i).getId();
                                            project_name[i] = info.get(i).getName();
                                            project_no[i] = info.get(i).getContract_no();
                                            project_address[i] = info.get(i).getAddress();
                                            project_company[i] = info.get(i).getCompany();
                                        }
                                        List<String> list = new ArrayList(Arrays.asList(project_name));
                                        final PopSearchAdapter adapter = new PopSearchAdapter(GetProjectActivity.this, (ArrayList<String>) list);
                                        lv_choice.setAdapter(adapter);
                                    } else {
                                        Toast.makeText(GetProjectActivity.this, getResources().getString(R.string.No_project), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onHttpError(int statusCode, int message, String responseBody) {
                            }
                        });

                        HashMap<String, String> params = new HashMap<>();
                        params.put("u_id", Data.u_id);
                        params.put("pwd", Data.pwd);
                        params.put("ty", ty);
                        // The search is limited to the chosen company and the current repair type
                        // ty.
                        params.put("cid", cId);
                        if (Data.language.equals("chinese")) {
                            params.put("lang", "cn");
                        }else {
                            params.put("lang", "en");
                        }
                        params.put("name", s.toString());
                        post.Post("AppReport-getProject", params);
                    }
                }else {
                    Toast.makeText(GetProjectActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Created here but shown by popupWindow_config right after this method returns.
        popupWindow_evaluate = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow_evaluate.update();
        popupWindow_evaluate.setTouchable(true);
        popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        /* 使PopupWindow获得焦点 */
        popupWindow_evaluate.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);

        popupWindow_evaluate.setBackgroundDrawable(dw);
        popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Fetches the work types for the current work_type code and opens the work type popup once
     * they arrive.
     */
    private void getType() {
        GetUtil getUtil = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int statuCode, String responseBody, String urlPrefix) {
                WorkTypeData data = new Gson().fromJson(responseBody, WorkTypeData.class);
                if (data.result == 1) {
                    infos = data.getData();
                    // An empty list leaves works as it was, so the popup then shows the previous
                    // names, or none if nothing was loaded before.
                    if (infos.size() > 0) {
                        works = new String[infos.size()];
                        for (int i = 0; i < infos.size(); i++) {
                            works[i] = infos.get(i).getName();
                        }
                    }
                    setPopupWindow_safeInspect(ll_work_type);
                }
            }

            @Override
            public void onHttpError(int statusCode, int message, String responseBody) {
            }
        });
        //取请求参数
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", Data.u_id);
        params.put("pwd", Data.pwd);
        params.put("ty", work_type);
        if (Data.language.equals("chinese")) {
            params.put("lang", "cn");
        }else {
            params.put("lang", "en");
        }
        //调取网络请求方法获取信息
        getUtil.Get("AppReport-getWorkType", params);
    }

    /**
     * Toggles the project search popup in the same way setPopupWindow_safeInspect toggles the
     * single-choice popup, building it fresh each time it opens.
     */
    private void popupWindow_config(View view) {
        if (null != popupWindow_evaluate && popupWindow_evaluate.isShowing()) {
            popupWindow_evaluate.dismiss();
        } else {
            setPopupWindow_multiple(view.getId());
            popupWindow_evaluate.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }
}
