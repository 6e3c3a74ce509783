/*
 * Second step of the patrol observation flow. The list is built over
 * Data.patrolObserveData.patrolQuestions through PatrolObserveAdapter, so answers are kept in that
 * shared object and not in this activity. Next opens the third step without finishing, so coming
 * back returns here with the answers intact.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.adapter.PatrolObserveAdapter;
import com.example.xunda.uitls.Data;

/**
 * 巡查观察第二步：逐项回答检查表（答案直接写进 Data.patrolObserveData.patrolQuestions），下一步到第三步
 */
public class PatrolObserveTwoActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_observe_two);
        findViewById(R.id.ll_title_go_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.xsgc);
        ((ListView) findViewById(R.id.lv_list)).setAdapter(new PatrolObserveAdapter(this, Data.patrolObserveData.patrolQuestions));
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other registered view, either the title back or btn_back, closes this step.
        if (v.getId() == R.id.btn_next) {
            startActivity(new Intent(this, PatrolObserveThreeActivity.class));
        } else {
            finish();
        }
    }
}
