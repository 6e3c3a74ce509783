/*
 * One step of the observation flow: edits a free-text opinion kept in the shared Data.observeData
 * across screens. The "no" button of SafetyObserve1Activity opens it. Blank input is refused;
 * otherwise the trimmed text is saved and the end screen opens.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.R;
import com.example.xunda.uitls.Data;

/**
 * 功能描述：message观察
 */
public class SafetyObserve11Activity extends BaseActivity {

    private EditText et_text;
    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_observe11);

        initUI();
        initEvent();
        // Runs after initUI, because it writes into et_text, which initUI binds.
        initData();

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Restores text saved on an earlier visit, so coming back to this step keeps the opinion
        // already entered.
        if (Data.observeData.ngfe_active_opinion != null) {
            et_text.setText(Data.observeData.ngfe_active_opinion);
        }
    }

    /**
     * 事件
     */
    private void initEvent() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the check, so input made only of spaces counts as
                // empty and only shows the hint.
                if (et_text.getText().toString().trim().isEmpty()) {
                    Toast.makeText(SafetyObserve11Activity.this, getString(R.string.observe_text_hint), Toast.LENGTH_SHORT).show();
                } else {
                    // Saved before the next screen starts, so the end screen can read it from
                    // Data.observeData. This activity is not finished, so going back returns here
                    // with the text intact.
                    Data.observeData.ngfe_active_opinion = et_text.getText().toString().trim();
                    Intent intent = new Intent(SafetyObserve11Activity.this, SafetyObserveEndActivity.class);
                    startActivity(intent);
                }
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
                SafetyObserve11Activity.this.finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.observe_oto);

        et_text = (EditText) findViewById(R.id.et_text);
        btn_next = (Button) findViewById(R.id.btn_next);


    }
}
