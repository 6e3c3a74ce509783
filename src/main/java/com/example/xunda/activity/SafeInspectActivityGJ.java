/*
 * Follow-up for a safety inspection. It parses the inspection record from its intent extra, builds
 * one input row for each answer whose status is 2, and posts the write-ups. Each such answer
 * object is kept in failed and also holds the form state: the text watcher writes its submit
 * content, and TakePictureManager fills its image path list. submit() walks failed in order and
 * numbers the fields from 1, so request numbers follow the row order. Camera and permission
 * results must be forwarded to the picture manager for the photo slots to fill.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.model.JsonAnswerItem;
import com.example.xunda.model.JsonPendingDetailInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.TakePictureManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 安全检查跟进：extra safeInspectInfo 为检查详情（JSON）；对每个不合格项填写整改说明、上传最多3张整改照片后提交
 */
public class SafeInspectActivityGJ extends BaseActivity implements HttpCallback {

    /**
     * Parsed once in onCreate from the safeInspectInfo extra. It supplies the header fields and
     * si_id.
     */
    private JsonPendingDetailInfo safeInspectInfo;
    /**
     * Filled in screen order, so index i here is row i and request suffix i+1.
     */
    private List<JsonAnswerItem> failed = new ArrayList<>();//不合格项
    /**
     * Shared by every row. Within this class, results reach it only through onActivityResult and
     * onRequestPermissionsResult below.
     */
    private TakePictureManager pictureManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_inspect_gj);
        safeInspectInfo = new Gson().fromJson(getIntent().getStringExtra("safeInspectInfo"), JsonPendingDetailInfo.class);
        pictureManager = new TakePictureManager(this);
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back also reports RESULT_OK, the same as a successful submit.
                setResult(RESULT_OK);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.gjxd);
        ((TextView) findViewById(R.id.tv_name)).setText(safeInspectInfo.getSubmit_name());
        ((TextView) findViewById(R.id.tv_time)).setText(safeInspectInfo.getAddtime().split(" ")[0]);
        ((TextView) findViewById(R.id.tv_object)).setText(safeInspectInfo.getMod_name());
        ((TextView) findViewById(R.id.tv_project)).setText(safeInspectInfo.getProject_name());
        ((TextView) findViewById(R.id.tv_place)).setText(safeInspectInfo.getProject_Address());

        LinearLayout ll_answers = (LinearLayout) findViewById(R.id.ll_answers);
        for (final JsonAnswerItem answer : safeInspectInfo.getAnswer()) {
            // Only answers with status "2" get a row. All others are skipped here and so are never
            // submitted.
            if (!"2".equals(answer.getStatus())) {
                continue;
            }
            failed.add(answer);
            // Replaces any image list from the parsed record with a new empty list, which this
            // row's photo slots then fill.
            answer.setImagePath(new ArrayList<String>());
            View row = LayoutInflater.from(this).inflate(R.layout.adapter_safe_inspect_gj, ll_answers, false);
            ((TextView) row.findViewById(R.id.tv_title)).setText(answer.getQ_title());
            ((TextView) row.findViewById(R.id.tv_evidence)).setText(answer.getEvidence());
            ((TextView) row.findViewById(R.id.tv_mod)).setText(answer.getMod());
            ((EditText) row.findViewById(R.id.et_content)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stores the raw text. Trimming happens only at submit.
                    answer.setSubmit_Content(s.toString());
                }
            });
            // Binds this row's slots to the answer's own list, so each photo lands on the right
            // answer.
            pictureManager.showSlots(row, answer.getImagePath());
            ll_answers.addView(row);
        }
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Checks connectivity first, then validates and builds the map in one pass. An incomplete
     * answer stops the pass with a toast naming that answer, and nothing is sent.
     */
    private void submit() {
        if (!NetUtils.isConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        map.put("si_id", safeInspectInfo.getId());
        // nums tells the server how many numbered groups follow. With no failed answers it is 0,
        // and only u_id, pwd, si_id and nums are posted.
        map.put("nums", String.valueOf(failed.size()));
        for (int i = 0; i < failed.size(); i++) {
            JsonAnswerItem answer = failed.get(i);
            // Null text counts as empty.
            String content = answer.getSubmit_Content() == null ? "" : answer.getSubmit_Content().trim();
            // An answer needs text or at least one photo. For example, blank text with one photo
            // passes.
            if (content.isEmpty() && answer.getImagePath().isEmpty()) {
                Toast.makeText(this, answer.getQ_title() + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                return;
            }
            // For the second failed answer the keys are a_id_2 and content_2, with photos as
            // img_2_1 up to img_2_n.
            map.put("a_id_" + (i + 1), answer.getId());
            map.put("content_" + (i + 1), content);
            for (int k = 0; k < answer.getImagePath().size(); k++) {
                // Each photo path is converted with Common.getBase64FromUrl and sent inline in the
                // form.
                map.put("img_" + (i + 1) + "_" + (k + 1), Common.getBase64FromUrl(answer.getImagePath().get(k)));
            }
        }
        new PostUtil(this, this).Post("AppHandle-submitSafeInsEvidence?lang=" + (Data.language.equals("chinese") ? "cn" : "en"), map);
    }

    @Override
    public void onHttpSuccess(int requestCode, String response, String tag) {
        // On result 1 it shows a success toast, returns RESULT_OK and closes. Otherwise it shows
        // the server msg and stays open so the user can retry.
        JsonSubmitData jsonSubmitData = new Gson().fromJson(response, JsonSubmitData.class);
        if (jsonSubmitData.result == 1) {
            Toast.makeText(this, getResources().getString(R.string.tjcg), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, jsonSubmitData.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHttpError(int requestCode, int responseCode, String tag) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so TakePictureManager can handle results of the requests started from its
        // photo slots.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to the picture manager as well, since it is the one that asks for
        // them.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
