/*
 * Follow-up for a UE report. It parses the report from the ueInfo extra, shows its details and any
 * return reason, and posts the written reply with photos. Photos collect in one list bound through
 * TakePictureManager to slots found in the whole window, and submit reads that list and the text
 * field directly.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.model.JsonUEAnswerInfo;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.TakePictureManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * UE报告跟进（extra "ueInfo"）：提交整改说明和照片；被退回时显示退回原因
 */
public class UEReportActivityGJ extends BaseActivity implements HttpCallback {

    private JsonUEAnswerInfo ueInfo;
    private EditText et_content;
    /**
     * Filled by TakePictureManager through the slots. The order here sets the img_ numbering.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    private TakePictureManager pictureManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ue_report_gj);
        ueInfo = new Gson().fromJson(getIntent().getStringExtra("ueInfo"), JsonUEAnswerInfo.class);
        pictureManager = new TakePictureManager(this);
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回也让上一页刷新
                setResult(RESULT_OK);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.gjxd);
        ((TextView) findViewById(R.id.tv_name)).setText(getString(R.string.bgr) + ueInfo.getSubmit_name());
        ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.bgsj) + ueInfo.getAddtime());
        ((TextView) findViewById(R.id.tv_type)).setText(getString(R.string.sjlx) + ueInfo.getEvent_type());
        ((TextView) findViewById(R.id.tv_place)).setText(getString(R.string.sjdd2) + ueInfo.getEvent_place());
        ((TextView) findViewById(R.id.tv_happen)).setText(ueInfo.getHappen());
        TextView tv_item = (TextView) findViewById(R.id.tv_item);
        // Null or empty back info hides the line. Otherwise the reason is shown after the returned
        // label.
        if (ueInfo.getSubmit_back_info() == null || ueInfo.getSubmit_back_info().isEmpty()) {
            tv_item.setVisibility(View.GONE);
        } else {
            tv_item.setText(getString(R.string.returned) + "：" + ueInfo.getSubmit_back_info());
        }
        et_content = (EditText) findViewById(R.id.et_content);
        // Slots are looked up from the decor view, so they can sit anywhere in the layout.
        pictureManager.showSlots(getWindow().getDecorView(), photos);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Text or at least one photo is required, and whitespace-only text with no photo counts as
        // empty. This is checked before connectivity, so the missing-input toast shows even when
        // offline.
        if (et_content.getText().toString().trim().isEmpty() && photos.isEmpty()) {
            Toast.makeText(this, R.string.evidence_, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetUtils.isConnected(this)) {
            Toast.makeText(this, R.string.network, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        map.put("ue_id", ueInfo.getId());
        // The trimmed text is sent, and it is empty when only photos were given.
        map.put("info", et_content.getText().toString().trim());
        for (int i = 0; i < photos.size(); i++) {
            // Three photos become img_1, img_2 and img_3, each converted by
            // Common.getBase64FromUrl.
            map.put("img_" + (i + 1), Common.getBase64FromUrl(photos.get(i)));
        }
        // lang is cn when Data.language is chinese, and en for any other value.
        new PostUtil(this, this).Post("AppHandle-upMyUeModInfo?lang=" + (Data.language.equals("chinese") ? "cn" : "en"), map);
    }

    @Override
    public void onHttpSuccess(int code, String response, String action) {
        // Result 1 means accepted: it shows a toast, returns RESULT_OK and closes. Any other
        // result shows the server msg and keeps the form for another try.
        JsonSubmitData data = new Gson().fromJson(response, JsonSubmitData.class);
        if (data.result == 1) {
            Toast.makeText(this, R.string.tjcg, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, data.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHttpError(int code, int errorCode, String msg) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so photo results from the slots reach TakePictureManager and land in photos.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to the picture manager, which requests them for the photo slots.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
