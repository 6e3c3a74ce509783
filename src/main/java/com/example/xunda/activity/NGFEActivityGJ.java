/*
 * Follow-up screen for an NGFE record. A footer under the inherited answer list collects a text
 * explanation and photos for one open item (Submit_Status "2") at a time. initFooter selects the
 * first open item, and tapping another open row switches to it and discards the draft. submit
 * posts the item to "AppHandle-upMyNgfeMod". On success the item is marked "1" locally, the list
 * refreshes and the next open item is selected; if none remain, the screen returns RESULT_OK.
 * Activity and permission results go to TakePictureManager.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.R;
import com.example.xunda.model.JsonAnswerItem;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.TakePictureManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * NGFE跟进（extra "ngfeInfo"）：对未整改的项（Submit_Status 为 "2"）逐项提交整改说明和照片，全部提交后返回
 */
public class NGFEActivityGJ extends AssessDetailsActivity {

    private View footView;
    private TextView tv_item;
    private EditText et_content;
    private JsonAnswerItem answer;//正在整改的项
    /**
     * Photo paths for the current item. The field is final, so select clears, and submit and
     * onHttpSuccess read, one and the same list instance.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    private TakePictureManager pictureManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.gjxd);
    }

    @Override
    protected void initFooter() {
        // It must exist before the select call at the end of initFooter, because select calls
        // showSlots on it.
        pictureManager = new TakePictureManager(this);
        footView = LayoutInflater.from(this).inflate(R.layout.view_footer_improve, null, false);
        lv_list.addFooterView(footView);
        tv_item = (TextView) footView.findViewById(R.id.tv_item);
        et_content = (EditText) footView.findViewById(R.id.et_content);
        footView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // 点选一条未整改的项来填写
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header rows, so the header count is subtracted.
                // Headers, the footer and rows already marked "1" fall outside the check and are
                // ignored.
                int index = position - lv_list.getHeaderViewsCount();
                if (index >= 0 && index < info.getAnswer().size() && "2".equals(info.getAnswer().get(index).getSubmit_Status())) {
                    select(info.getAnswer().get(index));
                }
            }
        });
        // When no item is open, select(null) hides the footer and leaves a read-only list.
        select(nextAnswer());
    }

    private JsonAnswerItem nextAnswer() {
        for (JsonAnswerItem item : info.getAnswer()) {
            if ("2".equals(item.getSubmit_Status())) {
                return item;
            }
        }
        return null;
    }

    private void select(JsonAnswerItem item) {
        answer = item;
        // Switching items discards any text typed and any photos chosen for the previous item.
        footView.setVisibility(item == null ? View.GONE : View.VISIBLE);
        tv_item.setText(item == null ? "" : item.getQ_title());
        et_content.setText("");
        photos.clear();
        pictureManager.showSlots(footView, photos);
    }

    private void submit() {
        // Either non-blank text or at least one photo is enough to submit.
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
        map.put("n_id", info.getId());
        // answer is set here, because with no selected item the footer holding the submit button
        // is hidden.
        map.put("a_id", answer.getId());
        map.put("content", et_content.getText().toString().trim());
        for (int i = 0; i < photos.size(); i++) {
            // Photos are numbered from 1. For example, two photos are sent as img_1 and img_2,
            // each the Common.getBase64FromUrl value of its path.
            map.put("img_" + (i + 1), Common.getBase64FromUrl(photos.get(i)));
        }
        new PostUtil(this, this).Post("AppHandle-upMyNgfeMod?lang=" + (Data.language.equals("chinese") ? "cn" : "en"), map);
    }

    @Override
    public void onHttpSuccess(int code, String response, String action) {
        JsonSubmitData data = gson.fromJson(response, JsonSubmitData.class);
        if (data.result != 1) {
            Toast.makeText(this, data.msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The local copy uses the footer's current text and a copy of photos, because the select
        // call that follows clears that list.
        answer.setSubmit_Status("1");
        answer.setSubmit_Content(et_content.getText().toString().trim());
        answer.setSubmit_Pic(new ArrayList<>(photos));
        adapter.notifyDataSetChanged();
        // nextAnswer scans from the start, so it picks the first remaining open item in list
        // order, not the item after the current one.
        JsonAnswerItem next = nextAnswer();
        if (next == null) {
            Toast.makeText(this, R.string.tjcg, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            select(next);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on so TakePictureManager can pick up the outcome of its
        // picture requests.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded the same way so TakePictureManager can continue after
        // access is granted.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
