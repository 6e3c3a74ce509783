/*
 * Fourth step of a tool-claim form. The user lists work steps, each with text and a chosen tool,
 * kept in stepList alongside a parallel list of placeholders that sets the row count. onCreate
 * reloads the account, staff info and saved drafts from the "UserInfo" preferences into static
 * Data fields before building the rows, and each row writes its edits straight back into stepList.
 * Save stores Data.applyData as a draft with moduleID 8 under "saveDataList" and leaves. Submit
 * checks the network and the steps, saves the same draft, then posts the collected fields to
 * "AppReport-claim". A successful post removes that draft again and returns to MainActivityAZ
 * marked "ok".
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.model.ApplyTwoInfo;
import com.example.xunda.model.FourListInfo;
import com.example.xunda.model.JsonPatrolQuestionChildrenContent;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.ListViewForScrollView;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.widget.MaxLengthList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 第四步,申领工器具
 */
public class GetProjectFourActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferences sp;
    private LinearLayout ll_delete_step, ll_add_step, ll_back;
    private Button btn_back, btn_next, btn_goback, btn_conservation, btn_submit;
    private ListViewForScrollView lv_list;
    /**
     * These are placeholder rows, only ever empty strings. The list's size is the adapter's count
     * and must stay equal to stepList's size, because getView indexes stepList by row position.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Holds the per-row step data edited by StepAdapter; index i matches row i.
     */
    private ArrayList<FourListInfo> stepList = new ArrayList<>();
    private StepAdapter adapter;
    private RelativeLayout rl_submit;

    /**
     * Used only when no draft list exists yet, to seed Data.saveDataList.
     */
    private List<JsonSaveData> saveDataList = new ArrayList<>();
    /**
     * A single draft object shared by save and submit, so a repeated submit finds this same
     * instance already in the list.
     */
    private JsonSaveData saveData = new JsonSaveData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_project_four);
        sp = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
        //账号信息
        Data.u_id = sp.getString("u_id", "");
        // These stored credentials are sent with the submit request.
        Data.pwd = sp.getString("pwd", "");
        String json_staffInfo = sp.getString("staffInfo", "");
        Gson gson = new Gson();
        Data.staffInfo = gson.fromJson(json_staffInfo, JsonStaffInfo.class);
        String saveDataListStr = sp.getString("saveDataList", "");
        // Gson returns null for empty stored JSON, so with no saved drafts Data.saveDataList is
        // null, which the save and submit branches treat as no draft list yet.
        Data.saveDataList = gson.fromJson(saveDataListStr, JsonSaveDataList.class);
        initUI();
        initEvent();
        // initData runs after initUI because it attaches the adapter to lv_list and toggles views
        // that initUI looked up.
        initData();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        ll_delete_step.setOnClickListener(this);
        ll_add_step.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_goback.setOnClickListener(this);
        btn_conservation.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A non-null Data.position means an existing draft is being reopened: its steps are reused
        // and one placeholder is added per step. Otherwise the form starts with one empty step.
        if (Data.position != null) {
            stepList = Data.applyData.getStepList();
            for (int i = 0; i < stepList.size(); i++) {
                list.add("");
            }
        } else {
            addList();
        }

        adapter = new StepAdapter();
        lv_list.setAdapter(adapter);

        // An is_check of "0" shows the submit/save row and hides the plain back row; any other
        // value does the reverse.
        if (Data.applyData.getIs_check().equals("0")) {
            ll_back.setVisibility(View.GONE);
            rl_submit.setVisibility(View.VISIBLE);
        } else {
            ll_back.setVisibility(View.VISIBLE);
            rl_submit.setVisibility(View.GONE);
        }

    }

    /**
     * 向List中添加条目
     */
    private void addList() {
        list.add("");
        FourListInfo fourListInfo = new FourListInfo();
        stepList.add(fourListInfo);
        // Stores stepList back into Data.applyData so that next, save and submit read the current
        // steps.
        Data.applyData.setStepList(stepList);
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.steps);
        lv_list = (ListViewForScrollView) findViewById(R.id.lv_list);
        ll_delete_step = (LinearLayout) findViewById(R.id.ll_delete_step);
        ll_add_step = (LinearLayout) findViewById(R.id.ll_add_step);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_next = (Button) findViewById(R.id.btn_next);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
        btn_goback = (Button) findViewById(R.id.btn_goback);
        btn_conservation = (Button) findViewById(R.id.btn_conservation);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 is the tool picker opened from a row. The result code is not checked; the
        // list is redrawn so each row rereads its step's text and tool.
        if (requestCode == 5) {
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_delete_step:// 减少一步
                // Index of the last row. The check i > 0 keeps at least one step: with 3 rows,
                // index 2 is removed, and with 1 row nothing happens.
                int i = list.size() - 1;
                if (i > 0) {
                    if (stepList != null) {
                        stepList.remove(i);
                    }
                    list.remove(i);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.ll_add_step:// 增加一步
                addList();
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_back:// 返回
                finish();
                break;
            case R.id.btn_goback:// 返回
                finish();
                break;
            case R.id.btn_next:// 下一步
                // Only the first step is checked for text and a tool; later steps are not
                // validated here.
                if (stepList != null && stepList.get(0).getStep() == null) {
                    Toast.makeText(this, R.string.input_steps, Toast.LENGTH_SHORT).show();
                } else if (stepList != null && stepList.get(0).getTool() == null) {
                    Toast.makeText(this, R.string.select_tools, Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(this, GetProjectThreeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_conservation:// 保存
                SharedPreferences.Editor editor = sp.edit();
                // The draft is the shared Data.applyData, stamped with the current time and
                // moduleID 8.
                saveData.jsonApplyData = Data.applyData;
                saveData.time = System.currentTimeMillis();
                saveData.moduleID = 8;
                Intent intent_;
                // There are three cases. With no draft list yet, a list is created holding this
                // draft. A reopened draft at Data.position is updated in place and the user goes
                // to NoTreatmentActivity with index 2. Otherwise the draft is appended and the
                // user goes to MainActivityAZ.
                if (Data.saveDataList == null) {
                    saveDataList.add(saveData);
                    Data.saveDataList = new JsonSaveDataList();
                    Data.saveDataList.saveDataList = saveDataList;
                    intent_ = new Intent(this, MainActivityAZ.class);
                } else {
                    if (Data.position != null) {
                        Data.saveDataList.saveDataList.get(Integer
                                .parseInt(Data.position)).moduleID = 8;
                        Data.saveDataList.saveDataList.get(Integer
                                .parseInt(Data.position)).jsonApplyData = Data.applyData;

                        intent_ = new Intent(this, NoTreatmentActivity.class);
                        intent_.putExtra("index", 2);
                    } else {
                        Data.saveDataList.saveDataList.add(saveData);
                        intent_ = new Intent(this, MainActivityAZ.class);
                    }
                }
                String json = "";
                try {
                    Gson gson2 = new Gson();
                    json = gson2.toJson(Data.saveDataList);
                } catch (Exception e) {
                    Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                }
                editor.putString("saveDataList", json);
                editor.apply();
                Toast.makeText(GetProjectFourActivity.this, R.string.bccg, Toast.LENGTH_SHORT).show();
                startActivity(intent_);
                finish();
                break;
            case R.id.btn_submit:// 提交保存
                // Without a connection, nothing is validated, saved or sent.
                if (!NetUtils.isConnected(this)) {
                    Toast.makeText(GetProjectFourActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                    return;
                }

                List<JsonPatrolQuestionChildrenContent> children = null;
                List<JsonPatrolQuestionItem> list_item = new ArrayList<>();
                // Reuses i from the delete case, since all cases share the switch block's scope.
                // Flattens every Item of every Sub of every question into list_item; only its size
                // is sent, as Nums.
                for (i = 0; i < Data.applyData.getQuestionList().size(); i++) {
                    children = Data.applyData.getQuestionList().get(i).Sub;
                    for (int m = 0; m < children.size(); m++) {
                        List<JsonPatrolQuestionItem> list_item_2 = children.get(m).Item;
                        int list_item_nums = list_item_2.size();
                        for (int k = 0; k < list_item_nums; k++) {
                            list_item.add(list_item_2.get(k));
                        }
                    }
                }

                // For ty "3" or "4", every step needs both text and a step id; the first gap stops
                // the submit before anything is saved.
                if (Data.applyData.getTy().equals("3") || Data.applyData.getTy().equals("4")) {
                    ArrayList<FourListInfo> stepList;
                    stepList = Data.applyData.getStepList();
                    for (i = 0; i < Data.applyData.getStepList().size(); i++) {
                        if (stepList.get(i).getStep() == null || stepList.get(i).getStep().equals("")) {
                            Toast.makeText(this, "选择工具步骤未填写完整,请认真填写", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (stepList.get(i).getStep_id() == null || stepList.get(i).getStep_id().equals("")) {
                            Toast.makeText(this, "选择工具步骤未填写完整,请认真填写", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                //保存本地
                SharedPreferences.Editor editor_submit = sp.edit();
                saveData.jsonApplyData = Data.applyData;
                saveData.time = System.currentTimeMillis();
                saveData.moduleID = 8;
                // The draft is saved locally before posting, so it is kept when the request fails.
                if (Data.saveDataList == null) {
                    saveDataList.add(saveData);
                    Data.saveDataList = new JsonSaveDataList();
                    Data.saveDataList.saveDataList = saveDataList;
                } else {
                    if (Data.position != null) {
                        Data.saveDataList.saveDataList.get(Integer
                                .parseInt(Data.position)).moduleID = 8;
                        Data.saveDataList.saveDataList.get(Integer
                                .parseInt(Data.position)).jsonApplyData = Data.applyData;
                    } else {
                        // contains prevents adding this same saveData twice when submit is tapped
                        // again after a failed post.
                        if (!Data.saveDataList.saveDataList.contains(saveData)) {
                            Data.saveDataList.saveDataList.add(saveData);
                        }
                    }
                }
                String json_submit = "";
                try {
                    Gson gson2 = new Gson();
                    json_submit = gson2.toJson(Data.saveDataList);
                } catch (Exception e) {
                    Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                }
                editor_submit.putString("saveDataList", json_submit);
                editor_submit.apply();

                PostUtil postUtil = new PostUtil(this, new HttpCallback() {
                    @Override
                    public void onHttpError(int requestCode, int error, String msg) {

                    }

                    @Override
                    public void onHttpSuccess(int requestCode, String result, String Message) {
                        Gson gson = new Gson();
                        JsonSubmitData jsonSubmitData = new JsonSubmitData();
                        jsonSubmitData = gson.fromJson(result, JsonSubmitData.class);
                        if (jsonSubmitData.result == 1) {
                            if (Data.position != null) {
                                // For a reopened draft, removes the first entry equal to the one
                                // at Data.position, then rewrites the stored list.
                                Iterator<JsonSaveData> iterator = Data.saveDataList.saveDataList.iterator();
                                while (iterator.hasNext()) {
                                    JsonSaveData jsonSaveData = iterator.next();
                                    if (jsonSaveData.equals(Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)))) {
                                        iterator.remove();
                                        break;
                                    }
                                }

                                SharedPreferences.Editor editor = sp.edit();
                                Gson gson2 = new Gson();
                                String res = gson2.toJson(Data.saveDataList);
                                editor.putString("saveDataList", res);
                                editor.apply();
                            } else {
                                try {
                                    // The submit branch appended a new draft last, so the last
                                    // entry is removed; any error here is only logged.
                                    Data.saveDataList.saveDataList.remove(Data.saveDataList.saveDataList.size() - 1);
                                    SharedPreferences.Editor editor = sp.edit();
                                    Gson gson2 = new Gson();
                                    String res = gson2.toJson(Data.saveDataList);
                                    editor.putString("saveDataList", res);
                                    editor.apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Toast.makeText(GetProjectFourActivity.this, R.string.tjcg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(GetProjectFourActivity.this, MainActivityAZ.class);
                            intent.putExtra("ok", "ok");//标记是否提交成功了
                            startActivity(intent);
                            finish();
                        } else {
                            // On failure the draft stays saved and the user is sent to
                            // NoTreatmentActivity with index 2; this screen is not finished.
                            Toast.makeText(GetProjectFourActivity.this, jsonSubmitData.msg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(GetProjectFourActivity.this, NoTreatmentActivity.class);
                            intent.putExtra("index", 2);
                            startActivity(intent);
                        }
                    }
                });
                HashMap<String, String> map_submit = new HashMap<>();

                map_submit.put("u_id", Data.u_id);
                map_submit.put("pwd", Data.pwd);
                map_submit.put("pid", Data.applyData.getPro_id());

                ArrayList<ApplyTwoInfo> applyList = Data.applyData.getList();
                StringBuilder equip = new StringBuilder();
                for (int m = 0; m < applyList.size(); m++) {
                    ApplyTwoInfo info = applyList.get(m);
                    // Each entry becomes "type-manager-X-Y-no#". Type "1" uses the form's c_id and
                    // the worker id, and other types use fb_id and the leader id. Two entries
                    // give, for example, "1-m-c-w-n#2-m-f-l-n#".
                    if (info.getType().equals("1")) {
                        equip.append(info.getType() + "-" + info.getManager_id() + "-" +
                                Data.applyData.getC_id() + "-" + info.getWorker_id() + "-" + info.getNo_id() + "#");
                    } else {
                        equip.append(info.getType() + "-" + info.getManager_id() + "-" +
                                info.getFb_id() + "-" + info.getLeader_id() + "-" + info.getNo_id() + "#");
                    }
                }
                // substring drops the final '#' separator.
                map_submit.put("equip_info",
                        equip.substring(0, equip.length() - 1));

                // In line with the earlier validation, only ty "3" or "4" sends the real step id;
                // other types send "0".
                if (Data.applyData.getTy().equals("3") || Data.applyData.getTy().equals("4")) {
                    map_submit.put("step_id", Data.applyData.getStep_id());
                } else {
                    map_submit.put("step_id", "0");
                }

                map_submit.put("Patrol_id", String.valueOf(Data.applyData.getApply_id()));

                map_submit.put("Process_id", (Data.applyData.getProcess_id()));

                map_submit.put("Address", (Data.applyData.getPro_address()));

                map_submit.put("Nums", String.valueOf(list_item.size()));
                ArrayList<FourListInfo> stepList;
                stepList = Data.applyData.getStepList();
                StringBuilder process = new StringBuilder();
                // process_info is sent only when a step list is present.
                if (Data.applyData.getStepList() != null) {
                    for (int h = 0; h < stepList.size(); h++) {
                        // Each step is encoded as "text-stepId#", and the final '#' is cut off
                        // afterwards; two steps give, for example, "dig-7#lay-9".
                        process.append(stepList.get(h).getStep() + "-" +
                                stepList.get(h).getStep_id() + "#");
                    }
                    map_submit.put("process_info", process.substring(0, process.length() - 1));//作业步骤
                }

                if (Data.applyData.getName_list() != null) {
                    for (int k = 0; k < Data.applyData.getName_list().size(); k++) {
                        // Keys are one-based: the second person gives name_2 and idc_2, and their
                        // third photo becomes pic_2_3.
                        String key_name = "name_" + (k + 1);
                        String name = Data.applyData.getName_list().get(k).getName();
                        String key_idc = "idc_" + (k + 1);
                        String idc = Data.applyData.getName_list().get(k).getIdc();
                        map_submit.put(key_name, name);
                        map_submit.put(key_idc, idc);
                        // imagePath holds that person's photo paths, and each one becomes a
                        // separate field.
                        MaxLengthList info = Data.applyData.getName_list().get(k).imagePath;
                        int len = info.size();
                        for (int j = 0; j < len; j++) {
                            String key_pic = "pic_" + (k + 1) + "_" + (j + 1);
                            // Each stored path is passed to Common.getBase64FromUrl, and the
                            // returned string is sent as the field value.
                            String img_base = Common.getBase64FromUrl((String) info.get(j));
                            map_submit.put(key_pic, img_base);
                        }
                    }
                }
                // The response is handled by the anonymous callback created above.
                postUtil.Post("AppReport-claim", map_submit);
                break;
        }
    }

    /**
     * Draws one row per placeholder in list, reading and writing stepList at the same index.
     */
    public class StepAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so each row gets a
            // fresh EditText and watcher.
            View view = LinearLayout.inflate(GetProjectFourActivity.this,
                    R.layout.adapter_steps_four, null);
            final EditText et_step = (EditText) view.findViewById(R.id.et_step);
            TextView tv_step = (TextView) view.findViewById(R.id.tv_step);
            TextView tv_select = (TextView) view.findViewById(R.id.tv_select);
            RelativeLayout rl_select = (RelativeLayout) view.findViewById(R.id.rl_select);// 选择按钮
            // The row label is the step string followed by the one-based row number, so row index
            // 0 ends in 1.
            tv_step.setText(getResources().getString(R.string.step2)
                    + (position + 1));
            // The watcher is attached before the stored text is set, so the setText below also
            // fires it and writes the same value back into stepList.
            et_step.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // position is captured per row, so edits always go to that row's step.
                    stepList.get(position).setStep(String.valueOf(s));
                }
            });
            if (stepList.get(position).getStep() != null) {
                et_step.setText(stepList.get(position).getStep());
            }

            if (stepList.get(position).getTool() != null) {
                tv_select.setText(stepList.get(position).getTool());
            }
            rl_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 选择工具界面
                    Intent intent = new Intent(GetProjectFourActivity.this, SelectToolsActivity.class);
                    intent.putExtra("pos", position);
                    // The "step" extra is added only when this step already has a tool list; its
                    // value comes from list, which holds only empty strings.
                    if (Data.applyData.getStepList().get(position).getToolsList() != null) {
                        intent.putExtra("step", list.get(position));
                    }

                    // Request code 5 is what onActivityResult checks before redrawing the rows.
                    startActivityForResult(intent, 5);
                }
            });
            return view;
        }

    }

}
