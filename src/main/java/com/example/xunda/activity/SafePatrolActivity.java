/*
 * Collects the first page of a safety patrol record and writes it into the shared static
 * Data.safePatrolData for the following screen. onCreate either starts a fresh record or, when a
 * "position" extra is given, restores one entry from a saved list kept in SharedPreferences. For a
 * fresh record it also requests the patrol question set, and onHttpSuccess fills the question
 * counts. The person and the site are picked from full-screen search popups that send a request to
 * the server on each text change. A site search needs the person's patrol_pid chosen first, and
 * changing the staff type in the single-choice popup clears both the person and the site. The next
 * button checks the fields in a fixed order before opening SafePatrolTwoActivity.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.PopSearchAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.JsonPatrolQuestionData;
import com.example.xunda.model.JsonSafePatrolData;
import com.example.xunda.model.JsonSafePatrolPersonData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonSiteData;
import com.example.xunda.model.JsonStaffInfo;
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
 * 安全巡查界面1
 */
public class SafePatrolActivity extends BaseActivity implements OnClickListener, HttpCallback {

    private LinearLayout ll_title_go_back, ll_staff, ll_people_id, ll_business_type, ll_obj_name, ll_obj_site;
    private TextView tv_title_name, tv_staff, tv_business_type, tv_watch_name, tv_watch_time, tv_watch_company, tv_watch_area, et_obj_name, tv_people_id, et_obj_site, tv_idc;
    private EditText et_obj_age, et_obj_year_business, et_obj_year_xunda;
    private Button btn_next;

