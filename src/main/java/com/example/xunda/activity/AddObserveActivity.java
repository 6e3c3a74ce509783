/*
 * Screen for choosing whom to observe and handing the choice back to the caller. Tapping the
 * target row opens a full-screen list popup; the chosen entry sets ty and shows the matching group
 * of fields. Tapping the person row opens a second popup that searches people over HTTP as the
 * user types and fills the fields from the chosen ObservePersonInfo. Submit checks the fields for
 * the current ty and returns the info in an Intent with result code 121, so the caller receives it
 * as an activity result.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.ObserveSearchAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.HttpResponse;
import com.example.xunda.model.ObservePersonInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class AddObserveActivity extends BaseActivity implements View.OnClickListener {

    //观察对象
    private TextView tv_target;
    //观察人
    private LinearLayout ll_person;
    private TextView tv_person;
    //行内外人员
    private LinearLayout ll_other;
    private EditText et_person;
    //行内人员
    private LinearLayout ll_xunda;
    //部门
    private TextView tv_branch;
    //工号
    private TextView tv_num;
    //行外人员
    private LinearLayout ll_unit;
    //单位
    private TextView tv_unit;
    //身份证号码
    private TextView tv_idc;
    //提交
    private Button btn_submit;

    /**
     * Target chooser popup; it is rebuilt each time it opens and set to null after a selection or
     * an outside tap.
     */
    private PopupWindow popupWindow;
    /**
     * Person search popup, handled like popupWindow: rebuilt on open and set to null when closed
     * by a pick or the back row.
     */
    private PopupWindow popupWindow_name;
    /**
     * Person returned on submit: either the item picked from the search list, or a new object
     * built from the free-text entry when ty is 0.
     */
    private ObservePersonInfo info;

    /**
     * Mode chosen from the target list: 1 for the first entry, 2 for the second, 0 for any other.
     * It is also sent as the ty search parameter and starts at 0 before any target is picked.
     */
    private int ty = 0;
    /**
     * Latest search results; item taps index into this field, so it must be the same list the
     * current adapter shows.
     */
    private ArrayList<ObservePersonInfo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_observe);
        // initUI must run first because initEvent sets listeners on the views it looks up.
        initUI();
        initEvent();
        initData();
    }

    private void initData() {


    }

    private void initEvent() {
        findViewById(R.id.ll_target).setOnClickListener(this);

        ll_person.setOnClickListener(this);

        btn_submit.setOnClickListener(this);
    }

    /**
     * Builds the target chooser from the eventObj string array but does not show it; id is the
     * clicked view's id, and only R.id.ll_target changes any state.
     */
    private void initPopupWindow(int id) {
        View view = LayoutInflater.from(AddObserveActivity.this).inflate(R.layout.popupwindow_choice_item_two,null);
        ListView listView = (ListView) view.findViewById(R.id.lv_choice);
        final String[] array = getResources().getStringArray(R.array.eventObj);
        listView.setAdapter(new PopupWindowAdapter(AddObserveActivity.this,array));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (id){
                    case R.id.ll_target://选择观察对象
                        tv_target.setText(array[i]);

                        // Example: picking array[1] sets ty = 2, shows ll_person and ll_unit, and
                        // hides ll_xunda and ll_other.
                        if(i == 0){
                            ty = 1;
                            ll_xunda.setVisibility(View.VISIBLE);
                            ll_person.setVisibility(View.VISIBLE);
                            ll_unit.setVisibility(View.GONE);
                            ll_other.setVisibility(View.GONE);

                        }else if (i == 1){
                            ty = 2;
                            ll_xunda.setVisibility(View.GONE);
                            ll_person.setVisibility(View.VISIBLE);
                            ll_unit.setVisibility(View.VISIBLE);
                            ll_other.setVisibility(View.GONE);

                        }else {
                            ty = 0;
                            ll_xunda.setVisibility(View.GONE);
                            ll_person.setVisibility(View.GONE);
                            ll_unit.setVisibility(View.GONE);
                            ll_other.setVisibility(View.VISIBLE);
                        }

                        // Clearing tv_person means a new person must be picked under the new
                        // target before submit's non-empty check passes.
                        tv_branch.setText("");
                        tv_idc.setText("");
                        tv_num.setText("");
                        tv_person.setText("");
                        tv_unit.setText("");
                        break;

                }

                // Dismissing and nulling means the next tap on the row builds a fresh popup.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        //创建popupWindow

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        //刷新状态（必须刷新否则无效）

        popupWindow.update();
        //初始化OnTouchListener
        popupWindow.setTouchable(true);
        // Returning false lets touch events reach the popup content normally.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        //PopupWindow不能自动获取焦点，不能和Editor交互
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);
        popupWindow.setBackgroundDrawable(dw);
        //要为popupWindow设置一个背景才有效果
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED );
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Touches the list does not consume reach this full-screen root view and close the popup.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    private void initUI() {
        ((LinearLayout)findViewById(R.id.ll_title_go_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title_name)).setText(R.string.observe_oto);
        tv_target = (TextView) findViewById(R.id.tv_target);
        ll_person = (LinearLayout) findViewById(R.id.ll_person);//观察人
        tv_person = (TextView) findViewById(R.id.tv_person);//观察人

        ll_other = (LinearLayout) findViewById(R.id.ll_other);//行内外人员
        et_person = (EditText) findViewById(R.id.et_person);//行内外人员

        ll_xunda = (LinearLayout) findViewById(R.id.ll_xunda);//行内人员
        tv_branch = (TextView) findViewById(R.id.tv_branch);//部门
        tv_num = (TextView) findViewById(R.id.tv_num);//工号

        ll_unit = (LinearLayout) findViewById(R.id.ll_unit);//行外人员
        tv_unit = (TextView) findViewById(R.id.tv_unit);//单位
        tv_idc = (TextView) findViewById(R.id.tv_idc);//身份证号码

        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    //显示popupWindow
    private void popupWindow_config(View v) {
        // Works as a toggle: a showing popup is dismissed; otherwise a new one is built for this
        // view's id and shown from the bottom.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            initPopupWindow(v.getId());
            popupWindow.showAtLocation(v,Gravity.BOTTOM,0,0);
        }
    }

    //显示popupWindow
    private void popupWindow_config_name(View v) {
        if (popupWindow_name != null && popupWindow_name.isShowing()) {
            popupWindow_name.dismiss();
        } else {
            setPopupWindow_name(v.getId());
            popupWindow_name.showAtLocation(v,Gravity.BOTTOM,0,0);
        }
    }

    /**
     * Builds the person search popup from three parts: a back row that closes it, a result list
     * backed by the list field, and a search box that posts each edit to the server.
     */
    private void setPopupWindow_name(int id) {
        View view = LayoutInflater.from(AddObserveActivity.this).inflate(R.layout.activity_name_search,null);
        final ListView lv_choice = (ListView) view.findViewById(R.id.lv_search_person);

        ((LinearLayout)view.findViewById(R.id.ll_title_go_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow_name != null && popupWindow_name.isShowing()) {
                    popupWindow_name.dismiss();
                    popupWindow_name = null;
                }
            }
        });

        EditText et_person = (EditText) view.findViewById(R.id.et_person);
        ObserveSearchAdapter adapter = new ObserveSearchAdapter(AddObserveActivity.this,list);
        lv_choice.setAdapter(adapter);
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the item from the current list field and stamps it with the chosen target
                // text, so the returned info carries both.
                info = list.get(position);
                info.setTarget(tv_target.getText().toString().trim());
                // tv_branch and tv_unit both show getCompany; which of them is visible depends on
                // ty.
                tv_branch.setText(info.getCompany());
                tv_idc.setText(info.getIdc());
                tv_num.setText(info.getNo());
                tv_person.setText(info.getTname());//观察人
                tv_unit.setText(info.getCompany());//单位

                if (popupWindow_name != null && popupWindow_name.isShowing()) {
                    popupWindow_name.dismiss();
                    popupWindow_name = null;
                }
            }
        });

        //输入时通过网络请求搜索人员
        et_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // A request is sent only when the device is connected and the box is not empty;
                // otherwise the list keeps its previous contents.
                if (NetUtils.isConnected(AddObserveActivity.this) && s.length() != 0) {
                    if (s.toString().length() > 0) {

                        if (!NetUtils.isConnected(AddObserveActivity.this)) {
                            Toast.makeText(AddObserveActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                        } else {
                            PostUtil util = new PostUtil(AddObserveActivity.this, new HttpCallback() {
                                @Override
                                public void onHttpError(int requestCode, int requestTime, String message) {

                                }

                                @Override
                                public void onHttpSuccess(int requestCode, String body, String encoding) {

                                    Log.e("zy", "AppOtO-getPeopleList: " + body);
                                    Gson gson = new Gson();
                                    // The TypeToken keeps the generic ArrayList<ObservePersonInfo>
                                    // type, so Gson builds the data list from ObservePersonInfo
                                    // elements rather than plain maps.
                                    HttpResponse<ArrayList<ObservePersonInfo>> response =
                                            gson.fromJson(body, new TypeToken<HttpResponse<ArrayList<ObservePersonInfo>>>() {
                                            }.getType());

                                    // On success the results replace the list field and get a new
                                    // adapter; a failed result or null data leaves the previous
                                    // results on screen.
                                    if (response.getResult() == 1 && response.getData() != null) {
                                        list = response.getData();
                                        ObserveSearchAdapter adapter = new ObserveSearchAdapter(AddObserveActivity.this, list);
                                        lv_choice.setAdapter(adapter);
                                    }
                                }
                            });

                            // Each edit sends u_id, pwd, ty and the whole current text as name;
                            // the language goes in the query string.
                            HashMap<String, String> map = new HashMap<>();
                            //map中封装传递的数据
                            map.put("u_id", Data.u_id);
                            map.put("pwd", Data.pwd);
                            map.put("ty", String.valueOf(ty));
                            map.put("name", s.toString());
                            // Any language value other than chinese uses the English endpoint.
                            if (Data.language.equals("chinese")) {
                                util.Post("AppOtO-getPeopleList?lang=cn", map);
                            } else {
                                util.Post("AppOtO-getPeopleList?lang=en", map);
                            }
                        }
                    } else {
                        ObserveSearchAdapter emptyAdapter = new ObserveSearchAdapter(AddObserveActivity.this, new ArrayList<ObservePersonInfo>());
                        lv_choice.setAdapter(emptyAdapter);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        //创建popupWindow
        popupWindow_name = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        //刷新状态（必须刷新否则无效）
        popupWindow_name.update();
        //初始化OnTouchListener
        popupWindow_name.setTouchable(true);
        // Returning false leaves touches to the normal popup handling.
        popupWindow_name.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //PopupWindow不能自动获取焦点，不能和Editor交互
        popupWindow_name.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);
        popupWindow_name.setBackgroundDrawable(dw);

        //要为popupWindow设置一个背景才有效果
        popupWindow_name.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_target:
                popupWindow_config(view);
                break;
            case R.id.ll_person:
                // A target must be chosen first, because ty, which the search sends, comes from
                // it.
                if(tv_target.getText().toString().trim().isEmpty()){
                    Toast.makeText(AddObserveActivity.this,R.string.gcdx_hint,Toast.LENGTH_SHORT).show();
                    return;
                }
                popupWindow_config_name(view);
                break;
            case R.id.btn_submit:
                // When ty is 0 the free-text field is used, and a new ObservePersonInfo is built
                // from the target and the typed name.
                if(ty == 0){
                    if(et_person.getText().toString().trim().isEmpty()){
                        Toast.makeText(AddObserveActivity.this,R.string.bgcr_input,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    info = new ObservePersonInfo();
                    info.setTarget(tv_target.getText().toString().trim());
                    info.setTname(et_person.getText().toString().trim());

                }else {
                    // When ty is 1 or 2, both a target and a picked person are required, and info
                    // holds the search result chosen earlier.
                    if(tv_target.getText().toString().trim().isEmpty()){
                        Toast.makeText(AddObserveActivity.this,R.string.gcdx_hint,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(tv_person.getText().toString().trim().isEmpty()){
                        Toast.makeText(AddObserveActivity.this,R.string.bgcr_hint,Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("info",info);
                // The caller receives result code 121, with the person stored under the extra key
                // info.
                setResult(121, intent);
                finish();
                break;
        }
    }
}
