/*
 * Shows the result of an exam attempt from the values passed in the launching intent: a grid of
 * per-question results, the percentage answered correctly, and a pass or fail image, colour and
 * message. onCreate looks up the views in initUI before initEvent and initData, since both use
 * those fields. When the exam was not passed, the confirm button restarts ExamApproveActivity with
 * the same id and ty, while cancel and the title's back area just close the screen.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.adapter.ExamResultAdapter;
import com.example.xunda.model.ExamNumberInfo;
import com.example.xunda.widget.CustomGridView;

import java.util.ArrayList;

public class ExamApproveResultActivity extends BaseActivity implements View.OnClickListener {

    private CustomGridView gridView;
    private TextView tv_right, tv_result;
    private Button btn_cancel, btn_confirm;
    private ImageView iv_result;

    /**
     * A value of 1 means passed; any other value, including the default 0 when the extra is
     * absent, takes the failed branch here and in onClick.
     */
    private int pass;
    private String id;

    private void initData() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        pass = intent.getIntExtra("pass", 0);
        int num = intent.getIntExtra("num", 0);
        // The "info" extra is expected to hold the per-question list, since both the adapter and
        // the count below read it.
        ArrayList<ExamNumberInfo> list = (ArrayList<ExamNumberInfo>) intent.getSerializableExtra("info");
        ExamResultAdapter adapter = new ExamResultAdapter(ExamApproveResultActivity.this, list);
        gridView.setAdapter(adapter);

        int a = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isRight()) {
                a = a + 1;
            }
        }
        //计算对的题目的百分比
        float c = (float) a / list.size();
        // The cast truncates, so 7 right out of 9 gives 0.777… and shows 77%. An empty list gives
        // 0/0 as a float, which is NaN and casts to 0.
        int b = (int) (c * 100.0);

        tv_right.setText(b + "%");
        if (pass == 1) {
            iv_result.setImageResource(R.mipmap.exam_passed);
            tv_right.setTextColor(Color.parseColor("#FF0A9FEA"));
            tv_result.setText(R.string.pass_exam);
        } else {
            iv_result.setImageResource(R.mipmap.exam_failed);
            tv_right.setTextColor(Color.parseColor("#dc0000"));
            // A positive num is formatted into the failure message and keeps cancel visible. Zero,
            // or a missing extra, hides cancel so only confirm remains.
            if (num > 0) {
               String a1 = String.format(getString(R.string.pass_failed),num);
                tv_result.setText(a1);
                btn_cancel.setVisibility(View.VISIBLE);
            } else {
                tv_result.setText(R.string.pass_failed_no_chance);
                btn_cancel.setVisibility(View.GONE);
            }
        }

    }

    private void initEvent() {
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    private void initUI() {
        String ty = getIntent().getStringExtra("ty");
        ((LinearLayout) findViewById(R.id.ll_title_go_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        // Only "1" and "2" set a title; any other ty keeps the layout's own title text.
        if ("1".equals(ty)){
            tv_title_name.setText(R.string.kg_exam);
        }else if ("2".equals(ty)){
            tv_title_name.setText(R.string.bqh_exam);
        }

        gridView = (CustomGridView) findViewById(R.id.gridView);
        iv_result = (ImageView) findViewById(R.id.iv_result);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_result = (TextView) findViewById(R.id.tv_result);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_confirm:
                if (pass == 1) {
                    finish();
                } else {
                    // Passes the same id and ty on to the retake, then finishes so that going back
                    // does not return to this result.
                    Intent intent = new Intent(ExamApproveResultActivity.this, ExamApproveActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("ty", getIntent().getStringExtra("ty"));
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_approve_result);
        initUI();
        initEvent();
        initData();
    }

}
