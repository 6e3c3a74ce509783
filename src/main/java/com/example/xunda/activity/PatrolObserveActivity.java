/*
 * Collects the first page of a patrol observation: the observer's own details, the person
 * patrolled, the site, the business type and the remote-area flag. It stores them in the shared
 * Data.patrolObserveData and then opens PatrolObserveTwoActivity. onCreate either starts a fresh
 * JsonPatrolObserveData or, when the intent carries a "position" index, loads a saved draft from
 * the "UserInfo" preferences; only a fresh record fetches the question sheet, whose reply arrives
 * in this activity's onHttpSuccess. Person and site come from full-screen search popups that post
 * each keystroke to the server and refill parallel name and id arrays, while business type and
 * remote area come from fixed string arrays. Choosing a person sets tour_id, which the site search
 * sends as pid, so a person must be chosen before the site popup opens.
 */
package com.example.xunda.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.ViewGroup.LayoutParams;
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
import com.example.xunda.model.JsonPatrolObserveData;
import com.example.xunda.model.JsonPatrolObservePersonData;
import com.example.xunda.model.JsonPatrolQuestionContent;
import com.example.xunda.model.JsonPatrolQuestionData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonSiteData;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.model.ResultBase;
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
import java.util.Map;

/**
 * Serves as the click listener for the Next button and the fixed-choice rows, and as the
 * HttpCallback for the question-sheet request. The two search popups pass their own anonymous
 * callbacks, so onHttpSuccess here only handles the question-sheet reply.
 */
public class PatrolObserveActivity extends BaseActivity implements OnClickListener, HttpCallback {

    /**
     * Text of the most recent choice made in any popup. Each selection handler overwrites it and
     * reads it immediately afterwards, so no code relies on its value between selections.
     */
    private String option;
    /**
     * Observer and patrolled-person labels that initUI fills and onClick reads back when copying
     * the form into the shared data.
     */
    private TextView tv_watch_area, tv_watch_company, tv_tour_area, tv_tour_company;
    private LinearLayout ll_people_id, ll_tour_name, ll_site_name, ll_business_type, ll_remote_areas,
        ll_remote_areas_explain;
    private Button btn_next;
    /**
     * Observation date, formatted once in initUI and copied into addtime when Next is pressed. A
     * form left open past midnight therefore keeps the earlier date.
     */
    private String timeNow;
    /**
     * popupWindow_evaluate is shared by the person and site search popups and is set to null
     * whenever either is closed by a choice or by its back row. popupWindow_patrolObserve holds
     * the fixed-choice popup. The toggle methods rebuild a popup whenever its field is null or the
     * popup is not showing.
     */
    private PopupWindow popupWindow_evaluate, popupWindow_patrolObserve;
    /**
     * person, person_id, area and company are parallel arrays filled from one person-search
     * response, and site and site_id from one site-search response. The clicked list position
     * therefore indexes every array of its group. patrol_observe_array holds the entries of
     * whichever fixed-choice popup was built last.
     */
    private String[] patrol_observe_array, person, person_id, area,
        company, site, site_id;
    /**
     * Question sheet parsed from the server reply; it is set only when the fetch started in
     * initView returns result 1.
     */
    private JsonPatrolQuestionContent patrolQustionContent;
    /**
     * Created in onCreate before any popup can be opened, because the search callbacks parse their
     * replies with it.
     */
    private Gson gson;
    /**
     * Only setText, getText and setTextColor are used on these views, so they are held as TextView
     * even where the id has an et_ prefix.
     */
    private TextView tv_watch_name, et_tour_name, tv_people_id, et_site_name, tv_business_type, tv_remote_areas;

