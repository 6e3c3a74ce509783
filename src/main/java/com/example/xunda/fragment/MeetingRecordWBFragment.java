/*
 * Edits, saves and submits the device rows of a maintenance meeting draft, which lives in the
 * static Data.projectData. Each row has a device-number label in list and a record at the same
 * index in recordList. Rows are edited in EvaluateEditActivity, and onActivityResult writes the
 * returned record back into the project data. Saving stores all drafts as JSON under
 * "saveDataList" in SharedPreferences. Submitting runs in stages: getSubmit validates the draft
 * and builds questionItems, submit() posts the form and receives an id in l_id, and upload() then
 * sends one checklist item per request, chained through the Handler until the server's count
 * matches. showDialog creates the progress views that upload's listener writes to.
 */
package com.example.xunda.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.activity.EvaluateEditActivity;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.NoTreatmentActivity;
import com.example.xunda.adapter.WBRecordAdapter;
import com.example.xunda.info.ThreeEvent;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.model.JsonWBCallNameInfo;
import com.example.xunda.model.JsonWBRecordinfo;
import com.example.xunda.model.SubmitStepInfo;
import com.example.xunda.model.WBsteps;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.ProgressHelper;
import com.example.xunda.uitls.ProgressUIListener;
import com.example.xunda.widget.MaxLengthList;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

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

public class MeetingRecordWBFragment extends Fragment implements View.OnClickListener{

    private LinearLayout ll_record_add;
    private ListView lv_wb_jsa;
    private WBRecordAdapter adapter;
    /**
     * Row labels shown by the adapter, one device number per row, with "" for a row not yet filled
     * in. Every add, delete and edit changes this list and recordList at the same index so the two
     * stay aligned.
     */
    private ArrayList<String> list=new ArrayList<>();
    private Button btn_back;
    private Button btn_conservation;
    /**
     * Records behind the rows. When an existing draft already has a record list, initData replaces
     * this with that same list object, so changes here also change Data.projectData.
     */
    private ArrayList<JsonWBRecordinfo> recordList=new ArrayList<>();
    private Button btn_submit;
    private Gson gson;
    private SharedPreferences sp;
    private List<JsonSaveData> saveDataList=new ArrayList<>();
    /**
     * Entry that is added to the stored draft list when no Data.position is set, either as the
     * first entry of a new list or appended to an existing one.
     */
    private JsonSaveData saveData=new JsonSaveData();
    /**
     * Flattened checklist items, built by getSubmit and read by upload, so getSubmit must succeed
     * before any upload runs.
     */
    private List<JsonPatrolQuestionItem> questionItems;
    /**
     * Index of the next checklist item to upload; submit's success callback resets it to 0, and
     * each confirmed response increments it.
     */
    private int changeNums=0;
    /**
     * Total number of checklist items, recomputed from questionItems at the start of every upload
     * call.
     */
    private int nums=0;
    private ProgressBar pb_progress;
    private TextView tv_speed;
    private TextView tv_all;
    private TextView tv_show;
    private Dialog dialog;
    /**
     * Id returned by the first post in submit(), sent as m_id with every per-item upload so the
     * server can attach the items to that record.
     */
    private String l_id;


