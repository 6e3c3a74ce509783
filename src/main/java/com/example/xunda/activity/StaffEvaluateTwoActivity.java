/*
 * Shows the result page of an evaluation held in the shared Data.jsonNGFEData: it counts answer-2
 * items by risk level, computes a percentage score, and lets the user pick rectification deadlines
 * and an object type, save a draft, or submit. onResume runs initUI, initEvent and initData in
 * that order, because initData reads questionList, which initUI sets. Drafts live in
 * Data.saveDataList and are stored as JSON under "saveDataList" in the "UserInfo" preferences.
 * Submitting first posts a header through PostUtil to get l_id. upload() then posts one item per
 * request, and handle turns each network result into the next upload, a failure screen or a
 * success toast.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.EvaluateResultAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.model.JsonPatrolQuestionChildrenContent;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.ListViewForScrollView;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.ProgressHelper;
import com.example.xunda.uitls.ProgressUIListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Every listener attached in initEvent points here, and onClick tells them apart by view id. The
 * title back row has its own anonymous listener instead.
 */
public class StaffEvaluateTwoActivity extends BaseActivity implements View.OnClickListener{
    private Button btn_back;
    private Button btn_conservation;
    private Button btn_submit;
    private TextView tv_getscore;
    private TextView tv_high_num;
    private TextView tv_high_num_x;
    private TextView tv_mid_num;
    private TextView tv_mid_num_x;
    private TextView tv_low_num;
    private TextView tv_low_num_x;
    private TextView tv_no_eligibility;
    private TextView tv_question;
    private TextView tv_high_time;
    private TextView tv_mid_time;
    private TextView tv_low_time;
    private TextView tv_object;
    private ImageView iv_high;
    private ImageView iv_mid;
    private ImageView iv_low;
    private LinearLayout ll_object;
    /**
     * Filled from R.array.ngfe_type when the popup is built. The item-click listener indexes it by
     * the clicked row position, so it has to match the adapter the popup shows.
     */
    private String[] safe_inspect_array;
    /**
     * Set to null after an item click or a touch dismisses it, so setPopupWindow_safeInspect
     * builds a fresh window each time it opens one.
     */
    private PopupWindow popupWindow_work;
    /**
     * Assigned in initUI from Data.jsonNGFEData and walked three levels deep (question, Sub, Item)
     * by initData. initData would fail if it ran before initUI.
     */
    private List<JsonPatrolQuestion> questionList;
    /**
     * Totals for patrol and evaluation items combined, set in initData. The submit branch reads
     * them to decide which deadlines are required, so they reflect the state at the last resume.
     */
    private int high_num;
    private int mid_num;
    private int low_num;
    private Gson gson;
    private SharedPreferences sp;
    /**
     * One instance per activity, filled again on each save or submit. The contains check on submit
     * relies on its reference staying the same between presses.
     */
    private JsonSaveData saveData=new JsonSaveData();
    /**
     * Only used when no saved list exists yet. It then becomes the backing list of the new
     * Data.saveDataList wrapper.
     */
    private List<JsonSaveData> saveDataList=new ArrayList<>();
    private String language;
    /**
     * Server id returned by the header post in initSubmit. It is sent with every item in upload()
     * and with the cleanup request in deleteUpLoad.
     */
    private String l_id;
    /**
     * Set on submit from the sizes of the evaluation item list and the patrol item list.
     * upload() stops when the server reports this count.
     */
    private int nums;//需要上传的条目总数
    /**
     * Zero-based index of the next item for upload(). It is reset on each submit press, raised in
     * the OkHttp response callback, and read by the progress listener to show completed/total.
     */
    private int changeNums=0;//已上传的条目数
    /**
     * Created in showDialog. Every exit path of the upload (server refusal, network error, failed
     * or final item) dismisses it if it is showing.
     */
    private Dialog dialog;
    /**
     * These four views live in the dialog and are assigned only in showDialog, which initSubmit
     * calls right after it starts the header post. upload's progress listener writes to them.
     */
    private TextView tv_all;
    private TextView tv_speed;
    private ProgressBar pb_progress;
    private TextView tv_show;

    /**
     * Brings results from OkHttp's background threads onto the main thread. 1 uploads the next
     * item, 2 reports failure, asks the server to drop the partial upload through deleteUpLoad and
     * leaves for the pending list, and 3 shows the success toast only. On success, onResponse does
     * the navigation itself.
     */
    @SuppressLint("HandlerLeak")
    Handler handle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    upload();

                    break;
                case 2:
                    Toast.makeText(StaffEvaluateTwoActivity.this, R.string.tjsb,Toast.LENGTH_SHORT).show();
                    deleteUpLoad();
                    Intent intent1=new Intent(StaffEvaluateTwoActivity.this,NoTreatmentActivity.class);
                    intent1.putExtra("index",2);
                    startActivity(intent1);
                    finish();
                    break;
                case 3:
                    Toast.makeText(StaffEvaluateTwoActivity.this, R.string.tjcg,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Connects and reads time out after 300 s and writes after 600 s. Each item request carries
     * all of that item's images Base64-encoded inside the form body.
     */
    OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS).writeTimeout(600,TimeUnit.SECONDS).build();
    /**
     * A single builder shared by all uploads. Each upload() call sets the same url again and
     * replaces the post body, so items are sent strictly one after another.
     */
    Request.Builder builder=new Request.Builder();
    String uri= Common.apiUri+"AppNGFE-upNGFEed";

