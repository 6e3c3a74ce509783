/*
 * Shows the on-site execution step of taking on a job. It fills the header from the saved staff
 * profile, the shared Data.applyData and the exam result passed in the intent, then lets the user
 * either go on to GetProjectThreeActivity or submit. The exam's required and passing percentages
 * decide which, and ty carries that choice to the button handler. Submitting is a two-request
 * chain: submit() posts the claim built from Data.applyData, and only when it returns result 1
 * does getSubmit() post a second request with the returned rid and the arrays read from the
 * intent.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.ExamInstallAdapter;
import com.example.xunda.model.ApplyTwoInfo;
import com.example.xunda.model.ExamWaitInfo;
import com.example.xunda.model.FourListInfo;
import com.example.xunda.model.HttpResponse;
import com.example.xunda.model.JsonCallNameInfo;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.model.JsonPatrolQuestionChildrenContent;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.MyListView;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.widget.MaxLengthList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能:领取作业->现场落实执行情况
 */
public class GetProjectInstallActivity extends BaseActivity {
    private TextView tv_contract_no;
    private TextView tv_technique;//工艺
    private TextView tv_time;
    private TextView tv_require;
    private TextView tv_all;
    private Button btn_next;
    private TextView tv_area;
    private TextView tv_branch;
    private TextView tv_type;
    private TextView tv_person;
    private LinearLayout ll_unit;
    private TextView tv_unit;
    private TextView tv_leader;
    private LinearLayout ll_worker;
    private TextView tv_worker;
    /**
     * Set by initData from the exam percentages and read by the button handler: 1 runs the submit
     * chain, 0 opens the next screen.
     */
    private int ty = 1; // 1 提交，0 下一步

