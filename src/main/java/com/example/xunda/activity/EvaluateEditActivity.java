/*
 * Edits one maintenance-meeting row from the maintenance data in Data.projectData, working on a
 * Gson-made copy of the row at stepPosition. Choosing a device sets the station and the ty used to
 * fetch work steps. Up to three fetched steps can be ticked, and each gets texts, two voice notes
 * and process photos. Text fields write straight into the copy through watchers. showSteps
 * rebuilds the step views whenever the step list or photos change. Save returns the copy as
 * stepData with its position, while back returns no data. All handlers share the recording field
 * and the single popupWindow field.
 */
package com.example.xunda.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.example.xunda.adapter.MultipleProcessAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.HttpResponse;
import com.example.xunda.model.JsonWBInfo;
import com.example.xunda.model.JsonWBRecordinfo;
import com.example.xunda.model.ProcessInfo;
import com.example.xunda.model.WBsteps;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.RecorderUtil;
import com.example.xunda.uitls.TakePictureManager;
import com.example.xunda.widget.MaxLengthList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 维保会议纪录的一行（一台设备）：设备和站点、作业步骤（AppMtg-getWorkStep，最多三项）、任务，
 * 每个步骤的作业内容和安全措施（文字或录音）、工序检查（文字和照片）。
 * extra stepNum（设备号，新行为 ""）、stepPosition（行号）；保存时返回 stepData 和 position。
 */