    /**
     * Receives messages from the OkHttp callbacks and acts on them from the thread that created
     * the fragment: 1 uploads the next item, 2 reports a failure and opens NoTreatmentActivity
     * with index 2, and 3 shows the success toast.
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    // Calling upload again here chains the requests, so only one item is in flight
                    // at a time.
                    upload();
                    break;
                case 2:

                    Toast.makeText(getActivity(),R.string.tjsb,Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(getActivity(), NoTreatmentActivity.class);
                    intent.putExtra("index",2);
                    startActivity(intent);
                    break;
                case 3:
                    Toast.makeText(getActivity(),R.string.tjcg,Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };


    /**
     * Endpoint for the per-item uploads; the first form post in submit() goes to "AppMtg-upModMtg"
     * through PostUtil instead.
     */
    String uri=Common.apiUri+"AppMtg-upModMtged";
    /**
     * Long timeouts give room for request bodies that can carry several Base64-encoded images.
     */
    OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(300, TimeUnit.SECONDS)//设置连接超时时间
            .readTimeout(300, TimeUnit.SECONDS)//设置读取超时时间
            .writeTimeout(600, TimeUnit.SECONDS)
            .build();
    /**
     * Shared builder; each upload sets the same URL again and replaces the post body before
     * building the next call.
     */
    Request.Builder builder=new Request.Builder();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meeting_record_wb,container,false);
    }

    //初始化事件
    private void initEvent() {
        ll_record_add.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_conservation.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

    }

    //初始化数据
    private void initData() {
        // A non-null Data.position means a stored draft is being reopened. Its existing records
        // supply the row labels; otherwise the list starts with one empty row and one empty
        // record.
        if (Data.position!=null){
            if (Data.projectData.getWbData().getData().getRecordList()!=null){
                ArrayList<JsonWBRecordinfo> recordList = Data.projectData.getWbData().getData().getRecordList();

                for (int i = 0; i < recordList.size(); i++) {
                    list.add(recordList.get(i).getDeviceNum());
                }
                // Rows added later go into the draft's own list, so editing them finds a record.
                this.recordList = recordList;
            } else {
                list.add("");
                this.recordList.add(new JsonWBRecordinfo());
            }
        }else {
            list.add("");
            this.recordList.add(new JsonWBRecordinfo());

        }

        // The adapter holds a reference to list, so later changes show after notifyDataSetChanged.
        adapter = new WBRecordAdapter(getActivity(), list);
        lv_wb_jsa.setAdapter(adapter);
        lv_wb_jsa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Editing is blocked until a project has been chosen in the draft's WB data.
                if (Data.projectData.getWbData()==null|| Data.projectData.getWbData().getData().getProjectNum()==null){
                    Toast.makeText(getActivity(),getResources().getString(R.string.project_wb),Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent=new Intent(getActivity(), EvaluateEditActivity.class);
                    // The row's label and index go to the editor; onActivityResult reads the index
                    // back from the "position" extra to know which row to replace.
                    intent.putExtra("stepNum",list.get(position));
                    intent.putExtra("stepPosition",position);
                    // Device numbers used by the rows now are removed from the selectable device
                    // ids. For example, all ids [A, B, C] with rows [B] leave [A, C].
                    if (Data.projectData.getWbData().getData().getDeviceId()!=null){
                        // The filter always starts from the full id list, so repeated clicks
                        // recompute the choices rather than narrowing an already filtered list.
                        ArrayList<String> allDeviceId = Data.projectData.getWbData().getData().getAllDeviceId();
                        ArrayList<String> newList=new ArrayList<>(allDeviceId);
                        newList.removeAll(list);
                        Data.projectData.getWbData().getData().setDeviceId(newList);
                    }
                    // Request code 3 is the one onActivityResult checks for.
                    startActivityForResult(intent,3);
                }


            }
        });
        lv_wb_jsa.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // At least one row always remains; a long press on the only row does nothing.
                if (list.size()>1){
                    deleteItem(position);
                }

                return false;
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order matters: Data.position is reset and then set from the launching intent before
        // initData reads it, and the views from initUI must exist before initEvent attaches
        // listeners.
        super.onViewCreated(view, savedInstanceState);
        gson = new Gson();
        sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        Data.position=null;
        String position=getActivity().getIntent().getStringExtra("position");
        // Staff info and stored drafts are reloaded from preferences each time the view is
        // created. With nothing stored, saveDataList stays null, and the save and submit paths
        // then start a new list.
        Data.staffInfo = gson.fromJson(sp.getString("staffInfo", ""), JsonStaffInfo.class);
        if (position!=null){
            Data.position=position;
        }

        Data.saveDataList = gson.fromJson(sp.getString("saveDataList", ""), JsonSaveDataList.class);
        initUI(view);
        initEvent();
        initData();

    }

    //初始化界面
    private void initUI(View view) {
        lv_wb_jsa = (ListView) view.findViewById(R.id.lv_wb_jsa);
        btn_back = (Button) view.findViewById(R.id.btn_back);
        btn_conservation = (Button) view.findViewById(R.id.btn_conservation);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        // The add-row control sits in a list footer, so it stays below the last row and gets its
        // own click listener in initEvent.
        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_foot_view_sb,
                null);
        lv_wb_jsa.addFooterView(view1);
        ll_record_add = (LinearLayout) view1.findViewById(R.id.ll_record_add);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        SharedPreferences.Editor edit;
        switch (v.getId()) {
            case R.id.ll_record_add://点击添加
                // A new row gets an empty label and an empty record together so indexes keep
                // matching.
                list.add("");
                recordList.add(new JsonWBRecordinfo());
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_back://返回上一页
                // Goes back by setting the parent's static switchFragment value to "3" and posting
                // a ThreeEvent on the default EventBus.
                MaintenanceMeetingFragment.switchFragment="3";
                EventBus.getDefault().post(new ThreeEvent("ThreeEvent"));
                break;
            case R.id.btn_conservation://保存

                // Three cases: with no stored list, a new list is created holding saveData; when
                // editing a stored draft, the entry at Data.position is overwritten in place;
                // otherwise saveData is appended. The whole list is then written back as JSON.
                edit = sp.edit();
                saveData.setProjectData(Data.projectData);
                // The time and moduleID 7 are set on saveData every time. When an existing entry
                // is overwritten, only its moduleID and project data are updated.
                saveData.time=System.currentTimeMillis();
                saveData.moduleID=7;
                if (Data.saveDataList == null) {
                    saveDataList.add(saveData);
                    Data.saveDataList=new JsonSaveDataList();
                    Data.saveDataList.saveDataList = saveDataList;
                    intent = new Intent(getActivity(), MainActivityAZ.class);
                } else {
                    if (Data.position!=null){
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID=7;
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).setProjectData(Data.projectData);
                        // A reopened draft returns to NoTreatmentActivity on index 2; a new one
                        // returns to MainActivityAZ.
                        intent = new Intent(getActivity(),NoTreatmentActivity.class);
                        intent.putExtra("index",2);
                    }else {
                        Data.saveDataList.saveDataList.add(saveData);
                        intent = new Intent(getActivity(), MainActivityAZ.class);
                    }

                }
                edit.putString("saveDataList", gson.toJson(Data.saveDataList));
                edit.apply();
                Toast.makeText(getActivity(),getResources().getString(R.string.saved),Toast.LENGTH_SHORT).show();
                startActivity(intent);
                getActivity().finish();
                break;
            case R.id.btn_submit://提交按钮
                // Validation runs first, then the connectivity check. The draft is stored exactly
                // as in the save branch but without leaving the screen, so it stays in the stored
                // list until a full upload removes it.
                if (getSubmit()){
                    if (NetUtils.isConnected(getActivity())){
                        edit = sp.edit();
                        saveData.setProjectData(Data.projectData);
                        saveData.time=System.currentTimeMillis();
                        saveData.moduleID=7;
                        if (Data.saveDataList == null) {
                            saveDataList.add(saveData);
                            Data.saveDataList=new JsonSaveDataList();
                            Data.saveDataList.saveDataList = saveDataList;
                        } else {
                            if (Data.position!=null){
                                Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID=7;
                                Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).setProjectData(Data.projectData);
                            }else {
                                Data.saveDataList.saveDataList.add(saveData);
                            }

                        }
                        edit.putString("saveDataList", gson.toJson(Data.saveDataList));
                        edit.apply();

                        // submit() starts the post and showDialog opens the progress dialog
                        // straight after; later steps run from callbacks.
                        submit();

                        showDialog();
                    }else {
                        Toast.makeText(getActivity(),getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();
                    }
                }

                break;

        }
    }

    /**
     * Asks for confirmation, then removes the row label and its record at position and refreshes
     * the list.
     */
    private void deleteItem(final int position) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(getResources().getString(R.string.delete));
        alertBuilder.setTitle(R.string.Notes);
        alertBuilder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both lists lose the same index. When recordList is the draft's own list, this
                // also removes the record from Data.projectData.
                list.remove(position);
                recordList.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        alertBuilder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertBuilder.create().show();
    }


    /**
     * Only results for request code 3 that carry data are handled, so a cancelled edit with no
     * intent changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode==3&&data!=null){
            JsonWBRecordinfo stepData = (JsonWBRecordinfo) data.getSerializableExtra("stepData");
            int position = data.getIntExtra("position", 0);
            // The row label becomes the edited record's device number.
            list.set(position,stepData.getDeviceNum());
            adapter.notifyDataSetChanged();
            // If the draft already has a record at this index, it is replaced in place. Otherwise
            // the local list takes the record and becomes the draft's list. For example, in a new
            // draft with one empty row, recordList.set(0, record) runs and setRecordList makes
            // both refer to the same list from then on.
            if (Data.projectData.getWbData().getData().getRecordList()!=null&&Data.projectData.getWbData().getData().getRecordList().get(position)!=null){
                Data.projectData.getWbData().getData().getRecordList().set(position,stepData);
            }else {
                recordList.set(position,stepData);
                Data.projectData.getWbData().getData().setRecordList(recordList);
            }
        }
    }

    //验证提交必填项
    private Boolean getSubmit() {
        // Checks run in a fixed order, and the first one that fails shows its toast and returns
        // false. When the status equals the second entry of work_state, a stop photo or stop
        // evidence is required.
        String[] wbList = getActivity().getResources().getStringArray(R.array.work_state);
        if (Data.projectData.getWbData().getData().getProjectId() == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.choice_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (Data.projectData.getWbData().getData().getTeamLeaderId() == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.choice_leader), Toast.LENGTH_SHORT).show();
            return false;
        } else if (Data.projectData.getWbData().getData().getProjectAddress() == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.address_), Toast.LENGTH_SHORT).show();
            return false;
        } else if (Data.projectData.getWbData().getData().getProjectStatus().equals(wbList[1])) {
            if (Data.projectData.getWbData().getData().stopPhoto.size() == 0 && Data.projectData.getWbData().getData().getStopEv() == null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.upload), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Every call-name entry needs at least one photo, a non-empty name and a non-empty IDC
        // value, checked in that order.
        if (Data.projectData.getWbCallNameData() != null && Data.projectData.getWbCallNameData().getData() != null) {

            List<JsonWBCallNameInfo> callNameInfos = Data.projectData.getWbCallNameData().getData();
            for (int i = 0; i < callNameInfos.size(); i++) {
                if (callNameInfos.get(i).imagePath.size() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.photos), Toast.LENGTH_SHORT).show();
                    return false;
                }

                if (callNameInfos.get(i).getName() == null || callNameInfos.get(i).getName().equals("")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.name), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (callNameInfos.get(i).getIdc() == null || callNameInfos.get(i).getIdc().equals("")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.IDC), Toast.LENGTH_SHORT).show();
                    return false;

                }
            }

        }
        // Each record needs a step, device number, station and task. Each of its steps needs
        // safety content or voice, step content or voice, and process content or at least one
        // process image. With no record list at all, submission is refused.
        ArrayList<JsonWBRecordinfo> recordList = Data.projectData.getWbData().getData().getRecordList();
        if (recordList != null) {
            for (int i = 0; i < recordList.size(); i++) {
                if (recordList.get(i).getStep() == null || recordList.get(i).getStep().equals("")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.schedule), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (recordList.get(i).getDeviceNum() == null || recordList.get(i).getDeviceNum().equals("")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.elevater), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (recordList.get(i).getStation() == null || recordList.get(i).getStation().equals("")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.elevater), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (recordList.get(i).getTask() == null || recordList.get(i).getTask().equals("")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.task), Toast.LENGTH_SHORT).show();
                    return false;
                } else {

                    ArrayList<WBsteps> stepList = recordList.get(i).getStepList();
                    for (int j = 0; j < stepList.size(); j++) {
                        if (stepList.get(j).getSafe_content().equals("") && stepList.get(j).getSafe_voice().equals("")) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.filling), Toast.LENGTH_SHORT).show();
                            return false;
                        } else if (stepList.get(j).getStep_content().equals("") && stepList.get(j).getStep_voice().equals("")) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.filling), Toast.LENGTH_SHORT).show();
                            return false;
                        } else if (stepList.get(j).getProcess_content().equals("") && stepList.get(j).process_Img.size() == 0) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.filling), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }

                }
            }

            // Checklist items are gathered from every question group and sub-group into one flat
            // list in order, which also sets the sequence that upload uses.
            questionItems = new ArrayList<>();
            for (int i = 0; i < Data.projectData.getQuestionList().size(); i++) {
                for (int j = 0; j < Data.projectData.getQuestionList().get(i).Sub.size(); j++) {
                    questionItems.addAll(Data.projectData.getQuestionList().get(i).Sub.get(j).Item);
                }
            }
            for (int i = 0; i < questionItems.size(); i++) {
                // Answer 0 means the item is incomplete. Answers 1 and 2 also need evidence text
                // or at least one image: answer 1 with evidence null and no images fails, while
                // the same item with one image passes.
                if (questionItems.get(i).answer == 0) {
                    Toast.makeText(getActivity(), questionItems.get(i).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                    return false;

                } else if (questionItems.get(i).answer == 1) {
                    if (questionItems.get(i).evidence == null&&questionItems.get(i).imagePath.size()==0) {
                        Toast.makeText(getActivity(), questionItems.get(i).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                        return false;

                    }

                } else if (questionItems.get(i).answer == 2) {
                    if (questionItems.get(i).evidence == null&&questionItems.get(i).imagePath.size()==0) {
                        Toast.makeText(getActivity(), questionItems.get(i).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                        return false;

                    }
                }

            }
            return true;
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.filling), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    private void submit() {
        // On success, a result of 1 stores the returned id and starts the item uploads at index 0.
        // Any other result shows the server message, closes the dialog and returns to
        // NoTreatmentActivity index 2, leaving the stored draft in place.
        PostUtil postUtil=new PostUtil(getActivity(), new HttpCallback() {
            @Override
            public void onHttpError(int requestCode, int errorCode, String errorMessage) {
                Toast.makeText(getActivity(),errorMessage,Toast.LENGTH_SHORT).show();
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onHttpSuccess(int requestCode, String data, String msg) {
                JsonSubmitData data1=new JsonSubmitData();
                data1=gson.fromJson(data,JsonSubmitData.class);
                if (data1.result==1){
                    l_id =data1.getData();
                    changeNums=0;
                    upload();

                }else {
                    Toast.makeText(getActivity(),data1.msg,Toast.LENGTH_SHORT).show();
                    if (dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();

                    }
                    Intent intent=new Intent(getActivity(), NoTreatmentActivity.class);
                    intent.putExtra("index",2);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        // Credentials and the header fields are sent as plain form parameters; addtime holds only
        // the date, for example "2020-01-31" in yyyy-MM-dd form.
        HashMap<String,String> param=new HashMap<>();
        param.put("u_id",Data.u_id);
        param.put("pwd",Data.pwd);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String time = simpleDateFormat.format(new Date());
        param.put("addtime",time);
        param.put("pid",Data.projectData.getWbData().getData().getProjectId());

        // status is "0" when the project status equals either of the two literal strings, and "1"
        // for anything else, including null.
        if ("停工".equals(Data.projectData.getWbData().getData().getProjectStatus())||"NO GO".equals(Data.projectData.getWbData().getData().getProjectStatus())){
            param.put("status",0+"");
        }else {
            param.put("status",1+"");
        }

        // The question table id is sent as text so the server can match the items uploaded later.
        param.put("table_id",Data.projectData.getQuestion_id()+"");
        param.put("address",Data.projectData.getWbData().getData().getProjectAddress());
        param.put("nogo_content",Data.projectData.getWbData().getData().getStopEv());
        param.put("lat_lng",Data.projectData.getWbData().getData().getLatlng());
        // Stop photos are numbered from 1: three photos give nogo_pic_1 to nogo_pic_3, each
        // Base64-encoded from its path.
        if (Data.projectData.getWbData().getData().stopPhoto.size()>0){
            for (int j = 0; j < Data.projectData.getWbData().getData().stopPhoto.size(); j++) {
                ArrayList<String> stopPhoto = Data.projectData.getWbData().getData().stopPhoto;
                param.put("nogo_pic_"+(j+1), Common.getBase64FromUrl(stopPhoto.get(j)));
            }
        }

        // The null checks sit in the loop condition, so the loop runs zero times when there is no
        // call-name data.
        for (int i = 0; Data.projectData.getWbCallNameData() != null && Data.projectData.getWbCallNameData().getData() != null && i < Data.projectData.getWbCallNameData().getData().size(); i++) {
            String name=Data.projectData.getWbCallNameData().getData().get(i).getName();
            String idc=Data.projectData.getWbCallNameData().getData().get(i).getIdc();
            String nameKey="name_"+(i+1);
            String idcKey="idc_"+(i+1);
            param.put(nameKey,name);
            param.put(idcKey,idc);
            MaxLengthList<String> imagePath = Data.projectData.getWbCallNameData().getData().get(i).imagePath;

            for (int j = 0; j < imagePath.size(); j++) {

                // Photo keys carry the person number and then the photo number, both counted from
                // 1; for example, the second person's third photo is pic_2_3.
                param.put("pic_"+(i+1)+"_"+(j+1), Common.getBase64FromUrl(imagePath.get(j)));
            }
        }

        List<SubmitStepInfo> submitStepInfoList=new ArrayList<>();
        // Each record i adds keys with the suffix i+1. floor_ gets the same project floor for
        // every record.
        for (int i = 0; i < Data.projectData.getWbData().getData().getRecordList().size(); i++) {
            param.put("no_"+(i+1),Data.projectData.getWbData().getData().getRecordList().get(i).getDeviceNum());
            param.put("floor_"+(i+1),Data.projectData.getWbData().getData().getProject_floor());
            param.put("speed_"+(i+1),Data.projectData.getWbData().getData().getRecordList().get(i).getStep());
            param.put("task_"+(i+1),Data.projectData.getWbData().getData().getRecordList().get(i).getTask());

            SubmitStepInfo submitStepInfo=new SubmitStepInfo();
            submitStepInfo.setNo(Data.projectData.getWbData().getData().getRecordList().get(i).getDeviceNum());
            String submit_step = Data.projectData.getWbData().getData().getRecordList().get(i).getSubmit_step();
            // The record's submit_step text is split on "、" into a list; for example, "a、b" gives
            // [a, b]. The lists for all records go into no_arr as JSON.
            String[] steps=submit_step.split("、");
            List<String> steplist=new ArrayList<>(Arrays.asList(steps));
            submitStepInfo.setStep((ArrayList<String>) steplist);
            submitStepInfoList.add(submitStepInfo);
            if (Data.projectData.getWbData().getData().getRecordList().get(i).getStepList().size()>0){
                for (int j = 0; j < Data.projectData.getWbData().getData().getRecordList().get(i).getStepList().size(); j++) {
                    // Step j of record i adds task, measures and imp keys; for record 1, step 2
                    // these are step_1_task_2_content, step_1_measures_2_content and
                    // step_1_imp_2_img_k for each image k.
                    param.put("step_"+(i+1)+"_task_"+(j+1)+"_content",Data.projectData.getWbData().getData().getRecordList().get(i).getStepList().get(j).getStep_content());
                    // An audio file that fails to encode is caught and printed, so that _mp3 key
                    // is left out and the rest of the form is still built.
                    try {
                        param.put("step_"+(i+1)+"_task_"+(j+1)+"_mp3",Common.encodeBase64File(Data.projectData.getWbData().getData().getRecordList().get(i).getStepList().get(j).getStep_voice()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    param.put("step_"+(i+1)+"_measures_"+(j+1)+"_content",Data.projectData.getWbData().getData().getRecordList().get(i).getStepList().get(j).getSafe_content());
                    try {
                        param.put("step_"+(i+1)+"_measures_"+(j+1)+"_mp3",Common.encodeBase64File(Data.projectData.getWbData().getData().getRecordList().get(i).getStepList().get(j).getSafe_voice()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    param.put("step_"+(i+1)+"_imp_"+(j+1)+"_content",Data.projectData.getWbData().getData().getRecordList().get(i).getStepList().get(j).getProcess_content());
                    if (Data.projectData.getWbData().getData().getRecordList().get(i).getStepList().get(j).process_Img!=null){
                        for (int k = 0; k < Data.projectData.getWbData().getData().getRecordList().get(i).getStepList().get(j).process_Img.size(); k++) {
                            param.put("step_"+(i+1)+"_imp_"+(j+1)+"_img_"+(k+1),Common.getBase64FromUrl(Data.projectData.getWbData().getData().getRecordList().get(i).getStepList().get(j).process_Img.get(k)));
                        }
                    }

                }
            }
        }
        param.put("no_arr",new Gson().toJson(submitStepInfoList));


        // The request only starts here; the outcome reaches the HttpCallback built at the top of
        // this method.
        postUtil.Post("AppMtg-upModMtg",param);

    }

    /**
     * Uploads one checklist item, the one at index changeNums, as morder changeNums+1. It does
     * nothing once every item has been sent, and with no items at all it closes the dialog and
     * reports success.
     */
    private void upload() {

        // URL and body are set again on the shared builder for each item, so each call carries
        // only the current item.
        builder.url(uri);

        JsonPatrolQuestionItem item;
        nums=questionItems.size();

        // When changeNums has reached a non-zero nums, nothing is sent and the method returns
        // without further action.
        if (changeNums<nums){
           int order=changeNums+1;

            FormBody.Builder bodyBuilder=new FormBody.Builder();
            bodyBuilder.add("u_id",Data.u_id);
            bodyBuilder.add("pwd", Data.pwd);
            bodyBuilder.add("m_id", l_id);
            bodyBuilder.add("morder",order+"");
            // Items with an index below the question count send only their id, answer, images,
            // evidence, action and person. Later items also send a title, level and type, with the
            // first entry of R.array.lx used when there is no type name. With a count of 10 and 12
            // items, indices 10 and 11 are sent as orders 11 and 12 with q_title_11 and
            // q_title_12.
            if (changeNums<Data.projectData.getQuestion_count()) {
                item = questionItems.get(changeNums);
                if (item.imagePath.size()>0){
                    for (int j = 0; j < item.imagePath.size(); j++) {
                        // Image keys combine the order and the image number from 1, so the second
                        // image of order 3 is answer_3_img_2.
                        bodyBuilder.add("answer_" + (order) + "_img_" + (j+1), Common.getBase64FromUrl(item.imagePath.get(j)));
                    }
                }
                bodyBuilder.add("q_id_" + (order), item.Id+"");
                bodyBuilder.add("step_" + (order), 1+"");
                bodyBuilder.add("q_answer_" + (order), item.answer+"");
                if (item.evidence!=null){
                    bodyBuilder.add("evidence_" + (order), item.evidence);
                }
                if (item.improve_action!=null){
                    bodyBuilder.add("mod_" + (order),  item.improve_action);
                }
                if (item.person!=null){
                    bodyBuilder.add("person_" + (order), item.person);
                }

            }else {
                item = questionItems.get(changeNums);
                if (item.Name!=null){
                    bodyBuilder.add("q_title_" + (order), item.Name);
                }
                bodyBuilder.add("level_" + (order), item.Level+"");
                if (item.Ty_name!=null){
                    bodyBuilder.add("q_ty_" + (order), item.Ty_name);
                }else {
                    String[] ty=getResources().getStringArray(R.array.lx);
                    bodyBuilder.add("q_ty_" + (order), ty[0]);
                }

                if (item.imagePath.size()>0){
                    for (int j = 0; j < item.imagePath.size(); j++) {
                        bodyBuilder.add("answer_" + (order) + "_img_" + (j+1), Common.getBase64FromUrl(item.imagePath.get(j)));
                    }
                }
                bodyBuilder.add("q_id_" + (order), item.Id+"");
                bodyBuilder.add("step_" + (order), 1+"");
                bodyBuilder.add("q_answer_" + (order), item.answer+"");

                if (item.evidence!=null){
                    bodyBuilder.add("evidence_" + (order), item.evidence);

                }
                if (item.improve_action!=null){
                    bodyBuilder.add("mod_" + (order), item.improve_action);

                }
                if (item.person!=null){
                    bodyBuilder.add("person_" + (order), item.person);

                }
            }

            // The total is copied into a final local so the progress listener can show it.
            final int count=nums;

            RequestBody formBody = ProgressHelper.withProgress(bodyBuilder.build(), new ProgressUIListener() {
                @Override
                public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                    // The counter shows the number of items already confirmed against the total;
                    // for example, it reads 2/5 while the third item is being sent.
                    pb_progress.setProgress((int)(100*percent));
                    tv_all.setText(changeNums+"/"+count);
                    tv_speed.setText(speed*1000/1024/1024+" MB/s");

                }

                @Override
                public void onUIProgressFinish() {
                    super.onUIProgressFinish();

                }

                @Override
                public void onUIProgressStart(long totalBytes) {
                    super.onUIProgressStart(totalBytes);
                    // When the first byte is written, the placeholder text is hidden and the
                    // counter and speed fields are shown.
                    tv_show.setVisibility(View.GONE);
                    tv_all.setVisibility(View.VISIBLE);
                    tv_speed.setVisibility(View.VISIBLE);
                }
            });
            builder.post(formBody);


            // The call is asynchronous. Its callbacks pass follow-up work to handle through
            // message codes instead of calling upload directly.
            okHttpClient.newCall(builder.build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message message1=new Message();
                    // Message 2 reports the failure and opens NoTreatmentActivity; changeNums is
                    // not advanced, and the stored draft is kept.
                    message1.what=2;

                    handle.sendMessage(message1);


                    e.printStackTrace();
                    if (dialog!=null&& dialog.isShowing()){
                        dialog.dismiss();
                    }
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String json = response.body().string();
                    JsonSubmitData data = new JsonSubmitData();
                    Gson gson = new Gson();
                    int result;
                    try {
                        // A non-2xx status, a body that does not parse, or data that is not an
                        // integer all go to onFailure, so a failed item is never counted.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        data = gson.fromJson(json, JsonSubmitData.class);
                        // The server replies with a number that is compared with nums to decide
                        // whether the last item has been received.
                        result = Integer.parseInt(data.getData());
                    } catch (Exception e) {
                        onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                        return;
                    }
                    // Only a confirmed item moves the index, so the next call sends the following
                    // item.
                    changeNums++;

                    // A match with nums ends the upload: the dialog closes, the success toast is
                    // queued, and the stored draft is removed from preferences.
                    if (result==nums) {
                        if (dialog!=null&& dialog.isShowing()){
                            dialog.dismiss();
                        }
                        Message message=new Message();
                        message.what=3;
                        handle.sendMessage(message);


                        if (Data.position!=null){
                            // For a reopened draft, the entry at Data.position is found by equals
                            // while iterating and removed. The loop stops at the first match.
                            Iterator<JsonSaveData> iterator = Data.saveDataList.saveDataList.iterator();
                            while (iterator.hasNext() == true) {
                                JsonSaveData next = iterator.next();
                                if (next.equals(Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)))) {
                                    iterator.remove();
                                    break;
                                }

                            }
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("saveDataList", gson.toJson(Data.saveDataList));
                            edit.apply();
                        }else {
                            try{
                                // Without a position, the last stored entry is removed, which is
                                // the one the submit button appended or created just before
                                // posting.
                                Data.saveDataList.saveDataList.remove(Data.saveDataList.saveDataList.size()-1);
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString("saveDataList", new Gson().toJson(Data.saveDataList));
                                edit.apply();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        // The "ok" extra goes with the return to MainActivityAZ after a fully
                        // completed submission.
                        Intent intent=new Intent(getActivity(), MainActivityAZ.class);
                        intent.putExtra("ok","ok");
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        Message message=new Message();
                        // Message 1 starts upload again on the handler's thread for the item now
                        // at changeNums.
                        message.what=1;
                        handle.sendMessage(message);

                    }


                    call.cancel();

                }
            });



        }else if (nums==0){
            // With no checklist items at all, the submission ends here: the dialog closes and
            // message 3 shows success.
            if (dialog!=null&& dialog.isShowing()){
                dialog.dismiss();
            }
            handle.sendEmptyMessage(3);
        }


    }

    public void showDialog(){
        // The dialog fills the screen width and cannot be dismissed by touching outside it or
        // pressing back, so it stays open until upload or an error closes it. Its progress bar and
        // text fields are the ones upload's listener updates.
        dialog=new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_dialog, null);
        pb_progress = (ProgressBar)view.findViewById(R.id.pb_progress);
        tv_all = (TextView)view.findViewById(R.id.tv_all);
        tv_speed=(TextView)view.findViewById(R.id.tv_speed);
        tv_show=(TextView)view.findViewById(R.id.tv_show);
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        int width = outMetrics.widthPixels;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.addContentView(view,layoutParams);

        //设置不能点击外部取消掉对话框
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
    @Override
    public void onDestroy() {
        // An upload dialog that is still open is dismissed when the fragment is destroyed, so the
        // window does not outlive its activity.
        super.onDestroy();

        if (dialog!=null&& dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
