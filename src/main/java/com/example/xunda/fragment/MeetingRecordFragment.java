/*
 * Collects the per-device rows of a meeting record (device number, chosen work steps, a note, up
 * to three photos and an optional voice clip), then saves the whole project as a local draft or
 * submits it. Row values loaded from a draft sit in parallel lists indexed by row, while edits
 * made on this screen go into SparseArrays keyed by row index. saveData merges the two and writes
 * the rows back into Data.projectData, and both the save and the submit buttons call it first.
 * Submitting validates the shared project data, persists the draft, posts the main form, then
 * uploads each inspection item in turn through OkHttp. The Handler starts each next request on the
 * main thread until the server's count matches the item total.
 */
package com.example.xunda.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.NoTreatmentActivity;
import com.example.xunda.adapter.MultipleProcessAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.info.ThreeEvent;
import com.example.xunda.model.HttpResponse;
import com.example.xunda.model.JsonCallNameInfo;
import com.example.xunda.model.JsonJSAinfo;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.model.ProcessInfo;
import com.example.xunda.model.SubmitStepInfo;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.ProgressHelper;
import com.example.xunda.uitls.ProgressUIListener;
import com.example.xunda.uitls.RecorderUtil;
import com.example.xunda.uitls.RoundProgressBar;
import com.example.xunda.uitls.TakePictureManager;
import com.example.xunda.widget.MaxLengthList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class MeetingRecordFragment extends Fragment implements View.OnClickListener {


    private ListView lv_jsa;
    private Button btn_back, btn_conservation, btn_submit;
    /**
     * Rows shown by the adapter. After initLoadData it is the same list object stored as the
     * project's JSA info, and saveData replaces its elements in place, so the project data sees
     * each rebuilt row.
     */
    private ArrayList<JsonJSAinfo> jsaList;
    /**
     * Used only when no draft list exists yet: the new draft is added to it, and it becomes the
     * inner list of a fresh Data.saveDataList.
     */
    private List<JsonSaveData> saveDataList = new ArrayList<>();
    /**
     * One draft record filled in by the save and submit handlers; it is appended to the stored
     * list only when no draft position was given, otherwise the existing entry at that position is
     * updated instead.
     */
    private JsonSaveData saveData = new JsonSaveData();
    /**
     * The photo slots here, the station, contract and build text views and the voice views below
     * are reassigned by every getView call, so they point at the row the adapter built most
     * recently. Popup, camera and recorder callbacks write to them and then call
     * notifyDataSetChanged, which redraws each row from the stores.
     */
    private ImageView iv_jsa_camera_one;
    private ImageView iv_jsa_camera_two;
    private ImageView iv_jsa_camera_three;
    private TextView tv_jsa_contract;
    private TextView tv_jsa_build;
    private TextView tv_jsa_station;
    private LinearLayout ll_record_add;
    /**
     * Camera and album helper; onActivityResult and onRequestPermissionsResult pass their results
     * on to it.
     */
    private TakePictureManager pictureManager;
    /**
     * Shared by the device/photo picker and the work-step picker. Each setup method replaces it
     * with a new window, and every dismissal made from inside a popup also sets it to null so the
     * next tap builds a fresh one.
     */
    private PopupWindow popupWindow_evaluate;
    /**
     * Recording popup built by showPop; its cancel and OK buttons dismiss it.
     */
    private PopupWindow voicewindow;
    private LinearLayout ll_step_show;
    private ImageView iv_step_voice;

    private Gson gson;
    private SharedPreferences sp;
    /**
     * Number of work steps ticked in the current multiple-choice popup; reset to 0 before each
     * step fetch and pulled back to 3 whenever a fourth tick would push it higher.
     */
    private int checked = 0;
    /**
     * Device numbers offered by the picker, refreshed each time the device cell is tapped. floor,
     * stop and ty hold per-device values that line up with the full device list, not with this
     * filtered one.
     */
    private ArrayList<String> list = new ArrayList<>();
    private ArrayList<String> floor = new ArrayList<>();
    private ArrayList<String> stop = new ArrayList<>();
    private ArrayList<String> ty = new ArrayList<>();
    // 用SparseArray存取所有数据
    private SparseArray<String> sp_write = new SparseArray<>();
    private SparseArray<String> sp_num = new SparseArray<>();
    private SparseArray<String> sp_status = new SparseArray<>();
    private SparseArray<String> sp_submit = new SparseArray<>();
    private SparseArray<String> sp_floor = new SparseArray<>();
    private SparseArray<String> sp_stop = new SparseArray<>();
    private SparseArray<String> sp_voice = new SparseArray<>();
    private SparseArray<String> sp_time = new SparseArray<>();
    private SparseArray<ArrayList<String>> sp_photo = new SparseArray<>();

    /**
     * Per-row stored values indexed by row, kept the same length as jsaList: addList appends one
     * blank entry to each, and a row delete removes the same index from each.
     */
    private ArrayList<String> num_list = new ArrayList<>();
    private ArrayList<String> write_list = new ArrayList<>();
    private ArrayList<String> floor_list = new ArrayList<>();
    private ArrayList<String> stop_list = new ArrayList<>();
    private ArrayList<String> voice_list = new ArrayList<>();
    private ArrayList<String> time_list = new ArrayList<>();
    private ArrayList<String> status_list = new ArrayList<>();
    private ArrayList<String> submit_status = new ArrayList<>();

    private ArrayList<ArrayList<String>> photo_list = new ArrayList<>();

    /**
     * true while no recording is running; the popup's start button flips it on each tap.
     */
    private boolean flag = true;
    /**
     * Play/stop toggle for the recording popup's preview. It is a field, so its state carries over
     * into the next popup that showPop builds.
     */
    private boolean playFlag = true;
    private ProgressBar pb_progress;
    private TextView tv_all;
    private TextView tv_speed;
    private Chronometer voice_time;
    /**
     * Keeps the one-second counter thread looping; cleared by the stop, cancel, OK and play
     * buttons, and by the thread itself at the 300-step cap.
     */
    private boolean threadFlag = false;
    private RecorderUtil recorderUtil = new RecorderUtil();
    private Dialog dialog;

    /**
     * Endpoint for the per-item uploads, which go straight through okHttpClient rather than
     * PostUtil.
     */
    String uri = Common.apiUri + "AppMtg-upMtged";
    /**
     * Type code sent with the work-step request. It starts as "1" and is replaced by the ty value
     * of the device picked most recently.
     */
    private String choose_ty = "1";
    /**
     * Flattened inspection items, built by getSubmit and read by upload, so getSubmit has to run
     * before any upload starts.
     */
    private List<JsonPatrolQuestionItem> questionItems;
    /**
     * Record id returned by the main submit; every item upload sends it as m_id.
     */
    private String l_id;
    /**
     * Play/stop toggle for row playback. There is one for all rows, and the completion listener in
     * startPlay sets it back to true.
     */
    private boolean step_playFlag = true;
    private MediaPlayer player;
    /**
     * Extra work-step text typed in the step popup. Being a field, it prefills the input of the
     * next step popup.
     */
    private String other = "";
    /**
     * changeNums counts items the server has accepted and also selects the next item to send;
     * nums, below, is the item total read from questionItems.
     */
    private int changeNums = 0;
    private int nums = 0;

    private TextView tv_show;
    /**
     * Options shown by the picker popup; the pick handler reads the chosen value back from it by
     * index.
     */
    private String[] jsa_array;
    /**
     * Long timeouts because a single item request can carry several photos inside its form body.
     */
    OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(600, TimeUnit.SECONDS)
            .build();
    /**
     * One builder reused for every item upload; upload sets the URL and replaces the POST body
     * before each build.
     */
    Request.Builder builder = new Request.Builder();
    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public MeetingRecordFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_meeting_record, container, false);
    }

    /**
     * Loads login data and any stored drafts, then builds the list. It runs on every view
     * creation, so a recreated view rebuilds its rows from Data.projectData.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Login data and drafts are both kept in the "UserInfo" preferences file.
        sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        gson = new Gson();

        // Cleared first so a position left from an earlier screen can't carry over; it is set
        // again only when this activity was opened with a draft position extra.
        Data.position = null;
        String position = getActivity().getIntent().getStringExtra("position");
        Data.staffInfo = gson.fromJson(sp.getString("staffInfo", ""), JsonStaffInfo.class);
        if (position != null) {
            // The draft was loaded by the project info tab; its edits in tabs 1 to 3 are kept.
            Data.position = position;
        }
        // Gson returns null for the empty default, and the save and submit paths read a null
        // Data.saveDataList as no drafts stored yet.
        Data.saveDataList = gson.fromJson(sp.getString("saveDataList", ""), JsonSaveDataList.class);

        pictureManager = new TakePictureManager(this);
        // initUI must come first: initEvent binds listeners to the views it finds, including the
        // footer's add-row button, and initLoadData attaches the adapter to the list view it
        // found.
        initUI(view);
        initEvent();
        initLoadData();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 2 is the one requestRecord uses. A refusal only shows a notice; even after
        // a grant the recording popup opens only on the next tap of the record button.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), getResources().getString(R.string.recording), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog can still be up if the fragment goes away mid-upload; closing it
        // here keeps it from outliving its window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Finds the list and buttons and attaches the footer holding the add-row button, before
     * initLoadData sets the adapter.
     */
    private void initUI(View view) {
        lv_jsa = (ListView) view.findViewById(R.id.lv_jsa);
        btn_back = (Button) view.findViewById(R.id.btn_back);
        btn_conservation = (Button) view.findViewById(R.id.btn_conservation);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);

        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_foot_view_sb, null);
        lv_jsa.addFooterView(view1);
        ll_record_add = (LinearLayout) view1.findViewById(R.id.ll_record_add);
    }

    /**
     * Every click is routed to onClick(View), which switches on the view id.
     */
    private void initEvent() {
        ll_record_add.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_conservation.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    //加载数据
    private void initLoadData() {
        // With no draft position or no saved rows, starts with one blank row: addList gives every
        // per-row list an empty slot and a blank JsonJSAinfo is added to match, so counts agree.
        if (Data.position == null || Data.projectData.getData().getJsaInfo() == null) {
            jsaList = new ArrayList<>();
            addList();
            JsonJSAinfo info = new JsonJSAinfo();
            jsaList.add(info);
        } else {

            // Draft path: jsaList is the project's own list, so later in-place changes reach the
            // project data directly.
            jsaList = Data.projectData.getData().getJsaInfo();

            // The lists are grown first so that the set calls below have an index for every row.
            for (int i = 0; i < jsaList.size(); i++) {
                addList();
            }
            for (int i = 0; i < jsaList.size(); i++) {
                num_list.set(i, jsaList.get(i).getDeviceId());
                sp_num.put(i, jsaList.get(i).getDeviceId());
                status_list.set(i, jsaList.get(i).getStatus());
                submit_status.set(i, jsaList.get(i).getSubmit_status());
                write_list.set(i, jsaList.get(i).getContent());
                floor_list.set(i, jsaList.get(i).getFloor());
                stop_list.set(i, jsaList.get(i).getStop());
                time_list.set(i, jsaList.get(i).getTime());
                voice_list.set(i, jsaList.get(i).getMp3());
                // The row's photo list object itself is shared, so photos added or deleted later
                // also change the loaded row's imgPath.
                photo_list.set(i, jsaList.get(i).imgPath);
            }
        }
        // Stored back so the project holds the same list object the adapter shows.
        if (Data.projectData.getData()!=null) {
            Data.projectData.getData().setJsaInfo(jsaList);
        }
        adapter = new JSAAdapter();
        lv_jsa.setAdapter(adapter);

    }

    /**
     * Appends one blank entry to each per-row list for a new row. Empty strings rather than null
     * let a blank row pass getView's null checks and count as having no voice clip.
     */
    private void addList() {
        num_list.add("");
        status_list.add("");
        submit_status.add("");
        write_list.add("");
        floor_list.add("");
        stop_list.add("");
        time_list.add("");
        voice_list.add("");
        photo_list.add(new ArrayList<String>());
    }

    //保存当前填写的数据
    private void saveData() {
        // Both branches do the same merge: each sp_ entry overwrites the list value at the row its
        // key names, then every row is rebuilt as a new JsonJSAinfo from the lists and set in
        // place in jsaList. Only the nine fields set here carry over to the rebuilt rows. Keys
        // have to be valid row indexes, which the row delete keeps true by shifting them down.
        if (Data.position != null) {
            int size = jsaList.size();
            // For a reopened record, each edit is written back to the row its key names.
            for (int i = 0; i < sp_num.size(); i++) {
                num_list.set(sp_num.keyAt(i), sp_num.valueAt(i));
            }
            for (int i = 0; i < sp_floor.size(); i++) {
                floor_list.set(sp_floor.keyAt(i), sp_floor.valueAt(i));
            }
            for (int i = 0; i < sp_stop.size(); i++) {
                stop_list.set(sp_stop.keyAt(i), sp_stop.valueAt(i));
            }
            for (int i = 0; i < sp_status.size(); i++) {
                status_list.set(sp_status.keyAt(i), sp_status.valueAt(i));
            }
            for (int i = 0; i < sp_submit.size(); i++) {
                submit_status.set(sp_submit.keyAt(i), sp_submit.valueAt(i));
            }
            for (int i = 0; i < sp_write.size(); i++) {
                write_list.set(sp_write.keyAt(i), sp_write.valueAt(i));
            }
            for (int i = 0; i < sp_voice.size(); i++) {
                voice_list.set(sp_voice.keyAt(i), sp_voice.valueAt(i));
            }
            for (int i = 0; i < sp_photo.size(); i++) {
                photo_list.set(sp_photo.keyAt(i), sp_photo.valueAt(i));
            }
            for (int i = 0; i < sp_time.size(); i++) {
                time_list.set(sp_time.keyAt(i), sp_time.valueAt(i));
            }
            // Example: after a device pick in row 1, sp_num holds {1: its number}; the loop above
            // sets num_list[1], and this loop rebuilds row 1 with that device id.
            for (int i = 0; i < size; i++) {
                JsonJSAinfo info = new JsonJSAinfo();
                info.setDeviceId(num_list.get(i));
                info.setStatus(status_list.get(i));
                info.setSubmit_status(submit_status.get(i));
                info.setFloor(floor_list.get(i));
                info.setStop(stop_list.get(i));
                info.setContent(write_list.get(i));
                info.setMp3(voice_list.get(i));
                info.setTime(time_list.get(i));
                info.imgPath = photo_list.get(i);
                jsaList.set(i, info);
            }
        } else {
            int size = jsaList.size();
            // For a new record, each edit is also written back to the row its key names.
            for (int i = 0; i < sp_num.size(); i++) {
                num_list.set(sp_num.keyAt(i), sp_num.valueAt(i));
            }
            for (int i = 0; i < sp_floor.size(); i++) {
                floor_list.set(sp_floor.keyAt(i), sp_floor.valueAt(i));
            }
            for (int i = 0; i < sp_stop.size(); i++) {
                stop_list.set(sp_stop.keyAt(i), sp_stop.valueAt(i));
            }
            for (int i = 0; i < sp_status.size(); i++) {
                status_list.set(sp_status.keyAt(i), sp_status.valueAt(i));
            }
            // submit_status is merged the same way as the other fields.
            for (int i = 0; i < sp_submit.size(); i++) {
                submit_status.set(sp_submit.keyAt(i), sp_submit.valueAt(i));
            }
            for (int i = 0; i < sp_write.size(); i++) {
                write_list.set(sp_write.keyAt(i), sp_write.valueAt(i));
            }
            for (int i = 0; i < sp_voice.size(); i++) {
                voice_list.set(sp_voice.keyAt(i), sp_voice.valueAt(i));
            }
            for (int i = 0; i < sp_photo.size(); i++) {
                photo_list.set(sp_photo.keyAt(i), sp_photo.valueAt(i));
            }
            for (int i = 0; i < sp_time.size(); i++) {
                time_list.set(sp_time.keyAt(i), sp_time.valueAt(i));
            }
            for (int i = 0; i < size; i++) {
                JsonJSAinfo info = new JsonJSAinfo();
                info.setDeviceId(num_list.get(i));
                info.setStatus(status_list.get(i));
                info.setSubmit_status(submit_status.get(i));
                info.setFloor(floor_list.get(i));
                info.setStop(stop_list.get(i));
                info.setContent(write_list.get(i));
                info.setMp3(voice_list.get(i));
                info.setTime(time_list.get(i));
                info.imgPath = photo_list.get(i);
                jsaList.set(i, info);
            }
        }
        // Set again even though jsaList may already be the project's list, so a new-record list is
        // attached as well.
        Data.projectData.getData().setJsaInfo(jsaList);
    }

    /** Drops a deleted row's entry and moves the entries of the rows after it up one key. */
    private static <T> void removeRow(SparseArray<T> sp, int position) {
        // Works on a clone because the map is rebuilt in place. Example: keys {0:a, 1:b, 2:c} with
        // position 1 become {0:a, 1:c}; the removed row's entry is dropped and later keys move
        // down by one.
        SparseArray<T> old = sp.clone();
        sp.clear();
        for (int i = 0; i < old.size(); i++) {
            if (old.keyAt(i) != position) {
                sp.put(old.keyAt(i) > position ? old.keyAt(i) - 1 : old.keyAt(i), old.valueAt(i));
            }
        }
    }

    //删除照片
    private void deletePhoto(final int index, final int position) {
        // Asks before removing the photo at index from the row's photo list. On confirm the slot
        // images are reset according to how many photos remain, and the redraw reloads the rest.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(getResources().getString(R.string.delete));
        dialogBuilder.setTitle(R.string.Notes);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ArrayList<String> photos = photo_list.get(position);
                photos.remove(index);
                adapter.notifyDataSetChanged();
                // Example: removing one of two photos leaves one, so slot two is cleared back to
                // the add icon and slot three is hidden.
                if (photos.size() == 0) {
                    iv_jsa_camera_one.setImageDrawable(null);
                    iv_jsa_camera_one.setBackgroundResource(R.mipmap.camera);
                    iv_jsa_camera_two.setVisibility(View.GONE);
                    iv_jsa_camera_three.setVisibility(View.GONE);
                } else if (photos.size() == 1) {
                    iv_jsa_camera_two.setImageDrawable(null);
                    iv_jsa_camera_three.setVisibility(View.GONE);
                    iv_jsa_camera_two.setBackgroundResource(R.mipmap.camera_add);
                } else if (photos.size() == 2) {
                    iv_jsa_camera_three.setImageDrawable(null);
                    iv_jsa_camera_three.setBackgroundResource(R.mipmap.camera_add);
                }
            }
        });
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Draws one row per jsaList entry and uses positions as ids. Each redraw inflates a fresh row
     * view and rebinds every listener with that row's current position.
     */
    public class JSAAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return jsaList.size();
        }

        @Override
        public Object getItem(int i) {
            return jsaList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Row whose voice clip was just deleted; its next draw forces the record button back and
         * resets this to -1.
         */
        private int showPosition = -1;

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // convertView is not reused, so every call builds a new view and reassigns the shared
            // view fields to this row.
            View view2 = LinearLayout.inflate(getActivity(), R.layout.jsa_adapter, null);
            iv_jsa_camera_one = (ImageView) view2.findViewById(R.id.iv_jsa_camera_one);
            iv_jsa_camera_two = (ImageView) view2.findViewById(R.id.iv_jsa_camera_two);
            iv_jsa_camera_three = (ImageView) view2.findViewById(R.id.iv_jsa_camera_three);
            ImageView iv_jsa_delete = (ImageView) view2.findViewById(R.id.iv_jsa_delete);

            final LinearLayout ll_jsa_contract = (LinearLayout) view2.findViewById(R.id.ll_jsa_contract);
            final LinearLayout ll_jsa_build = (LinearLayout) view2.findViewById(R.id.ll_jsa_build);
            final LinearLayout ll_jsa_explain = (LinearLayout) view2.findViewById(R.id.ll_jsa_explain);
            TextView tv_jsa_equipment = (TextView) view2.findViewById(R.id.tv_jsa_equipment);
            tv_jsa_contract = (TextView) view2.findViewById(R.id.tv_jsa_contract);
            tv_jsa_station = (TextView) view2.findViewById(R.id.tv_jsa_station);
            final TextView tv_explain = (TextView) view2.findViewById(R.id.tv_explain);
            tv_jsa_build = (TextView) view2.findViewById(R.id.tv_jsa_build);
            iv_step_voice = (ImageView) view2.findViewById(R.id.tv_voice);
            EditText et_write = (EditText) view2.findViewById(R.id.et_write);
            ll_step_show = (LinearLayout) view2.findViewById(R.id.ll_step_show);
            RelativeLayout rl_step_show = (RelativeLayout) view2.findViewById(R.id.rl_step_show);
            final ImageView iv_step_show = (ImageView) view2.findViewById(R.id.iv_step_show);
            TextView voice_text = (TextView) view2.findViewById(R.id.voice_text);
            ImageView iv_step_delete = (ImageView) view2.findViewById(R.id.iv_step_delete);
            // Same list object that photo_list holds for this row, so the slot handlers see photos
            // the camera callbacks add.
            final ArrayList<String> photo = photo_list.get(position);

            final AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.voice_animation);
            iv_step_show.setBackgroundDrawable(drawable);

            // Rows are labelled from 1, so position 0 shows as number 1.
            tv_jsa_equipment.setText(getActivity().getResources().getString(R.string.drsgsb) + " " + (position + 1));
            if (write_list.get(position) != null) {
                et_write.setText(write_list.get(position));
            }
            // Stored values are set first and session values from the sp_ maps after them, so an
            // edit made on this screen wins. Example: a row loaded with device X and then given Y
            // shows Y.
            if (num_list.get(position) != null) {
                tv_jsa_contract.setText(num_list.get(position));
            }
            if (sp_num.get(position) != null) {
                tv_jsa_contract.setText(sp_num.get(position));
            }
            if (status_list.get(position) != null) {
                tv_jsa_build.setText(status_list.get(position));
            }
            if (sp_status.get(position) != null) {
                tv_jsa_build.setText(sp_status.get(position));
            }
            // The station text needs both floor and stop; the session pair below again overrides
            // the stored pair.
            if (floor_list.get(position) != null && stop_list.get(position) != null) {

                String station = floor_list.get(position) + getActivity().getResources().getString(R.string.Floor) + stop_list.get(position) + getActivity().getResources().getString(R.string.Stop);

                tv_jsa_station.setText(station);
            }

            if (sp_floor.get(position) != null && sp_stop.get(position) != null) {

                String station = sp_floor.get(position) + getActivity().getResources().getString(R.string.Floor) + sp_stop.get(position) + getActivity().getResources().getString(R.string.Stop);

                tv_jsa_station.setText(station);
            }

            /**
             * 删除JSA
             */
            iv_jsa_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The row is removed from jsaList, the per-row lists and the SparseArrays, so
                    // later rows move up one with their data.
                    jsaList.remove(position);

                    if (num_list.size() > position) {
                        num_list.remove(position);
                    }
                    if (status_list.size() > position) {
                        status_list.remove(position);
                    }
                    if (submit_status.size() > position) {
                        submit_status.remove(position);
                    }
                    if (voice_list.size() > position) {
                        voice_list.remove(position);
                    }
                    if (floor_list.size() > position) {
                        floor_list.remove(position);
                    }
                    if (photo_list.size() > position) {
                        photo_list.remove(position);
                    }
                    if (stop_list.size() > position) {
                        stop_list.remove(position);
                    }
                    if (write_list.size() > position) {
                        write_list.remove(position);
                    }
                    if (time_list.size() > position) {

                        time_list.remove(position);
                    }

                    removeRow(sp_num, position);
                    removeRow(sp_status, position);
                    removeRow(sp_submit, position);
                    removeRow(sp_voice, position);
                    removeRow(sp_floor, position);
                    removeRow(sp_photo, position);
                    removeRow(sp_stop, position);
                    removeRow(sp_time, position);
                    removeRow(sp_write, position);

                    // The position captured by these listeners is the row's index at its last
                    // draw; this redraw rebinds every row, so later taps use the shifted indexes.
                    adapter.notifyDataSetChanged();
                }
            });
            /**
             * 设备合同编号
             */
            ll_jsa_contract.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Builds the offer: every project device minus those already held in sp_num,
                    // and stores the filtered list as the project's device list.
                    if (Data.projectData.getData() != null && Data.projectData.getData().getDeviceId() != null) {

                        ArrayList<String> num = new ArrayList<String>();

                        // Looks up keys 0 through sp_num.size() - 1 and keeps the non-empty
                        // numbers; e.g. entries {0: A, 1: B} remove A and B from the offer.
                        for (int i = 0; i < sp_num.size(); i++) {
                            if (sp_num.get(i) != null && !sp_num.get(i).equals("")) {
                                num.add(sp_num.get(i));
                            }
                        }

                        ArrayList<String> allList = Data.projectData.getData().getAllDeviceId();
                        // A copy, so removing picked numbers leaves the full list intact for the
                        // index lookups in the picker.
                        ArrayList<String> listAll = new ArrayList<>(allList);

                        listAll.removeAll(num);

                        Data.projectData.getData().setDeviceId(listAll);

                        // The floor, stop and ty lists line up with the full device list, not
                        // with this filtered one.
                        list = Data.projectData.getData().getDeviceId();

                        floor = Data.projectData.getData().getProjectFloor();
                        stop = Data.projectData.getData().getProjectStop();
                        ty = Data.projectData.getData().getProject_ty();
                    }

                    // Runs even without device data; the picker then shows the current contents of
                    // list, or an empty list with a notice.
                    popupWindowAdapter_patrolObserve_config(ll_jsa_contract, position);
                }
            });
            /**
             * 施工步骤
             */
            ll_jsa_build.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The tick count starts at 0 for each new step popup.
                    checked = 0;
                    getProcess(ll_jsa_build, position);
                }

            });
            /**
             * 第一张照片
             */
            iv_jsa_camera_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A filled slot deletes its photo on tap; an empty slot opens the camera/album
                    // picker. Slot two behaves the same once there are two photos, and slot three
                    // once there are three.
                    if (photo.size() >= 1) {
                        deletePhoto(0, position);
                    } else {
                        //拍照或拿相册
                        popupWindowAdapter_patrolObserve_config(iv_jsa_camera_one, position);
                    }
                }
            });


            /**
             * 第二张照片
             */
            iv_jsa_camera_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (photo.size() >= 2) {
                        deletePhoto(1, position);
                    } else {
                        //拍照或拿相册
                        popupWindowAdapter_patrolObserve_config(iv_jsa_camera_two, position);
                    }
                }
            });

            /**
             * 第三张照片
             */
            iv_jsa_camera_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (photo.size() >= 3) {
                        deletePhoto(2, position);
                    } else {
                        //拍照或拿相册
                        popupWindowAdapter_patrolObserve_config(iv_jsa_camera_three, position);
                    }
                }
            });
            /**
             * 录音
             */
            iv_step_voice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestRecord(position);
                }
            });
            // A recording from this session or a stored clip swaps the record button for the
            // playback panel.
            if (sp_voice.get(position) != null) {
                iv_step_voice.setVisibility(View.GONE);
                ll_step_show.setVisibility(View.VISIBLE);

            }
            if (jsaList != null && voice_list.get(position) != null && !voice_list.get(position).equals("")) {
                iv_step_voice.setVisibility(View.GONE);
                ll_step_show.setVisibility(View.VISIBLE);

                // Stored clips show their saved duration; a session recording's duration replaces
                // it further down.
                voice_text.setText(time_list.get(position));
            }

            iv_step_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A session recording is removed from the maps; otherwise a stored clip is
                    // cleared by blanking its path. showPosition makes the next draw of this row
                    // show the record button even if a stored clip is still present.
                    if (sp_voice.size() > 0 && sp_voice.get(position) != null && sp_time.get(position) != null) {
                        showPosition = position;

                        sp_voice.remove(position);
                        sp_time.remove(position);
                        iv_step_voice.setVisibility(View.VISIBLE);
                        ll_step_show.setVisibility(View.GONE);

                        adapter.notifyDataSetChanged();
                    } else if (jsaList != null && voice_list.get(position) != null && !voice_list.get(position).equals("")) {
                        showPosition = position;

                        iv_step_voice.setVisibility(View.VISIBLE);
                        ll_step_show.setVisibility(View.GONE);

                        adapter.notifyDataSetChanged();

                        // Blanking rather than removing keeps voice_list the same length as the
                        // other row lists, and saveData then stores an empty mp3 for the row.
                        voice_list.set(position, "");
                    }

                }
            });

            rl_step_show.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap alternates play and stop using step_playFlag; a session recording
                    // is checked first, then a stored clip.
                    if (sp_voice.get(position) != null && recorderUtil != null) {

                        if (step_playFlag) {
                            if (drawable != null && !drawable.isRunning()) {
                                drawable.start();
                            }
                            step_playFlag = false;

                            // playPrepare_file leaves player null when the file can't be read, and
                            // startPlay does nothing in that case.
                            playPrepare_file(sp_voice.get(position));
                            startPlay(drawable);

                        } else {
                            if (drawable != null && drawable.isRunning()) {
                                drawable.stop();
                            }
                            step_playFlag = true;
                            stopPlay();
                        }

                    }
                    if (jsaList != null && voice_list.get(position) != null && !voice_list.get(position).equals("")) {

                        if (step_playFlag) {
                            if (drawable != null && !drawable.isRunning()) {
                                drawable.start();
                            }
                            step_playFlag = false;

                            playPrepare_file(voice_list.get(position));
                            startPlay(drawable);

                        } else {
                            if (drawable != null && drawable.isRunning()) {
                                drawable.stop();
                            }
                            step_playFlag = true;
                            stopPlay();
                        }

                    }

                }
            });


            // 点击说明
            ll_jsa_explain.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {


                    // Tapping the explanation header shows or hides the explanation text.
                    if (tv_explain.getVisibility() == View.GONE) {
                        tv_explain.setVisibility(View.VISIBLE);

                    } else {
                        tv_explain.setVisibility(View.GONE);

                    }
                }
            });

            // Slot layout by photo count: one photo fills slot one and reveals slot two; two fill
            // slots one and two and reveal three; three fill all; none clears the images and hides
            // slots two and three.
            if (photo.size() == 1) {

                Glide.with(getContext()).load(Uri.parse(photo.get(0))).skipMemoryCache(true).into(iv_jsa_camera_one);

                iv_jsa_camera_two.setVisibility(View.VISIBLE);
            } else if (photo.size() == 2) {

                Glide.with(getContext()).load(Uri.parse(photo.get(0))).skipMemoryCache(true).into(iv_jsa_camera_one);
                Glide.with(getContext()).load(Uri.parse(photo.get(1))).skipMemoryCache(true).into(iv_jsa_camera_two);


                iv_jsa_camera_one.setVisibility(View.VISIBLE);
                iv_jsa_camera_two.setVisibility(View.VISIBLE);
                iv_jsa_camera_three.setVisibility(View.VISIBLE);
            } else if (photo.size() == 3) {

                Glide.with(getContext()).load(Uri.parse(photo.get(0))).skipMemoryCache(true).into(iv_jsa_camera_one);
                Glide.with(getContext()).load(Uri.parse(photo.get(1))).skipMemoryCache(true).into(iv_jsa_camera_two);
                Glide.with(getContext()).load(Uri.parse(photo.get(2))).skipMemoryCache(true).into(iv_jsa_camera_three);

                iv_jsa_camera_one.setVisibility(View.VISIBLE);
                iv_jsa_camera_two.setVisibility(View.VISIBLE);
                iv_jsa_camera_three.setVisibility(View.VISIBLE);
            } else {
                iv_jsa_camera_one.setImageDrawable(null);
                iv_jsa_camera_two.setImageDrawable(null);
                iv_jsa_camera_three.setImageDrawable(null);
                iv_jsa_camera_two.setVisibility(View.GONE);
                iv_jsa_camera_three.setVisibility(View.GONE);
            }

            // The watcher is added after the stored text is set, so loading a row doesn't create
            // an sp_write entry. The later setText from sp_write only writes the same value back.
            et_write.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    sp_write.put(position, s.toString());
                }
            });


            if (sp_write.get(position) != null) {
                et_write.setText(sp_write.get(position));
            }

            if (sp_time.get(position) != null) {
                voice_text.setText(sp_time.get(position));
            }


            // Applied last so it overrides the voice visibility set above for the row whose clip
            // was just deleted; it takes effect on one draw only.
            if (showPosition == position) {
                iv_step_voice.setVisibility(View.VISIBLE);
                ll_step_show.setVisibility(View.GONE);
                showPosition = -1;
            }
            return view2;
        }
    }

    private JSAAdapter adapter;

    /**
     * 弹出设备编号或拍照方式选择窗口
     *
     * @param ll
     * @param position
     */
    private void popupWindowAdapter_patrolObserve_config(final View ll, final int position) {
        // Acts as a toggle: a tap while a popup is up closes it; otherwise a new picker is built
        // for the tapped view's id and shown at the bottom.
        if (popupWindow_evaluate != null
                && popupWindow_evaluate.isShowing()) {
            popupWindow_evaluate.dismiss();
        } else {
            setPopupWindow_evaluate(ll.getId(), position);
            popupWindow_evaluate.showAtLocation(ll,
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 适宜施工多选设置
     *
     * @param ll
     * @param process
     * @param position
     */
    private void popupWindow_config(View ll, ArrayList<ProcessInfo> process, final int position) {
        // Same toggle for the work-step picker, built from the steps the server returned.
        if (popupWindow_evaluate != null
                && popupWindow_evaluate.isShowing()) {
            popupWindow_evaluate.dismiss();
        } else {
            setPopupWindow_multiple( position,process);
            popupWindow_evaluate.showAtLocation(ll,
                    Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * 获取施工工序
     *
     * @param ll
     * @param position
     */
    private void getProcess(final LinearLayout ll, final int position) {

        // Fetches the work steps for the current device type; the popup opens only when the
        // response's result is 1, and errors are ignored.
        GetUtil getUtil = new GetUtil(getActivity(), new HttpCallback() {

            @Override
            public void onHttpError(int requestCode, int resultCode, String result) {

            }

            @Override
            public void onHttpSuccess(int requestCode, String result, String source) {
                Gson gson = new Gson();
                HttpResponse<ArrayList<ProcessInfo>> responseData = gson.fromJson(result, new TypeToken<HttpResponse<ArrayList<ProcessInfo>>>() {
                }.getType());
                if (responseData.getResult() == 1) {
                    popupWindow_config(ll, responseData.getData(), position);
                }
            }
        });

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        map.put("ty", choose_ty);
        // Any language setting other than "chinese" requests English step names.
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }


        getUtil.Get("AppMtg-getWorkStep", map);
    }

    /**
     * Handles the footer's add-row button and the back, save and submit buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_record_add:
                // A new row needs a blank slot in every per-row list before the adapter counts it,
                // or getView would read past the lists' ends.
                addList();
                JsonJSAinfo info = new JsonJSAinfo();
                jsaList.add(info);
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_back:
                // Back sets the host's switch value to "3" and posts a ThreeEvent; nothing is
                // merged or saved.
                InstallMeetingFragment.switchFragment = "3";
                EventBus.getDefault().post(new ThreeEvent("ThreeEvent"));
                break;
            case R.id.btn_conservation:
                // Save path: rows are merged first so the draft holds this screen's edits.
                saveData();

                // Attendee entries with no name are dropped; after a removal i steps back so the
                // entry that slid into place is checked too. Example: names ["", "", "x"] give a
                // removal at i=0, another at i=0, leaving ["x"].
                for (int i = 0; Data.projectData.getCallNameData() != null && i < Data.projectData.getCallNameData().getData().size(); i++) {
                    List<JsonCallNameInfo> listData = Data.projectData.getCallNameData().getData();
                    if (listData.get(i).getName() == null || listData.get(i).getName().equals("")) {
                        listData.remove(i);
                        i--;
                    }
                }
                SharedPreferences.Editor editor = sp.edit();
                saveData.setProjectData(Data.projectData);
                saveData.time = System.currentTimeMillis();
                saveData.moduleID = 4;

                Intent preIntent;

                // Three cases: with no drafts yet, a list is created holding this one; a reopened
                // draft is updated at its index and NoTreatmentActivity opens with index 2;
                // otherwise the draft is appended and MainActivityAZ opens.
                if (Data.saveDataList == null) {//本地没有保存过
                    saveDataList.add(saveData);
                    Data.saveDataList = new JsonSaveDataList();
                    Data.saveDataList.saveDataList = saveDataList;
                    preIntent = new Intent(getActivity(), MainActivityAZ.class);
                } else {
                    //存在
                    if (Data.position != null) {
                        // Updates the stored entry itself rather than adding one, so reopening and
                        // saving doesn't duplicate the draft.
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID = 4;
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).setProjectData(Data.projectData);
                        preIntent = new Intent(getActivity(), NoTreatmentActivity.class);
                        preIntent.putExtra("index", 2);
                    } else {
                        Data.saveDataList.saveDataList.add(saveData);
                        preIntent = new Intent(getActivity(), MainActivityAZ.class);
                    }
                }

                //保存本地数据
                editor.putString("saveDataList", gson.toJson(Data.saveDataList));
                // apply writes in the background; the JSON of the whole draft list replaces the
                // stored value.
                editor.apply();

                Toast.makeText(getActivity(), getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                startActivity(preIntent);
                getActivity().finish();

                break;

            case R.id.btn_submit:
                saveData();
                // Same empty-name cleanup as the save path, using the iterator's remove.
                Iterator<JsonCallNameInfo> callNameIterator = Data.projectData.getCallNameData() == null ? null : Data.projectData.getCallNameData().getData().iterator();
                while (callNameIterator != null && callNameIterator.hasNext()) {
                    JsonCallNameInfo callName = callNameIterator.next();
                    if (callName.getName() == null || callName.getName().equals("")) {
                        callNameIterator.remove();
                    }
                }

                // Validation runs before anything is stored or sent, and it also fills
                // questionItems for upload.
                if (getSubmit()) {
                    //验证网络提交数据
                    if (!NetUtils.isConnected(getActivity())) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                    } else {
                        // The draft is stored before sending, so a failed submit leaves it saved
                        // locally; a finished upload removes it again.
                        SharedPreferences.Editor editor1 = sp.edit();
                        saveData.setProjectData(Data.projectData);
                        saveData.time = System.currentTimeMillis();
                        saveData.moduleID = 4;

                        if (Data.saveDataList == null) {//本地没有保存过
                            saveDataList.add(saveData);
                            Data.saveDataList = new JsonSaveDataList();
                            Data.saveDataList.saveDataList = saveDataList;
                        } else {
                            //存在
                            if (Data.position != null) {
                                Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID = 4;
                                Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).setProjectData(Data.projectData);
                            } else {
                                Data.saveDataList.saveDataList.add(saveData);
                            }
                        }
                        //保存本地数据
                        editor1.putString("saveDataList", gson.toJson(Data.saveDataList));
                        editor1.apply();
                        // submit starts the main post and showDialog shows the blocking progress
                        // dialog whose views the item uploads update.
                        submit();
                        showDialog();
                    }
                }

                break;

            default:
                break;
        }

    }

    /**
     * 多选适宜施工
     *
     * @param position
     * @param list
     */
    private void setPopupWindow_multiple(final int position, final ArrayList<ProcessInfo> list) {

        // Builds the full-screen work-step popup: a checkbox list of the fetched steps, plus a
        // checkbox-and-input line for extra text.
        View pop = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_multiple, null);

        final ListView lv_multiple = (ListView) pop.findViewById(R.id.lv_multiple);
        Button btn_confirm = (Button) pop.findViewById(R.id.btn_confirm);
        Button btn_cancle = (Button) pop.findViewById(R.id.btn_cancle);
        LinearLayout ll_input = (LinearLayout) pop.findViewById(R.id.ll_input);
        final CheckBox cb_multiple = (CheckBox) pop.findViewById(R.id.cb_multiple);
        final EditText et_multiple = (EditText) pop.findViewById(R.id.et_multiple);
        cb_multiple.setChecked(false);
        if (other != null && !other.equals("")) {
            et_multiple.setText(other);
        }

        /**
         * 输入框选项点击事件
         */
        ll_input.setVisibility(LinearLayout.VISIBLE);
        // Tapping anywhere on the input line toggles its checkbox, which decides whether the typed
        // text is used.
        ll_input.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb_multiple.isChecked()) {
                    cb_multiple.setChecked(false);
                } else {
                    cb_multiple.setChecked(true);
                }
            }
        });


        final MultipleProcessAdapter multipleAdapter = new MultipleProcessAdapter(list, getActivity());
        lv_multiple.setAdapter(multipleAdapter);
        lv_multiple.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The tick state lives in MultipleProcessAdapter's static selection map, indexed
                // by list position; confirm reads it back.
                MultipleProcessAdapter.ViewHolder holder = (MultipleProcessAdapter.ViewHolder) view.getTag();
                holder.cb_multiple.toggle();
                MultipleProcessAdapter.getIsSelected().put(position, holder.cb_multiple.isChecked());

                if (holder.cb_multiple.isChecked()) {
                    checked = checked + 1;
                } else {
                    checked = checked - 1;
                }

                // At the third tick a notice shows; a fourth is undone: its map entry goes back to
                // false, the count returns to 3 and the list is redrawn. Example: A, B, C ticked,
                // then D makes checked 4, D is cleared, checked is 3.
                if (checked == 3) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.three), Toast.LENGTH_SHORT).show();
                }
                if (checked > 3) {
                    for (int i = 0; i < list.size(); i++) {
                        if (MultipleProcessAdapter.getIsSelected().get(position)) {
                            MultipleProcessAdapter.getIsSelected().put(position, false);
                        }
                    }
                    checked = checked - 1;
                    multipleAdapter.notifyDataSetChanged();
                }

            }
        });

        /**
         * 确认提交
         */
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String value = "";
                String submit_name = "";
                // Ticked names and their submit names are each joined with a trailing separator,
                // e.g. A and B give "A、B、".
                for (int i = 0; i < list.size(); i++) {
                    if (MultipleProcessAdapter.getIsSelected().get(i)) {
                        value += list.get(i).getName() + "、";
                        submit_name += list.get(i).getSubmit_name() + "、";
                    }
                }

                other = et_multiple.getText().toString().trim();
                // With no extra text, the last separator is cut from both strings: "A、B". With
                // extra text and its box ticked, the text follows the trailing separator: "A、B、C";
                // unticked, the build text is left as it was. With nothing ticked and no text, the
                // label stays unchanged.
                if (!value.isEmpty() || !other.isEmpty()) {
                    if (other.equals("")) {
                        tv_jsa_build.setText(value.substring(0, value.length() - 1));
                        submit_name = submit_name.substring(0, submit_name.length() - 1);
                    } else {
                        if (cb_multiple.isChecked()) {
                            tv_jsa_build.setText(value + other);
                        }
                    }
                }

                adapter.notifyDataSetChanged();

                // The label text, not value, is what gets stored, so the status saved is the label
                // after the branches above; submit_name goes to sp_submit for no_arr.
                sp_status.put(position, tv_jsa_build.getText().toString());
                sp_submit.put(position, submit_name);

                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });


        /**
         * 取消
         */
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });

        // Full-screen and focusable, so it takes keyboard input for the extra-text field; touches
        // not taken by its children reach the root listener below.
        popupWindow_evaluate = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_evaluate.update();
        popupWindow_evaluate.setTouchable(true);
        // Returning false lets each touch go on to the popup itself.
        popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // 设置popWindow弹出窗体可点击
        popupWindow_evaluate.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_evaluate.setBackgroundDrawable(dw);
        popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Any touch that reaches the root, one not taken by the list or buttons, closes the popup.
        pop.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果点击了popwindow的外部，也dismiss
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
                return false;
            }
        });
    }

    //设备编号及拍照方式选择窗口设置
    private void setPopupWindow_evaluate(final int id, final int position) {
        // Builds the single-choice popup whose options and pick handling depend on the id of the
        // view that opened it: the device cell or one of the three photo slots.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.popupwindow_choice_item_two, null);
        final ListView lv_choice = (ListView) view
                .findViewById(R.id.lv_choice);

        switch (id) {
            case R.id.ll_jsa_contract:
                // Copies the offered device numbers into jsa_array; with none, the list is empty
                // and a notice shows.
                if (list.size() > 0) {
                    jsa_array = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        jsa_array[i] = list.get(i);
                    }
                } else {
                    jsa_array = new String[]{};
                    Toast.makeText(getActivity(), getResources().getString(R.string.Device), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.iv_jsa_camera_one:
                // Each photo slot offers the photoType options; the pick handler treats the first
                // option as camera and any other as album.
                jsa_array = getResources().getStringArray(R.array.photoType);
                break;
            case R.id.iv_jsa_camera_two:
                jsa_array = getResources().getStringArray(R.array.photoType);
                break;
            case R.id.iv_jsa_camera_three:
                jsa_array = getResources().getStringArray(R.array.photoType);
                break;

            default:
                break;
        }

        lv_choice.setAdapter(new PopupWindowAdapter(getActivity(), jsa_array));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int index,
                                    long arg3) {
                switch (id) {
                    case R.id.ll_jsa_contract:
                        String allStation = "";
                        // Floor, stop and ty line up with the full device list, so they are read
                        // at the picked device's place in it, not at its place in the offered list.
                        int at = Data.projectData.getData().getAllDeviceId().indexOf(jsa_array[index]);
                        // Example: all devices [A, B, C] with A already picked give the offer [B,
                        // C]; picking C gives at = 2, so floor, stop and ty are read at index 2,
                        // and ty[2] becomes the type for the next step fetch.
                        if (stop != null && floor != null && ty != null) {

                            choose_ty = ty.get(at);
                            String floorStop = floor.get(at) + getResources().getString(R.string.Floor) + stop.get(at) + getResources().getString(R.string.Stop);
                            allStation = floorStop;

                        }

                        tv_jsa_station.setText(allStation);
                        tv_jsa_contract.setText(jsa_array[index]);
                        // The pick is stored as session values for this row and the list redrawn,
                        // so the row shows them from the sp_ maps.
                        sp_num.put(position, jsa_array[index]);
                        sp_floor.put(position,floor.get(at));
                        sp_stop.put(position,stop.get(at));
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.iv_jsa_camera_one:
                        // Slot one: the first option shoots with the camera, any other opens the
                        // album; on success the photo fills the slot, slot two appears and the uri
                        // is added to the row's photo list.
                        if (index == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void failed(int requsetCode, List<String> permissions) {

                                }

                                @Override
                                public void successful(boolean isCompress, File tempFile, Uri uriPath) {
                                    Glide.with(getContext()).load(uriPath).skipMemoryCache(true).into(iv_jsa_camera_one);
                                    iv_jsa_camera_two.setVisibility(View.VISIBLE);
                                    photo_list.get(position).add(uriPath.toString());
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void failed(int requsetCode, List<String> permissions) {

                                }

                                @Override
                                public void successful(boolean isCompress, File tempFile, Uri uriPath) {
                                    Glide.with(getContext()).load(uriPath).skipMemoryCache(true).into(iv_jsa_camera_one);
                                    iv_jsa_camera_two.setVisibility(View.VISIBLE);
                                    photo_list.get(position).add(uriPath.toString());
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }


                        break;
                    // Slot two works like slot one but reveals slot three.
                    case R.id.iv_jsa_camera_two:
                        if (index == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void failed(int requsetCode, List<String> permissions) {

                                }

                                @Override
                                public void successful(boolean isCompress, File tempFile, Uri uriPath) {


                                    Glide.with(getContext()).load(uriPath).skipMemoryCache(true).into(iv_jsa_camera_two);
                                    iv_jsa_camera_three.setVisibility(View.VISIBLE);
                                    photo_list.get(position).add(uriPath.toString());
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void failed(int requsetCode, List<String> permissions) {

                                }

                                @Override
                                public void successful(boolean isCompress, File tempFile, Uri uriPath) {
                                    Glide.with(getContext()).load(uriPath).skipMemoryCache(true).into(iv_jsa_camera_two);
                                    iv_jsa_camera_three.setVisibility(View.VISIBLE);
                                    photo_list.get(position).add(uriPath.toString());
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }


                        break;
                    // Slot three has no slot after it to reveal.
                    case R.id.iv_jsa_camera_three:
                        if (index == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void failed(int requsetCode, List<String> permissions) {

                                }

                                @Override
                                public void successful(boolean isCompress, File tempFile, Uri uriPath) {
                                    Glide.with(getContext()).load(uriPath).skipMemoryCache(true).into(iv_jsa_camera_three);
                                    photo_list.get(position).add(uriPath.toString());
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void failed(int requsetCode, List<String> permissions) {

                                }

                                @Override
                                public void successful(boolean isCompress, File tempFile, Uri uriPath) {
                                    Glide.with(getContext()).load(uriPath).skipMemoryCache(true).into(iv_jsa_camera_three);
                                    photo_list.get(position).add(uriPath.toString());
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }


                        break;

                    default:
                        break;
                }

                // Each pick closes the popup and drops the reference, so the next tap builds a new
                // one.
                if (popupWindow_evaluate != null
                        && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }

        });
        popupWindow_evaluate = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_evaluate.update();
        popupWindow_evaluate.setTouchable(true);
        popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // 设置popWindow弹出窗体可点击
        popupWindow_evaluate.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_evaluate.setBackgroundDrawable(dw);
        popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果点击了popwindow的外部，也dismiss
                if (popupWindow_evaluate != null
                        && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
                return false;
            }
        });

    }


    //验证提交数据
    private Boolean getSubmit() {

        // Checks the whole project before submission and shows a notice for the first problem
        // found; it returns true only if every check passes.
        String[] work_array = getActivity().getResources().getStringArray(R.array.work_state);

        // Project, team leader and address all have to be set.
        if (Data.projectData.getData().getProjectId() == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.choice_name), Toast.LENGTH_SHORT).show();

            return false;
        }
        if (Data.projectData.getData().getTeamLeaderId() == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.choice_name), Toast.LENGTH_SHORT).show();

            return false;
        }
        if (Data.projectData.getData().getProjectAddress() == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.address_), Toast.LENGTH_SHORT).show();


            return false;
        }
        //不适宜施工判断
        if (!Data.projectData.getData().getProjectStatus().equals(work_array[1])
                || Data.projectData.getData().stopPhoto.size() != 0
                || Data.projectData.getData().getStopEv() != null) {
            // Each attendee needs at least one photo, a name and a non-empty idc.
            for (int i = 0; Data.projectData.getCallNameData() != null && i < Data.projectData.getCallNameData().getData().size(); i++) {
                List<JsonCallNameInfo> listData = Data.projectData.getCallNameData().getData();
                if (listData.get(i).imagePath.size() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.photos), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if(listData.get(i).getName()==null|| listData.get(i).getName().equals("")){
                    Toast.makeText(getActivity(), getResources().getString(R.string.name), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if(listData.get(i).getIdc()==null||listData.get(i).getIdc().equals("")){
                    Toast.makeText(getActivity(), getResources().getString(R.string.IDC), Toast.LENGTH_SHORT).show();
                    return false;
                }

            }
            // Each JSA row needs a status and a device id, plus at least one of a voice path, a
            // note or a photo.
            ArrayList<JsonJSAinfo> jsaInfo = Data.projectData.getData().getJsaInfo();

            for (int i = 0; i < jsaInfo.size(); i++) {
                if(jsaInfo.get(i).getStatus()==null|| jsaInfo.get(i).getStatus().equals("")){
                    Toast.makeText(getActivity(), getResources().getString(R.string.filling), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if(jsaInfo.get(i).getDeviceId() ==null|| jsaInfo.get(i).getDeviceId().equals("")){
                    Toast.makeText(getActivity(), getResources().getString(R.string.filling), Toast.LENGTH_SHORT).show();
                    return false;
                }

                if (jsaInfo.get(i).getMp3().equals("") &&
                        jsaInfo.get(i).getContent().equals("") &&
                        jsaInfo.get(i).imgPath.size()==0 ) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.filling), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            //监督检查巡查表,具体点数判断
            questionItems = new ArrayList<>();
            // Flattens every question group's sub-sections into questionItems, in order; upload
            // sends them in that order with 1-based indexes.
            for (int i = 0; i < Data.projectData.getQuestionList().size(); i++) {
                for (int j = 0; j < Data.projectData.getQuestionList().get(i).Sub.size(); j++) {
                    questionItems.addAll(Data.projectData.getQuestionList().get(i).Sub.get(j).Item);
                }
            }

            for (int i = 0; i < questionItems.size(); i++) {
                // An answer of 0 fails; answers 1 and 2 also need evidence text or at least one
                // photo. Any other answer value passes as it is.
                if(questionItems.get(i).answer==0){
                    Toast.makeText(getActivity(), questionItems.get(i).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if(questionItems.get(i).answer==1){
                     if(null==questionItems.get(i).evidence&&questionItems.get(i).imagePath.size()==0) {
                         Toast.makeText(getActivity(), questionItems.get(i).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                         return false;
                     }
                }else  if(questionItems.get(i).answer==2){
                    if(null==questionItems.get(i).evidence&&questionItems.get(i).imagePath.size()==0) {
                        Toast.makeText(getActivity(), questionItems.get(i).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
            return true;
        }
        // Reached when the status equals the second work_state entry with no stop photos and no
        // stop explanation; the submission is refused with a notice.
        Toast.makeText(getActivity(), getResources().getString(R.string.upload), Toast.LENGTH_SHORT).show();
        return false;
    }


    /**
     * Posts the main record with project fields, attendees and JSA rows as numbered form keys. On
     * result 1 it keeps the returned id and starts the item uploads; otherwise it shows the server
     * message and returns to NoTreatmentActivity.
     */
    private void submit() {
        PostUtil postUtil = new PostUtil(getActivity(), new HttpCallback() {

            @Override
            public void onHttpSuccess(int requestCode, String result, String source) {

                JsonSubmitData commData = gson.fromJson(result, JsonSubmitData.class);

                // changeNums resets so the item uploads start at the first question.
                if (commData.result == 1) {

                    l_id = commData.getData();
                    changeNums = 0;

                    upload();

                } else {
                    Toast.makeText(getActivity(), commData.msg, Toast.LENGTH_SHORT).show();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Intent intent = new Intent(getActivity(), NoTreatmentActivity.class);
                    intent.putExtra("index", 2);
                    startActivity(intent);
                    getActivity().finish();
                }
            }

            @Override
            public void onHttpError(int requestCode, int resultCode, String result) {
                // On a transport error the dialog closes and the user stays on this screen with
                // the draft already saved.
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("u_id", Data.u_id);
        params.put("pwd", Data.pwd);

        // Formatted as year-month-day in the device's default time zone.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        params.put("addtime", date);//日期
        params.put("pid", Data.projectData.getData().getProjectId());
        params.put("tid", Data.projectData.getData().getTeamLeaderId());
        // Either stop label, Chinese or English, sends status 0; every other status sends 1.
        if ("停工".equals(Data.projectData.getData().getProjectStatus()) || "NO GO".equals(Data.projectData.getData().getProjectStatus())) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }
        params.put("table_id", String.valueOf(Data.projectData.getQuestion_id()));
        params.put("address", Data.projectData.getData().getProjectAddress());
        params.put("nogo_content", Data.projectData.getData().getStopEv());
        params.put("lat_lng", Data.projectData.getData().getLatlng());

        // Form keys are 1-based: stop photos become nogo_pic_1, nogo_pic_2 and so on.
        for (int i = 0; i < Data.projectData.getData().stopPhoto.size(); i++) {
            ArrayList<String> stopPhoto = Data.projectData.getData().stopPhoto;

            params.put("nogo_pic_" + (i + 1), Common.getBase64FromUrl(stopPhoto.get(i)));
        }

        StringBuilder mid = new StringBuilder();
        if(Data.projectData.getCallNameData()!=null&&Data.projectData.getCallNameData().getData()!=null) {
            for (int i = 0; i < Data.projectData.getCallNameData().getData().size(); i++) {


                String nameCall = Data.projectData.getCallNameData().getData().get(i).getName();
                String idc = Data.projectData.getCallNameData().getData().get(i).getIdc();
                // Only attendees with an id join mid_arr, but every attendee gets name_, idc_ and
                // pic_ keys by list position; e.g. the second attendee's third photo is pic_2_3.
                if (Data.projectData.getCallNameData().getData().get(i).getId() != null && !Data.projectData.getCallNameData().getData().get(i).getId().isEmpty()) {
                    mid.append(Data.projectData.getCallNameData().getData().get(i).getId()).append(",");
                }
                String name = "name_" + (i + 1);
                String IDC = "idc_" + (i + 1);
                params.put(name, nameCall);
                params.put(IDC, idc);

                MaxLengthList<String> imagePath = Data.projectData.getCallNameData().getData().get(i).imagePath;
                for (int j = 0; j < imagePath.size(); j++) {
                    String pic = "pic_" + (i + 1) + "_" + (j + 1);
                    params.put(pic, Common.getBase64FromUrl(imagePath.get(j)));
                }
            }
        }
        // The trailing comma is cut off. When no attendee has an id, the builder is empty and an
        // empty string is sent.
        params.put("mid_arr", mid.length() > 0 ? mid.substring(0,mid.length()-1) : "");



        ArrayList<SubmitStepInfo> no = new ArrayList<SubmitStepInfo>();

        // Per row i, counted from 1: no_i carries the device id, step_i the status label, type_i
        // the fixed "2", dev_i_img_j the photos, and content_i and mp3_i are sent when present.
        for (int i = 0; i < Data.projectData.getData().getJsaInfo().size(); i++) {

            String noKey = "no_" + (i + 1);
            String stepKey = "step_" + (i + 1);
            String typeKey = "type_" + (i + 1);
            params.put(noKey, Data.projectData.getData().getJsaInfo().get(i).getDeviceId());
            params.put(stepKey, Data.projectData.getData().getJsaInfo().get(i).getStatus());
            params.put(typeKey, "2");

            SubmitStepInfo step = new SubmitStepInfo();
            step.setNo(Data.projectData.getData().getJsaInfo().get(i).getDeviceId());
            // Submit names are split on the 、 separator into the step list for no_arr; e.g. "A、B"
            // gives [A, B], and an empty string gives a list holding one empty string.
            String[] s = Data.projectData.getData().getJsaInfo().get(i).getSubmit_status().split("、");
            ArrayList<String> step1 = new ArrayList<>(Arrays.asList(s));
            step.setStep(step1);
            no.add(step);

            if (Data.projectData.getData().getJsaInfo().get(i).imgPath != null && Data.projectData.getData().getJsaInfo().get(i).imgPath.size() > 0) {

                for (int j = 0; j < Data.projectData.getData().getJsaInfo().get(i).imgPath.size(); j++) {

                    String pictureKey = "dev_" + (i + 1) + "_img_" + (j + 1);
                    params.put(pictureKey, Common.getBase64FromUrl(Data.projectData.getData().getJsaInfo().get(i).imgPath.get(j)));
                }
            }

            if (Data.projectData.getData().getJsaInfo().get(i).getContent() != null) {
                String content = "content_" + (i + 1);
                params.put(content, Data.projectData.getData().getJsaInfo().get(i).getContent());
            }

            if (Data.projectData.getData().getJsaInfo().get(i).getMp3() != null) {


                String mp3 = "mp3_" + (i + 1);
                // An encoding failure for a clip is printed and that row is sent without its mp3
                // key.
                try {
                    params.put(mp3, Common.encodeBase64File(Data.projectData.getData().getJsaInfo().get(i).getMp3()));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // no_arr carries the device-to-steps pairs as a JSON array.
        params.put("no_arr", new Gson().toJson(no));

        postUtil.Post("AppMtg-upMtg", params);

    }

    /**
     * Sends one inspection item per call, the one at index changeNums, and relies on the response
     * handler to call it again through the Handler until the server reports all items; with no
     * items it finishes at once.
     */
    private void upload() {
        // The shared builder gets the URL again each time; post below replaces the previous body.
        builder.url(uri);


        JsonPatrolQuestionItem item = new JsonPatrolQuestionItem();

        nums = questionItems.size();

        if (changeNums < nums) {
            // morder and the numbered keys are 1-based: changeNums 0 sends item 1 with keys such
            // as q_id_1.
            int i = changeNums + 1;

            final FormBody.Builder FormBody = new FormBody.Builder();

            int changeI = changeNums;


            FormBody.add("u_id", Data.u_id);
            FormBody.add("pwd", Data.pwd);

            FormBody.add("m_id", l_id);
            FormBody.add("morder", String.valueOf(i));

            // Items below getQuestion_count send answer data only; items at or past it also send
            // title, level and type. Example: with a count of 10 and 12 items, items 11 and 12
            // take the second branch.
            if (changeI < Data.projectData.getQuestion_count()) {



                JsonPatrolQuestionItem  itemOne = questionItems.get(changeI);
                item= itemOne;
                //拍照照片
                if (item.imagePath.size() > 0) {

                    for (int j = 0; j < item.imagePath.size(); j++) {
                        String temPicrturePath = "answer_" + i + "_img_" + (j + 1);

                        FormBody.add(temPicrturePath, Common.getBase64FromUrl(item.imagePath.get(j)));
                    }
                }

                FormBody.add("q_id_" + i, String.valueOf(item.Id));
                FormBody.add("step_" + i, "1");
                FormBody.add("q_answer_" + i, String.valueOf(item.answer));
                if (item.evidence != null) {
                    FormBody.add("evidence_" + i, item.evidence);
                }
                if (item.improve_action != null) {
                    FormBody.add("mod_" + i, item.improve_action);
                }
                if (item.person != null) {
                    FormBody.add("person_" + i, item.person);
                }
            } else {


                JsonPatrolQuestionItem  itemTwo = questionItems.get(changeI);
                item = itemTwo;

                if (item.Name != null ) {

                    FormBody.add("q_title_" + i, item.Name);
                }

                FormBody.add("level_"+i,String.valueOf(item.Level));
                if (item.Ty_name != null) {
                    FormBody.add("q_ty_" + i, item.Ty_name);
                } else {
                    // Without a type name, the first lx entry is sent in its place.
                    String[] answer_lx = getResources().getStringArray(R.array.lx);
                    FormBody.add("q_ty_" + i, answer_lx[0]);
                }

                if (item.imagePath.size() > 0) {

                    for (int j = 0; j < item.imagePath.size(); j++) {
                        String temPicrturePath = "answer_" + i + "_img_" + (j + 1);

                        FormBody.add(temPicrturePath, Common.getBase64FromUrl(item.imagePath.get(j)));
                    }
                }

                FormBody.add("q_id_" + i, String.valueOf(item.Id));
                FormBody.add("step_" + i, "1");
                FormBody.add("q_answer_" + i, String.valueOf(item.answer));
                if (item.evidence != null) {
                    FormBody.add("evidence_" + i, item.evidence);
                }
                if (item.improve_action != null) {
                    FormBody.add("mod_" + i, item.improve_action);
                }
                if (item.person != null) {
                    FormBody.add("person_" + i, item.person);
                }
            }

            // The body is wrapped to report progress; these callbacks write to the dialog views
            // that showDialog sets up, which the submit click shows right after starting the main
            // post.
            RequestBody requestBody = ProgressHelper.withProgress(FormBody.build(),

                    new ProgressUIListener() {
                        //ProgressUIListener进度条回调接口，通过这个可以refresh
                        @Override
                        public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                            pb_progress.setProgress((int) (100 * percent));//百分比

                            // Shows finished over total, e.g. "3/12" while the fourth of twelve
                            // items is sending.
                            tv_all.setText(changeNums + "/" + (nums));
                            tv_speed.setText((speed * 1000f) / 1024f / 1024f + " MB/s");

                        }

                        @Override
                        public void onUIProgressFinish() {
                            super.onUIProgressFinish();
                        }

                        @Override
                        public void onUIProgressStart(long totalBytes) {
                            super.onUIProgressStart(totalBytes);

                            tv_show.setVisibility(View.GONE);
                            tv_all.setVisibility(View.VISIBLE);
                            tv_speed.setVisibility(View.VISIBLE);
                        }
                    });


            builder.post(requestBody);//传递请求体
            // enqueue runs these callbacks on an OkHttp worker thread, so each next step is handed
            // to the main thread through handle.
            okHttpClient.newCall(builder.build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure sends message 2, which shows the failure notice and opens
                    // NoTreatmentActivity; the draft stays saved.
                    Message message = new Message();
                    message.what = 2;
                    handle.sendMessage(message);
                    e.printStackTrace();


                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String string = response.body().string();

                    JsonSubmitData commData = new JsonSubmitData();

                    Gson gson = new Gson();
                    commData = gson.fromJson(string, JsonSubmitData.class);
                    // A result other than 1 is handled the same way as a network failure and ends
                    // the chain.
                    if (commData.result != 1) {
                        Message message = new Message();
                        message.what = 2;
                        handle.sendMessage(message);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        call.cancel();
                        return;
                    }
                    String  data = commData.getData();

                    // Counted before the check, so the progress text and the next call move on to
                    // the following item.
                    changeNums++;

                    // The returned data, read as an integer, has to equal nums to finish; any
                    // other value sends message 1 and the next item. Example: nums 12 and data
                    // "12" end the chain.
                    if (Integer.valueOf(data) == nums) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        Message message = new Message();
                        message.what = 3;
                        handle.sendMessage(message);




                        // The submitted draft is removed from the stored list: a reopened one by
                        // matching the entry at its index, a new one as the last entry, which the
                        // submit click appended.
                        if (Data.position != null) {
                            Iterator<JsonSaveData> iterator = Data.saveDataList.saveDataList.iterator();
                            while (iterator.hasNext()) {
                                JsonSaveData next = iterator.next();
                                if (next.equals(Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)))) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            //保存本地数据
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("saveDataList", gson.toJson(Data.saveDataList));
                            editor.apply();
                        }else{
                            try{
                                Data.saveDataList.saveDataList.remove(Data.saveDataList.saveDataList.size()-1);
                                //保存本地数据
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("saveDataList", new Gson().toJson(Data.saveDataList));
                                editor.apply();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                        Intent intent = new Intent(getActivity(), MainActivityAZ.class);
                        intent.putExtra("ok", "ok");
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        handle.sendMessage(message);
                    }

                    call.cancel();
                }
            });

        } else if (nums == 0) {
            // With no items at all, nothing more is sent: the draft is removed by index or as the
            // last entry, and the user returns to MainActivityAZ.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            handle.sendEmptyMessage(3);
            if (Data.position != null) {
                Data.saveDataList.saveDataList.remove(Integer.parseInt(Data.position));
            } else {
                try {
                    Data.saveDataList.saveDataList.remove(Data.saveDataList.saveDataList.size() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //保存本地数据
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("saveDataList", gson.toJson(Data.saveDataList));
            editor.apply();
            Intent intent = new Intent(getActivity(), MainActivityAZ.class);
            intent.putExtra("ok", "ok");
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Runs upload steps on the thread that created the fragment: 1 sends the next item, 2 shows
     * the failure notice and opens NoTreatmentActivity at index 2, 3 shows the success notice.
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    upload();
                    break;
                case 2:
                    Toast.makeText(getActivity(), R.string.tjsb, Toast.LENGTH_SHORT).show();
                    Intent tjsb = new Intent(getActivity(), NoTreatmentActivity.class);
                    tjsb.putExtra("index", 2);
                    startActivity(tjsb);
                    break;
                case 3:
                    Toast.makeText(getActivity(), R.string.tjcg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


    // 录音权限申请
    private void requestRecord(int position) {
        // Opens the recorder only when audio permission is already granted; otherwise asks for
        // audio and storage permissions with request code 2, and onRequestPermissionsResult
        // handles the reply.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);


        } else {
            showPop(position);
        }
    }

    /**
     * 显示录音窗口
     */
    private void showPop(final int position) {
        // Resets the counter and the record toggle, then builds the full-screen recording popup
        // for this row; its result is saved to sp_voice and sp_time only through OK.
        progress = 0;
        threadFlag = true;
        flag = true;
        View pop = getActivity().getLayoutInflater().inflate(R.layout.voice_pop, null);
        final Button voice_cancle = (Button) pop.findViewById(R.id.voice_cancle);
        final Button voice_start = (Button) pop.findViewById(R.id.voice_start);
        final Button voice_ok = (Button) pop.findViewById(R.id.voice_ok);
        final Button voice_play = (Button) pop.findViewById(R.id.voice_play);
        voice_time = (Chronometer) pop.findViewById(R.id.voice_time);
        roundProgressBar = (RoundProgressBar) pop.findViewById(R.id.roundProgressBar);

        // 300 matches the counter thread's cap, so the ring fills after 300 one-second steps.
        roundProgressBar.setMax(300);

        voice_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first tap starts recording, the chronometer and the counter thread; the next
                // tap stops all three and resets the count.
                if (flag) {
                    flag = false;
                    threadFlag = true;
                    voice_time.setBase(SystemClock.elapsedRealtime());
                    recorderUtil.startRecording();
                    voice_time.start();
                    startThread();

                } else {
                    flag = true;
                    progress = 0;
                    threadFlag = false;
                    voice_time.stop();
                    recorderUtil.stopRecording();


                }

            }
        });
        voice_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel drops the recording and stops the counter without changing the row.
                recorderUtil.cancelRecording();
                progress = 0;
                threadFlag = false;
                voice_time.stop();
                voicewindow.dismiss();
            }
        });

        voice_ok.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                recorderUtil.stopRecording();
                // Nothing is saved if the recorder has no file path. The duration text is
                // getTimeInterval plus "s", e.g. 12 gives "12s".
                if (recorderUtil.getFilePath() != null) {

                    threadFlag = false;
                    progress = 0;


                    iv_step_voice.setVisibility(View.GONE);
                    ll_step_show.setVisibility(View.VISIBLE);


                    sp_voice.put(position, recorderUtil.getFilePath());
                    String time = recorderUtil.getTimeInterval() + "s";
                    sp_time.put(position, time);
                    adapter.notifyDataSetChanged();
                }
                voicewindow.dismiss();
            }
        });

        voice_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Playback first ends any recording and the counter, then alternates play and stop
                // of the recorded file using playFlag.
                flag = true;
                progress = 0;
                threadFlag = false;
                voice_time.stop();
                recorderUtil.stopRecording();

                if (recorderUtil.getFilePath() != null) {


                    if (playFlag) {
                        playFlag = false;
                        recorderUtil.playPrepare();
                        recorderUtil.startPlay();
                        voice_play.setBackgroundResource(R.mipmap.voice_play);
                    } else {
                        playFlag = true;
                        recorderUtil.stopPlay();
                        voice_play.setBackgroundResource(R.mipmap.voice_stop);
                    }

                }
            }
        });

        // Shown at the bottom of the screen and focusable, so it takes input while open.
        voicewindow = new PopupWindow(pop, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        voicewindow.update();
        voicewindow.setTouchable(true);
        voicewindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        voicewindow.setBackgroundDrawable(dw);
        voicewindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        voicewindow.showAtLocation(pop, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Runs on the thread that created the fragment: 0 moves the ring to progress; any other
     * message means the 300-step cap was reached, which stops the chronometer and shows a notice.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                roundProgressBar.setProgress(progress);
            } else {


                voice_time.stop();
                Toast.makeText(getActivity(), getResources().getString(R.string.Record), Toast.LENGTH_LONG).show();
            }
        }
    };


    private RoundProgressBar roundProgressBar;
    /**
     * Seconds counted by the recording thread and shown by the ring; several handlers reset it to
     * 0.
     */
    private int progress;

    /**
     * 录音计时，每秒更新进度
     */
    private void startThread() {
        // Counts once per second while threadFlag holds; at 300 it posts the cap message and ends.
        // Example: stopping after 5 seconds posts message 0 five times.
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (threadFlag) {

                    if (progress >= 300) {
                        handler.sendEmptyMessage(1);
                        threadFlag = false;

                    } else {
                        progress = progress + 1;
                        handler.sendEmptyMessage(0);
                        SystemClock.sleep(1000);
                    }
                }
            }
        }).start();

    }


    /**
     * Creates a new player for the path and prepares it synchronously, so the file is read before
     * this returns.
     */
    public void playPrepare_file(String path) {
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // A recording that can't be read leaves no player for startPlay to start.
            player.release();
            player = null;
            Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a dialog as wide as the screen, holding the progress bar and counters; the user can't
     * cancel it, so only the submit and upload callbacks close it.
     */
    public void showDialog() {

        dialog = new Dialog(getActivity());
        View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.common_dialog, null);
        pb_progress = (ProgressBar) view2.findViewById(R.id.pb_progress);

        tv_all = (TextView) view2.findViewById(R.id.tv_all);
        tv_speed = (TextView) view2.findViewById(R.id.tv_speed);
        tv_show = (TextView) view2.findViewById(R.id.tv_show);

        int width = getResources().getDisplayMetrics().widthPixels;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.addContentView(view2, layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 播放音频
     */
    public void startPlay(final AnimationDrawable drawable) {
        // Starts only a prepared player that isn't playing. On completion, if the row animation is
        // still running, it stops, the toggle resets and the player is stopped and released;
        // onError returns false, so MediaPlayer also calls the completion listener after the
        // notice.
        if (player != null && !player.isPlaying()) {
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (drawable != null && drawable.isRunning()) {
                        drawable.stop();
                        step_playFlag = true;
                        if (player != null) {
                            player.stop();
                            player.release();
                        }
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        }
    }

    /**
     * Stops and releases only a player that is currently playing.
     */
    public void stopPlay() {
        if (player != null && player.isPlaying()) {
            player.stop();

            player.release();
        }
    }

}
