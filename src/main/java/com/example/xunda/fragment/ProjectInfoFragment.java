/*
 * Runs the first page of a project form. It shows today's date, the reporter's name and project
 * details. The user picks a project from a searchable popup, then a team leader and a work status;
 * for the "停工" or "NO GO" status there is also a text note and three photo slots. Form values are
 * written into the shared static Data.projectData, which the saved-draft list and the next page
 * also read. With a "position" extra, the draft at that index in the "saveDataList" preference is
 * restored; without one, the project list and questions are fetched from the server. Next hands on
 * through an EventBus ThreeEvent, save stores drafts as JSON, and submit posts the stop report.
 */
package com.example.xunda.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.MapViewActivity;
import com.example.xunda.activity.NoTreatmentActivity;
import com.example.xunda.adapter.PopSearchAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.info.ThreeEvent;
import com.example.xunda.model.JsonPatrolQuestionData;
import com.example.xunda.model.JsonProjectClasser;
import com.example.xunda.model.JsonProjectDevice;
import com.example.xunda.model.JsonProjectInfo;
import com.example.xunda.model.JsonProjectInfoData;
import com.example.xunda.model.JsonProjectList;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.TakePictureManager;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every view registered in initEvent shares the one onClick below, which switches on the clicked
 * view's id.
 */
