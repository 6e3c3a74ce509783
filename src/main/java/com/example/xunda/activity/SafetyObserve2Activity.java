/*
 * Runs the second step of the safety observation form. It shows a multi-select list of items with
 * a locally added "other" entry and a free-text box, and then branches on the user's answers. The
 * list comes from the server on first entry, or from Data.observeData.app_list if it was already
 * stored there. Answers are written into the shared Data.observeData object that the other
 * observation screens also use. onCreate must run initUI, initEvent and initData in that order,
 * because the later steps use the views that initUI looks up.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.OTOMultipleAdapter;
import com.example.xunda.model.ToolsData;
import com.example.xunda.model.ToolsInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.MyListView;
import com.example.xunda.uitls.NetUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

//安全观察2
public class SafetyObserve2Activity extends BaseActivity implements OnClickListener {
    private MyListView lv_list;//列表布局
    /**
     * The code treats the last entry as the "other" entry, because getViewList appends it after
     * the server items.
     */
    private ArrayList<ToolsInfo> list;//工具条目列表
    private OTOMultipleAdapter adapter;
    private CheckBox cb_other;//其它
    private LinearLayout ll_other_show;
    private EditText et_other;//其它说明
    /**
     * Hidden until btn_nogo_no passes validation; it holds the btn_safe_* buttons.
     */
    private LinearLayout ll_second;//第二部分

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_observe2);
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
        lv_list = (MyListView) findViewById(R.id.lv_list);
        cb_other = (CheckBox) findViewById(R.id.cb_other);
        ll_other_show = (LinearLayout) findViewById(R.id.ll_other_show);
        et_other = (EditText) findViewById(R.id.et_other);
        ll_second = (LinearLayout) findViewById(R.id.ll_second);

    }

    private void initEvent() {
        findViewById(R.id.ll_other).setOnClickListener(this);
        findViewById(R.id.btn_nogo_no).setOnClickListener(this);
        findViewById(R.id.btn_nogo_yes).setOnClickListener(this);
        findViewById(R.id.btn_safe_no).setOnClickListener(this);
        findViewById(R.id.btn_safe_yes).setOnClickListener(this);
        lv_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap toggles the entry's selected flag, and the adapter redraws the check
                // state from that flag.
                if (list.get(position).isIs_selected()) {
                    list.get(position).setIs_selected(false);
                } else {
                    list.get(position).setIs_selected(true);
                }
                // The "other" entry is found by comparing its name with the same string resource
                // that getViewList used to create it.
                if (list.get(position).getName().equals(getString(R.string.observe_other))) {
                    if (list.get(position).isIs_selected()) {
                        ll_other_show.setVisibility(View.VISIBLE);
                    } else {
                        ll_other_show.setVisibility(View.GONE);
                        // Clears the text when "other" is deselected, so next() stores empty
                        // content for it.
                        et_other.setText("");
                    }
                }
                // Stores the list in shared data. After a server load this only happens on the
                // first tap, so initData restores the list only if an item was tapped.
                Data.observeData.app_list = list;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void getViewList() {
        if (NetUtils.isConnected(SafetyObserve2Activity.this)) {
            GetUtil getUtil = new GetUtil(this, new HttpCallback() {
                @Override
                public void onHttpError(int pars, int error, String msg) {

                }

                @Override
                public void onHttpSuccess(int pars, String data, String extra) {
                    ToolsData msg = new Gson().fromJson(data, ToolsData.class);
                    // Only a result of 1 fills the list. Any other value leaves list null, with no
                    // adapter and no message.
                    if (msg.result == 1) {
                        list = msg.getData();
                        // The "other" entry is built with only a name and is added after the
                        // server items, so it is always last.
                        ToolsInfo toolsInfo = new ToolsInfo();
                        toolsInfo.setName(getString(R.string.observe_other));
                        list.add(toolsInfo);
                        adapter = new OTOMultipleAdapter(list, SafetyObserve2Activity.this);
                        lv_list.setAdapter(adapter);
                    }
                }
            });
            HashMap<String, String> map = new HashMap<>();
            map.put("u_id", Data.u_id);
            map.put("pwd", Data.pwd);
            // Any language value other than "chinese" requests English names.
            if (Data.language.equals("chinese")) {
                map.put("lang", "cn");
            } else {
                map.put("lang", "en");
            }
            getUtil.Get("AppOtO-getViewList", map);
        } else {
            Toast.makeText(SafetyObserve2Activity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

    private void initData() {
        // Restore path used when the form already holds a list, for example after returning from a
        // later step.
        if (Data.observeData.app_list != null) {
            list = Data.observeData.app_list;
            adapter = new OTOMultipleAdapter(list, SafetyObserve2Activity.this);
            lv_list.setAdapter(adapter);
            // Reopens the description panel if the last ("other") entry was left selected.
            if (list.get(list.size() - 1).isIs_selected()) {
                ll_other_show.setVisibility(View.VISIBLE);
            } else {
                ll_other_show.setVisibility(View.GONE);
            }
            // Shows the "other" description that next() stored in the last entry's content.
            et_other.setText(list.get(list.size() - 1).getContent());
        } else {
            getViewList();
        }
    }

    //检查数据填写情况
    private boolean next() {
        // A null list means nothing was loaded. The result true tells callers not to continue.
        if (list == null) {
            return true;
        } else {
            // Saves the trimmed description before any check, so it is kept even when validation
            // fails.
            list.get(list.size() - 1).setContent(et_other.getText().toString().trim());
            boolean b = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isIs_selected()) {
                    b = true;
                }
            }
            // Example: three items, none selected, so b stays false, a hint is shown and the
            // method returns true.
            if (!b) {//检查是否有选择项
                Toast.makeText(SafetyObserve2Activity.this, getString(R.string.observe_aspect_hint), Toast.LENGTH_SHORT).show();
                return true;
            }
            // Blocks the case where "other" is ticked but its description is blank or only
            // whitespace.
            if (list.get(list.size() - 1).isIs_selected() && list.get(list.size() - 1).getContent().isEmpty()) {//其他选项是否有勾选并说明
                Toast.makeText(SafetyObserve2Activity.this, getString(R.string.observe_other_hint), Toast.LENGTH_SHORT).show();
                return true;
            }
            // False means the input is valid and the caller may proceed.
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles cb_other and the description panel directly, separate from the "other" entry
            // in the list.
            case R.id.ll_other:
                if (ll_other_show.getVisibility() == View.VISIBLE) {
                    cb_other.setChecked(false);
                    ll_other_show.setVisibility(View.GONE);
                } else {
                    cb_other.setChecked(true);
                    ll_other_show.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_nogo_no:
                // Answering "no" reveals the second part on this screen instead of opening another
                // screen.
                if (!next()) {
                    Data.observeData.nogo = 0;
                    ll_second.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_nogo_yes:
                if (!next()) {
                    Data.observeData.nogo = 1;
                    startActivity(new Intent(SafetyObserve2Activity.this, SafetyObserve21Activity.class));
                }
                break;
            case R.id.btn_safe_no:
                // The safe buttons skip next() and only record view_violation, 0 or 1, before
                // navigating.
                Data.observeData.view_violation = 0;
                startActivity(new Intent(SafetyObserve2Activity.this, SafetyObserveEndActivity.class));
                break;
            case R.id.btn_safe_yes:
                Data.observeData.view_violation = 1;
                startActivity(new Intent(SafetyObserve2Activity.this, SafetyObserve22Activity.class));
                break;
        }
    }
}
