/*
 * Shows one debug sheet, loads it by the id from the launching intent, and lets the user act on it
 * at its current step. getData fills detailsInfo, the header fields and the question list. Most
 * handlers read detailsInfo and check it for null first. Two tabs share the single lv_question
 * list by swapping its adapter: one shows the sheet's questions and the other shows its process
 * records from getRecord. The bottom buttons send approvals, debugger assignments and rejections
 * through upRecord. The evidence form (a remark and up to three photos, managed through
 * pictureManager and imgPath) is posted by submit once getRecord has found a pending record.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import com.example.xunda.adapter.PopSearchAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.AdjustDetailsData;
import com.example.xunda.model.AdjustDetailsInfo;
import com.example.xunda.model.ApproveRecordData;
import com.example.xunda.model.ApproveRecordInfo;
import com.example.xunda.model.CheckInfo;
import com.example.xunda.model.JsonPersonData;
import com.example.xunda.model.JsonPersonInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.ListViewForScrollView;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.TakePictureManager;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener only for the three camera slots and the three bottom buttons, which
 * onClick dispatches by view id; the tabs, popups and dialogs use their own anonymous listeners.
 */
public class AdjustApproveActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_inspect_name, tv_inspect_time, tv_inspect_company, tv_inspect_area,tv_pro_name,tv_num;
    private TextView tv_approve, tv_submit,tv_type;
    private LinearLayout ll_submit, ll_approve;
    private ListViewForScrollView lv_question;
    private LinearLayout ll_evidence;
    private EditText et_remark;
    private ImageView iv_camera_one,iv_camera_two,iv_camera_three;
    /**
     * URIs of the attached evidence photos as strings, in the order they were added. Slots reveal
     * left to right, so index i matches camera slot i. Its size decides whether tapping a slot
     * deletes that slot's photo or offers to add one, and submit sends each entry as img_1, img_2
     * and so on.
     */
    private ArrayList<String> imgPath=new ArrayList<>();

    private Button btn_back,btn_next,btn_submit;
    private LinearLayout ll_show;
    /**
     * Stays null until getData gets a result of 1, so every handler that reads it checks for null
     * first.
     */
    private AdjustDetailsInfo detailsInfo;

    /**
     * Sheet id from the intent extra "id". It is sent as "did" by getData, getRecord and upRecord.
     */
    private String did;
    private ArrayList<ApproveRecordInfo> recordInfos;
    /**
     * Set to true when the latest record has status "2" and the sheet has status "3". Together
     * with flag1 it gates the evidence form. Nothing in this class sets either flag back to false.
     */
    private boolean flag = false;
    /**
     * Set to true when the latest record has no re_time.
     */
    private boolean flag1 = false;
    /**
     * Id of the newest process record (index 0), stored by getRecord and sent by submit as "fid".
     */
    private String record_id;
    /**
     * Holds whichever reason dialog cancel or disagree built last, so its confirm and cancel
     * handlers can dismiss it.
     */
    private Dialog dialog;

    private PopupWindow popupWindow;
    /**
     * Parallel arrays from the latest debugger search: row n of the search list shows name[n] and
     * picks ids[n]. Clearing the search text resets only name, and since the list is then empty no
     * stale id can be tapped.
     */
    private String[] name = new String[]{};
    private String[] ids = new String[]{};
    /**
     * Debugger chosen in the search popup. upRecord sends it as "TSY" whenever the sheet is at
     * step 2, and it is an empty string if nobody was chosen.
     */
    private String person_id = "";
    private PopupWindow pop;
    /**
     * Filled from R.array.photoType. In the chooser, position 0 starts the camera and any other
     * position opens the album.
     */
    private String[] ue_array;//照片类型选择
    /**
     * Runs the camera and album flows. It only works because onRequestPermissionsResult and
     * onActivityResult forward their results to it.
     */
    private TakePictureManager pictureManager;

    /**
     * Rejection target picked in the disagree dialog: "1" for the ll_adjust row, "0" for the
     * ll_pro row. While it is empty, confirm is refused. upRecord sends it as "moveTS" at step 3,
     * and it keeps its last value if the dialog is opened again.
     */
    private String adjust_id = "";
    /**
     * The picture manager is created first and the views are bound before initData, because
     * initData attaches listeners to those views and getData's response writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_approve);
        pictureManager = new TakePictureManager(this);
        initUI();
        initData();
    }

    /**
     * Only looks up views and wires the title bar's back arrow. All other listeners are attached
     * in initData, after the views exist.
     */
    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView inspect_title = (TextView) findViewById(R.id.tv_title_name);
        inspect_title.setText(R.string.adjust);

        tv_inspect_name = (TextView) findViewById(R.id.tv_inspect_name);
        tv_inspect_time = (TextView) findViewById(R.id.tv_inspect_time);
        tv_inspect_company = (TextView) findViewById(R.id.tv_inspect_company);
        tv_inspect_area = (TextView) findViewById(R.id.tv_inspect_area);
        tv_pro_name = (TextView) findViewById(R.id.tv_pro_name);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_type = (TextView) findViewById(R.id.tv_type);
        ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
        ll_approve = (LinearLayout) findViewById(R.id.ll_approve);
        tv_approve = (TextView) findViewById(R.id.tv_approve);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        lv_question = (ListViewForScrollView) findViewById(R.id.lv_question);
        ll_evidence = (LinearLayout) findViewById(R.id.ll_evidence);
        et_remark = (EditText) findViewById(R.id.et_remark);
        iv_camera_one = (ImageView) findViewById(R.id.iv_camera_one);
        iv_camera_two = (ImageView) findViewById(R.id.iv_camera_two);
        iv_camera_three = (ImageView) findViewById(R.id.iv_camera_three);

        ll_show = (LinearLayout) findViewById(R.id.ll_show);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }


    /**
     * Reads the sheet id, requests the details, then wires the camera slots, the buttons and the
     * two tabs. A tab can be tapped before the details arrive, which is why both tab handlers
     * tolerate a null detailsInfo.
     */
    private void initData() {
        did = getIntent().getStringExtra("id");
        getData();

        //响应事件
        iv_camera_one.setOnClickListener(this);
        iv_camera_two.setOnClickListener(this);
        iv_camera_three.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // Question tab: highlights the left tab and puts the sheet's questions back into the
        // shared list. When details are missing, it shows an empty list. The action row appears
        // only when has_role is "1". The evidence form and submit button are hidden because they
        // belong to the record tab.
        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<CheckInfo> list = new ArrayList<>();
                ll_submit.setBackgroundResource(R.mipmap.left);
                tv_submit.setTextColor(Color.parseColor("#ffffff"));

                ll_approve.setBackgroundResource(R.mipmap.phb_red_bk);
                tv_approve.setTextColor(Color.parseColor("#dc0000"));


                ArrayList<CheckInfo> infos;
                // Falls back to the empty list when the details or their check list are not
                // loaded, so the adapter never gets a null list.
                if (detailsInfo != null && detailsInfo.getCheck_list() != null) {
                    infos = detailsInfo.getCheck_list();
                } else {
                    infos = list;
                }
                ApproveQustionAdapter adapter = new ApproveQustionAdapter(AdjustApproveActivity.this, infos);
                lv_question.setAdapter(adapter);


                if (detailsInfo != null && detailsInfo.getHas_role() != null && detailsInfo.getHas_role().equals("1")) {
                    ll_show.setVisibility(View.VISIBLE);
                } else {
                    ll_show.setVisibility(View.GONE);
                }
                ll_evidence.setVisibility(View.GONE);
                btn_submit.setVisibility(View.GONE);

            }
        });

        // Record tab: first clears the shared list with an empty adapter so the questions do not
        // stay on screen while records load. It then requests records, and getRecord replaces the
        // adapter when they arrive.
        ll_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<CheckInfo> list = new ArrayList<>();
                ApproveQustionAdapter adapter = new ApproveQustionAdapter(AdjustApproveActivity.this, list);
                lv_question.setAdapter(adapter);

                ll_submit.setBackgroundResource(R.mipmap.left_bk);
                tv_submit.setTextColor(Color.parseColor("#dc0000"));

                ll_approve.setBackgroundResource(R.mipmap.right);
                tv_approve.setTextColor(Color.parseColor("#ffffff"));

                // Records are requested again on every tap of this tab, and each successful
                // response re-evaluates the evidence flags.
                getRecord();
                ll_show.setVisibility(View.GONE);
                // Shows the evidence form at once if an earlier record load already set both
                // flags. Otherwise it stays as it was until getRecord sets them.
                if (flag && flag1) {
                    ll_evidence.setVisibility(View.VISIBLE);
                    btn_submit.setVisibility(View.VISIBLE);

                }

            }
        });

    }

    /**
     * Lets pictureManager resume a camera or album request after the user answers its permission
     * prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hands camera and album results to pictureManager, which then calls the listener set in
     * popupWindow_ueUpReport.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    //获取调试单详情及问题列表信息
    private void getData(){
        // Parses the details response with Gson. Only a result of 1 changes the screen: the header
        // texts, the next-button label, the question list and the action row. Any other result,
        // and any HTTP error, leaves the screen as it was.
        GetUtil util = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestCode, String resultJson, String errMsg) {
                AdjustDetailsData data = new AdjustDetailsData();
                Gson gson = new Gson();
                data = gson.fromJson(resultJson, AdjustDetailsData.class);
                if (data.result == 1) {
                    detailsInfo = data.getData();
                    tv_inspect_name.setText(detailsInfo.getUname());
                    tv_inspect_area.setText(detailsInfo.getU_area());
                    tv_inspect_company.setText(detailsInfo.getU_company());
                    tv_inspect_time.setText(detailsInfo.getAddtime());
                    tv_pro_name.setText(detailsInfo.getProject_name());
                    tv_num.setText(detailsInfo.getNo());
                    tv_type.setText(detailsInfo.getTable_ty_name());
                    // Chooses the next button's label from the step: "1" gets the approval string,
                    // "2" gets "assign debugger", "3" gets "fill in the debug sheet". Any other
                    // step keeps the label from the layout.
                    switch (detailsInfo.getStep()) {
                        case "1":
                            btn_next.setText(R.string.approval);
                            break;
                        case "2":
                            btn_next.setText("分配调试员");
                            break;
                        case "3":
                            btn_next.setText("填写调试表");
                            break;
                    }
                    ApproveQustionAdapter adapter = new ApproveQustionAdapter(AdjustApproveActivity.this, detailsInfo.getCheck_list());
                    lv_question.setAdapter(adapter);

                    // The approve, reject and next row is shown only when the server marks the
                    // user with has_role "1".
                    if (detailsInfo.getHas_role() != null && detailsInfo.getHas_role().equals("1")) {
                        ll_show.setVisibility(View.VISIBLE);
                    } else {
                        ll_show.setVisibility(View.GONE);
                    }


                }
            }

            @Override
            public void onHttpError(int requestCode, int errorNo, String errMsg) {
            }

        });

        // Every request in this class carries the stored u_id and pwd from Data. The language tag
        // is "cn" when Data.language is "chinese" and "en" for anything else.
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        map.put("did", did);

        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        util.Get("AppDebug-getDebugInfo", map);
    }

    /**
     * Loads the sheet's process records into the same lv_question that the question tab uses, then
     * decides from the newest record whether evidence can be submitted.
     */
    private void getRecord(){
        GetUtil util = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestCode, String resultJson, String errMsg) {
                ApproveRecordData data = new ApproveRecordData();
                Gson gson = new Gson();
                data = gson.fromJson(resultJson, ApproveRecordData.class);
                if (data.result == 1) {
                    recordInfos = data.getData();
                    ApproveRecordAdapter adapter = new ApproveRecordAdapter(AdjustApproveActivity.this, recordInfos);
                    // Replaces whatever adapter the list had, so the records take over the shared
                    // list on success.
                    lv_question.setAdapter(adapter);

                    // The evidence form appears only when the latest record (index 0) has status
                    // "2", the debug sheet has status "3", and that record has no re_time yet.
                    // An empty record list leaves the form hidden.
                    if (recordInfos == null || recordInfos.isEmpty()) {
                        return;
                    }
                    // Reads only index 0, the newest record. If detailsInfo has not loaded yet,
                    // flag stays unchanged.
                    if (recordInfos.get(0).getStatus().equals("2") && detailsInfo != null && detailsInfo.getStatus().equals("3")) {
                        flag = true;
                    }
                    // The newest record's id is kept even when the flags stay false, but submit is
                    // only reachable once the form is visible.
                    record_id = recordInfos.get(0).getId();
                    if (recordInfos.get(0).getRe_time() == null) {
                        flag1 = true;
                    }

                    // Example: newest record with status "2", no re_time and sheet status "3"
                    // shows the form. If the record has a re_time, flag1 stays false and the form
                    // stays hidden.
                    if (flag && flag1) {
                        ll_evidence.setVisibility(View.VISIBLE);
                        btn_submit.setVisibility(View.VISIBLE);

                    }


                }
            }

            @Override
            public void onHttpError(int requestCode, int errorNo, String errMsg) {
            }

        });

        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        map.put("did", did);

        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        // Same credential and language parameters as getData; only the endpoint differs.
        util.Get("AppDebug-getProcessListForDebug", map);
    }

    /**
     * Toggles the debugger search popup: a showing popup is dismissed; otherwise a new one is
     * built and shown at the bottom of the given view.
     */
    private void popupWindow_config(View view) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {

            // The popup is rebuilt on every opening. Its list starts from the current name array,
            // so results of an earlier search show again.
            setPopupWindow_multiple(view.getId());
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Builds the full-screen debugger search: a text field whose edits query the server, and a
     * list whose tap assigns that debugger and submits at once.
     */
    private void setPopupWindow_multiple(int id) {
        // 获取调试员搜索布局的视图
        View popupWindow_view = LayoutInflater.from(this)
                .inflate(R.layout.activity_name_search, null);
        final ListView lv_choice = (ListView) popupWindow_view.findViewById(R.id.lv_search_person);
        LinearLayout ll_title_go_back = (LinearLayout) popupWindow_view.findViewById(R.id.ll_title_go_back);
        // Dismissing and nulling the field makes the next popupWindow_config call build a fresh
        // popup.
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        EditText editText = (EditText) popupWindow_view.findViewById(R.id.et_person);

        ArrayList<String> list = new ArrayList<String>(Arrays.asList(name));

        PopSearchAdapter adapter = new PopSearchAdapter(this, list);
        lv_choice.setAdapter(adapter);


        // Tapping row n sets person_id to ids[n]. This is correct because name and ids are filled
        // from the same response. upRecord("1") then sends it as TSY, since this popup is only
        // opened at step 2.
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                person_id = ids[position];
                upRecord("1","");
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

            }
        });

        // Each edit runs a new search when online. Example: typing "w" and then "wa" sends two
        // requests, and each response replaces name, ids and the adapter in turn.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (NetUtils.isConnected(AdjustApproveActivity.this)) {

                    // Empty text clears the list locally without a request.
                    if (s.length() == 0) {

                        name = new String[]{};
                        ArrayList<String> list = new ArrayList<String>(Arrays.asList(name));
                        PopSearchAdapter adapter = new PopSearchAdapter(AdjustApproveActivity.this, list);
                        lv_choice.setAdapter(adapter);
                    } else {

                        PostUtil util = new PostUtil(AdjustApproveActivity.this, new HttpCallback() {
                            @Override
                            public void onHttpSuccess(int requestCode, String resultJson, String errMsg) {

                                Gson gson = new Gson();
                                JsonPersonData data = gson.fromJson(resultJson, JsonPersonData.class);
                                if (data.result == 1) {
                                    ArrayList<JsonPersonInfo> infos = data.getData();

                                    // Both arrays are rebuilt at the response's size so their
                                    // indexes stay aligned with the list rows.
                                    name = new String[infos.size()];
                                    ids = new String[infos.size()];
                                    for (int i = 0; i < infos.size(); i++) {
                                        name[i] = infos.get(i).getTname();
                                        ids[i] = infos.get(i).getId();
                                    }

                                    ArrayList<String> list = new ArrayList<String>(Arrays.asList(name));
                                    PopSearchAdapter adapter = new PopSearchAdapter(AdjustApproveActivity.this, list);
                                    lv_choice.setAdapter(adapter);

                                }
                            }

                            @Override
                            public void onHttpError(int requestCode, int errorNo, String errMsg) {
                            }

                        });

                        HashMap<String, String> map = new HashMap<>();
                        map.put("u_id", Data.u_id);
                        map.put("pwd", Data.pwd);
                        // detailsInfo is non-null here, because btn_next opens this popup only
                        // after checking that it is at step 2.
                        map.put("pid", detailsInfo.getPid());
                        map.put("name", s.toString());
                        util.Post("AppDebug-getDebugerList", map);

                    }

                } else {
                    // Offline edits only show a toast; the list keeps its previous results.
                    Toast.makeText(AdjustApproveActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                }

            }
        });


        // The popup fills the screen; the search layout supplies its own title bar and back arrow.
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.update();
        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's content normally.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //使PopupWindow外部区域也能响应click或touch事件 (方便点击外部退出PopupWindow)
        popupWindow.setFocusable(true);//需同时设置该参数与setBackgroundDrawable()  (就可以点击界面中别的地方使PopupWindow消失)
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow.setBackgroundDrawable(dw);
        //解决PopupWindow被输入法挡住并且过度滑动
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }


    //提交流程状态（通过、驳回或指定调试员）
    private void upRecord(String state,String content) {

        // Posts a state change for the sheet: "1" approves or assigns, "2" rejects with the reason
        // in content. On result 1 it opens MainActivityAZ and closes this screen.
        PostUtil util = new PostUtil(AdjustApproveActivity.this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestCode, String resultJson, String errMsg) {

                JsonSubmitData data = new JsonSubmitData();
                Gson gson = new Gson();
                data = gson.fromJson(resultJson, JsonSubmitData.class);
                if (data.result == 1) {
                    Intent intent = new Intent(AdjustApproveActivity.this, MainActivityAZ.class);
                    startActivity(intent);
                    finish();
                }
                // The server's message is shown whatever the result, so failures also reach the
                // user as a toast.
                Toast.makeText(AdjustApproveActivity.this, data.msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onHttpError(int requestCode, int errorNo, String errMsg) {
            }

        });

        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        map.put("did", did);
        map.put("state", state);

        // Step 2 always adds TSY, including on a rejection from the cancel dialog, where person_id
        // may still be empty.
        if (detailsInfo!=null && detailsInfo.getStep().equals("2")) {
            map.put("TSY", person_id);
        }
        // Step 3 adds the rejection target chosen in the disagree dialog.
        if (detailsInfo!=null && detailsInfo.getStep().equals("3")){
            map.put("moveTS",adjust_id);
        }
        // Approvals pass an empty content string; rejections pass the typed reason.
        map.put("content", content);
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        util.Post("AppDebug-modStateDebug", map);


    }


    /**
     * Asks for confirmation, then removes the photo at position and redraws the slots from the
     * remaining paths. Example: with three photos, deleting index 0 leaves two, so slot one shows
     * the old second photo, slot two the old third, and slot three resets to the add icon.
     */
    private void deletePhoto(final int position) {
        // 创建删除确认对话框
        AlertDialog.Builder isExit = new AlertDialog.Builder(this);
        // 设置对话框消息
        isExit.setMessage(getResources().getString(R.string.delete));
        isExit.setTitle(R.string.Notes);
        // 添加确认按钮并注册监听
        isExit.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing an entry shifts the later paths down one index, so the remaining images
                // are reloaded into the slots in list order and the slot that is now the first
                // empty one is reset.
                imgPath.remove(position);
                // With no photos left, only slot one stays visible, showing the camera icon, so
                // the next photo must go there.
                if(imgPath.size() == 0){
                    iv_camera_one.setImageDrawable(null);
                    iv_camera_one.setBackgroundResource(R.mipmap.camera);
                    iv_camera_two.setVisibility(View.GONE);
                    iv_camera_three.setVisibility(View.GONE);
                }else if(imgPath.size() == 1){
                    Glide.with(AdjustApproveActivity.this).load(Uri.parse(imgPath.get(0))).skipMemoryCache(true).into(iv_camera_one);
                    iv_camera_two.setImageDrawable(null);
                    iv_camera_three.setVisibility(View.GONE);
                    iv_camera_two.setBackgroundResource(R.mipmap.camera_add);
                }else if(imgPath.size() == 2){
                    Glide.with(AdjustApproveActivity.this).load(Uri.parse(imgPath.get(0))).skipMemoryCache(true).into(iv_camera_one);
                    Glide.with(AdjustApproveActivity.this).load(Uri.parse(imgPath.get(1))).skipMemoryCache(true).into(iv_camera_two);
                    iv_camera_three.setImageDrawable(null);
                    iv_camera_three.setBackgroundResource(R.mipmap.camera_add);
                }
            }

        });
        // 添加取消按钮并注册监听
        isExit.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        isExit.create().show();

    }
    /**
     * Routes clicks on the three photo slots and the three bottom buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Evidence needs at least a remark or one photo; with both missing, nothing is
                // sent.
                if(et_remark.getText().toString().isEmpty() && imgPath.size() == 0){
                    Toast.makeText(this,R.string.evidence_,Toast.LENGTH_SHORT).show();
                }else {
                    submit();
                }

                break;
            case R.id.iv_camera_one:
                // A slot holding a photo (imgPath longer than the slot index) offers deletion; an
                // empty slot opens the source chooser. Example: with one photo, tapping slot two
                // sees size 1 < 2 and opens the chooser.
                if (imgPath.size() >=1) {
                    deletePhoto(0);
                } else {
                    setPopupWindow_ueReport(iv_camera_one);
                }
                break;
            case R.id.iv_camera_two:
                if (imgPath.size() >= 2) {
                    deletePhoto(1);
                } else {
                    setPopupWindow_ueReport(iv_camera_two);
                }
                break;
            case R.id.iv_camera_three:
                if (imgPath.size() >= 3) {
                    deletePhoto(2);
                } else {
                    setPopupWindow_ueReport(iv_camera_three);
                }
                break;
            case R.id.btn_back:

                // Rejection: step 3 uses the disagree dialog, which also asks where to send the
                // sheet back. Any other step, or missing details, uses the plain reason dialog.
                // Both submit state "2".
                if (detailsInfo!=null&&detailsInfo.getStep().equals("3")) {
                    disagree();
                }else {
                    cancel();
                }

                break;
            case R.id.btn_next:

                // Step 1 approves directly, step 2 first picks a debugger, and step 3 opens the
                // debug table screen. Missing details or any other step does nothing.
                if (detailsInfo!=null&&detailsInfo.getStep().equals("1")) {
                    upRecord("1","");
                } else if (detailsInfo!=null&&detailsInfo.getStep().equals("2")) {
                    popupWindow_config(btn_next);
                }else if (detailsInfo!=null&&detailsInfo.getStep().equals("3")) {
                    Intent intent = new Intent(this,AdjustListActivity.class);
                    // AdjustListActivity receives the table type and the sheet id to load the
                    // right table.
                    intent.putExtra("ty",detailsInfo.getTable_ty());
                    intent.putExtra("id",detailsInfo.getId());
                    startActivity(intent);

                }

                break;
        }
    }

    /**
     * Toggles the photo source chooser for the tapped slot, building a new one whenever none is
     * showing.
     */
    private void setPopupWindow_ueReport(View view) {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        } else {

            popupWindow_ueUpReport(view.getId());
            pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Builds the camera/album chooser for the slot whose view id is passed in. Each successful
     * pick shows the image in that slot, reveals the next slot and appends the image URI to
     * imgPath.
     */
    private void popupWindow_ueUpReport(final int id) {

        View popupWindow_view = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_choice_item_two, null);

        final ListView lv_choice = (ListView) popupWindow_view
                .findViewById(R.id.lv_choice);


        // All three slots load the same photoType array; the slot id matters only for where the
        // result goes.
        switch (id) {
            case R.id.iv_camera_one:
                ue_array = getResources().getStringArray(
                        R.array.photoType);
                break;
            case R.id.iv_camera_two:
                ue_array = getResources().getStringArray(
                        R.array.photoType);
                break;
            case R.id.iv_camera_three:
                ue_array = getResources().getStringArray(
                        R.array.photoType);
                break;
        }

        lv_choice.setAdapter(new PopupWindowAdapter(this, ue_array));
        // The success listener is set on pictureManager right after the flow starts, and the
        // result arrives through the forwarded onActivityResult. Failure callbacks are empty, so a
        // denied or cancelled pick changes nothing.
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id1) {
                switch (id) {
                    case R.id.iv_camera_one:
                        if (position == 0) {
                            //拍照
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean cropPhoto, File imgFile, Uri imgUri) {
                                    Glide.with(AdjustApproveActivity.this).load(imgUri).skipMemoryCache(true).into(iv_camera_one);
                                    // Revealing slot two only after slot one has a photo keeps
                                    // imgPath indexes in step with the slots.
                                    iv_camera_two.setVisibility(View.VISIBLE);

                                    imgPath.add(imgUri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });

                        } else {
                            // 从相册获取
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean cropPhoto, File imgFile, Uri imgUri) {
                                    Glide.with(AdjustApproveActivity.this).load(imgUri).skipMemoryCache(true).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);

                                    imgPath.add(imgUri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });

                        }
                        break;
                    case R.id.iv_camera_two:
                        if (position == 0) {
                            //拍照
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean cropPhoto, File imgFile, Uri imgUri) {
                                    Glide.with(AdjustApproveActivity.this).load(imgUri).skipMemoryCache(true).into(iv_camera_two);
                                    // Slot two's success reveals slot three, the last slot.
                                    iv_camera_three.setVisibility(View.VISIBLE);


                                    imgPath.add(imgUri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });

                        } else {
                            // 从相册获取
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean cropPhoto, File imgFile, Uri imgUri) {
                                    Glide.with(AdjustApproveActivity.this).load(imgUri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);

                                    imgPath.add(imgUri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });

                        }
                        break;
                    case R.id.iv_camera_three:

                        if (position == 0) {
                            //拍照
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean cropPhoto, File imgFile, Uri imgUri) {
                                    // Slot three has no further slot to reveal, which caps the
                                    // evidence at three photos.
                                    Glide.with(AdjustApproveActivity.this).load(imgUri).skipMemoryCache(true).into(iv_camera_three);


                                    imgPath.add(imgUri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });

                        } else {
                            // 从相册获取
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean cropPhoto, File imgFile, Uri imgUri) {
                                    Glide.with(AdjustApproveActivity.this).load(imgUri).skipMemoryCache(true).into(iv_camera_three);

                                    imgPath.add(imgUri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                }

                // The chooser closes after any choice, but pop keeps its reference;
                // setPopupWindow_ueReport sees it is not showing and builds a new one.
                pop.dismiss();

            }
        });


        // Same full-screen, focusable setup as the debugger popup, so the soft keyboard resizes it
        // rather than covering it.
        pop = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pop.update();
        pop.setTouchable(true);
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        pop.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        pop.setBackgroundDrawable(dw);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A touch that reaches the chooser's root view closes it and clears pop. Returning false
        // leaves the event unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果点击了popupwindow的外部，popupwindow也会消失
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                    pop = null;
                }
                return false;

            }
        });
    }

    /**
     * Posts the evidence against record_id: the remark text plus each photo converted to Base64 by
     * Common.getBase64FromUrl. On result 1 the screen closes; the server message is shown either
     * way.
     */
    private void submit(){
        PostUtil util = new PostUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestCode, String resultJson, String errMsg) {
                JsonSubmitData data = new JsonSubmitData();
                Gson gson = new Gson();
                data = gson.fromJson(resultJson, JsonSubmitData.class);
                if (data.result == 1) {
                    finish();
                }

                Toast.makeText(AdjustApproveActivity.this, data.msg, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onHttpError(int requestCode, int errorNo, String errMsg) {
            }
        });

        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);

        map.put("fid", record_id);
        map.put("content", et_remark.getText().toString());
        // Keys are numbered from 1. Example: two photos produce img_1 and img_2, and no img_3 key
        // is sent.
        for (int i = 0; i < imgPath.size(); i++) {
            String img_p = Common.getBase64FromUrl(imgPath.get(i));
            map.put("img_" + (i + 1), img_p);
        }


        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }

        util.Post("AppDebug-submitDebugEvidence", map);


    }

    /**
     * Opens a reason dialog built from the price_dialog layout. Confirm needs a non-blank reason
     * and then rejects with state "2". The reason is sent untrimmed, and the dialog closes right
     * after the request is started.
     */
    public void cancel(){
        dialog = new Dialog(this);
        View view1 = LayoutInflater.from(this).inflate(R.layout.price_dialog,null);
        final EditText et_price = view1.findViewById(R.id.et_price);
        TextView tv_confirm = view1.findViewById(R.id.tv_confirm);
        TextView tv_concer = view1.findViewById(R.id.tv_concer);

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_price.getText().toString().trim().isEmpty()) {
                    Toast.makeText(AdjustApproveActivity.this,R.string.input_reason,Toast.LENGTH_SHORT).show();
                }else {
                    upRecord("2",et_price.getText().toString());
                    // The dialog is dismissed without waiting for the server's reply; the outcome
                    // shows only as upRecord's toast.
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        });

        tv_concer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(view1,layoutParams);
        // Outside touches and the back key cannot close it; only its two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Step 3 rejection dialog: besides the reason, the user must pick where the sheet goes back
     * to. The pick is stored in adjust_id and sent by upRecord as moveTS.
     */
    public void disagree() {
        dialog = new Dialog(this);
        View view1 = LayoutInflater.from(this).inflate(R.layout.disagree_dialog,null);
        final EditText et_price = view1.findViewById(R.id.et_price);
        TextView tv_confirm = view1.findViewById(R.id.tv_confirm);
        TextView tv_concer = view1.findViewById(R.id.tv_concer);

        final ImageView iv_adjust = view1.findViewById(R.id.iv_adjust);
        final ImageView iv_pro = view1.findViewById(R.id.iv_pro);
        LinearLayout ll_adjust = view1.findViewById(R.id.ll_adjust);
        LinearLayout ll_pro = view1.findViewById(R.id.ll_pro);
        // Each row selects its own target and swaps both radio images, so exactly one shows as
        // selected.
        ll_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                adjust_id = "1";

                iv_adjust.setImageResource(R.mipmap.selected);
                iv_pro.setImageResource(R.mipmap.no_selected);
            }
        });

        ll_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjust_id = "0";

                iv_pro.setImageResource(R.mipmap.selected);
                iv_adjust.setImageResource(R.mipmap.no_selected);
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a blank reason is refused first, then a missing target.
                if (et_price.getText().toString().trim().isEmpty()) {
                    Toast.makeText(AdjustApproveActivity.this,R.string.input_reason,Toast.LENGTH_SHORT).show();
                }else if(adjust_id.isEmpty()){
                    Toast.makeText(AdjustApproveActivity.this,"请选择驳回到!",Toast.LENGTH_SHORT).show();
                }else {
                    // Both conditions passed, so the rejection is posted and the dialog closes.
                    upRecord("2",et_price.getText().toString());
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        });

        tv_concer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(view1,layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

}