public class EvaluateEditActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_device, tv_station, tv_work_step;
    private EditText et_task;
    private LinearLayout ll_steps;
    /**
     * Working copy of the row. Every edit lands here and leaves the screen only through the save
     * result.
     */
    private JsonWBRecordinfo record;
    /**
     * Shared maintenance info. It supplies the device choices and the floor, stop and ty lists
     * that stay aligned with getAllDeviceId.
     */
    private JsonWBInfo wbInfo;
    private String ty = "1";//所选设备的梯型，取作业步骤用
    private TakePictureManager pictureManager;
    /**
     * One recorder shared by every voice button. The recording field tracks the single button it
     * is working for.
     */
    private RecorderUtil recorderUtil = new RecorderUtil();
    private Button recording;//正在录音的按钮
    /**
     * Reused across play calls: released before each new clip and again in onDestroy.
     */
    private MediaPlayer player;
    /**
     * Holds only the most recently shown popup. Each item listener dismisses whatever this field
     * holds.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_edit);
        pictureManager = new TakePictureManager(this);
        // Data.projectData must already hold maintenance data before this screen opens.
        wbInfo = Data.projectData.getWbData().getData();
        int position = getIntent().getIntExtra("stepPosition", 0);
        String stepNum = getIntent().getStringExtra("stepNum");
        ((TextView) findViewById(R.id.tv_title_name)).setText(stepNum == null || stepNum.equals("")
                ? getResources().getString(R.string.drsgsb) + " " + (position + 1) : stepNum);
        ((TextView) findViewById(R.id.tv_title_right)).setText(R.string.save);
        findViewById(R.id.ll_title_go_back).setOnClickListener(this);
        findViewById(R.id.ll_title_right).setOnClickListener(this);
        findViewById(R.id.ll_device).setOnClickListener(this);
        findViewById(R.id.ll_work_step).setOnClickListener(this);
        tv_device = (TextView) findViewById(R.id.tv_device);
        tv_station = (TextView) findViewById(R.id.tv_station);
        tv_work_step = (TextView) findViewById(R.id.tv_work_step);
        et_task = (EditText) findViewById(R.id.et_task);
        ll_steps = (LinearLayout) findViewById(R.id.ll_steps);

        // 编辑副本，不保存就返回时原记录不变
        ArrayList<JsonWBRecordinfo> records = wbInfo.getRecordList();
        Gson gson = new Gson();
        // The copy is made by turning the saved row into JSON and parsing it back. A position past
        // the end of the list, or a null entry, starts a blank record instead. Example: with two
        // saved rows, stepPosition 2 gets a new record.
        record = records != null && records.size() > position && records.get(position) != null
                ? gson.fromJson(gson.toJson(records.get(position)), JsonWBRecordinfo.class) : new JsonWBRecordinfo();
        // Later code iterates, indexes and replaces the step list directly, so it must not be
        // null.
        if (record.getStepList() == null) {
            record.setStepList(new ArrayList<WBsteps>());
        }
        tv_device.setText(record.getDeviceNum());
        tv_station.setText(record.getStation());
        tv_work_step.setText(record.getStep());
        et_task.setText(record.getTask());
        // Repeating the device lookup restores ty for a saved row. A device not in the full list
        // changes nothing, and ty keeps its default of "1".
        chooseDevice(record.getDeviceNum());
        showSteps();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_go_back:
                finish();
                break;
            case R.id.ll_title_right:
                // The task box has no watcher, so its text reaches the record only here. Step
                // texts are already current through their watchers.
                record.setTask(et_task.getText().toString());
                Intent intent = new Intent();
                intent.putExtra("stepData", record);
                // The position is sent back so the caller knows which row to replace.
                intent.putExtra("position", getIntent().getIntExtra("stepPosition", 0));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.ll_device:
                // The choices come from getDeviceId, but chooseDevice looks each one up in
                // getAllDeviceId. A device missing from that list is ignored.
                if (wbInfo.getDeviceId() == null || wbInfo.getDeviceId().size() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.Device), Toast.LENGTH_SHORT).show();
                } else {
                    final String[] devices = wbInfo.getDeviceId().toArray(new String[0]);
                    showPopup(R.layout.popupwindow_choice_item_two, new PopupWindowAdapter(this, devices), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                            chooseDevice(devices[which]);
                            popupWindow.dismiss();
                        }
                    });
                }
                break;
            case R.id.ll_work_step:
                getWorkStep();
                break;
        }
    }

    /**
     * 设备号对应的楼层、停靠站和梯型按它在全部设备中的位置取
     */
    private void chooseDevice(String device) {
        // The same index is used in the floor, stop and ty lists, so those lists must stay aligned
        // with getAllDeviceId. Example: the device at index 2 takes floor 2, stop 2 and ty 2.
        int index = wbInfo.getAllDeviceId() == null ? -1 : wbInfo.getAllDeviceId().indexOf(device);
        // An unknown device leaves the record, the labels and ty untouched.
        if (index < 0) {
            return;
        }
        record.setDeviceNum(device);
        // The station text is the floor, the Floor string, the stop and the Stop string, joined
        // with no spaces.
        record.setStation(wbInfo.getProjectFloor().get(index) + getResources().getString(R.string.Floor)
                + wbInfo.getProjectStop().get(index) + getResources().getString(R.string.Stop));
        // ty decides which work-step list the next getWorkStep request asks for.
        ty = wbInfo.getProject_ty().get(index);
        tv_device.setText(device);
        tv_station.setText(record.getStation());
    }

    /**
     * Requests the work steps for the current ty. On success the list goes to chooseSteps;
     * otherwise the server message or the error text is shown as a toast.
     */
    private void getWorkStep() {
        GetUtil getUtil = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestCode, String result, String url) {
                // The TypeToken makes Gson parse the generic data field as a list of ProcessInfo.
                // A result of 1 means success.
                HttpResponse<ArrayList<ProcessInfo>> response = new Gson().fromJson(result, new TypeToken<HttpResponse<ArrayList<ProcessInfo>>>() {
                }.getType());
                if (response.getResult() == 1) {
                    chooseSteps(response.getData());
                } else {
                    Toast.makeText(EvaluateEditActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpError(int requestCode, int stateCode, String error) {
                Toast.makeText(EvaluateEditActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        map.put("ty", ty);
        map.put("lang", Data.language.equals("chinese") ? "cn" : "en");
        getUtil.Get("AppMtg-getWorkStep", map);
    }

    /**
     * 多选作业步骤（最多三项），每个选中的步骤对应一组 WBsteps，已填的按位置保留
     */
    private void chooseSteps(final ArrayList<ProcessInfo> list) {
        // Tick state lives in MultipleProcessAdapter's static isSelected map, keyed by list
        // position. Both the item listener and the confirm listener read it.
        final MultipleProcessAdapter adapter = new MultipleProcessAdapter(list, this);
        View view = showPopup(R.layout.popupwindow_multiple, adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // Counts the items currently ticked before the tapped one is toggled.
                int checked = 0;
                for (boolean b : MultipleProcessAdapter.getIsSelected().values()) {
                    checked += b ? 1 : 0;
                }
                // Blocks a fourth tick but still lets a ticked item be cleared. With three ticked,
                // tapping a ticked item unticks it, while tapping an unticked one only shows the
                // toast.
                if (checked >= 3 && !MultipleProcessAdapter.getIsSelected().get(which)) {
                    Toast.makeText(EvaluateEditActivity.this, getResources().getString(R.string.three), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Flips the tapped entry and redraws the list so its check marks follow the map.
                MultipleProcessAdapter.getIsSelected().put(which, !MultipleProcessAdapter.getIsSelected().get(which));
                adapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup without touching the record.
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are joined with "、" because showSteps splits record.getStep() on that same
                // mark to label each group. The submit names are built in the same order.
                String names = "";
                String submit = "";
                ArrayList<WBsteps> steps = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (MultipleProcessAdapter.getIsSelected().get(i)) {
                        names += (names.equals("") ? "" : "、") + list.get(i).getName();
                        submit += (submit.equals("") ? "" : "、") + list.get(i).getSubmit_name();
                        // Old contents are kept by order, not by which step they belonged to: the
                        // k-th ticked step reuses the k-th old WBsteps. Example: old groups A and
                        // B with three ticks give A, B and a new group.
                        int k = steps.size();
                        steps.add(k < record.getStepList().size() ? record.getStepList().get(k) : new WBsteps());
                    }
                }
                record.setStep(names);
                record.setSubmit_step(submit);
                // Replacing the list drops old groups beyond the new count. Three old groups and
                // one tick keep only the first.
                record.setStepList(steps);
                tv_work_step.setText(names);
                showSteps();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Inflates the layout, fills its list and shows it full-screen at the bottom over ll_steps.
     * popupwindow_multiple uses lv_multiple and any other layout uses lv_choice. The root view is
     * returned so callers can wire extra buttons.
     */
    private View showPopup(int layout, android.widget.BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        View view = LayoutInflater.from(this).inflate(layout, null);
        ListView lv = (ListView) view.findViewById(layout == R.layout.popupwindow_multiple ? R.id.lv_multiple : R.id.lv_choice);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(listener);
        // The last argument makes the window focusable.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x7DC0C0C0));
        popupWindow.showAtLocation(ll_steps, Gravity.BOTTOM, 0, 0);
        return view;
    }

    /**
     * 每个作业步骤一组：作业内容、安全措施（文字或录音），工序检查（文字和最多三张照片）
     */
    private void showSteps() {
        // The voice buttons are rebuilt below, so a recording tied to an old button is cancelled
        // instead of being left with no button to stop it.
        if (recording != null) {
            recorderUtil.cancelRecording();
            recording = null;
        }
        ll_steps.removeAllViews();
        // Group labels come from splitting the joined step names. If there are more groups than
        // names, the guard below leaves the extra labels blank.
        String[] names = record.getStep() == null ? new String[0] : record.getStep().split("、");
        for (int j = 0; j < record.getStepList().size(); j++) {
            final WBsteps step = record.getStepList().get(j);
            View view = LayoutInflater.from(this).inflate(R.layout.adapter_wb_step, ll_steps, false);
            ((TextView) view.findViewById(R.id.tv_step_name)).setText(j < names.length ? names[j] : "");
            EditText et_step_content = (EditText) view.findViewById(R.id.et_step_content);
            EditText et_safe_content = (EditText) view.findViewById(R.id.et_safe_content);
            EditText et_process_content = (EditText) view.findViewById(R.id.et_process_content);
            et_step_content.setText(step.getStep_content());
            et_safe_content.setText(step.getSafe_content());
            et_process_content.setText(step.getProcess_content());
            // Each watcher captures its own step, so typing updates that step object in the record
            // copy directly.
            et_step_content.addTextChangedListener(new Watcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    step.setStep_content(s.toString());
                }
            });
            et_safe_content.addTextChangedListener(new Watcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    step.setSafe_content(s.toString());
                }
            });
            et_process_content.addTextChangedListener(new Watcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    step.setProcess_content(s.toString());
                }
            });
            // The false call handles the step-content voice, and the true call handles the safety
            // voice.
            voiceButton((Button) view.findViewById(R.id.btn_step_voice), step, false);
            voiceButton((Button) view.findViewById(R.id.btn_safe_voice), step, true);
            ImageView[] slots = {(ImageView) view.findViewById(R.id.iv_process_one),
                    (ImageView) view.findViewById(R.id.iv_process_two), (ImageView) view.findViewById(R.id.iv_process_three)};
            for (int i = 0; i < slots.length; i++) {
                final int slot = i;
                // The filled slots plus one empty slot are shown, so the next photo can be added.
                // No photos shows slot one only, one photo shows slots one and two, and three
                // photos show all three.
                slots[i].setVisibility(i <= step.process_Img.size() ? View.VISIBLE : View.GONE);
                if (i < step.process_Img.size()) {
                    // skipMemoryCache(true) makes Glide bypass its memory cache for these loads.
                    Glide.with(this).load(step.process_Img.get(i)).skipMemoryCache(true).into(slots[i]);
                }
                slots[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // slot is a final copy of i, so each listener keeps its own index.
                        clickPhoto(step.process_Img, slot);
                    }
                });
            }
            ll_steps.addView(view);
        }
    }

    /**
     * Gives two TextWatcher callbacks empty bodies, so each field listener only has to override
     * afterTextChanged.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * 录音按钮：没有录音时点一下开始、再点一下停止并存下；有录音时点击播放，长按删除
     */
    private void voiceButton(final Button button, final WBsteps step, final boolean safe) {
        // An empty path means no voice is stored, so the button offers to record instead of to
        // play.
        final String voice = safe ? step.getSafe_voice() : step.getStep_voice();
        button.setText(voice.equals("") ? R.string.meeting_voice : R.string.meeting_play);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is read again at click time, because a finished recording or a long
                // press may have changed it since the button was built.
                String voice = safe ? step.getSafe_voice() : step.getStep_voice();
                // This button is the one recording, so the tap stops it and stores the file if the
                // recorder gave back a path.
                if (recording == button) {
                    recording = null;
                    recorderUtil.stopRecording();
                    if (recorderUtil.getFilePath() != null) {
                        setVoice(step, safe, recorderUtil.getFilePath());
                        // The label shows the play text followed by getTimeInterval() in seconds.
                        button.setText(getResources().getString(R.string.meeting_play) + " " + recorderUtil.getTimeInterval() + "s");
                    } else {
                        button.setText(R.string.meeting_voice);
                    }
                } else if (!voice.equals("")) {
                    // A stored voice plays on tap, unless this same button is still recording.
                    play(voice);
                } else if (recording == null) {
                    if (ContextCompat.checkSelfPermission(EvaluateEditActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 2 is the one onRequestPermissionsResult checks. After
                        // granting permission, the user has to tap again to start.
                        ActivityCompat.requestPermissions(EvaluateEditActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                        return;
                    }
                    recorderUtil.startRecording();
                    recording = button;
                    button.setText(R.string.meeting_stop);
                }
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press clears the stored path, except on the button that is currently
                // recording.
                if (recording != button) {
                    setVoice(step, safe, "");
                    button.setText(R.string.meeting_voice);
                }
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    private void setVoice(WBsteps step, boolean safe, String path) {
        if (safe) {
            step.setSafe_voice(path);
        } else {
            step.setStep_voice(path);
        }
    }

    /**
     * Only one player exists at a time. The previous one is released before a new one is prepared
     * synchronously and started, and a load failure shows an error toast.
     */
    private void play(String path) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 点照片框：已有照片则询问删除，否则选择拍照或相册
     */
    private void clickPhoto(final MaxLengthList<String> photos, int slot) {
        // Every photo change reruns showSteps, so slot visibility and images follow the list. Note
        // that the rebuild also cancels any running recording.
        final Runnable changed = new Runnable() {
            @Override
            public void run() {
                showSteps();
            }
        };
        // A slot below the list size already holds a photo, so a tap on it goes to delete. Any
        // other slot is the empty add slot.
        if (photos.size() > slot) {
            pictureManager.delete(photos, slot, changed);
            return;
        }
        showPopup(R.layout.popupwindow_choice_item_two, new PopupWindowAdapter(this, getResources().getStringArray(R.array.photoType)),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        // which is the chosen row of the photoType array, passed on to
                        // pictureManager.take.
                        pictureManager.take(which, photos, changed);
                        popupWindow.dismiss();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to pictureManager.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also forwarded to pictureManager. Code 2 is the recording permission asked for in
        // voiceButton, and a denial shows a toast.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getResources().getString(R.string.recording), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An unfinished recording is cancelled and the player released when the screen goes away.
        if (recording != null) {
            recorderUtil.cancelRecording();
        }
        if (player != null) {
            player.release();
        }
    }
}