    /**
     * Adapter for whichever single-choice list was built last; it is rebuilt each time the popup
     * opens.
     */
    private PopupWindowAdapter popupWindowAdapter_safePatrol;// 单选逻辑代码
    /**
     * popupWindow_safePatrol holds the single-choice popup and popupWindow_evaluate holds the
     * search popup; each is set to null after dismissal so the next open builds it again.
     */
    private PopupWindow popupWindow_safePatrol, popupWindow_evaluate;// 弹出框
    /**
     * Holds the strings of the single-choice list opened last, so selectAndSet's index always
     * refers to the list the user is looking at.
     */
    private String[] safe_patrol_array;// 单选项目源
    /**
     * Index from the launching intent, kept as a string; a non-null value means an already saved
     * record is being edited.
     */
    private String position;
    private Gson gson;
    private SimpleDateFormat dateFormat;
    private String timeNow;
    private JsonPatrolQuestionData patrolQuestionData;
    /**
     * Text of the most recent pick, shared by all popups and overwritten on each selection.
     */
    private String option;
    /**
     * site/site_id and person/person_id are parallel arrays: entry i of the names matches entry i
     * of the ids. Each search reply replaces both arrays of a pair, and the click handlers read
     * both at the clicked list position.
     */
    private String[] site, site_id, person, person_id;
    /**
     * Patrol target type, 1 or 2. It picks which id the person search shows and is sent as the
     * "ty" search parameter. It starts at 1.
     */
    private int ty = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_patrol);
        // Data.position and Data.safePatrolData are static and are read by later screens, so they
        // are reset here before any restore.
        Data.position = null;
        Data.safePatrolData = new JsonSafePatrolData();
        gson = new Gson();
        SharedPreferences preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // initUI reads Tname, Area and Company from this object, so it must be loaded before
        // initUI runs.
        Data.staffInfo = gson.fromJson(preferences.getString("staffInfo", ""), JsonStaffInfo.class);
        position = getIntent().getStringExtra("position");
        if (position != null) {
            Data.position = position;
            // The saved list JSON is parsed and the entry at the given index replaces the fresh
            // record; for example, position "2" loads the safePatrolData of the third saved entry.
            Data.safePatrolData = gson.fromJson(preferences.getString("saveDataList", ""), JsonSaveDataList.class).saveDataList.get(Integer.parseInt(position)).safePatrolData;
        }
        // initUI must run first because initEvent attaches listeners to the views it looks up.
        initUI();
        initEvent();
        // The question request is sent only when the device is connected; offline, only a toast
        // appears and the question fields of a fresh record stay unset.
        if (NetUtils.isConnected(this)) {
            initView();
        } else {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

    private void initUI() {
        ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without writing anything further into Data.safePatrolData.
                finish();
            }
        });
        TextView tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_right.setText(R.string.Note);
        LinearLayout ll_title_right = (LinearLayout) findViewById(R.id.ll_title_right);
        ll_title_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SafePatrolActivity.this, AssessmentActivity.class);
                // The "safety" extra of "2" is passed to AssessmentActivity with no other data.
                i.putExtra("safety", "2");
                startActivity(i);
            }
        });
        ll_staff = (LinearLayout) findViewById(R.id.ll_staff);
        ll_people_id = (LinearLayout) findViewById(R.id.ll_people_id);
        ll_business_type = (LinearLayout) findViewById(R.id.ll_business_type);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.aqxs);
        tv_staff = (TextView) findViewById(R.id.tv_staff);
        tv_business_type = (TextView) findViewById(R.id.tv_business_type);
        tv_watch_name = (TextView) findViewById(R.id.tv_watch_name);
        tv_watch_time = (TextView) findViewById(R.id.tv_watch_time);
        tv_watch_company = (TextView) findViewById(R.id.tv_watch_company);
        tv_watch_area = (TextView) findViewById(R.id.tv_watch_area);
        // The header shows the logged-in staff member's name, area and company together with
        // today's date.
        tv_watch_name.setText(Data.staffInfo.Tname);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The date has day precision only; the same timeNow string is later stored as addtime when
        // the next button passes its checks.
        timeNow = dateFormat.format(new Date());
        tv_watch_time.setText(timeNow);
        tv_watch_area.setText(Data.staffInfo.Area);
        tv_watch_company.setText(Data.staffInfo.Company);
        et_obj_name = (TextView) findViewById(R.id.et_obj_name);
        ll_people_id = (LinearLayout) findViewById(R.id.ll_people_id);
        ll_obj_name = (LinearLayout) findViewById(R.id.ll_obj_name);
        ll_obj_site = (LinearLayout) findViewById(R.id.ll_obj_site);
        tv_idc = (TextView) findViewById(R.id.tv_idc);
        tv_people_id = (TextView) findViewById(R.id.tv_people_id);
        et_obj_age = (EditText) findViewById(R.id.et_obj_age);
        tv_business_type = (TextView) findViewById(R.id.tv_business_type);
        et_obj_year_business = (EditText) findViewById(R.id.et_obj_year_business);
        et_obj_year_xunda = (EditText) findViewById(R.id.et_obj_year_xunda);
        et_obj_site = (TextView) findViewById(R.id.et_obj_site);
        btn_next = (Button) findViewById(R.id.btn_next);
        // Restoring a record copies its ty, so later person searches use the saved type. Only ty 1
        // or 2 changes the staff label; any other value leaves the layout's default text.
        if (Data.position != null) {
            ty = Data.safePatrolData.ty;
            if (Data.safePatrolData.ty == 1) {
                tv_staff.setText(R.string.sjdx_hint);
            } else if (Data.safePatrolData.ty == 2) {
                tv_staff.setText(R.string.subcontract);
            }
            tv_staff.setTextColor(Color.parseColor("#333333"));
            et_obj_name.setText(Data.safePatrolData.patrol_name);
            // The id is shown through Common.HideID, and the next button later stores whatever
            // text this view shows.
            tv_people_id.setText(Common.HideID(Data.safePatrolData.patrol_idc));
            tv_people_id.setTextColor(Color.parseColor("#333333"));
            et_obj_age.setText(Data.safePatrolData.age);
            tv_business_type.setText(Data.safePatrolData.business_type);
            tv_business_type.setTextColor(Color.parseColor("#333333"));
            et_obj_year_business.setText(Data.safePatrolData.elevator_exp_year);
            et_obj_year_xunda.setText(Data.safePatrolData.schindler_exp_year);
            et_obj_site.setText(Data.safePatrolData.place_name);
        }
        // When no person has been chosen, the site view cannot take focus, because a site search
        // needs patrol_pid.
        if (Data.safePatrolData.patrol_pid == null) {
            et_obj_site.setFocusable(false);
            et_obj_site.setFocusableInTouchMode(false);
        }
    }

    private void initEvent() {
        btn_next.setOnClickListener(this);
        ll_staff.setOnClickListener(this);
        ll_people_id.setOnClickListener(this);
        ll_business_type.setOnClickListener(this);
        ll_obj_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the person list so the popup opens blank instead of showing results from
                // an earlier search.
                person = new String[0];
                popupWindow_config_wb(ll_obj_name);
            }
        });
        ll_obj_site.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The site popup opens only after a person has been picked, since the site request
                // sends patrol_pid as "pid".
                if (Data.safePatrolData.patrol_pid == null) {
                    Toast.makeText(SafePatrolActivity.this, R.string.write_name, Toast.LENGTH_SHORT).show();
                } else {
                    site = new String[0];
                    popupWindow_config(ll_obj_site);
                }
            }
        });
    }

    private void initView() {
        // 获取巡查问题
        if (Data.position == null) {
            GetUtil util = new GetUtil(this, this);
            HashMap<String, String> map = new HashMap<>();
            map.put("u_id", Data.u_id);
            map.put("pwd", Data.pwd);
            // The "lang" parameter is "cn" only when Data.language is exactly "chinese"; every
            // other language gets "en".
            if (Data.language.equals("chinese")) {
                map.put("lang", "cn");
            } else {
                map.put("lang", "en");
            }
            util.Get("AppSafetyPatrol-getSafetyPatrolQuestion", map);
        }
    }

    /**
     * Toggles the site popup: if it is showing it is dismissed, otherwise a new one is built and
     * shown at the bottom of the screen. It shares popupWindow_evaluate with the name popup, so
     * only one of them is tracked at a time.
     */
    private void popupWindow_config(View mView) {
        if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
            popupWindow_evaluate.dismiss();
        } else {
            setPopupWindow_multiple(mView.getId());
            popupWindow_evaluate.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Same toggle as popupWindow_config, but it builds the person search popup.
     */
    private void popupWindow_config_wb(View mView) {
        if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
            popupWindow_evaluate.dismiss();
        } else {
            setPopupWindow_multiple_wb(mView.getId());
            popupWindow_evaluate.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
        }
    }

    // 渲染数据再赋值
    private void selectAndSet(int which, TextView tv) {
        // which must be a valid index into safe_patrol_array, which setPopupWindow_safePatrol
        // loads just before the list is shown.
        option = safe_patrol_array[which];
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setText(option);
    }

    /**
     * Clears both the shown text and the stored ids for the person and the site. It runs when the
     * staff type changes, because a person picked under one type does not belong to the other.
     */
    private void setEmpty() {
        et_obj_name.setText("");
        tv_people_id.setText("");
        et_obj_site.setText("");
        // With patrol_pid null again, the site row shows a toast instead of opening its popup
        // until a new person is chosen.
        Data.safePatrolData.patrol_pid = null;
        Data.safePatrolData.place_id = null;
    }

    // 按钮设置弹框
    private void setPopupWindowAdapter_safePatrol_config(View mView) {
        // Toggle for the single-choice popup used by the staff type and business type rows.
        if (popupWindow_safePatrol != null && popupWindow_safePatrol.isShowing()) {
            popupWindow_safePatrol.dismiss();
        } else {
            setPopupWindow_safePatrol(mView.getId());
            popupWindow_safePatrol.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
        }
    }

    //工号地点
    private void setPopupWindow_multiple(int id) {
        // Builds the site search popup. The id argument is not read. The first list comes from
        // site, which the caller has just emptied.
        View v = LayoutInflater.from(this).inflate(R.layout.activity_name_search, null);
        ListView lv_choice = (ListView) v.findViewById(R.id.lv_search_person);
        LinearLayout ll_title_go_back = (LinearLayout) v.findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });
        EditText et_person = (EditText) v.findViewById(R.id.et_person);
        //将数组转换为集合
        List<String> list = new ArrayList<>(Arrays.asList(site));
        PopSearchAdapter searchAdapter = new PopSearchAdapter(SafePatrolActivity.this, list);
        lv_choice.setAdapter(searchAdapter);
        lv_choice.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes both parallel arrays, so the shown name and the
                // stored place_id always come from the same search reply.
                option = site[position];
                Data.safePatrolData.place_id = site_id[position];
                et_obj_site.setText(option);
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });
        et_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (NetUtils.isConnected(SafePatrolActivity.this)) {
                    // Clearing the query empties the list locally without sending a request.
                    if (s.length() == 0) {
                        site = new String[0];
                        List<String> list = new ArrayList<>();
                        list.addAll(Arrays.asList(site));
                        PopSearchAdapter searchAdapter = new PopSearchAdapter(SafePatrolActivity.this, list);
                        lv_choice.setAdapter(searchAdapter);
                    } else {
                        if (s.toString().length() > 0) {
                            if (NetUtils.isConnected(SafePatrolActivity.this)) {
                                // Each non-empty text change sends its own request, and every
                                // successful reply replaces the list shown.
                                PostUtil util = new PostUtil(SafePatrolActivity.this, new HttpCallback() {
                                    @Override
                                    public void onHttpSuccess(int param, String result, String str) {
                                        JsonSiteData siteData = gson.fromJson(result, JsonSiteData.class);
                                        // Replies whose result is not 1 are ignored, so the list
                                        // keeps its previous entries.
                                        if (siteData.result == 1) {
                                            if (siteData.getData() == null) {
                                                Toast.makeText(SafePatrolActivity.this, getResources().getString(R.string.not_exist), Toast.LENGTH_SHORT).show();
                                                // A successful reply with no data clears place_id,
                                                // so the next button refuses to continue until a
                                                // site is picked again.
                                                Data.safePatrolData.place_id = null;
                                            } else {
                                                // Both arrays are sized from the same data list and
                                                // filled in one loop, which keeps their indexes
                                                // matched.
                                                site_id = new String[siteData.getData().size()];
                                                site = new String[siteData.getData().size()];
                                                for (int i = 0; i < siteData.getData().size(); i++) {
                                                    site_id[i] = siteData.getData().get(i).getId();
                                                    site[i] = siteData.getData().get(i).getName();
                                                }
                                                List<String> list = new ArrayList<>();
                                                list.addAll(Arrays.asList(site));
                                                PopSearchAdapter searchAdapter = new PopSearchAdapter(SafePatrolActivity.this, list);
                                                lv_choice.setAdapter(searchAdapter);
                                            }
                                        }
                                    }

                                    // Request errors are ignored here; the list keeps whatever it
                                    // showed before.
                                    @Override
                                    public void onHttpError(int param, int error, String str) {

                                    }
                                });
                                HashMap<String, String> map = new HashMap<>();
                                map.put("u_id", Data.u_id);
                                map.put("pwd", Data.pwd);
                                // The chosen person's pid limits the site search to that person.
                                map.put("pid", Data.safePatrolData.patrol_pid);
                                map.put("name", s.toString());
                                if (Data.language.equals("chinese")) {
                                    // Here the language goes in the URL query string, unlike the
                                    // question request, which sends it as a map parameter.
                                    util.Post("AppSafetyPatrol-getProjectList?lang=cn", map);
                                } else {
                                    util.Post("AppSafetyPatrol-getProjectList?lang=en", map);
                                }
                            } else {
                                Toast.makeText(SafePatrolActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The popup fills the screen and is focusable so its search field can take keyboard input;
        // the adjust-resize mode resizes the popup when the soft keyboard opens.
        popupWindow_evaluate = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_evaluate.update();
        popupWindow_evaluate.setTouchable(true);
        popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch pass on to the popup's own views.
                return false;
            }
        });
        popupWindow_evaluate.setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0x7DC0C0C0);
        popupWindow_evaluate.setBackgroundDrawable(colorDrawable);
        popupWindow_evaluate.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    //姓名
    private void setPopupWindow_multiple_wb(int id) {
        // Builds the person search popup in the same way as the site popup, but uses the person
        // arrays and the person search request.
        View v = LayoutInflater.from(this).inflate(R.layout.activity_name_search, null);
        ListView lv_choice = (ListView) v.findViewById(R.id.lv_search_person);
        LinearLayout ll_title_go_back = (LinearLayout) v.findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });
        EditText et_person = (EditText) v.findViewById(R.id.et_person);
        //将数组转换为集合
        List<String> list = new ArrayList<>(Arrays.asList(person));
        PopSearchAdapter searchAdapter = new PopSearchAdapter(SafePatrolActivity.this, list);
        lv_choice.setAdapter(searchAdapter);
        lv_choice.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                option = person[position];
                // Storing patrol_pid here is what unlocks the site row and is sent as "pid" in
                // site searches.
                Data.safePatrolData.patrol_pid = person_id[position];
                // Each entry is "name-id" as built from the reply: the part before the first "-"
                // becomes the name and the part after it is shown through HideID. For example,
                // "A-123" puts "A" in the name view and HideID("123") in the id view.
                et_obj_name.setText(option.split("-")[0]);
                tv_people_id.setText(Common.HideID(option.split("-")[1]));
                tv_people_id.setTextColor(Color.parseColor("#333333"));
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });
        et_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (NetUtils.isConnected(SafePatrolActivity.this)) {
                    // An empty query clears the person list without a network call.
                    if (s.length() == 0) {
                        person = new String[0];
                        List<String> list = new ArrayList<>();
                        list.addAll(Arrays.asList(person));
                        PopSearchAdapter searchAdapter = new PopSearchAdapter(SafePatrolActivity.this, list);
                        lv_choice.setAdapter(searchAdapter);
                    } else {
                        if (s.toString().length() > 0) {
                            if (NetUtils.isConnected(SafePatrolActivity.this)) {
                                PostUtil util = new PostUtil(SafePatrolActivity.this, new HttpCallback() {
                                    @Override
                                    public void onHttpSuccess(int param, String result, String str) {
                                        JsonSafePatrolPersonData personData = gson.fromJson(result, JsonSafePatrolPersonData.class);
                                        // Replies with a result other than 1 or with null data
                                        // change nothing.
                                        if (personData.result == 1 && personData.getData() != null) {
                                            person_id = new String[personData.getData().size()];
                                            person = new String[personData.getData().size()];
                                            for (int i = 0; i < personData.getData().size(); i++) {
                                                person_id[i] = personData.getData().get(i).getId();
                                                // Type 1 labels each entry with the person's getNo
                                                // value; any other type uses getIdc. Both pass
                                                // through Common.HideID before being joined to the
                                                // name with "-".
                                                if (ty == 1) {
                                                    person[i] = personData.getData().get(i).getTname() + "-" + Common.HideID(personData.getData().get(i).getNo());
                                                } else {

                                                    person[i] = personData.getData().get(i).getTname() + "-" + Common.HideID(personData.getData().get(i).getIdc());
                                                }
                                            }
                                            List<String> list = new ArrayList<>();
                                            list.addAll(Arrays.asList(person));
                                            PopSearchAdapter searchAdapter = new PopSearchAdapter(SafePatrolActivity.this, list);
                                            lv_choice.setAdapter(searchAdapter);
                                        }
                                    }

                                    // Errors from the person search are ignored, like those from
                                    // the site search.
                                    @Override
                                    public void onHttpError(int param, int error, String str) {

                                    }
                                });
                                HashMap<String, String> map = new HashMap<>();
                                map.put("u_id", Data.u_id);
                                map.put("pwd", Data.pwd);
                                // The current ty is sent so the server searches the matching group
                                // of people.
                                map.put("ty", String.valueOf(ty));
                                map.put("name", s.toString());
                                if (Data.language.equals("chinese")) {
                                    util.Post("AppSafetyPatrol-getPatrolPreson?lang=cn", map);
                                } else {
                                    util.Post("AppSafetyPatrol-getPatrolPreson?lang=en", map);
                                }
                            } else {
                                Toast.makeText(SafePatrolActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        popupWindow_evaluate = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_evaluate.update();
        popupWindow_evaluate.setTouchable(true);
        popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow_evaluate.setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0x7DC0C0C0);
        popupWindow_evaluate.setBackgroundDrawable(colorDrawable);
        popupWindow_evaluate.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // popupWindow逻辑
    private void setPopupWindow_safePatrol(int id) {
        // Builds the single-choice popup. The same captured id picks both the string array and the
        // click action, so the business type and staff type rows never mix their handlers.
        View v = LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = (ListView) v.findViewById(R.id.lv_choice);// 列表
        switch (id) {
            case R.id.ll_business_type:
                safe_patrol_array = getResources().getStringArray(R.array.businessType);
                break;
            case R.id.ll_staff:
                safe_patrol_array = getResources().getStringArray(R.array.staff);
                break;
        }
        popupWindowAdapter_safePatrol = new PopupWindowAdapter(this, safe_patrol_array);
        lv_choice.setAdapter(popupWindowAdapter_safePatrol);
        lv_choice.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Only the two known row ids are handled; any other id just dismisses the popup.
                switch (id) {
                    case R.id.ll_business_type:
                        selectAndSet(position, tv_business_type);
                        break;
                    case R.id.ll_staff:
                        // setEmpty runs before the new type is set, so an earlier person and site
                        // never stay attached to a different type.
                        setEmpty();
                        // Position 0 of the staff array means type 1 and labels the id row with
                        // e_id; any other position means type 2 and labels it with sfz.
                        if (position == 0) {
                            ty = 1;
                            Data.safePatrolData.ty = 1;
                            tv_idc.setText(R.string.e_id);
                        } else {
                            ty = 2;
                            Data.safePatrolData.ty = 2;
                            tv_idc.setText(R.string.sfz);
                        }
                        selectAndSet(position, tv_staff);
                        break;
                }
                if (popupWindow_safePatrol != null && popupWindow_safePatrol.isShowing()) {
                    popupWindow_safePatrol.dismiss();
                    // Setting the field to null makes the next toggle build a fresh popup instead
                    // of reusing a dismissed one.
                    popupWindow_safePatrol = null;
                }
            }
        });
        popupWindow_safePatrol = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_safePatrol.update();
        popupWindow_safePatrol.setTouchable(true);
        popupWindow_safePatrol.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow_safePatrol.setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0x7DC0C0C0);
        popupWindow_safePatrol.setBackgroundDrawable(colorDrawable);
        popupWindow_safePatrol.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A touch that reaches the popup's root view dismisses it; returning false does not
        // consume the event.
        v.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow_safePatrol != null && popupWindow_safePatrol.isShowing()) {
                    popupWindow_safePatrol.dismiss();
                    popupWindow_safePatrol = null;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The next button sets ty from the staff label when it matches one of the two label
        // strings, and otherwise keeps the ty field.
        switch (v.getId()) {
            case R.id.btn_next:
                Data.safePatrolData.person = tv_watch_name.getText().toString();
                if (tv_staff.getText().toString().equals(getResources().getString(R.string.sjdx_hint))) {
                    Data.safePatrolData.ty = 1;
                } else if (tv_staff.getText().toString().equals(getResources().getString(R.string.subcontract))) {
                    Data.safePatrolData.ty = 2;
                } else {
                    Data.safePatrolData.ty = ty;
                }
                // The checks run in a fixed order: name, age, business-area years, the second
                // experience years, then site. Only the first missing field is reported. Values
                // already checked are written into Data.safePatrolData even when a later check
                // fails.
                if (et_obj_name.getText().toString().isEmpty()) {
                    Toast.makeText(SafePatrolActivity.this, R.string.write_name, Toast.LENGTH_SHORT).show();
                } else {
                    Data.safePatrolData.patrol_name = et_obj_name.getText().toString();
                    Data.safePatrolData.addtime = timeNow;
                    // The stored id is whatever the id view shows at that moment.
                    Data.safePatrolData.patrol_idc = tv_people_id.getText().toString();
                    if (et_obj_age.getText().toString().isEmpty()) {
                        Toast.makeText(SafePatrolActivity.this, R.string.age_hint, Toast.LENGTH_SHORT).show();
                    } else {
                        Data.safePatrolData.age = et_obj_age.getText().toString();
                        Data.safePatrolData.business_type = tv_business_type.getText().toString();
                        if (et_obj_year_business.getText().toString().isEmpty()) {
                            Toast.makeText(SafePatrolActivity.this, R.string.hygznx_hint, Toast.LENGTH_SHORT).show();
                        } else {
                            Data.safePatrolData.elevator_exp_year = et_obj_year_business.getText().toString();
                            if (et_obj_year_xunda.getText().toString().isEmpty()) {
                                Toast.makeText(SafePatrolActivity.this, R.string.xdgznx_hint, Toast.LENGTH_SHORT).show();
                            } else {
                                Data.safePatrolData.schindler_exp_year = et_obj_year_xunda.getText().toString();
                                // A site needs both a place_id from a search pick and non-empty
                                // shown text; typed text alone without a picked id does not pass.
                                if (Data.safePatrolData.place_id == null || et_obj_site.getText().toString().isEmpty()) {
                                    Toast.makeText(SafePatrolActivity.this, R.string.gdmc_hint, Toast.LENGTH_SHORT).show();
                                } else {
                                    Data.safePatrolData.place_name = et_obj_site.getText().toString();
                                    // At this point every first-page field is in
                                    // Data.safePatrolData, which SafePatrolTwoActivity reads from
                                    // static state rather than from intent extras.
                                    startActivity(new Intent(SafePatrolActivity.this, SafePatrolTwoActivity.class));
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.ll_business_type:
                // Both choice rows share one toggle; the clicked row's id decides which list is
                // loaded.
                setPopupWindowAdapter_safePatrol_config(ll_business_type);
                break;
            case R.id.ll_staff:
                setPopupWindowAdapter_safePatrol_config(ll_staff);
                break;
        }
    }

    @Override
    public void onHttpSuccess(int param, String result, String str) {
        // The reply is parsed into the field patrolQuestionData; any result other than 1 leaves
        // the record unchanged.
        patrolQuestionData = new Gson().fromJson(result, JsonPatrolQuestionData.class);
        if (patrolQuestionData.result == 1) {
            Data.safePatrolData.patrolQuestion = patrolQuestionData.getData().Question;
            // question_count is the number of top-level questions.
            Data.safePatrolData.question_count = Data.safePatrolData.patrolQuestion.size();
            Data.safePatrolData.specific_count = 0;
            // specific_count adds up the Item sizes of every Sub of every question. For example,
            // two questions, the first with Subs holding 3 and 1 items and the second with one Sub
            // of 2 items, give question_count 2 and specific_count 6.
            for (int i = 0; i < Data.safePatrolData.question_count; i++) {
                for (int j = 0; j < Data.safePatrolData.patrolQuestion.get(i).Sub.size(); j++) {
                    for (int k = 0; k < Data.safePatrolData.patrolQuestion.get(i).Sub.get(j).Item.size(); k++) {
                        Data.safePatrolData.specific_count++;
                    }
                }
            }
            // The question set's numeric Id is kept as a string in patrol_id.
            Data.safePatrolData.patrol_id = String.valueOf(patrolQuestionData.getData().Id);
        }
    }

    @Override
    public void onHttpError(int param, int error, String str) {

    }
}
