/*
 * Collects the first page of an adjustment application: a type, an area with an optional
 * sub-entry, a company, a project found by name search, and an equipment number, each written into
 * the shared Data.adjust object. onCreate reads credentials and staff info from the "UserInfo"
 * preferences, then either restores a saved draft by index or starts a new JsonAdjustData before
 * building views, picker and listeners. The choices feed each other: the region id goes to the
 * company request, and the company id and type go to the project search. The project's equipment
 * list feeds the number popup, whose table value drives the question request. The next button
 * validates four fields, maps the type label to a code and opens ApplyAdjustTwoActivity.
 */
package com.example.xunda.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.example.xunda.model.ApplyEquip;
import com.example.xunda.model.GetProjectData;
import com.example.xunda.model.GetProjectInfo;
import com.example.xunda.model.JsonAdjustData;
import com.example.xunda.model.JsonAreaData;
import com.example.xunda.model.JsonCompanyData;
import com.example.xunda.model.JsonCompanyInfo;
import com.example.xunda.model.JsonInnerAreaData;
import com.example.xunda.model.JsonPatrolQuestionData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonStaffInfo;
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
import java.util.Map;

public class ApplyAdjustActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout ll_repair_type,ll_region,ll_company,ll_project_name,ll_project_no;
    private TextView tv_repair_type,tv_region,tv_company,tv_project_name,tv_project_no;
    private Button btn_next;
    /**
     * Single-choice list popup shared by the type, company and number rows; it is rebuilt on each
     * open and set to null when dismissed by a touch.
     */
    private PopupWindow popupWindow_work;
    /**
     * Full-screen project search popup built by setPopupWindow_multiple and shown at the bottom by
     * popupWindow_config.
     */
    private PopupWindow popupWindow_evaluate;
    private OptionsPickerView pvOptions;
    private List<String> innerAreaData;
    private List<List<String>> companyInfosList;
    /**
     * aid[a][m] is the id behind companyInfosList.get(a).get(m), so both picker indexes resolve to
     * an id with no further lookup.
     */
    private String[][] aid;
    /**
     * Index-aligned with companys: the name at position i in the company popup maps to
     * companyId[i].
     */
    private  String[] companyId;
    /**
     * id holds the area-level id picked in the region picker and is sent as "aid"; cId holds the
     * chosen company id and is sent as "cid".
     */
    private  String id,cId;
    /**
     * Type code sent to the project search; "1" until a type is picked or a draft supplies its
     * stored value.
     */
    private String ty="1";
    private String[] companys;
    private String[] project_id;
    /**
     * Starts empty so the search popup opens with no rows until text is typed.
     */
    private String[] project_name=new String[]{};
    private String[] project_company;
    private String[] project_no;
    private String pro_no,pro_id,pro_address,pro_com;
    private String[] project_address;
    /**
     * Equipment lists of the latest search results, keyed by result index so the selected row
     * position finds its project's equipment.
     */
    private SparseArray<ArrayList<ApplyEquip>> sp_equips=new SparseArray<>();
    private ArrayList<ApplyEquip> equips=new ArrayList<>();
    /**
     * Labels currently shown in the single-choice popup; the click handler reads array[position]
     * for the text it displays.
     */
    private String[] array;

    /**
     * Binds click handling for every selectable row; the project name row has its own listener
     * because it needs a company first and a different popup.
     */
    private void initEvent() {
        ll_repair_type.setOnClickListener(this);
        ll_region.setOnClickListener(this);
        ll_company.setOnClickListener(this);
        ll_project_no.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        ll_project_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_company.getText().toString().isEmpty()){
                    Toast.makeText(ApplyAdjustActivity.this, getResources().getString(R.string.choice_company), Toast.LENGTH_SHORT).show();
                }else {
                    // Clears any earlier results so the search popup always opens with an empty
                    // list.
                    project_name=new String[]{};
                    popupWindow_config(ll_project_name);
                }

            }
        });
    }

    /**
     * Fetches the question list for a table type and stores its Question list and Id in
     * Data.adjust when result is 1; any other result shows the server message. The parameter ty
     * hides the field of the same name, so callers pass the equipment's table value here. Nothing
     * is requested while a draft is open, which keeps the draft's stored questions.
     */
    private void initLoadData(final String ty) {
        if (Data.position==null){
            GetUtil getUtil=new GetUtil(this, new HttpCallback() {
                @Override
                public void onHttpSuccess(int id, String data, String msg) {
                    JsonPatrolQuestionData questionData = new JsonPatrolQuestionData();
                    questionData = new Gson().fromJson(data, JsonPatrolQuestionData.class);
                    if (questionData.result==1){
                        Data.adjust.setQuestionList(questionData.getData().Question);
                        Data.adjust.setApply_id(questionData.getData().Id);
                    }else {
                        Toast.makeText(ApplyAdjustActivity.this, questionData.msg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onHttpError(int id, int code, String msg) {

                }
            });
            Map<String,String> para=new HashMap<String, String>();
            para.put("u_id",Data.u_id);
            para.put("pwd",Data.pwd);
            para.put("ty",ty);
            // The value "chinese" sends lang=cn and any other value sends lang=en; every request
            // in this activity builds its parameters the same way.
            if (Data.language.equals("chinese")){
                para.put("lang","cn");
            }else {
                para.put("lang","en");
            }
            getUtil.Get("AppDebug-tableDebugInfo",para);
        }

    }

    /**
     * Binds the views, fills the header with the staff member's name, company and area and today's
     * date formatted as yyyy-MM-dd, and records the name as the form's person. For a reopened
     * draft the five selection labels come back from Data.adjust; otherwise only the type label
     * gets a default.
     */
    private void initUI() {
        LinearLayout ll_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyAdjustActivity.this.finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title_name);
        tv_title.setText(R.string.apply_adjust);
        TextView tv_inspect_name = (TextView) findViewById(R.id.tv_inspect_name);
        TextView tv_inspect_time = (TextView) findViewById(R.id.tv_inspect_time);
        TextView tv_inspect_company = (TextView) findViewById(R.id.tv_inspect_company);
        TextView tv_inspect_area = (TextView) findViewById(R.id.tv_inspect_area);
        ll_repair_type = (LinearLayout) findViewById(R.id.ll_repair_type);
        ll_region = (LinearLayout) findViewById(R.id.ll_region);
        ll_company = (LinearLayout) findViewById(R.id.ll_company);
        ll_project_name = (LinearLayout) findViewById(R.id.ll_project_name);
        ll_project_no = (LinearLayout) findViewById(R.id.ll_project_no);
        tv_repair_type = (TextView) findViewById(R.id.tv_repair_type);
        tv_region = (TextView) findViewById(R.id.tv_region);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        tv_project_no = (TextView) findViewById(R.id.tv_project_no);
        btn_next = (Button) findViewById(R.id.btn_next);
        Date date= new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String format = sdf.format(date);
        // staffInfo is null when no JSON was saved, because Gson returns null for empty input; the
        // header then stays blank and no person is recorded.
        if(Data.staffInfo!=null){
            tv_inspect_name.setText(Data.staffInfo.Tname);
            Data.adjust.setPerson(Data.staffInfo.Tname);
            tv_inspect_time.setText(format);
            tv_inspect_company.setText(Data.staffInfo.Company);
            tv_inspect_area.setText(Data.staffInfo.Area);
        }
        if (Data.position!=null){
            tv_repair_type.setText(Data.adjust.getTy_show());
            tv_region.setText(Data.adjust.getPro_area());
            tv_company.setText(Data.adjust.getPro_company());
            tv_project_name.setText(Data.adjust.getPro_name());
            tv_project_no.setText(Data.adjust.getNum());
        }else {
            tv_repair_type.setText(R.string.install);
        }
    }

    /**
     * Requests the user's areas and rebuilds the picker data from scratch on every tap: area names
     * for column one, each area's sub-entry names for column two, and aid holding the matching
     * ids. For example, area A with subs X (id 7) and Y (id 9) plus area B (id 3) with no subs
     * gives [A, B], [[X, Y], [""]] and aid [[7, 9], [3]]. The picker opens only when result is 1.
     */
    private void getArea() {
        if (NetUtils.isConnected(this)){
            GetUtil getUtil = new GetUtil(this, new HttpCallback() {
                @Override
                public void onHttpSuccess(int id, String data, String msg) {
                    JsonAreaData areaData = new Gson().fromJson(data, JsonAreaData.class);
                    if (areaData.result==1){

                        innerAreaData= new ArrayList<>();
                        companyInfosList= new ArrayList<>();

                        aid=new String[areaData.getData().size()][];
                        for(int a=0;a<areaData.getData().size();a++){//循环后得到的是区域
                            innerAreaData.add(areaData.getData().get(a).getName());
                            List<String> com=new ArrayList<>();
                            if(areaData.getData().get(a).getSub()!=null&&!areaData.getData().get(a).getSub().isEmpty()){
                                aid[a]=new String[areaData.getData().get(a).getSub().size()];
                                for(int m=0;m<areaData.getData().get(a).getSub().size();m++){//循环得到的是公司
                                    if (areaData.getData().get(a).getSub().get(m)!=null){
                                        aid[a][m]=areaData.getData().get(a).getSub().get(m).getId();
                                        com.add(areaData.getData().get(a).getSub().get(m).getName());
                                    }
                                }
                            }else {
                                // An area with no or an empty sub list gets one pseudo-entry: its own id with
                                // an empty name. The second picker column then has a single blank
                                // item, and selecting it yields the area's id.
                                aid[a]=new String[1];
                                aid[a][0]=areaData.getData().get(a).getId();
                                com.add("");
                            }
                            companyInfosList.add(com);
                        }
                        // Loads the freshly built lists into the picker built once in
                        // initOptionPicker and then opens it.
                        pvOptions.setPicker(innerAreaData,companyInfosList);
                        if(pvOptions!=null){
                            pvOptions.show();
                        }
                    }
                }

                @Override
                public void onHttpError(int id, int code, String msg) {

                }
            });
            Map<String,String> para=new HashMap<String, String>();
            para.put("u_id", Data.u_id);
            para.put("pwd", Data.pwd);
            if (Data.language.equals("chinese")){
                para.put("lang","cn");
            }else {
                para.put("lang","en");
            }
            getUtil.Get("AppDebug-getMyArea",para);
        }else {
            Toast.makeText(ApplyAdjustActivity.this, getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the two-column region picker once at startup; getArea supplies its data later. On
     * confirm it builds the label shown in tv_region and stores the matching id in the id field
     * and in Data.adjust.
     */
    private void initOptionPicker() {
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3,View v) {
                String tx = "";
                // If the area's company list is empty, the area's own first id is used. An area
                // with a null or empty sub list always has one blank entry, so it takes the else
                // branch instead. In that branch the empty name is appended, and id = aid[a][0], which is
                // the area id.
                if (companyInfosList.get(options1).size()==0){
                    tx = innerAreaData.get(options1) ;
                    id = aid[options1][0];
                }else {
                    // Names are joined with no separator, so area A and sub-entry X show as "AX",
                    // while a blank sub-entry shows just "A".
                    tx = innerAreaData.get(options1) + companyInfosList.get(options1).get(options2);
                    id=aid[options1][options2];
                }
                tv_region.setText(tx);
                Data.adjust.setA_id(id);
            }
        })
                .setTitleText(getResources().getString(R.string.choice_region))//标题
                .setContentTextSize(20)
                .setDividerColor(Color.GRAY)
                .setSelectOptions(0,1)// 默认选中项
                .setBgColor(0xFFFFFFFF)
                .setTitleBgColor(0xFFFFFFFF)
                .setTitleColor(0xFFFF0000)
                .setCancelColor(0xFFFF0000)
                .setSubmitColor(0xFFFF0000)
                .setTextColorCenter(0xff000000)
                .isCenterLabel(false)
                .setLabels("", "", "")
                .setBackgroundId(0x66000000)
                .build();
    }

    /**
     * Builds a new list popup for the row whose view id is passed in. It picks the labels from the
     * type string array, the fetched company names, or the equipment numbers of the chosen
     * project, then wires a click handler that records the choice for that same row.
     */
    private void initPopupWindow_safeInspect(final int id){
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two,null);
        ListView lv_choice= (ListView) view.findViewById(R.id.lv_choice);
        switch (id){
            case R.id.ll_repair_type:
                array=getResources().getStringArray(R.array.sglx);
                break;
            case R.id.ll_company:
                array=companys;
                break;
            case R.id.ll_project_no:
                // The number list is rebuilt from Data.adjust's equipment list so it matches the
                // project last picked in the search popup.
                if (Data.adjust.getEquips()!=null){
                    equips=Data.adjust.getEquips();
                    String[] no=new String[equips.size()];
                    for (int i=0;i<equips.size();i++){
                        no[i]=equips.get(i).getNo();
                    }
                    array=no;
                }
                break;
        }
        lv_choice.setAdapter(new PopupWindowAdapter(this,array));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id1) {
                // Switches on the row id captured from the outer method, not on the list item id
                // passed in id1.
                switch (id){
                    case R.id.ll_repair_type:
                        // The type code is the 1-based position as a string: the third entry gives
                        // "3".
                        ty=position+1+"";
                        tv_repair_type.setText(array[position]);
                        break;
                    case R.id.ll_company:
                        cId=companyId[position];
                        Data.adjust.setC_id(cId);
                        tv_company.setText(array[position]);
                        break;
                    case R.id.ll_project_no:
                        if (Data.adjust.getEquips()!=null){
                            // The equipment's table value, not the type field, selects which
                            // question list initLoadData requests.
                            String table=equips.get(position).getTable();
                            tv_project_no.setText(array[position]);
                            initLoadData(table);
                        }
                        break;
                }
                // Every selection closes the popup, so each choice takes one tap.
                popupWindow_work.dismiss();
            }
        });
        // The popup fills the screen and is focusable, so it takes touches and the back key, over
        // a translucent grey background.
        popupWindow_work = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_work.update();
        popupWindow_work.setTouchable(true);
        popupWindow_work.setTouchInterceptor(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                return false;
            }
        });
        popupWindow_work.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_work.setBackgroundDrawable(dw);
        popupWindow_work.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_work.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A touch on the popup's root view dismisses it and clears the field; returning false
        // leaves the touch unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow_work != null && popupWindow_work.isShowing()) {
                    popupWindow_work.dismiss();
                    popupWindow_work = null;
                }

                return false;
            }
        });
    }

    /**
     * Needs a network connection and a chosen region, because the request is scoped by the
     * region's id. On result 1 it fills the parallel companyId and companys arrays and only then
     * opens the company popup, so the list always shows the latest response.
     */
    private void getCompany() {
        if (NetUtils.isConnected(this)){
            if (tv_region.getText().toString().isEmpty()){
                Toast.makeText(ApplyAdjustActivity.this, getResources().getString(R.string.choice_region), Toast.LENGTH_SHORT).show();
            }else {
                GetUtil getUtil=new GetUtil(this, new HttpCallback() {
                    @Override
                    public void onHttpSuccess(int id, String data, String msg) {
                        JsonCompanyData companyData=new Gson().fromJson(data, JsonCompanyData.class);
                        if (companyData.result==1){
                            List<JsonCompanyInfo> companyInfos=companyData.getData();
                            companyId=new String[companyInfos.size()];
                            companys=new String[companyInfos.size()];
                            for (int i=0;i<companyInfos.size();i++){
                                companyId[i]=companyInfos.get(i).getId();
                                companys[i]=companyInfos.get(i).getName();
                            }
                            // Opens the popup from the response callback, so the company row's
                            // popup appears only after the data has arrived.
                            setPopupWindow_safeInspect(ll_company);
                        }
                    }
                    @Override
                    public void onHttpError(int id, int code, String msg) {

                    }
                });
                Map<String,String> para=new HashMap<String, String>();
                para.put("u_id",Data.u_id);
                para.put("pwd",Data.pwd);
                // id here is the activity field set by the region picker (or restored from a
                // draft), not the callback's id parameter.
                para.put("aid",id);
                if (Data.language.equals("chinese")){
                    para.put("lang","cn");
                }else {
                    para.put("lang","en");
                }
                getUtil.Get("AppDebug-getCompanyList",para);
            }

        }else {
            Toast.makeText(ApplyAdjustActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Acts as a toggle: a second call while the popup is showing dismisses it, otherwise it builds
     * a fresh search popup and shows it at the bottom.
     */
    private void popupWindow_config(View view){
        if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
            popupWindow_evaluate.dismiss();
        } else {
            //设置PopupWindow的View
            setPopupWindow_multiple(view.getId());

            //设置在底部显示
            popupWindow_evaluate.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Builds the project search popup. Each text change sends the typed name with the type and
     * company id to the project endpoint, refills the five parallel project arrays and sp_equips
     * from the response, and resets the list. Picking a row copies that index's values into the
     * fields and Data.adjust, then closes the popup.
     */
    private void setPopupWindow_multiple(int id){
        View view =LayoutInflater.from(this).inflate(R.layout.activity_name_search,null);
        final ListView lv_choice= (ListView) view.findViewById(R.id.lv_search_person);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_title_go_back);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow_evaluate!=null&&popupWindow_evaluate.isShowing()){
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate=null;
                }
            }
        });
        EditText et_person = (EditText) view.findViewById(R.id.et_person);
        // Copies the array into a new list for the adapter; with the reset in initEvent the list
        // starts empty.
        List<String> name_input=new ArrayList<>(Arrays.asList(project_name));
        lv_choice.setAdapter(new PopSearchAdapter(this,name_input));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the arrays from the response currently shown, so each array
                // read here stays in line with the name displayed.
                tv_project_name.setText(project_name[position]);
                pro_id=project_id[position];
                pro_com=project_company[position];
                pro_no=project_no[position];
                pro_address=project_address[position];
                // The chosen project's equipment list is stored in Data.adjust, where the number
                // popup reads it.
                equips=sp_equips.get(position);
                Data.adjust.setPro_name(tv_project_name.getText().toString());
                Data.adjust.setPro_id(pro_id);
                Data.adjust.setPro_no(pro_no);
                Data.adjust.setEquips(equips);
                if (popupWindow_evaluate!=null&&popupWindow_evaluate.isShowing()){
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate=null;
                }
            }
        });
        et_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (NetUtils.isConnected(ApplyAdjustActivity.this)){
                    // Clearing the text empties only the names shown; no request is sent for an
                    // empty query.
                    if (s.length()==0){
                        project_name=new String[]{};
                        List<String> name_input=new ArrayList<>(Arrays.asList(project_name));
                        PopSearchAdapter adapter=new PopSearchAdapter(ApplyAdjustActivity.this,name_input);
                        lv_choice.setAdapter(adapter);
                    }else {
                        // Sends one request per text change; each successful response replaces the
                        // arrays and the adapter.
                        PostUtil postUtil=new PostUtil(ApplyAdjustActivity.this, new HttpCallback() {
                            @Override
                            public void onHttpSuccess(int id, String data, String msg) {
                                GetProjectData projectData=new Gson().fromJson(data,GetProjectData.class);
                                if (projectData.result==1){
                                    List<GetProjectInfo> infos=projectData.getData();
                                    // A null data list shows the no-project message, while an
                                    // empty list just shows no rows.
                                    if (infos!=null){
                                        project_id=new String[infos.size()];
                                        project_name=new String[infos.size()];
                                        project_company=new String[infos.size()];
                                        project_no=new String[infos.size()];
                                        project_address=new String[infos.size()];
                                        for (int i=0;i<infos.size();i++){
                                            project_id[i]=infos.get(i).getId();
                                            project_name[i]=infos.get(i).getName();
                                            project_no[i]=infos.get(i).getContract_no();
                                            project_address[i]=infos.get(i).getAddress();
                                            project_company[i]=infos.get(i).getCompany();
                                            // put overwrites the entry at each index of the
                                            // current response, so index i here matches row i in
                                            // the list.
                                            sp_equips.put(i,infos.get(i).getEquip());
                                        }
                                        List<String> name_input=new ArrayList<>(Arrays.asList(project_name));
                                        PopSearchAdapter adapter=new PopSearchAdapter(ApplyAdjustActivity.this,name_input);
                                        lv_choice.setAdapter(adapter);
                                    }else {
                                        Toast.makeText(ApplyAdjustActivity.this, getResources().getString(R.string.No_project), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                            @Override
                            public void onHttpError(int id, int code, String msg) {

                            }
                        });
                        Map<String,String> para=new HashMap<String, String>();
                        para.put("u_id",Data.u_id);
                        para.put("pwd",Data.pwd);
                        para.put("ty",ty);
                        // cId is set when a company is chosen, or restored from a reopened draft.
                        para.put("cid",cId);
                        if (Data.language.equals("chinese")){
                            para.put("lang","cn");
                        }else {
                            para.put("lang","en");
                        }
                        para.put("name",s.toString());
                        postUtil.Post("AppDebug-getProject",para);

                    }

                }else {
                    Toast.makeText(ApplyAdjustActivity.this, getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Configured like the single-choice popup: full-screen, focusable and translucent, with
        // the keyboard resizing the content so the search field stays visible.
        popupWindow_evaluate = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_evaluate.update();
        popupWindow_evaluate.setTouchable(true);
        popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        popupWindow_evaluate.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_evaluate.setBackgroundDrawable(dw);
        popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Toggles the single-choice popup: if it is showing, it is dismissed; otherwise it is rebuilt
     * for the given row so the list reflects the current data, and shown at the bottom.
     */
    private void setPopupWindow_safeInspect(View v) {
        if (popupWindow_work!=null&&popupWindow_work.isShowing()){
            popupWindow_work.dismiss();

        }else{
            initPopupWindow_safeInspect(v.getId());
            popupWindow_work.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * Routes row taps to their popup or data request; the region and company rows fetch data first
     * and open their lists from the response.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_repair_type:
                setPopupWindow_safeInspect(ll_repair_type);
                break;
            case R.id.ll_region:
                getArea();
                break;
            case R.id.ll_company:
                getCompany();
                break;
            case R.id.ll_project_no:
                // The number list comes from the chosen project's equipment, so a project name
                // must be picked first.
                if (tv_project_name.getText().toString().isEmpty()){
                    Toast.makeText(this, R.string.choice_name, Toast.LENGTH_SHORT).show();
                }else {
                    setPopupWindow_safeInspect(ll_project_no);
                }
                break;
            case R.id.btn_next:
                // Fields are checked in order region, company, project name, number; only the
                // first empty one is reported and the next page is not opened.
                if (tv_region.getText().toString().isEmpty()){
                    Toast.makeText(this, R.string.choice_region, Toast.LENGTH_SHORT).show();
                }else if (tv_company.getText().toString().isEmpty()){
                    Toast.makeText(this, R.string.choice_company, Toast.LENGTH_SHORT).show();
                }else if (tv_project_name.getText().toString().isEmpty()){
                    Toast.makeText(this, R.string.choice_name, Toast.LENGTH_SHORT).show();
                }else if (tv_project_no.getText().toString().isEmpty()){
                    Toast.makeText(this, R.string.select_num, Toast.LENGTH_SHORT).show();
                }else {
                    String[] type = getResources().getStringArray(R.array.sglx);
                    Data.adjust.setTy_show(tv_repair_type.getText().toString());
                    Data.adjust.setNum(tv_project_no.getText().toString());
                    // Maps the shown type label back to a code by comparing it with the first four
                    // entries of the same string array used by the type popup, so the code matches
                    // the 1-based position set there. A label that matches none leaves the stored
                    // type unchanged.
                    if (tv_repair_type.getText().toString().equals(type[0])){
                        Data.adjust.setTy("1");
                    }else if (tv_repair_type.getText().toString().equals(type[1])){
                        Data.adjust.setTy("2");
                    }else if (tv_repair_type.getText().toString().equals(type[2])){
                        Data.adjust.setTy("3");
                    }else if (tv_repair_type.getText().toString().equals(type[3])){
                        Data.adjust.setTy("4");
                    }
                    Data.adjust.setPro_area(tv_region.getText().toString());
                    Data.adjust.setPro_company(tv_company.getText().toString());
                    // No extras are passed; the next activity reads the form from the shared
                    // Data.adjust.
                    Intent intent = new Intent(this, ApplyAdjustTwoActivity.class);
                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_adjust);
        // Clears the draft index first, so a new form does not inherit one from an earlier screen.
        Data.position = null;
        Intent intent = getIntent();
        String position = intent.getStringExtra("position");
        SharedPreferences preferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        Data.u_id = preferences.getString("u_id","");
        Data.pwd = preferences.getString("pwd","");
        Data.staffInfo = new Gson().fromJson(preferences.getString("staffInfo", ""), JsonStaffInfo.class);
        // The "position" extra is the index of a saved draft in the "saveDataList" JSON stored in
        // preferences, parsed as an int.
        if(position!=null){
            String saveDataList = preferences.getString("saveDataList", "");
            JsonSaveDataList dataList = new Gson().fromJson(saveDataList, JsonSaveDataList.class);
            Data.adjust = dataList.saveDataList.get(Integer.parseInt(position)).jsonAdjustData;
            Data.position = position;
            // Restoring the company, type and area ids lets the company and project requests work
            // without picking again.
            cId = Data.adjust.getC_id();
            ty = Data.adjust.getTy();
            id = Data.adjust.getA_id();
        }else {
            Data.adjust = new JsonAdjustData();
        }
        // initUI must run first because initEvent attaches listeners to the views it binds; the
        // picker is built before any region tap can need it.
        initUI();
        initOptionPicker();
        initEvent();
    }
}