    /**
     * onCreate only inflates the layout. Lookups, listeners and counts are done in onResume, so
     * they are rebuilt every time the activity returns to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_staff_evaluate_two);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language preference defaults to "chinese" and later decides the default Locale in
        // initPicker.
        sp=getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
        language=sp.getString("Language","chinese");
        gson=new Gson();
        // Reloads drafts from preferences on every resume. With nothing stored, the empty string
        // makes Gson return null, and save and submit both treat that as "create a new list".
        Data.saveDataList=gson.fromJson(sp.getString("saveDataList",""),JsonSaveDataList.class);
        initUI();
        initEvent();
        initData();
    }

    /**
     * Sets the status label, totals the risk counts, computes the score and writes the score and
     * counts back into Data.jsonNGFEData, which initSubmit later sends. It also shows or hides
     * each level's deadline picker.
     */
    private void initData() {
        List<JsonPatrolQuestionItem> patrolQuestionItemList = Data.jsonNGFEData.getPatrolQuestionItemList();//巡检问题
        // Starts from the green eligibility label. The loop below and the two checks after it
        // override it, so the last matching rule wins.
        tv_no_eligibility.setText(getResources().getString(R.string.eligibility));
        tv_no_eligibility.setBackgroundResource(R.drawable.shape_corner_green);
        tv_question.setText(getResources().getString(R.string.zysx));
        boolean isNo_app=true;//是否不适用
        boolean isNo_stutes=false;//尚未答的问题
        // Any patrol answer 2 turns the label red with no_eligibility. If every answer is 3, or
        // the list is empty, the not-applicable label replaces it. Any answer 0 overrides both
        // with uncompleted. For example, answers [1,2,3] give red, [3,3] give not applicable, and
        // [2,0] give uncompleted.
        for (int i = 0; i < Data.jsonNGFEData.getPatrolQuestionItemList().size(); i++) {
            if (Data.jsonNGFEData.getPatrolQuestionItemList().get(i).answer==2){
                tv_no_eligibility.setText(getResources().getString(R.string.no_eligibility));
                tv_no_eligibility.setBackgroundResource(R.drawable.shape_corner_red);
            }
            if (Data.jsonNGFEData.getPatrolQuestionItemList().get(i).answer!=3){
                isNo_app=false;
            }
            if (Data.jsonNGFEData.getPatrolQuestionItemList().get(i).answer==0){
                isNo_stutes=true;
            }
        }
        if (isNo_app){
            tv_no_eligibility.setText(getResources().getString(R.string.no_applicable));
            tv_no_eligibility.setBackgroundResource(R.drawable.shape_corner_gray_three);
        }
        if (isNo_stutes){
            tv_no_eligibility.setText(getResources().getString(R.string.uncompleted));
            tv_no_eligibility.setBackgroundResource(R.drawable.shape_corner_gray_three);
        }

        // Only items answered 2 are counted. Level 1, 2 and 3 map to low, mid and high. Any other
        // Level value is not counted at all.
        int patrolHigh_num=0;//巡检问题高风险
        int patrolMid_num=0;//巡检问题中风险
        int patrolLow_num=0;//巡检问题低风险
        for (int i = 0; i < patrolQuestionItemList.size(); i++) {
            if (patrolQuestionItemList.get(i).answer==2){
                if (patrolQuestionItemList.get(i).Level==1){
                    patrolLow_num++;
                }else if (patrolQuestionItemList.get(i).Level==2){
                    patrolMid_num++;
                }else if (patrolQuestionItemList.get(i).Level==3){
                    patrolHigh_num++;
                }
            }

        }
        // Same level mapping as the patrol count above, applied to every Item under every Sub of
        // every evaluation question.
        int data_high_num=0;//评估问题高风险
        int data_mid_num=0;//评估问题中风险
        int data_low_num=0;//评估问题低风险
        for (int i = 0; i < questionList.size(); i++) {
            for (int j = 0; j < questionList.get(i).Sub.size(); j++) {
                for (int i1 = 0; i1 < questionList.get(i).Sub.get(j).Item.size(); i1++) {
                    if (questionList.get(i).Sub.get(j).Item.get(i1).answer==2){
                        if (questionList.get(i).Sub.get(j).Item.get(i1).Level==1){
                            data_low_num++;
                        }else if (questionList.get(i).Sub.get(j).Item.get(i1).Level==2){
                            data_mid_num++;
                        }else if (questionList.get(i).Sub.get(j).Item.get(i1).Level==3){
                            data_high_num++;
                        }
                    }
                }
            }
        }
        high_num=data_high_num+patrolHigh_num;
        mid_num=data_mid_num+patrolMid_num;
        low_num=data_low_num+patrolLow_num;
        // The denominator starts at the number of top-level questions. A question whose items are
        // all answered 3 is dropped from it, and a question with at least one answer-2 item takes
        // one point off the numerator. Example: four questions, one all-3 and one holding a 2,
        // gives (3-1)/3, formatted as 66.67%.
        float max=questionList.size();//生成分数
        float cutNum=0;
        boolean isok=true;
        // Scanning a question stops at its first answer-2 item. Items after it, including
        // unanswered ones, are never looked at, so they can neither clear app nor set isok to
        // false.
        for (int i = 0; i < questionList.size(); i++) {
            boolean problem=false;
            boolean app=true;
            for (int j = 0; j < questionList.get(i).Sub.size(); j++) {
                if (problem){
                    break;
                }
                for (int i1 = 0; i1 < questionList.get(i).Sub.get(j).Item.size(); i1++) {
                    if (questionList.get(i).Sub.get(j).Item.get(i1).answer!=3){
                        app=false;
                    }
                    if (questionList.get(i).Sub.get(j).Item.get(i1).answer==2){
                        cutNum+=1;
                        problem=true;
                        break;
                    }
                    if (questionList.get(i).Sub.get(j).Item.get(i1).answer==0){
                        isok=false;
                    }

                }

            }
            // app stays true only when every item in the question was answered 3. A question with
            // no items at all also keeps it true and is removed from max.
            if (app){
                max--;
            }
        }
        // The "0.00%" pattern multiplies by 100 and keeps two decimals. When max is 0, because
        // there are no questions or all of them are all-3, the division is 0/0 and gives NaN.
        DecimalFormat df=new DecimalFormat("0.00%");
        String score=df.format((max-cutNum)/max);
        // Any unanswered evaluation item reached by the scan forces the score to "0.00%" in both
        // the view and the stored data.
        if (!isok) {
            score="0.00%";
            tv_getscore.setText("0.00%");
        }else {
            tv_getscore.setText(score);
        }
        // Stored as strings on the shared evaluation object. initSubmit posts the score, and
        // drafts saved afterwards carry these values.
        Data.jsonNGFEData.setScore(score);
        Data.jsonNGFEData.setHigh_num(String.valueOf(high_num));
        Data.jsonNGFEData.setMid_num(String.valueOf(mid_num));
        Data.jsonNGFEData.setLow_num(String.valueOf(low_num));
        tv_high_time.setText(Data.jsonNGFEData.getHigh_time());
        tv_mid_time.setText(Data.jsonNGFEData.getMid_time());
        tv_low_time.setText(Data.jsonNGFEData.getLow_time());
        // A level's count, its red colouring, its date icon and its deadline appear only when the
        // level has items. Submit likewise requires a deadline only for non-zero levels.
        if (high_num!=0){
            iv_high.setVisibility(View.VISIBLE);
            tv_high_time.setVisibility(View.VISIBLE);
            tv_high_num.setText(String.valueOf(high_num));
            tv_high_num.setTextColor(getResources().getColor(R.color.text_red));
            tv_high_num_x.setTextColor(getResources().getColor(R.color.text_red));
        }else {
            iv_high.setVisibility(View.GONE);
            tv_high_time.setVisibility(View.GONE);
        }
        if (mid_num!=0){
            iv_mid.setVisibility(View.VISIBLE);
            tv_mid_time.setVisibility(View.VISIBLE);
            tv_mid_num.setText(String.valueOf(mid_num));
            tv_mid_num.setTextColor(getResources().getColor(R.color.text_red));
            tv_mid_num_x.setTextColor(getResources().getColor(R.color.text_red));
        }else {
            iv_mid.setVisibility(View.GONE);
            tv_mid_time.setVisibility(View.GONE);
        }
        if (low_num!=0){
            iv_low.setVisibility(View.VISIBLE);
            tv_low_time.setVisibility(View.VISIBLE);
            tv_low_num.setText(String.valueOf(low_num));
            tv_low_num.setTextColor(getResources().getColor(R.color.text_red));
            tv_low_num_x.setTextColor(getResources().getColor(R.color.text_red));
        }else {
            iv_low.setVisibility(View.GONE);
            tv_low_time.setVisibility(View.GONE);
        }
        // The object text is copied only when one was chosen, so the layout's default text stays
        // otherwise.
        if (Data.jsonNGFEData.getNgfe_object()!=null){
            tv_object.setText(Data.jsonNGFEData.getNgfe_object());
        }

    }