    /**
     * 绑定控件的响应事件
     */
    private void initEvent() {
        // These rows share the activity's onClick, which dispatches on the view id.
        btn_next.setOnClickListener(this);
        ll_people_id.setOnClickListener(this);
        ll_business_type.setOnClickListener(this);
        ll_remote_areas.setOnClickListener(this);
        ll_remote_areas_explain.setOnClickListener(this);

        ll_tour_name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying person before the popup is built makes the search list start blank
                // instead of showing earlier results. The arrays are refilled only by the next
                // server response.
                person = new String[0];
                popupWindow_config_wb(ll_tour_name);
            }
        });

        ll_site_name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The site search posts tour_id as pid, so the site popup stays closed until a
                // person has been chosen from the person search.
                if (Data.patrolObserveData.tour_id == null) {
                    Toast.makeText(PatrolObserveActivity.this, R.string.write_name, Toast.LENGTH_SHORT).show();
                } else {
                    // Clearing site gives the site popup an empty list until the user types a
                    // query.
                    site = new String[0];
                    popupWindow_config(ll_site_name);
                }
            }
        });
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout)findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_title_name = (TextView)findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.xsgc);

        TextView tv_title_right = (TextView)findViewById(R.id.tv_title_right);
        tv_title_right.setText(R.string.Safety_kit);

        LinearLayout ll_title_right = (LinearLayout)findViewById(R.id.ll_title_right);
        ll_title_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(PatrolObserveActivity.this, AssessmentActivity.class);
                intent.putExtra("safety", "3");
                startActivity(intent);
            }
        });

        // Views kept in fields are read again in onClick or in the popup handlers; the time view
        // is local because it is only written here.
        tv_watch_name = (TextView)findViewById(R.id.tv_watch_name);
        TextView tv_watch_time = (TextView)findViewById(R.id.tv_watch_time);
        tv_watch_company = (TextView)findViewById(R.id.tv_watch_company);
        tv_watch_area = (TextView)findViewById(R.id.tv_watch_area);

        et_tour_name = (TextView)findViewById(R.id.et_tour_name);
        tv_people_id = (TextView)findViewById(R.id.tv_people_id);
        tv_tour_area = (TextView)findViewById(R.id.tv_tour_area);
        tv_tour_company = (TextView)findViewById(R.id.tv_tour_company);
        et_site_name = (TextView)findViewById(R.id.et_site_name);
        tv_business_type = (TextView)findViewById(R.id.tv_business_type);
        tv_remote_areas = (TextView)findViewById(R.id.tv_remote_areas);

        ll_tour_name = (LinearLayout)findViewById(R.id.ll_tour_name);
        ll_site_name = (LinearLayout)findViewById(R.id.ll_site_name);
        ll_people_id = (LinearLayout)findViewById(R.id.ll_people_id);
        ll_business_type = (LinearLayout)findViewById(R.id.ll_business_type);
        ll_remote_areas = (LinearLayout)findViewById(R.id.ll_remote_areas);
        ll_remote_areas_explain = (LinearLayout)findViewById(R.id.ll_remote_areas_explain);

        // Data.staffInfo has to be loaded already; onCreate reads it from preferences before
        // calling initUI.
        tv_watch_name.setText(Data.staffInfo.Tname);
        // 格式化当前日期并显示为观察日期
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        // The pattern yyyy-MM-dd yields ten characters: a four-digit year, then a two-digit month
        // and day, separated by hyphens.
        Date curDate = new Date();
        timeNow = sf.format(curDate);
        tv_watch_time.setText(timeNow);

        tv_watch_area.setText(Data.staffInfo.Area);
        tv_watch_company.setText(Data.staffInfo.Company);

        btn_next = (Button)findViewById(R.id.btn_next);

        // A non-null Data.position means a saved draft was loaded, so its stored values are shown
        // and the choice fields switch to the dark text colour. A new form instead greys the area
        // and company fields as placeholders.
        if (Data.position != null) {
            et_tour_name.setText(Data.patrolObserveData.tour_name);
            et_site_name.setText(Data.patrolObserveData.site_name);
            // The stored ID goes through Common.HideID again before it is shown.
            tv_people_id.setText(Common.HideID(Data.patrolObserveData.tour_idc));
            tv_tour_area.setText(Data.patrolObserveData.tour_area);
            tv_tour_company.setText(Data.patrolObserveData.tour_company);
            tv_business_type.setText(Data.patrolObserveData.tour_business_type);
            tv_business_type.setTextColor(Color.parseColor("#333333"));
            tv_remote_areas.setText(Data.patrolObserveData.tour_remote_area);
            tv_remote_areas.setTextColor(Color.parseColor("#333333"));
        } else {
            tv_tour_area.setTextColor(Color.parseColor("#999999"));
            tv_tour_company.setTextColor(Color.parseColor("#999999"));
        }
        // Without a chosen person the site field cannot take focus. This matches the guard in the
        // site row's click handler.
        if (Data.patrolObserveData.tour_id == null) {
            et_site_name.setFocusable(false);
            et_site_name.setFocusableInTouchMode(false);
        }
    }

    /**
     * 加载数据
     */
    private void initView() {
        // Only a new form requests the question sheet; a draft keeps whatever its restored
        // patrolObserveData already holds.
        if (Data.position == null) {
            // 请求安全巡查观察表
            GetUtil getPatrolQuestion = new GetUtil(this, this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("u_id", Data.u_id);
            params.put("pwd", Data.pwd);
            // The language code is cn when Data.language equals "chinese" and en for any other
            // value. It is sent as a parameter here, whereas the search requests append it to the
            // path.
            if (Data.language.equals("chinese")) {
                params.put("lang", "cn");
            } else {
                params.put("lang", "en");
            }
            // The activity itself is handed to GetUtil, and its onHttpSuccess parses the reply.
            getPatrolQuestion.Get("AppPatrol-getPatrolQuestion", params);
        }
    }

    /**
     * 配置popupWindow
     *
     * @param view
     */
    private void popupWindowAdapter_patrolObserve_config(View view) {
        // Works as a toggle. A missing or hidden popup is rebuilt for the tapped row's id and
        // shown at the bottom, and a visible one is dismissed. Because the popup is rebuilt on
        // each opening, its list always matches the array for the row that was tapped.
        if ((popupWindow_patrolObserve == null) || !popupWindow_patrolObserve.isShowing()) {

            setPopupWindow_patrolObserve(view.getId());
            popupWindow_patrolObserve.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else {
            popupWindow_patrolObserve.dismiss();
        }
    }

    /**
     * 配置popupWindow
     *
     * @param view
     */
    private void popupWindow_config(View view) {
        // Same toggle for the site search. It shares popupWindow_evaluate with the person search,
        // so it dismisses whichever search popup is currently showing.
        if ((popupWindow_evaluate == null) || !popupWindow_evaluate.isShowing()) {

            setPopupWindow_multiple(view.getId());
            popupWindow_evaluate.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else {
            popupWindow_evaluate.dismiss();
        }
    }

    /**
     * 配置popupWindow
     *
     * @param view
     */
    private void popupWindow_config_wb(View view) {
        // Same toggle for the person search, again on the shared popupWindow_evaluate.
        if ((popupWindow_evaluate == null) || !popupWindow_evaluate.isShowing()) {

            setPopupWindow_multiple_wb(view.getId());
            popupWindow_evaluate.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else {
            popupWindow_evaluate.dismiss();
        }
    }

    /**
     * Stores the entry at the clicked position of patrol_observe_array and shows it in dark text
     * in place of the hint colour. For example, clicking position 1 in the remote-area popup shows
     * the second entry of R.array.yesOrNo. setPopupWindow_patrolObserve loads the array before it
     * attaches the listener, so the position and the array always belong to the same popup.
     */
    private void selectAndSet(int position, TextView tv) {
        option = patrol_observe_array[position];
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setText(option);
    }

    /**
     * 安全巡查观察表选项的popupWindow
     *
     * @param id
     */
    private void setPopupWindow_patrolObserve(final int id) {

        // Builds the fixed-choice popup for the given row id. The array is chosen first, so the
        // adapter and the item listener index the same entries. An id outside the two cases keeps
        // whichever array was loaded before.
        View popErWeiMa = LayoutInflater.from(PatrolObserveActivity.this).inflate(
            R.layout.popupwindow_choice_item_two, null);

        ListView lv_choice = (ListView)popErWeiMa.findViewById(R.id.lv_choice);
        switch (id) {
            case R.id.ll_business_type:
                patrol_observe_array = getResources().getStringArray(R.array.businessType);
                break;
            case R.id.ll_remote_areas:
                patrol_observe_array = getResources().getStringArray(R.array.yesOrNo);
                break;
            default:
                break;
        }

        PopupWindowAdapter qhn_adapter = new PopupWindowAdapter(PatrolObserveActivity.this, patrol_observe_array);
        lv_choice.setAdapter(qhn_adapter);

        lv_choice.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                switch (id) {
                    case R.id.ll_business_type:
                        selectAndSet(position, tv_business_type);
                        break;
                    case R.id.ll_remote_areas:
                        selectAndSet(position, tv_remote_areas);
                        break;
                    default:
                        break;
                }
                // Clearing the field after dismiss makes the next tap on the row rebuild the popup
                // rather than toggle the old one.
                if (popupWindow_patrolObserve != null && popupWindow_patrolObserve.isShowing()) {
                    popupWindow_patrolObserve.dismiss();
                    popupWindow_patrolObserve = null;
                }
            }
        });

        // The popup covers the whole window. Being touchable and focusable lets it receive taps
        // and, in the search variants, keyboard input. SOFT_INPUT_ADJUST_RESIZE resizes it when
        // the keyboard opens.
        popupWindow_patrolObserve = new PopupWindow(popErWeiMa, LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        popupWindow_patrolObserve.update();
        popupWindow_patrolObserve.setTouchable(true);
        // Returning false means the interceptor never consumes a touch, so events still reach the
        // popup's own views.
        popupWindow_patrolObserve.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow_patrolObserve.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(0x7dc0c0c0);
        popupWindow_patrolObserve.setBackgroundDrawable(cd);
        popupWindow_patrolObserve.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A touch the list rows do not handle reaches the root view and closes the popup.
        // Returning false still lets the touch continue.
        popErWeiMa.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                // 如果选择其他的就会隐藏掉弹出的框
                if (popupWindow_patrolObserve != null && popupWindow_patrolObserve.isShowing()) {
                    popupWindow_patrolObserve.dismiss();
                    popupWindow_patrolObserve = null;
                }
                return false;
            }
        });
    }

    /**
     * 工地名称搜索弹出框
     */
    private void setPopupWindow_multiple(int id) {
        // Builds the site search popup from the name-search layout. Its first list comes from
        // site, which the site row empties just before opening.
        View popErWeiMa = LayoutInflater.from(PatrolObserveActivity.this).inflate(R.layout.activity_name_search, null);

        final ListView lv_choice = (ListView)popErWeiMa.findViewById(R.id.lv_search_person);

        LinearLayout ll_title_go_back = (LinearLayout)popErWeiMa.findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击返回时隐藏弹出框
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });

        final EditText et_person = (EditText)popErWeiMa.findViewById(R.id.et_person);

        ArrayList<String> list = new ArrayList<>(Arrays.asList(site));

        PopSearchAdapter adapter = new PopSearchAdapter(
            PatrolObserveActivity.this, list);
        lv_choice.setAdapter(adapter);

        lv_choice.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The clicked position indexes site and site_id together, so both arrays must come
                // from the same response. The id goes straight into the shared data, where the
                // Next check looks for it.
                option = site[position];
                Data.patrolObserveData.site_id = site_id[position];
                et_site_name.setText(option);

                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });

        // Every text change sends a new site search, and each successful response replaces site
        // and site_id as a whole. While offline, typing has no effect because the outer
        // connectivity check fails.
        et_person.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (NetUtils.isConnected(PatrolObserveActivity.this)) {

                    // Clearing the text empties the list without sending a request.
                    if (s.length() == 0) {
                        site = new String[0];
                        ArrayList<String> list = new ArrayList<>(Arrays.asList(site));

                        PopSearchAdapter adapter = new PopSearchAdapter(
                            PatrolObserveActivity.this, list);
                        lv_choice.setAdapter(adapter);
                    } else if (s.toString().length() > 0) {
                        if (NetUtils.isConnected(PatrolObserveActivity.this)) {

                            // 请求数据，填充列表
                            PostUtil post = new PostUtil(PatrolObserveActivity.this, new HttpCallback() {

                                @Override
                                public void onHttpError(int url_type, int state, String error) {

                                }

                                @Override
                                public void onHttpSuccess(int url_type, String result, String message) {

                                    JsonSiteData jsonSiteData = gson.fromJson(result,
                                        JsonSiteData.class);

                                    // A result other than 1 leaves the list and both arrays
                                    // unchanged.
                                    if (jsonSiteData.result == 1) {

                                        // When no site matches, the user is told and site_id is
                                        // cleared, so Next refuses until a site is picked again.
                                        // The list keeps its previous entries, and picking one of
                                        // them sets site_id again.
                                        if (jsonSiteData.getData() == null) {

                                            Toast.makeText(PatrolObserveActivity.this,
                                                R.string.not_exist, Toast.LENGTH_SHORT).show();
                                            Data.patrolObserveData.site_id = null;
                                        } else {
                                            // Both arrays are rebuilt at the response size so
                                            // positions line up. For example, three sites fill
                                            // site[0..2] and site_id[0..2], which match list rows
                                            // 0 to 2.
                                            site_id = new String[jsonSiteData.getData().size()];
                                            site = new String[jsonSiteData.getData().size()];
                                            for (int i = 0; i < jsonSiteData.getData().size(); i++) {
                                                site_id[i] = jsonSiteData.getData().get(i).getId();
                                                site[i] = jsonSiteData.getData().get(i).getName();
                                            }
                                            ArrayList<String> list = new ArrayList<>(
                                                Arrays.asList(site));

                                            PopSearchAdapter adapter = new PopSearchAdapter(
                                                PatrolObserveActivity.this, list);
                                            lv_choice.setAdapter(adapter);
                                        }

                                    }

                                }
                            });

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("u_id", Data.u_id);
                            params.put("pwd", Data.pwd);
                            // tour_id from the chosen person is sent as pid. This is why the site
                            // row refuses to open before a person is chosen.
                            params.put("pid", Data.patrolObserveData.tour_id);
                            params.put("name", s.toString());
                            if (Data.language.equals("chinese")) {
                                post.Post("AppPatrol-getProjectList?lang=cn", params);
                            } else {
                                post.Post("AppPatrol-getProjectList?lang=en", params);
                            }
                        } else {
                            Toast.makeText(PatrolObserveActivity.this,
                                getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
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

        popupWindow_evaluate = new PopupWindow(popErWeiMa, LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        popupWindow_evaluate.update();
        popupWindow_evaluate.setTouchable(true);
        popupWindow_evaluate.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow_evaluate.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(0x7dc0c0c0);
        popupWindow_evaluate.setBackgroundDrawable(cd);
        popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 巡查人员搜索弹出框
     */
    private void setPopupWindow_multiple_wb(int id) {
        // Person search popup with the same shape as the site popup. A choice here also fills the
        // ID, area and company fields and sets tour_id.
        View popErWeiMa = LayoutInflater.from(PatrolObserveActivity.this).inflate(R.layout.activity_name_search, null);

        final ListView lv_choice = (ListView)popErWeiMa.findViewById(R.id.lv_search_person);

        LinearLayout ll_title_go_back = (LinearLayout)popErWeiMa.findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击返回时隐藏弹出框
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });

        final EditText et_person = (EditText)popErWeiMa.findViewById(R.id.et_person);

        ArrayList<String> list = new ArrayList<>(Arrays.asList(person));

        PopSearchAdapter adapter = new PopSearchAdapter(
            PatrolObserveActivity.this, list);
        lv_choice.setAdapter(adapter);

        lv_choice.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Entries are built as name, hyphen, masked number, so split("-") puts the name in
                // temp[0] and the masked number in temp[1]; for example "Name-XYZ" gives ["Name",
                // "XYZ"]. When the number part is empty, split drops the trailing empty string and
                // leaves one element, so the ID field is not changed.
                option = person[position];
                String[] temp = option.split("-");
                // person_id, area and company are indexed with the same position as person, so all
                // four arrays must come from one response.
                Data.patrolObserveData.tour_id = person_id[position];
                et_tour_name.setText(temp[0]);
                if (temp.length > 1) {
                    tv_people_id.setText(Common.HideID(temp[1]));
                    tv_people_id.setTextColor(Color.parseColor("#333333"));
                }
                tv_tour_area.setText(area[position]);
                tv_tour_area.setTextColor(Color.parseColor("#333333"));

                tv_tour_company.setText(company[position]);
                tv_tour_company.setTextColor(Color.parseColor("#333333"));

                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });

        et_person.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (NetUtils.isConnected(PatrolObserveActivity.this)) {

                    // Clearing the text empties both the person array and the list without sending
                    // a request.
                    if (s.length() == 0) {
                        person = new String[0];
                        ArrayList<String> list = new ArrayList<>(Arrays.asList(person));

                        PopSearchAdapter adapter = new PopSearchAdapter(
                            PatrolObserveActivity.this, list);
                        lv_choice.setAdapter(adapter);
                    } else if (s.toString().length() > 0) {
                        if (NetUtils.isConnected(PatrolObserveActivity.this)) {

                            // 请求数据，填充列表
                            PostUtil post = new PostUtil(PatrolObserveActivity.this, new HttpCallback() {

                                @Override
                                public void onHttpError(int url_type, int state, String error) {

                                }

                                @Override
                                public void onHttpSuccess(int url_type, String result, String message) {

                                    JsonPatrolObservePersonData jsonPatrolObservePersonData = gson.fromJson(result,
                                        JsonPatrolObservePersonData.class);

                                    // A result other than 1 leaves the list and the arrays as they
                                    // were.
                                    if (jsonPatrolObservePersonData.result == 1) {

                                        // A null data list clears the visible list but keeps the
                                        // four arrays from the previous response.
                                        if (jsonPatrolObservePersonData.getData() == null) {
                                            ArrayList<String> list = new ArrayList<>();
                                            PopSearchAdapter adapter = new PopSearchAdapter(
                                                PatrolObserveActivity.this,
                                                list);
                                            lv_choice.setAdapter(adapter);
                                        } else {
                                            // All four arrays are reallocated at the response size
                                            // before the loop, so each index matches one returned
                                            // person.
                                            person_id = new String[jsonPatrolObservePersonData.getData().size()];
                                            person = new String[jsonPatrolObservePersonData.getData().size()];
                                            area = new String[jsonPatrolObservePersonData.getData().size()];
                                            company = new String[jsonPatrolObservePersonData.getData().size()];
                                            for (int i = 0; i < jsonPatrolObservePersonData.getData().size(); i++) {
                                                person_id[i] = jsonPatrolObservePersonData.getData().get(i).getId();
                                                // The display string joins the name and the masked
                                                // number with a hyphen, which the item click splits
                                                // apart again.
                                                person[i] = jsonPatrolObservePersonData.getData().get(i).getTname()
                                                    +
                                                    "-" +
                                                    Common.HideID(jsonPatrolObservePersonData.getData().get(i).getNo());
                                                area[i] = jsonPatrolObservePersonData.getData().get(i).getArea();
                                                company[i] = jsonPatrolObservePersonData.getData().get(i).getCompany();
                                            }
                                            ArrayList<String> list = new ArrayList<>(
                                                Arrays.asList(person));

                                            PopSearchAdapter adapter = new PopSearchAdapter(
                                                PatrolObserveActivity.this, list);
                                            lv_choice.setAdapter(adapter);
                                        }
                                    }
                                }
                            });

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("u_id", Data.u_id);
                            params.put("pwd", Data.pwd);
                            // Unlike the site search, this request sends no pid, so the person
                            // search works before anything else on the form is chosen.
                            params.put("name", s.toString());
                            if (Data.language.equals("chinese")) {
                                post.Post("AppPatrol-getPersonList?lang=cn", params);
                            } else {
                                post.Post("AppPatrol-getPersonList?lang=en", params);
                            }
                        } else {
                            Toast.makeText(PatrolObserveActivity.this,
                                getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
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

        popupWindow_evaluate = new PopupWindow(popErWeiMa, LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        popupWindow_evaluate.update();
        popupWindow_evaluate.setTouchable(true);
        popupWindow_evaluate.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow_evaluate.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(0x7dc0c0c0);
        popupWindow_evaluate.setBackgroundDrawable(cd);
        popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 显示远程地区说明
     */
    private void showExplain() {
        // Shows the remote-area explanation; both buttons only close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(PatrolObserveActivity.this);

        builder.setMessage(getResources().getString(R.string.explain));
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(getResources().getString(R.string.confirm),
            new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

        builder.setNegativeButton(getResources().getString(R.string.cancle),
            new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks on the Next button, the two fixed-choice rows and the explanation row
        // by view id.
        switch (v.getId()) {
            /* 下一步 */
            case R.id.btn_next:
                // 观察者信息
                Data.patrolObserveData.watch_name = tv_watch_name.getText().toString();
                Data.patrolObserveData.watch_company = tv_watch_company.getText().toString();
                Data.patrolObserveData.watch_area = tv_watch_area.getText().toString();
                // The observer fields are written before validation, so they stay in the shared
                // data even when a check below stops the step.
                Data.patrolObserveData.addtime = timeNow;

                // 巡查信息
                if (et_tour_name.getText().toString().isEmpty()) {
                    // A missing name shows a hint and breaks out of the switch, which keeps the
                    // user on this page.
                    Toast.makeText(PatrolObserveActivity.this, R.string.write_name, Toast.LENGTH_SHORT).show();
                    break;
                }
                Data.patrolObserveData.tour_name = et_tour_name.getText().toString();
                // The ID is read from the view, so it is saved in the masked form that is shown.
                Data.patrolObserveData.tour_idc = tv_people_id.getText().toString();

                Data.patrolObserveData.tour_area = tv_tour_area.getText().toString();

                Data.patrolObserveData.tour_company = tv_tour_company.getText().toString();

                // Both checks must pass: site_id is set only by a choice in the site list and is
                // cleared when a search finds nothing.
                if (Data.patrolObserveData.site_id == null || et_site_name.getText().toString().isEmpty()) {
                    Toast.makeText(PatrolObserveActivity.this, R.string.gdmc_hint, Toast.LENGTH_SHORT).show();
                    break;
                }
                Data.patrolObserveData.site_name = et_site_name.getText().toString();

                Data.patrolObserveData.tour_business_type = tv_business_type.getText().toString();
                Data.patrolObserveData.tour_remote_area = tv_remote_areas.getText().toString();
                // The intent carries no extras; the collected values are left in
                // Data.patrolObserveData when the next screen starts.
                Intent intent = new Intent(PatrolObserveActivity.this, PatrolObserveTwoActivity.class);
                startActivity(intent);
                break;
            // Both fixed-choice rows use the same toggle, which loads the array that belongs to
            // the row id.
            case R.id.ll_business_type:
                popupWindowAdapter_patrolObserve_config(v);
                break;
            case R.id.ll_remote_areas_explain:
                showExplain();
                break;
            case R.id.ll_remote_areas:
                popupWindowAdapter_patrolObserve_config(v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_observe);

        // Reset before the intent is read, so a draft index left from an earlier form does not
        // make initUI and initView treat this form as a draft.
        Data.position = null;

        // 实例化
        Data.patrolObserveData = new JsonPatrolObserveData();
        // A fresh form starts with an empty list of added questions.
        Data.patrolObserveData.patrolAddedQuestionList = new ArrayList<>();
        gson = new Gson();

        // 个人信息
        SharedPreferences userInfo = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Staff info must be in place before initUI displays the observer's name, area and
        // company.
        Data.staffInfo = gson.fromJson(userInfo.getString("staffInfo", ""), JsonStaffInfo.class);

        Intent intent = getIntent();
        // A "position" extra is the index of a saved draft in the stored saveDataList, and
        // parseInt throws NumberFormatException for non-numeric text. The draft's
        // patrolObserveData then replaces the fresh object created above, including its empty
        // question list.
        String result = intent.getStringExtra("position");
        if (result != null) {
            Data.position = result;
            JsonSaveDataList jsonSaveDataList = gson.fromJson(userInfo.getString("saveDataList", ""),
                JsonSaveDataList.class);
            Data.patrolObserveData = jsonSaveDataList.saveDataList.get(Integer.parseInt(result)).patrolObserveData;
        }

        // While offline, only the question-sheet fetch is skipped and a toast is shown; the form
        // is still built.
        if (NetUtils.isConnected(this)) {
            initView();
        } else {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }

        // initUI must run before initEvent, because initEvent attaches listeners to the views that
        // initUI looks up.
        initUI();
        initEvent();

    }

    @Override
    public void onHttpError(int url_type, int state, String error) {

    }

    /**
     * Handles the question-sheet reply. It first parses the generic ResultBase to check result,
     * then parses the same text again as JsonPatrolQuestionData. url_type is not examined.
     */
    @Override
    public void onHttpSuccess(int url_type, String result, String message) {
        gson = new Gson();
        ResultBase rb = gson.fromJson(result, ResultBase.class);
        if (rb.result == 1) {
            JsonPatrolQuestionData jsonPatrolQuestionData = gson
                .fromJson(
                    result,
                    JsonPatrolQuestionData.class);
            patrolQustionContent = jsonPatrolQuestionData.getData();
            for (int i = 0; i < patrolQustionContent.Question.size(); i++) {
                for (int j = 0; j < patrolQustionContent.Question.get(i).Sub.size(); j++) {

                    Data.patrolObserveData.patrolQuestions = patrolQustionContent.Question;
                }
            }
            // The sheet's id is stored in the shared record as patrol_id.
            Data.patrolObserveData.patrol_id = patrolQustionContent.Id;
        }

    }

}
