/*
 * Screen that builds a filter, requests the matching member list and shows the members with a
 * count. The type popup sets ty and switches between the branch row and the company row. The
 * branch popup is filled from AppNGFE-getCompany. The unit and team-leader popups search as the
 * user types, against AppNGFE-getSubcontractor and AppNGFE-getMemberList. The search button posts
 * ty, cid, sid, name and lang to AppNGFE-getMemberList and fills lv_list. Popup lists are kept in
 * parallel name/id arrays that must stay aligned by index.
 */
package com.example.xunda.activity;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.EvaluatePeopleAdapter;
import com.example.xunda.adapter.PopSearchAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.JsonBranchData;
import com.example.xunda.model.JsonCompanyData;
import com.example.xunda.model.JsonMemberData;
import com.example.xunda.model.JsonMemberInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.ListViewForScrollView;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NGFEActivity extends BaseActivity implements View.OnClickListener, HttpCallback {

    private LinearLayout ll_type;
    /**
     * Holds whichever full-screen search popup (team leader or unit) was built last; the toggle
     * methods dismiss it when showing and otherwise build a fresh one.
     */
    private PopupWindow popupWindow_evaluate;
    /**
     * List popup used for both the type choice and the branch choice; it is rebuilt on every open
     * so it shows the current contents of safe_patrol_array.
     */
    private PopupWindow popupWindow_safePatrol;
    private GetUtil getUtil;
    /**
     * Items shown in the list popup: loaded from R.array.staff for the type choice, or from server
     * branch names, where index i pairs with cid_array[i].
     */
    private String[] safe_patrol_array;
    /**
     * Last clicked view, kept so the asynchronous branch callback can open the popup with that
     * view's id and pick the ll_branches case.
     */
    private View view;
    private TextView tv_units,tv_members,tv_members_en;
    private Button btn_search;
    /**
     * unitId starts empty, so a search sends an empty sid until a unit is picked; choosing a new
     * branch resets it to empty.
     */
    private String unitId = "",team_leader_name = "";
    private PostUtil postUtil;
    /**
     * Request parameters, replaced by a new map before every request.
     */
    private HashMap<String, String> map;
    private Gson gson;
    private LinearLayout ll_units;
    /**
     * Names and ids from the latest unit search, filled together so project[i] is the name of
     * project_id[i].
     */
    private String[] project, project_id;
    private LinearLayout ll_english,ll_chinese;
    private EvaluatePeopleAdapter adapter;
    //分行
    private TextView tv_branches,tv_team_leader,tv_type;
    private LinearLayout ll_branches,ll_team_leader;
    /**
     * cid_array holds branch ids parallel to safe_patrol_array; person holds the leader names
     * currently listed in the leader popup.
     */
    private String[] cid_array,sid_array,person,person_array;
    /**
     * companyId stays null until a branch is chosen; ty is "1" after the first type item is picked
     * and "2" otherwise, starting at "2".
     */
    private String companyId,ty="2";
    //选择判断分行还是承包商
    private RelativeLayout rl_show,rl_company;
    private View v_show,v_company;
    private boolean flag = false;
    /**
     * Read from preferences in onCreate; "chinese" selects the Chinese count row and lang "cn",
     * and any other value, including the empty default, selects English.
     */
    private String language;
    private ListViewForScrollView lv_list;
    @Override
    public void onClick(View v) {
        // Stored so the branch request's callback, which runs later, can reuse this view's id when
        // opening the list popup.
        view = v;
        int i = v.getId();
        if (i == R.id.ll_type) {
            setPopupWindowAdapter_safePatrol_config(view, ll_type);

        } else if (i == R.id.ll_units) {
            // Unit list is emptied so the unit popup opens blank until the user types.
            project = new String[0];
            popupWindow_p(v);

        } else if (i == R.id.btn_search) {
            // Without a connection no request is sent; only the network toast is shown.
            if (NetUtils.isConnected(NGFEActivity.this)) {
                postUtil = new PostUtil(NGFEActivity.this, new HttpCallback() {
                    @Override
                    public void onHttpSuccess(int req_id, String response, String msg) {
                        JsonMemberData data = new JsonMemberData();
                        data = gson.fromJson(response, JsonMemberData.class);
                        // Only result 1 updates the list; other results and errors leave the
                        // previous rows in place.
                        if (data.result == 1) {
                            final List<JsonMemberInfo> datas = data.getData();
                            // A new adapter per response replaces all earlier rows rather than
                            // appending to them.
                            adapter = new EvaluatePeopleAdapter(NGFEActivity.this,datas);
                            lv_list.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // The count row is shown only for a non-empty list; an empty list
                            // leaves the count text and row visibility as they were.
                            if (datas != null && datas.size() > 0) {
                                // Example: three members in Chinese set tv_members to "3名", while
                                // in English tv_members_en gets "3".
                                if ("chinese".equals(language)) {
                                    tv_members.setText(datas.size()+"名");
                                    ll_chinese.setVisibility(View.VISIBLE);
                                }else {
                                    tv_members_en.setText(datas.size()+"");
                                    ll_english.setVisibility(View.VISIBLE);
                                }

                            }
                        }
                    }

                    @Override
                    public void onHttpError(int req_id, int result, String msg) {

                    }
                });
                map = new HashMap<>();
                map.put("u_id", Data.u_id);
                map.put("pwd", Data.pwd);
                map.put("ty", ty);
                // cid is null when no branch has been chosen, and sid is empty when no unit has
                // been picked.
                map.put("cid", companyId);
                map.put("sid", unitId);
                // The leader filter comes from the on-screen text, trimmed, so whatever the leader
                // popup put there is applied; it is empty when no leader was picked.
                map.put("name",tv_team_leader.getText().toString().trim());
                if (language.equals("chinese")) {
                    map.put("lang", "cn");
                }else {
                    map.put("lang", "en");
                }
                postUtil.Post("AppNGFE-getMemberList", map);
            } else {
                Toast.makeText(NGFEActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
            }
        }else if (i == R.id.ll_branches) {
            // Branches are fetched fresh on every tap, and the popup opens only after the response
            // arrives.
            if (NetUtils.isConnected(NGFEActivity.this)) {
                getUtil = new GetUtil(NGFEActivity.this, new HttpCallback() {
                    @Override
                    public void onHttpSuccess(int req_id, String response, String msg) {
                        JsonBranchData data = new JsonBranchData();
                        data = gson.fromJson(response, JsonBranchData.class);
                        if (data.result == 1) {
                            // Example: a response with two branches gives two-element arrays, and
                            // picking position 1 later shows the name at index 1 and uses
                            // cid_array[1].
                            safe_patrol_array = new String[data.getData().size()];
                            cid_array  = new String[data.getData().size()];
                            for (int i = 0; i < data.getData().size(); i++) {
                                safe_patrol_array[i] = data.getData().get(i).getName();
                                cid_array[i] = data.getData().get(i).getId();
                            }
                            if (safe_patrol_array != null) {
                                // view here is ll_branches, so the popup's item handler takes its
                                // ll_branches case.
                                setPopupWindowAdapter_safePatrol_config(view, ll_branches);
                            }
                        }
                    }

                    @Override
                    public void onHttpError(int req_id, int result, String msg) {
                        // On error the list is cleared and no popup is opened.
                        safe_patrol_array = null;
                    }
                });
                map = new HashMap<>();
                map.put("u_id", Data.u_id);
                map.put("pwd", Data.pwd);
                if (language.equals("chinese")) {
                    map.put("lang", "cn");
                }else {
                    map.put("lang", "en");
                }

                getUtil.Get("AppNGFE-getCompany", map);
            } else {
                Toast.makeText(NGFEActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Toggles the leader search popup: a second tap while it shows only dismisses it; otherwise a
     * new popup is built and shown at the bottom of the given view.
     */
    private void popupWindow_config_wb(View view) {
        if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
            popupWindow_evaluate.dismiss();
            return;
        } else {
            setPopupWindow_multiple_wb(view.getId());
            popupWindow_evaluate.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Same toggle for the unit search popup, sharing popupWindow_evaluate with the leader popup.
     */
    private void  popupWindow_p(View view){
        if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
            popupWindow_evaluate.dismiss();
            return;
        } else {
            setPopupWindow_p(view.getId());
            popupWindow_evaluate.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    //分行、项目单位和队长的选择popupwindow的适配
    private void selectAndSet(int position, TextView text_view, int flag) {
        // Copies the item at position into the text view. flag 1 stores companyId from cid_array,
        // flag 2 stores unitId from sid_array, and any other value stores the item itself as
        // team_leader_name.
        String item = safe_patrol_array[position];
        text_view.setText(item);
        text_view.setTextColor(getResources().getColor(R.color.text_black));
        if (flag == 1) {
            companyId = cid_array[position];
        }else if (flag == 2){
            unitId = sid_array[position];
            }else {
            team_leader_name = item;


        }

    }

    //类型、分行选择popupwindow的显示与关闭
    private void setPopupWindowAdapter_safePatrol_config(View view, LinearLayout line_layout) {
        // Tapping while the list popup is showing only closes it; the popup is anchored at
        // line_layout rather than the tapped view.
        if (popupWindow_safePatrol != null && popupWindow_safePatrol.isShowing()) {
            popupWindow_safePatrol.dismiss();
            return;
        } else {
            // Rebuilt on each open so the adapter and item handler match the current array and the
            // given id.
            setPopupWindow_safePatrol(view.getId());
            popupWindow_safePatrol.showAtLocation(line_layout, Gravity.BOTTOM, 0, 0);
        }
    }

    //队长姓名搜索的popupwindow
    private void setPopupWindow_multiple_wb(final int id) {
        // Leader search popup: a back row, a text field and a result list, all inflated anew each
        // time.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View popupWindow = layoutInflater.inflate(R.layout.activity_name_search, null);
        final ListView lv_choice = (ListView) popupWindow.findViewById(R.id.lv_search_person);
        LinearLayout ll_title_go_back = (LinearLayout) popupWindow.findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the field to null after dismissing makes the next toggle build a new
                // popup.
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });
        final EditText et_person = (EditText) popupWindow.findViewById(R.id.et_person);
        // person was reset to empty by the ll_team_leader click, so the list starts blank.
        ArrayList<String> array_list = new ArrayList<>(Arrays.asList(person));
        PopSearchAdapter adapter = new PopSearchAdapter(this, array_list);
        lv_choice.setAdapter(adapter);
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is read from person by position, so person must be the array the
                // current adapter was built from; each response reassigns both together.
                String item = person[position];
                // Only the on-screen text changes here, and the search button later reads the
                // leader filter from this text.
                tv_team_leader.setText(item);
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });

        et_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the text empties the list locally, with no request.
                    if (s.length() == 0) {
                        person = new String[0];
                        ArrayList<String> array_list = new ArrayList<>(Arrays.asList(person));
                        PopSearchAdapter adapter = new PopSearchAdapter(NGFEActivity.this, array_list);
                        lv_choice.setAdapter(adapter);
                    } else {
                        if (s.toString().length() > 0) {
                            if (NetUtils.isConnected(NGFEActivity.this)) {
                                // Each text change sends a new request, and each successful
                                // response replaces person and the list adapter.
                                postUtil = new PostUtil(NGFEActivity.this, new HttpCallback() {
                                    @Override
                                    public void onHttpSuccess(int req_id, String response, String msg) {
                                        JsonMemberData data = new JsonMemberData();
                                        data = gson.fromJson(response, JsonMemberData.class);
                                        if (data.result == 1) {
                                            List<JsonMemberInfo> datas = data.getData();
                                            if (datas != null) {
                                                // One entry per returned member, taken from
                                                // getTname; for example, two members give a two-name
                                                // list.
                                                person = new String[datas.size()];
                                                for (int i = 0; i < datas.size(); i++) {
                                                    person[i] = datas.get(i).getTname();
                                                }
                                                ArrayList<String> array_list = new ArrayList<>(Arrays.asList(person));
                                                PopSearchAdapter adapter = new PopSearchAdapter(NGFEActivity.this, array_list);
                                                lv_choice.setAdapter(adapter);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onHttpError(int req_id, int result, String msg) {

                                    }
                                });

                                map = new HashMap<>();
                                map.put("u_id", Data.u_id);
                                map.put("pwd", Data.pwd);
                                map.put("ty",ty);
                                map.put("cid", companyId);
                                map.put("sid", unitId);
                                // The typed text is sent together with the current ty, cid and
                                // sid, so the suggestions follow the filters already chosen.
                                map.put("name", et_person.getText().toString().trim());
                                if (language.equals("chinese")) {
                                    map.put("lang", "cn");
                                }else {
                                    map.put("lang", "en");
                                }
                                postUtil.Post("AppNGFE-getMemberList", map);
                            } else {
                                Toast.makeText(NGFEActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Full-screen and focusable so the text field can take keyboard input; ADJUST_RESIZE keeps
        // the list above the soft keyboard.
        popupWindow_evaluate = new PopupWindow(popupWindow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow_evaluate.update();
        popupWindow_evaluate.setTouchable(true);
        popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go on to the popup's own views.
                return false;
            }
        });
        popupWindow_evaluate.setFocusable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_evaluate.setBackgroundDrawable(dw);
        popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    //项目单位名称的选择
    private void setPopupWindow_p(final int id) {
        // Unit search popup, built the same way as the leader popup but backed by project and
        // project_id.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View popupWindow = layoutInflater.inflate(R.layout.activity_name_search, null);
        final ListView lv_choice = (ListView) popupWindow.findViewById(R.id.lv_search_person);
        LinearLayout ll_title_go_back = (LinearLayout) popupWindow.findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });
        final EditText et_person = (EditText) popupWindow.findViewById(R.id.et_person);
        // project was emptied by the ll_units click, so this starts as an empty list.
        ArrayList<String> array_list = new ArrayList<>(Arrays.asList(project));
        PopSearchAdapter adapter = new PopSearchAdapter(this, array_list);
        lv_choice.setAdapter(adapter);
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name and id come from the same index; unitId becomes the sid used by later
                // searches.
                tv_units.setText(project[position]);
                unitId = project_id[position];
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });

        et_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The connection is checked before anything else, so while offline even clearing
                // the text leaves the list unchanged.
                if (NetUtils.isConnected(NGFEActivity.this)) {
                    if (s.length() == 0) {
                        project = new String[0];
                        ArrayList<String> array_list = new ArrayList<>(Arrays.asList(project));
                        PopSearchAdapter adapter = new PopSearchAdapter(NGFEActivity.this, array_list);
                        lv_choice.setAdapter(adapter);
                    } else {
                        if (s.toString().length() > 0) {
                            if (NetUtils.isConnected(NGFEActivity.this)) {
                                PostUtil util = new PostUtil(NGFEActivity.this, new HttpCallback() {
                                    @Override
                                    public void onHttpSuccess(int req_id, String response, String msg) {
                                        JsonCompanyData data = new JsonCompanyData();
                                        data = gson.fromJson(response, JsonCompanyData.class);
                                        if (data.result == 1) {
                                            // A null data list shows an empty list; project and
                                            // project_id are not touched in that case.
                                            if (data.getData() == null) {
                                                ArrayList<String> array_list = new ArrayList<>();
                                                PopSearchAdapter adapter = new PopSearchAdapter(NGFEActivity.this, array_list);
                                                lv_choice.setAdapter(adapter);
                                            } else {
                                                // Both arrays are rebuilt from the same response in
                                                // one loop, keeping names and ids aligned.
                                                project_id = new String[data.getData().size()];
                                                project = new String[data.getData().size()];
                                                for (int i = 0; i < data.getData().size(); i++) {
                                                    project_id[i] = data.getData().get(i).getId();
                                                    project[i] = data.getData().get(i).getName();
                                                }
                                                ArrayList<String> array_list = new ArrayList<>(Arrays.asList(project));
                                                PopSearchAdapter adapter = new PopSearchAdapter(NGFEActivity.this, array_list);
                                                lv_choice.setAdapter(adapter);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onHttpError(int req_id, int result, String msg) {

                                    }
                                });

                                HashMap<String, String> companyMap = new HashMap<String, String>();
                                companyMap.put("u_id", Data.u_id);
                                companyMap.put("pwd", Data.pwd);
                                // The raw text, untrimmed, is sent as the name to match.
                                companyMap.put("name", s.toString());

                                // The language is read from Data.language here, and lang is passed
                                // in the endpoint's query string instead of the parameter map.
                                if (Data.language.equals("chinese")) {
                                    util.Post("AppNGFE-getSubcontractor?lang=cn", companyMap);
                                }else {
                                    util.Post("AppNGFE-getSubcontractor?lang=en", companyMap);
                                }

                            } else {
                                Toast.makeText(NGFEActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        popupWindow_evaluate = new PopupWindow(popupWindow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow_evaluate.update();
        popupWindow_evaluate.setTouchable(true);
        popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow_evaluate.setFocusable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_evaluate.setBackgroundDrawable(dw);
        popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    //添加选项的点击事件
    private void setPopupWindow_safePatrol(final int id) {
        // Builds the list popup for the type or branch choice from popupwindow_choice_item_two.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View popupWindow = layoutInflater.inflate(R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = (ListView) popupWindow.findViewById(R.id.lv_choice);
        PopupWindowAdapter adapter = null;

        // Only the type choice loads its items here; the branch choice relies on safe_patrol_array
        // having been filled by the branch response just before.
        switch (id) {
            case R.id.ll_type:
                safe_patrol_array = getResources().getStringArray(R.array.staff);
                break;
        }
        adapter = new PopupWindowAdapter(this, safe_patrol_array);
        lv_choice.setAdapter(adapter);

        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                switch (id) {
                    case R.id.ll_type:
                        // Example: picking position 0 sets ty to "1", shows rl_company and
                        // v_company, and hides rl_show and v_show; any other position sets ty to
                        // "2" and reverses the visibility.
                        if (position == 0) {
                            ty = "1";
                            rl_show.setVisibility(View.GONE);
                            v_show.setVisibility(View.GONE);
                            rl_company.setVisibility(View.VISIBLE);
                            v_company.setVisibility(View.VISIBLE);
                        } else {
                            ty = "2";
                            rl_show.setVisibility(View.VISIBLE);
                            v_show.setVisibility(View.VISIBLE);
                            rl_company.setVisibility(View.GONE);
                            v_company.setVisibility(View.GONE);
                        }
                        tv_type.setText(safe_patrol_array[position]);
                        break;
                    case R.id.ll_branches:
                        // Picking a branch stores its id and clears the unit and leader text and
                        // values, which were chosen under the previous branch.
                        companyId = cid_array[position];
                        tv_branches.setText(safe_patrol_array[position]);
                        tv_units.setText("");
                        tv_team_leader.setText("");
                        unitId = "";
                        team_leader_name = "";
                        person_array = null;
                        break;

                }

                // The popup is dismissed but not set to null; the next toggle finds it not showing
                // and builds a new one.
                popupWindow_safePatrol.dismiss();
            }
        });

        popupWindow_safePatrol = new PopupWindow(popupWindow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow_safePatrol.update();
        popupWindow_safePatrol.setTouchable(true);
        popupWindow_safePatrol.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow_safePatrol.setFocusable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_safePatrol.setBackgroundDrawable(dw);
        popupWindow_safePatrol.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Touches that reach the popup's root view close it and null the field, and returning
        // false lets the touch continue.
        popupWindow.setOnTouchListener(new View.OnTouchListener() {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ngfe);
        // The language comes from the "UserInfo" preferences key "Language"; it defaults to an
        // empty string, which takes the English branches.
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        gson = new Gson();
        language = sp.getString("Language", "");
        // Views must be found before initEvent attaches listeners to those fields.
        initUI();
        initEvent();

    }

    private void initEvent() {
        ll_branches.setOnClickListener(this);
        ll_units.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        ll_team_leader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The leader list is emptied so the popup opens blank until the user types.
                person = new String[0];
                popupWindow_config_wb(ll_team_leader);
            }
        });
    }

    private void initUI() {

        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.ngfe);

        ll_english = (LinearLayout) findViewById(R.id.ll_english);
        ll_chinese = (LinearLayout) findViewById(R.id.ll_chinese);

        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        ll_branches = (LinearLayout) findViewById(R.id.ll_branches);
        rl_show = (RelativeLayout) findViewById(R.id.rl_show);
        rl_company = (RelativeLayout) findViewById(R.id.rl_company);
        v_show = findViewById(R.id.v_show);
        v_company = findViewById(R.id.v_company);
        ll_units = (LinearLayout) findViewById(R.id.ll_units);
        ll_team_leader = (LinearLayout) findViewById(R.id.ll_team_leader);
        tv_branches = (TextView) findViewById(R.id.tv_branches);
        tv_units = (TextView) findViewById(R.id.tv_units);
        tv_team_leader = (TextView) findViewById(R.id.tv_team_leader);
        tv_members = (TextView) findViewById(R.id.tv_members);
        tv_members_en = (TextView) findViewById(R.id.tv_members_en);
        tv_type = (TextView) findViewById(R.id.tv_type);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Starts the screen scrolled to the top.
        scrollView.smoothScrollTo(0, 0);
        lv_list = (ListViewForScrollView) findViewById(R.id.lv_list);
        btn_search = (Button) findViewById(R.id.btn_search);

        // Both count rows stay hidden until a search returns at least one member.
        ll_chinese.setVisibility(View.GONE);
        ll_english.setVisibility(View.GONE);
    }

    /**
     * The activity's own callback fills safe_patrol_array with branch names, without cid_array,
     * and opens the list popup at ll_branches. The requests made in this class pass their own
     * anonymous callbacks instead.
     */
    @Override
    public void onHttpSuccess(int req_id, String response, String msg) {
        Gson gson = new Gson();
        JsonBranchData data = new JsonBranchData();
        data = gson.fromJson(response, JsonBranchData.class);
        if (data.result == 1) {
            safe_patrol_array = new String[data.getData().size()];
            for (int i = 0; i < data.getData().size(); i++) {
                safe_patrol_array[i] = data.getData().get(i).getName();
            }
            setPopupWindowAdapter_safePatrol_config(view, ll_branches);
        }
    }

    /**
     * Errors reaching this callback are ignored.
     */
    @Override
    public void onHttpError(int req_id, int result, String msg) {

    }
}
