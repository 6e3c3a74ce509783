/*
 * First observation step: a multi-select list of aspects, loaded from the server with a locally
 * added "other" row at the end that carries free text. The list object is shared through
 * Data.observeData.ngfe_list, so returning to this screen restores earlier selections instead of
 * fetching again. Row taps toggle the selected flags and show the other-text area when the other
 * row is selected. The yes and no buttons first pass next(), which checks that the input is
 * complete. They then record ngfe_active as 1 or 0 and open either the end screen or the opinion
 * screen.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

/**
 * 功能描述：观看otO
 */
public class SafetyObserve1Activity extends BaseActivity implements View.OnClickListener {

    private MyListView lv_list;
    private CheckBox cb_other;
    private LinearLayout ll_other_show;
    private EditText et_other;
    private OTOMultipleAdapter adapter;

    /**
     * Rows shown in lv_list. The last entry is the locally appended "other" row, which initData,
     * next() and the row click handler address as list.get(list.size() - 1).
     */
    private ArrayList<ToolsInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_observe1);

        initUI();
        initEvent();
        initData();

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A stored list is reused together with its selections and other text; only when nothing
        // is stored is the list fetched from the server.
        if (Data.observeData.ngfe_list != null) {
            list = Data.observeData.ngfe_list;
            adapter = new OTOMultipleAdapter(list, this);
            lv_list.setAdapter(adapter);

            //显示其他提示
            if (list.get(list.size() - 1).isIs_selected()) {
                ll_other_show.setVisibility(View.VISIBLE);
            } else {
                ll_other_show.setVisibility(View.GONE);
            }
            et_other.setText(list.get(list.size() - 1).getContent());
        } else {
            getViewList();
        }
    }

    /**
     * 设置点击事件
     */
    private void initEvent() {
        findViewById(R.id.ll_other).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
        findViewById(R.id.btn_yes).setOnClickListener(this);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //列表设置改变
                if (list.get(position).isIs_selected()) {
                    list.get(position).setIs_selected(false);
                } else {
                    list.get(position).setIs_selected(true);
                }
                //判断其他的选中情况
                if (list.get(position).getName().equals(getString(R.string.observe_other))) {
                    if (list.get(position).isIs_selected()) {
                        ll_other_show.setVisibility(View.VISIBLE);
                    } else {
                        ll_other_show.setVisibility(View.GONE);
                        et_other.setText("");
                    }
                }
                //更新适配器
                Data.observeData.ngfe_list = list;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafetyObserve1Activity.this.finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.observe_oto);

        lv_list = (MyListView) findViewById(R.id.lv_list);
        cb_other = (CheckBox) findViewById(R.id.cb_other);
        ll_other_show = (LinearLayout) findViewById(R.id.ll_other_show);
        et_other = (EditText) findViewById(R.id.et_other);
    }


    /**
     * 获取数据
     */
    private void getViewList() {
        if (NetUtils.isConnected(this)) {
            GetUtil getUtil = new GetUtil(this, new HttpCallback() {
                @Override
                public void onHttpSuccess(int method, String msg, String url) {

                    Gson gson = new Gson();
                    ToolsData data = gson.fromJson(msg, ToolsData.class);
                    if (data.result == 1) {
                        // The server rows come first and the other row is appended last. The rest
                        // of this class relies on that order.
                        list = data.getData();

                        ToolsInfo toolsInfo = new ToolsInfo();
                        toolsInfo.setName(getString(R.string.observe_other));
                        list.add(toolsInfo);

                        adapter = new OTOMultipleAdapter(list, SafetyObserve1Activity.this);
                        lv_list.setAdapter(adapter);
                    }
                }

                @Override
                public void onHttpError(int method, int code, String url) {

                }
            });
            HashMap<String, String> map = new HashMap<>();
            map.put("u_id", Data.u_id);
            map.put("pwd", Data.pwd);
            // Any language value other than "chinese" requests the English list.
            if (Data.language.equals("chinese")) {
                map.put("lang", "cn");
            } else {
                map.put("lang", "en");
            }
            getUtil.Get("AppOtO-getViewList", map);

        } else {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_other:
                // Switches the checkbox and text area based on the area's current visibility. It
                // does not change any row's selected flag in list.
                if (ll_other_show.getVisibility() == View.VISIBLE) {
                    cb_other.setChecked(false);
                    ll_other_show.setVisibility(View.GONE);
                } else {
                    cb_other.setChecked(true);
                    ll_other_show.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_no:
                // next() returns true when the input is incomplete, and nothing further happens.
                // "No" records 0 and asks for an opinion on SafetyObserve11Activity.
                if (!next()) {
                    Data.observeData.ngfe_active = 0;
                    Intent intent = new Intent(SafetyObserve1Activity.this, SafetyObserve11Activity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_yes:
                // "Yes" records 1 and skips the opinion step, going straight to the end screen.
                if (!next()) {
                    Data.observeData.ngfe_active = 1;
                    Intent intent = new Intent(SafetyObserve1Activity.this, SafetyObserveEndActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true to block moving on. It first copies the trimmed other text into the last row.
     * It then needs at least one selected row, and a non-empty text if the other row is selected.
     * Example: rows A and other are both selected and the text is empty, so it shows the other
     * hint and returns true; with only A selected it returns false.
     */
    private boolean next() {
        boolean b = true;
        // Before the list has loaded, the result stays true and no hint is shown, so both buttons
        // do nothing.
        if (list != null) {
            list.get(list.size() - 1).setContent(et_other.getText().toString().trim());
            boolean b1 = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isIs_selected()) {
                    b1 = true;
                }
            }
            if (!b1) {
                Toast.makeText(SafetyObserve1Activity.this, getString(R.string.observe_aspect_hint), Toast.LENGTH_SHORT).show();
            } else if (list.get(list.size() - 1).isIs_selected() && list.get(list.size() - 1).getContent().isEmpty()) {
                Toast.makeText(SafetyObserve1Activity.this, getString(R.string.observe_other_hint), Toast.LENGTH_SHORT).show();
            } else {
                b = false;
            }
        }

        return b;
    }
}
