/*
 * Collects the closing part of a safety observation (a summary text, up to six photos and an
 * optional list of observed persons) and keeps each value in the shared Data.observeData record,
 * so this screen and later visits see the same state. Photo slots appear one at a time. Tapping an
 * empty slot opens a popup to choose camera or album through TakePictureManager, and tapping a
 * filled slot asks to delete it. submit() checks the input, builds a form from Data.observeData
 * and posts it with PostUtil. If the server accepts it and nogo is 1, upload() sends each selected
 * violation item in its own OkHttp request, chained through the Handler, and then returns to
 * MainActivityAZ.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.adapter.AddObserveAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.model.ObservePersonInfo;
import com.example.xunda.model.ToolsInfo;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.MyListView;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.ProgressHelper;
import com.example.xunda.uitls.ProgressUIListener;
import com.example.xunda.uitls.TakePictureManager;
import com.example.xunda.widget.MaxLengthList;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*
* 安全巡查结束页
* */
public class SafetyObserveEndActivity extends BaseActivity implements View.OnClickListener,ListItemClickHelp{

    /**
     * Every edit is copied into Data.observeData.summary by the TextWatcher in initEvent, and
     * submit reads that field rather than this view.
     */
    private EditText et_summary;
    private TextView tv_target;
    private ImageView iv_one;
    private ImageView iv_two;
    private ImageView iv_three;
    private ImageView iv_four;
    private ImageView iv_five;
    private ImageView iv_six;

    private MyListView lv_list;
    /**
     * Its visibility is switched at the point where the other steps switch the next ImageView, so
     * it stands in for iv_four when the fourth slot is shown or hidden.
     */
    private LinearLayout ll_four;

    /**
     * Set back to null after a choice or an outside touch, so popupWindow_config builds a new
     * popup on the next tap.
     */
    private PopupWindow popupWindow; //弹窗