public class ProjectInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * ll_change_submit, ll_nogo_show and v_line2 are shown together, and btn_next hidden, whenever
     * the status label holds a stop value; ll_project_department is hidden for the "1" user type.
     */
    private LinearLayout ll_project_state, ll_project_address, ll_change_submit,
            ll_project_teamleader, ll_nogo_show, ll_project_manager,ll_project_department;
    private View v_line2,v_department;
    private RelativeLayout rl_project_name;
    private Button btn_next, btn_conservation, btn_submit;
    private TextView tv_project_area, tv_project_manager,tv_project_Initiator,
            tv_project_teamleader, tv_project_adress, tv_project_state, tv_project_name,
            tv_project_time, tv_project_company, tv_project_department;
    private ImageView iv_nogo_one, iv_nogo_two, iv_nogo_three;
    private PopupWindow popupWindow,popupWindow_evaluate,popupWindow_photo;
    /**
     * name_array, name_id_array, address_array, manager_array and work_array are index-aligned
     * copies of projectLists built in requestData. The *_copy arrays hold whatever subset the
     * search popup currently lists, in the same row order, so a tapped row index reads the right
     * project. work_state_array holds either the status options or the leader names of the last
     * opened choice popup.
     */
    private String[] work_state_array, name_array, name_id_array, address_array, name_copy, name_id_copy, address_copy,
            manager_array, manager_copy;
    /**
     * language and is_xunda come from the "Language" and "u_ty" preferences; position is the
     * intent's draft index as a decimal string, or null for a new form.
     */
    private String leader_id, language, is_xunda,position;
    private int[] work_array, work_copy;
    /**
     * The four lists below are filled together, one entry per device of the chosen team, so index
     * k in each refers to the same device.
     */
    private ArrayList<String> devNoList;
    private ArrayList<String> floorList;
    private ArrayList<String> stopList;
    private ArrayList<String> tyList;
    private SharedPreferences sp;
    /**
     * Comes from the server reply on a new form or from the restored draft; the name picker and
     * the team lookup both read it.
     */
    private ArrayList<JsonProjectList> projectLists;
    /**
     * Set when a project is picked; while it is null the team leader popup shows an empty list.
     */
    private ArrayList<JsonProjectClasser> team_list;
    private ArrayList<JsonProjectDevice> dev_list;
    private JsonProjectInfo projectInfo;
    private Gson gson;
    /**
     * Needs both onActivityResult and onRequestPermissionsResult forwarded to it, which the
     * overrides below do.
     */
    private TakePictureManager pictureManager;
    private EditText et_stop_ev;
    /**
     * Used only when no draft list exists yet; saveData is the single entry that the save button
     * fills and either stores as the first draft or appends.
     */
    private List<JsonSaveData> saveDataList = new ArrayList<>();
    private JsonSaveData saveData = new JsonSaveData();

    /**
     * Only inflates the layout; all lookups and wiring wait for onViewCreated, when the view
     * exists.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_info, container, false);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: preferences and Data.position are set first, then initUI finds the views
     * that initEvent attaches listeners to, and only then does initData fill them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gson = new Gson();
        sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        language = sp.getString("Language", "");
        is_xunda = sp.getString("u_ty", null);
        // Cleared so a draft index left by an earlier screen is not reused; it is set again below
        // only when this form was opened on a draft.
        Data.position = null;
        position = getActivity().getIntent().getStringExtra("position");
        // initData reads Tname from this object for the initiator label, so the "staffInfo"
        // preference must hold valid JSON.
        Data.staffInfo = gson.fromJson(sp.getString("staffInfo", ""), JsonStaffInfo.class);
        // Opening a draft replaces the shared project data with the stored one; the extra must
        // parse as an int inside the stored list, e.g. "2" restores the third saved entry.
        if (position != null) {
            Data.projectData = gson.fromJson(sp.getString("saveDataList", ""), JsonSaveDataList.class).saveDataList.get(Integer.parseInt(position)).getProjectData();
            Data.position = position;
        }
        // With nothing stored, the default "" makes Gson return null, which the save handler
        // treats as the first draft ever.
        Data.saveDataList = gson.fromJson(sp.getString("saveDataList", ""), JsonSaveDataList.class);
        pictureManager = new TakePictureManager(this);
        initUI(view);
        initEvent();
        initData();
    }

    /**
     * Only binds fields to views; ll_project_manager and ll_project_department are looked up but
     * get no click listener in initEvent.
     */
    private void initUI(View view) {
        ll_change_submit = (LinearLayout) view.findViewById(R.id.ll_change_submit);
        ll_project_state = (LinearLayout) view.findViewById(R.id.ll_project_state);
        rl_project_name = (RelativeLayout) view.findViewById(R.id.rl_project_name);
        ll_project_address = (LinearLayout) view.findViewById(R.id.ll_project_address);
        ll_project_teamleader = (LinearLayout) view.findViewById(R.id.ll_project_teamleader);
        ll_project_manager = (LinearLayout) view.findViewById(R.id.ll_project_manager);
        ll_project_department = (LinearLayout) view.findViewById(R.id.ll_project_department);
        ll_nogo_show = (LinearLayout) view.findViewById(R.id.ll_nogo_show);
        v_department = view.findViewById(R.id.v_department);
        v_line2 = view.findViewById(R.id.v_line2);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_conservation = (Button) view.findViewById(R.id.btn_conservation);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        tv_project_area = (TextView) view.findViewById(R.id.tv_project_area);
        tv_project_company = (TextView) view.findViewById(R.id.tv_project_company);
        tv_project_department = (TextView) view.findViewById(R.id.tv_project_department);
        tv_project_Initiator = (TextView) view.findViewById(R.id.tv_project_Initiator);
        tv_project_manager = (TextView) view.findViewById(R.id.tv_project_manager);
        tv_project_teamleader = (TextView) view.findViewById(R.id.tv_project_teamleader);
        tv_project_adress = (TextView) view.findViewById(R.id.tv_project_adress);
        tv_project_time = (TextView) view.findViewById(R.id.tv_project_time);
        tv_project_state = (TextView) view.findViewById(R.id.tv_project_state);
        tv_project_name = (TextView) view.findViewById(R.id.tv_project_name);
        iv_nogo_one = (ImageView) view.findViewById(R.id.iv_nogo_one);
        iv_nogo_two = (ImageView) view.findViewById(R.id.iv_nogo_two);
        iv_nogo_three = (ImageView) view.findViewById(R.id.iv_nogo_three);
        et_stop_ev = (EditText) view.findViewById(R.id.et_stop_ev);
    }

    private void initEvent() {
        btn_next.setOnClickListener(this);
        ll_project_state.setOnClickListener(this);
        btn_conservation.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        ll_project_address.setOnClickListener(this);
        rl_project_name.setOnClickListener(this);
        ll_project_teamleader.setOnClickListener(this);
        iv_nogo_one.setOnClickListener(this);
        iv_nogo_two.setOnClickListener(this);
        iv_nogo_three.setOnClickListener(this);

        // Mirrors the stop note into the shared project data on every edit, so save and submit
        // read it without touching the view.
        et_stop_ev.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text typed while the shared project data has no data object is not kept. setText
                // in initData also fires this and writes the same text back.
                if (Data.projectData.getData() != null) {
                    Data.projectData.getData().setStopEv(editable.toString());
                }
            }
        });
    }

    /**
     * Chooses between two sources: a restored draft when position is set and its data exists,
     * otherwise a fresh network load.
     */
    private void initData() {
        // Index 0 is the default status shown on a new form; submit compares the stored status
        // with index 1 of this same resource.
        work_state_array = getResources().getStringArray(R.array.work_state);

        Date date = new Date();
        // Formats today as year-month-day with zero-padded fields; the same pattern is used for
        // "addtime" in submit.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String time = simpleDateFormat.format(date);

        // Only the exact value "1" hides the department row and its divider; null or any other
        // value shows them.
        if (is_xunda!= null && is_xunda.equals("1")) {
            ll_project_department.setVisibility(View.GONE);
            v_department.setVisibility(View.GONE);
        } else {
            ll_project_department.setVisibility(View.VISIBLE);
            v_department.setVisibility(View.VISIBLE);
        }

        tv_project_time.setText(time);
        tv_project_state.setText(work_state_array[0]);
        tv_project_Initiator.setText(Data.staffInfo.Tname);


        // Draft branch: the view is filled from the restored data and the status label decides
        // which button group is visible. A draft whose data is null falls to the network branch
        // instead.
        if (position != null && Data.projectData.getData() != null) {

            projectInfo = Data.projectData.getData();
            // A restored draft gets today's date as its project time, not the date it was saved.
            Data.projectData.getData().setProjectTime(tv_project_time.getText().toString());
            tv_project_area.setText(projectInfo.getArea());
            tv_project_company.setText(projectInfo.getCompany());
            tv_project_department.setText(projectInfo.getSubcontractor());
            tv_project_name.setText(Data.projectData.getData().getProjectName());
            tv_project_teamleader.setText(Data.projectData.getData().getTeamLeader());
            tv_project_state.setText(Data.projectData.getData().getProjectStatus());
            // Both guarded writes store back the value just read from the same object, so address
            // and position data only change when present.
            if (projectInfo.getProjectAddress() != null) {
                Data.projectData.getData().setProjectAddress(projectInfo.getProjectAddress());
            }
            if (projectInfo.getLatlng() != null) {
                Data.projectData.getData().setLatlng(projectInfo.getLatlng());
            }
            et_stop_ev.setText(Data.projectData.getData().getStopEv());
            // The same visibility rule as selectAndSet: a stop status hides Next and shows the
            // save/submit buttons, the stop note and the photo row.
            if ("停工".equals(tv_project_state.getText().toString()) || "NO GO".equals(tv_project_state.getText().toString())) {
                btn_next.setVisibility(View.GONE);
                ll_change_submit.setVisibility(View.VISIBLE);
                ll_nogo_show.setVisibility(View.VISIBLE);
                v_line2.setVisibility(View.VISIBLE);
            } else {
                btn_next.setVisibility(View.VISIBLE);
                ll_change_submit.setVisibility(View.GONE);
                ll_nogo_show.setVisibility(View.GONE);
                v_line2.setVisibility(View.GONE);
            }
            if (Data.projectData.getData() != null) {
                Data.projectData.getData().setProjectStatus(tv_project_state.getText().toString());
            }
            // Redraws the photo slots from the stored URIs. One photo fills slot one and turns
            // slot two into an add button with slot three hidden. Two or three photos fill that
            // many slots and show slot three. With none, the layout's initial state stays.
            ArrayList<String> arrayList = Data.projectData.getData().stopPhoto;
            if (arrayList.size() == 1) {
                Glide.with(getContext())
                        .load(arrayList.get(0))
                        .skipMemoryCache(true)
                        .into(iv_nogo_one);
                iv_nogo_two.setVisibility(View.VISIBLE);
                iv_nogo_two.setBackgroundResource(R.mipmap.camera_add);
                iv_nogo_three.setVisibility(View.GONE);
            } else if (arrayList.size() == 2) {
                Glide.with(getContext())
                        .load(arrayList.get(0))
                        .skipMemoryCache(true)
                        .into(iv_nogo_one);
                iv_nogo_two.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(arrayList.get(1))
                        .skipMemoryCache(true)
                        .into(iv_nogo_two);
                iv_nogo_three.setVisibility(View.VISIBLE);
            } else if (arrayList.size() == 3) {
                Glide.with(getContext())
                        .load(arrayList.get(0))
                        .skipMemoryCache(true)
                        .into(iv_nogo_one);
                iv_nogo_two.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(arrayList.get(1))
                        .skipMemoryCache(true)
                        .into(iv_nogo_two);
                iv_nogo_three.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(arrayList.get(2))
                        .skipMemoryCache(true)
                        .into(iv_nogo_three);
            }
            // Refreshes name, has_work flag, manager and address from the list entry whose id
            // equals the saved project id; no match leaves the manager and address labels empty.
            projectLists = projectInfo.getList();
            for (int i = 0; i < projectLists.size(); i++) {
                if (Data.projectData.getData().getProjectId() != null) {
                    if (Data.projectData.getData().getProjectId().equals(projectLists.get(i).getId())) {
                        Data.projectData.getData().setProjectName(projectLists.get(i).getName());
                        Data.projectData.getData().setHas_work(projectLists.get(i).getHas_work());
                        tv_project_manager.setText(projectLists.get(i).getProject_manager());
                        tv_project_adress.setText(projectLists.get(i).getAddress());
                    }
                }
            }

        } else {
            // Both requests run only when NetUtils reports a connection; otherwise nothing loads,
            // projectLists stays null and the name row later shows the R.string.project_ message.
            if (NetUtils.isConnected(getActivity())) {
                requestData();
                getQuestions();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Every result goes to pictureManager first so its camera or album flow can finish. Request
     * code 3 is the map picker started from the address row, which returns the "address" and
     * "LatLng" extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (data != null) {
                String stringExtra = data.getStringExtra("address");
                String latlng = data.getStringExtra("LatLng");
                tv_project_adress.setText(stringExtra);
                // The address label is updated even when no project data exists to store it in.
                if (Data.projectData.getData() != null) {
                    Data.projectData.getData().setProjectAddress(stringExtra);
                    Data.projectData.getData().setLatlng(latlng);
                }
            }
        }
    }

    /**
     * Forwarded so pictureManager can continue or report its capture after the permission prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View view) {
        // Holds the stored photo list when data exists; each photo slot case compares its size
        // with the slot number to choose between adding and deleting.
        ArrayList<String> arrayList = null;
        if (Data.projectData.getData() != null) {
            arrayList = Data.projectData.getData().stopPhoto;
        }

        switch (view.getId()) {
            case R.id.btn_next:
                // Moves on only when the name label equals the name of some entry in the project
                // list. The toast appears when the last entry is reached with no match, e.g. three
                // entries with a match at index 1 post the event and show no toast. An empty list
                // shows nothing.
                boolean notMatched = true;

                if (Data.projectData.getData() != null && Data.projectData.getData().getList() != null) {
                    int m = Data.projectData.getData().getList().size();
                    for (int i = 0; i < m; i++) {
                        if (tv_project_name.getText().toString().equals(Data.projectData.getData().getList().get(i).getName())) {
                            // Each matching entry sets the flag and posts one ThreeEvent, so
                            // duplicate names post it more than once.
                            InstallMeetingFragment.switchFragment = "2";
                            EventBus.getDefault().post(new ThreeEvent("ThreeEvent"));
                            notMatched = false;
                        } else if (i == m - 1 && notMatched) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.choice_name), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.choice_name), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_project_state:
                popupWindowAdapter_patrolObserve_config(view, ll_project_state);
                break;
            case R.id.btn_conservation:
                // Builds the draft from the current shared data, stamped with the current epoch
                // milliseconds and moduleID 4.
                SharedPreferences.Editor edit = sp.edit();

                saveData.setProjectData(Data.projectData);
                saveData.time = System.currentTimeMillis();
                saveData.moduleID = 4;
                Intent i;

                // Three cases: no stored list creates one holding this draft and returns to
                // MainActivityAZ. Editing a draft overwrites the entry at Data.position in place
                // and opens NoTreatmentActivity with index 2. A new form appends a draft and
                // returns to MainActivityAZ.
                if (Data.saveDataList == null) {
                    saveDataList.add(saveData);
                    Data.saveDataList = new JsonSaveDataList();
                    Data.saveDataList.saveDataList = saveDataList;
                    i = new Intent(getActivity(), MainActivityAZ.class);

                } else {
                    if (Data.position != null) {
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID = 4;
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).setProjectData(Data.projectData);
                        i = new Intent(getActivity(), NoTreatmentActivity.class);
                        i.putExtra("index", 2);
                    } else {
                        Data.saveDataList.saveDataList.add(saveData);
                        i = new Intent(getActivity(), MainActivityAZ.class);
                    }
                }
                // The whole list is serialized back under "saveDataList" before the activity
                // changes, so the next screen reads the updated drafts.
                edit.putString("saveDataList", gson.toJson(Data.saveDataList));
                edit.apply();
                Toast.makeText(getActivity(), getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                startActivity(i);
                getActivity().finish();
                break;
            case R.id.btn_submit:
                // Checks run in order and the first failure stops with its toast: project id, team
                // leader id, address, then a status equal to work_state[1] with no photo and a
                // null note. Only when all pass is submit called.
                if (NetUtils.isConnected(getActivity())) {
                    String[] work_state = getActivity().getResources().getStringArray(R.array.work_state);
                    if (Data.projectData.getData().getProjectId() == null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.choice_name), Toast.LENGTH_SHORT).show();
                    } else if (Data.projectData.getData().getTeamLeaderId() == null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.choice_name), Toast.LENGTH_SHORT).show();
                    } else if (Data.projectData.getData().getProjectAddress() == null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.address_), Toast.LENGTH_SHORT).show();
                    } else if (Data.projectData.getData().getProjectStatus().equals(work_state[1])
                            && Data.projectData.getData().stopPhoto.size() == 0
                            && Data.projectData.getData().getStopEv() == null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.upload), Toast.LENGTH_SHORT).show();
                    }else  {
                        submit();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_project_name:
                // The project cannot be changed on a restored draft; on a new form it needs at
                // least one project from the server.
                if (Data.position == null) {
                    if (projectLists == null || projectLists.size() == 0) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.project_), Toast.LENGTH_SHORT).show();
                    } else {
                        popupWindow_config(rl_project_name);
                    }
                }
                break;
            case R.id.ll_project_address:
                // Request code 3 must match the check in onActivityResult that reads the picked
                // address.
                Intent intent = new Intent(getActivity(), MapViewActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.iv_nogo_one:
                // Slot one opens the photo source popup while no photo exists; once one does, a
                // tap asks to delete photo index 0. Type 2 selects the deleting branch in
                // deletePhoto.
                if (arrayList == null || arrayList.size() < 1) {
                    popupWindowAdapter_config(iv_nogo_one);
                } else {
                    deletePhoto(0, 2);
                }
                break;
            case R.id.iv_nogo_two:
                // Slot two adds while fewer than two photos exist, otherwise it offers to delete
                // index 1.
                if (arrayList == null || arrayList.size() < 2) {
                    popupWindowAdapter_config(iv_nogo_two);
                } else {
                    deletePhoto(1, 2);
                }
                break;
            case R.id.iv_nogo_three:
                // Slot three adds while fewer than three photos exist, otherwise it offers to
                // delete index 2.
                if (arrayList == null || arrayList.size() < 3) {
                    popupWindowAdapter_config(iv_nogo_three);
                } else {
                    deletePhoto(2, 2);
                }
                break;
            case R.id.ll_project_teamleader:
                // Leaders come from the chosen project's teams, so a new form needs a project name
                // first; restored drafts keep their leader.
                if (Data.position == null) {
                    if (tv_project_name.getText() != null && !"".equals(tv_project_name.getText().toString())) {
                        popupWindowAdapter_patrolObserve_config(view, ll_project_teamleader);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.choice_name), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 网络提交
     */
    private void submit() {
        // On result 1 the report is accepted: a restored draft is removed from the stored list and
        // the list saved again before MainActivityAZ starts. Any other result shows the server's
        // msg. Errors show the error text.
        PostUtil postUtil = new PostUtil(getActivity(), new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestCode, String response, String url) {
                JsonSubmitData jsonSubmitData = gson.fromJson(response, JsonSubmitData.class);
                if (jsonSubmitData.result == 1) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.tjcg), Toast.LENGTH_SHORT).show();
                    if (Data.position != null) {
                        // Removes the first stored entry equal to the one at Data.position; the
                        // break stops the iteration right after remove, so the iterator is not
                        // advanced again.
                        Iterator<JsonSaveData> iterator = Data.saveDataList.saveDataList.iterator();
                        while (iterator.hasNext()) {
                            JsonSaveData jsonSaveData = iterator.next();
                            if (jsonSaveData.equals(Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)))) {
                                iterator.remove();
                                break;
                            }
                        }
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("saveDataList", gson.toJson(Data.saveDataList));
                        edit.apply();
                    }
                    Intent intent = new Intent(getActivity(), MainActivityAZ.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), jsonSubmitData.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpError(int requestCode, int stateCode, String error) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        });
        // Request fields: stored user credentials, today's date, project id, team leader id, a
        // status flag, a fixed table_id of "0", one field per photo, the address, the stop note
        // (possibly null) and the position string from the map picker.
        Map map = new HashMap();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String time = simpleDateFormat.format(new Date());
        map.put("addtime", time);
        map.put("pid", Data.projectData.getData().getProjectId());
        map.put("tid", Data.projectData.getData().getTeamLeaderId());
        // The status flag is "0" for either stop label and "1" for every other status.
        if ("停工".equals(Data.projectData.getData().getProjectStatus())
                || "NO GO".equals(Data.projectData.getData().getProjectStatus())) {
            map.put("status", "0");
        } else {
            map.put("status", "1");
        }
        map.put("table_id", "0");
        // Photo keys count from 1, e.g. the second stored URI is sent as "nogo_pic_2"; each value
        // is what Common.getBase64FromUrl returns for that URI.
        for (int i = 0; i < Data.projectData.getData().stopPhoto.size(); i++) {
            ArrayList<String> arrayList = Data.projectData.getData().stopPhoto;
            map.put("nogo_pic_" + (i+1), Common.getBase64FromUrl(arrayList.get(i)));
        }
        map.put("address", Data.projectData.getData().getProjectAddress());
        map.put("nogo_content", Data.projectData.getData().getStopEv());
        map.put("lat_lng", Data.projectData.getData().getLatlng());
        postUtil.Post("AppMtg-upMtg", map);
    }

    /**
     * 复数选择
     */
    private void setPopupWindow_multiple(final int id) {
        // Builds the project search popup from name_array, which requestData fills; the name row
        // opens it only when projectLists is non-empty. stringListlist is the unfiltered name list
        // that every search filters from.
        View multiple = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_search_real, null);
        final ListView lv_choice = (ListView) multiple.findViewById(R.id.lv_multiple);
        AutoCompleteTextView et_input = (AutoCompleteTextView) multiple.findViewById(R.id.et_project_search);
        final List<String> stringListlist = new ArrayList<>(Arrays.asList(name_array));
        final PopSearchAdapter popupWindowAdapter = new PopSearchAdapter(getActivity(), stringListlist);
        lv_choice.setAdapter(popupWindowAdapter);
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position is the row index in the currently shown, possibly filtered list, so the
                // *_copy arrays are read. E.g. with names [A, AB, C] and the query "B", the copies
                // hold only AB and row 0 yields AB's id.
                tv_project_name.setText(name_copy[position]);
                tv_project_adress.setText(address_copy[position]);
                tv_project_manager.setText(manager_copy[position]);
                Data.projectData.getData().setProjectName(tv_project_name.getText().toString());
                Data.projectData.getData().setProjectId(name_id_copy[position]);
                Data.projectData.getData().setProjectAddress(tv_project_adress.getText().toString());
                Data.projectData.getData().setProject_manager(tv_project_manager.getText().toString());
                Data.projectData.getData().setHas_work(work_copy[position]);
                // Takes the team list of the entry whose id matches; if none matches, team_list
                // keeps its earlier value.
                for (int i = 0; i < projectLists.size(); i++) {
                    if (name_id_copy[position] != null && name_id_copy[position].equals(projectLists.get(i).getId())) {
                        team_list = projectLists.get(i).getTeam();
                    }
                }
                // A new project invalidates the previous leader and every device, floor, stop and
                // type list, so all are cleared and the leader must be chosen again.
                tv_project_teamleader.setText("");
                leader_id = null;
                Data.projectData.getData().setTeamLeaderId(leader_id);
                Data.projectData.getData().setTeamLeader("");
                Data.projectData.getData().setDeviceId(new ArrayList<String>());
                Data.projectData.getData().setAllDeviceId(new ArrayList<String>());
                Data.projectData.getData().setProjectFloor(new ArrayList<String>());
                Data.projectData.getData().setProjectStop(new ArrayList<String>());
                Data.projectData.getData().setProject_ty(new ArrayList<String>());
                // Dismissed and nulled so popupWindow_config builds a fresh popup on the next tap.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // Resets the copies to the full arrays, keeping them aligned with the unfiltered
                // list the next popup starts with.
                name_copy = name_array;
                name_id_copy = name_id_array;
                address_copy = address_array;
                manager_copy = manager_array;
                work_copy = work_array;
            }
        });

        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps names that contain the query (case-sensitive), gathers the matching id,
                // address, manager and work flag at the same index, and swaps in a new adapter so
                // rows and copies stay aligned. An empty query restores the full arrays and list.
                if (charSequence.length() > 0) {
                    List<String> arrayList = new ArrayList<>();
                    List<String> arrayList1 = new ArrayList<>();
                    List<String> arrayList2 = new ArrayList<>();
                    List<String> arrayList3 = new ArrayList<>();
                    List<Integer> arrayList4 = new ArrayList<>();
                    for (int j = 0; j < stringListlist.size(); j++) {
                        if (stringListlist.get(j) != null && stringListlist.get(j).contains(charSequence)) {
                            arrayList.add(stringListlist.get(j));
                            arrayList1.add(name_id_array[j]);
                            arrayList2.add(address_array[j]);
                            arrayList3.add(manager_array[j]);
                            arrayList4.add(work_array[j]);
                        }
                    }
                    String[] names = new String[arrayList.size()];
                    String[] ids = new String[arrayList.size()];
                    String[] addresses = new String[arrayList.size()];
                    String[] managers = new String[arrayList.size()];
                    int[] works = new int[arrayList.size()];
                    for (int h = 0; h < arrayList.size(); h++) {
                        names[h] = arrayList.get(h);
                        ids[h] = arrayList1.get(h);
                        addresses[h] = arrayList2.get(h);
                        managers[h] = arrayList3.get(h);
                        works[h] = arrayList4.get(h);
                    }
                    name_copy = names;
                    name_id_copy = ids;
                    address_copy = addresses;
                    manager_copy = managers;
                    work_copy = works;
                    PopSearchAdapter popupWindowAdapter1 = new PopSearchAdapter(getActivity(), arrayList);
                    lv_choice.setAdapter(popupWindowAdapter1);
                } else {
                    name_copy = name_array;
                    name_id_copy = name_id_array;
                    address_copy = address_array;
                    manager_copy = manager_array;
                    work_copy = work_array;
                    PopSearchAdapter popupWindowAdapter1 = new PopSearchAdapter(getActivity(), stringListlist);
                    lv_choice.setAdapter(popupWindowAdapter1);
                }
                popupWindowAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Full-screen popup; focusable so the search field gets the keyboard, with resize mode so
        // the list shrinks above it.
        popupWindow = new PopupWindow(multiple, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.update();
        popupWindow.setTouchable(true);
        // Returning false lets every touch continue to the popup's own views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() { // 设置popupwindow外部可点击
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }
        });
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A touch that reaches the popup's root view rather than being taken by its children
        // dismisses and nulls it; false still lets the event continue.
        multiple.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    /**
     * 复数选择弹出框
     */
    private void popupWindow_config(View v) {
        // Acts as a toggle: a showing popup is dismissed, otherwise a new one is built and shown
        // at the bottom of the anchor's window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            setPopupWindow_multiple(v.getId());
            popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 巡视弹出框
     */
    private void setPopupWindow_evaluate(final int id) {
        // Serves two lists from one layout, chosen by the clicked view's id: status options or the
        // chosen project's team leader names. Both are put into work_state_array, which the row
        // handler indexes.
        View observe = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = (ListView) observe.findViewById(R.id.lv_choice);
        switch (id) {
            case R.id.ll_project_state:
                work_state_array = getResources().getStringArray(R.array.work_state);
                break;
            case R.id.ll_project_teamleader:
                // No chosen project means no teams, so the popup opens with no rows.
                if (team_list != null) {
                    String[] leaderNames = new String[team_list.size()];
                    for (int i = 0; i < team_list.size(); i++) {
                        leaderNames[i] = team_list.get(i).getTname();
                    }
                    work_state_array = leaderNames;
                }else{
                    work_state_array = new String[0];
                }
                break;
        }
        lv_choice.setAdapter(new PopupWindowAdapter(getActivity(), work_state_array));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The status case goes through selectAndSet for the shared visibility rule; the
                // leader case stores the name and rebuilds the device data.
                switch (id) {
                    case R.id.ll_project_state:
                        selectAndSet(position);
                        break;
                    case R.id.ll_project_teamleader:
                        tv_project_teamleader.setText(work_state_array[position]);
                        Data.projectData.getData().setTeamLeader(work_state_array[position]);
                        // Finds the team by name, so with duplicate names the last match sets the
                        // leader id and devices. The team's devices are split into four
                        // index-aligned lists, left empty when the team has no device list.
                        for (int i = 0; i < team_list.size(); i++) {
                            if(tv_project_teamleader.getText().toString().equals(team_list.get(i).getTname())){
                                leader_id = team_list.get(i).getId();
                                Data.projectData.getData().setTeamLeaderId(leader_id);

                                dev_list = team_list.get(i).getDev();
                                devNoList = new ArrayList<>();
                                floorList = new ArrayList<>();
                                stopList = new ArrayList<>();
                                tyList = new ArrayList<>();
                                if (dev_list != null) {
                                    for (int j = 0; j < dev_list.size(); j++) {
                                        devNoList.add(dev_list.get(j).getNo());
                                        floorList.add(dev_list.get(j).getFloor());
                                        stopList.add(dev_list.get(j).getStation());
                                        tyList.add(dev_list.get(j).getLadder_ty());
                                    }
                                }
                                // The same devNoList is passed to both setDeviceId and
                                // setAllDeviceId.
                                Data.projectData.getData().setDeviceId(devNoList);
                                Data.projectData.getData().setAllDeviceId(devNoList);
                                Data.projectData.getData().setProjectFloor(floorList);
                                Data.projectData.getData().setProjectStop(stopList);
                                Data.projectData.getData().setProject_ty(tyList);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Any pick closes and nulls the popup so the next tap builds a new one.
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });
        // Same window setup as the project search popup: full screen, focusable, with outside
        // touches passed through.
        popupWindow_evaluate = new PopupWindow(observe, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_evaluate.update();
        popupWindow_evaluate.setTouchable(true);
        popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() { // 设置popupwindow外部可点击
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }
        });
        popupWindow_evaluate.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_evaluate.setBackgroundDrawable(dw);
        popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Touches on the root view outside the list dismiss and null the popup.
        observe.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
                return false;
            }
        });
    }

    /**
     * 巡视弹出框设置
     */
    private void popupWindowAdapter_patrolObserve_config(View multi, View v) {
        // Toggle as in popupWindow_config; multi's id picks the list content and v is only the
        // anchor.
        if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
            popupWindow_evaluate.dismiss();
        } else {
            setPopupWindow_evaluate(multi.getId());
            popupWindow_evaluate.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 停工选择结果设置
     */
    private void selectAndSet(int position) {
        // Reads the chosen label from work_state_array, which holds the status options because the
        // state popup reloaded them when opened.
        tv_project_state.setText(work_state_array[position]);
        // Either stop label shows the save/submit group and photo row and hides Next; any other
        // status does the reverse.
        if ("停工".equals(tv_project_state.getText().toString())
                || "NO GO".equals(tv_project_state.getText().toString())) {
            btn_next.setVisibility(View.GONE);
            ll_change_submit.setVisibility(View.VISIBLE);
            ll_nogo_show.setVisibility(View.VISIBLE);
            v_line2.setVisibility(View.VISIBLE);
        } else {
            btn_next.setVisibility(View.VISIBLE);
            ll_change_submit.setVisibility(View.GONE);
            ll_nogo_show.setVisibility(View.GONE);
            v_line2.setVisibility(View.GONE);
        }
        if (Data.projectData.getData() != null) {
            Data.projectData.getData().setProjectStatus(tv_project_state.getText().toString());
        }
    }

    /**
     * 照片弹出框提示
     */
    private void deletePhoto(final int arrayList, final int type) {
        // The int parameter named arrayList is a photo index; ArrayList.remove(int) drops that
        // position and shifts later photos down. Confirming with type 1 changes nothing, and
        // cancel does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.delete));
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(getActivity().getResources().getString(R.string.commit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (type != 1) {
                    ArrayList<String> arrayList1 = Data.projectData.getData().stopPhoto;
                    arrayList1.remove(arrayList);
                    // Redraws slots from the shortened list. E.g. [a, b, c] minus index 0 gives
                    // [b, c]: slot one shows b, slot two c, slot three becomes an add button. An
                    // empty list resets slot one to the camera icon and hides the others.
                    if (arrayList1.size() == 0) {
                        iv_nogo_one.setImageDrawable(null);
                        iv_nogo_one.setBackgroundResource(R.mipmap.camera);
                        iv_nogo_two.setVisibility(View.GONE);
                        iv_nogo_three.setVisibility(View.GONE);
                    } else if (arrayList1.size() == 1) {
                        Glide.with(getContext())
                                .load(arrayList1.get(0))
                                .skipMemoryCache(true)
                                .into(iv_nogo_one);
                        iv_nogo_two.setImageDrawable(null);
                        iv_nogo_three.setVisibility(View.GONE);
                        iv_nogo_two.setBackgroundResource(R.mipmap.camera_add);
                    } else if (arrayList1.size() == 2) {
                        Glide.with(getContext())
                                .load(arrayList1.get(0))
                                .skipMemoryCache(true)
                                .into(iv_nogo_one);
                        Glide.with(getContext())
                                .load(arrayList1.get(1))
                                .skipMemoryCache(true)
                                .into(iv_nogo_two);
                        iv_nogo_three.setImageDrawable(null);
                        iv_nogo_three.setBackgroundResource(R.mipmap.camera_add);
                    }
                }
            }
        });
        builder.setNegativeButton(getActivity().getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }

    /**
     * 照片弹出框设置
     */
    private void popupWindowAdapter_config(final ImageView view) {
        // Toggle for the photo source popup; the slot's id tells initPopupWindow which slot the
        // new photo appears in.
        if (popupWindow_photo != null && popupWindow_photo.isShowing()) {
            popupWindow_photo.dismiss();
        } else {
            initPopupWindow(view.getId());
            popupWindow_photo.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 初始化图片选择框
     */
    private void initPopupWindow(final int iv_id) {
        // Row 0 of the photoType array starts the camera and any other row the album. Each slot
        // installs a success callback that shows the image in that slot, reveals the next slot
        // (slot three has none) and appends the URI string to stopPhoto.
        View multiple = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_choice_item_two, null);
        final ListView lv_choice = (ListView) multiple.findViewById(R.id.lv_choice);
        String[] photoTypes = getResources().getStringArray(R.array.photoType);
        lv_choice.setAdapter(new PopupWindowAdapter(getActivity(), photoTypes));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                switch (iv_id) {
                    case R.id.iv_nogo_one:
                        if (position == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCacit, File file, Uri uri) {
                                    // The new URI is appended at the end of stopPhoto, whichever
                                    // slot was tapped.
                                    Glide.with(getContext())
                                            .load(uri)
                                            .skipMemoryCache(true)
                                            .into(iv_nogo_one);
                                    iv_nogo_two.setVisibility(View.VISIBLE);
                                    if (Data.projectData.getData() != null) {
                                        Data.projectData.getData().stopPhoto.add(uri.toString());
                                    }
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCacit, File file, Uri uri) {
                                    Glide.with(getContext())
                                            .load(uri)
                                            .skipMemoryCache(true)
                                            .into(iv_nogo_one);
                                    iv_nogo_two.setVisibility(View.VISIBLE);
                                    if (Data.projectData.getData() != null) {
                                        Data.projectData.getData().stopPhoto.add(uri.toString());
                                    }
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    case R.id.iv_nogo_two:
                        if (position == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCacit, File file, Uri uri) {
                                    Glide.with(getContext())
                                            .load(uri)
                                            .skipMemoryCache(true)
                                            .into(iv_nogo_two);
                                    iv_nogo_three.setVisibility(View.VISIBLE);
                                    if (Data.projectData.getData() != null) {
                                        Data.projectData.getData().stopPhoto.add(uri.toString());
                                    }
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCacit, File file, Uri uri) {
                                    Glide.with(getContext())
                                            .load(uri)
                                            .skipMemoryCache(true)
                                            .into(iv_nogo_two);
                                    iv_nogo_three.setVisibility(View.VISIBLE);
                                    if (Data.projectData.getData() != null) {
                                        Data.projectData.getData().stopPhoto.add(uri.toString());
                                    }
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }

                        break;
                    case R.id.iv_nogo_three:
                        if (position == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCacit, File file, Uri uri) {
                                    Glide.with(getContext())
                                            .load(uri)
                                            .skipMemoryCache(true)
                                            .into(iv_nogo_three);
                                    if (Data.projectData.getData() != null) {
                                        Data.projectData.getData().stopPhoto.add(uri.toString());
                                    }
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCacit, File file, Uri uri) {
                                    Glide.with(getContext())
                                            .load(uri)
                                            .skipMemoryCache(true)
                                            .into(iv_nogo_three);
                                    if (Data.projectData.getData() != null) {
                                        Data.projectData.getData().stopPhoto.add(uri.toString());
                                    }
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }

                        break;

                }
                // The popup closes as soon as capture starts; the result arrives later through the
                // callback.
                if (popupWindow_photo != null && popupWindow_photo.isShowing()) {
                    popupWindow_photo.dismiss();
                    popupWindow_photo = null;
                }
            }
        });

        // Same window setup as the other popups, with outside touches passed through.
        popupWindow_photo = new PopupWindow(multiple, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_photo.update();
        popupWindow_photo.setTouchable(true);
        popupWindow_photo.setTouchInterceptor(new View.OnTouchListener() { // 设置popupwindow外部可点击
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }
        });
        popupWindow_photo.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_photo.setBackgroundDrawable(dw);
        popupWindow_photo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        multiple.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow_photo != null && popupWindow_photo.isShowing()) {
                    popupWindow_photo.dismiss();
                    popupWindow_photo = null;
                }
                return false;
            }
        });
    }

    /**
     * 获取网络数据
     */
    private void requestData() {
        // On result 1 the server's project info replaces the shared data, stamped with the shown
        // status and date and marked changed. The labels are filled and the index-aligned arrays
        // for the search popup are built. E.g. with two projects, index 1 of every array describes
        // the second one. Other results and errors give no feedback.
        GetUtil getUtil = new GetUtil(getActivity(), new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestCode, String response, String url) {
                JsonProjectInfoData jsonProjectInfo = gson.fromJson(response, JsonProjectInfoData.class);
                if (jsonProjectInfo.result == 1) {
                    projectInfo = jsonProjectInfo.getData();
                    Data.projectData.setData(projectInfo);
                    Data.projectData.getData().setProjectStatus(tv_project_state.getText().toString());
                    Data.projectData.getData().setProjectTime(tv_project_time.getText().toString());
                    Data.projectData.getData().setProjectIsChanged(true);

                    tv_project_area.setText(projectInfo.getArea());
                    tv_project_company.setText(projectInfo.getCompany());
                    tv_project_department.setText(projectInfo.getSubcontractor());
                    if (projectInfo.getList() != null) {
                        projectLists = projectInfo.getList();
                        name_array = new String[projectLists.size()];
                        name_id_array = new String[projectLists.size()];
                        address_array = new String[projectLists.size()];
                        manager_array = new String[projectLists.size()];
                        work_array = new int[projectLists.size()];
                        for (int i = 0; i < projectLists.size(); i++) {
                            name_array[i] = projectLists.get(i).getName();
                            name_id_array[i] = projectLists.get(i).getId();
                            address_array[i] = projectLists.get(i).getAddress();
                            manager_array[i] = projectLists.get(i).getProject_manager();
                            work_array[i] = projectLists.get(i).getHas_work();
                        }
                        // The search popup reads the copies, so they start equal to the full
                        // arrays.
                        name_copy = name_array;
                        name_id_copy = name_id_array;
                        address_copy = address_array;
                        manager_copy = manager_array;
                        work_copy = work_array;
                    }else{
                        Toast.makeText(getActivity(), getResources().getString(R.string.project_), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onHttpError(int requestCode, int stateCode, String error) {
            }
        });
        Map map = new HashMap();
        // Sends the stored user id and password; "cn" only when the "Language" preference is
        // exactly "chinese", otherwise "en", including the "" default.
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        if (language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        getUtil.Get("AppMtg-getProjectList", map);
    }

    /**
     * 从网络获取问题
     */
    private void getQuestions(){
        // On result 1 stores the question groups, their id and the total item count in the shared
        // project data; other results show the server's msg and errors give no feedback.
        GetUtil getUtil = new GetUtil(getActivity(), new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestCode, String response, String url) {
                JsonPatrolQuestionData jsonpatrolquestionData = gson.fromJson(response, JsonPatrolQuestionData.class);
                if (jsonpatrolquestionData.result == 1){
                    Data.projectData.setQuestionList(jsonpatrolquestionData.getData().Question);
                    Data.projectData.setQuestion_id(jsonpatrolquestionData.getData().Id);
                    // The question count is the number of items in all groups, since the uploads
                    // compare it with an item index.
                    int count = 0;
                    // Walks every group and each sub-group within it, e.g. groups whose sub-groups
                    // hold 3 and 2 items, and 4 items, give a count of 9.
                    for (int i = 0; i < jsonpatrolquestionData.getData().Question.size(); i++) {
                        for (int j = 0; j < jsonpatrolquestionData.getData().Question.get(i).Sub.size(); j++) {
                            count += jsonpatrolquestionData.getData().Question.get(i).Sub.get(j).Item.size();
                        }
                    }
                    Data.projectData.setQuestion_count(count);
                }else{
                    Toast.makeText(getActivity(), jsonpatrolquestionData.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpError(int requestCode, int stateCode, String error) {

            }
        });
        // Same credentials and language rule as requestData, sent to the question endpoint.
        Map map = new HashMap();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        if (language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        getUtil.Get("AppMtg-getQuestion", map);
    }

}
