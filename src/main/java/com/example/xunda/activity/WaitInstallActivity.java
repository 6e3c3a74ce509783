/*
 * Loads one pending claim record from the server using the "id" extra, then fills the detail
 * fields and the per-person exam list. The next button starts hidden. It is shown only when the
 * overall pass percentage reaches the required one, and it opens WaitInstallQuestionActivity with
 * the same id. The request carries the stored u_id and pwd and a cn/en language code.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.ExamInstallAdapter;
import com.example.xunda.model.ExamWaitInfo;
import com.example.xunda.model.HttpResponse;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.MyListView;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 等待考试的领取：显示领取信息和人员考试情况，通过率达到要求后进入检查项提交
 */
public class WaitInstallActivity extends BaseActivity {
    /**
     * Record id from the intent; it is sent as "rid" to the server and passed on to the next
     * screen.
     */
    private String id;
    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_project_install);
        id = getIntent().getStringExtra("id");
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.select_site);
        // Stays hidden until a response shows the pass rate meets the requirement, so the user
        // cannot go on before the data loads.
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setText(R.string.next);
        btn_next.setVisibility(View.GONE);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WaitInstallActivity.this, WaitInstallQuestionActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
        // The shared layout is switched to hide the worker row and show the project name row for
        // this screen.
        findViewById(R.id.ll_worker).setVisibility(View.GONE);
        findViewById(R.id.ll_pro_name).setVisibility(View.VISIBLE);
        getInfo();
    }

    /**
     * Without a connection this only shows a toast and returns, leaving the page empty.
     */
    private void getInfo() {
        if (!NetUtils.isConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
            return;
        }
        PostUtil postUtil = new PostUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int t, String content, String str) {
                // The whole body is parsed as an HttpResponse wrapping ExamWaitInfo; the generic
                // type has to come from a TypeToken because of type erasure.
                HttpResponse<ExamWaitInfo> httpResponse = new Gson().fromJson(content, new TypeToken<HttpResponse<ExamWaitInfo>>() {}.getType());
                ExamWaitInfo info = httpResponse.getData();
                // A result code other than 1, or missing data, shows the server's message and
                // leaves every field unfilled.
                if (httpResponse.getResult() != 1 || info == null) {
                    Toast.makeText(WaitInstallActivity.this, httpResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                ((TextView) findViewById(R.id.tv_pro_name)).setText(info.getProject_name());
                ((TextView) findViewById(R.id.tv_type)).setText(info.getWork_mode());
                ((TextView) findViewById(R.id.tv_person)).setText(info.getManager());
                ((TextView) findViewById(R.id.tv_unit)).setText(info.getWork_unit());
                ((TextView) findViewById(R.id.tv_leader)).setText(info.getWork_team());
                ((TextView) findViewById(R.id.tv_contract_no)).setText(info.getEquipment());
                ((TextView) findViewById(R.id.tv_technique)).setText(info.getWork_ty());
                ((TextView) findViewById(R.id.tv_time)).setText(info.getAddtime());
                ((TextView) findViewById(R.id.tv_require)).setText(info.getMust_percent() + "%");
                TextView tv_all = (TextView) findViewById(R.id.tv_all);
                tv_all.setText(info.getPass_percent() + "%");
                // Only a strictly greater required percentage blocks progress. For example, must
                // 80 and pass 80 shows blue and the next button, while must 80 and pass 75 shows
                // red and hides it.
                if (info.getMust_percent() > info.getPass_percent()) {
                    tv_all.setTextColor(Color.parseColor("#dc0000"));
                    btn_next.setVisibility(View.GONE);
                } else {
                    tv_all.setTextColor(Color.parseColor("#FF0A9FEA"));
                    btn_next.setVisibility(View.VISIBLE);
                }
                ((MyListView) findViewById(R.id.listView)).setAdapter(new ExamInstallAdapter(WaitInstallActivity.this, info.getExam_info()));
            }

            @Override
            public void onHttpError(int t, int httpCode, String err) {

            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", Data.u_id);
        params.put("pwd", Data.pwd);
        params.put("rid", id);
        // Any language value other than "chinese" is sent as "en".
        params.put("lang", Data.language.equals("chinese") ? "cn" : "en");
        postUtil.Post("AppReport-getWaitForSubmitDetails", params);
    }
}