    private TakePictureManager pictureManager; //拍照管理类
    /**
     * Local copy of the photo URI strings, changed together with Data.observeData.summary_img so
     * both keep the same order; index i belongs to slot i+1, and initUI caps it at six.
     */
    private MaxLengthList<String> list = new MaxLengthList<>();
    /**
     * Choice strings of the popup built last; the item click reads the picked text from here by
     * position.
     */
    private String[] array;
    private int num;
    private AddObserveAdapter adapter;
    /**
     * Request code for AddObserveActivity, matched in onActivityResult.
     */
    public static final int ADD_OBSERVER = 121; //添加观察
    /**
     * When Data.observeData.person_list is non-null, initData replaces this with that same list
     * object, so removals here also change the shared record.
     */
    private ArrayList<ObservePersonInfo> personList = new ArrayList<>();
    /**
     * Index of the next violation item to upload, which also equals the number of items already
     * answered; submit resets it to 0 before each chain starts.
     */
    private int changeNums = 0;
    private Dialog dialog;
    /**
     * These views are assigned only in showDialog, and upload's progress listener writes to them,
     * so showDialog has to run before upload, as submit does.
     */
    private TextView tv_all,tv_speed,tv_show; //进度显示
    private ProgressBar pb_progress; //显示上传进度
    /**
     * Filled in submit's success callback with the nogo items whose selected flag is set, in list
     * order; upload sends them one by one.
     */
    private ArrayList<ToolsInfo> submit_list = new ArrayList<>();
    /**
     * Taken from the data field of the first submit response and sent with every follow-up upload
     * request.
     */
    private String oid; //上传文件必须要的id
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler is created with the activity on the main thread, and the OkHttp
            // callbacks post here to reach it: 1 sends the next item, 2 shows the failure toast, 3
            // shows the success toast.
            switch (msg.what){
                case 1:
                    // By this point onResponse has already increased changeNums, so this call
                    // sends the following item.
                    upload();
                    break;
                case 2:
                    Toast.makeText(SafetyObserveEndActivity.this, R.string.tjsb, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(SafetyObserveEndActivity.this, R.string.tjcg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Connect and read timeouts are 300 s and the write timeout is 600 s; each upload body carries
     * Base64 image strings and can be large.
     */
    OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(600, TimeUnit.SECONDS)
            .build();

    /**
     * One shared request builder that every upload() call reuses; its url and POST body are set
     * again before each build().
     */
    Request.Builder builder = new Request.Builder();



    //删除图片
    private void deletePhoto(final int position){
        // Confirmation dialog; only the positive button changes any state, and cancel does
        // nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete);
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(R.string.determine,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the same index from both lists so they stay aligned. Later photos shift
                // one slot to the left, so the branches below reload the remaining images from the
                // first slot.
                list.remove(position);
                Data.observeData.summary_img.remove(position);
                // Branches on the new size n: slots 1..n reload list items, slot n+1 is cleared
                // and shows a placeholder (camera for the first slot, camera_add for the others),
                // and slot n+2 is hidden. Example: with four photos, deleting index 1 leaves n=3,
                // so slots 1–3 show items 0–2, iv_four becomes the add placeholder and iv_five is
                // hidden. No branch is needed for six because a removal always leaves at most
                // five.
                if (list.size() == 0){
                    iv_one.setImageDrawable(null);
                    iv_one.setBackgroundResource(R.mipmap.camera);
                    iv_two.setVisibility(View.GONE);
                }else if (list.size() == 1){
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(0)).into(iv_one);
                    iv_two.setImageDrawable(null);
                    iv_three.setVisibility(View.GONE);
                    iv_two.setBackgroundResource(R.mipmap.camera_add);
                }else if (list.size() == 2){
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(0)).into(iv_one);
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(1)).into(iv_two);
                    iv_three.setImageDrawable(null);
                    iv_three.setBackgroundResource(R.mipmap.camera_add);
                    // At n=2 the hidden slot is the fourth one, which is hidden through its
                    // ll_four row.
                    ll_four.setVisibility(View.GONE);
                }else if (list.size() == 3){
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(0)).into(iv_one);
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(1)).into(iv_two);
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(2)).into(iv_three);
                    iv_four.setImageDrawable(null);
                    iv_four.setBackgroundResource(R.mipmap.camera_add);
                    iv_five.setVisibility(View.GONE);
                }else if (list.size() == 4){
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(0)).into(iv_one);
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(1)).into(iv_two);
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(2)).into(iv_three);
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(3)).into(iv_four);
                    iv_five.setImageDrawable(null);
                    iv_five.setBackgroundResource(R.mipmap.camera_add);
                    iv_six.setVisibility(View.GONE);
                }else if (list.size() == 5){
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(0)).into(iv_one);
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(1)).into(iv_two);
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(2)).into(iv_three);
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(3)).into(iv_four);
                    Glide.with(SafetyObserveEndActivity.this).load(list.get(4)).into(iv_five);
                    iv_six.setImageDrawable(null);
                    iv_six.setBackgroundResource(R.mipmap.camera_add);
                }
            }
        });
        builder.setNegativeButton(R.string.cancle,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }


    /**
     * Rebuilds the screen from Data.observeData so that earlier input reappears. It uses the views
     * found in initUI, which onCreate calls first.
     */
    private void initData() {
        if (Data.observeData.summary != null){
            et_summary.setText(Data.observeData.summary);
        }
        // Copies the stored URIs into list so indices match, then for n photos makes slots 1..n+1
        // visible with the first n filled, leaving the next empty slot ready; at six all slots are
        // visible and filled. Example: n=3 shows iv_two, iv_three and ll_four, with images in the
        // first three.
        if (Data.observeData.summary_img != null && Data.observeData.summary_img.size() > 0){
            list.addAll(Data.observeData.summary_img);
            if (Data.observeData.summary_img.size() == 1){
                Glide.with(this).load(Data.observeData.summary_img.get(0)).into(iv_one);
                iv_two.setVisibility(View.VISIBLE);
            }else if (Data.observeData.summary_img.size() == 2){
                iv_two.setVisibility(View.VISIBLE);
                iv_three.setVisibility(View.VISIBLE);
                Glide.with(this).load(Data.observeData.summary_img.get(0)).into(iv_one);
                Glide.with(this).load(Data.observeData.summary_img.get(1)).into(iv_two);
            }else if (Data.observeData.summary_img.size() == 3){
                iv_two.setVisibility(View.VISIBLE);
                iv_three.setVisibility(View.VISIBLE);
                ll_four.setVisibility(View.VISIBLE);
                Glide.with(this).load(Data.observeData.summary_img.get(0)).into(iv_one);
                Glide.with(this).load(Data.observeData.summary_img.get(1)).into(iv_two);
                Glide.with(this).load(Data.observeData.summary_img.get(2)).into(iv_three);
            }else if (Data.observeData.summary_img.size() == 4){
                iv_two.setVisibility(View.VISIBLE);
                iv_three.setVisibility(View.VISIBLE);
                ll_four.setVisibility(View.VISIBLE);
                iv_five.setVisibility(View.VISIBLE);
                Glide.with(this).load(Data.observeData.summary_img.get(0)).into(iv_one);
                Glide.with(this).load(Data.observeData.summary_img.get(1)).into(iv_two);
                Glide.with(this).load(Data.observeData.summary_img.get(2)).into(iv_three);
                Glide.with(this).load(Data.observeData.summary_img.get(3)).into(iv_four);

            }else if (Data.observeData.summary_img.size() == 5){
                iv_two.setVisibility(View.VISIBLE);
                iv_three.setVisibility(View.VISIBLE);
                ll_four.setVisibility(View.VISIBLE);
                iv_five.setVisibility(View.VISIBLE);
                iv_six.setVisibility(View.VISIBLE);
                Glide.with(this).load(Data.observeData.summary_img.get(0)).into(iv_one);
                Glide.with(this).load(Data.observeData.summary_img.get(1)).into(iv_two);
                Glide.with(this).load(Data.observeData.summary_img.get(2)).into(iv_three);
                Glide.with(this).load(Data.observeData.summary_img.get(3)).into(iv_four);
                Glide.with(this).load(Data.observeData.summary_img.get(4)).into(iv_five);

            }else if (Data.observeData.summary_img.size() == 6){
                iv_two.setVisibility(View.VISIBLE);
                iv_three.setVisibility(View.VISIBLE);
                ll_four.setVisibility(View.VISIBLE);
                iv_five.setVisibility(View.VISIBLE);
                iv_six.setVisibility(View.VISIBLE);
                Glide.with(this).load(Data.observeData.summary_img.get(0)).into(iv_one);
                Glide.with(this).load(Data.observeData.summary_img.get(1)).into(iv_two);
                Glide.with(this).load(Data.observeData.summary_img.get(2)).into(iv_three);
                Glide.with(this).load(Data.observeData.summary_img.get(3)).into(iv_four);
                Glide.with(this).load(Data.observeData.summary_img.get(4)).into(iv_five);
                Glide.with(this).load(Data.observeData.summary_img.get(5)).into(iv_six);
            }
        }

        // Only has_person 1 changes the layout here; otherwise the list and target text keep their
        // layout defaults.
        if (Data.observeData.has_person == 1){
            lv_list.setVisibility(View.VISIBLE);
            tv_target.setText(R.string.yes);
        }
        if (Data.observeData.person_list!=null){
            // Assigned by reference, so the adapter, this activity and Data.observeData share one
            // list while it is non-null.
            personList = Data.observeData.person_list;
        }
        // The activity passes itself as the ListItemClickHelp, so row clicks reach onItemClick,
        // which removes that person.
        adapter = new AddObserveAdapter(this, personList, this);
        lv_list.setAdapter(adapter);
        //在listview后面添加一个布局文件
        View view2 = getLayoutInflater().inflate(R.layout.safety_observe_add, null);
        Button btn_add = view2.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SafetyObserveEndActivity.this, AddObserveActivity.class);
                startActivityForResult(intent, ADD_OBSERVER);
            }
        });
        lv_list.addFooterView(view2);
    }

    private void initEvent() {
        // All six slots, the target row and the submit button route to onClick, which branches on
        // the view id.
        iv_one.setOnClickListener(this);
        iv_two.setOnClickListener(this);
        iv_three.setOnClickListener(this);
        iv_four.setOnClickListener(this);
        iv_five.setOnClickListener(this);
        iv_six.setOnClickListener(this);
        findViewById(R.id.ll_target).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        et_summary.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Data.observeData.summary = s.toString();
            }
        });
    }

    //popupWindow的相关配置
    private void initPopupWindow(final int id){
        // Builds a new popup for the tapped view; id selects the choice array and decides what a
        // pick does.
        View conentView = LayoutInflater.from(SafetyObserveEndActivity.this).inflate(
                R.layout.popupwindow_choice_item_two, null);
        ListView listview = (ListView) conentView
                .findViewById(R.id.lv_choice);
        // The target row gets the yesOrNo array. Any photo slot gets photoType, where position 0
        // leads to the camera in setPic and every other position leads to the album.
        if (id == R.id.ll_target){
            array = getResources().getStringArray(R.array.yesOrNo);
        }else {
            array = getResources().getStringArray(R.array.photoType);
        }
        PopupWindowAdapter adapter = new PopupWindowAdapter(this, array);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                switch (id){
                    case R.id.ll_target:
                        tv_target.setText(array[position]);
                        // Position 0 hides the person list and stores has_person 0, and any other
                        // position shows it and stores 1. person_list itself is left unchanged,
                        // and submit sends people only when has_person is 1.
                        if (position == 0){
                            lv_list.setVisibility(View.GONE);
                            Data.observeData.has_person = 0;
                        }else {
                            lv_list.setVisibility(View.VISIBLE);
                            Data.observeData.has_person = 1;
                        }
                        break;
                    // All six slot cases do the same thing; the id is passed on so the picture
                    // callback knows which slot to fill.
                    case R.id.iv_one:
                        setPic(position,id);
                        break;
                    case R.id.iv_two:
                        setPic(position,id);
                        break;
                    case R.id.iv_three:
                        setPic(position,id);
                        break;
                    case R.id.iv_four:
                        setPic(position,id);
                        break;
                    case R.id.iv_five:
                        setPic(position,id);
                        break;
                    case R.id.iv_six:
                        setPic(position,id);
                        break;

                }
                // Closes and drops the popup after any choice, so the next tap builds a new one.
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        // The popup fills the whole window. Its content view's touch listener below closes it when
        // a touch is not consumed by the list.
        popupWindow = new PopupWindow(conentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.update();

        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
        // Returning false leaves touch handling to the popup itself.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
         popupWindow.setFocusable(true);
         // This ColorDrawable becomes the popup's background behind the list.
         ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
         popupWindow.setBackgroundDrawable(dw);
        // These input settings let an on-screen keyboard resize the popup window.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        conentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch that reaches the content view closes the popup; returning false lets
                // the event continue.
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

    }

    private void initUI() {
        // Both photo lists get the same cap of six. Data.observeData.summary_img is dereferenced
        // here, so it must already exist when this screen opens.
        list.setMaxLength(6);
        Data.observeData.summary_img.setMaxLength(6);
        // Permission and activity results are forwarded to this manager in
        // onRequestPermissionsResult and onActivityResult, which is how its picture callbacks get
        // triggered.
        pictureManager = new TakePictureManager(this);
        LinearLayout ll_return = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns without submitting, but everything entered so far is already in
                // Data.observeData.
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title_name)).setText(R.string.observe_oto);
        tv_target = (TextView)findViewById(R.id.tv_target);
        lv_list = (MyListView)findViewById(R.id.lv_list);
        et_summary = (EditText)findViewById(R.id.et_summary);
        iv_one = (ImageView)findViewById(R.id.iv_one);
        iv_two = (ImageView)findViewById(R.id.iv_two);
        iv_three = (ImageView)findViewById(R.id.iv_three);
        ll_four = (LinearLayout) findViewById(R.id.ll_four);
        iv_four = (ImageView)findViewById(R.id.iv_four);
        iv_five = (ImageView)findViewById(R.id.iv_five);
        iv_six = (ImageView)findViewById(R.id.iv_six);
    }

    private void popupWindow_config(View view){
        // Works as a toggle: a popup that is showing is dismissed, otherwise a new one is built
        // for this view and shown at the bottom.
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }else {
            initPopupWindow(view.getId());
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    //显示照片
    private void setPic(final int position,final int id){
        // Position 0 starts the camera and any other position opens the album. The listener is set
        // right after the start call, and the result arrives later through onActivityResult
        // forwarding.
        if (position == 0){
            pictureManager.startTakeWayByCarema();
            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                @Override
                public void successful(boolean b, File imgFile, Uri imgUri) {
                    // Each case shows the image in the tapped slot, reveals the next slot and
                    // appends the URI string to both lists. Later slots stay hidden until the one
                    // before them is filled, so the tapped empty slot is the one after the last
                    // photo and append order matches slot order.
                    switch (id){
                        case R.id.iv_one:
                            // skipMemoryCache(true) makes Glide load the image without using its
                            // in-memory cache.
                            Glide.with(SafetyObserveEndActivity.this).load(imgUri).skipMemoryCache(true).into(iv_one);
                            iv_two.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            Data.observeData.summary_img.add(imgUri.toString());
                            break;
                        case R.id.iv_two:
                            Glide.with(SafetyObserveEndActivity.this).load(imgUri).skipMemoryCache(true).into(iv_two);
                            iv_three.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            Data.observeData.summary_img.add(imgUri.toString());
                            break;
                        case R.id.iv_three:
                            Glide.with(SafetyObserveEndActivity.this).load(imgUri).skipMemoryCache(true).into(iv_three);
                            ll_four.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            Data.observeData.summary_img.add(imgUri.toString());

                            break;
                        case R.id.iv_four:
                            Glide.with(SafetyObserveEndActivity.this).load(imgUri).skipMemoryCache(true).into(iv_four);
                            iv_five.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            Data.observeData.summary_img.add(imgUri.toString());

                            break;
                        case R.id.iv_five:
                            Glide.with(SafetyObserveEndActivity.this).load(imgUri).skipMemoryCache(true).into(iv_five);
                            iv_six.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            Data.observeData.summary_img.add(imgUri.toString());

                            break;
                        // The sixth slot is the last one, so nothing further is revealed.
                        case R.id.iv_six:
                            Glide.with(SafetyObserveEndActivity.this).load(imgUri).skipMemoryCache(true).into(iv_six);
                            list.add(imgUri.toString());
                            Data.observeData.summary_img.add(imgUri.toString());

                            break;
                    }
                }

                // A failed or denied pick is ignored, and neither list changes.
                @Override
                public void failed(int errorType, List<String> deniedPermissions) {

                }
            });
        }else {
            pictureManager.startTakeWayByAlbum();
            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                @Override
                public void successful(boolean b, File imgFile, Uri imgUri) {
                    // Same slot handling as in the camera branch.
                    switch (id){
                        case R.id.iv_one:
                            Glide.with(SafetyObserveEndActivity.this).load(imgUri).skipMemoryCache(true).into(iv_one);
                            iv_two.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            Data.observeData.summary_img.add(imgUri.toString());

                            break;
                        case R.id.iv_two:
                            Glide.with(SafetyObserveEndActivity.this).load(imgUri).skipMemoryCache(true).into(iv_two);
                            iv_three.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            Data.observeData.summary_img.add(imgUri.toString());

                            break;
                        case R.id.iv_three:
                            Glide.with(SafetyObserveEndActivity.this).load(imgUri).skipMemoryCache(true).into(iv_three);
                            ll_four.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            Data.observeData.summary_img.add(imgUri.toString());

                            break;
                        case R.id.iv_four:
                            Glide.with(SafetyObserveEndActivity.this).load(imgUri).skipMemoryCache(true).into(iv_four);
                            iv_five.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            Data.observeData.summary_img.add(imgUri.toString());

                            break;
                        case R.id.iv_five:
                            Glide.with(SafetyObserveEndActivity.this).load(imgUri).skipMemoryCache(true).into(iv_five);
                            iv_six.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            Data.observeData.summary_img.add(imgUri.toString());

                            break;
                        case R.id.iv_six:
                            Glide.with(SafetyObserveEndActivity.this).load(imgUri).skipMemoryCache(true).into(iv_six);
                            list.add(imgUri.toString());
                            Data.observeData.summary_img.add(imgUri.toString());

                            break;
                    }
                }

                @Override
                public void failed(int errorType, List<String> deniedPermissions) {

                }
            });
        }
    }

    /*
    * 提交数据
    * */
    private void submit() {
        // Three checks happen in order: at least three summary photos, then at least one person
        // when has_person is 1. A request is built and posted only if both pass.
        if (Data.observeData.summary_img == null || Data.observeData.summary_img.size() < 3){
            Toast.makeText(this, R.string.observe_photo_tips, Toast.LENGTH_SHORT).show();
        }else if (Data.observeData.has_person == 1 && (Data.observeData.person_list == null || Data.observeData.person_list.size() == 0)){
            Toast.makeText(this, R.string.gcdx_hint, Toast.LENGTH_SHORT).show();
        }else {
            PostUtil postUtil = new PostUtil(this, new HttpCallback() {
                @Override
                public void onHttpSuccess(int code, String json, String tags) {
                    // The response is parsed into JsonSubmitData, and a result of 1 counts as
                    // accepted.
                    Log.e("zy", "onHttpSuccess: " + json);
                    Gson gson = new Gson();
                    JsonSubmitData jsonForm = gson.fromJson(json, JsonSubmitData.class);
                    if (jsonForm.result == 1){
                        if (Data.observeData.nogo == 1){
                            // With nogo 1 the returned data is the oid that every follow-up upload
                            // needs. The dialog is created before upload because the progress
                            // listener writes to its views.
                            oid = jsonForm.getData();
                            showDialog();
                            //如果要上传图片，先获取选中的违规项
                            submit_list.clear();
                            changeNums = 0;
                            for (int i=0;i<Data.observeData.nogo_list.size();i++){
                                if (Data.observeData.nogo_list.get(i).isIs_selected()){
                                    submit_list.add(Data.observeData.nogo_list.get(i));
                                }
                            }
                            // Starts the upload chain; the success toast and the move to
                            // MainActivityAZ then happen in upload's last response.
                            upload();
                        }else {
                            // With nogo other than 1 this single request finishes the submission,
                            // so the screen moves to MainActivityAZ with the extra "ok".
                            Toast.makeText(SafetyObserveEndActivity.this, R.string.tjcg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(SafetyObserveEndActivity.this, MainActivityAZ.class);
                            intent.putExtra("ok","ok");
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                // Errors get no handling here beyond whatever PostUtil does itself.
                @Override
                public void onHttpError(int code, int errorCode, String tags) {
                }
            });
            // LinkedHashMap keeps the insertion order of the form fields, and the log loop below
            // follows that order.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("pid", Data.observeData.pro_id);
            params.put("business", Data.observeData.business_type_name);
            params.put("far", String.valueOf(Data.observeData.far));
            params.put("notice", String.valueOf(Data.observeData.notice));
            params.put("ngfe", String.valueOf(Data.observeData.ngfe));
            // ngfe 1: the selected entries are joined with "、". The last list entry adds its
            // content instead of its name. Example: A, B, C with A and C selected gives "A、"
            // followed by C's content and "、", and the final separator is then cut off.
            if (Data.observeData.ngfe == 1){ //无计划无流程
                StringBuilder stringBuilder = new StringBuilder();
                for (int i=0;i<Data.observeData.ngfe_list.size();i++){
                    if (Data.observeData.ngfe_list.get(i).isIs_selected()){  //把选中的拼接起来
                        if (i == Data.observeData.ngfe_list.size() -1){
                            stringBuilder.append(Data.observeData.ngfe_list.get(i).getContent()).append("、");
                        }else {
                            stringBuilder.append(Data.observeData.ngfe_list.get(i).getName()).append("、");
                        }
                    }
                }
                params.put("ngfe_list", stringBuilder.substring(0,stringBuilder.length()-1));
                params.put("ngfe_active", String.valueOf(Data.observeData.ngfe_active));
            // ngfe_active_opinion is sent only when ngfe_active is 0.
            if (Data.observeData.ngfe_active == 0){ //否的情况存在
                params.put("ngfe_active_opinion", Data.observeData.ngfe_active_opinion);
            }
            }else { // 有完善的计划流程
                // Other ngfe values: app_list is joined with the same rule, where the last entry
                // contributes its content.
                StringBuilder stringBuilder = new StringBuilder();
                for (int i=0;i<Data.observeData.app_list.size();i++){
                    if (Data.observeData.app_list.get(i).isIs_selected()){  //把选中的拼接起来
                        if (i == Data.observeData.app_list.size() -1){
                            stringBuilder.append(Data.observeData.app_list.get(i).getContent()).append("、");
                        }else {
                            stringBuilder.append(Data.observeData.app_list.get(i).getName()).append("、");
                        }
                    }
                }
                params.put("app_list", stringBuilder.substring(0,stringBuilder.length()-1));
                params.put("nogo", String.valueOf(Data.observeData.nogo));
                // nogo 1 sends only punish here; the violation details and images go out
                // afterwards, one item per request, in upload.
                if (Data.observeData.nogo == 1){ //有违规 （公共项\进行\未进行）
                    params.put("punish", Data.observeData.punish);
                }else {
                    // Without nogo, view_violation 1 adds the text, the violation pictures as
                    // Base64 fields violation_pic_1, violation_pic_2, and so on, and has_punish,
                    // plus punish when has_punish is 1.
                    params.put("view_violation", String.valueOf(Data.observeData.view_violation));
                    if (Data.observeData.view_violation == 1){//有不安全的行为或不良坏境
                        if (Data.observeData.violation_txt != null){
                            params.put("violation_txt", Data.observeData.violation_txt);
                        }
                        if (Data.observeData.violation_img != null && Data.observeData.violation_img.size() > 0){
                            for (int i=0;i<Data.observeData.violation_img.size();i++){
                                params.put("violation_pic_"+(i+1), Common.getBase64FromUrl(Data.observeData.violation_img.get(i)));
                            }
                        }
                        params.put("has_punish", String.valueOf(Data.observeData.has_punish));
                        if (Data.observeData.has_punish == 1){ //要对员工进行处罚
                            params.put("punish",Data.observeData.punish);
                        }
                    }
                }
            }
            if (Data.observeData.has_person == 1){
                StringBuilder sb = new StringBuilder();
                StringBuilder allId = new StringBuilder();
                // Each person becomes "company-s-tname-s-X-zx-", where X is getNo for ty 1 and
                // getIdc for ty 2. Any other ty writes an empty company and an empty X, and every
                // person's id is joined with ";".
                for (int i=0;i<Data.observeData.person_list.size();i++){
                    if (Data.observeData.person_list.get(i).getTy() == 1){
                        sb.append(Data.observeData.person_list.get(i).getCompany()).append("-s-")
                                .append(Data.observeData.person_list.get(i).getTname()).append("-s-")
                                .append(Data.observeData.person_list.get(i).getNo()).append("-zx-");
                        allId.append(Data.observeData.person_list.get(i).getId()).append(";");
                    }else  if (Data.observeData.person_list.get(i).getTy() == 2){
                        sb.append(Data.observeData.person_list.get(i).getCompany()).append("-s-")
                                .append(Data.observeData.person_list.get(i).getTname()).append("-s-")
                                .append(Data.observeData.person_list.get(i).getIdc()).append("-zx-");
                        allId.append(Data.observeData.person_list.get(i).getId()).append(";");
                    }else {
                        sb.append("-s-").append(Data.observeData.person_list.get(i).getTname()).append("-s-").append("-zx-");
                        allId.append(Data.observeData.person_list.get(i).getId()).append(";");
                    }
                }
                // Cuts the trailing "-zx-" (4 chars) and the trailing ";". Example: a ty 1 person
                // (C1, T1, N1, id 5) and a ty 3 person (T2, id 9) give people
                // "C1-s-T1-s-N1-zx--s-T2-s-" and people_uid "5;9".
                params.put("people",sb.substring(0,sb.length() - 4));
                params.put("people_uid",allId.substring(0,allId.length() - 1));
            }
            if (Data.observeData.summary != null){
                params.put("summary", Data.observeData.summary);
            }
            // Summary photos become pic_1..pic_n, each the Base64 text Common.getBase64FromUrl
            // returns for that URI.
            if (Data.observeData.summary_img!=null && Data.observeData.summary_img.size()>0){
                for (int i=0;i<Data.observeData.summary_img.size();i++){
                    params.put("pic_"+(i+1), Common.getBase64FromUrl(Data.observeData.summary_img.get(i)));
                }
            }
            // Data.language "chinese" selects lang=cn and any other value selects lang=en; u_id
            // and pwd go in the query string.
            if (Data.language.equals("chinese")){
                postUtil.Post("AppOtO-upOtO?lang=cn&u_id="+ Data.u_id+"&pwd="+Data.pwd,params);
            }else {
                postUtil.Post("AppOtO-upOtO?lang=en&u_id="+Data.u_id+"&pwd="+Data.pwd,params);
            }
            // Logs every form field under its key.
            for (Map.Entry<String, String> key : params.entrySet()) {
                Log.e(key.getKey(),key.getValue());
            }
        }
    }

    /**
     * Sends one selected violation item per call, chosen by changeNums; the next call is triggered
     * from onResponse through the Handler.
     */
    private void upload() {
        String url;
        if (Data.language.equals("chinese")){
            url= Common.apiUri +"AppOtO-upOtOHasNogo?lang=cn&u_id="+ Data.u_id+"&pwd="+Data.pwd;
        }else {
            url= Common.apiUri +"AppOtO-upOtOHasNogo?lang=en&u_id="+Data.u_id+"&pwd="+Data.pwd;
        }
        // Sets the shared builder's URL again on every call, together with the body below.
        builder.url(url);
        // Once changeNums reaches the size of submit_list, nothing is sent.
        if (changeNums < submit_list.size()){
            FormBody.Builder builder1 = new FormBody.Builder();
            // Field numbers are 1-based and match morder. Example: changeNums 0 sends morder "1",
            // nogo_id_1, evidence_1 when content is non-null, and answer_1_img_1, answer_1_img_2,
            // and so on, one per image path.
            builder1.add("oid",oid); // 流程表ID
            builder1.add("morder",String.valueOf(changeNums+1));
            builder1.add("nogo_id_"+(changeNums+1), submit_list.get(changeNums).getId()); // 违规项Id
            if (submit_list.get(changeNums).getContent() != null)
                builder1.add("evidence_"+(changeNums+1),submit_list.get(changeNums).getContent()); // 描述
            for (int i=0;i<submit_list.get(changeNums).getImagePath().size();i++){ // 图片
                builder1.add("answer_"+(changeNums+1)+"_img_"+(i+1),Common.getBase64FromUrl(submit_list.get(changeNums).getImagePath().get(i)));
            }
            // ProgressHelper wraps the form body so write progress is reported to the dialog views
            // created in showDialog.
            RequestBody requestBody = ProgressHelper.withProgress(builder1.build(), new ProgressUIListener() {
                @Override
                public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                    // The bar shows percent times 100. tv_all shows items finished before this
                    // one, so the first request reads "0/3" when there are three. The speed text
                    // is speed*1000/1024/1024, so speed 2048 shows about 1.95 MB/s.
                    pb_progress.setProgress((int)(100*percent));
                    tv_all.setText(changeNums+"/"+submit_list.size());
                    tv_speed.setText((float)(speed*1000)/1024/1024+" MB/s");
                }

                @Override
                public void onUIProgressFinish() {
                    super.onUIProgressFinish();
                }

                @Override
                public void onUIProgressStart(long totalBytes) {
                    super.onUIProgressStart(totalBytes);
                    // When sending starts, tv_show is hidden and the count and speed views are
                    // shown.
                    tv_show.setVisibility(View.GONE);
                    tv_all.setVisibility(View.VISIBLE);
                    tv_speed.setVisibility(View.VISIBLE);
                }
            });
            // Replaces the body left on the shared builder by the previous item.
            builder.post(requestBody);
            Call call = okHttpClient.newCall(builder.build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp runs this callback off the main thread, so the failure toast goes
                    // through the Handler as message 2. changeNums is not increased, so the chain
                    // stops at this item.
                    Message message = new Message();
                    message.what = 2;
                    handle.sendMessage(message);
                    e.printStackTrace();
                    if (dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // changeNums advances for any response that arrives, whatever its JSON
                    // contains.
                    String str = response.body().string();
                    Log.e("zy",str);
                    Gson gson = new Gson();
                    JsonSubmitData error = gson.fromJson(str, JsonSubmitData.class);
                    changeNums++;
                    // After the last item the dialog closes, the success toast is shown through
                    // message 3 and the screen moves to MainActivityAZ. Otherwise message 1 makes
                    // the Handler call upload for the next item, so only one request is in flight
                    // at a time.
                    if (changeNums == submit_list.size()){
                        if (dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        Message message = new Message();
                        message.what = 3;
                        handle.sendMessage(message);
                        Intent intent = new Intent(SafetyObserveEndActivity.this, MainActivityAZ.class);
                        intent.putExtra("ok","ok");
                        startActivity(intent);
                        finish();
                    }else {
                        Message message = new Message();
                        message.what = 1;
                        handle.sendMessage(message);
                    }
                    call.cancel();
                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        // Slot n opens the delete dialog for index n-1 when list already holds n photos, and
        // otherwise opens the picker popup. Example: with two photos, tapping iv_two deletes index
        // 1, while tapping iv_three opens the popup.
        switch (view.getId()){
            case R.id.ll_target:
                popupWindow_config(view);
                break;
            case R.id.iv_one:
                if (list.size() >= 1){
                    deletePhoto(0);
                }else {
                    popupWindow_config(view);
                }
                break;
            case R.id.iv_two:
                if (list.size() >= 2){
                    deletePhoto(1);
                }else {
                    popupWindow_config(view);
                }
                break;
            case R.id.iv_three:
                if (list.size() >= 3){
                    deletePhoto(2);
                }else {
                    popupWindow_config(view);
                }
                break;
            case R.id.iv_four:
                if (list.size() >= 4){
                    deletePhoto(3);
                }else {
                    popupWindow_config(view);
                }
                break;
            case R.id.iv_five:
                if (list.size() >= 5){
                    deletePhoto(4);
                }else {
                    popupWindow_config(view);
                }
                break;
            case R.id.iv_six:
                if (list.size() >= 6){
                    deletePhoto(5);
                }else {
                    popupWindow_config(view);
                }
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initUI finds the views and sets the list caps, initEvent attaches
        // listeners to those views, and initData fills them from Data.observeData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_observe_end);
        initUI();
        initEvent();
        initData();
    }

    @Override
    public void onItemClick(View view, View view1, int i, int i1) {
        // Removes row i from personList, which may be the same object as
        // Data.observeData.person_list, then refreshes the list.
        personList.remove(i);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picture manager gets the permission result so it can go on with the camera or album
        // request.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the picture manager first, which is how camera and album results
        // reach the listener set in setPic; the person picker is handled after that.
        pictureManager.attachToActivityForResult( requestCode, resultCode, data);
        switch (requestCode){
            case ADD_OBSERVER:
                if (data != null){
                    // The person returned under the extra "info" is appended, and the shared
                    // record is pointed at personList so submit sees the person.
                    ObservePersonInfo info = (ObservePersonInfo) data.getSerializableExtra("info");
                    personList.add(info);
                    Data.observeData.person_list = personList;
                    adapter.notifyDataSetChanged();
                }
                break;
        }


    }

    public void showDialog(){
        // Creates a new progress dialog and assigns the views that upload's progress listener
        // writes to.
        dialog = new Dialog(SafetyObserveEndActivity.this);
        View view = LayoutInflater.from(SafetyObserveEndActivity.this).inflate(R.layout.common_dialog, null);
        pb_progress = view.findViewById(R.id.pb_progress);
        tv_all = view.findViewById(R.id.tv_all);
        tv_speed = view.findViewById(R.id.tv_speed);
        tv_show = view.findViewById(R.id.tv_show);
        // The dialog content is as wide as the screen.
        int width = getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(view, params);
        // Neither an outside touch nor back closes it; upload dismisses it after the last response
        // or on a failure.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
}
