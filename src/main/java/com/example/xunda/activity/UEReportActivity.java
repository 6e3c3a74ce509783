/*
 * Sets up shared state for a UE report and hosts UEReportFragment, which works on
 * Data.ueReportData. Staff info and the saved drafts are reloaded from the UserInfo preferences on
 * every creation.
 */
package com.example.xunda.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.fragment.UEReportFragment;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.model.JsonUeReport;
import com.example.xunda.uitls.Data;
import com.google.gson.Gson;

/**
 * UE报告：新报告（首页）或草稿（extra "position"），表单在 UEReportFragment 中
 */
public class UEReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ue_report);
        Gson gson = new Gson();
        SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Data.staffInfo = gson.fromJson(sp.getString("staffInfo", ""), JsonStaffInfo.class);
        // The draft list is restored first so that a position can index into it.
        Data.saveDataList = gson.fromJson(sp.getString("saveDataList", ""), JsonSaveDataList.class);
        // Kept as text in Data.position, where null means a new report.
        Data.position = getIntent().getStringExtra("position");
        // With a position, the draft at that index of saveDataList is edited in place. For
        // example, position "2" selects the third draft. Without one, an empty report is started.
        if (Data.position != null) {
            Data.ueReportData = Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).ueReport;
        } else {
            Data.ueReportData = new JsonUeReport();
        }
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.uebg);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, which avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_text, new UEReportFragment()).commit();
        }
    }
}
