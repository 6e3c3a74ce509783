/*
 * Runs the first step of the safety observation form. onCreate loads the stored staff record from
 * SharedPreferences and starts a fresh shared Data.observeData, which the later screens fill in.
 * Four rows open one reusable bottom popup with a fixed string-array list, and each pick writes
 * both the label and a value into Data.observeData. The project name row opens a full-screen
 * search popup that queries the server as the user types, filtered by the chosen project type. The
 * two answer buttons require a chosen project and then set ngfe and open one of two next screens.
 */
package com.example.xunda.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.PopupProjectAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.HttpResponse;
import com.example.xunda.model.JsonObserveData;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.model.ToolsInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

//安全观察
public class SafetyObserveActivity extends BaseActivity implements OnClickListener {
    private TextView tv_observe_person;//观察人员
    private TextView tv_time;
    private TextView tv_company;
    private TextView tv_area;
    private TextView tv_notice;
    private TextView tv_project_type;
    private TextView tv_project_name;
    private TextView tv_business_type;
    private TextView tv_remote_areas;
    /**
     * Options of the popup currently built. It is reassigned on each build and read by that
     * popup's item listener to map a position back to text.
     */
    private String[] array;//下拉列表数据
    /**
     * Rebuilt every time it is opened, and set to null when a touch reaches its content view.
     */
    private PopupWindow popupWindow;
    /**
     * One-based index into R.array.sglx. It is sent as "ty" in project searches, so searches use
     * type 1 until a type is picked.
     */
    private int project_type = 1;//项目种类，默认1
    /**
     * Filled only by a successful project search. The name popup and its item clicks read entries
     * from this list by position.
     */
    private ArrayList<ToolsInfo> list;//项目名称列表
    private PopupWindow popupWindow_name;//选择项目名称popupwindow

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_observe);
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // With no stored entry the empty default string makes Gson return null, and initData then
        // leaves the staff fields blank.
        Data.staffInfo = new Gson().fromJson(sp.getString("staffInfo", ""), JsonStaffInfo.class);
        // Replaces any earlier form data, so each visit to this screen starts a new observation.
        Data.observeData = new JsonObserveData();
        initUI();
        initEvent();
        initData();
    }

    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.observe_oto);
        tv_observe_person = (TextView) findViewById(R.id.tv_observe_person);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_project_type = (TextView) findViewById(R.id.tv_project_type);
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        tv_business_type = (TextView) findViewById(R.id.tv_business_type);
        tv_remote_areas = (TextView) findViewById(R.id.tv_remote_areas);

    }

    private void initEvent() {
        findViewById(R.id.ll_project_type).setOnClickListener(this);
        findViewById(R.id.ll_project_name).setOnClickListener(this);
        findViewById(R.id.ll_business_type).setOnClickListener(this);
        findViewById(R.id.ll_remote_areas).setOnClickListener(this);
        findViewById(R.id.ll_remote_areas_explain).setOnClickListener(this);
        findViewById(R.id.ll_notice).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
        findViewById(R.id.btn_yes).setOnClickListener(this);
    }


    //设置选择PopupWindow
    @SuppressWarnings("deprecation")
    private void initPopupWindow(final int id) {
        // The clicked row's id chooses both the option array and the field that a pick updates.
        View contentView = LayoutInflater.from(SafetyObserveActivity.this).inflate(
                R.layout.popupwindow_choice_item_two, null);

        ListView lv_choice = (ListView) contentView.findViewById(R.id.lv_choice);
        switch (id) {
            case R.id.ll_project_type:
                array = getResources().getStringArray(R.array.sglx);
                break;
            case R.id.ll_business_type:
                array = getResources().getStringArray(R.array.businessType);
                break;
            // The remote-areas and notice rows share the same yes/no array.
            case R.id.ll_remote_areas:
                array = getResources().getStringArray(R.array.yesOrNo);
                break;
            case R.id.ll_notice:
                array = getResources().getStringArray(R.array.yesOrNo);
                break;
        }
        lv_choice.setAdapter(new PopupWindowAdapter(SafetyObserveActivity.this, array));
        lv_choice.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long rowId) {
                switch (id) {
                    case R.id.ll_project_type:
                        tv_project_type.setText(array[position]);
                        // Position 0 (the first type) gives project_type 1, and the third gives 3.
                        project_type = position + 1;
                        Data.observeData.pro_type = project_type;
                        Data.observeData.pro_type_name = array[position];
                        break;
                    case R.id.ll_business_type:
                        tv_business_type.setText(array[position]);
                        Data.observeData.business_type_name = array[position];
                        break;
                    case R.id.ll_remote_areas:
                        tv_remote_areas.setText(array[position]);
                        // Unlike the project type, far and notice store the zero-based position,
                        // for example 0 for the first yes/no entry.
                        Data.observeData.far = position;
                        break;
                    case R.id.ll_notice:
                        tv_notice.setText(array[position]);
                        Data.observeData.notice = position;
                        break;
                }
                // Any pick closes the popup. The next click on a row builds a new one.
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.update();
        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's views as usual.
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                return false;
            }
        });
        // 设置点击窗口外边窗口消失
        popupWindow.setFocusable(true);
        // The popup fills the screen, so this translucent background is what the user sees around
        // the list.
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A touch that reaches the content view itself, rather than a list row, closes the popup.
        // Clearing the field makes popupWindow_config build a new popup next time.
        contentView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    //显示选择PopupWindow
    private void popupWindow_config(View view) {
        // Acts as a toggle: a popup already showing is dismissed; otherwise a new one is built for
        // this row and shown at the bottom.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            initPopupWindow(view.getId());
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    //显示选择项目名称PopupWindow
    private void popupWindow_config_name(View view) {
        // Same toggle pattern as popupWindow_config, but for the project name popup.
        if (popupWindow_name != null && popupWindow_name.isShowing()) {
            popupWindow_name.dismiss();
        } else {
            setPopupWindow_name(view.getId());
            popupWindow_name.showAtLocation(view, Gravity.BOTTOM, 0, 0);//显示窗口
        }
    }

    //设置选择项目名称PopupWindow
    @SuppressWarnings("deprecation")
    private void setPopupWindow_name(int resId) {
        // The search layout brings its own title bar, whose back button closes only the popup.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_name_search, null);
        final ListView lv_choice = (ListView) view.findViewById(R.id.lv_search_person);
        LinearLayout ll_title_go_back = (LinearLayout) view.findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow_name != null && popupWindow_name.isShowing()) {
                    popupWindow_name.dismiss();
                    popupWindow_name = null;
                }
            }
        });
        final EditText et_person = (EditText) view.findViewById(R.id.et_person);//搜索关键字
        PopupProjectAdapter adapter;
        // Starts with the results of the last search held in list, and is replaced when a new
        // search returns.
        adapter = new PopupProjectAdapter(this, list);
        lv_choice.setAdapter(adapter);
        lv_choice.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pick sets pro_id, which both answer buttons require before moving on.
                tv_project_name.setText(list.get(position).getName());
                Data.observeData.pro_id = list.get(position).getId();
                Data.observeData.pro_id_name = list.get(position).getName();
                if (popupWindow_name != null && popupWindow_name.isShowing()) {
                    popupWindow_name.dismiss();
                    popupWindow_name = null;
                }
            }
        });
        et_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {
                // Each non-empty edit sends one search with the full typed text. Empty text or no
                // network sends nothing and leaves the shown list unchanged.
                if (NetUtils.isConnected(SafetyObserveActivity.this)) {
                    if (text.length() != 0) {
                        if (text.toString().length() > 0) {
                            if (NetUtils.isConnected(SafetyObserveActivity.this)) {
                                PostUtil util = new PostUtil(SafetyObserveActivity.this, new HttpCallback() {
                                    @Override
                                    public void onHttpSuccess(int pars, String data, String extra) {
                                        // A TypeToken is needed because Gson cannot recover the
                                        // nested generic element type from a plain class literal.
                                        Type type = new TypeToken<HttpResponse<ArrayList<ToolsInfo>>>() {
                                        }.getType();
                                        HttpResponse<ArrayList<ToolsInfo>> category = new Gson().fromJson(data, type);
                                        if (category.getResult() == 1) {
                                            if (category.getData() != null) {
                                                // Replacing the field keeps item clicks in line with
                                                // the rows now shown, since both read the same list
                                                // by position.
                                                list = category.getData();
                                                PopupProjectAdapter adapter;
                                                adapter = new PopupProjectAdapter(SafetyObserveActivity.this, list);
                                                lv_choice.setAdapter(adapter);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onHttpError(int pars, int error, String msg) {

                                    }
                                });
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Searches are limited to the currently selected project type.
                                map.put("ty", String.valueOf(project_type));
                                map.put("name", text.toString());
                                map.put("u_id", Data.u_id);
                                map.put("pwd", Data.pwd);
                                // The language travels in the endpoint's query string here, while
                                // the other form fields go in the posted map.
                                if (Data.language.equals("chinese"))
                                    util.Post("AppOtO-getProjectList?lang=cn", map);
                                else
                                    util.Post("AppOtO-getProjectList?lang=en", map);
                            } else {
                                Toast.makeText(SafetyObserveActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            PopupProjectAdapter adapter;
                            adapter = new PopupProjectAdapter(SafetyObserveActivity.this, new ArrayList<ToolsInfo>());
                            lv_choice.setAdapter(adapter);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Built with the same full-screen, focusable, translucent settings as the option popup,
        // but it has no content-touch dismissal.
        popupWindow_name = new PopupWindow(view,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow_name.update();
        popupWindow_name.setTouchable(true);
        popupWindow_name.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow_name.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_name.setBackgroundDrawable(dw);
        popupWindow_name.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initData() {
        // Shows the current date as year-month-day; only the display uses it, and nothing is
        // written to Data.observeData.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(new Date());
        // Without a stored staff record, the observer, date, company and area fields stay empty.
        if (Data.staffInfo != null) {
            tv_observe_person.setText(Data.staffInfo.Tname);
            tv_time.setText(time);
            tv_company.setText(Data.staffInfo.Company);
            tv_area.setText(Data.staffInfo.Area);
        }
        // Starts the business type as the hint text, so the field has a value even if the user
        // never picks one.
        Data.observeData.business_type_name = getString(R.string.business_type_hint);
    }

    //显示说明
    private void showExplain() {
        // Both dialog buttons only close the dialog; nothing is recorded.
        AlertDialog.Builder builder = new AlertDialog.Builder(SafetyObserveActivity.this);
        builder.setMessage(getResources().getString(R.string.explain));
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_project_type:
            case R.id.ll_business_type:
            case R.id.ll_remote_areas:
            case R.id.ll_notice:
                popupWindow_config(v);
                break;
            case R.id.ll_project_name:
                popupWindow_config_name(v);
                break;
            case R.id.ll_remote_areas_explain:
                showExplain();
                break;
            case R.id.btn_no:
                // Only the project name is required here. Type, business type, remote area and
                // notice may stay at their defaults.
                if (Data.observeData.pro_id == null) {
                    Toast.makeText(this, R.string.srxmmc, Toast.LENGTH_SHORT).show();
                } else {
                    // ngfe 0 leads to the item list screen (SafetyObserve2Activity), and ngfe 1 to
                    // SafetyObserve1Activity.
                    Data.observeData.ngfe = 0;
                    startActivity(new Intent(SafetyObserveActivity.this, SafetyObserve2Activity.class));
                }
                break;
            case R.id.btn_yes:
                if (Data.observeData.pro_id == null) {
                    Toast.makeText(this, R.string.srxmmc, Toast.LENGTH_SHORT).show();
                } else {
                    Data.observeData.ngfe = 1;
                    startActivity(new Intent(SafetyObserveActivity.this, SafetyObserve1Activity.class));
                }
                break;
        }
    }
}
