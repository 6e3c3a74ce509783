/*
 * Runs the final step of a work-order claim. The user attaches photos and action levels to each
 * checklist item, then either saves the form as a draft or submits it. Drafts live in
 * Data.saveDataList and are mirrored as one JSON string under "saveDataList" in the "UserInfo"
 * preferences; onCreate loads them, and save, submit and a finished upload rewrite them.
 * Submitting validates the form, stores the draft and posts the claim to AppReport-claim. The
 * returned id goes into l_id, and upload() then sends the items one at a time to
 * AppReport-claimed, chaining each call through the handler. A rejected or failed item makes
 * deleteUpLoad send AppReport-delClaim for that l_id.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.Interface.InnerListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.adapter.ApplyThreeAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.ApplyTwoInfo;
import com.example.xunda.model.FourListInfo;
import com.example.xunda.model.JsonCallNameInfo;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.model.JsonPatrolQuestionChildrenContent;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.ProgressHelper;
import com.example.xunda.uitls.ProgressUIListener;
import com.example.xunda.uitls.TakePictureManager;
import com.example.xunda.widget.MaxLengthList;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//领取工单完成
public class GetProjectThreeActivity extends BaseActivity implements View.OnClickListener,InnerListItemClickHelp {

    private TakePictureManager pictureManager;//拍照管理器

    private Button btn_back;
    private Button btn_conservation;
    private Button btn_submit;

    private SharedPreferences sp;

    /**
     * Shows the checklist items. This activity is passed as its click helper, so taps on a row's
     * photo slots and level row come back through onItemClick.
     */
    private ApplyThreeAdapter adapter;
    /**
     * Holds whichever string array the popup loaded last; the popup's item click indexes into it,
     * so it must match the adapter built from it.
     */
    private String[] safe_patrol_two_array;//适配器数组
    /**
     * Current picker popup. It is set to null when a choice or a touch dismisses it, so
     * popupWindowAdapter_safePatrolTwo_config builds a new one on the next tap.
     */
    private PopupWindow popupWindow_safePatrolTwo;
    /**
     * Together with sub_id and item_id, this addresses
     * questionList[main_id].Sub[sub_id].Item[item_id] in Data.applyData. All three are set on
     * every onItemClick, so the popup and delete callbacks act on the item tapped last.
     */
    private int main_id; //大标题id
    private int sub_id;//小标题id
    private int item_id; //item内部item
    /**
     * The three slot views of the row tapped last, looked up from that row's parentView; photo
     * callbacks and deletePhoto change these references directly.
     */
    private ImageView iv_camera_one;
    private ImageView iv_camera_two;
    private ImageView iv_camera_three;
    /**
     * Looked up only when the level row is tapped; the level choice writes its text here.
     */
    private TextView tv_action_grade;//行动等级
    /**
     * One draft record reused by save and submit. Because this same instance is appended, the
     * contains check in the submit path stops repeated submits from adding it twice.
     */
    private JsonSaveData saveData = new JsonSaveData();

    /**
     * Built in onCreate with 300 s connect and read timeouts and a 600 s write timeout, and used
     * only for the per-item uploads.
     */
    OkHttpClient okHttpClient;
    /**
     * Shared request builder. upload() resets its URL and replaces its POST body on each call, so
     * neither carries over from the previous item.
     */
    Request.Builder builder;
    /**
     * Endpoint for the single-item uploads, separate from AppReport-claim, which receives the
     * claim itself.
     */
    String uri = Common.apiUri + "AppReport-claimed";

    /**
     * These progress views sit inside the dialog made by showDialog and stay null until it runs;
     * the progress listener in upload() writes to them.
     */
    private ProgressBar pb_progress;
    private TextView tv_all;
    private TextView tv_speed;

    /**
     * Claim id returned by AppReport-claim. Every item upload sends it, and deleteUpLoad sends it
     * to remove the claim after a failure.
     */
    private String l_id;

    /**
     * Non-cancelable progress dialog from showDialog; every path that ends the upload checks it
     * for null and visibility before dismissing it.
     */
    private Dialog dialog;

    /**
     * Used only when no drafts exist yet; it then becomes Data.saveDataList.saveDataList.
     */
    private List<JsonSaveData> saveDataList = new ArrayList<JsonSaveData>();

    /**
     * Number of checklist items, recounted on every upload() call from the flattened question
     * list.
     */
    private int nums;
    /**
     * Items accepted so far. Submit resets it to 0, and it serves both as the index of the next
     * item to send and as the numerator of the progress text.
     */
    private int changeNums = 0;

    private TextView tv_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_project_three);
        pictureManager = new TakePictureManager(this);
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();
        builder = new Request.Builder();
        sp=getSharedPreferences("UserInfo",MODE_PRIVATE);
        // With nothing stored, the default is an empty string and Gson returns null.
        // Data.saveDataList then stays null, which the save and submit paths treat as having no
        // drafts yet.
        String jsonApply = sp.getString("saveDataList", "");
        Data.saveDataList = new Gson().fromJson(jsonApply, JsonSaveDataList.class);
        // initUI must run first, because initEvent attaches listeners to the buttons it looks up.
        initUI();
        initEvent();
    }

    //初始化
    private void initUI() {
        ((LinearLayout) findViewById(R.id.ll_title_go_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.select_site);
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        // The adapter gets this activity twice: once as the context and once as the
        // InnerListItemClickHelp that receives onItemClick.
        adapter = new ApplyThreeAdapter(this, this);
        lv_list.setAdapter(adapter);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_conservation = (Button) findViewById(R.id.btn_conservation);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    //事件回调
    private void initEvent() {
        btn_back.setOnClickListener(this);
        btn_conservation.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album results reach TakePictureManager only through this forward; without it,
        // the successful callbacks registered in the popup would not be reached.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Stores the tapped item's indices and then decides per slot. A photo slot whose index is
     * below the current photo count asks to delete that photo; otherwise it opens the camera/album
     * picker. The level row opens the priority picker. With one photo, for example, tapping slot
     * one offers to delete index 0, while tapping slot two opens the picker.
     */
    @Override
    public void onItemClick(View parentView, View view, int main_id, int viewId, int sub_id, int item_id) {
        this.main_id = main_id;
        this.sub_id = sub_id;
        this.item_id = item_id;
        List<String> imagePaths = Data.applyData.getQuestionList().get(this.main_id)
                .Sub.get(this.sub_id).Item.get(this.item_id).imagePath;
        int size = imagePaths.size();
        // All three slot views are taken from the tapped row each time, so callbacks and
        // deletePhoto work on the views of the row tapped last.
        iv_camera_one = (ImageView) parentView.findViewById(R.id.iv_camera_one);
        iv_camera_two = (ImageView) parentView.findViewById(R.id.iv_camera_two);
        iv_camera_three = (ImageView) parentView.findViewById(R.id.iv_camera_three);
        switch (viewId) {
            case R.id.iv_camera_one:
                if (size >= 1) {
                    deletePhoto(0);
                } else {
                    popupWindowAdapter_safePatrolTwo_config(iv_camera_one);
                }
                break;
            case R.id.iv_camera_two:
                if (size >= 2) {
                    deletePhoto(1);
                } else {
                    popupWindowAdapter_safePatrolTwo_config(iv_camera_two);
                }
                break;
            case R.id.iv_camera_three:
                if (size >= 3) {
                    deletePhoto(2);
                } else {
                    popupWindowAdapter_safePatrolTwo_config(iv_camera_three);
                }
                break;
            // Only this case looks up tv_action_grade, which the level choice in the popup then
            // writes to.
            case R.id.ll_action_grade:
                LinearLayout ll_action_grade = (LinearLayout) parentView.findViewById(R.id.ll_action_grade);
                tv_action_grade = (TextView) parentView.findViewById(R.id.tv_action_grade);
                popupWindowAdapter_safePatrolTwo_config(ll_action_grade);
                break;
        }
    }

    /**
     * Created with the activity on its thread, so OkHttp's background callbacks post here to reach
     * the UI. Message 1 uploads the next item. Message 2 reports failure, asks the server to
     * delete the claim and opens NoTreatmentActivity at index 2. Message 3 shows the success
     * toast.
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    upload();
                    break;
                case 2:
                    Toast.makeText(GetProjectThreeActivity.this, R.string.tjsb, Toast.LENGTH_SHORT).show();
                    // deleteUpLoad sends l_id, which is set only after AppReport-claim answered
                    // with result 1, so it names the claim that the failed item belongs to.
                    deleteUpLoad();
                    Intent intent = new Intent(GetProjectThreeActivity.this, NoTreatmentActivity.class);
                    intent.putExtra("index", 2);
                    startActivity(intent);
                    break;
                case 3:
                    Toast.makeText(GetProjectThreeActivity.this,R.string.tjcg,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Back closes the screen. Save stores the form as a draft and leaves. Submit validates the
     * form, stores the draft as well, posts the claim and starts the item uploads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_conservation://点击保存按钮
                // Draft save. With no drafts yet, a new list holding saveData is created. With
                // Data.position set, the entry at that index is overwritten in place and the user
                // goes to NoTreatmentActivity at index 2. Otherwise saveData is appended and
                // MainActivityAZ opens. moduleID 8 tags every record written here.
                SharedPreferences.Editor editor = sp.edit();
                saveData.jsonApplyData=Data.applyData;
                saveData.time=System.currentTimeMillis();
                saveData.moduleID=8;
                Intent intent;
                if (Data.saveDataList==null){
                    saveDataList.add(saveData);
                    Data.saveDataList=new JsonSaveDataList();
                    Data.saveDataList.saveDataList=saveDataList;
                    intent=new Intent(GetProjectThreeActivity.this, MainActivityAZ.class);
                }else {
                    if (Data.position!=null){//编辑
                        // Data.position is a string index into the draft list. Editing replaces
                        // that entry's moduleID and data but not its time, and saveData itself is
                        // not added.
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID=8;
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).jsonApplyData=Data.applyData;
                        intent=new Intent(GetProjectThreeActivity.this,NoTreatmentActivity.class);
                        intent.putExtra("index",2);
                    }else {
                        Data.saveDataList.saveDataList.add(saveData);
                        intent=new Intent(GetProjectThreeActivity.this, MainActivityAZ.class);
                    }
                }

                // If serialization throws, the error is shown in a toast, json stays empty and
                // that empty value is what gets stored.
                String json="";
                try {
                    json=new Gson().toJson(Data.saveDataList);
                } catch (Exception e) {
                    Toast.makeText(GetProjectThreeActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                }

                editor.putString("saveDataList",json);
                editor.apply();
                Toast.makeText(GetProjectThreeActivity.this,R.string.bccg,Toast.LENGTH_SHORT).show();
                // apply() writes the preferences asynchronously, and the screen is left right
                // after queuing the write.
                startActivity(intent);
                finish();
                break;
            case R.id.btn_submit://点击提交按钮
                // Restarts the upload counter so a new submit begins again from the first item.
                changeNums=0;
                if (!NetUtils.isConnected(GetProjectThreeActivity.this)){
                    Toast.makeText(GetProjectThreeActivity.this,getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();
                    break;
                }
                //判空
                final List<JsonPatrolQuestionItem> list = new ArrayList<>();
                // Flattens every sub-section's items in question-then-sub order. upload() rebuilds
                // the same order, so index i here is sent as morder i+1 there.
                for (int i = 0; i < Data.applyData.getQuestionList().size(); i++) {
                    List<JsonPatrolQuestionChildrenContent> subs = Data.applyData.getQuestionList().get(i).Sub;
                    for (int j = 0; j < subs.size(); j++) {
                        list.addAll(subs.get(j).Item);
                    }
                }
                //步骤判空
                if(Data.applyData.getTy().equals("3") || Data.applyData.getTy().equals("4")){
                    // Types 3 and 4 carry tool steps. Each step needs a non-empty step and a
                    // non-empty step_id, and the first gap stops the submit with a toast.
                    ArrayList<FourListInfo> list1 = Data.applyData.getStepList();
                    for (int k =0 ;k < Data.applyData.getStepList().size();k++){
                        if(list1 == null || list1.get(k).getStep() == null || list1.get(k).getStep().equals("")){
                            Toast.makeText(GetProjectThreeActivity.this,"选择工具步骤未填写完整,请认真填写",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(list1.get(k).getStep_id() == null || list1.get(k).getStep_id().equals("")){
                            Toast.makeText(GetProjectThreeActivity.this,"选择工具步骤未填写完整,请认真填写",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // Answer 0 blocks the submit. Answers 1 and 2 also need evidence or at least one
                // photo. Any other answer value passes without further checks. The toast names the
                // first item that fails.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).answer == 0) {
                        Toast.makeText(GetProjectThreeActivity.this, list.get(i).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (list.get(i).answer == 1) {
                        if (list.get(i).evidence == null && list.get(i).imagePath.size() == 0) {
                            Toast.makeText(GetProjectThreeActivity.this, list.get(i).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (list.get(i).answer == 2) {
                        if (list.get(i).evidence == null && list.get(i).imagePath.size() == 0) {
                            Toast.makeText(GetProjectThreeActivity.this, list.get(i).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // The draft is stored before posting, so it stays in preferences if the submit
                // fails. Unlike save, saveData is appended only when the list does not already
                // contain it, so a second submit after a failure keeps a single entry.
                SharedPreferences.Editor editor1 = sp.edit();
                saveData.jsonApplyData=Data.applyData;
                saveData.time=System.currentTimeMillis();
                saveData.moduleID=8;
                if (Data.saveDataList==null){
                    saveDataList.add(saveData);
                    Data.saveDataList=new JsonSaveDataList();
                    Data.saveDataList.saveDataList=saveDataList;
                }else {
                    if (Data.position!=null){
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID=8;
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).jsonApplyData=Data.applyData;
                    }else if (!Data.saveDataList.saveDataList.contains(saveData)){
                        Data.saveDataList.saveDataList.add(saveData);
                    }
                }

                String json1="";
                try {
                    json1=new Gson().toJson(Data.saveDataList);
                } catch (Exception e) {
                    Toast.makeText(GetProjectThreeActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                }

                editor1.putString("saveDataList",json1);
                editor1.apply();

                // On result 1, the response data becomes l_id. If there are items, upload() starts
                // sending them; with none, the claim is done and MainActivityAZ opens with "ok".
                // Any other result shows the server's message and opens NoTreatmentActivity at
                // index 2 without finishing this screen.
                PostUtil post = new PostUtil(GetProjectThreeActivity.this, new HttpCallback() {
                    @Override
                    public void onHttpSuccess(int code, String message, String from) {
                        JsonSubmitData data = new JsonSubmitData();
                        // The response is decoded before the result check; data holds the claim id
                        // as a string.
                        data = new Gson().fromJson(message,JsonSubmitData.class);
                        if (data.result == 1){
                            l_id = data.getData();
                            if (list.size() == 0) {
                                if (dialog != null && dialog.isShowing()){
                                    dialog.dismiss();
                                }
                                Toast.makeText(GetProjectThreeActivity.this,R.string.tjcg,Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(GetProjectThreeActivity.this, MainActivityAZ.class);
                                i.putExtra("ok","ok");
                                startActivity(i);
                                GetProjectThreeActivity.this.finish();
                            }else {
                                upload();
                            }
                        }else {
                            Toast.makeText(GetProjectThreeActivity.this,data.msg,Toast.LENGTH_SHORT).show();
                            if (dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            Intent intent = new Intent(GetProjectThreeActivity.this,NoTreatmentActivity.class);
                            intent.putExtra("index",2);
                            startActivity(intent);
                        }
                    }

                    // A transport or HTTP error only closes the dialog and shows a toast, and the
                    // user stays on this screen.
                    @Override
                    public void onHttpError(int code, int error, String from) {
                        if (dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        Toast.makeText(GetProjectThreeActivity.this,R.string.tjsb,Toast.LENGTH_SHORT).show();
                    }
                });
                HashMap<String, String> params = new HashMap<>();
                params.put("u_id", Data.u_id);
                params.put("pwd", Data.pwd);
                params.put("pid", Data.applyData.getPro_id());
                ArrayList<ApplyTwoInfo> lists = Data.applyData.getList();
                // Each assignee becomes dash-joined fields ended by '#'. Type "1" entries use
                // manager, the order's c_id, worker and no ids; other types use manager, fb,
                // leader and no ids. Type 1 with 5, 7, 9, 11 gives "1-5-7-9-11#". Adding a type 2
                // entry with 6, 8, 10, 12 gives "1-5-7-9-11#2-6-8-10-12" after the trim below.
                StringBuilder a_str = new StringBuilder();
                for(int i = 0;i < lists.size();i++){
                    ApplyTwoInfo info = lists.get(i);
                    if(info.getType().equals("1")){
                        a_str.append(info.getType()).append("-").append(info.getManager_id()).append("-")
                                .append(Data.applyData.getC_id()).append("-").append(info.getWorker_id())
                                .append("-").append(info.getNo_id()).append("#");
                    }else {
                        a_str.append(info.getType()).append("-").append(info.getManager_id()).
                                append("-").append(info.getFb_id()).append("-").
                                append(info.getLeader_id()).append("-").append(info.getNo_id()).append("#");
                    }
                }
                // Drops the final '#'; this expects at least one entry in the list.
                a_str.setLength(a_str.length() - 1);
                params.put("equip_info",a_str.toString());

                // step_id is sent as "0" for types other than 3 and 4. Keep_on and the three
                // arrays below are sent only for type "1".
                if (Data.applyData.getTy().equals("3") || Data.applyData.getTy().equals("4")){
                    params.put("step_id",Data.applyData.getStep_id());
                }else {
                    params.put("step_id","0");
                }
                if (Data.applyData.getTy().equals("1")){
                    params.put("Keep_on","1");
                }
                if (Data.applyData.getTy().equals("1")){
                    params.put("work_arr",Data.applyData.getWork_arr());
                    params.put("eno_arr",Data.applyData.getEno_arr());
                    params.put("mid_arr",Data.applyData.getMid_arr());
                }
                params.put("Patrol_id",Data.applyData.getApply_id() + "");
                params.put("Process_id",Data.applyData.getProcess_id());
                params.put("Address",Data.applyData.getPro_address());
                params.put("Lng_lat",Data.applyData.getPro_lnglat());
                // Nums is the flattened item count, the same count upload() later uses as nums.
                params.put("Nums",list.size()+"");
                // Uses the same pattern as equip_info, one step-step_id pair per step with the
                // last '#' removed. Steps ("S1","3") and ("S2","4") give "S1-3#S2-4". The field is
                // left out when there is no step list.
                ArrayList<FourListInfo> steplist = Data.applyData.getStepList();
                StringBuilder step_str = new StringBuilder();
                if (Data.applyData.getStepList() != null) {
                    for (int i = 0; i < steplist.size(); i++) {
                        step_str.append(steplist.get(i).getStep()).append("-")
                                .append(steplist.get(i).getStep_id()).append("#");
                    }
                    step_str.setLength(step_str.length() - 1);
                    params.put("process_info", step_str.toString());
                }
                // Each named person gets one-based keys name_N and idc_N, and each of their photos
                // a base64 field pic_N_M; the second person's first photo is pic_2_1.
                if (Data.applyData.getName_list() != null) {
                    for (int i = 0; i < Data.applyData.getName_list().size(); i++) {
                        String name = Data.applyData.getName_list().get(i).getName();
                        String idc = Data.applyData.getName_list().get(i).getIdc();
                        String n = "name_" + (i + 1);
                        String ic = "idc_" + (i + 1);
                        params.put(n, name);
                        params.put(ic, idc);
                        MaxLengthList imagePath = Data.applyData.getName_list().get(i).imagePath;
                        for(int j = 0;j < imagePath.size();j++) {
                            String pic_base64 = Common.getBase64FromUrl((String) imagePath.get(j));
                            String p = "pic_"+ (i+1) +"_" + (j+1);
                            params.put(p,pic_base64);
                        }
                    }
                }
                // The dialog opens as soon as the post is queued; its progress views must exist
                // before upload() starts reporting.
                post.Post("AppReport-claim", params);
                showDialog();
                break;
        }
    }

    /**
     * Builds a full-screen picker for the tapped view. The level row gets the priority list; photo
     * slots get the photo-type list, where index 0 opens the camera and any other index opens the
     * album. A choice, or any touch that reaches the root view, dismisses the popup and clears the
     * field.
     */
    @SuppressLint("InflateParams")
    private void initPopupWindow_safePatrolTwo(final int view_id) {
        View view = LayoutInflater.from(GetProjectThreeActivity.this).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = (ListView) view.findViewById(R.id.lv_choice);
        if (view_id == R.id.ll_action_grade) {
            safe_patrol_two_array = getResources().getStringArray(R.array.priority);
        } else {
            safe_patrol_two_array = getResources().getStringArray(R.array.photoType);
        }
        lv_choice.setAdapter(new PopupWindowAdapter(GetProjectThreeActivity.this, safe_patrol_two_array));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (view_id){
                    case R.id.ll_action_grade:
                        // The chosen text shows at once, and its Level is written to the item:
                        // "low" gives 1, "mid" gives 2 and any other text gives 3.
                        String t = safe_patrol_two_array[i];
                        tv_action_grade.setText(t);
                        int level;
                        if(t.equals(getResources().getString(R.string.low))){
                            level = 1;
                        }else if(t.equals(getResources().getString(R.string.mid))){
                            level = 2;
                        }else {
                            level = 3;
                        }
                        Data.applyData.getQuestionList().get(main_id)
                                .Sub.get(sub_id).Item.get(item_id).Level = level;
                        break;
                    case R.id.iv_camera_one:
                        if(i == 0){
                            pictureManager.startTakeWayByCarema();
                            // The listener is registered after the camera starts, but the result
                            // only comes later through onActivityResult, so it is in place in
                            // time. On success, the image fills slot one, slot two appears, and
                            // the URI string is appended to the item's imagePath.
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isSuccessful, File imagePath, Uri imageUri) {
                                    Glide.with(GetProjectThreeActivity.this).load(imageUri).skipMemoryCache(true).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    // The URI string stored here is what upload() later
                                    // base64-encodes through Common.getBase64FromUrl;
                                    // notifyDataSetChanged then redraws the rows from the model.
                                    Data.applyData.getQuestionList().get(main_id)
                                            .Sub.get(sub_id).Item.get(item_id).imagePath.add(imageUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }else {
                            // Same steps as the camera path but through the album; every popup
                            // index other than 0 ends up here.
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isSuccessful, File imagePath, Uri imageUri) {
                                    Glide.with(GetProjectThreeActivity.this).load(imageUri).skipMemoryCache(true).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    Data.applyData.getQuestionList().get(main_id)
                                            .Sub.get(sub_id).Item.get(item_id).imagePath.add(imageUri.toString());

                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    // Slot two works like slot one: the new image fills it and slot three appears.
                    case R.id.iv_camera_two:
                        if(i == 0){
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isSuccessful, File imagePath, Uri imageUri) {
                                    Glide.with(GetProjectThreeActivity.this).load(imageUri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    Data.applyData.getQuestionList().get(main_id)
                                            .Sub.get(sub_id).Item.get(item_id).imagePath.add(imageUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }else{
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isSuccessful, File imagePath, Uri imageUri) {
                                    Glide.with(GetProjectThreeActivity.this).load(imageUri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    Data.applyData.getQuestionList().get(main_id)
                                            .Sub.get(sub_id).Item.get(item_id).imagePath.add(imageUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    // Slot three is the last slot, so nothing else is revealed.
                    case R.id.iv_camera_three:
                        if(i == 0){
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isSuccessful, File imagePath, Uri imageUri) {
                                    Glide.with(GetProjectThreeActivity.this).load(imageUri).skipMemoryCache(true).into(iv_camera_three);
                                    Data.applyData.getQuestionList().get(main_id)
                                            .Sub.get(sub_id).Item.get(item_id).imagePath.add(imageUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isSuccessful, File imagePath, Uri imageUri) {
                                    Glide.with(GetProjectThreeActivity.this).load(imageUri).skipMemoryCache(true).into(iv_camera_three);
                                    Data.applyData.getQuestionList().get(main_id)
                                            .Sub.get(sub_id).Item.get(item_id).imagePath.add(imageUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                }
                // Dismissing here and nulling the field lets the next tap build a new popup.
                if (popupWindow_safePatrolTwo != null && popupWindow_safePatrolTwo.isShowing()) {
                    popupWindow_safePatrolTwo.dismiss();
                    popupWindow_safePatrolTwo = null;
                }
            }
        });
        popupWindow_safePatrolTwo = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_safePatrolTwo.update();
        popupWindow_safePatrolTwo.setTouchable(true);
        // The interceptor returns false, so touches are passed on to the popup's views as usual.
        popupWindow_safePatrolTwo.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow_safePatrolTwo.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);
        popupWindow_safePatrolTwo.setBackgroundDrawable(dw);
        popupWindow_safePatrolTwo.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置好参数之后再show
        view.setOnTouchListener(new View.OnTouchListener() {
            // Returns false so the touch is not consumed here after the dismissal.
            public boolean onTouch(View v, MotionEvent event) {
                // 如果点击了popupwindow的外部，popupwindow也会消失
                if (popupWindow_safePatrolTwo != null && popupWindow_safePatrolTwo.isShowing()) {
                    popupWindow_safePatrolTwo.dismiss();
                    popupWindow_safePatrolTwo = null;
                }
                return false;
            }
        });
    }

    //显示或关闭选择弹窗
    private void popupWindowAdapter_safePatrolTwo_config(View v) {
        // A second tap while the popup is open only closes it. The field is not cleared on this
        // path, but isShowing is then false, so the next tap builds a new popup.
        if (popupWindow_safePatrolTwo != null && popupWindow_safePatrolTwo.isShowing()) {
            popupWindow_safePatrolTwo.dismiss();
        } else {
            // The view's id selects both the list and what a choice does, so callers must pass one
            // of the slot views or the level row.
            initPopupWindow_safePatrolTwo(v.getId());
            popupWindow_safePatrolTwo.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Permission results are passed on to the picture manager, which receives them only through
     * this forward.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends the item at index changeNums to AppReport-claimed and does nothing once changeNums
     * reaches nums. Each accepted response advances the counter and, through handler message 1,
     * calls this again, so items are sent strictly one after another.
     */
    private void upload() {
        builder.url(uri);
        // Rebuilt on every call from Data.applyData in the same order as the submit check, so
        // changeNums refers to the same items.
        final List<JsonPatrolQuestionItem> list = new ArrayList<>();
        for (int i = 0; i < Data.applyData.getQuestionList().size(); i++) {
            List<JsonPatrolQuestionChildrenContent> subs = Data.applyData.getQuestionList().get(i).Sub;
            for (int j = 0; j < subs.size(); j++) {
                list.addAll(subs.get(j).Item);
            }
        }
        JsonPatrolQuestionItem bean = new JsonPatrolQuestionItem();
        nums = list.size();
        if (changeNums < nums) {
            // morder and every per-item key are one-based. With changeNums 0, the first item goes
            // out as morder 1 with q_id_1, q_answer_1 and answer_1_img_1 for its first photo.
            int index = changeNums + 1;
            FormBody.Builder fb = new FormBody.Builder();
            fb.add("u_id", Data.u_id);
            fb.add("pwd", Data.pwd);
            fb.add("l_id",l_id);
            fb.add("morder",String.valueOf(index));
            if (changeNums < nums) {
                JsonPatrolQuestionItem bean2 = list.get(changeNums);
                // Each photo path is read and base64-encoded into answer_<n>_img_<k>, with k
                // starting at 1.
                if (bean2.imagePath.size() > 0) {
                    for (int k = 0; k < bean2.imagePath.size(); k++) {
                        String imgData = Common.getBase64FromUrl(bean2.imagePath.get(k));
                        String s = "answer_" + index + "_img_" + (k + 1);
                        fb.add(s, imgData);
                    }
                }
                fb.add("q_id_" + index, String.valueOf(bean2.Id));
                // step_<n> is sent as "1" for every item.
                fb.add("step_" + index, "1");
                fb.add("q_answer_" + index, String.valueOf(bean2.answer));
                // evidence, improve_action (as mod_) and person are optional and are added only
                // when not null.
                if (bean2.evidence != null) {
                    String e = "evidence_" + index;
                    fb.add(e, String.valueOf(bean2.evidence));
                }
                if (bean2.improve_action != null) {
                    String m = "mod_" + index;
                    fb.add(m, String.valueOf(bean2.improve_action));
                }
                if (bean2.person != null) {
                    String m = "person_" + index;
                    fb.add(m, String.valueOf(bean2.person));
                }
            }
            // Wraps the form body so upload progress reaches the dialog. The count text shows
            // accepted items over nums, for example 2/5 while the third item is sending. The speed
            // text is 1000 × speed divided by 1024 twice, so speed 2048 shows about 1.95 MB/s.
            RequestBody body = ProgressHelper.withProgress(fb.build(), new ProgressUIListener() {
                @Override
                public void onUIProgressChanged(long numBytes,long totalBytes, float percent, float speed) {
                    pb_progress.setProgress((int) (100 * percent));
                    tv_all.setText(changeNums + "/" + nums);
                    tv_speed.setText((float) 1000 * speed/1024/1024 + " MB/s");
                }
                @Override
                public void onUIProgressFinish() {
                    super.onUIProgressFinish();
                }

                @Override
                public void onUIProgressStart(long totalBytes) {
                    super.onUIProgressStart(totalBytes);
                    // Once bytes start flowing, the placeholder text hides and the count and speed
                    // appear.
                    tv_show.setVisibility(View.GONE);
                    tv_all.setVisibility(View.VISIBLE);
                    tv_speed.setVisibility(View.VISIBLE);
                }
            });
            // Replaces the previous item's body before the request is built.
            builder.post(body);
            okHttpClient.newCall(builder.build()).enqueue(new Callback() {
                // A transport failure is handled like a rejected item: message 2 makes the handler
                // delete the claim and open NoTreatmentActivity.
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = new Message();
                    msg.what = 2;
                    handle.sendMessage(msg);
                    e.printStackTrace();
                    if (dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The item counts as accepted only if HTTP succeeded, result is 1 and data
                    // parses as an integer. Null or non-numeric data, a JSON error or any other
                    // result sets ok to false and leads to message 2.
                    String json = response.body().string();
                    JsonSubmitData data = new JsonSubmitData();
                    boolean ok;
                    int r = 0;
                    try {
                        data = new Gson().fromJson(json,JsonSubmitData.class);
                        String s = data.getData();
                        r = Integer.valueOf(s).intValue();
                        ok = response.isSuccessful() && data.result == 1;
                    } catch (Exception e) {
                        ok = false;
                    }
                    if (!ok) {
                        if (dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        Message msg = new Message();
                        msg.what = 2;
                        handle.sendMessage(msg);
                        call.cancel();
                        return;
                    }
                    // The counter advances on every accepted response, after the server's count
                    // is read, so the next upload() call sends the following item and the progress
                    // text shows completed items.
                    changeNums ++ ;

                    // The server replies with how many items it now holds for this claim; only
                    // when that equals nums is the whole claim done. Any other count sends message
                    // 1, which calls upload() again for the next item, or message 2 once every
                    // item has been sent.
                    if(r == nums){
                        // Full success: the dialog closes and message 3 shows the toast.
                        if (dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }

                        Message msg = new Message();
                        msg.what = 3;
                        handle.sendMessage(msg);
                        // The finished draft is removed. With Data.position set, the iterator
                        // removes the first entry equal to the one at that index. Otherwise the
                        // last entry is removed, which is where submit appended saveData when it
                        // was not already there. The shorter list is then written back to
                        // preferences.
                        if (Data.position!=null){
                            Iterator<JsonSaveData> it = Data.saveDataList.saveDataList.iterator();
                            while(it.hasNext()){
                                JsonSaveData data1 = it.next();
                                if (data1.equals(Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)))){
                                    it.remove();
                                    break;
                                }
                            }
                            SharedPreferences.Editor editor=sp.edit();
                            String json1=new Gson().toJson(Data.saveDataList);
                            editor.putString("saveDataList",json1);
                            editor.apply();
                        }else{
                            try {
                                Data.saveDataList.saveDataList.remove(Data.saveDataList.saveDataList.size()-1);
                                SharedPreferences.Editor editor=sp.edit();
                                String json1=new Gson().toJson(Data.saveDataList);
                                editor.putString("saveDataList",json1);
                                editor.apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // MainActivityAZ is opened with the "ok" extra and this screen finishes.
                        Intent intent=new Intent(GetProjectThreeActivity.this, MainActivityAZ.class);
                        intent.putExtra("ok","ok");
                        startActivity(intent);
                        finish();
                    }else if (changeNums >= nums){
                        if (dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        Message msg = new Message();
                        msg.what = 2;
                        handle.sendMessage(msg);
                    }else{
                        // Items remain, so message 1 runs upload() for the item at index
                        // changeNums.
                        Message msg = new Message();
                        msg.what = 1;
                        handle.sendMessage(msg);
                    }
                    call.cancel();
                }
            });
        }
    }

    /**
     * Builds the upload dialog at full screen width and blocks closing it by back or an outside
     * touch, so it stays until an end-of-upload path dismisses it. It also assigns the progress
     * views that upload()'s listener writes to, so it must run before upload() starts; submit
     * calls it right after posting the claim.
     */
    public void showDialog() {
        dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog, null);
        pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        tv_speed = (TextView) view.findViewById(R.id.tv_speed);
        tv_show = (TextView) view.findViewById(R.id.tv_show);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(view, lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Asks for confirmation, then removes the photo at index from the item tapped last and redraws
     * the list; Cancel does nothing.
     */
    private void deletePhoto(final int index) {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(GetProjectThreeActivity.this);
        normalDialog.setMessage(getResources().getString(R.string.delete));
        normalDialog.setTitle(R.string.Notes);
        normalDialog.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> imagePaths = Data.applyData.getQuestionList().get(main_id)
                                .Sub.get(sub_id).Item.get(item_id).imagePath;
                        imagePaths.remove(index);
                        adapter.notifyDataSetChanged();
                        // remove(index) shifts later photos down, so the slots are reset by the
                        // count that remains. With none left, slot one shows the camera icon and
                        // the other two hide. With one left, slot two shows the add icon and slot
                        // three hides. With two left, only slot three is reset; deleting index 0
                        // of three, for example, leaves two.
                        if(imagePaths.size() == 0){
                            iv_camera_one.setImageDrawable(null);
                            iv_camera_one.setBackgroundResource(R.mipmap.camera);
                            iv_camera_two.setVisibility(View.GONE);
                            iv_camera_three.setVisibility(View.GONE);
                        }else if(imagePaths.size() == 1){
                            iv_camera_two.setImageDrawable(null);
                            iv_camera_three.setVisibility(View.GONE);
                            iv_camera_two.setBackgroundResource(R.mipmap.camera_add);
                        }else if(imagePaths.size() == 2){
                            iv_camera_three.setImageDrawable(null);
                            iv_camera_three.setBackgroundResource(R.mipmap.camera_add);
                        }
                    }
                });
        normalDialog.setNegativeButton(getResources().getString(R.string.cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.create().show();
    }

    /**
     * Sends a GET to AppReport-delClaim with the user credentials and l_id; both callbacks are
     * empty, so the result is neither shown nor retried.
     */
    private void deleteUpLoad() {
        GetUtil util = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int code, String message, String from) {

            }

            @Override
            public void onHttpError(int code, int error, String from) {

            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", Data.u_id);
        params.put("pwd", Data.pwd);
        params.put("l_id",l_id);
        util.Get("AppReport-delClaim", params);
    }

}