    private MyListView listView;
    private ScrollView scrollView;
    /**
     * These three are copied from the intent in initData and sent only by getSubmit; submit()
     * takes its own arrays from Data.applyData instead.
     */
    private String eno_arr;
    private String work_arr;
    private String mid_arr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_project_install);
        // Views must be bound first, since initEvent attaches a listener to the button and
        // initData writes into the views.
        initUI();
        initEvent();
        initData();
    }

    private void initData() {
        //获取本地信息
        SharedPreferences userInfo = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Credentials go into the static Data fields so both request builders in this class can
        // read them.
        Data.u_id = userInfo.getString("u_id", "");
        Data.pwd = userInfo.getString("pwd", "");
        // Gson returns null for an empty stored profile, and in that case company and area stay
        // blank.
        Data.staffInfo = new Gson().fromJson(userInfo.getString("staffInfo", ""), JsonStaffInfo.class);
        if (Data.staffInfo != null) {
            tv_branch.setText(Data.staffInfo.Company);//公司
            tv_area.setText(Data.staffInfo.Area);//区域
        }
        Intent intent = getIntent();
        // The caller must put the ExamWaitInfo under "info", because its percentages and exam list
        // are read below without a null check.
        ExamWaitInfo examWaitInfo = (ExamWaitInfo) intent.getSerializableExtra("info");
        String work_name = intent.getStringExtra("work_name");
        eno_arr = intent.getStringExtra("eno_arr");
        work_arr = intent.getStringExtra("work_arr");
        mid_arr = intent.getStringExtra("mid_arr");


        if (work_name == null) {
            tv_technique.setText(R.string.jc_wu);
        } else {
            // 工艺名称
            tv_technique.setText(work_name);
        }


        String[] typeArray = getResources().getStringArray(R.array.operation);
        // Each non-null entry overwrites the same views, so with several entries the screen shows
        // the last one. Type "2" is shown as a team, with the unit and leader row visible and the
        // worker row hidden; any other type is shown as a single worker.
        ArrayList<ApplyTwoInfo> resultData = Data.applyData.getList();
        if (resultData != null) {
            for (int i = 0; i < resultData.size(); i++) {
                if (resultData.get(i) != null) {
                    if (resultData.get(i).getType().equals("2")) {
                        //班组
                        ll_worker.setVisibility(View.GONE);
                        ll_unit.setVisibility(View.VISIBLE);
                        tv_type.setText(typeArray[1]);
                    } else {
                        //单人
                        ll_worker.setVisibility(View.VISIBLE);
                        ll_unit.setVisibility(View.GONE);
                        tv_type.setText(typeArray[0]);
                    }
                    tv_person.setText(resultData.get(i).getManager());
                    tv_unit.setText(resultData.get(i).getFb());
                    tv_leader.setText(resultData.get(i).getLeader());
                    tv_worker.setText(resultData.get(i).getWorker());
                    tv_contract_no.setText(resultData.get(i).getNo());
                }
            }
        }

        // 日期时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(System.currentTimeMillis());
        String date = sdf.format(d);
        tv_time.setText(date);


        // 计算是否需要提交试卷
        int pass = examWaitInfo.getPass_percent();
        int must = examWaitInfo.getMust_percent();
        // 要求百分比
        tv_require.setText(must + "%");
        // 通过百分比
        tv_all.setText(pass + "%");
        // Example: must 80 and pass 60 means the requirement is not met, so the button submits and
        // the rate turns red. Must 60 with pass 60 or higher switches to the next step, and the
        // rate is shown in blue.
        if (must > pass) {//要求百分比大于通过百分比时
            ty = 1;//提交
            tv_all.setTextColor(Color.parseColor("#dc0000"));
            btn_next.setText(R.string.exam_send);
        } else {
            ty = 0;//下一步
            tv_all.setTextColor(Color.parseColor("#FF0A9FEA"));
            btn_next.setText(R.string.next);
        }

        ExamInstallAdapter adapter = new ExamInstallAdapter(GetProjectInstallActivity.this, examWaitInfo.getExam_info());
        listView.setAdapter(adapter);
        // Resets the scroll position to the top once the exam list is in place.
        scrollView.scrollTo(0, 0);

    }

    private void initEvent() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ty == 1) {
                    submit();
                } else {
                    Intent intent = new Intent(GetProjectInstallActivity.this, GetProjectThreeActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 设置标题名称
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.select_site);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_branch = (TextView) findViewById(R.id.tv_branch);
        tv_type = (TextView) findViewById(R.id.tv_type);
        // 负责人
        tv_person = (TextView) findViewById(R.id.tv_person);
        // 班组
        ll_unit = (LinearLayout) findViewById(R.id.ll_unit);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_leader = (TextView) findViewById(R.id.tv_leader);
        // 个人
        ll_worker = (LinearLayout) findViewById(R.id.ll_worker);
        tv_worker = (TextView) findViewById(R.id.tv_worker);
        // 工作票合同
        tv_contract_no = (TextView) findViewById(R.id.tv_contract_no);
        tv_technique = (TextView) findViewById(R.id.tv_technique);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_require = (TextView) findViewById(R.id.tv_require);
        tv_all = (TextView) findViewById(R.id.tv_all);
        listView = (MyListView) findViewById(R.id.listView);
        btn_next = (Button) findViewById(R.id.btn_next);
    }


    private void submit() {

        if (NetUtils.isConnected(this)) {
            // Flattens every item of every sub-group of every question into one list. Only its
            // size is sent, as Nums.
            List item = new ArrayList<>();
            for (int i = 0; i < Data.applyData.getQuestionList().size(); i++) {
                JsonPatrolQuestion question = (JsonPatrolQuestion) Data.applyData.getQuestionList().get(i);
                List<JsonPatrolQuestionChildrenContent> Sub = question.Sub;
                for (int k = 0; k < Sub.size(); k++) {
                    item.addAll(Sub.get(k).Item);
                }
            }

            PostUtil post = new PostUtil(this, new HttpCallback() {
                @Override
                public void onHttpSuccess(int responseCode, String response, String data) {
                    JsonSubmitData httpResponse = new Gson().fromJson(response, JsonSubmitData.class);
                    // The claim must succeed before the papers can be distributed, because the
                    // data field returned here is the rid that getSubmit needs.
                    if (httpResponse.result == 1) {
                        String rid = httpResponse.getData();
                        getSubmit(rid);
                    } else {
                        Toast.makeText(GetProjectInstallActivity.this, httpResponse.msg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onHttpError(int responseCode, int errorCode, String errorMsg) {

                }


            });
            Map<String, String> map = new HashMap<>();
            map.put("u_id", Data.u_id);
            map.put("pwd", Data.pwd);
            map.put("pid", Data.applyData.getPro_id());

            ArrayList<ApplyTwoInfo> list = Data.applyData.getList();
            StringBuilder type = new StringBuilder();
            // Each entry becomes five dash-joined fields followed by '#'. Type "1" uses the
            // company id and worker id, and other types use the unit id and leader id. Example:
            // entries "1-5-3-7-9#" and "2-5-4-8-9#" give equip_info "1-5-3-7-9#2-5-4-8-9" once the
            // last '#' is cut off below.
            for (int i = 0; i < list.size(); i++) {
                ApplyTwoInfo applyTwoInfo = list.get(i);
                if (applyTwoInfo.getType().equals("1")) {
                    //个人
                    type.append(applyTwoInfo.getType() + "-" + applyTwoInfo.getManager_id() + "-" + Data.applyData.getC_id()
                            + "-" + applyTwoInfo.getWorker_id() + "-" + applyTwoInfo.getNo_id() + "#");

                } else {
                    //班组
                    type.append(applyTwoInfo.getType() + "-" + applyTwoInfo.getManager_id() + "-" + applyTwoInfo.getFb_id()
                            + "-" + applyTwoInfo.getLeader_id() + "-" + applyTwoInfo.getNo_id() + "#");
                }
            }

            map.put("equip_info", type.substring(0, type.length() - 1));

            // Only ty "3" or "4" carries a real step id and all others send "0". Keep_on is added
            // only for ty "1".
            if (Data.applyData.getTy().equals("3") || Data.applyData.getTy().equals("4")) {
                map.put("step_id", Data.applyData.getStep_id());
            } else {
                map.put("step_id", "0");
            }
            if (Data.applyData.getTy().equals("1")) {
                map.put("Keep_on", "0");
            }
            map.put("work_arr", Data.applyData.getWork_arr());
            map.put("eno_arr", Data.applyData.getEno_arr());
            map.put("mid_arr", Data.applyData.getMid_arr());
            map.put("Patrol_id", String.valueOf(Data.applyData.getApply_id()));
            map.put("Process_id", Data.applyData.getProcess_id());
            map.put("Address", Data.applyData.getPro_address());
            map.put("Lng_lat", Data.applyData.getPro_lnglat());
            map.put("Nums", String.valueOf(item.size()));
            ArrayList<FourListInfo> stepList = Data.applyData.getStepList();
            StringBuilder process = new StringBuilder();
            // Steps are joined as "step-step_id" separated by '#'. process_info is sent only when
            // a step list exists, and an empty list sends an empty string instead of trimming a
            // '#' that is not there.
            if (Data.applyData.getStepList() != null) {
                for (int i = 0; i < stepList.size(); i++) {
                    process.append(stepList.get(i).getStep() + "-" + stepList.get(i).getStep_id()).append("#");
                }
                map.put("process_info", process.length() > 0 ? process.substring(0, process.length() - 1) : "");
            }

            if (Data.applyData.getName_list() != null) {
                // 提交人员姓名、身份证号及图片
                for (int i = 0; i < Data.applyData.getName_list().size(); i++) {
                    String Pname = ((JsonCallNameInfo) Data.applyData.getName_list().get(i)).getName();
                    String Pidc = ((JsonCallNameInfo) Data.applyData.getName_list().get(i)).getIdc();
                    String Pname_index = "name_" + (i + 1);
                    String Pidc_index = "idc_" + (i + 1);
                    map.put(Pname_index, Pname);
                    map.put(Pidc_index, Pidc);
                    MaxLengthList<String> imagePath = ((JsonCallNameInfo) Data.applyData.getName_list().get(i)).imagePath;
                    for (int j = 0; j < imagePath.size(); j++) {
                        String Ppicture = imagePath.get(j);
                        String Ppictureindex = "pic_" + (i + 1) + "_" + (j + 1);
                        String PpictureBASE = Common.getBase64FromUrl(Ppicture);
                        map.put(Ppictureindex, PpictureBASE);
                    }
                }
            }


            // Sends the claim; the reply is handled by the callback built above.
            post.Post("AppReport-claim", map);
        } else {
            Toast.makeText(GetProjectInstallActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Second step of the chain, run only after the claim returns result 1; rid is the value that
     * reply carried.
     */
    private void getSubmit(String rid) {
        if (NetUtils.isConnected(this)) {
            PostUtil distribute = new PostUtil(this, new HttpCallback() {
                @Override
                public void onHttpSuccess(int responseCode, String response, String data) {
                    HttpResponse<String> httpResponse = new Gson().fromJson(response, new TypeToken<HttpResponse<String>>() {
                    }.getType());
                    if (httpResponse.getResult() == 1) {
                        // 提交成功
                        Intent intent = new Intent(GetProjectInstallActivity.this, MainActivityAZ.class);
                        intent.putExtra("ok", "ok");
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(GetProjectInstallActivity.this, httpResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onHttpError(int responseCode, int errorCode, String errorMsg) {

                }


            });
            Map<String, String> map = new HashMap<>();
            map.put("u_id", Data.u_id);
            map.put("pwd", Data.pwd);
            map.put("rid", rid);

            // work_arr and eno_arr are added only when the intent supplied them, while mid_arr is
            // always put, even when it is null.
            if (work_arr != null) {
                map.put("work_arr", work_arr);
            }


            if (eno_arr != null) {
                map.put("eno_arr", eno_arr);
            }

            map.put("mid_arr", mid_arr);

            // 语言设置
            if (Data.language.equals("chinese")) {
                map.put("lang", "cn");
            } else {
                map.put("lang", "en");
            }
            distribute.Post("AppReport-distributePapers", map);
        } else {
            Toast.makeText(GetProjectInstallActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

}