    /**
     * Must run after initUI, since every view it wires is looked up there.
     */
    private void initEvent() {
        btn_back.setOnClickListener(this);
        iv_high.setOnClickListener(this);
        iv_low.setOnClickListener(this);
        iv_mid.setOnClickListener(this);
        btn_conservation.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        ll_object.setOnClickListener(this);
    }

    /**
     * type 1, 2 and 3 select the high, mid and low deadline. The picker allows dates from now up
     * to now plus that level's day allowance, and the chosen date is written to both the view and
     * Data.jsonNGFEData.
     */
    private void initPicker(final int type) {
        //获取当前时间
        long value=new Date().getTime();
        // Opens the picker on today's date, from the default Calendar.
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH);
        int day = instance.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                StringBuffer buffer = new StringBuffer();
                // DatePicker months are zero-based, hence month + 1. Parts are not zero-padded, so
                // month index 2 with day 5 is written as year-3-5.
                buffer.append(year).append("-").append(month + 1).append("-").append(dayOfMonth);
                if (type==1){
                    tv_high_time.setText(buffer);
                    Data.jsonNGFEData.setHigh_time(buffer.toString());
                }else if (type==2){
                    tv_mid_time.setText(buffer);
                    Data.jsonNGFEData.setMid_time(buffer.toString());
                }else if (type==3){
                    tv_low_time.setText(buffer);
                    Data.jsonNGFEData.setLow_time(buffer.toString());
                }
            }
        }, year, month, day);
        // getHigh_day, getMid_day and getLow_day must hold decimal integer strings, or
        // Integer.valueOf throws. The 1000L makes the product a long: 30 days is 2,592,000,000 ms,
        // which is more than Integer.MAX_VALUE (2,147,483,647).
        if (type==1){

            long l = Integer.valueOf(Data.jsonNGFEData.getHigh_day())*1000L * 60 * 60 * 24;
            long l1= value+l;
            datePickerDialog.getDatePicker().setMaxDate(l1);
            datePickerDialog.getDatePicker().setMinDate(value);
        }else if (type==2){

            long l = Integer.valueOf(Data.jsonNGFEData.getMid_day())*1000L * 60 * 60 * 24;
            long l1= value+l;
            datePickerDialog.getDatePicker().setMaxDate(l1);
            datePickerDialog.getDatePicker().setMinDate(value);
        }else if (type==3){
            long l = Integer.valueOf(Data.jsonNGFEData.getLow_day())*1000L * 60 * 60 * 24;
            long l1= value+l;
            datePickerDialog.getDatePicker().setMaxDate(l1);
            datePickerDialog.getDatePicker().setMinDate(value);
        }
        // Locale.setDefault changes the default for the whole process, not only this dialog. That
        // includes the date format initSubmit uses for addtime.
        if (language.equals("chinese")){
            Locale.setDefault(Locale.CHINESE);
        }else {
            Locale.setDefault(Locale.ENGLISH);
        }
        datePickerDialog.show();

    }

    /**
     * questionList is assigned first because initData depends on it. The back row in the title bar
     * just finishes the activity.
     */
    private void initUI() {
        questionList = Data.jsonNGFEData.getQuestionList();
        LinearLayout ll_title_go_back=(LinearLayout)findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv_title_name=(TextView)findViewById(R.id.tv_title_name);
        tv_getscore = (TextView) findViewById(R.id.tv_getscore);
        tv_high_num = (TextView) findViewById(R.id.tv_high_num);
        tv_high_num_x = (TextView) findViewById(R.id.tv_high_num_x);
        tv_mid_num = (TextView) findViewById(R.id.tv_mid_num);
        tv_mid_num_x = (TextView) findViewById(R.id.tv_mid_num_x);
        tv_low_num = (TextView) findViewById(R.id.tv_low_num);
        tv_low_num_x = (TextView) findViewById(R.id.tv_low_num_x);
        tv_high_time = (TextView) findViewById(R.id.tv_high_time);
        tv_mid_time = (TextView) findViewById(R.id.tv_mid_time);
        tv_low_time = (TextView) findViewById(R.id.tv_low_time);
        iv_high = (ImageView) findViewById(R.id.iv_high);
        iv_mid = (ImageView) findViewById(R.id.iv_mid);
        iv_low = (ImageView) findViewById(R.id.iv_low);
        tv_no_eligibility = (TextView) findViewById(R.id.tv_eligibility);
        tv_question = (TextView) findViewById(R.id.tv_question);
        tv_title_name.setText(R.string.ygpg);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_conservation = (Button) findViewById(R.id.btn_conservation);
        // The scroll view is returned to the top and the result list gets a new adapter on every
        // resume.
        btn_submit = (Button) findViewById(R.id.btn_submit);
        ((ScrollView)findViewById(R.id.scrollView)).smoothScrollTo(0,0);
        ((ListViewForScrollView)findViewById(R.id.lv_list)).setAdapter(new EvaluateResultAdapter(this));
        ll_object=(LinearLayout)findViewById((R.id.ll_object));
        tv_object=(TextView)findViewById(R.id.tv_object);
    }

    /**
     * Handles back, the three deadline icons, saving a draft, submitting and opening the object
     * chooser.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_high:
                initPicker(1);
                break;
            case R.id.iv_mid:
                initPicker(2);
                break;
            case R.id.iv_low:
                initPicker(3);
                break;
            // With no saved list it creates one holding only this draft and goes to
            // MainActivityAZ. With Data.position set it overwrites that entry, whose index is
            // parsed from the string, and goes to NoTreatmentActivity on index 2. Otherwise it
            // appends and goes to MainActivityAZ.
            case R.id.btn_conservation:
                SharedPreferences.Editor edit = sp.edit();
                saveData.setJsonNGFEData(Data.jsonNGFEData);
                saveData.time=System.currentTimeMillis();
                saveData.moduleID=6;
                Intent intent = null;
                if (Data.saveDataList==null){
                    saveDataList.add(saveData);
                    Data.saveDataList = new JsonSaveDataList();
                    Data.saveDataList.saveDataList=saveDataList;
                    intent=new Intent(this, MainActivityAZ.class);
                }else if (Data.position!=null){
                    Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID=6;
                    Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).setJsonNGFEData(Data.jsonNGFEData);
                    intent=new Intent(this, NoTreatmentActivity.class);
                    intent.putExtra("index",2);
                }else {
                    // The preferences write uses apply, which returns before the data reaches
                    // disk. The whole list is serialized again each time.
                    Data.saveDataList.saveDataList.add(saveData);
                    intent=new Intent(this, MainActivityAZ.class);
                }

                edit.putString("saveDataList",gson.toJson(Data.saveDataList));
                edit.apply();
                Toast.makeText(StaffEvaluateTwoActivity.this, getResources().getString(R.string.saved),Toast.LENGTH_SHORT).show();
                startActivity(intent);
                finish();
                break;
            case R.id.btn_submit:
                // Resetting the index makes a new submit press start again from the first item.
                changeNums=0;
                if (NetUtils.isConnected(this)){

                    // Flattens evaluation items in question order, then Sub order. upload() later
                    // indexes this list as the part that follows the patrol items.
                    List<JsonPatrolQuestionItem> tempEvItemList=new ArrayList<>();
                    List<JsonPatrolQuestion> questionList = Data.jsonNGFEData.getQuestionList();
                    for (int i = 0; i < questionList.size(); i++) {
                        List<JsonPatrolQuestionChildrenContent> patrolQuestionChildrenContentList=questionList.get(i).Sub;
                        for (int j = 0; j < patrolQuestionChildrenContentList.size(); j++) {
                            tempEvItemList.addAll(patrolQuestionChildrenContentList.get(j).Item);
                        }
                    }
                    Data.jsonNGFEData.setEvItemList(tempEvItemList);
                    // Total request count, sent to the server as "nums" and compared with the
                    // server's running count to detect completion.
                    nums=Data.jsonNGFEData.getEvItemList().size()+Data.jsonNGFEData.getPatrolQuestionItemList().size();
                    //检查内容是否填写
                    for (int i = 0; i < Data.jsonNGFEData.getPatrolQuestionItemList().size(); i++) {
                        // A patrol item blocks submit if it is unanswered. If it is answered 2, it
                        // also needs an improve action and either evidence text or at least one
                        // image. A null imagePath would throw here.
                        JsonPatrolQuestionItem patrolQuestionItem = Data.jsonNGFEData.getPatrolQuestionItemList().get(i);
                        if (patrolQuestionItem.answer==0){
                            Toast.makeText(this, patrolQuestionItem.Name+getResources().getString(R.string.Incomplete_),Toast.LENGTH_SHORT).show();
                            return;
                        }else if (patrolQuestionItem.answer==2){
                            if (patrolQuestionItem.improve_action==null){
                                Toast.makeText(this, patrolQuestionItem.Name+getResources().getString(R.string.Incomplete_),Toast.LENGTH_SHORT).show();
                                return;
                            }else if (patrolQuestionItem.evidence==null&&patrolQuestionItem.imagePath.size()==0){
                                Toast.makeText(this, patrolQuestionItem.Name+getResources().getString(R.string.Incomplete_),Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                    }
                    // This loop is bounded by getEvalute_count() rather than the list size, so
                    // that count must not exceed the flattened list or get(i) throws. A missing
                    // proof here shows the evidence_ message instead of Incomplete_.
                    for (int i = 0; i < Data.jsonNGFEData.getEvalute_count(); i++) {
                        JsonPatrolQuestionItem patrolQuestionItem = Data.jsonNGFEData.getEvItemList().get(i);
                        if (patrolQuestionItem.answer==0){
                            Toast.makeText(this, patrolQuestionItem.Name+getResources().getString(R.string.Incomplete_),Toast.LENGTH_SHORT).show();
                            return;
                        }else if (patrolQuestionItem.answer==2){
                            if (patrolQuestionItem.improve_action==null){
                                Toast.makeText(this, patrolQuestionItem.Name+getResources().getString(R.string.Incomplete_),Toast.LENGTH_SHORT).show();
                                return;
                            }else if (patrolQuestionItem.evidence==null&&patrolQuestionItem.imagePath.size()==0){
                                Toast.makeText(this, patrolQuestionItem.Name+getResources().getString(R.string.evidence_),Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    // Checks run in order: project fields first, then the low, high and mid
                    // deadlines. Only the first failure is shown, and none of them sends anything.
                    if (Data.jsonNGFEData.getProject_id()==null||Data.jsonNGFEData.getProject_address()==null||Data.jsonNGFEData.getProject_type()==null){
                        Toast.makeText(this, getResources().getString(R.string.choice_name),Toast.LENGTH_SHORT).show();
                    }else if (low_num!=0&&Data.jsonNGFEData.getLow_time()==null){
                        Toast.makeText(this, getResources().getString(R.string.limit),Toast.LENGTH_SHORT).show();
                    }else if (high_num!=0&&Data.jsonNGFEData.getHigh_time()==null){
                        Toast.makeText(this, getResources().getString(R.string.limit),Toast.LENGTH_SHORT).show();
                    }else if (mid_num!=0&&Data.jsonNGFEData.getMid_time()==null) {
                        Toast.makeText(this, getResources().getString(R.string.limit), Toast.LENGTH_SHORT).show();
                    }else {
                        // The draft is saved before anything is sent, so it survives a failed
                        // upload. The success path in onResponse then removes it again.
                        SharedPreferences.Editor edit1 = sp.edit();
                        saveData.setJsonNGFEData(Data.jsonNGFEData);
                        saveData.time=System.currentTimeMillis();
                        saveData.moduleID=6;
                        if (Data.saveDataList==null){
                            saveDataList.add(saveData);
                            Data.saveDataList = new JsonSaveDataList();
                            Data.saveDataList.saveDataList=saveDataList;
                        }else if (Data.position!=null){

                            Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID=6;
                            Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).setJsonNGFEData(Data.jsonNGFEData);
                        }else if (!Data.saveDataList.saveDataList.contains(saveData)){
                            // contains, which compares with equals, keeps repeated submit presses
                            // from appending the same saveData again. With no position set, a
                            // successful upload removes the last entry, which this branch leaves
                            // as this draft.
                            Data.saveDataList.saveDataList.add(saveData);
                        }
                        edit1.putString("saveDataList",gson.toJson(Data.saveDataList));
                        edit1.apply();
                        // Network access is checked only when the button is pressed, before
                        // validation.
                        initSubmit();
                    }
                }else {
                    Toast.makeText(this, getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ll_object:
                setPopupWindow_safeInspect(ll_object);
                break;
        }
    }

    /**
     * Posts the header to AppNGFE-upNGFEbe. When the response reports result 1, its data becomes
     * l_id and the item uploads start. Any other result dismisses the dialog, shows the server
     * message and leaves for the pending list.
     */
    private void initSubmit() {
        PostUtil postUtil=new PostUtil(StaffEvaluateTwoActivity.this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int type, String content, String message) {
                JsonSubmitData jsonSubmitData=new JsonSubmitData();
                jsonSubmitData=gson.fromJson(content, JsonSubmitData.class);
                if (jsonSubmitData.result==1){
                    l_id=jsonSubmitData.getData();
                    //上传图片
                    upload();
                }else {
                    // A refused header means no items are sent. The draft saved just before stays
                    // in the stored list.
                    if (dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Toast.makeText(StaffEvaluateTwoActivity.this,jsonSubmitData.msg,Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(StaffEvaluateTwoActivity.this,NoTreatmentActivity.class);
                    intent.putExtra("index",2);
                    startActivity(intent);
                    finish();
                }

            }
            // A transport error only dismisses the dialog and shows the error. The user stays on
            // this page and can submit again.
            @Override
            public void onHttpError(int type, int errorType, String error) {
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                Toast.makeText(StaffEvaluateTwoActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
        // Optional fields are added only when set. score and patrol_id are always put, and HashMap
        // accepts a null value for them.
        HashMap<String,String>hashMap=new HashMap<>();
        hashMap.put("u_id",Data.u_id);
        hashMap.put("pwd",Data.pwd);
        // The pattern uses the default locale, which initPicker may have changed.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String addtime=sdf.format(new Date());
        hashMap.put("addtime",addtime);
        if (Data.jsonNGFEData.getTid()!=null){
            hashMap.put("tid",Data.jsonNGFEData.getTid());
        }
        if (Data.jsonNGFEData.getProject_id()!=null){
            hashMap.put("project_id",Data.jsonNGFEData.getProject_id());
        }
        if (Data.jsonNGFEData.getProject_address()!=null){
            hashMap.put("project_address",Data.jsonNGFEData.getProject_address());
        }
        if (Data.jsonNGFEData.getProject_type()!=null){
            hashMap.put("ty",Data.jsonNGFEData.getProject_type());
        }
        if (Data.jsonNGFEData.getProject_notification()!=null){
            hashMap.put("notice",Data.jsonNGFEData.getProject_notification());
        }
        if (Data.jsonNGFEData.getHigh_time()!=null){
            hashMap.put("mod_time_1",Data.jsonNGFEData.getHigh_time());
        }
        if (Data.jsonNGFEData.getMid_time()!=null){
            hashMap.put("mod_time_2",Data.jsonNGFEData.getMid_time());
        }
        if (Data.jsonNGFEData.getLow_time()!=null){
            hashMap.put("mod_time_3",Data.jsonNGFEData.getLow_time());
        }
        hashMap.put("score",Data.jsonNGFEData.getScore());
        hashMap.put("patrol_id",Data.jsonNGFEData.getPatrol_id());
        hashMap.put("nums",String.valueOf(nums));
        // showDialog is called right after the request is started, so the dialog's views exist
        // before upload() first touches them from the success callback.
        postUtil.Post("AppNGFE-upNGFEbe",hashMap);
        showDialog();
    }

    /**
     * Sent only from the failure path in handle, carrying the l_id of the half-finished upload.
     * Both callbacks are empty, so its outcome never changes the flow.
     */
    private void deleteUpLoad(){
        GetUtil getUtil=new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int type, String content, String message) {

            }

            @Override
            public void onHttpError(int type, int errorType, String error) {

            }
        });
        HashMap<String,String>map=new HashMap<>();
        map.put("u_id",Data.u_id);
        map.put("pwd",Data.pwd);
        map.put("l_id",l_id);
        getUtil.Get("AppMember-getMyTeach",map);
    }

    /**
     * Builds a full-screen, focusable popup with a list. Only the ll_object id selects an array,
     * so any other id reuses whatever array was loaded before, and that is null on first use.
     */
    private void initPopupWindow_safeInspect(final int id) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = (ListView) popupView.findViewById(R.id.lv_choice);
        switch (id) {
            case R.id.ll_object:
                // The chosen text, not its index, is stored in Data.jsonNGFEData, so drafts and
                // initData show exactly that string.
                safe_inspect_array = getResources().getStringArray(R.array.ngfe_type);
                break;

        }
        PopupWindowAdapter adapter = new PopupWindowAdapter(this, safe_inspect_array);
        lv_choice.setAdapter(adapter);
        // The listener reads the popup's current field, which is null after any earlier dismissal,
        // hence the null check before dismissing.
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id1) {
                switch (id) {

                    case R.id.ll_object:
                        tv_object.setText(safe_inspect_array[position]);
                        Data.jsonNGFEData.setNgfe_object(tv_object.getText().toString());
                        break;

                }
                if (popupWindow_work != null && popupWindow_work.isShowing()) {
                    popupWindow_work.dismiss();
                    popupWindow_work = null;
                }

            }
        });
        //初始化popupwindow
        popupWindow_work = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        // Touches are not intercepted (the interceptor returns false). Focus, the background
        // drawable and the resize soft-input mode are set before showAtLocation.
        popupWindow_work.update();
        popupWindow_work.setTouchable(true);
        popupWindow_work.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        popupWindow_work.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
