/*
 * Drives a screen that shows one close request, lets the user approve or reject it, and uploads
 * follow-up evidence. onCreate binds the views and then loads the request named by the "id" extra;
 * a successful load fills detailsInfo, which the two tab handlers and the history check later
 * read. The second tab fetches the approval history, and two boolean fields derived from it and
 * from detailsInfo decide whether the evidence area and submit button appear. Evidence photos are
 * picked through TakePictureManager into three image slots whose order mirrors imgPath, and submit
 * sends them Base64-encoded with the remark and the latest record id. Every request carries the
 * stored user id, password and a language code.
 */
package com.example.xunda.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.ApproveQustionAdapter;
import com.example.xunda.adapter.ApproveRecordAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.AdjustDetailsData;
import com.example.xunda.model.AdjustDetailsInfo;
import com.example.xunda.model.ApproveRecordData;
import com.example.xunda.model.ApproveRecordInfo;
import com.example.xunda.model.CheckInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.ListViewForScrollView;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.TakePictureManager;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks on the three photo slots and on the back, next and submit buttons through its own
 * onClick; the two tab headers and the popup rows use anonymous listeners instead.
 */
public class CloseApproveActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_inspect_name,tv_inspect_time,tv_inspect_company,tv_inspect_area,tv_approve,tv_submit;
    private TextView tv_pro_name,tv_num,tv_type,tv_step,tv_adjust;
    private LinearLayout ll_submit,ll_approve,ll_show,ll_evidence;
    private ListViewForScrollView lv_question;
    private Button btn_back,btn_next,btn_submit;
    private Dialog dialog;
    /**
     * Item labels for the photo-source popup; the same string array is loaded whichever slot
     * opened it.
     */
    private String []ue_array;
    /**
     * The photo-source popup on screen, or null once a row pick or a touch on its content has
     * dismissed it.
     */
    private PopupWindow pop;
    private ImageView iv_camera_one, iv_camera_two, iv_camera_three;
    /**
     * Created in onCreate before any click can reach it; activity and permission results are
     * forwarded to it.
     */
    private TakePictureManager pictureManager;
    /**
     * Content URI strings of the picked photos in slot order: index 0 is slot one, index 1 slot
     * two, index 2 slot three. onClick uses its size to tell a filled slot, which offers deletion,
     * from an empty one, which opens the picker.
     */
    private ArrayList<String> imgPath = new ArrayList<>();
    /**
     * Null until getCloseInfo returns result 1; the tab handlers and the history check test it
     * before use.
     */
    private AdjustDetailsInfo detailsInfo;
    /**
     * did comes from the "id" intent extra and goes into every request except the evidence upload;
     * record_id is the id of the first history entry and is sent as "fid" by that upload.
     */
    private String did,record_id;
    /**
     * flag becomes true when the first history entry has status "2" while detailsInfo has status
     * "3"; flag1 becomes true when that entry has no re_time. The evidence area and submit button
     * are shown only when both hold, and no code here sets either back to false.
     */
    private boolean flag = false,flag1 = false;
    /**
     * The approval history from the last successful getProcessListForClose call, shown in
     * lv_question on the second tab.
     */
    private ArrayList<ApproveRecordInfo> recordInfos;
    private EditText et_remark;

    /**
     * The layout must be set before initUI looks up views, and initUI must run before initData,
     * which attaches listeners to those views and starts the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_close_approve);
        pictureManager = new TakePictureManager(this);
        initUI();
        initData();
    }

    /**
     * Forwards every activity result to pictureManager so a camera or album request it started can
     * complete.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }
    /**
     * Passes permission results on to pictureManager as well, alongside the activity-result
     * forwarding above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        pictureManager.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
    /**
     * Reads the request id, starts loading its details, then wires the buttons. The load is
     * asynchronous, so the tab handlers below must cope with detailsInfo still being null.
     */
    private void initData() {
        did = getIntent().getStringExtra("id");
        getData();
        iv_camera_one.setOnClickListener(this);
        iv_camera_two.setOnClickListener(this);
        iv_camera_three.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // First tab: marks itself selected by swapping backgrounds and text colors, white on the
        // active tab and red on the other, and shows the request's check list again.
        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<CheckInfo> list = new ArrayList<CheckInfo>();
                ll_submit.setBackgroundResource(R.mipmap.left);
                tv_submit.setTextColor(Color.parseColor("#ffffff"));
                ll_approve.setBackgroundResource(R.mipmap.phb_red_bk);
                tv_approve.setTextColor(Color.parseColor("#dc0000"));
                // detailsInfo is only set after getData succeeds, so until then the tab shows an
                // empty list and hides the approve area.
                if(detailsInfo != null && detailsInfo.getCheck_list() != null) {
                    list = detailsInfo.getCheck_list();
                }
                ApproveQustionAdapter adapter = new ApproveQustionAdapter(CloseApproveActivity.this,list);
                lv_question.setAdapter(adapter);
                if (detailsInfo != null && detailsInfo.getHas_role() != null && detailsInfo.getHas_role().equals("1") ){
                    ll_show.setVisibility(View.VISIBLE);
                }else {
                    ll_show.setVisibility(View.GONE);
                }
                // Evidence input belongs to the history tab only, so it is hidden here even when
                // flag and flag1 are set.
                ll_evidence.setVisibility(View.GONE);
                btn_submit.setVisibility(View.GONE);
            }
        });

        // Second tab: mirrors the colors of the first tab and switches lv_question to the approval
        // history.
        ll_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty check-list adapter clears the list at once, so old rows are not shown
                // while getRecord waits for the server.
                ArrayList<CheckInfo> list = new ArrayList<CheckInfo>();
                ApproveQustionAdapter adapter = new ApproveQustionAdapter(CloseApproveActivity.this,list);
                lv_question.setAdapter(adapter);
                ll_submit.setBackgroundResource(R.mipmap.left_bk);
                tv_submit.setTextColor(Color.parseColor("#dc0000"));
                ll_approve.setBackgroundResource(R.mipmap.right);
                tv_approve.setTextColor(Color.parseColor("#ffffff"));
                getRecord();
                // The role-dependent area is hidden on this tab regardless of has_role.
                ll_show.setVisibility(View.GONE);
                // Flags left from an earlier load show the evidence area straight away; on the
                // first visit they are still false and getRecord's callback shows it instead.
                if (flag && flag1){
                    ll_evidence.setVisibility(View.VISIBLE);
                    btn_submit.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fetches the close request and, on result 1, stores it in detailsInfo and fills the header,
     * list and buttons from it. Any other result and any network error leave the screen as it was,
     * since onHttpError does nothing.
     */
    private void getData() {
        GetUtil util = new GetUtil(CloseApproveActivity.this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int i, String s, String s1) {
                AdjustDetailsData data = new AdjustDetailsData();
                Gson gson = new Gson();
                data = gson.fromJson(s,AdjustDetailsData.class);
                if (data.result == 1){
                    detailsInfo = data.getData();
                    tv_inspect_name.setText(detailsInfo.getUname());
                    tv_inspect_area.setText(detailsInfo.getU_area());
                    tv_inspect_company.setText(detailsInfo.getU_company());
                    tv_inspect_time.setText(detailsInfo.getAddtime());
                    tv_pro_name.setText(detailsInfo.getProject_name());
                    tv_num.setText(detailsInfo.getNo());
                    tv_type.setText(detailsInfo.getProject_ty());
                    // Both yes/no fields arrive as strings; only "1" selects the first label and
                    // any other value selects the second.
                    if (detailsInfo.getHas_all_step().equals("1")){
                        tv_step.setText("齐全");
                    }else{
                        tv_step.setText("不齐全");
                    }
                    if (detailsInfo.getHas_debug().equals("1")){
                        tv_adjust.setText("已调试");
                    }else{
                        tv_adjust.setText("未调试");
                    }
                    // Steps "1" and "2" both give the next button the approval label; step "3"
                    // hides the back button and shows an acknowledgement label instead. Any other
                    // step leaves both buttons as laid out.
                    switch (detailsInfo.getStep()){
                        case "1":
                            btn_next.setText(R.string.approval);
                            break;
                        case "2":
                            btn_next.setText(R.string.approval);
                            break;
                        case "3":
                            btn_back.setVisibility(View.GONE);
                            btn_next.setText("我已知晓");
                    }
                    // Loading shows the check list, the same content the first tab shows.
                    ApproveQustionAdapter adapter = new ApproveQustionAdapter(CloseApproveActivity.this,detailsInfo.getCheck_list());
                    lv_question.setAdapter(adapter);
                    // ll_show appears only for has_role "1"; null or any other value hides it.
                    if (detailsInfo.getHas_role() != null && detailsInfo.getHas_role().equals("1") ){
                        ll_show.setVisibility(View.VISIBLE);
                    }else {
                        ll_show.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onHttpError(int i, int i1, String s) {

            }
        });
        // Request parameters: stored credentials, the request id and a language code, "cn" when
        // Data.language is "chinese" and "en" for anything else.
        HashMap<String,String> map = new HashMap<>();
        map.put("u_id",Data.u_id);
        map.put("pwd",Data.pwd);
        map.put("did",did);
        if (Data.language.equals("chinese")){
            map.put("lang", "cn");
        }else{
            map.put("lang", "en");
        }
        util.Get("AppClose-getCloseInfo", map);
    }

    /**
     * Loads the approval history into lv_question and derives flag, flag1 and record_id from its
     * first entry, the only entry the evidence logic looks at.
     */
    private void getRecord() {
        GetUtil util = new GetUtil(CloseApproveActivity.this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int i, String s, String s1) {
                ApproveRecordData data = new ApproveRecordData();
                Gson gson = new Gson();
                data = gson.fromJson(s,ApproveRecordData.class);
                if (data.result == 1){
                    recordInfos = data.getData();
                    ApproveRecordAdapter adapter = new ApproveRecordAdapter(CloseApproveActivity.this,recordInfos);
                    lv_question.setAdapter(adapter);
                    // The evidence gate reads the first entry, so an empty history stops here.
                    // The check also needs detailsInfo, which is only set once getData has succeeded.
                    if (recordInfos.isEmpty()){
                        return;
                    }
                    // Example: first entry status "2" with detailsInfo status "3" sets flag; if
                    // detailsInfo is still null the inner check is skipped and flag keeps its
                    // previous value.
                    if (recordInfos.get(0).getStatus().equals("2")){
                        if (detailsInfo != null && detailsInfo.getStatus().equals("3")){
                            flag = true;
                        }
                    }
                    // record_id is taken from the first entry whether or not the flags end up set,
                    // and submit sends it as fid.
                    record_id = recordInfos.get(0).getId();
                    if (recordInfos.get(0).getRe_time() == null){
                        flag1 = true;
                    }
                    // Checked again here because the tab handler's own check ran before this
                    // response arrived.
                    if (flag && flag1){
                        ll_evidence.setVisibility(View.VISIBLE);
                        btn_submit.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onHttpError(int i, int i1, String s) {

            }
        });
        HashMap<String,String> map = new HashMap<>();
        map.put("u_id",Data.u_id);
        map.put("pwd",Data.pwd);
        map.put("did",did);
        if (Data.language.equals("chinese")){
            map.put("lang", "cn");
        }else{
            map.put("lang", "en");
        }
        util.Get("AppClose-getProcessListForClose", map);
    }

    /**
     * Looks up every view the other methods use; it must run before initData, whose listeners
     * dereference these fields. The title-bar back area simply closes the screen.
     */
    private void initUI() {
        LinearLayout ll_back = (LinearLayout)findViewById(R.id.ll_title_go_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv_title = (TextView)findViewById(R.id.tv_title_name);
        tv_title.setText(R.string.pro_close);

        tv_inspect_name = (TextView)findViewById(R.id.tv_inspect_name);
        tv_inspect_time = (TextView)findViewById(R.id.tv_inspect_time);
        tv_inspect_company = (TextView)findViewById(R.id.tv_inspect_company);
        tv_inspect_area = (TextView)findViewById(R.id.tv_inspect_area);
        tv_pro_name = (TextView)findViewById(R.id.tv_pro_name);
        tv_num = (TextView)findViewById(R.id.tv_num);
        tv_type = (TextView)findViewById(R.id.tv_type);
        tv_step = (TextView)findViewById(R.id.tv_step);
        tv_adjust = (TextView)findViewById(R.id.tv_adjust);

        ll_submit = (LinearLayout)findViewById(R.id.ll_submit);
        ll_approve = (LinearLayout)findViewById(R.id.ll_approve);
        tv_approve = (TextView)findViewById(R.id.tv_approve);
        tv_submit = (TextView)findViewById(R.id.tv_submit);
        lv_question = (ListViewForScrollView)findViewById(R.id.lv_question);
        ll_evidence = (LinearLayout)findViewById(R.id.ll_evidence);
        et_remark = (EditText)findViewById(R.id.et_remark);

        iv_camera_one = (ImageView) findViewById(R.id.iv_camera_one);
        iv_camera_two = (ImageView) findViewById(R.id.iv_camera_two);
        iv_camera_three = (ImageView) findViewById(R.id.iv_camera_three);

        ll_show = (LinearLayout)findViewById(R.id.ll_show);
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_next = (Button)findViewById(R.id.btn_next);
        btn_submit = (Button)findViewById(R.id.btn_submit);
    }
    /**
     * Shows a modal dialog asking for a reason and, when one is given, posts the rejection as
     * state "2". Touching outside and the back key are both disabled, so only its two buttons
     * close it.
     */
    public void cancel(){
        dialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.price_dialog, null);
        final EditText et_price = (EditText) view.findViewById(R.id.et_price);
        TextView btnConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView btnCancel = (TextView) view.findViewById(R.id.tv_concer);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A reason of only spaces counts as empty; otherwise the untrimmed text is sent.
                // The dialog closes right after the request starts, without waiting for the reply.
                if (et_price.getText().toString().trim().isEmpty()){
                    Toast.makeText(CloseApproveActivity.this, R.string.input_reason, Toast.LENGTH_SHORT).show();
                }else{
                    upRecord("2",et_price.getText().toString());
                    if (dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(view, params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts a state change for this request: btn_next sends "1" with empty content, the cancel
     * dialog sends "2" with the typed reason. On result 1 the screen opens MainActivityAZ and
     * finishes; the server message is toasted whenever a response arrives.
     */
    private void upRecord(String state,String content) {
        PostUtil util = new PostUtil(CloseApproveActivity.this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int i, String s, String s1) {
                JsonSubmitData data = new JsonSubmitData();
                Gson gson = new Gson();
                data = gson.fromJson(s,JsonSubmitData.class);
                if (data.result == 1){
                    Intent intent = new Intent(CloseApproveActivity.this, MainActivityAZ.class);
                    CloseApproveActivity.this.startActivity(intent);
                    finish();
                }
                Toast.makeText(CloseApproveActivity.this,data.msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onHttpError(int i, int i1, String s) {

            }
        });
        HashMap<String,String> map = new HashMap<>();
        map.put("u_id",Data.u_id);
        map.put("pwd",Data.pwd);
        map.put("did",did);
        map.put("state",state);
        map.put("content",content);
        if (Data.language.equals("chinese")){
            map.put("lang", "cn");
        }else{
            map.put("lang", "en");
        }
        util.Post("AppClose-modStateClose", map);
    }

    /**
     * 上报
     *
     */
    private void submit() {
        // On result 1 the screen just closes; the server message is toasted either way, and
        // network errors are ignored.
        PostUtil util = new PostUtil(CloseApproveActivity.this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int i, String s, String s1) {
                JsonSubmitData data = new JsonSubmitData();
                Gson gson = new Gson();
                data = gson.fromJson(s,JsonSubmitData.class);
                if (data.result == 1){
                    finish();
                }
                Toast.makeText(CloseApproveActivity.this,data.msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onHttpError(int i, int i1, String s) {

            }
        });
        HashMap<String,String> map = new HashMap<>();
        map.put("u_id",Data.u_id);
        map.put("pwd",Data.pwd);
        // fid ties the evidence to the first history entry returned by the last successful
        // getRecord.
        map.put("fid",record_id);
        map.put("content",et_remark.getText().toString());
        // Photos become img_1, img_2, img_3 in slot order; with two photos only img_1 and img_2
        // are sent. Each value is produced by Common.getBase64FromUrl from the stored URI string.
        for (int i = 0; i <imgPath.size() ; i++) {
            map.put("img_"+(i+1), Common.getBase64FromUrl(imgPath.get(i)));
        }
        if (Data.language.equals("chinese")){
            map.put("lang", "cn");
        }else{
            map.put("lang", "en");
        }
        util.Post("AppClose-submitCloseEvidence", map);
    }

    /**
     * Dispatches the buttons and the three photo slots. A slot counts as filled when imgPath has
     * an entry at its index, so tapping it offers deletion; otherwise it opens the photo-source
     * popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_camera_one:
                // Example: with one photo, tapping slot one (size 1 >= 1) asks to delete index 0,
                // while tapping slot two (size 1 < 2) opens the picker.
                if (imgPath.size() >= 1){
                    deletePhoto(0);
                }else {
                    setPopupWindow_ueReport(iv_camera_one);
                }
                break;
            case R.id.iv_camera_two:
                if (imgPath.size() >= 2){
                    deletePhoto(1);
                }else {
                    setPopupWindow_ueReport(iv_camera_two);
                }
                break;
            case R.id.iv_camera_three:
                if (imgPath.size() >= 3){
                    deletePhoto(2);
                }else {
                    setPopupWindow_ueReport(iv_camera_three);
                }
                break;
            case R.id.btn_back:
                cancel();
                break;
            case R.id.btn_next:
                upRecord("1","");
                break;
            case R.id.btn_submit:
                // Evidence needs either a non-empty remark or at least one photo; unlike the
                // reason in cancel, the remark is not trimmed before this check.
                if (!et_remark.getText().toString().isEmpty() || imgPath.size() != 0){
                    submit();
                }else {
                    Toast.makeText(this, R.string.evidence_, Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Asks for confirmation, then removes the photo at idx and resets the slots according to how
     * many photos are left. Remaining photos move down one index in imgPath and are reloaded into
     * the slots matching their new index.
     */
    private void deletePhoto(final int idx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CloseApproveActivity.this);
        builder.setMessage(getResources().getString(R.string.delete));
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: with three photos, deleting index 0 shifts the old second and third
                // photos to indexes 0 and 1, the loop reloads them into slots one and two, and the
                // size-2 branch below clears slot three back to the add icon.
                imgPath.remove(idx);
                ImageView[] slots = {iv_camera_one, iv_camera_two, iv_camera_three};
                for (int i = 0; i < imgPath.size(); i++) {
                    Glide.with(CloseApproveActivity.this)
                            .load(Uri.parse(imgPath.get(i)))
                            .skipMemoryCache(true)
                            .into(slots[i]);
                }
                // Size 0 resets slot one to the camera icon and hides the other two; size 1 clears
                // slot two to the add icon and hides slot three; size 2 clears slot three to the
                // add icon.
                if (imgPath.size() == 0) {
                    iv_camera_one.setImageDrawable(null);
                    iv_camera_one.setBackgroundResource(R.mipmap.camera);
                    iv_camera_two.setVisibility(View.GONE);
                    iv_camera_three.setVisibility(View.GONE);
                } else if (imgPath.size() == 1) {
                    iv_camera_two.setImageDrawable(null);
                    iv_camera_three.setVisibility(View.GONE);
                    iv_camera_two.setBackgroundResource(R.mipmap.camera_add);
                } else if (imgPath.size() == 2) {
                    iv_camera_three.setImageDrawable(null);
                    iv_camera_three.setBackgroundResource(R.mipmap.camera_add);
                }
            }
        });
        // Cancelling leaves imgPath and every slot unchanged.
        builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * 显示popupWindow
     */
    private void setPopupWindow_ueReport(View v) {
        // Acts as a toggle: a visible popup is dismissed, otherwise a new one is built for the
        // tapped slot and shown at the bottom of the window.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        } else {
            popupWindow_ueUpReport(v.getId());
            pop.showAtLocation(v, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
        }
    }

    /**
     * Builds the full-screen photo-source popup for the slot with the given id and stores it in
     * pop. Row 0 starts the camera and any other row the album; the chosen picture is then loaded
     * into that slot and its URI appended to imgPath.
     */
    private void popupWindow_ueUpReport(final int id) {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.popupwindow_choice_item_two, null);
        ListView lv = (ListView) view.findViewById(R.id.lv_choice);
        switch (id) {
            case R.id.iv_camera_one:
                ue_array = getResources().getStringArray(R.array.photoType);
                break;
            case R.id.iv_camera_two:
                ue_array = getResources().getStringArray(R.array.photoType);
                break;
            case R.id.iv_camera_three:
                ue_array = getResources().getStringArray(R.array.photoType);
                break;
        }
        lv.setAdapter(new PopupWindowAdapter(this,ue_array));
        // Each branch registers its own callback so the chosen picture lands in the slot whose id
        // opened this popup.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                switch (id) {
                    case R.id.iv_camera_one:
                        if (position == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager
                                    .setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {

                                        @Override
                                        public void successful(boolean compress, File outfile, Uri outputUri) {
                                            Glide.with(CloseApproveActivity.this)
                                                    .load(outputUri)
                                                    .skipMemoryCache(true)
                                                    .into(iv_camera_one);
                                            // A filled slot one reveals slot two so another photo
                                            // can be added; slot two reveals slot three the same
                                            // way.
                                            iv_camera_two.setVisibility(View.VISIBLE);
                                            // The URI is appended, so imgPath order follows the
                                            // order in which slots are filled, which onClick and
                                            // deletePhoto rely on.
                                            imgPath.add(outputUri.toString());
                                        }

                                        // A failed or denied pick leaves the slot and imgPath
                                        // untouched.
                                        @Override
                                        public void failed(int errorCode, List<String> deniedPermissions) {
                                        }
                                    });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager
                                    .setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {

                                        @Override
                                        public void successful(boolean compress, File outfile, Uri outputUri) {
                                            Glide.with(CloseApproveActivity.this)
                                                    .load(outputUri)
                                                    .skipMemoryCache(true)
                                                    .into(iv_camera_one);
                                            iv_camera_two.setVisibility(View.VISIBLE);
                                            imgPath.add(outputUri.toString());
                                        }

                                        @Override
                                        public void failed(int errorCode, List<String> deniedPermissions) {
                                        }
                                    });
                        }
                        break;
                    case R.id.iv_camera_two:
                        if (position == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager
                                    .setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {

                                        @Override
                                        public void successful(boolean compress, File outfile, Uri outputUri) {
                                            Glide.with(CloseApproveActivity.this)
                                                    .load(outputUri)
                                                    .skipMemoryCache(true)
                                                    .into(iv_camera_two);
                                            iv_camera_three.setVisibility(View.VISIBLE);
                                            imgPath.add(outputUri.toString());
                                        }

                                        @Override
                                        public void failed(int errorCode, List<String> deniedPermissions) {
                                        }
                                    });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager
                                    .setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {

                                        @Override
                                        public void successful(boolean compress, File outfile, Uri outputUri) {
                                            Glide.with(CloseApproveActivity.this)
                                                    .load(outputUri)
                                                    .skipMemoryCache(true)
                                                    .into(iv_camera_two);
                                            iv_camera_three.setVisibility(View.VISIBLE);
                                            imgPath.add(outputUri.toString());
                                        }

                                        @Override
                                        public void failed(int errorCode, List<String> deniedPermissions) {
                                        }
                                    });
                        }
                        break;
                    case R.id.iv_camera_three:
                        if (position == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager
                                    .setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {

                                        @Override
                                        public void successful(boolean compress, File outfile, Uri outputUri) {
                                            Glide.with(CloseApproveActivity.this)
                                                    .load(outputUri)
                                                    .skipMemoryCache(true)
                                                    .into(iv_camera_three);
                                            // Slot three is the last slot, so nothing further is
                                            // revealed.
                                            imgPath.add(outputUri.toString());
                                        }

                                        @Override
                                        public void failed(int errorCode, List<String> deniedPermissions) {
                                        }
                                    });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager
                                    .setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {

                                        @Override
                                        public void successful(boolean compress, File outfile, Uri outputUri) {
                                            Glide.with(CloseApproveActivity.this)
                                                    .load(outputUri)
                                                    .skipMemoryCache(true)
                                                    .into(iv_camera_three);
                                            imgPath.add(outputUri.toString());
                                        }

                                        @Override
                                        public void failed(int errorCode, List<String> deniedPermissions) {
                                        }
                                    });
                        }
                        break;
                }
                // Dismissing and nulling pop after a pick means the next slot tap builds a fresh
                // popup.
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                    pop = null;
                }
            }
        });
        // Full-screen and focusable with a translucent background, so the popup covers the screen
        // and receives touches before the activity does.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.update();
        pop.setTouchable(true);
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        pop.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        pop.setBackgroundDrawable(dw);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A touch that reaches the content view itself dismisses the popup and clears pop;
        // returning false lets the touch continue to be handled.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                    pop = null;
                }
                return false;
            }
        });
    }
}
