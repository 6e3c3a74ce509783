/*
 * Lets the user pick exactly one punishment type in a safety-observation flow, where the fifth
 * entry opens a free-text field. onCreate binds the views, attaches the listeners and then loads
 * the list, either from the shared Data.observeData.punish_list when the page is re-entered or
 * freshly from the punish_type string array. Clicks write the list back into observeData so the
 * choice survives leaving and returning. The next button saves the chosen name, or the typed text,
 * into observeData.punish before opening SafetyObserveEndActivity.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.R;
import com.example.xunda.adapter.OTOMultipleAdapter;
import com.example.xunda.model.ToolsInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.MyListView;

import java.util.ArrayList;

public class SafetyObserve211Activity extends BaseActivity {
    private MyListView lv_list;
    private LinearLayout ll_other_show;
    private EditText et_other;
    private Button btn_next;
    private OTOMultipleAdapter adapter;
    private ArrayList<ToolsInfo> list;

    /**
     * 初始化数据
     */
    private void initData() {
        // The shared list object itself is reused, not copied, so later clicks change the stored
        // selection directly.
        if (Data.observeData.punish_list != null){ // 直接返回的页面
            list = Data.observeData.punish_list;
            // On return, the text field is shown only when the last entry is the selected one.
            if (list.get(list.size()-1).isIs_selected()){
                ll_other_show.setVisibility(View.VISIBLE);
                if (Data.observeData.punish != null)
                    et_other.setText(Data.observeData.punish);
            }else {
                ll_other_show.setVisibility(View.GONE);
            }
        }else {
            list = new ArrayList<>();
            // Every fresh entry starts unselected, so the next button refuses to continue until
            // the user taps one.
            for (String s : getResources().getStringArray(R.array.punish_type)) {
                ToolsInfo info = new ToolsInfo();
                info.setIs_selected(false);
                info.setName(s);
                list.add(info);
            }
        }

        adapter = new OTOMultipleAdapter(list, this);
        lv_list.setAdapter(adapter);
    }

    /**
     * 事件
     */
    private void initEvent() {
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag before setting the tapped one keeps at most one item
                // selected, turning the list into a single choice.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setIs_selected(false);
                }
                list.get(position).setIs_selected(true);
                if (position == 4){
                    ll_other_show.setVisibility(View.VISIBLE);
                }else {
                    ll_other_show.setVisibility(View.GONE);
                }
                // The list is stored only after a tap, so an untouched fresh list is never written
                // to the shared data.
                Data.observeData.punish_list = list;
                adapter.notifyDataSetChanged();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean check_flag = false;
                // If several items were selected, the last one's name would win; with the
                // single-choice click handling, only one is.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isIs_selected()){
                        check_flag = true;
                        Data.observeData.punish = list.get(i).getName();
                    }
                }
                if (!check_flag){
                    Toast.makeText(SafetyObserve211Activity.this, getString(R.string.observe_no_go_tips), Toast.LENGTH_SHORT).show();
                    return;
                }
                // For example, choosing entry 4 with blank or whitespace-only text shows the hint
                // and stays on the page, while " abc " stores "abc", replacing the name saved
                // above.
                if (list.get(4).isIs_selected() && et_other.getText().toString().trim().isEmpty()){
                    Toast.makeText(SafetyObserve211Activity.this, getString(R.string.observe_other_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (list.get(4).isIs_selected() && !et_other.getText().toString().trim().isEmpty()){
                    Data.observeData.punish = et_other.getText().toString().trim();
                }
                Intent intent = new Intent(SafetyObserve211Activity.this, SafetyObserveEndActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化页面
     */
    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.observe_oto);

        lv_list = (MyListView) findViewById(R.id.lv_list);
        ll_other_show = (LinearLayout) findViewById(R.id.ll_other_show);
        et_other = (EditText) findViewById(R.id.et_other);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_observe211);
        // initUI must run first, because both initEvent and initData use the views it looks up.
        initUI();
        initEvent();
        initData();
    }
}
