package com.example.xunda.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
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
import com.example.xunda.adapter.MultipleAdapter;
import com.example.xunda.adapter.MultipleTechniqueAdapter;
import com.example.xunda.adapter.PopSearchAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.ApplyTwoInfo;
import com.example.xunda.model.ExamWaitInfo;
import com.example.xunda.model.HttpResponse;
import com.example.xunda.model.JsonCallNameInfo;
import com.example.xunda.model.JsonCompanyData;
import com.example.xunda.model.JsonCompanyInfo;
import com.example.xunda.model.JsonDeviceData;
import com.example.xunda.model.JsonLeaderData;
import com.example.xunda.model.JsonLeaderInfo;
import com.example.xunda.model.JsonPersonData;
import com.example.xunda.model.JsonPersonInfo;
import com.example.xunda.model.JsonProjectDevice;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.model.ToolsInfo;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.ListViewForScrollView;
import com.example.xunda.uitls.MyListView;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.TakePictureManager;
import com.example.xunda.widget.MaxLengthList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Activity for this step of the form; it is also the click listener for every picker row and both
 * bottom buttons registered in initEvent.
 */
public class GetProjectTwoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_manager,tv_repair_type,tv_fb, tv_leader, tv_worker,tv_no;
    private LinearLayout ll_manager,ll_repair_type,ll_fb, ll_leader, ll_worker,ll_no,ll_technique,ll_add_step2,ll_delete_step,
            ll_callname_add;
    /**
     * popupWindow_work holds the type chooser, popupWindow is shared by the photo-source chooser
     * and the searchable worker, leader and fb lists (so only one of those can be open at a time),
     * and popupWindow_no holds the multi-select list used for manager and no.
     */
    private PopupWindow popupWindow_work,popupWindow,popupWindow_no;//操作方式if判断
    /**
     * Options of the single-choice popup built most recently; it is reassigned each time that
     * popup is created.
     */
    private String[] array;
    private Button btn_back,btn_next;
    private ImageView iv_callname_camera_one,iv_callname_camera_two,iv_callname_camera_three;
    /**
     * Adapter of the person-row list; most pickers and photo callbacks call notifyDataSetChanged
     * on it so rows pick up new values.
     */
    private CallNameAdapter adapter;
    /**
     * Rows shown by CallNameAdapter; the rest of the code also reaches rows through
     * Data.applyData.getName_list() and uses the same index for both, so both must describe the
     * same rows in the same order.
     */
    private ArrayList<JsonCallNameInfo> list = new ArrayList<>();
    /**
     * Comma-joined names of the selected no entries, set on confirm in the multi-select popup and
     * passed into Data.applyData.setEno_arr.
     */
    private String eno_arr;
    /**
     * Camera and album helper; it only receives results because onActivityResult and
     * onRequestPermissionsResult forward to it.
     */
    private TakePictureManager pictureManager;
    /**
     * Set when a photo source is chosen and read later in the success callback, which runs after
     * the camera or album returns, to know which person row gets the new path.
     */
    private int imagePosition;//行数用于向list里放照片

    /**
     * worker and worker_id are the full fetched lists in parallel order, while worker_c and
     * worker_id_c are the arrays currently shown (possibly filtered by search) so that a tapped
     * index resolves to the right entry; the manager picker also fills worker and worker_id.
     */
    private String[] worker_id,worker,worker_id_c,worker_c;//人员信息
    /**
     * Filled in parallel by the no request: no[k] is the shown number and no_id[k] is its id.
     */
    private String[] no_id,no;//设备合同号信息
    /**
     * Same full/filtered pairing as the worker arrays, for the company list from the fb request.
     */
    private String[] fb_id,fb,fb_id_c,fb_c;//公司信息
    /**
     * Same full/filtered pairing as the worker arrays, for the list from the leader request.
     */
    private String[] leader_id,leader,leader_id_c,leader_c;//组长信息

    //返回返回给后台用
    private ArrayList<String> list_save = new ArrayList<>();
    /**
     * Every picker in this file passes position 0 and the Next handler reads only position 0, so
     * these SparseArrays hold at most one meaningful entry, under key 0.
     */
    private SparseArray<String> s_type = new SparseArray<>();//作业类型1自营2外包
    //单项选择返回值
    private SparseArray<String> s_manager = new SparseArray<>();
    /**
     * Each name SparseArray has an id twin; the Next handler copies both into ApplyTwoInfo and
     * validation checks only the id side.
     */
    private SparseArray<String> s_manager_id = new SparseArray<>();
    private SparseArray<String> s_fb = new SparseArray<>();
    private SparseArray<String> s_fb_id = new SparseArray<>();
    private SparseArray<String> s_leader = new SparseArray<>();
    private SparseArray<String> s_leader_id = new SparseArray<>();
    private SparseArray<String> s_worker = new SparseArray<>();
    private SparseArray<String> s_worker_id = new SparseArray<>();
    private SparseArray<String> s_no = new SparseArray<>();
    private SparseArray<String> s_no_id = new SparseArray<>();
    /**
     * Keyed by person-row index: sp_name, sp_idc and sp_id get search results in onActivityResult,
     * sp_idc also gets typed text, getView copies them into the name list, and removeAndShift
     * renumbers them when a row is deleted.
     */
    private SparseArray<String> sp_name = new SparseArray<>(),sp_idc = new SparseArray<>(),sp_id = new SparseArray<>();

    /**
     * Technique list; its checkbox state lives in the static map of MultipleTechniqueAdapter, not
     * in this field.
     */
    private MyListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_project_two);

        // Login values are read into the static Data fields here because every request built below
        // sends Data.u_id and Data.pwd.
        SharedPreferences preferences = this.getSharedPreferences("UserInfo", MODE_PRIVATE);//创建或打开文件，放置用户信息
        Data.u_id = preferences.getString("u_id","");
        Data.pwd = preferences.getString("pwd","");
        Gson gson = new Gson();
        String cardDetailStr = preferences.getString("staffInfo","");
        // Data.staffInfo is used by initUI for a new form and by the manager confirm, so the staff
        // entry must already be stored under this key before this screen opens.
        Data.staffInfo = gson.fromJson(cardDetailStr,JsonStaffInfo.class);

        // Order matters: initUI finds the views, including the footer's add row, that initEvent
        // then registers listeners on, and initData needs listView from initUI.
        initUI();
        initEvent();
        initData();

    }
    /**
     * 组件初始化
     */
    private void initUI() {
        // Created first so it exists before any result or permission callback is forwarded to it.
        pictureManager = new TakePictureManager(this);

        //标题栏
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        // The title back arrow and the back button both just finish, returning to the previous
        // step with Data.applyData left as it is.
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//返回
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.select_site);//作业地点

        TextView tv_pro_name = (TextView) findViewById(R.id.tv_pro_name);//项目名称
        TextView tv_person = (TextView) findViewById(R.id.tv_person);//所属单位公司
        TextView tv_contract_no = (TextView) findViewById(R.id.tv_contract_no);//文字
        TextView tv_contract = (TextView) findViewById(R.id.tv_contract);//文字内容
        tv_repair_type = (TextView) findViewById(R.id.tv_repair_type);//操作方式
        tv_manager = (TextView) findViewById(R.id.tv_manager);
        tv_fb = (TextView) findViewById(R.id.tv_fb);//分包公司  only
        tv_leader = (TextView) findViewById(R.id.tv_leader);//分包单位负责人  only
        tv_worker = (TextView) findViewById(R.id.tv_worker);//施工人  only
        tv_no = (TextView) findViewById(R.id.tv_no);//设备合同号
        ll_repair_type = (LinearLayout)findViewById(R.id.ll_repair_type);//操作方式布局
        ll_manager = (LinearLayout)findViewById(R.id.ll_manager);
        ll_fb = (LinearLayout)findViewById(R.id.ll_fb);//分包公司布局  only
        ll_leader = (LinearLayout)findViewById(R.id.ll_leader);//分包单位负责人布局  only
        ll_worker = (LinearLayout)findViewById(R.id.ll_worker);//施工人布局  only
        ll_no = (LinearLayout)findViewById(R.id.ll_no);//设备合同号布局

        ll_technique = (LinearLayout) findViewById(R.id.ll_technique);//作业技术多选全部
        listView = (MyListView) findViewById(R.id.listView);//作业技术多选列表

        // Person-row list; the footer with the add control is attached to it below.
        ListViewForScrollView lv_list = (ListViewForScrollView) findViewById(R.id.lv_list);
        ll_add_step2 = (LinearLayout) findViewById(R.id.ll_add_step2);//+
        ll_delete_step = (LinearLayout) findViewById(R.id.ll_delete_step);//-
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_next = (Button)findViewById(R.id.btn_next);

        // Built before the record/new branch below, but it reads the list field only when drawing,
        // so the reassignment of list in that branch is what it shows.
        adapter = new CallNameAdapter();

        // The footer is added before the adapter is set at the end of this method, since on older
        // platform versions a footer can only be added before setAdapter.
        View foot = LayoutInflater.from(this).inflate(R.layout.adapter_foot_view, null);//下方加号
        lv_list.addFooterView(foot);
        ll_callname_add = (LinearLayout)foot.findViewById(R.id.ll_callname_add);//加号布局

        // ty "1" selects the contract_no label and any other ty the mod_no label; the same ty also
        // decides technique visibility in initData and the route taken on Next.
        if (Data.applyData.getTy().equals("1")){
            tv_contract_no.setText(getResources().getString(R.string.contract_no));
        }else {
            tv_contract_no.setText(getResources().getString(R.string.mod_no));
        }

        tv_pro_name.setText(Data.applyData.getPro_name());
        tv_contract.setText(Data.applyData.getPro_no());
        tv_person.setText(Data.applyData.getPro_company());

        // Record branch: restores the single saved ApplyTwoInfo at index 0 into the key-0
        // SparseArray entries and the text views, so pressing Next without changes rebuilds the
        // same values.
        if (Data.position!=null){//从记录跳过来的
            if (Data.applyData.getName_list()!=null){
                // The saved name list replaces the empty list only when present; otherwise the
                // list starts empty and the add control does nothing because the name list is
                // null.
                list = Data.applyData.getName_list();
            }
            // Requires the record's list to have at least one entry; only index 0 is read.
            ApplyTwoInfo info = Data.applyData.getList().get(0);
            s_type.put(0,info.getType());

            tv_manager.setText(info.getManager());
            s_manager.put(0,info.getManager());
            s_manager_id.put(0,info.getManager_id());
            tv_fb.setText(info.getFb());//分包公司的名称
            s_fb.put(0,info.getFb());
            s_fb_id.put(0,info.getFb_id());
            tv_leader.setText(info.getLeader());//组长
            s_leader.put(0,info.getLeader());
            s_leader_id.put(0,info.getLeader_id());
            tv_no.setText(info.getNo());//设备合同号
            s_no.put(0,info.getNo());
            s_no_id.put(0,info.getNo_id());
            tv_worker.setText(info.getWorker());//施工人名字
            s_worker.put(0,info.getWorker());
            s_worker_id.put(0,info.getWorker_id());

            // The operation array is read by index: index 1 is shown for type "2" and index 0 for
            // any other type, the same mapping the type popup uses.
            String[] repair_type = getResources().getStringArray(R.array.operation);
            // Type "2" shows the fb and leader rows and hides the worker row; other types do the
            // opposite, matching what the Next handler copies for each type.
            if (info.getType().equals("2")){//外包
                tv_repair_type.setText(repair_type[1]);
                ll_fb.setVisibility(View.VISIBLE);
                ll_leader.setVisibility(View.VISIBLE);
                ll_worker.setVisibility(View.GONE);
            }else {//自营
                tv_repair_type.setText(repair_type[0]);
                ll_fb.setVisibility(View.GONE);
                ll_leader.setVisibility(View.GONE);
                ll_worker.setVisibility(View.VISIBLE);
            }
        }else {
            // New form: the manager text shows "Tname-No" of the logged-in staff, while the stored
            // manager name is only Tname and its id is u_id.
            tv_manager.setText(Data.staffInfo.Tname + "-"+Data.staffInfo.No);
            s_manager.put(0,Data.staffInfo.Tname);
            s_manager_id.put(0,Data.u_id);

            // A new form starts as type "2", labelled with index 1 of the operation array.
            String[] repair_type = getResources().getStringArray(R.array.operation);
            tv_repair_type.setText(repair_type[1]);
            s_type.put(0,"2");

            // The first person row is pre-filled with the logged-in staff; getView never shows a
            // delete icon for row 0, so this row stays.
            JsonCallNameInfo info = new JsonCallNameInfo();
            info.setName(Data.staffInfo.Tname);
            info.setIdc(Data.staffInfo.No);
            info.setId(Data.u_id);
            list.add(info);
            // The name list is registered in Data.applyData so the add control, photo handlers and
            // validation, which all go through getName_list(), find these rows.
            Data.applyData.setName_list(list);
        }

        lv_list.setAdapter(adapter);

    }
    /**
     * 数据操作
     */
    private void initData() {
        // The technique section only exists for ty "1"; for other values it is hidden and
        // getSubmit is never reached from Next.
        if ("1".equals(Data.applyData.getTy())){//显示、隐藏技术多选框

            ll_technique.setVisibility(View.VISIBLE);
            // New form: options come from the server. Record: the stored list is reused and each
            // item's saved is_selected flag is written back into the static selection map by
            // position, so getSubmit reads the earlier choice.
            if (Data.position==null){
                getTechnique();
            }else {
                MultipleTechniqueAdapter adapter = new MultipleTechniqueAdapter(Data.applyData.getTechniqueList(),GetProjectTwoActivity.this);
                listView.setAdapter(adapter);

                for (int position=0; position<Data.applyData.getTechniqueList().size(); position++){
                    MultipleTechniqueAdapter.getIsSelected().put(position, Data.applyData.getTechniqueList().get(position).isIs_selected());
                }
            }
            // Tapping a row toggles the checkbox held in the row's ViewHolder tag and mirrors its
            // new state into the shared map that getSubmit reads.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MultipleTechniqueAdapter.ViewHolder holder = (MultipleTechniqueAdapter.ViewHolder) view.getTag();
                    holder.cb_multiple.toggle();
                    MultipleTechniqueAdapter.getIsSelected().put(position, holder.cb_multiple.isChecked());
                }
            });

        }else {
            ll_technique.setVisibility(View.GONE);
        }

    }
    /**
     *
     * 事件绑定
     */
    private void initEvent() {
        // Every view registered here is dispatched by id in onClick; ll_callname_add sits in the
        // list footer found in initUI.
        ll_repair_type.setOnClickListener(this);
        ll_manager.setOnClickListener(this);
        ll_fb.setOnClickListener(this);
        ll_leader.setOnClickListener(this);
        ll_worker.setOnClickListener(this);
        ll_no.setOnClickListener(this);
        ll_callname_add.setOnClickListener(this);//更多现场监督员照片视频信息
        btn_next.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }
    /**
     *
     * 回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the request-code check so camera and album results reach
        // pictureManager, which then calls the listener set in initPopupWindow_safePatrolTwo.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);//绑定Activity

        // Request code 3 is the one getView uses when it opens PersonSearchActivity; the returned
        // position says which person row the chosen name, idc and id belong to.
        if (requestCode==3 && data!=null){
            String s_name = data.getStringExtra("name");
            String s_idc = data.getStringExtra("idc");
            String s_id = data.getStringExtra("id");
            // -1 is the default when no position extra came back; such a result is ignored.
            int position = data.getIntExtra("position",-1);
            if (position!=-1){
                sp_name.put(position,s_name);
                sp_idc.put(position,s_idc);
                sp_id.put(position,s_id);
                // The redraw is what moves the new values into the name list, since getView copies
                // sp_name, sp_idc and sp_id into it.
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     *
     * 返回点击事件
     */
    @Override
    public void onClick(View v) {
        // The label lets any failed validation check leave the whole switch with break
        // clickSwitch, skipping the navigation that follows the checks.
        clickSwitch:
        switch (v.getId()){
            case R.id.btn_back://上一步
                finish();
                break;
            case R.id.btn_next: {//下一步
                // Builds exactly one ApplyTwoInfo, for position 0; a missing type falls back to
                // "2", the same default a new form starts with.
                ArrayList<ApplyTwoInfo> list = new ArrayList<>();
                for (int position=0; position < 1; position++) {
                    ApplyTwoInfo info = new ApplyTwoInfo();
                    //作业类型1自营2外包
                    if (s_type.get(position) == null) {
                        info.setType("2");
                    }else {
                        info.setType(s_type.get(position));
                    }

                    info.setManager(s_manager.get(position));
                    info.setManager_id(s_manager_id.get(position));
                    info.setNo(s_no.get(position));//设备合同号
                    info.setNo_id(s_no_id.get(position));

                    // Type "2" carries fb and leader; any other type carries worker, so values
                    // from the hidden rows are left out even if they were chosen earlier.
                    if (info.getType() != null && info.getType().equals("2")) {//外包
                        info.setFb(s_fb.get(position));//分包公司
                        info.setFb_id(s_fb_id.get(position));
                        info.setLeader(s_leader.get(position));//分包公司负责人
                        info.setLeader_id(s_leader_id.get(position));
                    } else {//自营
                        info.setWorker(s_worker.get(position));//施工人
                        info.setWorker_id(s_worker_id.get(position));
                    }
                    list.add(info);
                }

                // The list is stored before validation, so Data.applyData keeps the entered values
                // even when a check below fails.
                Data.applyData.setList(list);

                ArrayList<ApplyTwoInfo> lists = Data.applyData.getList();
                if (lists==null){
                    Toast.makeText(this, getResources().getString(R.string.filling),Toast.LENGTH_SHORT).show();
                }else {
                    // Checks run in order and the first failure shows its toast and stops: no_id,
                    // then worker_id for type "1" or fb_id then leader_id for other types, then
                    // for every person row at least one photo, a name and an idc. Example: type
                    // "2" with fb chosen but no leader shows choice_leader.
                    for (int i = 0; i<lists.size(); i++){//检验

                        if (lists.get(i).getNo_id()==null || lists.get(i).getNo_id().isEmpty()){//设备合同号
                            Toast.makeText(this, R.string.sbhth_hint, Toast.LENGTH_SHORT).show();
                            break clickSwitch;
                        }
                        if (lists.get(i).getType().equals("1")){//自营
                            if (lists.get(i).getWorker_id()==null || lists.get(i).getWorker_id().isEmpty()){
                                Toast.makeText(this, R.string.select_worker, Toast.LENGTH_SHORT).show();
                                break clickSwitch;
                            }
                        }else {//外包
                            if (lists.get(i).getFb_id()==null || lists.get(i).getFb_id().isEmpty()){
                                Toast.makeText(this, R.string.choice_unit, Toast.LENGTH_SHORT).show();
                                break clickSwitch;
                            }
                            if (lists.get(i).getLeader_id()==null || lists.get(i).getLeader_id().isEmpty()){
                                Toast.makeText(this, R.string.choice_leader, Toast.LENGTH_SHORT).show();
                                break clickSwitch;
                            }
                        }
                        if (Data.applyData.getName_list()==null || Data.applyData.getName_list()==null){
                        }else {
                            // Every person row is checked, including rows added with the plus
                            // control and never filled in.
                            ArrayList<JsonCallNameInfo> nameList = Data.applyData.getName_list();
                            for (int j = 0; j < nameList.size(); j++) {//检查现场监督员
                                if (nameList.get(j).imagePath.size()==0){
                                    Toast.makeText(this, getResources().getString(R.string.photos), Toast.LENGTH_SHORT).show();
                                    break clickSwitch;
                                }
                                if (nameList.get(j).getName()==null || nameList.get(j).getName().equals("")){//现场监督员
                                    Toast.makeText(this, getResources().getString(R.string.name), Toast.LENGTH_SHORT).show();
                                    break clickSwitch;
                                }
                                if (nameList.get(j).getIdc()==null || nameList.get(j).getIdc().equals("")){
                                    Toast.makeText(this, getResources().getString(R.string.IDC), Toast.LENGTH_SHORT).show();
                                    break clickSwitch;
                                }
                            }
                        }
                    }

                    // Routing by ty: "3" or "4" opens GetProjectFourActivity, "1" submits the
                    // technique check through getSubmit, and anything else opens
                    // GetProjectThreeActivity.
                    if (Data.applyData.getTy().equals("3") || Data.applyData.getTy().equals("4")){//跳过第三页
                        startActivity(new Intent(this,GetProjectFourActivity.class));

                    }else if (Data.applyData.getTy().equals("1")){//跳过第三页
                        getSubmit();

                    }else { startActivity(new Intent(this,GetProjectThreeActivity.class));
                    }
                }
                break;
            }
            case R.id.ll_repair_type://操作方式选择         safeInspect
                // The type chooser is a toggle; a second tap while it is open closes it.
                setPopupWindow_safeInspect(ll_repair_type,0);
                break;
            // Fetches people for Data.applyData.getC_id(), builds "Tname-No" labels in parallel
            // with their ids, resets the filtered arrays to the full lists, and opens the
            // searchable picker only when result is 1; request errors show nothing.
            case R.id.ll_worker: {//施工人
                if (NetUtils.isConnected(this)) {
                    GetUtil util = new GetUtil(this, new HttpCallback() {
                        @Override
                        public void onHttpSuccess(int id, String data, String info) {
                            Gson gson = new Gson();
                            JsonPersonData personData = gson.fromJson(data,JsonPersonData.class);
                            if (personData.result==1){
                                List<JsonPersonInfo> person = personData.getData();
                                worker_id = new String[person.size()];
                                worker = new String[person.size()];
                                for (int i = 0; i < person.size(); i++) {
                                    worker_id[i]= person.get(i).getId();
                                    worker[i]= person.get(i).getTname()+"-"+person.get(i).getNo();
                                }
                                worker_c = worker;
                                worker_id_c = worker_id;
                                popupWindow_worker(ll_worker,0);
                            }
                        }
                        @Override
                        public void onHttpError(int id, int state, String info) {
                        }
                    });
                    HashMap<String, String> data = new HashMap<>();
                    data.put("u_id", Data.u_id);
                    data.put("pwd", Data.pwd);
                    data.put("cid", Data.applyData.getC_id());
                    // The lang value follows Data.language, "cn" for "chinese" and "en" for
                    // anything else; every request in this class uses the same rule.
                    if (Data.language.equals("chinese")){data.put("lang", "cn");
                    }else { data.put("lang", "en"); }
                    util.Get("AppReport-getPersonForCid", data);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Uses the same people request as the worker row and fills the same worker and
            // worker_id arrays, but opens the multi-select popup, whose confirm adds the logged-in
            // staff to the selection.
            case R.id.ll_manager: {
                if (NetUtils.isConnected(this)) {
                    GetUtil util = new GetUtil(this, new HttpCallback() {
                        @Override
                        public void onHttpSuccess(int id, String data, String info) {
                            Gson gson = new Gson();
                            JsonPersonData personData = gson.fromJson(data,JsonPersonData.class);
                            if (personData.result==1){
                                List<JsonPersonInfo> person = personData.getData();
                                worker_id = new String[person.size()];
                                worker = new String[person.size()];
                                for (int i = 0; i < person.size(); i++) {
                                    worker_id[i]= person.get(i).getId();
                                    worker[i]= person.get(i).getTname()+"-"+person.get(i).getNo();
                                }
                                popupWindow_config(ll_manager,0);
                            }
                        }
                        @Override
                        public void onHttpError(int id, int state, String info) {

                        }
                    });
                    HashMap<String, String> data = new HashMap<>();
                    data.put("u_id", Data.u_id);
                    data.put("pwd", Data.pwd);
                    data.put("cid", Data.applyData.getC_id());
                    if (Data.language.equals("chinese")){data.put("lang", "cn");
                    }else { data.put("lang", "en"); }
                    util.Get("AppReport-getPersonForCid", data);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // The company list request sends only lang; names and ids are kept in parallel and the
            // filtered pair is reset before the searchable picker opens.
            case R.id.ll_fb: {//分包公司
                if (NetUtils.isConnected(this)) {
                    GetUtil util = new GetUtil(this, new HttpCallback() {
                        @Override
                        public void onHttpSuccess(int id, String data, String info) {
                            Gson gson = new Gson();
                            JsonCompanyData companyData = gson.fromJson(data,JsonCompanyData.class);
                            if (companyData.result==1){
                                List<JsonCompanyInfo> fbData = companyData.getData();
                                fb_id = new String[fbData.size()];
                                fb = new String[fbData.size()];
                                for (int i = 0; i < fbData.size(); i++) {
                                    fb_id[i]=fbData.get(i).getId();
                                    fb[i]=fbData.get(i).getName();
                                }
                                fb_c = fb;
                                fb_id_c = fb_id;

                                popupWindow_fb(ll_fb,0);
                            }

                        }

                        @Override
                        public void onHttpError(int id, int state, String info) {

                        }
                    });
                    HashMap<String, String> data = new HashMap<>();
                    if (Data.language.equals("chinese")){data.put("lang", "cn");
                    }else { data.put("lang", "en"); }
                    util.Get("AppComm-getSubcList", data);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Fetches the list for the leader picker with the login values but no company id, so
            // the list does not depend on the fb choice.
            case R.id.ll_leader: {//分包公司负责人
                if (NetUtils.isConnected(this)) {
                    GetUtil util = new GetUtil(this, new HttpCallback() {
                        @Override
                        public void onHttpSuccess(int id, String data, String info) {
                            Gson gson = new Gson();
                            JsonLeaderData leader1 = gson.fromJson(data,JsonLeaderData.class);
                            if (leader1.result==1){
                                List<JsonLeaderInfo> leaderData = leader1.getData();
                                leader_id = new String[leaderData.size()];
                                leader = new String[leaderData.size()];
                                for (int i = 0; i < leaderData.size(); i++) {
                                    leader_id[i] = leaderData.get(i).getId();
                                    leader[i] = leaderData.get(i).getTname() + "-" + leaderData.get(i).getNo();
                                }
                                leader_c = leader;
                                leader_id_c = leader_id;

                                popupWindow_leader(ll_leader,0);
                            }
                        }
                        @Override
                        public void onHttpError(int id, int state, String info) {
                        }
                    });
                    HashMap<String, String> data = new HashMap<>();
                    data.put("u_id", Data.u_id);
                    data.put("pwd", Data.pwd);
                    if (Data.language.equals("chinese")){data.put("lang", "cn");
                    }else { data.put("lang", "en"); }
                    util.Get("AppReport-getTeamList", data);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // POSTs the project id and keeps each item's number and id at the same index, so a
            // checked row k in the multi-select maps to no_id[k].
            case R.id.ll_no: {//设备合同号
                if (NetUtils.isConnected(this)) {
                    PostUtil util = new PostUtil(this, new HttpCallback() {
                        @Override
                        public void onHttpSuccess(int id, String data, String info) {
                            Gson gson = new Gson();
                            JsonDeviceData devices = gson.fromJson(data,JsonDeviceData.class);
                            if (devices.result==1){
                                List<JsonProjectDevice> projectDevice = devices.getData();
                                ArrayList<String> list_no = new ArrayList<>();
                                ArrayList<String> list_id = new ArrayList<>();
                                for (int j = 0; j < projectDevice.size(); j++) {
                                    list_no.add(projectDevice.get(j).getNo());
                                    list_id.add(projectDevice.get(j).getId());
                                }
                                no_id = new String[list_no.size()];
                                no = new String[list_id.size()];
                                for (int k = 0; k<list_no.size(); k++){
                                    no_id[k]=list_id.get(k);
                                    no[k]=list_no.get(k);
                                }
                                popupWindow_config(ll_no,0);
                            }
                        }
                        @Override
                        public void onHttpError(int id, int state, String info) {
                        }
                    });
                    HashMap<String, String> data = new HashMap<>();
                    data.put("u_id", Data.u_id);
                    data.put("pwd", Data.pwd);
                    data.put("pid", Data.applyData.getPro_id());
                    if (Data.language.equals("chinese")){data.put("lang", "cn");
                    }else { data.put("lang", "en"); }
                    util.Post("AppReport-getEquimentList", data);
                }else {
                    Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Adds a blank person row only when the name list exists; the empty strings let
            // getView treat the row as unfilled, so tapping its name opens the search.
            case R.id.ll_callname_add://现场监督员+
                if(Data.applyData.getName_list() != null){
                    JsonCallNameInfo info = new JsonCallNameInfo();
                    info.setName("");
                    info.setIdc("");
                    info.setId("");
                    // A fresh photo list per row; the photo slots and the validation read its
                    // size.
                    info.imagePath = new MaxLengthList<>();
                    list.add(info);
                    adapter.notifyDataSetChanged();
                    Data.applyData.setName_list(list);
                }
                break;
        }
    }
    /**
     *
     * 获取技术
     */
    private void getTechnique(){
        // Offline, the technique list stays empty and a network toast is shown.
        if (NetUtils.isConnected(this)) {

            GetUtil util = new GetUtil(this, new HttpCallback() {
                @Override
                public void onHttpSuccess(int id, String data, String info) {
                    Gson gson = new Gson();
                    // The TypeToken gives Gson the element type so getData() holds ToolsInfo
                    // items, which is why the cast below works.
                    HttpResponse<?> response = gson.fromJson(data,new TypeToken<HttpResponse<ArrayList<ToolsInfo>>>(){}.getType());

                    if (response.getResult()==1){
                        ArrayList<ToolsInfo> toolsInfo = (ArrayList<ToolsInfo>) response.getData();
                        // Stored in Data.applyData so getSubmit and a later reopen from a record
                        // use the same list and the same positions as the selection map.
                        Data.applyData.setTechniqueList(toolsInfo);

                        MultipleTechniqueAdapter adapter = new MultipleTechniqueAdapter(Data.applyData.getTechniqueList(),GetProjectTwoActivity.this);
                        listView.setAdapter(adapter);

                    }
                }
                @Override
                public void onHttpError(int id, int state, String info) {

                }
            });
            HashMap<String, String> data = new HashMap<>();
            data.put("u_id", Data.u_id);
            data.put("pwd", Data.pwd);
            if (Data.language.equals("chinese")){
                data.put("lang", "cn");
            }else {
                data.put("lang", "en");
            }
            util.Get("AppReport-getWorkTyList", data);

        } else {
            Toast.makeText(this, getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();

        }
    }
    /**
     *
     * SubmitTechnique确定
     */
    private void getSubmit(){

        // s_technique gets the checked ids and s_api the checked names, both comma-separated.
        String s_technique,s_api;

        // Static map shared with MultipleTechniqueAdapter; it holds whatever the item clicks or
        // the record restore put into it.
        SparseBooleanArray checkedPosition = MultipleTechniqueAdapter.getIsSelected();

        StringBuilder sb_technique = new StringBuilder();
        StringBuilder sb_api = new StringBuilder();

        boolean isWork_arr = false;

        // Index i of the shared selection map is used directly as the index into the technique
        // list. Each item's is_selected flag follows its checkbox so that reopening from a record
        // can restore the choice.
        for(int i=0; i<checkedPosition.size(); i++) {

            Data.applyData.getTechniqueList().get(i).setIs_selected(checkedPosition.get(i));
            if (checkedPosition.get(i)) {

                sb_technique.append(Data.applyData.getTechniqueList().get(i).getId()).append(",");
                sb_api.append(Data.applyData.getTechniqueList().get(i).getName()).append(",");
                isWork_arr = true;
            }
        }

        // Each checked item appends a value plus a comma, so any selection gives a length of at
        // least 2 and only the trailing comma is cut. Example: ids 4 and 7 build "4,7," which
        // becomes "4,7"; with nothing checked both strings stay empty.
        if (sb_technique.length()>1){
            s_technique = sb_technique.substring(0, sb_technique.length()-1);
            s_api = sb_api.substring(0,sb_api.length()-1);
        }else {
            s_technique = sb_technique.toString();
            s_api = sb_api.toString();
        }
        //监护人 添加时展示的数据
        StringBuilder sb_person = new StringBuilder();
        if (Data.applyData.getName_list() != null){
            for (int i = 0; i< Data.applyData.getName_list().size(); i++){
                if (Data.applyData.getName_list().get(i).getId()==null || Data.applyData.getName_list().get(i).getId().isEmpty()){
                    continue;
                }else {
                    String name = Data.applyData.getName_list().get(i).getId();
                    sb_person.append(name).append(",");
                }
            }
        }
        String guardianman = sb_person.toString();
        // Cuts the trailing comma, so "12,30," becomes "12,30"; this needs at least one row with a
        // non-empty id, because an empty string gives substring(0, -1), which throws.
        String guardianman_id = guardianman.substring(0,guardianman.length()-1);

        // The technique fields are only overwritten when something is checked, so with no
        // selection any earlier values stay in Data.applyData and work_arr is left out of the
        // request.
        if (isWork_arr){//有选中的技术
            Data.applyData.setWork_name(s_api); //技术名称
            Data.applyData.setWork_arr(s_technique);//技术id
        }
        Data.applyData.setMid_arr(guardianman_id);
        if (NetUtils.isConnected(this)) {
            PostUtil util = new PostUtil(this, new HttpCallback() {
                @Override
                public void onHttpSuccess(int id, String data, String info) {

                    Gson gson = new Gson();
                    // Parsed with a TypeToken so getData() is an ExamWaitInfo, which the cast
                    // relies on.
                    HttpResponse<?> response = gson.fromJson(data,new TypeToken<HttpResponse<ExamWaitInfo>>(){}.getType());

                    if (response.getResult()==1){
                        ExamWaitInfo examWaitInfo = (ExamWaitInfo) response.getData();
                        Data.applyData.setExamWaitInfo(examWaitInfo);

                        // Passes the server reply together with the joined values, so the next
                        // screen gets them as extras as well as through Data.applyData.
                        Intent intent = new Intent(GetProjectTwoActivity.this,GetProjectInstallActivity.class);
                        intent.putExtra("info",Data.applyData.getExamWaitInfo());
                        intent.putExtra("work_name",Data.applyData.getWork_name());
                        intent.putExtra("eno_arr",Data.applyData.getEno_arr());
                        intent.putExtra("work_arr",Data.applyData.getWork_arr());
                        intent.putExtra("mid_arr",Data.applyData.getMid_arr());
                        startActivity(intent);

                    }else {
                        // Any result other than 1 shows the server's message and keeps the user on
                        // this screen.
                        Toast.makeText(GetProjectTwoActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onHttpError(int id, int state, String info) {

                }
            });
            HashMap<String, String> data = new HashMap<>();
            data.put("u_id", Data.u_id);
            data.put("pwd", Data.pwd);
            if (isWork_arr){//有选中的技术
                data.put("work_arr", Data.applyData.getWork_arr());
            }
            data.put("eno_arr", Data.applyData.getEno_arr());
            data.put("mid_arr", Data.applyData.getMid_arr());
            if (Data.language.equals("chinese")){
                data.put("lang", "cn");
            }else {
                data.put("lang", "en");
            }
            util.Post("AppReport-examCheck", data);

        } else {
            Toast.makeText(this, getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();

        }
    }
    /**
     *
     * 删除照片
     */
    private void deletePhoto(final int imgp, final int p){
        // Asks for confirmation, then removes photo imgp from person row p and resets the camera
        // slots for the remaining count.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getResources().getString(R.string.delete));
        dialog.setTitle(R.string.Notes);
        dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                MaxLengthList<String> imagePath = Data.applyData.getName_list().get(p).imagePath;
                // Removal shifts later photos down one place, so deleting index 0 of three moves
                // the second photo into the first slot on the redraw.
                imagePath.remove(imgp);
                adapter.notifyDataSetChanged();
                // These slot resets act on the image fields, which point to the views of the row
                // drawn last by getView, not necessarily row p; the redraw above rebinds every
                // row.
                if (imagePath.size()==0){
                    iv_callname_camera_one.setImageDrawable(null);
                    iv_callname_camera_one.setBackgroundResource(R.mipmap.camera);
                    iv_callname_camera_two.setVisibility(View.GONE);
                    iv_callname_camera_three.setVisibility(View.GONE);
                }else if (imagePath.size()==1){
                    iv_callname_camera_two.setImageDrawable(null);
                    iv_callname_camera_three.setVisibility(View.GONE);
                    iv_callname_camera_two.setBackgroundResource(R.mipmap.camera_add);
                }else if (imagePath.size()==2){
                    iv_callname_camera_three.setImageDrawable(null);
                    iv_callname_camera_three.setBackgroundResource(R.mipmap.camera_add);
                }
            }
        });
        // Cancel only closes the dialog; the photo list is unchanged.
        dialog.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.create().show();
    }
    /**
     *
     * 操作方式选择
     */
    private void initPopupWindow_safeInspect(final int id,final int position){
        // Single-choice popup; the click handler only acts for ll_repair_type, which is the only
        // id passed in from this class.
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two,null);
        ListView lv_multiple_choice = (ListView) popupWindow_view.findViewById(R.id.lv_choice);

        switch (id){
            case R.id.ll_repair_type://操作方式
                // The options come from the operation array, whose index order matches the "1"/"2"
                // mapping below.
                array = getResources().getStringArray(R.array.operation);
                break;
            case R.id.ll_worker:
                array =worker;
                break;
            case R.id.ll_fb:
                array = fb;
                break;
        }
        lv_multiple_choice.setAdapter(new PopupWindowAdapter(GetProjectTwoActivity.this, array));
        lv_multiple_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {

                switch (id){
                    case R.id.ll_repair_type:
                        // The first option stores "1" and any other stores "2". Example: tapping
                        // the second item stores "2", shows the fb and leader rows, hides the
                        // worker row and shows operation[1].
                        if (i == 0) {
                            s_type.put(position, "1");
                        } else {
                            s_type.put(position, "2");
                        }
                        if (s_type.get(position) != null && s_type.get(position).equals("2")) {
                            ll_fb.setVisibility(View.VISIBLE);
                            ll_leader.setVisibility(View.VISIBLE);
                            ll_worker.setVisibility(View.GONE);
                        } else {
                            ll_fb.setVisibility(View.GONE);
                            ll_leader.setVisibility(View.GONE);
                            ll_worker.setVisibility(View.VISIBLE);
                        }

                        String[] repair_type = getResources().getStringArray(R.array.operation);
                        if (s_type.get(position) != null && s_type.get(position).equals("2")) {
                            tv_repair_type.setText(repair_type[1]);
                        } else {
                            tv_repair_type.setText(repair_type[0]);
                        }
                        break;
                }

                // The field is cleared after dismissing so the next tap on the row builds a fresh
                // window instead of toggling a closed one.
                adapter.notifyDataSetChanged();
                if (popupWindow_work != null && popupWindow_work.isShowing()){
                    popupWindow_work.dismiss();
                    popupWindow_work=null;
                }
            }
        });

        // The popup covers the whole screen; the root view's touch listener below closes it when
        // the user touches it.
        popupWindow_work = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_work.update();
        popupWindow_work.setTouchable(true);
        popupWindow_work.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow_work.setFocusable(true);//设置获取焦点，键盘才会出来
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_work.setBackgroundDrawable(dw);
        // Lets the popup work with the soft keyboard, together with the focusable setting above.
        popupWindow_work.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_work.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Touching the full-screen root view closes the popup; returning false lets the touch
        // carry on to the views it was meant for.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow_work != null && popupWindow_work.isShowing()){
                    popupWindow_work.dismiss();
                    popupWindow_work = null;
                }
                return false;
            }
        });
    }
    /**
     * Toggle: closes the chooser when it is showing, otherwise builds a fresh window for this row
     * and shows it at the bottom of the screen.
     */
    private void setPopupWindow_safeInspect(View ll, int position){
        if (popupWindow_work != null && popupWindow_work.isShowing()){
            popupWindow_work.dismiss();
        }else {
            initPopupWindow_safeInspect(ll.getId(),position);
            popupWindow_work.showAtLocation(ll, Gravity.BOTTOM,0,0);
        }
    }

    /**
     * Drops the entry of the removed row and moves the entries of later rows down by one key.
     */
    private void removeAndShift(SparseArray<String> arr, int removed){
        // Example: keys {0:a, 1:b, 3:c} with row 1 removed give {0:a, 2:c}. A separate copy is
        // built first because renumbering keys in place while iterating would overwrite entries
        // that have not been read yet.
        SparseArray<String> shifted = new SparseArray<>();
        for (int k = 0; k < arr.size(); k++){
            int key = arr.keyAt(k);
            if (key < removed){
                shifted.put(key, arr.valueAt(k));
            }else if (key > removed){
                shifted.put(key - 1, arr.valueAt(k));
            }
        }
        arr.clear();
        for (int k = 0; k < shifted.size(); k++){
            arr.put(shifted.keyAt(k), shifted.valueAt(k));
        }
    }

    /**
     * Draws each person row from list, overlays values from the sp_ maps, copies those values into
     * Data.applyData's name list, and wires the name search, idc input, delete icon and the three
     * photo slots.
     */
    public class CallNameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return list == null? 0:list.size();
        }
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call, ignoring convertView, so no listener or state
            // carries over from another row.
            convertView = LinearLayout.inflate(GetProjectTwoActivity.this,R.layout.call_name_adapter,null);

            TextView et_callname_name = (TextView) convertView.findViewById(R.id.et_callname_name);//监护人姓名
            RelativeLayout rl_callname_idc = (RelativeLayout) convertView.findViewById(R.id.rl_callname_idc);
            LinearLayout ll_callname_photo = (LinearLayout) convertView.findViewById(R.id.ll_callname_photo);//放照片的组件

            EditText et_callname_idc = (EditText) convertView.findViewById(R.id.et_callname_idc);//监护人工号

            // These are activity fields and are reassigned for every row drawn, so after a redraw
            // they refer to the views of the row drawn last; deletePhoto and the photo callbacks
            // write to them.
            iv_callname_camera_one = (ImageView) convertView.findViewById(R.id.iv_callname_camera_one);
            iv_callname_camera_two = (ImageView) convertView.findViewById(R.id.iv_callname_camera_two);
            iv_callname_camera_three = (ImageView) convertView.findViewById(R.id.iv_callname_camera_three);

            ImageView iv_callname_delete = (ImageView) convertView.findViewById(R.id.iv_callname_delete);

            // The idc field starts read-only; it becomes editable only in the case handled further
            // down.
            et_callname_idc.setFocusable(false);
            et_callname_idc.setFocusableInTouchMode(false);
            et_callname_name.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the lifting of the finger opens the search, once per tap.
                    if (list != null && event.getAction() == MotionEvent.ACTION_UP){
                        // getIdc() must not be null here; blank rows are created with "" for this
                        // reason.
                        if (list.get(position).getIdc().equals("")){
                            Intent intent = new Intent(GetProjectTwoActivity.this,PersonSearchActivity.class);
                            intent.putExtra("position",position);
                            startActivityForResult(intent,3);
                        }
                    }
                    return false;
                }
            });

            // A name returned by search without an idc makes the idc field typeable, so the user
            // can enter it by hand.
            if (list != null && sp_name.get(position)!=null){
                if (sp_idc.get(position)==null){
                    et_callname_idc.setFocusable(true);
                    et_callname_idc.setFocusableInTouchMode(true);
                }
            }
            // Without a search result for the row, the stored name and idc are shown only when
            // both are non-empty, with the idc passed through Common.HideID before display.
            if (list != null && sp_name.get(position)==null ){
                if (!list.get(position).getName().equals("") && sp_idc.get(position)==null && !list.get(position).getIdc().equals("")){
                    et_callname_name.setText(list.get(position).getName());
                    et_callname_idc.setText(Common.HideID(list.get(position).getIdc()));
                }
            }
            // Row 0 has no delete icon, so the first person always stays in the list.
            if (position==0){
                iv_callname_delete.setVisibility(View.GONE);
            }else {
                iv_callname_delete.setVisibility(View.VISIBLE);
            }
            iv_callname_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row from list and renumbers the three sp_ maps so later rows
                    // keep their own search results and typed values after moving up one place.
                    if (position != 0){
                        list.remove(position);
                        removeAndShift(sp_name, position);
                        removeAndShift(sp_idc, position);
                        removeAndShift(sp_id, position);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            // These copies are how search results and typed idc values reach Data.applyData's name
            // list, so they only take effect when the row is redrawn.
            if (sp_idc.get(position)!=null){
                et_callname_idc.setText(Common.HideID(sp_idc.get(position)));
                Data.applyData.getName_list().get(position).setIdc(sp_idc.get(position));
            }
            if (sp_id.get(position)!=null){
                Data.applyData.getName_list().get(position).setId(sp_id.get(position));
            }
            if (sp_name.get(position)!=null){
                et_callname_name.setText(sp_name.get(position));
                Data.applyData.getName_list().get(position).setName(sp_name.get(position));
            }
            // Attached after the masked IDC is shown, so only what the user types is kept.
            et_callname_idc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typed IDC text is kept in sp_idc by row, and the block above copies it into
                    // the name list on the next redraw.
                    sp_idc.put(position,s.toString());
                }
            });

            // The first slot deletes photo 0 after confirmation when the row has at least one
            // photo, otherwise it opens the source chooser for this row.
            iv_callname_camera_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Data.applyData.getName_list() != null){
                        if (Data.applyData.getName_list().get(position).imagePath.size()>=1){
                            deletePhoto(0,position);
                        }else {
                            popupWindowAdapter_safePatrolTwo_config(iv_callname_camera_one,position);

                        }
                    }
                }
            });

            // The second slot deletes photo 1 once the row has at least two photos, otherwise it
            // adds one.
            iv_callname_camera_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Data.applyData.getName_list() != null){
                        if (Data.applyData.getName_list().get(position).imagePath.size()>=2){
                            deletePhoto(1,position);
                        }else {
                            popupWindowAdapter_safePatrolTwo_config(iv_callname_camera_two,position);

                        }
                    }
                }
            });
            // The third slot deletes photo 2 once the row has three photos, otherwise it adds one.
            iv_callname_camera_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Data.applyData.getName_list() != null){
                        if (Data.applyData.getName_list().get(position).imagePath.size()>=3){
                            deletePhoto(2,position);
                        }else {
                            popupWindowAdapter_safePatrolTwo_config(iv_callname_camera_three,position);

                        }
                    }
                }
            });

            // One photo fills slot one and shows slot two for the next add; two photos fill slots
            // one and two and show all three; three fill all slots; any other count clears every
            // slot and hides slots two and three. skipMemoryCache makes Glide load each path from
            // its source rather than its memory cache.
            if (list.get(position).imagePath.size()==1){
                Glide.with(GetProjectTwoActivity.this)//显示照片
                        .load(list.get(position).imagePath.get(0))
                        .skipMemoryCache(true)
                        .into(iv_callname_camera_one);

                iv_callname_camera_two.setVisibility(View.VISIBLE);
            }else if (list.get(position).imagePath.size()==2){
                Glide.with(GetProjectTwoActivity.this)//显示照片
                        .load(list.get(position).imagePath.get(0))
                        .skipMemoryCache(true)
                        .into(iv_callname_camera_one);
                Glide.with(GetProjectTwoActivity.this)//显示照片
                        .load(list.get(position).imagePath.get(1))
                        .skipMemoryCache(true)
                        .into(iv_callname_camera_two);

                iv_callname_camera_one.setVisibility(View.VISIBLE);
                iv_callname_camera_two.setVisibility(View.VISIBLE);
                iv_callname_camera_three.setVisibility(View.VISIBLE);
            }else if (list.get(position).imagePath.size()==3){
                Glide.with(GetProjectTwoActivity.this)//显示照片
                        .load(list.get(position).imagePath.get(0))
                        .skipMemoryCache(true)
                        .into(iv_callname_camera_one);
                Glide.with(GetProjectTwoActivity.this)//显示照片
                        .load(list.get(position).imagePath.get(1))
                        .skipMemoryCache(true)
                        .into(iv_callname_camera_two);
                Glide.with(GetProjectTwoActivity.this)//显示照片
                        .load(list.get(position).imagePath.get(2))
                        .skipMemoryCache(true)
                        .into(iv_callname_camera_three);

                iv_callname_camera_one.setVisibility(View.VISIBLE);
                iv_callname_camera_two.setVisibility(View.VISIBLE);
                iv_callname_camera_three.setVisibility(View.VISIBLE);

            }else {//没图片0情况
                iv_callname_camera_one.setImageDrawable(null);
                iv_callname_camera_two.setImageDrawable(null);
                iv_callname_camera_three.setImageDrawable(null);
                iv_callname_camera_two.setVisibility(View.GONE);
                iv_callname_camera_three.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
    /**
     *
     * PictureManager Adapter
     */
    private void initPopupWindow_safePatrolTwo(final int iv_id ,final int p){
        // Builds the camera-or-album chooser for photo slot iv_id of person row p; its listeners
        // load the new image into that slot and append its Uri to the row's photo list.
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two,null);
        ListView lv_multiple_choice = (ListView) popupWindow_view.findViewById(R.id.lv_choice);
        // Option index 0 starts the camera and any other option starts the album.
        String[] array_safeInspect_one = getResources().getStringArray(R.array.photoType);
        lv_multiple_choice.setAdapter(new PopupWindowAdapter(GetProjectTwoActivity.this, array_safeInspect_one));
        lv_multiple_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                switch (iv_id){
                    case R.id.iv_callname_camera_one:
                        // The row index is kept in a field because the callback below runs later,
                        // after the camera returns through onActivityResult.
                        imagePosition = p;
                        if (i==0){//相机
                            pictureManager.startTakeWayByCarema();
                            // Registered right after the capture starts; pictureManager calls it
                            // once the forwarded result arrives.
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCrop, File cropImageFile, Uri imgUri) {

                                    Glide.with(GetProjectTwoActivity.this)//显示照片
                                            .load(imgUri)
                                            .skipMemoryCache(true)
                                            .into(iv_callname_camera_one);
                                    // After the first photo the second slot is shown for the next
                                    // add.
                                    iv_callname_camera_two.setVisibility(View.VISIBLE);

                                    if (Data.applyData.getName_list() != null){
                                        // The Uri string is appended to the photo list of the
                                        // stored row, and the redraw below rebuilds all slots from
                                        // that list.
                                        Data.applyData.getName_list().get(imagePosition).imagePath.add(imgUri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {
                                }
                            });
                        }
                        else {//相册
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCrop, File cropImageFile, Uri imgUri) {

                                    Glide.with(GetProjectTwoActivity.this)//显示照片
                                            .load(imgUri)
                                            .skipMemoryCache(true)
                                            .into(iv_callname_camera_one);
                                    iv_callname_camera_two.setVisibility(View.VISIBLE);

                                    if (Data.applyData.getName_list() != null){
                                        Data.applyData.getName_list().get(imagePosition).imagePath.add(imgUri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {
                                }
                            });
                        }
                        break;
                    case R.id.iv_callname_camera_two:
                        imagePosition = p;
                        if (i==0){//相机
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCrop, File cropImageFile, Uri imgUri) {

                                    Glide.with(GetProjectTwoActivity.this)//显示照片
                                            .load(imgUri)
                                            .skipMemoryCache(true)
                                            .into(iv_callname_camera_two);
                                    // After a photo in the second slot, the third slot is shown.
                                    iv_callname_camera_three.setVisibility(View.VISIBLE);
                                    if (Data.applyData.getName_list() != null){
                                        Data.applyData.getName_list().get(imagePosition).imagePath.add(imgUri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {
                                }
                            });
                        }
                        else {//相册
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCrop, File cropImageFile, Uri imgUri) {

                                    Glide.with(GetProjectTwoActivity.this)//显示照片
                                            .load(imgUri)
                                            .skipMemoryCache(true)
                                            .into(iv_callname_camera_two);
                                    iv_callname_camera_three.setVisibility(View.VISIBLE);
                                    if (Data.applyData.getName_list() != null){
                                        Data.applyData.getName_list().get(imagePosition).imagePath.add(imgUri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {
                                }
                            });
                        }
                        break;
                    case R.id.iv_callname_camera_three:
                        imagePosition = p;
                        if (i==0){//相机
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCrop, File cropImageFile, Uri imgUri) {

                                    // The third slot reveals nothing further; it is the last slot
                                    // drawn for a row.
                                    Glide.with(GetProjectTwoActivity.this)//显示照片
                                            .load(imgUri)
                                            .skipMemoryCache(true)
                                            .into(iv_callname_camera_three);

                                    if (Data.applyData.getName_list() != null){
                                        Data.applyData.getName_list().get(imagePosition).imagePath.add(imgUri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {
                                }
                            });
                        }
                        else {//相册
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCrop, File cropImageFile, Uri imgUri) {

                                    Glide.with(GetProjectTwoActivity.this)//显示照片
                                            .load(imgUri)
                                            .skipMemoryCache(true)
                                            .into(iv_callname_camera_three);

                                    if (Data.applyData.getName_list() != null){
                                        Data.applyData.getName_list().get(imagePosition).imagePath.add(imgUri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                }
                // Closes the chooser as soon as a source is picked, before the camera or album
                // result comes back.
                popupWindow.dismiss();
            }
        });

        // Full-screen popup closed by touching its root view, as with the other choosers.
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(true);//设置获取焦点，键盘才会出来
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow.setBackgroundDrawable(dw);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

    }
    private void popupWindowAdapter_safePatrolTwo_config(ImageView ll, int p){
        // Toggle: a second tap while the chooser is open only closes it.
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }else {
            initPopupWindow_safePatrolTwo(ll.getId(),p);
            popupWindow.showAtLocation(ll, Gravity.BOTTOM,0,0);
        }
    }
    /**
     *
     * 人员 PopupWindow_Adapter
     */
    //单位、班组长、施工人popupwindow_type
    private void setPopupWindow_worker(final int id, final int position){//work
        // Searchable single-choice list over the worker labels; typing filters by substring and
        // the selection writes the name and id under the given position.
        final View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popupwindow_search_real,null);
        ListView lv_choice = (ListView) popupWindow_view.findViewById(R.id.lv_multiple);
        AutoCompleteTextView et_project_search = (AutoCompleteTextView) popupWindow_view.findViewById(R.id.et_project_search);//搜索
        et_project_search.setHint(R.string.name_search);

        // A snapshot of the full worker list taken when the popup opens; filtering always runs
        // against this snapshot, not against the previous filter.
        List<String> workList = new ArrayList<>(Arrays.asList(worker));
        PopSearchAdapter popupWindowAdapter = new PopSearchAdapter(this,workList);
        lv_choice.setAdapter(popupWindowAdapter);

        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

                // which indexes the currently shown array. Example: worker {"A-1","B-2","AB-3"}
                // filtered by "B" shows {"B-2","AB-3"} with their ids, so tapping row 1 picks
                // "AB-3".
                String work = worker_c[which];
                String work_id = worker_id_c[which];
                s_worker.put(position,work);
                s_worker_id.put(position,work_id);
                tv_worker.setText(work);
                popupWindow.dismiss();
                // The filtered arrays are reset to the full lists so the next opening starts
                // unfiltered.
                worker_c = worker;
                worker_id_c = worker_id;
                adapter.notifyDataSetChanged();
            }
        });

        et_project_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // String.contains matches case-sensitively; an empty query restores the full list
                // and resets the filtered arrays.
                if (s.length() > 0) {
                    ArrayList<String> newInfos = new ArrayList<>();
                    ArrayList<String> newInfos_id = new ArrayList<>();
                    for (int i = 0; i < workList.size(); i++) {
                        // 此处是根据输入的内容模糊匹配联想列表，符合匹配规则的数据保留，否则移除
                        if (workList.get(i) != null && workList.get(i).contains(s)) {
                            newInfos.add(workList.get(i));
                            // The id is taken from worker_id at the same index as the matched
                            // name, keeping the filtered pair aligned.
                            newInfos_id.add(worker_id[i]);
                        }
                    }
                    String[] work = new String[newInfos.size()] ;
                    String[] work_id = new String[newInfos_id.size()];
                    for (int i = 0; i<newInfos.size(); i++){
                        work[i]=newInfos.get(i);
                        work_id[i]=newInfos_id.get(i);
                    }
                    worker_c = work;
                    worker_id_c = work_id;

                    // A new adapter is set for the filtered names, so the list positions match
                    // worker_c.
                    PopSearchAdapter adapter = new PopSearchAdapter(GetProjectTwoActivity.this, newInfos);
                    lv_choice.setAdapter(adapter);
                } else {
                    worker_c = worker;
                    worker_id_c = worker_id;
                    PopSearchAdapter adapter = new PopSearchAdapter(GetProjectTwoActivity.this, workList);
                    lv_choice.setAdapter(adapter);
                }
                popupWindowAdapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(true);//设置获取焦点，键盘才会出来
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }
    /**
     * Toggle sharing the popupWindow field with the leader, fb and photo choosers.
     */
    private void popupWindow_worker(View ll,int p){
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }else {
            setPopupWindow_worker(ll.getId(),p);
            popupWindow.showAtLocation(ll, Gravity.BOTTOM,0,0);
        }
    }

    private void setPopupWindow_leader(int id,final int position){
        // Same search-and-pick scheme as the worker picker, over the leader arrays, writing
        // s_leader and s_leader_id.
        final View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popupwindow_search_real,null);
        ListView lv_choice = (ListView) popupWindow_view.findViewById(R.id.lv_multiple);
        AutoCompleteTextView et_project_search = (AutoCompleteTextView) popupWindow_view.findViewById(R.id.et_project_search);//搜索
        et_project_search.setHint(R.string.name_search);

        List<String> workList = new ArrayList<>(Arrays.asList(leader));
        PopSearchAdapter popupWindowAdapter = new PopSearchAdapter(this,workList);
        lv_choice.setAdapter(popupWindowAdapter);

        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

                // The locals named fb and fb_id here hold the leader name and id read from the
                // filtered leader arrays.
                String fb = leader_c[which];
                String fb_id = leader_id_c[which];
                s_leader.put(position,fb);
                s_leader_id.put(position,fb_id);
                tv_leader.setText(fb);
                popupWindow.dismiss();
                // Resets the filtered leader arrays to the full lists for the next opening.
                leader_c = leader;
                leader_id_c = leader_id;
                adapter.notifyDataSetChanged();
            }
        });

        et_project_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ArrayList<String> newInfos = new ArrayList<>();
                    ArrayList<String> newInfos_id = new ArrayList<>();
                    for (int i = 0; i < workList.size(); i++) {
                        // 此处是根据输入的内容模糊匹配联想列表，符合匹配规则的数据保留，否则移除
                        if (workList.get(i) != null && workList.get(i).contains(s)) {
                            newInfos.add(workList.get(i));
                            // Ids are taken from leader_id at the matched index so the filtered
                            // pair stays aligned.
                            newInfos_id.add(leader_id[i]);
                        }
                    }
                    // These local arrays only live inside this block; they become leader_c and
                    // leader_id_c and leave the full arrays unchanged.
                    String[] fb = new String[newInfos.size()] ;
                    String[] fb_id = new String[newInfos_id.size()];
                    for (int i = 0; i<newInfos.size(); i++){
                        fb[i]=newInfos.get(i);
                        fb_id[i]=newInfos_id.get(i);
                    }
                    leader_c = fb;
                    leader_id_c = fb_id;

                    PopSearchAdapter adapter = new PopSearchAdapter(GetProjectTwoActivity.this, newInfos);
                    lv_choice.setAdapter(adapter);
                } else {
                    leader_c = leader;
                    leader_id_c = leader_id;
                    PopSearchAdapter adapter = new PopSearchAdapter(GetProjectTwoActivity.this, workList);
                    lv_choice.setAdapter(adapter);
                }
                popupWindowAdapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(true);//设置获取焦点，键盘才会出来
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }
    /**
     * Toggle for the leader picker; it is opened from the request callback only after leader and
     * leader_id are filled.
     */
    private void popupWindow_leader(View ll,int p){
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }else {
            setPopupWindow_leader(ll.getId(),p);
            popupWindow.showAtLocation(ll, Gravity.BOTTOM,0,0);
        }
    }

    private void setPopupWindow_fb(final int id, final int position){
        // Same search-and-pick scheme over the company arrays, writing s_fb and s_fb_id and the fb
        // text.
        final View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popupwindow_search_real,null);
        ListView lv_choice = (ListView) popupWindow_view.findViewById(R.id.lv_multiple);
        AutoCompleteTextView et_project_search = (AutoCompleteTextView) popupWindow_view.findViewById(R.id.et_project_search);//搜索
        et_project_search.setHint(R.string.name_search);

        List<String> workList = new ArrayList<>(Arrays.asList(fb));
        PopSearchAdapter popupWindowAdapter = new PopSearchAdapter(this,workList);
        lv_choice.setAdapter(popupWindowAdapter);

        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

                String company = fb_c[which];
                String company_id = fb_id_c[which];
                s_fb.put(position,company);
                s_fb_id.put(position,company_id);
                tv_fb.setText(company);
                popupWindow.dismiss();
                // Outside the filter block, fb and fb_id name the fields, so this restores the
                // full company lists.
                fb_c = fb;
                fb_id_c = fb_id;
                adapter.notifyDataSetChanged();
            }
        });

        et_project_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ArrayList<String> newInfos = new ArrayList<>();
                    ArrayList<String> newInfos_id = new ArrayList<>();
                    for (int i = 0; i < workList.size(); i++) {
                        // 此处是根据输入的内容模糊匹配联想列表，符合匹配规则的数据保留，否则移除
                        if (workList.get(i) != null && workList.get(i).contains(s)) {
                            newInfos.add(workList.get(i));
                            // fb_id here is still the field, because the local of the same name is
                            // only declared below.
                            newInfos_id.add(fb_id[i]);
                        }
                    }
                    // These locals shadow the fb and fb_id fields only inside this block, so the
                    // filtered arrays go into fb_c and fb_id_c while the full lists stay intact;
                    // the else branch below refers to the fields.
                    String[] fb = new String[newInfos.size()] ;
                    String[] fb_id = new String[newInfos_id.size()];
                    for (int i = 0; i<newInfos.size(); i++){
                        fb[i]=newInfos.get(i);
                        fb_id[i]=newInfos_id.get(i);
                    }
                    fb_c = fb;
                    fb_id_c = fb_id;
                    PopSearchAdapter adapter = new PopSearchAdapter(GetProjectTwoActivity.this, newInfos);
                    lv_choice.setAdapter(adapter);
                } else {
                    fb_c = fb;
                    fb_id_c = fb_id;
                    PopSearchAdapter adapter = new PopSearchAdapter(GetProjectTwoActivity.this, workList);
                    lv_choice.setAdapter(adapter);
                }
                popupWindowAdapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(true);//设置获取焦点，键盘才会出来
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }
    /**
     * Toggle for the company picker, opened from the request callback once fb and fb_id are
     * filled.
     */
    private void popupWindow_fb(View ll,int p){
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }else {
            setPopupWindow_fb(ll.getId(),p);
            popupWindow.showAtLocation(ll, Gravity.BOTTOM,0,0);
        }
    }

    private void setPopupWindow_multiple(final int id, final int position){

        // Multi-select popup with confirm and cancel; ll_manager lists the worker labels and ll_no
        // lists the no labels, each paired by index with its id array.
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popupwindow_no,null);
        ListView lv_choice = (ListView) popupWindow_view.findViewById(R.id.lv_multiple);
        Button btn_confirm = (Button) popupWindow_view.findViewById(R.id.btn_confirm);
        Button btn_cancle = (Button) popupWindow_view.findViewById(R.id.btn_cancle);

        // Starts as an empty array so any other id gives an empty list.
        String[] array = new String[0];
        switch (id){
            case R.id.ll_manager:
                array = worker;
                break;
            case R.id.ll_no:
                array = no;
                break;
        }

        final ArrayList<String> list = new ArrayList<>(Arrays.asList(array));
        lv_choice.setAdapter(new MultipleAdapter(list, this));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MultipleAdapter.ViewHolder holder = (MultipleAdapter.ViewHolder) view.getTag();
                holder.cb_multiple.toggle();
                // Selection is kept in MultipleAdapter's static map keyed by list position, which
                // the confirm loop reads back by the same index.
                MultipleAdapter.getIsSelected().put(i, holder.cb_multiple.isChecked());//i是position
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays true only when no row is checked; any checked row sets it false, so an
                // empty selection shows the toast and keeps the popup open.
                boolean isWork_arr = true;

                String s_String = "";
                String s_id = "";

                // Builds comma-terminated names and ids in list order, taking each id from the
                // array paired with this popup's id.
                for (int i = 0; i < list.size(); i++) {
                    if (MultipleAdapter.getIsSelected().get(i)) {
                        String t = list.get(i);
                        s_String += t + ",";//String 所选项目名

                        switch (id){
                            case R.id.ll_manager:
                                s_id += worker_id[i] + ",";
                                isWork_arr = false;
                                break;
                            case R.id.ll_no:
                                s_id += no_id[i] + ",";
                                isWork_arr = false;
                                break;
                            default:
                                isWork_arr = false;
                                break;
                        }
                    }
                }
                if (isWork_arr){//true未选
                    Toast.makeText(GetProjectTwoActivity.this, "请选择设备合同号!", Toast.LENGTH_SHORT).show();
                }else {
                    switch (id){
                        case R.id.ll_manager: {
                            // The logged-in staff is put in front of the selection and the
                            // trailing comma cut. Example: picking "B-2" with id 8 gives
                            // "Tname-No,B-2" and "u_id,8" using the staff's values; unlike initUI,
                            // the stored name here keeps the number.
                            String my_name = Data.staffInfo.Tname + "-" + Data.staffInfo.No + "," + s_String;
                            String my_id = Data.u_id + "," + s_id;
                            s_manager.put(position,my_name.substring(0,my_name.length()-1));
                            s_manager_id.put(position,my_id.substring(0,my_id.length()-1));
                            tv_manager.setText(my_name.substring(0,my_name.length()-1));
                            break;
                        }
                        case R.id.ll_no://设备合同号
                            // Example: picking "N1" and "N2" with ids 5 and 9 stores "N1,N2" as
                            // the name and eno_arr and "5,9" as the id; eno_arr is also put into
                            // Data.applyData for getSubmit.
                            eno_arr = s_String.substring(0,s_String.length()-1);
                            s_no.put(position,s_String.substring(0,s_String.length()-1));
                            s_no_id.put(position,s_id.substring(0,s_id.length()-1));
                            tv_no.setText(s_String.substring(0,s_String.length()-1));
                            Data.applyData.setEno_arr(eno_arr);
                            break;
                    }
                    adapter.notifyDataSetChanged();
                    // The field is cleared after dismissing so the next tap builds a fresh popup
                    // with the newly fetched options.
                    if (popupWindow_no != null && popupWindow_no.isShowing()){
                        popupWindow_no.dismiss();
                        popupWindow_no=null;
                    }
                }
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup; the selection map keeps its toggled values.
                popupWindow_no.dismiss();
            }
        });

        // Full-screen popup closed by touching its root view, like the other choosers.
        popupWindow_no = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_no.update();
        popupWindow_no.setTouchable(true);
        popupWindow_no.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow_no.setFocusable(true);//设置获取焦点，键盘才会出来
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_no.setBackgroundDrawable(dw);
        popupWindow_no.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow_no != null && popupWindow_no.isShowing()){
                    popupWindow_no.dismiss();
                    popupWindow_no = null;
                }
                return false;
            }
        });
    }
    private void popupWindow_config(LinearLayout ll, int position){
        // Toggle used by both the manager and no rows; the popup is only built after the request
        // callback has filled the arrays it lists.
        if (popupWindow_no != null && popupWindow_no.isShowing()){
            popupWindow_no.dismiss();
        }else {
            setPopupWindow_multiple(ll.getId(),position);
            popupWindow_no.showAtLocation(ll, Gravity.BOTTOM,0,0);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so pictureManager can finish the camera or album start it was waiting on once
        // permissions are answered.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
