/*
 * Collects the first page of an inspection record (work type, elevator type, area, company,
 * project, subcontractor, team leader and, for one work type, address and worker) and then opens
 * SafeInspectTwoActivity. Every choice is written into the static Data.safeInspectData. onCreate
 * either creates that object fresh or loads it from a saved list in SharedPreferences when a
 * position extra is given, and a makerInfo extra can prefill it. Server replies arrive in
 * onHttpSuccess keyed by API name, or in inline callbacks for the two search popups, and fill
 * parallel arrays that the popups index by list position. typeView switches the visible rows per
 * work type, and empty clears dependent fields whenever an earlier choice changes.
 */
package com.example.xunda.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import com.example.xunda.model.JsonAreaData;
import com.example.xunda.model.JsonCompanyData;
import com.example.xunda.model.JsonCompanyInfo;
import com.example.xunda.model.JsonInnerAreaData;
import com.example.xunda.model.JsonMakerInfo;
import com.example.xunda.model.JsonPatrolQuestionData;
import com.example.xunda.model.JsonSafeInspectData;
import com.example.xunda.model.JsonSafePatrolPerson;
import com.example.xunda.model.JsonSafePatrolPersonData;
import com.example.xunda.model.JsonSafeProject;
import com.example.xunda.model.JsonSafeProjectData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.model.JsonSubcontractor;
import com.example.xunda.uitls.Common;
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

/**
 * Serves as its own click listener for most form rows and its own HttpCallback for the GetUtil and
 * PostUtil requests. onHttpSuccess therefore tells replies apart only by their apiName string.
 */
public class SafeInspectActivity extends BaseActivity implements View.OnClickListener, HttpCallback {

    /**
     * Compared in onActivityResult. The region branch updates the view only when both this result
     * code and requestCode_region match.
     */
    private static final int resultCode_region = 102;

    /**
     * Request code checked first in onActivityResult. Any other request code except 3 is ignored
     * there.
     */
    private static final int requestCode_region = 101;

    private TextView tv_company;

    private LinearLayout ll_work_type, ll_project_people, ll_supervisor, ll_supervisor_phone, ll_worker_name,
            ll_company, ll_team_leader, ll_people_id, ll_phone_number, ll_elevator_type, ll_project_address, ll_maintenance_type,
            ll_areas, ll_region, ll_branch_office, ll_project_name, ll_project_unit, ll_watch_type;

    private TextView tv_work_type, tv_elevator_type, tv_region, tv_project_name, tv_project_person, tv_idc, tv_phone,
            tv_project_unit, tv_team_leader, tv_wb_person, tv_wb_phone, tv_repair_type, tv_wb_name, tv_address;

    /**
     * Read from the "makerInfo" intent extra in onCreate before initUI runs. When it is non-null,
     * initUI prefills the form from it and requests that project's data, and typeView restores
     * rather than clears fields for its work type.
     */
    private JsonMakerInfo makerInfo;

    /**
     * Created in onCreate and created again on every onHttpSuccess call. The inline search
     * callbacks use whatever instance is current.
     */
    private Gson gson;
    /**
     * Holds the array behind the single-choice popup that is open now. selectAndSet and the
     * worker-name branch index it by the tapped position, so it must be the same array that was
     * handed to the adapter.
     */
    private String[] safe_inspect_array;
    /**
     * Holds the text of the last picked single-choice item, copied from safe_inspect_array.
     */
    private String option;
    /**
     * id is the area id, from the picker, from makerInfo or from a saved draft, and is sent as
     * "aid" for the company list. cId is the company id sent as "cid" in project searches. pId is
     * the chosen project id.
     */
    private String id, cId, pId;
    /**
     * Replaced with a new GetUtil before each GET request.
     */
    private GetUtil g;
    private Button btn_next;
    /**
     * Request parameters. The field is rebuilt before each request, and the worker search uses a
     * local map of the same name instead.
     */
    private HashMap<String, String> map;
    /**
     * companys and companyId are parallel. Both are filled from the company-list reply, so index i
     * in the popup maps to companyId[i].
     */
    private String[] companys, companyId, units, areas;
    /**
     * Second picker column: one list of sub-area labels per area. An area without sub-areas holds
     * a single empty label.
     */
    private List<List<String>> companyInfosList;
    private OptionsPickerView pvOptions;
    /**
     * First picker column: area names, in the same order as companyInfosList and aid.
     */
    private List<String> innerAreaData;
    /**
     * Area ids aligned with the picker's two columns. aid[i][j] is the id of sub-area j of area i;
     * an area with no sub-areas has a one-slot row holding its own id.
     */
    private String[][] aid;
    /**
     * Single-choice popup for work type, elevator type, company, subcontractor and maintenance
     * type. It is set to null after a selection, so the next tap builds a new one.
     */
    private PopupWindow popupWindow_work;
    /**
     * Starts empty so the project search popup can build its adapter before any search has
     * returned.
     */
    private String[] project_name = new String[0];
    /**
     * Parallel arrays filled from project replies or from the subcontractor popup. One index
     * refers to the same subcontractor in every array, except has_work and phone, which are read
     * per subcontractor position.
     */
    private String[] subcontractor, subcontractor_id, class_id, class_name, project_phone, project_address, idc, project_person,
            has_work, phone;
    private String[] project_id;
    /**
     * Last project list returned by the server. The subcontractor popup filters it by the
     * displayed project name.
     */
    private List<JsonSafeProject> projectList;
    /**
     * Shared by the project search popup and the worker search popup. Whichever was built last is
     * the one that is dismissed or shown.
     */
    private PopupWindow popupWindow_evaluate;
    /**
     * Parallel arrays from the worker search reply. Each person entry is the name and the id
     * number joined by a dash.
     */
    private String[] person_id, person, person_phone;
    /**
     * Raw "position" intent extra. When non-null it is the index of a saved draft, and it makes
     * the project search send the draft's company id.
     */
    private String position;
    /**
     * Today's date formatted yyyy-MM-dd in initUI. btn_next stores it as the record's add time.
     */
    private String timeNow;
    /**
     * Index 0 to 3 for install, wb, repair and mod, in that order. typeView reads it to choose the
     * row layout. initUI and the work-type popup set it.
     */
    private int work_type_position = 0;
    /**
     * Cleared on the first project reply when makerInfo is present. It is set nowhere else.
     */
    private boolean makerFlag = true;
    /**
     * Has-work flag of the chosen subcontractor. "1" hides the unit and team-leader rows and skips
     * their checks in btn_next. It starts as an empty string so equals calls never meet null.
     */
    private String haswork = "";
    /**
     * Number kept across the permission request, so onRequestPermissionsResult can dial the same
     * number once access is granted.
     */
    private String phoneNum;
    private int flag;//标记用来作判断，验证用