// 设置弹出窗体的背景
        popupWindow_work.setBackgroundDrawable(dw);
        popupWindow_work.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_work.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup fills the screen, so any touch that reaches the root view, outside the list
        // rows, dismisses it. The touch is then reported as unhandled.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (popupWindow_work != null && popupWindow_work.isShowing()) {
                    popupWindow_work.dismiss();
                    popupWindow_work = null;
                }
                return false;
            }
        });
    }

    /**
     * Toggles the popup. The dismiss branch leaves the field set, but the popup's own dismiss
     * paths null it, and a new window is built on each open.
     */
    private void setPopupWindow_safeInspect(View v) {
        if (popupWindow_work != null && popupWindow_work.isShowing()) {
            popupWindow_work.dismiss();
        } else {
            initPopupWindow_safeInspect(v.getId());
            popupWindow_work.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Sends the item at index changeNums with 1-based form keys. The first getCareful_count()
     * items come from the patrol list with step 1, and the rest come from the evaluation list,
     * offset by that count, with step 2. Example: careful count 3, changeNums 3 sends evaluation
     * item 0 as q_id_4 and step_4.
     */
    private void upload() {
          builder.url(uri);
          JsonPatrolQuestionItem patrolQuestionItem=new JsonPatrolQuestionItem();
          // Copied into a local because the progress listener below captures it and needs an
          // effectively final value.
          int count=nums;
          //下一条需要上传的内容
          if (changeNums<count){
              // Once changeNums reaches nums this method sends nothing and posts no message.
              int tempNums=changeNums+1;
            FormBody.Builder formBodyBuilder=new FormBody.Builder();
            formBodyBuilder.add("u_id",Data.u_id);
            formBodyBuilder.add("pwd",Data.pwd);
            formBodyBuilder.add("l_id",l_id);
            // morder tells the server which of the nums items this request carries. All per-item
            // keys share the same suffix.
            formBodyBuilder.add("morder",String.valueOf(tempNums));

            // Index alignment assumes getCareful_count() equals the patrol list size. Otherwise
            // patrol items are skipped or the evaluation index goes negative.
            if (changeNums<Data.jsonNGFEData.getCareful_count()){
                patrolQuestionItem=Data.jsonNGFEData.getPatrolQuestionItemList().get(changeNums);
                if (patrolQuestionItem.imagePath.size()>0){
                    for (int i = 0; i < patrolQuestionItem.imagePath.size(); i++) {
                        formBodyBuilder.add("answer_"+tempNums+"_img_"+(i+1), Common.getBase64FromUrl(patrolQuestionItem.imagePath.get(i)));
                    }
                }
                formBodyBuilder.add("q_id_"+tempNums,String.valueOf(patrolQuestionItem.Id));//问题的id
                formBodyBuilder.add("step_"+tempNums,"1");//step1为巡检的问题，2为自行评估
                formBodyBuilder.add("q_answer_"+tempNums,String.valueOf(patrolQuestionItem.answer));
                if (patrolQuestionItem.evidence!=null){
                    formBodyBuilder.add("evidence_"+tempNums,patrolQuestionItem.evidence);
                }
                if (patrolQuestionItem.improve_action!=null){
                    formBodyBuilder.add("mod_"+tempNums,patrolQuestionItem.improve_action);
                }
            }else {
                // Images are encoded by Common.getBase64FromUrl one at a time as answer_N_img_1,
                // answer_N_img_2 and so on, in imagePath order.
                patrolQuestionItem=Data.jsonNGFEData.getEvItemList().get(changeNums-Data.jsonNGFEData.getCareful_count());
                if (patrolQuestionItem.imagePath.size()>0){
                    for (int i = 0; i < patrolQuestionItem.imagePath.size(); i++) {
                        formBodyBuilder.add("answer_"+tempNums+"_img_"+(i+1), Common.getBase64FromUrl(patrolQuestionItem.imagePath.get(i)));
                    }
                }
                formBodyBuilder.add("q_id_"+tempNums,String.valueOf(patrolQuestionItem.Id));//问题的id
                formBodyBuilder.add("step_"+tempNums,"2");//step1为巡检的问题，2为自行评估
                formBodyBuilder.add("q_answer_"+tempNums,String.valueOf(patrolQuestionItem.answer));
                if (patrolQuestionItem.evidence!=null){
                    formBodyBuilder.add("evidence_"+tempNums,patrolQuestionItem.evidence);
                }
                if (patrolQuestionItem.improve_action!=null){
                    formBodyBuilder.add("mod_"+tempNums,patrolQuestionItem.improve_action);
                }
            }
            RequestBody body = formBodyBuilder.build();
            // The wrapper reports upload progress of this one body. tv_all shows items already
            // confirmed, so the first request displays 0/N.
            RequestBody requestBody = ProgressHelper.withProgress(body, new ProgressUIListener() {
                @Override
                public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                    pb_progress.setProgress((int) (100 * percent));
                    // percent is scaled to the 0–100 bar range. The start callback hides tv_show
                    // and reveals the counters.
                    tv_all.setText(changeNums+"/"+count);
                    tv_speed.setText(speed * 1000/ 1024/1024 + " MB/s");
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
            builder.post(requestBody);
            okHttpClient.newCall(builder.build()).enqueue(new Callback() {
                // A transport failure ends the whole upload. Message 2 triggers deleteUpLoad and
                // navigation on the main thread.
                @Override
                public void onFailure(Call call, IOException e) {
                    Message message=new Message();
                    message.what=2;
                    handle.sendMessage(message);

                    e.printStackTrace();
                    if (dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                    }
                    call.cancel();
                }
                // Completion is decided by the server's count, not by changeNums. changeNums only
                // selects the next item to send.
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The response "data" must be the server's running item count as an integer. A
                    // null or non-numeric value ends the upload as a failure.
                    String json=response.body().string();
                    // Any runtime exception during parsing, such as bad JSON, null data or a
                    // non-numeric string, is caught, leaves serverCount null, and is handled as a
                    // failure below.
                    JsonSubmitData jsonSubmitData=new JsonSubmitData();
                    Integer serverCount=null;
                    try {
                        jsonSubmitData=new Gson().fromJson(json, JsonSubmitData.class);
                        String data=jsonSubmitData.getData();
                        serverCount=Integer.valueOf(data);
                    }catch (RuntimeException e){
                        e.printStackTrace();
                    }
                    if (!response.isSuccessful()||serverCount==null){
                        if (dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                        }
                        Message message=new Message();
                        message.what=2;
                        handle.sendMessage(message);
                        call.cancel();
                        return;
                    }
                    // Counts the item as accepted before deciding whether to stop, so the next
                    // upload() call picks the following item.
                    changeNums++;
                    // Example: nums 10 and the server replies "4" after the fourth item, so
                    // message 1 queues the fifth. A reply of "10" finishes the upload.
                    if (serverCount==nums){
                        if (dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                        }
                        Message message=new Message();
                        message.what=3;
                        handle.sendMessage(message);
                        // With Data.position set, the entry at that index is found again by equals
                        // and removed through the iterator. Removing through the list while
                        // iterating would throw ConcurrentModificationException.
                        if (Data.position!=null){
                            Iterator<JsonSaveData> iterator = Data.saveDataList.saveDataList.iterator();
                            while (iterator.hasNext()){
                                if (iterator.next().equals(Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)))){
                                    iterator.remove();//在使用迭代器迭代元素时，只能通过迭代器自身remove删除当前元素
                                    break;
                                }
                            }
                            SharedPreferences.Editor edit=sp.edit();
                            edit.putString("saveDataList",gson.toJson(Data.saveDataList));
                            edit.apply();
                        }else {

                            try {
                                // Without a position, the entry saved at submit is expected to be
                                // last. The catch covers an empty or missing list.
                                Data.saveDataList.saveDataList.remove(Data.saveDataList.saveDataList.size()-1);
                                SharedPreferences.Editor edit=sp.edit();
                                edit.putString("saveDataList",gson.toJson(Data.saveDataList));
                                edit.apply();
                            }catch (Exception e){
                                e.printStackTrace();
                            }


                        }

                        // Navigates directly from the OkHttp callback thread, passing "ok" so
                        // MainActivityAZ can tell a finished submit apart.
                        Intent intent=new Intent(StaffEvaluateTwoActivity.this,MainActivityAZ.class);
                        intent.putExtra("ok","ok");
                        startActivity(intent);
                        finish();
                    }else {
                        Message message=new Message();
                        message.what=1;
                        handle.sendMessage(message);
                    }

                    // Runs after the body has been read, on both the continue and the finish
                    // paths.
                    call.cancel();
                }
            });
        }

    }
    /**
     * Builds the upload progress dialog at full screen width. Back and outside touches cannot
     * cancel it, so only the upload and submit callbacks dismiss it.
     */
    public void showDialog(){
        dialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.common_dialog, null);
        pb_progress=v.findViewById(R.id.pb_progress);
        tv_all=v.findViewById(R.id.tv_all);
        tv_speed=v.findViewById(R.id.tv_speed);
        tv_show=v.findViewById(R.id.tv_show);

        DisplayMetrics dm=getResources().getDisplayMetrics();
        int deWidth=dm.widthPixels;
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(deWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(v, params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
}
