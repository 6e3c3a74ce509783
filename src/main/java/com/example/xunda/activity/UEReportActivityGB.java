/*
 * Displays one submitted report, read as JSON from the "ueInfo" intent extra, and lets the viewer
 * return it with a reason or close it. onCreate parses the record and prefixes every picture path
 * with Common.imgUri. Only then do initUI, initView and initEvent run, in that order, because the
 * views need the full addresses and initView writes to the views that initUI looks up. Tapping a
 * photo opens PreviewActivity, while the confirm and close buttons post to the server.
 * onHttpSuccess picks its handler from the endpoint name in the request URL and, on success, sets
 * RESULT_OK and finishes.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.model.JsonPendingUEInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UEReportActivityGB extends BaseActivity implements TextWatcher, View.OnClickListener, HttpCallback {
    /**
     * Parsed report shared by every method; after onCreate, its two picture lists hold full
     * addresses.
     */
    private JsonPendingUEInfo ueInfo;
    private TextView tv_name, tv_time, tv_witness, tv_object, tv_place, tv_happen, tv_type, tv_party, tv_sex,
            tv_age, tv_unit, tv_equipment, tv_punish, tv_back, tv_improve_evidence, tv_improve_evidence_title;
    private EditText et_back;
    private LinearLayout ll_back, ll_photo, ll_back_input, ll_photo_improve;
    private Button btn_confirm, btn_cancel, btn_back, btn_close;
    private View v_line, v_line_one, v_line_two;
    /**
     * A single PreviewActivity intent reused for every preview; each photo click overwrites its
     * "preview_path" extra before starting it.
     */
    private Intent intent;
    private ImageView iv_camera_one, iv_camera_two, iv_camera_three, iv_camera_one_improve, iv_camera_two_improve, iv_camera_three_improve;

    //初始化事件
    private void initEvent() {
        btn_close.setOnClickListener(this);
        // Every button, image and the reason input report to this activity, so one onClick switch
        // keyed by view id handles all clicks.
        btn_back.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        et_back.addTextChangedListener(this);
        iv_camera_one.setOnClickListener(this);
        iv_camera_two.setOnClickListener(this);
        iv_camera_three.setOnClickListener(this);
        iv_camera_one_improve.setOnClickListener(this);
        iv_camera_two_improve.setOnClickListener(this);
        iv_camera_three_improve.setOnClickListener(this);
    }

    //初始化界面控件
    private void initUI() {
        ((LinearLayout) findViewById(R.id.ll_title_go_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow also returns RESULT_OK, so the calling screen gets the same
                // result code as after a successful return or close.
                UEReportActivityGB.this.setResult(RESULT_OK);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.jcgb);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_witness = (TextView) findViewById(R.id.tv_witness);
        tv_object = (TextView) findViewById(R.id.tv_object);
        tv_place = (TextView) findViewById(R.id.tv_place);
        tv_happen = (TextView) findViewById(R.id.tv_happen);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_party = (TextView) findViewById(R.id.tv_party);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_equipment = (TextView) findViewById(R.id.tv_equipment);
        et_back = (EditText) findViewById(R.id.et_back);
        tv_punish = (TextView) findViewById(R.id.tv_punish);
        tv_back = (TextView) findViewById(R.id.tv_back);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back_input = (LinearLayout) findViewById(R.id.ll_back_input);
        tv_improve_evidence_title = (TextView) findViewById(R.id.tv_improve_evidence_title);
        tv_improve_evidence = (TextView) findViewById(R.id.tv_improve_evidence);
        iv_camera_one = (ImageView) findViewById(R.id.iv_camera_one);
        iv_camera_two = (ImageView) findViewById(R.id.iv_camera_two);
        iv_camera_three = (ImageView) findViewById(R.id.iv_camera_three);
        iv_camera_one_improve = (ImageView) findViewById(R.id.iv_camera_one_improve);
        iv_camera_two_improve = (ImageView) findViewById(R.id.iv_camera_two_improve);
        iv_camera_three_improve = (ImageView) findViewById(R.id.iv_camera_three_improve);
        ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
        ll_photo_improve = (LinearLayout) findViewById(R.id.ll_photo_improve);
        v_line = (View) findViewById(R.id.v_line);
        v_line_one = (View) findViewById(R.id.v_line_one);
        v_line_two = (View) findViewById(R.id.v_line_two);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_close = (Button) findViewById(R.id.btn_close);
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);//状态为2时显示底部按钮

        // Only status "2" shows the bottom bar with the return and close buttons; any other status
        // hides it.
        if (ueInfo.getStatus().equals("2")) {
            rl_back.setVisibility(View.VISIBLE);
        } else {
            rl_back.setVisibility(View.GONE);
        }
    }

    //初始化界面数据
    private void initView() {
        tv_name.setText(ueInfo.getSubmit_name());
        tv_time.setText(ueInfo.getAddtime());
        tv_witness.setText(ueInfo.getWitness());
        // Coded fields are mapped to labels. event_object "1" picks one label and any other value
        // picks the other; sex "0" and punish "0" likewise pick the first of their two labels.
        if (ueInfo.getEvent_object().equals("1")) {
            tv_object.setText(R.string.xsdx_hint);
        } else {
            tv_object.setText(R.string.schindler_no);
        }
        tv_place.setText(ueInfo.getEvent_place());
        tv_happen.setText(ueInfo.getHappen());
        tv_type.setText(ueInfo.getEvent_type());
        tv_party.setText(ueInfo.getParty());
        if (ueInfo.getSex().equals("0")) {
            tv_sex.setText(R.string.nan);
        } else {
            tv_sex.setText(R.string.nv);
        }
        tv_age.setText(ueInfo.getAge());
        tv_unit.setText(ueInfo.getUnit());
        tv_equipment.setText(ueInfo.getEquipment());
        if (ueInfo.getPunish().equals("0")) {
            tv_punish.setText(R.string.no);
        } else {
            tv_punish.setText(R.string.yes);
        }
        // The earlier return-reason section is hidden when the record has no reason text;
        // otherwise the text is shown with its divider.
        if (ueInfo.getSubmit_back_info() == null || ueInfo.getSubmit_back_info().isEmpty()) {
            ll_back.setVisibility(View.GONE);
        } else {
            tv_back.setText(ueInfo.getSubmit_back_info());
            v_line_one.setVisibility(View.VISIBLE);
        }

        // With neither improvement text nor improvement photos, the whole improvement section is
        // hidden, including its title and divider.
        if (ueInfo.getSubmit_info().isEmpty() && ueInfo.getSubmit_pic().size() == 0) {
            v_line_two.setVisibility(View.GONE);
            tv_improve_evidence_title.setVisibility(View.GONE);
            tv_improve_evidence.setVisibility(View.GONE);
            ll_photo_improve.setVisibility(View.GONE);
        }
        // Improvement text can be missing even when photos exist, so the text view is hidden on
        // its own.
        if (!ueInfo.getSubmit_info().isEmpty()) {
            tv_improve_evidence.setText(ueInfo.getSubmit_info());
            v_line.setVisibility(View.VISIBLE);
        } else {
            tv_improve_evidence.setVisibility(View.GONE);
        }
        //图片
        if (ueInfo.getPicPath().size() != 0) {
            v_line.setVisibility(View.VISIBLE);
            if (ueInfo.getPicPath().size() == 1) {
                // skipMemoryCache(true) bypasses Glide's in-memory cache for these loads.
                Glide.with(this).load(ueInfo.getPicPath().get(0))
                        .skipMemoryCache(true)
                        .into(iv_camera_one);
                iv_camera_two.setVisibility(View.GONE);
                iv_camera_three.setVisibility(View.GONE);
            } else if (ueInfo.getPicPath().size() == 2) {
                Glide.with(this).load(ueInfo.getPicPath().get(0))
                        .skipMemoryCache(true)
                        .into(iv_camera_one);
                Glide.with(this).load(ueInfo.getPicPath().get(1))
                        .skipMemoryCache(true)
                        .into(iv_camera_two);
                iv_camera_three.setVisibility(View.GONE);
            } else {
                Glide.with(this).load(ueInfo.getPicPath().get(0))
                        .skipMemoryCache(true)
                        .into(iv_camera_one);
                Glide.with(this).load(ueInfo.getPicPath().get(1))
                        .skipMemoryCache(true)
                        .into(iv_camera_two);
                Glide.with(this).load(ueInfo.getPicPath().get(2))
                        .skipMemoryCache(true)
                        .into(iv_camera_three);
            }
        } else {
            ll_photo.setVisibility(View.GONE);
        }

        // Improvement photos follow the same one, two, or three-or-more rule in their own row of
        // image views.
        if (ueInfo.getSubmit_pic().size() != 0) {
            if (ueInfo.getSubmit_pic().size() == 1) {
                Glide.with(this).load(ueInfo.getSubmit_pic().get(0))
                        .skipMemoryCache(true)
                        .into(iv_camera_one_improve);
                iv_camera_two_improve.setVisibility(View.GONE);
                iv_camera_three_improve.setVisibility(View.GONE);
            } else if (ueInfo.getSubmit_pic().size() == 2) {
                Glide.with(this).load(ueInfo.getSubmit_pic().get(0))
                        .skipMemoryCache(true)
                        .into(iv_camera_one_improve);
                Glide.with(this).load(ueInfo.getSubmit_pic().get(1))
                        .skipMemoryCache(true)
                        .into(iv_camera_two_improve);
                iv_camera_three_improve.setVisibility(View.GONE);
            } else {
                Glide.with(this).load(ueInfo.getSubmit_pic().get(0))
                        .skipMemoryCache(true)
                        .into(iv_camera_one_improve);
                Glide.with(this).load(ueInfo.getSubmit_pic().get(1))
                        .skipMemoryCache(true)
                        .into(iv_camera_two_improve);
                Glide.with(this).load(ueInfo.getSubmit_pic().get(2))
                        .skipMemoryCache(true)
                        .into(iv_camera_three_improve);
            }
        } else {
            ll_photo_improve.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_inspect_gb);
        Gson gson = new Gson();
        intent = new Intent(this, PreviewActivity.class);
        // Gson fills a JsonPendingUEInfo from the JSON text passed in the "ueInfo" extra.
        ueInfo = gson.fromJson(getIntent().getStringExtra("ueInfo"), JsonPendingUEInfo.class);
        //拼接完整图片地址
        List<String> list = new ArrayList<>();
        // Each stored path p becomes Common.imgUri + p; both the Glide loads and the preview
        // intent use these joined values.
        for (int i = 0; i < ueInfo.getPicPath().size(); i++) {
            list.add(Common.imgUri + ueInfo.getPicPath().get(i));
        }
        ueInfo.setPicPath(list);

        List<String> lists = new ArrayList<>();
        // Improvement photo paths get the same prefix, so the improvement previews work the same
        // way.
        for (int i = 0; i < ueInfo.getSubmit_pic().size(); i++) {
            lists.add(Common.imgUri + ueInfo.getSubmit_pic().get(i));
        }
        ueInfo.setSubmit_pic(lists);
        // initUI must run before initView, because initView writes to the views that initUI looks
        // up.
        initUI();
        initView();
        initEvent();
    }

    @Override
    public void onHttpSuccess(int taskId, String result, String url) {
        // Both endpoints answer in the same JsonSubmitData shape, read here for its result code
        // and msg.
        JsonSubmitData data = new Gson().fromJson(result, JsonSubmitData.class);
        // Both requests append "?lang=...", so cutting at the first "?" leaves the endpoint name.
        // For example, "AppHandle-closeMyUe?lang=cn" becomes "AppHandle-closeMyUe".
        String status = url.substring(0, url.indexOf("?"));
        switch (status) {
            case "AppHandle-backMyUeModInfo":
                // result 1 means success: the local status becomes "3", a toast confirms it, and
                // RESULT_OK is set before the screen closes. Any other result shows the server's
                // msg and keeps the screen open.
                if (data.result == 1) {
                    ueInfo.setStatus("3");
                    Toast.makeText(this, R.string.returned, Toast.LENGTH_SHORT).show();
                    UEReportActivityGB.this.setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(this, data.msg, Toast.LENGTH_SHORT).show();
                }
                break;
            // Closing follows the same pattern but leaves the local status unchanged.
            case "AppHandle-closeMyUe":
                if (data.result == 1) {
                    Toast.makeText(this, getResources().getString(R.string.Closed), Toast.LENGTH_SHORT).show();
                    UEReportActivityGB.this.setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(this, data.msg, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onHttpError(int taskId, int statusCode, String strMsg) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit goes straight into ueInfo.
        ueInfo.setSubmit_back_info(s.toString());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Preview indexes map one to one onto the report picture list. A slot is visible only
            // when the list has that many paths, because initView hides the unused slots or the
            // whole row.
            case R.id.iv_camera_one://预览
                intent.putExtra("preview_path", ueInfo.getPicPath().get(0));
                startActivity(intent);
                break;
            case R.id.iv_camera_two:
                intent.putExtra("preview_path", ueInfo.getPicPath().get(1));
                startActivity(intent);
                break;
            case R.id.iv_camera_three:
                intent.putExtra("preview_path", ueInfo.getPicPath().get(2));
                startActivity(intent);
                break;
            case R.id.btn_back://打回
                // Status "1" blocks returning and shows a toast; any other status opens the reason
                // input and its divider.
                if (ueInfo.getStatus().equals("1")) {
                    Toast.makeText(this, getResources().getString(R.string.improve_no), Toast.LENGTH_SHORT).show();
                } else {
                    ll_back_input.setVisibility(View.VISIBLE);
                    v_line_one.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_cancel:
                // Cancel only hides the input; the typed reason stays in et_back and in ueInfo.
                ll_back_input.setVisibility(View.GONE);
                v_line_one.setVisibility(View.GONE);
                break;
            case R.id.btn_confirm:
                // With no network, the early return leaves onClick before any request is built.
                if (!NetUtils.isConnected(this)) {//无网络
                    Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The lang query value follows Data.language: "chinese" gives "cn", and anything
                // else gives "en".
                String lang = "en";
                if (Data.language.equals("chinese")) {
                    lang = "cn";
                }
                PostUtil post = new PostUtil(this, this);
                HashMap<String, String> map = new HashMap<>();
                map.put("u_id", Data.u_id);
                map.put("pwd", Data.pwd);
                map.put("ue_id", ueInfo.getId());
                map.put("submit_id", ueInfo.getSubmit_id());
                // The reason is read from et_back at click time. Empty text shows a toast and
                // sends nothing.
                String reasonText = et_back.getText().toString();
                if (!reasonText.isEmpty()) {
                    map.put("info", reasonText);
                    post.Post("AppHandle-backMyUeModInfo?lang=" + lang, map);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.reason), Toast.LENGTH_SHORT).show();
                }
                break;
            // Improvement previews index into submit_pic the same way the report previews index
            // into the report photos.
            case R.id.iv_camera_one_improve://预览
                intent.putExtra("preview_path", ueInfo.getSubmit_pic().get(0));
                startActivity(intent);
                break;
            case R.id.iv_camera_two_improve:
                intent.putExtra("preview_path", ueInfo.getSubmit_pic().get(1));
                startActivity(intent);
                break;
            case R.id.iv_camera_three_improve:
                intent.putExtra("preview_path", ueInfo.getSubmit_pic().get(2));
                startActivity(intent);
                break;
            case R.id.btn_close://关闭
                if (!NetUtils.isConnected(this)) {//无网络
                    Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                    return;
                }
                String langs = "en";
                if (Data.language.equals("chinese")) {
                    langs = "cn";
                }
                PostUtil posts = new PostUtil(this, this);
                HashMap<String, String> maps = new HashMap<>();
                maps.put("u_id", Data.u_id);
                maps.put("pwd", Data.pwd);
                maps.put("ue_id", ueInfo.getId());
                // Close is sent only for status "2"; any other status gets a toast and no request.
                if (ueInfo.getStatus().equals("2")) {
                    posts.Post("AppHandle-closeMyUe?lang=" + langs, maps);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.still), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
