/*
 * Shows one report for review, loaded by the id passed in the starting intent, and lets the user
 * pass it, reject it with a reason, or attach a remark and photos as evidence on its first
 * processing record. onCreate creates the picture manager, binds views in initUI, then initData
 * starts the exam and details requests and wires every click handler. The records request runs
 * only when the records tab is tapped. Each request sends u_id and pwd from Data plus a lang
 * value, fills views in its success callback and ignores HTTP errors. State is shared across
 * callbacks: detailsInfo feeds the questions tab, record_id, flag and flag1 from the records
 * decide where and whether evidence can be submitted, and imgPath holds the chosen photos in slot
 * order.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.ApproveNameAdapter;
import com.example.xunda.adapter.ApproveQustionAdapter;
import com.example.xunda.adapter.ApproveRecordAdapter;
import com.example.xunda.adapter.ApproveStepAdapter;
import com.example.xunda.adapter.ExamInstallAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.ApproveDetailsData;
import com.example.xunda.model.ApproveDetailsInfo;
import com.example.xunda.model.ApproveRecordData;
import com.example.xunda.model.ApproveRecordInfo;
import com.example.xunda.model.CheckInfo;
import com.example.xunda.model.ExamWaitInfo;
import com.example.xunda.model.HttpResponse;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.ListViewForScrollView;
import com.example.xunda.uitls.MyListView;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.TakePictureManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//审核项目
public class ApproveProjectActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_inspect_name,tv_inspect_time,tv_inspect_company,tv_inspect_area,tv_pro_name,
            tv_person,tv_contract,tv_address,tv_require,tv_all,tv_approve,tv_submit, tv_contract_no;
    private LinearLayout ll_install,ll_submit,ll_approve,ll_evidence,ll_show;
    private MyListView listView;
    private ListViewForScrollView lv_type,lv_name,lv_question;
    private ImageView iv_camera_one, iv_camera_two, iv_camera_three;
    private EditText et_remark;
    private Button btn_back,btn_next,btn_submit;
    /**
     * Rebuilt every time the photo source popup opens, and set to null when its content is
     * touched, so each use must check for null first.
     */
    private PopupWindow pop; // 弹出窗口
    /**
     * Read from the starting intent's "id" extra in initData and sent as "rid" by getInfo,
     * getData, getRecord and upRecord; it is null if the extra is absent.
     */
    private String rid; //单据id
    /**
     * Null until a getData response with result 1 arrives. The questions tab click reads it to
     * rebuild the check list and to decide whether ll_show is visible.
     */
    private ApproveDetailsInfo detailsInfo;
    private ScrollView scrollView;
    /**
     * Replaced on every successful getRecord; only its first element drives record_id, flag and
     * flag1.
     */
    private ArrayList<ApproveRecordInfo> recordInfos;
    /**
     * Labels for the photo source popup; on selection, position 0 starts the camera and any other
     * position opens the album.
     */
    private String[] ue_array;
    private TakePictureManager pictureManager;
    /**
     * URI strings of attached photos in slot order: index 0 is drawn in iv_camera_one, 1 in
     * iv_camera_two, 2 in iv_camera_three, and index i is uploaded as img_(i+1). onClick uses its
     * size to decide whether tapping a slot deletes or adds.
     */
    private ArrayList<String> imgPath = new ArrayList<>(); //图片
    /**
     * flag is set when the first record's status is "2", and flag1 when its re_time is null; the
     * evidence box and submit button are shown only with both true. Nothing in this class sets
     * either back to false.
     */
    private boolean flag = false ,flag1 = false;
    /**
     * Id of the first record returned by getRecord, sent as "fid" by submit; it stays null until a
     * records response with at least one entry arrives.
     */
    private String record_id;
    /**
     * The reason dialog built by cancel; its two buttons close it through this field.
     */
    private Dialog dialog;

    /**
     * Asks for confirmation, then removes the photo at position from imgPath and redraws the slots
     * from what remains. Example: with three photos, deleting position 0 leaves two, so slot one
     * shows the former second photo, slot two the former third, and slot three is cleared back to
     * the add icon. Cancel does nothing.
     */
    private void deletePhoto(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete));
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        imgPath.remove(position);
                        // After removal the later paths shift down one index, so the remaining
                        // photos are redrawn into the earlier slots and the last occupied slot is
                        // cleared.
                        if (imgPath.size()==0){
                            // The drawable must be cleared because Glide loaded the photo as the
                            // view's image; the camera background only shows once that image is
                            // gone.
                            iv_camera_one.setImageDrawable(null);
                            iv_camera_one.setBackgroundResource(R.mipmap.camera);
                            // Slots two and three are hidden, so a new photo can only be added
                            // again through slot one.
                            iv_camera_two.setVisibility(View.GONE);
                            iv_camera_three.setVisibility(View.GONE);
                        }else if (imgPath.size()==1){
                            Glide.with(ApproveProjectActivity.this).load(Uri.parse(imgPath.get(0))).skipMemoryCache(true).into(iv_camera_one);
                            iv_camera_two.setImageDrawable(null);
                            iv_camera_three.setVisibility(View.GONE);
                            // Slot two stays visible but shows the add icon, so tapping it now
                            // (size 1 is below 2) opens the picker instead of deleting.
                            iv_camera_two.setBackgroundResource(R.mipmap.camera_add);
                        }else if (imgPath.size()==2){
                            Glide.with(ApproveProjectActivity.this).load(Uri.parse(imgPath.get(0))).skipMemoryCache(true).into(iv_camera_one);
                            Glide.with(ApproveProjectActivity.this).load(Uri.parse(imgPath.get(1))).skipMemoryCache(true).into(iv_camera_two);
                            iv_camera_three.setImageDrawable(null);
                            iv_camera_three.setBackgroundResource(R.mipmap.camera_add);
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * Fetches the report details with a GET and, when result is 1, fills the header fields and the
     * question, equipment and member lists, and stores detailsInfo for the questions tab. Any
     * other result leaves the screen as it was.
     */
    private void getData() {
        GetUtil getUtil = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int t, String content, String str) {
                ApproveDetailsData data = new ApproveDetailsData();
                Gson gson = new Gson();
                data = gson.fromJson(content, ApproveDetailsData.class);
                // With any result other than 1, detailsInfo stays null, so the questions tab later
                // shows an empty list.
                if (data.result==1)
                {
                    detailsInfo = data.getData();
                    tv_inspect_name.setText(detailsInfo.getUname());
                    tv_inspect_area.setText(detailsInfo.getU_area());
                    tv_inspect_company.setText(detailsInfo.getU_company());
                    tv_inspect_time.setText(detailsInfo.getAddtime());
                    tv_pro_name.setText(detailsInfo.getProject_name());
                    tv_person.setText(detailsInfo.getCompany());
                    // ty decides only the label beside the number: "1" picks the contract number
                    // label and any other value the mod number label; the number itself comes from
                    // getContract_no either way.
                    if (detailsInfo.getTy().equals("1")){
                        tv_contract_no.setText(getResources().getString(R.string.contract_no));
                    }else {
                        tv_contract_no.setText(getResources().getString(R.string.mod_no));
                    }
                    tv_contract.setText(detailsInfo.getContract_no());
                    tv_address.setText(detailsInfo.getAddress());
                    // lv_question is shared with the records tab; whichever of this callback,
                    // getRecord's callback or a tab click sets its adapter last decides what it
                    // shows.
                    ApproveQustionAdapter adapter = new ApproveQustionAdapter(ApproveProjectActivity.this,detailsInfo.getCheck_list());
                    lv_question.setAdapter(adapter);
                    ApproveStepAdapter approveStepAdapter = new ApproveStepAdapter(ApproveProjectActivity.this,detailsInfo.getEquip_list());
                    lv_type.setAdapter(approveStepAdapter);

                    // With a null or empty member list, lv_name keeps whatever visibility the
                    // layout gave it.
                    if (detailsInfo.getMember_list()!=null&&detailsInfo.getMember_list().size()>0)
                    {
                        lv_name.setVisibility(View.VISIBLE);
                        ApproveNameAdapter approveNameAdapter = new ApproveNameAdapter(ApproveProjectActivity.this,detailsInfo.getMember_list());
                        lv_name.setAdapter(approveNameAdapter);
                    }
                    // ll_show is shown only when has_role is exactly "1"; null or any other value
                    // hides it.
                    if (detailsInfo.getHas_role()!=null&&detailsInfo.getHas_role().equals("1"))
                        ll_show.setVisibility(View.VISIBLE);
                    else
                        ll_show.setVisibility(View.GONE);
                    scrollView.smoothScrollBy(0,0);
                }
            }

            @Override
            public void onHttpError(int t, int httpCode, String err) {

            }
        });

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("u_id", Data.u_id);
        params.put("pwd", Data.pwd);
        params.put("rid", rid);
        // Every request in this class picks lang the same way: "cn" only when Data.language is
        // "chinese", otherwise "en".
        if (Data.language.equals("chinese")) {
            params.put("lang", "cn");
        } else {
            params.put("lang", "en");
        }
        getUtil.Get("AppHandle-getReportInfo", params);
    }

    /**
     * Loads the exam percentages for the report with a POST, but only while NetUtils reports a
     * connection; otherwise it shows a network toast and sends nothing. The rid parameter shadows
     * the field, and initData passes the field's value.
     */
    private void getInfo(String rid) {
        if (NetUtils.isConnected(this)) {
            PostUtil postUtil = new PostUtil(this, new HttpCallback() {
                @Override
                public void onHttpSuccess(int t, String content, String str) {
                    Gson gson = new Gson();
                    ExamWaitInfo infoData;
                    HttpResponse<ExamWaitInfo> httpResponse = gson.fromJson(content, new TypeToken<HttpResponse<ExamWaitInfo>>(){}.getType());
                    // ll_install is shown only for result 1 with non-null data; every other
                    // success response hides it.
                    if (httpResponse.getResult()==1) {
                        infoData = httpResponse.getData();
                        if (infoData!=null) {
                            ll_install.setVisibility(View.VISIBLE);
                            tv_require.setText(infoData.getMust_percent()+"%");
                            tv_all.setText(infoData.getPass_percent()+"%");
                            // Compares the required percentage with the achieved one. Example:
                            // must 80 and pass 75 gives 80 > 75, so tv_all takes the same
                            // highlight color the tabs use. Must 80 and pass 80 is not greater, so
                            // it keeps the other color.
                            if (infoData.getMust_percent()>infoData.getPass_percent())
                            {
                                tv_all.setTextColor(Color.parseColor("#dc0000"));
                            }else {
                                tv_all.setTextColor(Color.parseColor("#FF0A9FEA"));
                            }
                            // The per-exam rows come from getExam_info and go into listView, not
                            // the shared lv_question.
                            ExamInstallAdapter adapter = new ExamInstallAdapter(ApproveProjectActivity.this, infoData.getExam_info());
                            listView.setAdapter(adapter);
                        }else {
                            ll_install.setVisibility(View.GONE);
                        }
                    }else {
                        ll_install.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onHttpError(int t, int httpCode, String err) {

                }
            });
            HashMap<String, String> params = new HashMap<>();
            params.put("u_id", Data.u_id);
            params.put("pwd", Data.pwd);
            params.put("rid", rid);
            if (Data.language.equals("chinese")) {
                params.put("lang", "cn");
            } else {
                params.put("lang", "en");
            }
            postUtil.Post("AppReport-getWaitForSubmitDetails", params);
        } else {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the report's processing records with a GET, shows them in lv_question, and derives
     * record_id, flag and flag1 from the first record. Only the records tab click calls it, and
     * its result arrives asynchronously.
     */
    private void getRecord() {
        GetUtil getUtil = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int t, String content, String str) {
                ApproveRecordData data = new ApproveRecordData();
                Gson gson = new Gson();
                data = gson.fromJson(content, ApproveRecordData.class);
                if (data.result==1)
                {
                    recordInfos = data.getData();
                    ApproveRecordAdapter adapter = new ApproveRecordAdapter(ApproveProjectActivity.this,recordInfos);
                    lv_question.setAdapter(adapter);

                    // get(0) needs a non-empty list, so an empty list stops here.
                    if (recordInfos.isEmpty())
                        return;
                    // Only the first record is inspected; later records never affect the flags or
                    // record_id.
                    if (recordInfos.get(0).getStatus().equals("2"))
                        flag = true;
                    // record_id is set whatever the status, so submit targets this record even
                    // when the evidence controls stay hidden.
                    record_id = recordInfos.get(0).getId();
                    if (recordInfos.get(0).getRe_time() == null)
                        flag1 = true;
                    // Because the flags are only ever raised, this shows the controls as soon as
                    // both have been set by any response so far.
                    if (flag && flag1)
                    {
                        ll_evidence.setVisibility(View.VISIBLE);
                        btn_submit.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onHttpError(int t, int httpCode, String err) {

            }
        });

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("u_id", Data.u_id);
        params.put("pwd", Data.pwd);
        params.put("rid", rid);
        if (Data.language.equals("chinese")) {
            params.put("lang", "cn");
        } else {
            params.put("lang", "en");
        }
        getUtil.Get("AppHandle-getProcessListForReport", params);
    }

    /**
     * Reads the report id, starts the exam and details requests, and wires all click handlers. It
     * must run after initUI, since every listener and callback uses the views found there.
     */
    private void initData() {
        rid = getIntent().getStringExtra("id");
        // getInfo and getData run independently; their callbacks may arrive in either order and
        // write to different views.
        getInfo(rid);
        getData();

        iv_camera_one.setOnClickListener(this);
        iv_camera_two.setOnClickListener(this);
        iv_camera_three.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // The questions tab. It restores the check list from detailsInfo and hides the evidence
        // controls. Before getData succeeds, detailsInfo is null and an empty list is shown.
        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<CheckInfo> checkInfos = new ArrayList<>();
                ll_submit.setBackgroundResource(R.mipmap.left);
                tv_submit.setTextColor(Color.parseColor("#ffffff"));
                ll_approve.setBackgroundResource(R.mipmap.phb_red_bk);
                tv_approve.setTextColor(Color.parseColor("#dc0000"));
                if (detailsInfo!=null&&detailsInfo.getCheck_list()!=null)
                {
                    checkInfos = detailsInfo.getCheck_list();
                }
                ApproveQustionAdapter adapter = new ApproveQustionAdapter(ApproveProjectActivity.this,checkInfos);
                lv_question.setAdapter(adapter);
                if (detailsInfo!=null&&detailsInfo.getHas_role()!=null&&detailsInfo.getHas_role().equals("1"))
                    ll_show.setVisibility(View.VISIBLE);
                else
                    ll_show.setVisibility(View.GONE);
                // On this tab the evidence controls are always hidden, even when both flags are
                // set.
                ll_evidence.setVisibility(View.GONE);
                btn_submit.setVisibility(View.GONE);
            }
        });

        // The records tab clears lv_question, swaps the tab colors, starts getRecord and hides
        // ll_show. The flag check below reads values left by an earlier getRecord response,
        // because the one just started has not returned yet. On the first tap both are still
        // false, and getRecord's callback shows the controls itself.
        ll_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<CheckInfo> checkInfos = new ArrayList<>();
                // An empty adapter is set first, so the questions leave the shared list before the
                // records arrive.
                ApproveQustionAdapter empty = new ApproveQustionAdapter(ApproveProjectActivity.this,checkInfos);
                lv_question.setAdapter(empty);
                ll_submit.setBackgroundResource(R.mipmap.left_bk);
                tv_submit.setTextColor(Color.parseColor("#dc0000"));
                ll_approve.setBackgroundResource(R.mipmap.right);
                tv_approve.setTextColor(Color.parseColor("#ffffff"));
                getRecord();
                ll_show.setVisibility(View.GONE);
                if (flag && flag1)
                {
                    ll_evidence.setVisibility(View.VISIBLE);
                    btn_submit.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Binds every view field and sets the title bar; the back area finishes the activity without
     * sending any request. It must run after setContentView, because findViewById searches that
     * layout.
     */
    private void initUI() {
        ((LinearLayout) findViewById(R.id.ll_title_go_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.select_site);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tv_inspect_name = (TextView) findViewById(R.id.tv_inspect_name);
        tv_inspect_time = (TextView) findViewById(R.id.tv_inspect_time);
        tv_inspect_company = (TextView) findViewById(R.id.tv_inspect_company);
        tv_inspect_area = (TextView) findViewById(R.id.tv_inspect_area);
        tv_pro_name = (TextView) findViewById(R.id.tv_pro_name);
        tv_person = (TextView) findViewById(R.id.tv_person);
        tv_contract_no = (TextView) findViewById(R.id.tv_contract_no);
        tv_contract = (TextView) findViewById(R.id.tv_contract);
        tv_address = (TextView) findViewById(R.id.tv_address);
        ll_install = (LinearLayout) findViewById(R.id.ll_install);
        tv_require = (TextView) findViewById(R.id.tv_require);
        tv_all = (TextView) findViewById(R.id.tv_all);
        listView = (MyListView) findViewById(R.id.listView);
        lv_type = (ListViewForScrollView) findViewById(R.id.lv_type);
        lv_name = (ListViewForScrollView) findViewById(R.id.lv_name);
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
     * popupWindowUE的弹出
     */
    private void popupWindow_ueUpReport(final int id) {
        // Builds a new full-screen popup listing photo sources for the slot whose view id is
        // passed. The id picks the array, which is the same photoType array for all three slots,
        // and on selection it decides which slot receives the picture.
        View popWindow = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = (ListView) popWindow.findViewById(R.id.lv_choice);
        // An id that matches none of the three slots leaves ue_array unchanged, which is null
        // before the first popup.
        switch (id) {
            case R.id.iv_camera_one:
                ue_array = this.getResources().getStringArray(R.array.photoType);
                break;
            case R.id.iv_camera_two:
                ue_array = this.getResources().getStringArray(R.array.photoType);
                break;
            case R.id.iv_camera_three:
                ue_array = this.getResources().getStringArray(R.array.photoType);
                break;
        }
        lv_choice.setAdapter(new PopupWindowAdapter(this, ue_array));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id_) {
                // Each branch starts the camera or the album and then sets the callback; the
                // result is later forwarded to pictureManager through onActivityResult.
                switch (id) {
                    case R.id.iv_camera_one:
                        if (position == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager
                                    .setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                        @Override
                                        public void successful(boolean isCompressed, File imgFile, Uri imgUri) {
                                            Glide.with(ApproveProjectActivity.this).load(imgUri).skipMemoryCache(true)
                                                    .into(iv_camera_one);
                                            // A photo in slot one reveals slot two. Slot two
                                            // likewise reveals slot three, and slot three reveals
                                            // nothing.
                                            iv_camera_two.setVisibility(View.VISIBLE);
                                            // The URI is appended to the end of imgPath, whichever
                                            // slot was tapped.
                                            imgPath.add(imgUri.toString());
                                        }

                                        @Override
                                        public void failed(int errorCode, List<String> deniedPermissions) {}
                                    });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager
                                    .setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                        @Override
                                        public void successful(boolean isCompressed, File imgFile, Uri imgUri) {

                                            Glide.with(ApproveProjectActivity.this).load(imgUri).skipMemoryCache(true)
                                                    .into(iv_camera_one);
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
                            pictureManager.startTakeWayByCarema();
                            pictureManager
                                    .setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                        @Override
                                        public void successful(boolean isCompressed, File imgFile, Uri imgUri) {
                                            Glide.with(ApproveProjectActivity.this).load(imgUri).skipMemoryCache(true)
                                                    .into(iv_camera_two);
                                            iv_camera_three.setVisibility(View.VISIBLE);
                                            imgPath.add(imgUri.toString());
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
                                        public void successful(boolean isCompressed, File imgFile, Uri imgUri) {
                                            Glide.with(ApproveProjectActivity.this).load(imgUri).skipMemoryCache(true)
                                                    .into(iv_camera_two);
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
                            pictureManager.startTakeWayByCarema();
                            pictureManager
                                    .setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                        @Override
                                        public void successful(boolean isCompressed, File imgFile, Uri imgUri) {
                                            Glide.with(ApproveProjectActivity.this).load(imgUri).skipMemoryCache(true)
                                                    .into(iv_camera_three);
                                            imgPath.add(imgUri.toString());
                                        }

                                        @Override
                                        public void failed(int errorCode, List<String> deniedPermissions) {

                                        }
                                    });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCompressed, File imgFile, Uri imgUri) {
                                    Glide.with(ApproveProjectActivity.this).load(imgUri).skipMemoryCache(true).into(iv_camera_three);
                                    imgPath.add(imgUri.toString());
                                }
                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {
                                }
                            });
                        }
                        break;
                }
                // The popup closes right after a choice, before the picture arrives.
                pop.dismiss();
            }
        });
        // MATCH_PARENT in both directions makes the content cover the window, so touches outside
        // the list reach popWindow's own touch listener.
        pop = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pop.update();
        pop.setTouchable(true);
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch continue to the popup's normal handling.
                return false;
            }
        });
        pop.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        pop.setBackgroundDrawable(dw);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                    // With pop null, the next slot tap in setPopupWindow_ueReport builds and shows
                    // a fresh popup instead of dismissing.
                    pop = null;
                }
                return false;
            }
        });
    }

    /**
     * Toggles the photo source popup for the tapped slot. If none is showing, it builds one for
     * that view's id and shows it at the bottom of that view's window; otherwise it dismisses the
     * open one.
     */
    private void setPopupWindow_ueReport(View views) {
        if (pop == null || !pop.isShowing()) {
            popupWindow_ueUpReport(views.getId());
            pop.showAtLocation(views, Gravity.BOTTOM, 0, 0);
        } else {
            pop.dismiss();
        }
    }

    /**
     * Posts the remark and all attached photos as evidence for record_id. Each photo becomes a
     * base64 string through Common.getBase64FromUrl. A result of 1 closes the screen, and the
     * server's msg is shown as a toast on every successful response.
     */
    private void submit() {
        PostUtil postUtil = new PostUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int t, String content, String str) {
                JsonSubmitData submitData = new JsonSubmitData();
                Gson gson = new Gson();
                submitData = gson.fromJson(content, JsonSubmitData.class);
                if (submitData.result==1) {
                    finish();
                }
                // The toast also runs after finish(), using the activity as its context.
                Toast.makeText(ApproveProjectActivity.this, submitData.msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onHttpError(int t, int httpCode, String err) {

            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", Data.u_id);
        params.put("pwd", Data.pwd);
        // fid is record_id, the first record's id from getRecord, not the report id.
        params.put("fid", record_id);
        params.put("content", et_remark.getText().toString());
        // Keys follow imgPath order. Example: two photos send img_1 for imgPath[0] and img_2 for
        // imgPath[1]; with no photos, no img_ key is sent.
        for (int i = 0; i < imgPath.size(); i++) {
            params.put("img_" + String.valueOf(i + 1), Common.getBase64FromUrl(imgPath.get(i)));
        }
        if (Data.language.equals("chinese")) {
            params.put("lang", "cn");
        } else {
            params.put("lang", "en");
        }
        postUtil.Post("AppHandle-submitReportEvidence", params);
    }

    /**
     * Changes the report's state with a POST. btn_next sends state "1" with empty content, and the
     * reason dialog sends "2" with the typed reason. On result 1 it opens MainActivityAZ and
     * finishes this screen; the server's msg is shown either way.
     */
    private void upRecord(String state,String content) {
        PostUtil postUtil = new PostUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int t, String content, String str) {
                JsonSubmitData submitData = new JsonSubmitData();
                Gson gson = new Gson();
                submitData = gson.fromJson(content, JsonSubmitData.class);
                if (submitData.result==1) {
                    Intent intent = new Intent(ApproveProjectActivity.this,MainActivityAZ.class);
                    startActivity(intent);
                    finish();
                }
                Toast.makeText(ApproveProjectActivity.this, submitData.msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onHttpError(int t, int httpCode, String err) {

            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", Data.u_id);
        params.put("pwd", Data.pwd);
        params.put("rid", rid);
        params.put("state", state);
        params.put("content", content);
        if (Data.language.equals("chinese")) {
            params.put("lang", "cn");
        } else {
            params.put("lang", "en");
        }
        postUtil.Post("AppHandle-modStateReport", params);
    }

    /**
     * Shows a dialog asking for a reason, which can't be closed by back or by an outside touch,
     * only by its two text buttons. Confirm with blank or whitespace-only text shows a prompt and
     * keeps the dialog open; otherwise it sends the text to upRecord as state "2" and closes.
     */
    public void cancel(){
        dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(
                R.layout.price_dialog, null);
        final EditText et_price = (EditText) view.findViewById(R.id.et_price);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tv_concer = (TextView) view.findViewById(R.id.tv_concer);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_price.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(ApproveProjectActivity.this, R.string.input_reason, Toast.LENGTH_SHORT).show();
                }else {
                    // The reason is sent as typed, without trimming; trim is used only for the
                    // emptiness check.
                    upRecord("2",et_price.getText().toString());
                    if (dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                }
            }
        });

        tv_concer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(view, param);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Forwards every activity result, whatever its request code, to pictureManager after the base
     * handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Each photo slot deletes when it already holds a photo and otherwise opens the source popup.
     * Example: with one photo, slot one (size 1 >= 1) asks to delete index 0, while slot two (1 <
     * 2) opens the popup. btn_back opens the reason dialog, btn_next sends state "1" at once, and
     * btn_submit needs a remark or at least one photo.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_camera_one:
                if (imgPath.size()>=1)
                {
                    deletePhoto(0);
                }else {
                    setPopupWindow_ueReport(iv_camera_one);
                }
                break;
            case R.id.iv_camera_two:
                if (imgPath.size()>=2)
                {
                    deletePhoto(1);
                }else {
                    setPopupWindow_ueReport(iv_camera_two);
                }
                break;
            case R.id.iv_camera_three:
                if (imgPath.size()>=3)
                {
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
                // Only an empty remark with no photos is refused; a remark of spaces alone passes,
                // because this check does not trim.
                if (et_remark.getText().toString().isEmpty()&&imgPath.size()==0)
                {
                    Toast.makeText(this, R.string.evidence_, Toast.LENGTH_SHORT).show();
                }else {
                    submit();
                }
                break;
        }
    }

    /**
     * The order matters: pictureManager must exist before any slot tap, and initUI must bind the
     * views before initData attaches listeners and starts requests whose callbacks write to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_project);
        pictureManager = new TakePictureManager(this);
        initUI();
        initData();
    }

    /**
     * Passes every permission result on to pictureManager after the base handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