    /**
     * Opens the dialer with the number filled in, using a tel: URI. A null number does nothing.
     * Both phone rows and the permission callback call this.
     */
    private void call(String num) {
        if (num != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Clears the form from one level downward. Cases 1 to 5 have no break, so control falls
     * through to every later case until the break in case 6. For example, empty(3) clears project
     * name, person and supervisor phone, then unit, address, team leader, maintenance type, id
     * number, phone and supervisor person. empty(1) clears all of these plus region and company.
     * Any other value clears nothing.
     */
    private void empty(int type) {
        switch (type) {
            case 1:
                //清空区域

                tv_region.setText("");
            // Reached from case 1 by fall-through, as well as directly with 2 when a new area is
            // picked.
            case 2:
                //清空公司名
                tv_company.setText("");
            case 3:
                //清空项目名称，项目负责人
                tv_project_name.setText("");
                tv_project_person.setText("");
                tv_wb_phone.setText("");
            // Reached by fall-through from cases 1 to 3. Case 4 alone is used after a project is
            // picked, so the project name just set is kept.
            case 4:
                //清空所属单位
                tv_project_unit.setText("");
            case 5:
                //清空项目地址，班长
                tv_address.setText("");
                tv_team_leader.setText("");
            case 6:
                //清空维保监督姓名，身份证号，手机号
                tv_repair_type.setText("");
                tv_idc.setText("");
                tv_phone.setText("");
                tv_wb_person.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the inspection questions only for a new record. When a saved draft is opened,
     * Data.position is set and Data.safeInspectData was already replaced by the saved copy, so its
     * question fields are kept as loaded.
     */
    private void initData() {
        if (Data.position == null) {
            g = new GetUtil(this, this);
            map = new HashMap<>();
            map.put("u_id", Data.u_id);
            map.put("pwd", Data.pwd);
            // The server's lang parameter is "cn" only when the app language is "chinese"; any
            // other setting sends "en". Every request in this screen uses the same mapping.
            if (Data.language.equals("chinese")){
                map.put("lang", "cn");
            }else {
                map.put("lang","en");
            }
            // The reply comes back in onHttpSuccess under "AppSafetyIns-getQuestion" and fills the
            // question lists and their counts.
            g.Get("AppSafetyIns-getQuestion", map);

        }
    }

    /**
     * Routes the rows to onClick, which switches on view id. Rows that have no case there do
     * nothing when tapped. The project-name and worker-name rows get their own listeners because
     * they open searchable popups instead of fixed lists.
     */
    private void initEvent() {
        ll_work_type.setOnClickListener(this);
        ll_elevator_type.setOnClickListener(this);
        ll_region.setOnClickListener(this);
        ll_company.setOnClickListener(this);
        ll_branch_office.setOnClickListener(this);
        ll_project_people.setOnClickListener(this);
        ll_project_unit.setOnClickListener(this);
        ll_watch_type.setOnClickListener(this);
        ll_team_leader.setOnClickListener(this);
        ll_people_id.setOnClickListener(this);
        ll_phone_number.setOnClickListener(this);
        ll_project_address.setOnClickListener(this);
        ll_maintenance_type.setOnClickListener(this);
        ll_supervisor.setOnClickListener(this);
        ll_supervisor_phone.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        ll_project_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A company must be chosen first because the project search sends the company id
                // as "cid".
                if (tv_company.getText().toString().isEmpty()) {
                    Toast.makeText(SafeInspectActivity.this, getResources().getString(R.string.choice_company), Toast.LENGTH_SHORT).show();
                } else {
                    // Resets the array so the search popup opens with an empty list. Results
                    // appear only after the user types.
                    project_name=new String[0];
                    popupWindow_config(ll_project_name);
                }

            }
        });
        ll_worker_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset for the worker search: the list stays empty until a query returns.
                person=new String[0];
                popupWindow_config_wb(ll_worker_name);
            }
        });
    }

    /**
     * Builds the two-column area picker once. Its data is supplied later by setPicker in the
     * getMyArea reply, which also shows it. The select listener turns the chosen pair of positions
     * into a region label and an area id.
     */
    private void initOptionPicker() {
        //条件选择器
        pvOptions = new OptionsPickerView.Builder(SafeInspectActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String address = "";
                // A zero-size inner list only occurs when every sub entry is null; aid[options1]
                // still has its slots then. An area with a missing or empty sub list is stored
                // with one empty label, so it takes the
                // else branch and gives the area name plus "" and the area's own id from
                // aid[options1][0].
                if (companyInfosList.get(options1).size() == 0) {
                    address = innerAreaData.get(options1);
                    id = aid[options1][0];
                } else {
                    // Worked example: area "North" with sub-areas "East" and "West". Choosing (0,
                    // 1) shows "NorthWest" and takes the id from aid[0][1].
                    address = innerAreaData.get(options1) + companyInfosList.get(options1).get(option2);
                    id = aid[options1][option2];
                }
                // The area id also goes into the shared record, so the company-list request and
                // the saved draft both use it.
                Data.safeInspectData.setA_id(id);

                // A new area makes the earlier company and everything after it invalid, so
                // empty(2) clears from company downward but keeps the region text just set.
                tv_region.setText(address);
                //清空公司及之后的内容
                empty(2);

            }
        })
                .setTitleText(getResources().getString(R.string.choice_region))
                .setContentTextSize(20)
                .setDividerColor(Color.GRAY)
                .setSelectOptions(0, 1)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.RED)
                .setCancelColor(Color.RED)
                .setSubmitColor(Color.RED)
                .setTextColorCenter(Color.BLACK)
                .isCenterLabel(false)
                .setLabels("", "", "")
                .setBackgroundId(0x66000000)
                .build();
    }


    /**
     * Builds, but does not show, the single-choice popup for the row whose view id is given. The
     * parameter hides the area-id field of the same name inside this method. The first switch
     * picks the array to list, and the second switch, inside the click listener, decides what the
     * picked position updates.
     */
    private void initPopupWindow_safeInspect(final int id) {
        LayoutInflater inflater = LayoutInflater.from(this);
        //加载布局文件
        View v = inflater.inflate(R.layout.popupwindow_choice_item_two, null);
        //获取相应控件
        ListView lv_choice = (ListView) v.findViewById(R.id.lv_choice);
        switch (id) {
            case R.id.ll_work_type:
                safe_inspect_array = getResources().getStringArray(R.array.sglx);
                break;
            case R.id.ll_elevator_type:
                safe_inspect_array = getResources().getStringArray(R.array.dtlx);
                break;
            case R.id.ll_company:
                // companys is filled by the company-list reply, which calls this through
                // setPopupWindow_safeInspect, so the array is current when the popup is built.
                safe_inspect_array = companys;
                break;
            case R.id.ll_project_name:
                safe_inspect_array = project_name;
                break;
            case R.id.ll_project_unit:
                // Gathers the subcontractors of every project whose name equals the displayed
                // project name. If two projects share a name, their subcontractors appear in one
                // list, one after the other.
                if (projectList != null) {
                    List<String> sub_array = new ArrayList<>();
                    List<String> subId_array = new ArrayList<>();
                    List<String> classId_array = new ArrayList<>();
                    List<String> className_array = new ArrayList<>();
                    List<String> idc_array = new ArrayList<>();
                    List<String> phone_array = new ArrayList<>();
                    List<String> has_work_array = new ArrayList<>();
                    for (int i = 0; i < projectList.size(); i++) {
                        // Skips projects without a name, so equals is never called on null.
                        if (projectList.get(i).getProject_name() != null) {
                            if (projectList.get(i).getProject_name().equals(tv_project_name.getText().toString())) {
                                for (int j = 0; j < projectList.get(i).getSubcontractor().size(); j++) {
                                    sub_array.add(projectList.get(i).getSubcontractor().get(j).getName());
                                    has_work_array.add(projectList.get(i).getSubcontractor().get(j).getTy());
                                    subId_array.add(projectList.get(i).getSubcontractor().get(j).getSid());
                                    className_array.add(projectList.get(i).getSubcontractor().get(j).getTname());
                                    classId_array.add(projectList.get(i).getSubcontractor().get(j).getTid());
                                    phone_array.add(projectList.get(i).getSubcontractor().get(j).getPhone());
                                    idc_array.add(projectList.get(i).getSubcontractor().get(j).getIdc());
                                }
                            }
                        }
                    }
                    // Copies the lists into the parallel arrays so that list position i gives the
                    // matching name, id, team leader, id number, phone and has-work value.
                    subcontractor = new String[sub_array.size()];
                    subcontractor_id = new String[sub_array.size()];
                    class_id = new String[sub_array.size()];
                    project_phone = new String[sub_array.size()];
                    phone = new String[sub_array.size()];
                    class_name = new String[sub_array.size()];
                    idc = new String[sub_array.size()];
                    has_work = new String[sub_array.size()];
                    for (int i = 0; i < sub_array.size(); i++) {
                        subcontractor[i] = sub_array.get(i);
                        subcontractor_id[i] = subId_array.get(i);
                        class_name[i] = className_array.get(i);
                        class_id[i] = classId_array.get(i);
                        idc[i] = idc_array.get(i);
                        phone[i] = phone_array.get(i);
                        has_work[i] = has_work_array.get(i);
                    }
                    safe_inspect_array = subcontractor;
                }
                break;
            case R.id.ll_watch_type:
                safe_inspect_array = getResources().getStringArray(R.array.wblx);
                break;
            case R.id.tv_wb_name:
                safe_inspect_array = person;
                break;
            case R.id.ll_job:
                safe_inspect_array = getResources().getStringArray(R.array.jc_job);
                break;
            case R.id.ll_stop:
                safe_inspect_array = getResources().getStringArray(R.array.yesOrNo);
                break;
            case R.id.ll_stop_type:
                safe_inspect_array = getResources().getStringArray(R.array.jc_stop_type);
                break;
            case R.id.ll_object:
                safe_inspect_array = getResources().getStringArray(R.array.jc_object);
                break;
        }
        // The adapter and the click handler both use safe_inspect_array, which is how a tapped
        // position maps back to its text.
        lv_choice.setAdapter(new PopupWindowAdapter(this, safe_inspect_array));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                switch (id) {
                    case R.id.ll_work_type:
                        selectAndSet(position, tv_work_type);
                        // The position in R.array.sglx is taken as the work-type index, so that
                        // array's order must match install, wb, repair, mod. typeView then
                        // rebuilds the layout and restores or clears the fields.
                        work_type_position = position;
                        typeView();
                        break;
                    case R.id.ll_elevator_type:
                        selectAndSet(position, tv_elevator_type);
                        break;
                    case R.id.ll_company:
                        // companyId is parallel to companys, so the same position gives the id of
                        // the tapped name.
                        cId = companyId[position];
                        Data.safeInspectData.setC_id(cId);
                        selectAndSet(position, tv_company);
                        // A new company invalidates the project and everything after it. Region
                        // and the company just set are kept.
                        empty(3);
                        break;
                    case R.id.ll_project_unit:
                        if (projectList != null) {
                            // A subcontractor flagged "1" hides the unit and team-leader rows,
                            // whatever the work type.
                            haswork = has_work[position];
                            Data.safeInspectData.setHas_work(haswork);
                            if (haswork.equals("1")) {
                                ll_project_unit.setVisibility(View.GONE);
                                ll_team_leader.setVisibility(View.GONE);
                            } else {
                                // Otherwise the rows are hidden only for the wb work type and
                                // shown for every other type.
                                if (tv_work_type.getText().toString().equals(getResources().getString(R.string.wb))) {
                                    ll_project_unit.setVisibility(View.GONE);
                                    ll_team_leader.setVisibility(View.GONE);
                                } else {
                                    ll_project_unit.setVisibility(View.VISIBLE);
                                    ll_team_leader.setVisibility(View.VISIBLE);
                                }

                            }
                            tv_project_unit.setText(subcontractor[position]);
                            tv_team_leader.setText(class_name[position]);
                            // Common.HideID is applied to the displayed id number. btn_next later
                            // copies this displayed text into the record with setIdc.
                            tv_idc.setText(Common.HideID(idc[position]));
                            tv_phone.setText(phone[position]);
                            // For install work, the subcontractor's phone also becomes the
                            // supervisor phone and the record's phone.
                            if (tv_work_type.getText().toString().equals(getResources().getString(R.string.install))) {
                                tv_wb_phone.setText(phone[position]);
                                Data.safeInspectData.setPhone(phone[position]);
                            }
                            // The team-leader id is stored as mod_uid. The worker search sets the
                            // same field from a person id.
                            Data.safeInspectData.setMod_uid(class_id[position]);
                        }
                        break;
                    case R.id.ll_watch_type:
                        selectAndSet(position, tv_repair_type);
                        break;
                    case R.id.tv_wb_name:
                        // Entries are built as name, dash, id number. Splitting on "-" and taking
                        // the first part shows only the name, so "X-100" displays "X".
                        flag = 1;
                        option = safe_inspect_array[position];
                        String[] str = option.split("-");
                        tv_wb_name.setText(str[0]);
                        Data.safeInspectData.setMod_uid(person_id[position]);
                        break;


                }
                // Dismisses and drops the popup after any pick, so setPopupWindow_safeInspect
                // builds a fresh one on the next tap.
                if (popupWindow_work != null && popupWindow_work.isShowing()) {
                    popupWindow_work.dismiss();
                    popupWindow_work = null;
                }
            }
        });
        // The popup fills the whole window and is anchored at the bottom by its caller.
        popupWindow_work = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow_work.update();
        popupWindow_work.setTouchable(true);//设置touch在popWindow内生效
        // Returning false lets touches reach the popup's own views as normal.
        popupWindow_work.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        //获取焦点
        popupWindow_work.setFocusable(true);
        //设置弹出窗体显示时的背景颜色
        ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);
        popupWindow_work.setBackgroundDrawable(dw);
        popupWindow_work.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        //防止键盘将布局顶下去
        popupWindow_work.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A touch that reaches the popup's root view rather than being taken by a list row closes
        // the popup. Returning false still lets the event continue.
        v.setOnTouchListener(new View.OnTouchListener() {


            @Override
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
     * Binds all views and sets defaults. It then prefills from makerInfo when present, and
     * finally, for a saved draft, restores work type and elevator type and maps the work-type text
     * back to its index. onCreate must set makerInfo and Data.safeInspectData before calling this.
     */
    private void initUI() {


        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back button only finishes this screen. Nothing is saved here.
                finish();
            }
        });
        TextView tv_title_text = (TextView) findViewById(R.id.tv_title_name);
        tv_title_text.setText(R.string.aqjc);
        TextView tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_right.setText(R.string.No_need);
        LinearLayout ll_title_right = (LinearLayout) findViewById(R.id.ll_title_right);
        ll_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right-hand title action opens AssessmentActivity with the "safety" extra set
                // to "1".
                Intent intent = new Intent(SafeInspectActivity.this, AssessmentActivity.class);
                intent.putExtra("safety", "1");
                startActivity(intent);
            }
        });
        ll_work_type = (LinearLayout) findViewById(R.id.ll_work_type);
        ll_elevator_type = (LinearLayout) findViewById(R.id.ll_elevator_type);
        ll_region = (LinearLayout) findViewById(R.id.ll_region);
        ll_branch_office = (LinearLayout) findViewById(R.id.ll_branch_office);
        ll_project_name = (LinearLayout) findViewById(R.id.ll_project_name);
        ll_project_people = (LinearLayout) findViewById(R.id.ll_project_people);
        ll_project_unit = (LinearLayout) findViewById(R.id.ll_project_unit);
        ll_team_leader = (LinearLayout) findViewById(R.id.ll_team_leader);
        ll_people_id = (LinearLayout) findViewById(R.id.ll_people_id);
        ll_phone_number = (LinearLayout) findViewById(R.id.ll_phone_number);
        ll_project_address = (LinearLayout) findViewById(R.id.ll_project_address);
        ll_maintenance_type = (LinearLayout) findViewById(R.id.ll_maintenance_type);
        ll_supervisor = (LinearLayout) findViewById(R.id.ll_supervisor);
        ll_supervisor_phone = (LinearLayout) findViewById(R.id.ll_supervisor_phone);
        ll_worker_name = (LinearLayout) findViewById(R.id.ll_worker_name);
        ll_areas = (LinearLayout) findViewById(R.id.ll_areas);
        ll_company = (LinearLayout) findViewById(R.id.ll_company);
        ll_watch_type = (LinearLayout) findViewById(R.id.ll_watch_type);
        TextView tv_inspect_name = (TextView) findViewById(R.id.tv_inspect_name);
        TextView tv_inspect_time = (TextView) findViewById(R.id.tv_inspect_time);
        TextView tv_inspect_company = (TextView) findViewById(R.id.tv_inspect_company);
        TextView tv_inspect_area = (TextView) findViewById(R.id.tv_inspect_area);
        tv_work_type = (TextView) findViewById(R.id.tv_work_type);
        tv_elevator_type = (TextView) findViewById(R.id.tv_elevator_type);
        tv_region = (TextView) findViewById(R.id.tv_region);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        tv_project_person = (TextView) findViewById(R.id.tv_project_person);
        tv_idc = (TextView) findViewById(R.id.tv_idc);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_project_unit = (TextView) findViewById(R.id.tv_project_unit);
        tv_team_leader = (TextView) findViewById(R.id.tv_team_leader);
        tv_wb_person = (TextView) findViewById(R.id.tv_wb_person);
        tv_wb_phone = (TextView) findViewById(R.id.tv_wb_phone);
        tv_repair_type = (TextView) findViewById(R.id.tv_repair_type);
        tv_wb_name = (TextView) findViewById(R.id.tv_wb_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        btn_next = (Button) findViewById(R.id.btn_next);
        //默认电梯类型
        String[] type = getResources().getStringArray(R.array.dtlx);
        tv_elevator_type.setText(type[2]);
        //设置检查时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        timeNow = format.format(date);
        // Gson gives null for the empty default string, so when no staff info is saved these four
        // labels keep their layout text.
        if (Data.staffInfo != null) {
            tv_inspect_name.setText(Data.staffInfo.Tname);
            tv_inspect_time.setText(timeNow);
            tv_inspect_company.setText(Data.staffInfo.Company);
            tv_inspect_area.setText(Data.staffInfo.Area);
        }
        String install = getResources().getString(R.string.install);
        //判断是哪种工作类型的消息赋值
        if (makerInfo != null) {
            switch (makerInfo.getTy()) {
                case "1":
                    tv_work_type.setText(install);
                    work_type_position = 0;
                    break;
                case "2":
                    tv_work_type.setText(getResources().getString(R.string.wb));
                    work_type_position = 1;
                    break;
                case "3":
                    tv_work_type.setText(getResources().getString(R.string.repair));
                    work_type_position = 2;
                    break;
                case "4":
                    tv_work_type.setText(getResources().getString(R.string.mod));
                    work_type_position = 3;
                    break;
            }
            // The work-type text is stored in the record immediately. typeView compares it with
            // the current selection to decide between restoring and clearing.
            Data.safeInspectData.setWork_type(tv_work_type.getText().toString());
            String[] type1 = getResources().getStringArray(R.array.dtlx);
            // Ladder type "1" to "3" picks entries 0 to 2 of R.array.dtlx. Any other value keeps
            // the default set above.
            switch (makerInfo.getLadder_ty()) {
                case "1":
                    tv_elevator_type.setText(type1[0]);
                    break;
                case "2":
                    tv_elevator_type.setText(type1[1]);
                    break;
                case "3":
                    tv_elevator_type.setText(type1[2]);
                    break;
            }
            Data.safeInspectData.setElevator_type(tv_elevator_type.getText().toString());
            // The area id goes into both the field and the record, so a later company-list request
            // uses the maker's area.
            id = makerInfo.getArea_id();
            Data.safeInspectData.setA_id(id);
            pId = makerInfo.getId();
            cId = makerInfo.getCompany_id();
            Data.safeInspectData.setC_id(cId);
            Data.safeInspectData.setPid(pId);
            // Requests this project's data now, with its name as the filter. The reply fills the
            // project and subcontractor arrays in onHttpSuccess, so the unit popup can list
            // subcontractors without a search.
            PostUtil p = new PostUtil(this, this);
            map = new HashMap<>();
            map.put("u_id", Data.u_id);
            map.put("pwd", Data.pwd);
            map.put("ty", makerInfo.getTy());
            map.put("mode", makerInfo.getLadder_ty());
            map.put("cid", cId);
            map.put("name", makerInfo.getName());
            if (Data.language.equals("chinese")){
                map.put("lang", "cn");
            }else {
                map.put("lang","en");
            }
            p.Post("AppSafetyIns-getProject", map);
            // Shows the maker's region, company, project, manager and address, and mirrors each
            // one into the record so btn_next and typeView find them.
            tv_region.setText(makerInfo.getArea_name());
            tv_company.setText(makerInfo.getCompany_name());
            tv_project_name.setText(makerInfo.getName());
            tv_project_person.setText(makerInfo.getManager_tname());
            tv_address.setText(makerInfo.getAddress());
            tv_wb_person.setText(makerInfo.getManager_tname());
            tv_wb_phone.setText(makerInfo.getManager_phone());
            Data.safeInspectData.setRegion(makerInfo.getArea_name());
            Data.safeInspectData.setCompany(makerInfo.getCompany_name());
            Data.safeInspectData.setProject_name(makerInfo.getName());
            Data.safeInspectData.setProject_person(makerInfo.getManager_tname());
            Data.safeInspectData.setAddress(makerInfo.getAddress());
            Data.safeInspectData.setWbjd(makerInfo.getManager_tname());
            Data.safeInspectData.setWbjd_phone(makerInfo.getManager_phone());

        }
        // For a saved draft, the stored work-type text is matched against the current language's
        // strings to recover the index. If no string matches, the index keeps its earlier value.
        if (Data.position != null) {
            tv_work_type.setText(Data.safeInspectData.getWork_type());
            tv_elevator_type.setText(Data.safeInspectData.getElevator_type());
            if (Data.safeInspectData.getWork_type().equals(install)) {
                work_type_position = 0;
            } else if (Data.safeInspectData.getWork_type().equals(getResources().getString(R.string.wb))) {
                work_type_position = 1;
            } else if (Data.safeInspectData.getWork_type().equals(getResources().getString(R.string.repair))) {
                work_type_position = 2;
            } else if (Data.safeInspectData.getWork_type().equals(getResources().getString(R.string.mod))) {
                work_type_position = 3;
            }
        }

    }

    /**
     * Acts as a toggle. If the shared search popup is showing it is closed; otherwise a new
     * project search popup is built and shown at the bottom of the screen.
     */
    private void popupWindow_config(View view) {
        if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
            popupWindow_evaluate.dismiss();
        } else {
            setPopupWindow_multiple(view.getId());
            popupWindow_evaluate.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Same toggle for the worker search popup. Both search popups share popupWindow_evaluate.
     */
    private void popupWindow_config_wb(View view) {
        if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
            popupWindow_evaluate.dismiss();
        } else {
            setPopupWindow_multiple_wb(view.getId());
            popupWindow_evaluate.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Assumes position indexes safe_inspect_array, the array the open popup was built from.
     */
    private void selectAndSet(int position, TextView tv) {
        option = safe_inspect_array[position];
        tv.setText(option);
    }

    /**
     * Builds a full-screen project search. Each non-empty text change posts getProject filtered by
     * the typed name, the current work type, elevator type and company. The reply replaces the
     * project arrays and the list. A tap copies that project into the form and the record.
     */
    private void setPopupWindow_multiple(int id) {
        LayoutInflater inflater = LayoutInflater.from(this);
        //加载布局文件
        View v = inflater.inflate(R.layout.activity_name_search, null);
        final ListView lv_choice = (ListView) v.findViewById(R.id.lv_search_person);
        LinearLayout ll_title_go_back = (LinearLayout) v.findViewById(R.id.ll_title_go_back);
        // The popup's own back button closes only the popup.
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;

                }
            }
        });
        final EditText et_search_person = (EditText) v.findViewById(R.id.et_person);

        List<String> person_list = new ArrayList<>();


        // Starts from project_name, which the caller has just reset to empty, so the list is blank
        // until the first reply arrives.
        person_list = new ArrayList<>(Arrays.asList(project_name));

        PopSearchAdapter adapter1 = new PopSearchAdapter(this, person_list);
        lv_choice.setAdapter(adapter1);
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //判断是哪种工作类型的消息赋值
                pId = project_id[position];
                // The tapped position indexes project_id, project_name and project_person, all
                // rebuilt together by the latest reply, so they stay aligned with the displayed
                // list.
                Data.safeInspectData.setPid(pId);
                tv_project_name.setText(project_name[position]);
                tv_project_person.setText(project_person[position]);
                // Clears from unit downward and resets the has-work flag, since the old
                // subcontractor no longer belongs to this project.
                empty(4);
                haswork = "";
                Data.safeInspectData.setHas_work(haswork);
                // Unit and team-leader rows come back for every type except wb, undoing a hide
                // caused by the previous subcontractor's "1" flag.
                if (!tv_work_type.getText().toString().equals(getResources().getString(R.string.wb))) {
                    ll_project_unit.setVisibility(View.VISIBLE);
                    ll_team_leader.setVisibility(View.VISIBLE);
                }
                // For wb work the supervisor, address and supervisor phone come from the project
                // itself. In wb mode the reply loop fills project_phone per project, so index
                // position is the tapped project.
                if (tv_work_type.getText().toString().equals(getResources().getString(R.string.wb))) {
                    tv_wb_person.setText(project_person[position]);
                    tv_address.setText(project_address[position]);
                    tv_wb_phone.setText(project_phone[position]);
                    Data.safeInspectData.setWbjd_phone(project_phone[position]);
                }
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;

                }

            }
        });

        et_search_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Offline, each keystroke shows the network toast and sends nothing.
                if (NetUtils.isConnected(SafeInspectActivity.this)) {
                    // An empty query clears both the array and the list, so a tap cannot index
                    // stale projects.
                    if (s.length() == 0) {
                        project_name = new String[0];
                        ArrayList<String> list = new ArrayList<String>(Arrays.asList(project_name));
                        PopSearchAdapter adapter = new PopSearchAdapter(SafeInspectActivity.this, list);
                        lv_choice.setAdapter(adapter);
                    }
                    else {
                        // Captured at keystroke time so the reply uses the work type that was
                        // searched, even if the label changes before the reply arrives.
                        final String worker_type = tv_work_type.getText().toString();
                        String elevatorType = tv_elevator_type.getText().toString();
                        PostUtil p;
                        p = new PostUtil(SafeInspectActivity.this, new HttpCallback() {
                            @Override
                            public void onHttpSuccess(int reqType, String result, String apiName) {
                                // Parses the same way as the getProject branch of onHttpSuccess
                                // and also rebuilds the list adapter. A result other than 1 leaves
                                // the list unchanged and shows no message.
                                JsonSafeProjectData jsonProjectData = gson.fromJson(result, JsonSafeProjectData.class);
                                if (jsonProjectData.result == 1) {
                                    projectList = jsonProjectData.getData();
                                    if (projectList != null) {
                                        project_id = new String[projectList.size()];
                                        project_name = new String[projectList.size()];
                                        project_phone = new String[projectList.size()];
                                        project_person = new String[projectList.size()];
                                        project_address = new String[projectList.size()];
                                        for (int i = 0; i < projectList.size(); i++) {
                                            project_id[i] = projectList.get(i).getId();
                                            project_name[i] = projectList.get(i).getProject_name();
                                            project_person[i] = projectList.get(i).getManager();
                                            project_address[i] = projectList.get(i).getAddress();
                                            // For non-wb work, the subcontractor arrays are
                                            // rebuilt from each project in turn. For wb work only
                                            // the project's phone is stored at index i.
                                            if (!worker_type.equals(getResources().getString(R.string.wb))) {
                                                subcontractor = new String[projectList.get(i).getSubcontractor().size()];
                                                subcontractor_id = new String[projectList.get(i).getSubcontractor().size()];
                                                class_id = new String[projectList.get(i).getSubcontractor().size()];
                                                project_phone = new String[projectList.get(i).getSubcontractor().size()];
                                                phone = new String[projectList.get(i).getSubcontractor().size()];
                                                class_name = new String[projectList.get(i).getSubcontractor().size()];
                                                idc = new String[projectList.get(i).getSubcontractor().size()];
                                                has_work = new String[projectList.get(i).getSubcontractor().size()];
                                                for (int j = 0; j < projectList.get(i).getSubcontractor().size(); j++) {
                                                    subcontractor[j] = projectList.get(i).getSubcontractor().get(j).getName();
                                                    subcontractor_id[j] = projectList.get(i).getSubcontractor().get(j).getSid();
                                                    class_id[j] = projectList.get(i).getSubcontractor().get(j).getTid();
                                                    project_phone[j] = projectList.get(i).getSubcontractor().get(j).getPhone();
                                                    phone[j] = projectList.get(i).getSubcontractor().get(j).getPhone();
                                                    class_name[j] = projectList.get(i).getSubcontractor().get(j).getTname();
                                                    idc[j] = projectList.get(i).getSubcontractor().get(j).getIdc();
                                                    has_work[j] = projectList.get(i).getSubcontractor().get(j).getTy();
                                                }
                                            } else {
                                                project_phone[i] = projectList.get(i).getPhone();
                                            }
                                        }
                                        if (makerInfo != null) {
                                            if (makerFlag) {
                                                makerFlag = false;
                                            }
                                        }
                                        // Copies into a new ArrayList so the adapter gets a list
                                        // of its own for the new results.
                                        List<String> list = new ArrayList<>();
                                        list.addAll(Arrays.asList(project_name));
                                        PopSearchAdapter adapter = new PopSearchAdapter(SafeInspectActivity.this, list);
                                        lv_choice.setAdapter(adapter);
                                    } else {
                                        Toast.makeText(SafeInspectActivity.this, getResources().getString(R.string.No_project), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onHttpError(int reqType, int code, String errorMsg) {

                            }
                        });
                        map = new HashMap<>();
                        map.put("u_id", Data.u_id);
                        map.put("pwd", Data.pwd);
                        // Maps the work-type label to the server code: install 1, wb 2, repair 3,
                        // anything else 4. The label is compared in the current language.
                        if (worker_type.equals(getResources().getString(R.string.install))) {
                            map.put("ty", "1");
                        } else if (worker_type.equals(getResources().getString(R.string.wb))) {
                            map.put("ty", "2");
                        } else if (worker_type.equals(getResources().getString(R.string.repair))) {
                            map.put("ty", "3");
                        } else {
                            map.put("ty", "4");
                        }
                        // Elevator label to mode: elevator 1, escalator 2, anything else 3. The
                        // default third entry of dtlx therefore sends 3 unless it equals one of
                        // the first two strings.
                        if (elevatorType.equals(getResources().getString(R.string.elevator))) {
                            map.put("mode", "1");
                        } else if (elevatorType.equals(getResources().getString(R.string.Escalator))) {
                            map.put("mode", "2");
                        } else {
                            map.put("mode", "3");
                        }
                        // A new record sends the company id chosen in this session. A saved draft
                        // sends the record's company id, because onCreate restores only the area
                        // id into the fields.
                        if (position == null) {
                            map.put("cid", cId);
                        } else {
                            map.put("cid", Data.safeInspectData.getC_id());
                        }
                        if (Data.language.equals("chinese")){
                            map.put("lang", "cn");
                        }else {
                            map.put("lang","en");
                        }
                        // The typed text is the name filter. Every change sends its own request.
                        map.put("name", s.toString());
                        p.Post("AppSafetyIns-getProject", map);
                    }
                } else {
                    // Shown on every change while offline.
                    Toast.makeText(SafeInspectActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //实例化
        popupWindow_evaluate = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Full-screen, focusable and resized for the keyboard so the search box stays visible
        // while typing.
        popupWindow_evaluate.update();
        popupWindow_evaluate.setTouchable(true);//设置touch在popWindow内生效
        popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        //获取焦点
        popupWindow_evaluate.setFocusable(true);
        //设置弹出窗体显示时的背景颜色
        ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);
        popupWindow_evaluate.setBackgroundDrawable(dw);
        //防止键盘将布局顶下去
        popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


    }


    /**
     * Builds the full-screen worker search. Each non-empty text change posts getFixPerson with the
     * typed name and a worker type taken from the maintenance-type label. The reply fills person,
     * person_id and person_phone, and a tap stores the person id as mod_uid.
     */
    private void setPopupWindow_multiple_wb(int id) {
        LayoutInflater inflater = LayoutInflater.from(this);
        //加载布局文件
        View v = inflater.inflate(R.layout.activity_name_search, null);
        final ListView lv_choice = (ListView) v.findViewById(R.id.lv_search_person);
        LinearLayout ll_title_go_back = (LinearLayout) v.findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;

                }
            }
        });
        final EditText et_search_person = (EditText) v.findViewById(R.id.et_person);

        List<String> person_list = new ArrayList<>();


        // Starts from person, which the caller has just reset to empty, so nothing is listed
        // before the first reply.
        person_list = new ArrayList<>(Arrays.asList(person));

        PopSearchAdapter adapter1 = new PopSearchAdapter(this, person_list);
        lv_choice.setAdapter(adapter1);
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Splitting on "-" and keeping the first part shows only the name. The id on the
                // same position is stored as mod_uid, which btn_next requires for wb work.
                String[] str = person[position].split("-");
                tv_wb_name.setText(str[0]);
                Data.safeInspectData.setMod_uid(person_id[position]);
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;

                }

            }
        });

        et_search_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Offline, typing here does nothing and, unlike the project search, shows no
                // toast.
                if (NetUtils.isConnected(SafeInspectActivity.this)) {
                    // Clearing the query empties person, so the next tap cannot index an earlier
                    // result.
                    if (s.length() == 0) {
                        person = new String[0];
                        ArrayList<String> list = new ArrayList<String>(Arrays.asList(person));
                        PopSearchAdapter adapter = new PopSearchAdapter(SafeInspectActivity.this, list);
                        lv_choice.setAdapter(adapter);
                    } else {
                        String str = s.toString();
                        if (str.length() > 0) {
                            PostUtil p = new PostUtil(SafeInspectActivity.this, new HttpCallback() {
                                @Override
                                public void onHttpSuccess(int reqType, String result, String apiName) {
                                    // Rebuilds the three person arrays from the reply. A non-1
                                    // result or null data keeps the old list.
                                    JsonSafePatrolPersonData personData = gson.fromJson(result, JsonSafePatrolPersonData.class);
                                    if (personData.result == 1) {
                                        if (personData.getData() != null) {
                                            person_id = new String[personData.getData().size()];
                                            person = new String[personData.getData().size()];
                                            person_phone = new String[personData.getData().size()];
                                            for (int i = 0; i < personData.getData().size(); i++) {
                                                person_id[i] = personData.getData().get(i).getId();
                                                // Joins name and id number with a dash. The item
                                                // click splits on that dash to get the name back.
                                                person[i] = personData.getData().get(i).getTname() + "-" + personData.getData().get(i).getIdc();
                                                person_phone[i] = personData.getData().get(i).getPhone();
                                            }
                                            List<String> list = new ArrayList<>();
                                            list.addAll(Arrays.asList(person));
                                            PopSearchAdapter adapter = new PopSearchAdapter(SafeInspectActivity.this, list);
                                            lv_choice.setAdapter(adapter);
                                        }
                                    }
                                }

                                @Override
                                public void onHttpError(int reqType, int code, String errorMsg) {

                                }
                            });
                            // A local map, so this request does not overwrite the field map used
                            // by other requests.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("u_id", Data.u_id);
                            map.put("pwd", Data.pwd);
                            // The worker type is 2 for the subcontract entry of the maintenance type
                            // list. Every other value is sent as 1.
                            if (tv_repair_type.getText().toString().equals(getString(R.string.subcontract))) {
                                map.put("ty", String.valueOf(2));
                            } else {
                                map.put("ty", String.valueOf(1));
                            }
                            map.put("name", s.toString());
                            // The language goes into the API name as a query string here, instead
                            // of as a "lang" entry in the map as in the other requests.
                            if (Data.language.equals("chinese")){
                                p.Post("AppSafetyIns-getFixPerson?lang=cn", map);
                            }else {
                                p.Post("AppSafetyIns-getFixPerson?lang=en", map);
                            }
                        }

                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //实例化
        popupWindow_evaluate = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow_evaluate.update();
        popupWindow_evaluate.setTouchable(true);//设置touch在popWindow内生效
        popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        //获取焦点
        popupWindow_evaluate.setFocusable(true);
        //设置弹出窗体显示时的背景颜色
        ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);
        popupWindow_evaluate.setBackgroundDrawable(dw);
        //防止键盘将布局顶下去
        popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


    }

    /**
     * Toggles the single-choice popup for the given row. If it is showing it is closed; otherwise
     * it is rebuilt for that row's id and shown at the bottom.
     */
    private void setPopupWindow_safeInspect(View vi) {
        if (popupWindow_work != null && popupWindow_work.isShowing()) {
            popupWindow_work.dismiss();
        } else {
            //popupwindow的单选列表适配器
            initPopupWindow_safeInspect(vi.getId());
            popupWindow_work.showAtLocation(vi, Gravity.BOTTOM, 0, 0);

        }
    }

    /**
     * Copies the stored record back into the visible fields. tv_wb_phone is set twice, and the
     * later value, the stored supervisor phone, is the one that stays.
     */
    private void setView() {
        tv_region.setText(Data.safeInspectData.getRegion());
        tv_company.setText(Data.safeInspectData.getCompany());
        tv_project_name.setText(Data.safeInspectData.getProject_name());
        tv_project_person.setText(Data.safeInspectData.getProject_person());
        tv_project_unit.setText(Data.safeInspectData.getUnit());
        tv_team_leader.setText(Data.safeInspectData.getTeam_leader());
        tv_wb_phone.setText(Data.safeInspectData.getPhone());
        tv_wb_person.setText(Data.safeInspectData.getWbjd());
        tv_wb_name.setText(Data.safeInspectData.getWbjd_name());
        tv_repair_type.setText(Data.safeInspectData.getTy());
        tv_address.setText(Data.safeInspectData.getAddress());
        // The stored id number is masked again for display.
        tv_idc.setText(Common.HideID(Data.safeInspectData.getIdc()));
        tv_phone.setText(Data.safeInspectData.getPhone());
        tv_wb_phone.setText(Data.safeInspectData.getWbjd_phone());
        // The has-work flag is taken only when the record has one, otherwise the current value
        // stays.
        if (Data.safeInspectData.getHas_work() != null) {
            haswork = Data.safeInspectData.getHas_work();
        }

    }

    /**
     * Applies the layout for work_type_position. Fields are restored from the record when a saved
     * draft or makerInfo already holds the same work type; otherwise empty(1) clears the whole
     * form. For example, a maker record of type wb reopened as install clears everything. Each
     * branch also sets flag and the visible rows.
     */
    private void typeView() {
        if (work_type_position == 0) {
            flag = 1;
            if (Data.position != null && Data.safeInspectData.getWork_type().equals(getResources().getString(R.string.install))) {
                setView();
            } else {
                if (makerInfo != null) {
                    if (Data.safeInspectData.getWork_type().equals(getResources().getString(R.string.install))) {
                        setView();
                    } else {
                        empty(1);
                    }
                } else {
                    empty(1);
                }
            }
            // Only the install branch looks at the has-work flag; the other branches set the unit
            // rows outright.
            if (haswork.equals("1")) {
                ll_project_unit.setVisibility(View.GONE);
                ll_team_leader.setVisibility(View.GONE);
            } else {
                ll_project_unit.setVisibility(View.VISIBLE);
                ll_team_leader.setVisibility(View.VISIBLE);
            }
            // Install shows project person, id number and phone, and hides the address,
            // maintenance-type, supervisor and worker rows.
            ll_project_people.setVisibility(View.VISIBLE);
            ll_people_id.setVisibility(View.VISIBLE);
            ll_phone_number.setVisibility(View.VISIBLE);
            ll_project_address.setVisibility(View.GONE);
            ll_maintenance_type.setVisibility(View.GONE);
            ll_supervisor.setVisibility(View.GONE);
            ll_supervisor_phone.setVisibility(View.GONE);
            ll_worker_name.setVisibility(View.GONE);
        } else if (work_type_position == 1) {
            // The wb branch is the only one that sets flag to 0.
            flag = 0;
            if (Data.position != null && Data.safeInspectData.getWork_type().equals(getResources().getString(R.string.wb))) {
                setView();
            } else {
                if (makerInfo != null) {
                    if (Data.safeInspectData.getWork_type().equals(getResources().getString(R.string.wb))) {
                        setView();
                    } else {
                        empty(1);
                    }
                } else {
                    empty(1);
                }
            }
            // wb hides every subcontractor row and shows address, maintenance type, supervisor,
            // supervisor phone and worker name.
            ll_project_people.setVisibility(View.GONE);
            ll_project_unit.setVisibility(View.GONE);
            ll_team_leader.setVisibility(View.GONE);
            ll_people_id.setVisibility(View.GONE);
            ll_phone_number.setVisibility(View.GONE);
            ll_project_address.setVisibility(View.VISIBLE);
            ll_maintenance_type.setVisibility(View.VISIBLE);
            ll_supervisor.setVisibility(View.VISIBLE);
            ll_supervisor_phone.setVisibility(View.VISIBLE);
            ll_worker_name.setVisibility(View.VISIBLE);

        } else if (work_type_position == 2) {
            flag = 1;
            if (Data.position != null && Data.safeInspectData.getWork_type().equals(getResources().getString(R.string.repair))) {
                setView();
            } else {
                if (makerInfo != null) {
                    if (Data.safeInspectData.getWork_type().equals(getResources().getString(R.string.repair))) {
                        setView();
                    } else {
                        empty(1);
                    }

                } else {
                    empty(1);
                }

            }
            // Repair shows the same rows as install except phone number, and always shows unit and
            // team leader.
            ll_project_people.setVisibility(View.VISIBLE);
            ll_project_unit.setVisibility(View.VISIBLE);
            ll_team_leader.setVisibility(View.VISIBLE);
            ll_people_id.setVisibility(View.VISIBLE);
            ll_phone_number.setVisibility(View.GONE);
            ll_project_address.setVisibility(View.GONE);
            ll_maintenance_type.setVisibility(View.GONE);
            ll_supervisor.setVisibility(View.GONE);
            ll_supervisor_phone.setVisibility(View.GONE);
            ll_worker_name.setVisibility(View.GONE);
        } else if (work_type_position == 3) {
            flag = 1;
            if (Data.position != null && Data.safeInspectData.getWork_type().equals(getResources().getString(R.string.mod))) {
                setView();
            } else {
                if (makerInfo != null) {
                    if (Data.safeInspectData.getWork_type().equals(getResources().getString(R.string.mod))) {
                        setView();
                    } else {
                        empty(1);
                    }
                } else {
                    empty(1);
                }
            }
            // Mod uses exactly the repair layout.
            ll_project_people.setVisibility(View.VISIBLE);
            ll_project_unit.setVisibility(View.VISIBLE);
            ll_team_leader.setVisibility(View.VISIBLE);
            ll_people_id.setVisibility(View.VISIBLE);
            ll_phone_number.setVisibility(View.GONE);
            ll_project_address.setVisibility(View.GONE);
            ll_maintenance_type.setVisibility(View.GONE);
            ll_supervisor.setVisibility(View.GONE);
            ll_supervisor_phone.setVisibility(View.GONE);
            ll_worker_name.setVisibility(View.GONE);
        }
    }

    //接收返回值
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The region result updates only the label and its colour. The area id is not taken from
        // this result.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestCode_region) {//判断请求码
            if (resultCode == resultCode_region) {//判断结果码
                /**
                 * 如果结果码一致，就改变textView的颜色
                 */
                /**
                 * 并获取回传过来的值
                 */
                tv_region.setTextColor(Color.parseColor("#333333"));
                tv_region.setText(data.getStringExtra("name"));

            }
        } else if (requestCode == 3) {
            // Request 3 comes from the address row's MapViewActivity. A null intent, as when no
            // result is returned, changes nothing. The coordinates go straight into the record;
            // the address reaches the record only when btn_next copies the label.
            if (data != null) {
                String str_address = data.getStringExtra("address");
                String str_LatLng = data.getStringExtra("LatLng");
                tv_address.setText(str_address);
                Data.safeInspectData.setLatlng(str_LatLng);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Validates in order: region, company, project name, then unit and team leader for
                // non-wb work without the "1" flag, then address and worker for wb work. The first
                // empty field shows a toast and returns, and values stored before it stay in the
                // record. On success the next screen starts with no extras; the values remain in
                // Data.safeInspectData.
                Data.safeInspectData.setAddtime(timeNow);
                Data.safeInspectData.setWork_type(tv_work_type.getText().toString());
                Data.safeInspectData.setElevator_type(tv_elevator_type.getText().toString());
                if (tv_region.getText().toString().isEmpty()) {
                    Toast.makeText(this, R.string.choice_region, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Data.safeInspectData.setRegion(tv_region.getText().toString());
                }
                if (tv_company.getText().toString().isEmpty()) {
                    Toast.makeText(this, R.string.choice_company, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Data.safeInspectData.setCompany(tv_company.getText().toString());
                }
                if (tv_project_name.getText().toString().isEmpty()) {
                    Toast.makeText(this, R.string.choice_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                Data.safeInspectData.setProject_name(tv_project_name.getText().toString());
                Data.safeInspectData.setProject_person(tv_project_person.getText().toString());

                // Unit and team leader are required unless the subcontractor is flagged "1" or the
                // type is wb, the same cases in which those rows are hidden.
                if (!haswork.equals("1") && !tv_work_type.getText().toString().equals(getResources().getString(R.string.wb))) {
                    if (tv_project_unit.getText().toString().isEmpty()) {
                        Toast.makeText(this, R.string.choice_unit, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Data.safeInspectData.setUnit(tv_project_unit.getText().toString());
                    }
                    if (tv_team_leader.getText().toString().isEmpty()) {
                        Toast.makeText(this, R.string.choice_leader, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Data.safeInspectData.setTeam_leader(tv_team_leader.getText().toString());
                    }
                    // This is the displayed, masked id number.
                    Data.safeInspectData.setIdc(tv_idc.getText().toString());
                }

                if (tv_work_type.getText().toString().equals(getResources().getString(R.string.wb))) {
                    Data.safeInspectData.setTy(tv_repair_type.getText().toString());
                    if (tv_address.getText().toString().isEmpty()) {
                        Toast.makeText(this, R.string.choice_address, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Data.safeInspectData.setAddress(tv_address.getText().toString());
                    }
                    Data.safeInspectData.setWbjd(tv_wb_person.getText().toString());
                    // A worker needs both a shown name and a stored id. mod_uid is set by the
                    // worker search or by a subcontractor pick.
                    if (tv_wb_name.getText().toString().isEmpty() || Data.safeInspectData.getMod_uid() == null) {
                        Toast.makeText(this, R.string.choice_worker, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Data.safeInspectData.setWbjd_name(tv_wb_name.getText().toString());
                    }

                }
                // Copied for every work type. For wb work the phone row is hidden and holds
                // whatever was last set.
                Data.safeInspectData.setPhone(tv_phone.getText().toString());
                startActivity(new Intent(this, SafeInspectTwoActivity.class));
                break;
            // Fetches the user's areas. The reply in onHttpSuccess loads and shows the area
            // picker.
            case R.id.ll_region:
                if (NetUtils.isConnected(this)) {
                    g = new GetUtil(this, this);
                    map = new HashMap<>();
                    map.put("u_id", Data.u_id);
                    map.put("pwd", Data.pwd);
                    if (Data.language.equals("chinese")){
                        map.put("lang", "cn");
                    }else {
                        map.put("lang","en");
                    }
                    g.Get("AppSafetyIns-getMyArea", map);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_company:
                if (NetUtils.isConnected(this)) {
                    // Blocks only when the region label shows the region prompt text itself.
                    if (tv_region.getText().toString().equals(getResources().getString(R.string.choice_region))) {
                        Toast.makeText(this, getResources().getString(R.string.choice_region), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    g = new GetUtil(this, this);
                    map = new HashMap<>();
                    map.put("u_id", Data.u_id);
                    map.put("pwd", Data.pwd);
                    // Sends the current area id, from the picker, makerInfo or the saved draft.
                    map.put("aid", id);
                    if (Data.language.equals("chinese")){
                        map.put("lang", "cn");
                    }else {
                        map.put("lang","en");
                    }
                    g.Get("AppSafetyIns-getCompanyList", map);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_work_type:
                setPopupWindow_safeInspect(ll_work_type);
                break;
            case R.id.ll_elevator_type:
                setPopupWindow_safeInspect(ll_elevator_type);
                break;
            // Subcontractors are filtered by project name, so a project must be chosen first.
            case R.id.ll_project_unit:
                if (tv_project_name.getText().toString().equals("")){
                    Toast.makeText(this, getResources().getString(R.string.choice_name), Toast.LENGTH_SHORT).show();
                }else {
                    setPopupWindow_safeInspect(ll_project_unit);
                }

                break;
            case R.id.ll_watch_type:
                setPopupWindow_safeInspect(ll_watch_type);
                break;
            // The number is saved before the permission check, so a grant in
            // onRequestPermissionsResult dials it. Request code 1 matches that callback.
            case R.id.ll_phone_number://负责人电话
                phoneNum = tv_phone.getText().toString();
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                } else {
                    call(phoneNum);
                }
                break;
            // The reply is handled in onActivityResult under request code 3.
            case R.id.ll_project_address:
                Intent i = new Intent(this, MapViewActivity.class);
                startActivityForResult(i, 3);
                break;
            case R.id.ll_supervisor_phone://维保督导电话
                // Same permission flow as the phone row, but dials the supervisor phone.
                phoneNum = tv_wb_phone.getText().toString();
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                } else {
                    call(phoneNum);
                }
                break;
        }
    }

    /**
     * Order matters here: the shared record and Data.position are reset first, then a saved draft
     * or makerInfo is loaded, and only then does initUI prefill from them. typeView runs last,
     * after the views are bound and the work-type index is known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_inspect);
        gson = new Gson();
        SharedPreferences shared = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // An empty default makes Gson return null, so Data.staffInfo is null when nothing is
        // stored.
        Data.staffInfo = gson.fromJson(shared.getString("staffInfo", ""), JsonStaffInfo.class);
        // Both static values are reset so a record left over from an earlier screen does not carry
        // into this one.
        Data.position = null;
        Data.safeInspectData = new JsonSafeInspectData();
        position = getIntent().getStringExtra("position");
        if (position != null) {
            Data.position = position;
            String str = shared.getString("saveDataList", "");
            JsonSaveDataList one = gson.fromJson(str, JsonSaveDataList.class);
            // The position extra must be a decimal index into the saved list; Integer.parseInt
            // throws for any other text. The record is taken as stored, including its area id.
            Data.safeInspectData = one.saveDataList.get(Integer.parseInt(position)).safeInspectData;
            id = Data.safeInspectData.getA_id();
            // Drafts start with flag set to 1; typeView sets it again for the current type.
            flag = 1;
        }
        makerInfo = (JsonMakerInfo) getIntent().getSerializableExtra("makerInfo");
        initOptionPicker();
        //初始化主页控件
        initUI();
        initEvent();
        // Offline, only the question request is skipped; the layout is still built by typeView.
        if (NetUtils.isConnected(SafeInspectActivity.this)) {
            initData();
        } else {
            Toast.makeText(SafeInspectActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
        typeView();

    }

    /**
     * Dispatches on apiName for all GET and POST requests that use this activity as the callback.
     * The two search popups have their own callbacks.
     */
    @Override
    public void onHttpSuccess(int reqType, String result, String apiName) {
        gson = new Gson();
        switch (apiName) {
            case "AppSafetyIns-getMyArea":
                try {
                    // Builds the picker columns. Example: area "North" with sub-areas s1 and s2
                    // gives innerAreaData ["North"], companyInfosList [["s1","s2"]] and aid[0]
                    // holding their two ids. An area without sub-areas gives [""] and its own id.
                    JsonAreaData jsonAreaData = gson.fromJson(result, JsonAreaData.class);
                    if (jsonAreaData.result == 1) {
                        innerAreaData = new ArrayList<String>();
                        companyInfosList = new ArrayList<>();
                        aid = new String[jsonAreaData.getData().size()][];
                        for (int i = 0; i < jsonAreaData.getData().size(); i++) {
                            innerAreaData.add(jsonAreaData.getData().get(i).getName());
                            List<String> companyList = new ArrayList<>();
                            if (jsonAreaData.getData().get(i).getSub() != null && jsonAreaData.getData().get(i).getSub().size() > 0) {
                                aid[i] = new String[jsonAreaData.getData().get(i).getSub().size()];
                                for (int j = 0; j < jsonAreaData.getData().get(i).getSub().size(); j++) {
                                    if (jsonAreaData.getData().get(i).getSub().get(j) != null) {
                                        aid[i][j] = jsonAreaData.getData().get(i).getSub().get(j).getId();
                                        companyList.add(jsonAreaData.getData().get(i).getSub().get(j).getName());
                                    }
                                }
                            } else {
                                aid[i] = new String[1];
                                aid[i][0] = jsonAreaData.getData().get(i).getId();
                                companyList.add("");
                            }
                            companyInfosList.add(companyList);
                        }
                        // Setting the data and then showing the picker means each tap on the
                        // region row reloads the areas from the server.
                        pvOptions.setPicker(innerAreaData, companyInfosList);
                        if (pvOptions != null) {
                            pvOptions.show();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing is caught and leaves the picker unshown, with no
                    // message.
                    e.getCause();
                }
                break;
            case "AppSafetyIns-getCompanyList":
                // Fills the parallel company arrays and then opens the company popup straight
                // away.
                JsonCompanyData jsonCompanyData = gson.fromJson(result, JsonCompanyData.class);
                if (jsonCompanyData.result == 1) {
                    List<JsonCompanyInfo> companyInfo = jsonCompanyData.getData();
                    companyId = new String[companyInfo.size()];
                    companys = new String[companyInfo.size()];
                    for (int i = 0; i < companyInfo.size(); i++) {
                        companyId[i] = companyInfo.get(i).getId();
                        companys[i] = companyInfo.get(i).getName();
                    }
                    setPopupWindow_safeInspect(ll_company);
                }
                break;
            case "AppSafetyIns-getProject":
                // Fills the project and subcontractor arrays without showing anything. Later
                // popups read them; if there is no data list, a toast says there are no projects.
                JsonSafeProjectData jsonProjectData = gson.fromJson(result, JsonSafeProjectData.class);
                if (jsonProjectData.result == 1) {
                    projectList = jsonProjectData.getData();
                    if (projectList != null) {
                        project_id = new String[projectList.size()];
                        project_name = new String[projectList.size()];
                        project_phone = new String[projectList.size()];
                        project_person = new String[projectList.size()];
                        project_address = new String[projectList.size()];
                        // The work type is read once for the whole reply. For wb, only
                        // project-level phones are stored.
                        String works = tv_work_type.getText().toString();
                        for (int i = 0; i < projectList.size(); i++) {
                            project_id[i] = projectList.get(i).getId();
                            project_name[i] = projectList.get(i).getProject_name();
                            project_person[i] = projectList.get(i).getManager();
                            project_address[i] = projectList.get(i).getAddress();
                            if (!works.equals(getResources().getString(R.string.wb))) {
                                subcontractor = new String[projectList.get(i).getSubcontractor().size()];
                                subcontractor_id = new String[projectList.get(i).getSubcontractor().size()];
                                class_id = new String[projectList.get(i).getSubcontractor().size()];
                                project_phone = new String[projectList.get(i).getSubcontractor().size()];
                                phone = new String[projectList.get(i).getSubcontractor().size()];
                                class_name = new String[projectList.get(i).getSubcontractor().size()];
                                idc = new String[projectList.get(i).getSubcontractor().size()];
                                has_work = new String[projectList.get(i).getSubcontractor().size()];
                                for (int j = 0; j < projectList.get(i).getSubcontractor().size(); j++) {
                                    subcontractor[j] = projectList.get(i).getSubcontractor().get(j).getName();
                                    subcontractor_id[j] = projectList.get(i).getSubcontractor().get(j).getSid();
                                    class_id[j] = projectList.get(i).getSubcontractor().get(j).getTid();
                                    project_phone[j] = projectList.get(i).getSubcontractor().get(j).getPhone();
                                    phone[j] = projectList.get(i).getSubcontractor().get(j).getPhone();
                                    class_name[j] = projectList.get(i).getSubcontractor().get(j).getTname();
                                    idc[j] = projectList.get(i).getSubcontractor().get(j).getIdc();
                                    has_work[j] = projectList.get(i).getSubcontractor().get(j).getTy();
                                }
                            } else {
                                project_phone[i] = projectList.get(i).getPhone();
                            }
                        }
                        if (makerInfo != null) {
                            if (makerFlag) {
                                makerFlag = false;
                            }
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.No_project), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "AppSafetyIns-getQuestion":
                // Stores the four question lists, the patrol id and each list's size in the
                // record, for use on later screens.
                JsonPatrolQuestionData patrolQuestionData = gson.fromJson(result, JsonPatrolQuestionData.class);
                if (patrolQuestionData.result == 1) {
                    Data.safeInspectData.setQuestion_1(patrolQuestionData.getData().Question_1);
                    Data.safeInspectData.setQuestion_2(patrolQuestionData.getData().Question_2);
                    Data.safeInspectData.setQuestion_3(patrolQuestionData.getData().Question_3);
                    Data.safeInspectData.setQuestion_4(patrolQuestionData.getData().Question_4);
                    Data.safeInspectData.setPatrol_id(patrolQuestionData.getData().Id);
                    Data.safeInspectData.setQuestion_1_count(patrolQuestionData.getData().Question_1.size());
                    Data.safeInspectData.setQuestion_2_count(patrolQuestionData.getData().Question_2.size());
                    Data.safeInspectData.setQuestion_3_count(patrolQuestionData.getData().Question_3.size());
                    Data.safeInspectData.setQuestion_4_count(patrolQuestionData.getData().Question_4.size());
                }
                break;
        }
    }

    /**
     * Request failures are ignored, with no message to the user.
     */
    @Override
    public void onHttpError(int reqType, int code, String errorMsg) {

    }

    /**
     * Request code 1 is the call-permission request made by both phone rows. A grant dials the
     * saved number; anything else shows a toast.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call(phoneNum);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.call), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
