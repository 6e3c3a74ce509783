/*
 * Runs the last step of a safety inspection. It reads the four question lists held in
 * Data.safeInspectData, counts their items and scores list 2 and part of list 4. It shows that
 * score as a colored bar and collects the job, stop, stop-type and object choices plus a closing
 * date. onCreate must call getNums before initScore, which reads num_2, and must call initScore
 * and initView before initUI, which reads stop_sum, bg, score and flag. Saving or submitting
 * writes the inspection into Data.saveDataList and stores it as JSON under "saveDataList" in the
 * "UserInfo" preferences. Submitting first posts a header record whose reply supplies l_id;
 * upload() then sends one item per request, and each reply advances changeNums and queues the next
 * round through handle until the server's count matches num or a round fails.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.model.JsonPatrolQuestionChildrenContent;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.model.Score;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.Logger;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.ProgressHelper;
import com.example.xunda.uitls.ProgressUIListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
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

/*
*
*   安全检查
*
*/

public class SafeInspectThreeActivity extends BaseActivity implements View.OnClickListener, HttpCallback{

    /**
     * Bound in initUI and wired in initEvent; back finishes the screen, conservation stores a
     * draft and leaves, submit validates and starts the upload chain.
     */
    private Button btn_back, btn_conservation, btn_submit;
    /**
     * Each row opens a list popup, and the matching TextView shows the picked value, which the
     * save and submit buttons copy into Data.safeInspectData.
     */
    private LinearLayout ll_job,ll_stop,ll_stop_type,ll_object;
    private RelativeLayout rl_revise_date;
    /**
     * tv_end_time is looked up later in initUI than the others and shows either the picked closing
     * date or the closing_date_hint text; submit compares against that hint to detect that no date
     * was chosen.
     */
    private TextView tv_job,tv_stop_num,tv_stop,tv_stop_type, tv_object,tv_end_time;

    /**
     * The popup built by the last initPopupWindow_safeInspect call; each open builds a new one,
     * and a touch on its content view dismisses it and sets this back to null.
     */
    private PopupWindow popupWindow_work;
    /**
     * Strings behind the open popup's list; the item click handler indexes into it by position, so
     * it must be the same array the adapter was built from.
     */
    private String[] safe_inspect_array;

    /**
     * All questions of lists 1 to 4 in order, filled by initView; it holds the same question
     * objects as Data.safeInspectData, so submit's checks see the current answers.
     */
    private List<JsonPatrolQuestion> question_list;

    private TextView tv_all;    //总数
    private TextView tv_speed;  //上传速度
    private TextView tv_show;   //转圈圈
    /**
     * Recreated by each showDialog call; every success and failure path checks it for null and for
     * showing before dismissing it.
     */
    private Dialog dialog;
    /**
     * The progress views live inside the dialog from showDialog; upload's progress listener writes
     * to them, so showDialog must have run before the first upload round.
     */
    private ProgressBar pb_progress;

    //暂停数
    private int stop_sum = 0;

    /**
     * Set to 1 by initView when any item in any list has answer 2. A value of 1 shows the
     * closing-date row and makes submit require a chosen date; 0 hides the row.
     */
    private int flag;
    /**
     * The "UserInfo" preferences: onCreate reads the Language setting and the stored drafts from
     * it, and every save path rewrites the "saveDataList" key.
     */
    private SharedPreferences sp;
    private Gson gson;
    /**
     * Record id returned in the data field of the header post's reply; every upload round and
     * deleteUpLoad send it as l_id.
     */
    private String l_id;
    /**
     * Stored Language preference, defaulting to "chinese"; initPicker compares it to choose the
     * default locale.
     */
    private String language;
    /**
     * Holds the percentage computed by initScore; initUI reads it back as a string to size and
     * color the bar, and submit sends it as the score field.
     */
    private Score score;

    //总分
    private int score_sum;
    //最初总分
    private int score_init;

    /**
     * Item counts from getNums: num_1 to num_4 count the items of lists 1 to 4, and num is their
     * sum. num is also the number of upload rounds and the count the server must report for
     * success.
     */
    int num = 0;
    int num_1 = 0;
    int num_2 = 0;
    int num_3 = 0;
    int num_4 = 0;

    //第几个item
    private int changeNums = 0;

    /**
     * True when initScore finds an item with Nogo "1" answered 2; it turns the score bar red with
     * white text.
     */
    private boolean bg = false;
    /**
     * Running item number that builds answer_N keys; submit resets it to 0 before building its
     * request map.
     */
    private int question_count;

    //统计上传图片
    private int pic_num;

    /**
     * Created on the main thread with the activity, so messages sent from OkHttp's background
     * callbacks are handled on the main thread. Message 1 starts the next upload round, 2 reports
     * failure, and 3 shows the success toast.
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Runs the round for the current changeNums, which onResponse has already
                    // advanced by one.
                    upload();
                    break;
                case 2:
                    Toast.makeText(SafeInspectThreeActivity.this, R.string.tjsb, Toast.LENGTH_SHORT).show();
                    // Runs after the failure toast and sends the current l_id whether or not any
                    // items reached the server.
                    deleteUpLoad();
                    Intent intent = new Intent(SafeInspectThreeActivity.this, NoTreatmentActivity.class);
                    // Index 2 is the same extra the save button and onHttpSuccess pass when they
                    // open NoTreatmentActivity.
                    intent.putExtra("index", 2);
                    startActivity(intent);
                    break;
                case 3:
                    Toast.makeText(SafeInspectThreeActivity.this, R.string.tjcg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Item endpoint used by every upload round; the header record goes to a different action,
     * AppSafetyIns-upSafetyInsbe, through PostUtil.
     */
    String uri = Common.apiUri + "AppSafetyIns-upSafetyInsed";
    /**
     * Timeouts are 300 s to connect and read and 600 s to write; a single round's form body can
     * carry several base64-encoded images.
     */
    OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(600, TimeUnit.SECONDS)
            .build();
    /**
     * Shared across rounds: upload() sets the URL and replaces the POST body each time before
     * building the request.
     */
    Request.Builder builder = new Request.Builder();

    /**
     * Sends a GET to AppMember-getMyTeach with the user's credentials and the current l_id. Both
     * callbacks are empty, so the reply and any error are ignored and nothing on screen changes.
     */
    private void deleteUpLoad() {
        GetUtil first = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestCode, String result, String message) {

            }

            @Override
            public void onHttpError(int requestCode, int type, String message) {

            }
        });
        HashMap<String, String> upDataMap = new HashMap<>();
        upDataMap.put("u_id", Data.u_id);
        upDataMap.put("pwd",Data.pwd);
        upDataMap.put("l_id", l_id);
        first.Get("AppMember-getMyTeach", upDataMap);
    }

    /**
     * Counts every item under every Sub of every question, list by list, into num_1 to num_4, then
     * sums them into num. The counters are only ever added to, so this must run once per activity;
     * a second call would double them. Example: list 1 with two questions, each with one Sub of
     * three items, gives num_1 = 6.
     */
    private void getNums() {
        List<JsonPatrolQuestion> list_1 = Data.safeInspectData.getQuestion_1();
        for (int j = 0; j < list_1.size(); j++) {
            for (int i = 0; i < list_1.get(j).Sub.size(); i++) {
                for (int k = 0; k < list_1.get(j).Sub.get(i).Item.size(); k++) {
                    num_1++;
                }
            }
        }
        List<JsonPatrolQuestion> list_2 = Data.safeInspectData.getQuestion_2();
        for (int j = 0; j < list_2.size(); j++) {
            for (int i = 0; i < list_2.get(j).Sub.size(); i++) {
                for (int k = 0; k < list_2.get(j).Sub.get(i).Item.size(); k++) {
                    num_2++;
                }
            }
        }
        List<JsonPatrolQuestion> list_3 = Data.safeInspectData.getQuestion_3();
        for (int j = 0; j < list_3.size(); j++) {
            for (int i = 0; i < list_3.get(j).Sub.size(); i++) {
                for (int k = 0; k < list_3.get(j).Sub.get(i).Item.size(); k++) {
                    num_3++;
                }
            }
        }
        List<JsonPatrolQuestion> list_4 = Data.safeInspectData.getQuestion_4();
        for (int j = 0; j < list_4.size(); j++) {
            for (int i = 0; i < list_4.get(j).Sub.size(); i++) {
                for (int k = 0; k < list_4.get(j).Sub.get(i).Item.size(); k++) {
                    num_4++;
                }
            }
        }
        // num decides how many upload rounds run, and it is sent as nums in the header post.
        num = num_1 + num_2 + num_3 + num_4;
    }

    /**
     * Routes all eight clickable views to onClick, which switches on the view id; initUI must have
     * bound these fields first.
     */
    private void initEvent() {
        rl_revise_date.setOnClickListener(this);
        btn_conservation.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        ll_job.setOnClickListener(this);
        ll_stop.setOnClickListener(this);
        ll_stop_type.setOnClickListener(this);
        ll_object.setOnClickListener(this);
    }

    /**
     * Opens a holo-light date picker that starts at today, then writes the picked date to
     * tv_end_time and to the modtime of Data.safeInspectData.
     */
    private void initPicker() {
        /*获取Calendar对象，用于获取当前时间*/
        Calendar calendar= Calendar.getInstance();
        int year =calendar.get(Calendar.YEAR);
        int month =calendar.get(Calendar.MONTH);
        int day =calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(SafeInspectThreeActivity.this, AlertDialog.THEME_HOLO_LIGHT,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                StringBuffer sb = new StringBuffer();
                // The picker's month is zero-based, hence the +1. The parts are not zero-padded,
                // so month index 2 and day 7 end the text with -3-7.
                sb.append(year).append("-").append(month + 1).append("-").append(dayOfMonth);
                tv_end_time.setText(sb);
                // Stored at once, so a later save keeps the date in the draft; submit itself sends
                // the text of tv_end_time as modtime.
                Data.safeInspectData.setModtime(sb.toString());
            }
        },year,month,day);//year表示当前年份，month表示当前月份（月份范围是0~11），day表示当前日
        // Changes the process-wide default locale from the stored language, after the dialog
        // object is built and before it is shown.
        if (language.equals("chinese")){
            Locale.setDefault(Locale.CHINESE);//设置成中文
        }else {
            Locale.setDefault(Locale.ENGLISH);//否则设置成英文
        }
        // Dates before today cannot be picked (from today's midnight: a later minimum than the shown day throws).
        datePickerDialog.getDatePicker().setMinDate(new GregorianCalendar(year, month, day).getTimeInMillis());
        // Each click on the date row builds and shows a new dialog.
        datePickerDialog.show();
    }

    /**
     * Builds a full-screen popup that lists the string array belonging to the clicked row id.
     * Picking an entry writes it into that row's TextView and closes the popup. An id outside the
     * four cases leaves safe_inspect_array as it was.
     */
    private void initPopupWindow_safeInspect(final int id) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View popupWindow_view = layoutInflater.inflate(R.layout.popupwindow_choice_item_two, null, false);
        ListView lv_choice = (ListView) popupWindow_view.findViewById(R.id.lv_choice);

        switch (id) {
            case R.id.ll_job:
                safe_inspect_array = getResources().getStringArray(R.array.jc_job);
                break;
            case R.id.ll_stop:
                // The stop row offers the yesOrNo array, and onClick later maps the yes string to
                // "1".
                safe_inspect_array = getResources().getStringArray(R.array.yesOrNo);
                break;
            case R.id.ll_stop_type:
                safe_inspect_array = getResources().getStringArray(R.array.jc_stop_type);
                break;
            case R.id.ll_object:
                safe_inspect_array = getResources().getStringArray(R.array.jc_object);
                break;
        }


        final PopupWindowAdapter adapter = new PopupWindowAdapter(this, safe_inspect_array);
        lv_choice.setAdapter(adapter);
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The id captured from the call decides which TextView receives the entry at the
                // clicked position.
                switch (id){
                    case R.id.ll_job:
                        tv_job.setText(safe_inspect_array[position]);
                        break;
                    case R.id.ll_stop:
                        tv_stop.setText(safe_inspect_array[position]);
                        break;
                    case R.id.ll_stop_type:
                        tv_stop_type.setText(safe_inspect_array[position]);
                        break;
                    case R.id.ll_object:
                        tv_object.setText(safe_inspect_array[position]);
                        break;
                }
                // Closing after a pick means the next click on any row builds a new popup.
                popupWindow_work.dismiss();
            }
        });
        // MATCH_PARENT in both directions makes the popup cover the screen around the inflated
        // list layout.
        popupWindow_work = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_work.update();
        popupWindow_work.setTouchable(true); // 设置popupwindow可点击
        // Returning false lets every touch reach the popup's normal handling instead of consuming
        // it here.
        popupWindow_work.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            } // 设置popupwindow外部可点击
        });
        // Focusable lets the popup's list receive key and touch focus while it is shown.
        popupWindow_work.setFocusable(true);
        // Alpha 0x7D gives a semi-transparent gray backdrop around the list.
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_work.setBackgroundDrawable(dw);
        popupWindow_work.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_work.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A touch that reaches the content view itself dismisses the popup and clears the field,
        // so the next row click builds a fresh one; returning false still passes the touch on.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupWindow_work && popupWindow_work.isShowing()) {
                    popupWindow_work.dismiss();
                    popupWindow_work = null;
                }
                return false;
            }
        });
    }

    /**
     * Walks every item of list 2, and of those list-4 questions whose index is below num_2. An
     * item answered 1 or 2 adds its weight to score_init, and one answered 1 adds it to score_sum
     * as well; unanswered items count for neither. Weights come from Data.Score by Level: 3 uses
     * index 0, 2 uses index 1, and any other level uses index 2. Without a weight table, named
     * items weigh 1. Non-numeric weights throw NumberFormatException.
     */
    private void initScore(){
        for (int i = 0; i < Data.safeInspectData.getQuestion_2().size(); i++) {
            JsonPatrolQuestion question = Data.safeInspectData.getQuestion_2().get(i);
            for (int j = 0; j < question.Sub.size(); j++) {
                JsonPatrolQuestionChildrenContent patrolQuestionChildrenContent = question.Sub.get(j);
                for (int k = 0; k < patrolQuestionChildrenContent.Item.size(); k++) {
                    JsonPatrolQuestionItem patrolQuestionItem = patrolQuestionChildrenContent.Item.get(k);
                    // An item with Nogo "1" that is answered 2 counts toward stop_sum and sets bg,
                    // whatever its score weight.
                    if (patrolQuestionItem.Nogo != null) {
                        if (patrolQuestionItem.Nogo.equals("1")) {
                            if (patrolQuestionItem.answer == 2) {
                                bg = true;
                                stop_sum++;
                            }
                        }
                    }
                    // Example with Data.Score = {"5","3","1"}: a Level 3 item answered 1 adds 5 to
                    // both totals, and a Level 2 item answered 2 adds 3 only to score_init.
                    if (Data.Score != null){
                        if (patrolQuestionItem.Level == 3){
                            if (patrolQuestionItem.answer == 1 || patrolQuestionItem.answer == 2){
                                score_init += Integer.parseInt(Data.Score[0]);
                            }
                            if (patrolQuestionItem.answer == 1){
                                score_sum += Integer.parseInt(Data.Score[0]);
                            }else if (patrolQuestionItem.answer == 2){
                                score_sum += 0;
                            }
                        }else if (patrolQuestionItem.Level == 2){
                            if (patrolQuestionItem.answer == 1 || patrolQuestionItem.answer == 2){
                                score_init += Integer.parseInt(Data.Score[1]);
                            }
                            if (patrolQuestionItem.answer == 1){
                                score_sum += Integer.parseInt(Data.Score[1]);
                            }else if (patrolQuestionItem.answer == 2){
                                score_sum += 0;
                            }
                        }else {
                            if (patrolQuestionItem.answer == 1 || patrolQuestionItem.answer == 2){
                                score_init += Integer.parseInt(Data.Score[2]);
                            }
                            if (patrolQuestionItem.answer == 1){
                                score_sum += Integer.parseInt(Data.Score[2]);
                            }else if (patrolQuestionItem.answer == 2){
                                score_sum += 0;
                            }
                        }
                    }else {
                        // Without a weight table, items with no Name are left out of both totals.
                        if (patrolQuestionItem.Name == null || patrolQuestionItem.Name.isEmpty()){

                        }else {
                            if (patrolQuestionItem.answer == 1 || patrolQuestionItem.answer == 2){
                                score_init += Integer.parseInt("1");
                            }
                            if (patrolQuestionItem.answer == 1){
                                score_sum += Integer.parseInt("1");
                            }else if (patrolQuestionItem.answer == 2){
                                score_sum += 0;
                            }
                        }
                    }
                }
            }
        }
        for (int k = 0; k < Data.safeInspectData.getQuestion_4().size(); k++) {
            JsonPatrolQuestion question = Data.safeInspectData.getQuestion_4().get(k);
            // k is a question index in list 4, while num_2 is list 2's item count, so only
            // questions 0 to num_2 - 1 of list 4 are scored.
            if (k < num_2){
                for (int j = 0; j < question.Sub.size(); j++) {
                    JsonPatrolQuestionChildrenContent patrolQuestionChildrenContent = question.Sub.get(j);
                    for (int i = 0; i < patrolQuestionChildrenContent.Item.size(); i++) {
                        JsonPatrolQuestionItem patrolQuestionItem = patrolQuestionChildrenContent.Item.get(i);
                        if (patrolQuestionItem.Nogo != null) {
                            if (patrolQuestionItem.Nogo.equals("1")) {
                                if (patrolQuestionItem.answer == 2) {
                                    bg = true;
                                    stop_sum++;
                                }
                            }
                        }
                        if (Data.Score != null){
                            if (patrolQuestionItem.Level == 3){
                                if (patrolQuestionItem.answer == 1 || patrolQuestionItem.answer == 2){
                                    score_init += Integer.parseInt(Data.Score[0]);
                                }
                                if (patrolQuestionItem.answer == 1){
                                    score_sum += Integer.parseInt(Data.Score[0]);
                                }else if (patrolQuestionItem.answer == 2){
                                    score_sum += 0;
                                }
                            }else if (patrolQuestionItem.Level == 2){
                                if (patrolQuestionItem.answer == 1 || patrolQuestionItem.answer == 2){
                                    score_init += Integer.parseInt(Data.Score[1]);
                                }
                                if (patrolQuestionItem.answer == 1){
                                    score_sum += Integer.parseInt(Data.Score[1]);
                                }else if (patrolQuestionItem.answer == 2){
                                    score_sum += 0;
                                }
                            }else {
                                if (patrolQuestionItem.answer == 1 || patrolQuestionItem.answer == 2){
                                    score_init += Integer.parseInt(Data.Score[2]);
                                }
                                if (patrolQuestionItem.answer == 1){
                                    score_sum += Integer.parseInt(Data.Score[2]);
                                }else if (patrolQuestionItem.answer == 2){
                                    score_sum += 0;
                                }
                            }
                        }else {
                            if (patrolQuestionItem.Name == null || patrolQuestionItem.Name.isEmpty()){

                            }else {
                                if (patrolQuestionItem.answer == 1 || patrolQuestionItem.answer == 2){
                                    score_init += Integer.parseInt("1");
                                }
                                if (patrolQuestionItem.answer == 1){
                                    score_sum += Integer.parseInt("1");
                                }else if (patrolQuestionItem.answer == 2){
                                    score_sum += 0;
                                }
                            }
                        }
                    }
                }
            }

        }
        // The percentage is rounded to the nearest integer: score_sum 6 of score_init 9 gives
        // 66.67, stored as 67. With no answered items both totals are 0, the float division gives
        // NaN, and Math.round turns that into 0.
        score.setScore(Math.round(((float) score_sum / (float) score_init) * 100.0f));
    }

    /**
     * Binds the views and fills them from state set earlier: flag decides whether the closing-date
     * row and its separators show, stop_sum is printed, and score sizes and colors the score bar.
     * Saved choices from Data.safeInspectData are then restored into the text views, and the three
     * buttons are bound last, before initEvent uses them.
     */
    private void initUI() {
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.aqjc);
        View v_top = findViewById(R.id.v_top);
        View v_down = findViewById(R.id.v_down);
        ll_job = (LinearLayout) findViewById(R.id.ll_job);
        ll_stop = (LinearLayout) findViewById(R.id.ll_stop);
        ll_stop_type = (LinearLayout) findViewById(R.id.ll_stop_type);
        ll_object = (LinearLayout) findViewById(R.id.ll_object);
        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_stop_num = (TextView) findViewById(R.id.tv_stop_num);
        tv_stop = (TextView) findViewById(R.id.tv_stop);
        tv_stop_type = (TextView) findViewById(R.id.tv_stop_type);
        tv_object = (TextView) findViewById(R.id.tv_object);
        rl_revise_date = (RelativeLayout) findViewById(R.id.rl_revise_date);

        LinearLayout ll_score = (LinearLayout) findViewById(R.id.ll_score);
        // The date row and both of its separator views are hidden together when no item is
        // answered 2.
        if (flag == 1){
            rl_revise_date.setVisibility(View.VISIBLE);
        }else {
            rl_revise_date.setVisibility(View.GONE);
            v_top.setVisibility(View.GONE);
            v_down.setVisibility(View.GONE);
        }
        // A zero stop count is drawn in gray; other counts keep the layout's text color.
        if (stop_sum == 0){
            tv_stop_num.setTextColor(getResources().getColor(R.color.text_gray));
        }
        tv_stop_num.setText(stop_sum + "");
        TextView tv_score = (TextView) findViewById(R.id.tv_score);
        // ll_score must sit in a RelativeLayout, or this cast throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_score.getLayoutParams();
        String string = getResources().getString(R.string.score);
        GradientDrawable gradientDrawable = new GradientDrawable();

        // Corner radius of 15 dp in pixels; each radii array holds the x and y values for
        // top-left, top-right, bottom-right and bottom-left, in that order.
        float mRadio = Common.dip2px(this, 15);

        // score.getScore() is compared as a string. A score of 0 still gets the full track width,
        // 100 gets the full width with all corners round, and anything in between gets a
        // proportional width with only the left corners round. For example, 67 on a 1000 px track
        // gives 670 px.
        if (score.getScore().equals("0")){
            tv_score.setText("0" + " "+ string);
            gradientDrawable.setCornerRadii(new float[] { mRadio, mRadio, mRadio, mRadio, mRadio, mRadio, mRadio, mRadio});
            layoutParams.width = scoreWidth();
        }else if (score.getScore().equals("100")){
            tv_score.setText("100" + " "+ string);
            gradientDrawable.setCornerRadii(new float[] { mRadio, mRadio, mRadio, mRadio, mRadio, mRadio, mRadio, mRadio});
            layoutParams.width = (int) (scoreWidth() * (Float.parseFloat(score.getScore()) / 100.0f));
        }else {
            tv_score.setText(score.getScore() + " "+ string);
            gradientDrawable.setCornerRadii(new float[] { mRadio, mRadio, 0, 0, 0, 0, mRadio, mRadio});
            layoutParams.width = (int) (scoreWidth() * (Float.parseFloat(score.getScore()) / 100.0f));
        }

        ll_score.setLayoutParams(layoutParams);

        // A zero-width stroke means the bar is drawn with no visible border.
        gradientDrawable.setStroke(0, Color.parseColor("#ffffff"));
        // With bg set, setBackgroundColor swaps the rounded drawable just applied for a plain red
        // color, and the text turns white. Otherwise the rounded drawable keeps Score's background
        // color and the text takes Score's text color.
        if (bg){
            gradientDrawable.setColor(Color.parseColor(score.getBgColor()));
            ll_score.setBackgroundDrawable(gradientDrawable);
            ll_score.setBackgroundColor(getResources().getColor(R.color.text_red));
            tv_score.setTextColor(getResources().getColor(R.color.white));
        }else {
            gradientDrawable.setColor(Color.parseColor(score.getBgColor()));
            ll_score.setBackgroundDrawable(gradientDrawable);
            tv_score.setTextColor(Color.parseColor(score.getTextColor()));
        }

        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        // Restores fields from a loaded draft; a null value keeps the layout's default text, which
        // for the date is the hint that submit checks for.
        if (Data.safeInspectData.getModtime() != null){
            tv_end_time.setText(Data.safeInspectData.getModtime());
        }
        if (Data.safeInspectData.getJc_job() != null){
            tv_job.setText(Data.safeInspectData.getJc_job());
        }
        if (Data.safeInspectData.getJc_object() != null){
            tv_object.setText(Data.safeInspectData.getJc_object());
        }
        if (Data.safeInspectData.getJc_stop_type() != null){
            tv_stop_type.setText(Data.safeInspectData.getJc_stop_type());
        }
        if (Data.safeInspectData.getJc_stop() != null){
            // Jc_stop is stored as "1" or "0" by onClick, and only "1" maps back to the yes
            // string.
            if (Data.safeInspectData.getJc_stop().equals("1")){
                tv_stop.setText(getResources().getString(R.string.yes));
            }else {
                tv_stop.setText(getResources().getString(R.string.no));
            }
        }

        // Bound here so that initEvent, which runs after initUI, can attach the click listener.
        btn_conservation = (Button) findViewById(R.id.btn_conservation);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_back = (Button) findViewById(R.id.btn_back);
    }

    /**
     * Joins lists 1 to 4 into question_list, sets flag to 1 if any item is answered 2, and adds
     * the image path counts of every item into pic_num. pic_num is only added to, so this runs
     * once per activity.
     */
    private void initView() {
        flag = 0;
        question_list = new ArrayList<>();
        question_list.addAll(Data.safeInspectData.getQuestion_1());
        question_list.addAll(Data.safeInspectData.getQuestion_2());
        question_list.addAll(Data.safeInspectData.getQuestion_3());
        question_list.addAll(Data.safeInspectData.getQuestion_4());

        for (int i = 0; i < question_list.size(); i++) {
            for (int j = 0; j < question_list.get(i).Sub.size(); j++) {
                for (int k = 0; k < question_list.get(i).Sub.get(j).Item.size(); k++) {
                    if (question_list.get(i).Sub.get(j).Item.get(k).answer == 2){
                        flag = 1;
                    }
                    // pic_num counts photos across all four lists, and submit requires it to be
                    // above 3.
                    if (question_list.get(i).Sub.get(j).Item.get(k).imagePath.size() > 0){
                        pic_num += question_list.get(i).Sub.get(j).Item.get(k).imagePath.size();
                    }
                }
            }
        }
    }

    private void mapQuestionAnswer(List<JsonPatrolQuestion> question_list, int extNo, int count, HashMap<String, String> upDataMap) {
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < question_list.get(i).Sub.size(); j++) {
                for (int k = 0; k < question_list.get(i).Sub.get(j).Item.size(); k++) {
                    question_count++;
                    JsonPatrolQuestionItem item = question_list.get(i).Sub.get(j).Item.get(k);
                    if (item.answer != 0){
                        upDataMap.put("answer_" + question_count, String.valueOf(item.answer));
                    }
                    if (item.imagePath.size() > 0){
                        for (int l = 0; l < item.imagePath.size(); l++) {
                            String base64 = Common.getBase64FromUrl(item.imagePath.get(l));
                            upDataMap.put("answer_"+question_count+"_img_"+(l+1), base64);
                        }
                    }
                    if (item.evidence != null){
                        upDataMap.put("answer_content_" + question_count, item.evidence);
                    }
                    if (item.improve_action != null){
                        upDataMap.put("mod_content_" + question_count, item.improve_action);
                    }
                }
            }
        }
        if (question_list.size() > count){
            for (int i = count; i < question_list.size(); i++) {
                JsonPatrolQuestionItem item = question_list.get(i).Sub.get(0).Item.get(0);
                if (item.Name.isEmpty()){
                    question_list.remove(i);
                }else {
                    upDataMap.put("ext"+extNo+"_title_"+(i-count+1), item.Name);
                    if (item.answer != 0){
                        upDataMap.put("ext"+extNo+"_answer_"+(i-count+1), String.valueOf(item.answer));
                    }
                    if (item.imagePath.size() > 0){
                        for (int l = 0; l < item.imagePath.size(); l++) {
                            String base64 = Common.getBase64FromUrl(item.imagePath.get(l));
                            upDataMap.put("ext"+extNo+"_"+(i-count+1)+"_img_"+(l+1), base64);
                        }
                    }
                    if (!item.evidence.isEmpty()){
                        upDataMap.put("ext"+extNo+"_content_"+(i-count+1), item.evidence);
                    }
                    if (!item.improve_action.isEmpty()){
                        upDataMap.put("ext"+extNo+"_mod_content_"+(i-count+1), item.improve_action);
                    }
                    if (item.Level != 0){
                        upDataMap.put("ext"+extNo+"_level_"+(i-count+1), String.valueOf(item.Level));
                    }
                    if (item.Ty_name != null){
                        upDataMap.put("ext"+extNo+"_question_ty_"+(i-count+1), item.Ty_name);
                    }
                }
            }
        }
    }

    /**
     * Width in pixels of the full score track: the default display's width minus 32 sp and minus
     * 32 dp, both converted to pixels by Common.
     */
    private int scoreWidth() {
        return getWindowManager().getDefaultDisplay().getWidth() - Common.sp2px(this, 32) - Common.dip2px(this, 32);
    }

    /**
     * Toggles the popup. One that is showing is dismissed; otherwise a new one is built for the
     * clicked row and shown at the bottom of the window, anchored to that row's view.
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
     * Requires more than three photos in total, so a pic_num of 3 is refused and 4 passes, then
     * checks every item. An item with a non-null remark needs a Name, and every item needs an
     * answer. Answer 1 needs evidence text or a photo; answer 2 needs evidence or a photo plus an
     * improvement action. The first failure shows a toast and returns. If all pass, the inspection
     * is stored as a draft, the header fields are posted, and the reply reaches onHttpSuccess.
     */
    private void submit() {
        if (pic_num > 3){
            for (int i = 0; i < question_list.size(); i++) {
                for (int j = 0; j < question_list.get(i).Sub.size(); j++) {
                    for (int k = 0; k < question_list.get(i).Sub.get(j).Item.size(); k++) {
                        // A non-null remark marks an item whose title the user typed, so a blank
                        // Name counts as incomplete.
                        if (question_list.get(i).Sub.get(j).Item.get(k).remark != null){
                            if (question_list.get(i).Sub.get(j).Item.get(k).Name == null || question_list.get(i).Sub.get(j).Item.get(k).Name.equals("")){
                                Toast.makeText(this, "添加的题未填写完整，请将题目填写完整", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Answer 0 means unanswered; the toast names the item.
                        if (question_list.get(i).Sub.get(j).Item.get(k).answer == 0){
                            Toast.makeText(this, question_list.get(i).Sub.get(j).Item.get(k).Name+"题未填写完整，请填写完整", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (question_list.get(i).Sub.get(j).Item.get(k).answer == 1){
                            if ((question_list.get(i).Sub.get(j).Item.get(k).evidence == null || question_list.get(i).Sub.get(j).Item.get(k).evidence.isEmpty())
                                    && question_list.get(i).Sub.get(j).Item.get(k).imagePath.size() == 0){
                                Toast.makeText(this, question_list.get(i).Sub.get(j).Item.get(k).Name+"题未填写完整，请填写完整", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }else if (question_list.get(i).Sub.get(j).Item.get(k).answer == 2){
                            if ((question_list.get(i).Sub.get(j).Item.get(k).evidence == null || question_list.get(i).Sub.get(j).Item.get(k).evidence.isEmpty())
                                    && question_list.get(i).Sub.get(j).Item.get(k).imagePath.size() == 0){
                                Toast.makeText(this, question_list.get(i).Sub.get(j).Item.get(k).Name+"题未填写完整，请填写完整", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (question_list.get(i).Sub.get(j).Item.get(k).improve_action == null || question_list.get(i).Sub.get(j).Item.get(k).improve_action.isEmpty()){
                                Toast.makeText(this, question_list.get(i).Sub.get(j).Item.get(k).Name+"题未填写完整，请填写完整", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }
            }
            // Same draft storage as the save button: a new list when none was loaded, an overwrite
            // at Data.position when resuming a draft, otherwise an append. On success, onResponse
            // removes this entry and relies on an appended draft being the last one.
            SharedPreferences.Editor editor = sp.edit();
            JsonSaveData data = new JsonSaveData();
            List<JsonSaveData> list = new ArrayList<>();
            data.safeInspectData = Data.safeInspectData;
            data.time = System.currentTimeMillis();
            data.moduleID = 1;
            if (Data.saveDataList == null) {
                list.add(data);
                Data.saveDataList = new JsonSaveDataList();
                Data.saveDataList.saveDataList = list;
            }else if (Data.position != null){
                // Data.position is a string index into the saved list; a non-numeric value throws
                // NumberFormatException, and an out-of-range one throws IndexOutOfBoundsException.
                Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID = 1;
                Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).safeInspectData = Data.safeInspectData;
            }else {
                Data.saveDataList.saveDataList.add(data);
            }
            // The whole list is stored as JSON again, so the draft survives even if the upload
            // below fails.
            editor.putString("saveDataList", gson.toJson(Data.saveDataList));
            editor.apply();

            //上传逻辑
            PostUtil postUtil = new PostUtil(SafeInspectThreeActivity.this, SafeInspectThreeActivity.this);
            // addtime is today's date as yyyy-MM-dd, formatted in the default locale that
            // initPicker may have changed.
            SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");// 获取当前时间
            String addtime = sdf.format(new Date());
            question_count = 0;
            HashMap<String, String> upDataMap = new HashMap<>();
            upDataMap.put("u_id", Data.u_id);
            upDataMap.put("pwd", Data.pwd);
            upDataMap.put("addtime", addtime);
            // The following header fields come from the shared inspection; the four Jc values were
            // copied from the screen by onClick just before submit ran.
            upDataMap.put("pid", Data.safeInspectData.getPid());
            upDataMap.put("score", String.valueOf(score.getScore()));
            upDataMap.put("mod_uid", Data.safeInspectData.getMod_uid());
            upDataMap.put("work_stopped_by", Data.safeInspectData.getJc_job());
            upDataMap.put("sanction_type", Data.safeInspectData.getJc_stop_type());
            upDataMap.put("sanction_to", Data.safeInspectData.getJc_object());
            // work_stopped carries the "1" or "0" that onClick set from the stop row.
            upDataMap.put("work_stopped", Data.safeInspectData.getJc_stop());
            // ty is sent only when the work type equals the wb string resource; a null work type
            // throws NullPointerException here.
            if (Data.safeInspectData.getWork_type().equals(getResources().getString(R.string.wb))) {
                upDataMap.put("ty", Data.safeInspectData.getTy());
            }
            // Optional fields are sent only when set, so the server never receives them with a
            // null value.
            if (Data.safeInspectData.getWbjd() != null) {
                upDataMap.put("wbjd", Data.safeInspectData.getWbjd());
            }
            if (Data.safeInspectData.getWbjd_name() != null) {
                upDataMap.put("wbjd_name", Data.safeInspectData.getWbjd_name());
            }
            if (Data.safeInspectData.getAddress() != null) {
                upDataMap.put("address", Data.safeInspectData.getAddress());
            }
            if (Data.safeInspectData.getLatlng() != null) {
                upDataMap.put("lat_lng", Data.safeInspectData.getLatlng());
            }
            if (Data.safeInspectData.getIdc() != null) {
                upDataMap.put("idc", Data.safeInspectData.getIdc());
            }
            upDataMap.put("patrol_id", String.valueOf(Data.safeInspectData.getPatrol_id()));
            // nums is num, the number of item rounds that upload() will run after this post.
            upDataMap.put("nums", String.valueOf(num));

            // With any item answered 2, a date must be chosen, and tv_end_time still showing the
            // hint means none was. This return comes after the draft was stored, so the draft is
            // kept but nothing is posted.
            if (flag == 1){
                if (tv_end_time.getText().toString().equals(getResources().getString(R.string.closing_date_hint))){
                    Toast.makeText(this, R.string.closing_date_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                upDataMap.put("modtime", tv_end_time.getText().toString());
            }

            // The header post goes first, then showDialog creates the progress views that upload's
            // listener writes to.
            postUtil.Post("AppSafetyIns-upSafetyInsbe", upDataMap);
            showDialog();
        }else {
            Toast.makeText(this, getResources().getString(R.string.pic_num), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Sends the single item at index changeNums as one form POST, with morder and the item number
     * N both equal to changeNums + 1. The range of N chooses the list and the step value, using
     * running totals of num_1 to num_3, and the loops count items in that list until they reach
     * N's position inside it. It does nothing once changeNums reaches num. Example: counts 4, 3, 2
     * and 1 give num 10; changeNums 5 makes N 6, which falls in list 2 at position 6 - 4 = 2, so
     * that list's second item is sent with step 2.
     */
    private void upload() {
        builder.url(uri);
        List<JsonPatrolQuestion> list_1 = Data.safeInspectData.getQuestion_1();
        List<JsonPatrolQuestion> list_2 = Data.safeInspectData.getQuestion_2();
        List<JsonPatrolQuestion> list_3 = Data.safeInspectData.getQuestion_3();
        List<JsonPatrolQuestion> list_4 = Data.safeInspectData.getQuestion_4();

        // The boundary values are running totals; an index below maxNums_2 but not below num_1
        // falls in list 2.
        int maxNums = num;
        int maxNums_1 = num_1;
        int maxNums_2 = num_1 + num_2;
        int maxNums_3 = num_1 + num_2 + num_3;

        if (changeNums < maxNums) {
            int change = changeNums;
            //本次上传的题序号（从1开始）
            int orderNo = change + 1;

            // Every round repeats the credentials and l_id. The per-item keys all end in N:
            // q_id_N, step_N, q_answer_N, answer_N_img_L, evidence_N and mod_N.
            final FormBody.Builder multipartBodyBuilder = new FormBody.Builder();
            multipartBodyBuilder.add("u_id", Data.u_id);
            multipartBodyBuilder.add("pwd", Data.pwd);
            multipartBodyBuilder.add("l_id", l_id);
            multipartBodyBuilder.add("morder", String.valueOf(orderNo));
            // List 1 items carry no q_title or level fields, unlike those of lists 2 to 4.
            if (change < num_1){
                int morder = 0;
                for (int j = 0; j < list_1.size(); j++) {
                    for (int i = 0; i < list_1.get(j).Sub.size(); i++) {
                        for (int k = 0; k < list_1.get(j).Sub.get(i).Item.size(); k++) {
                            JsonPatrolQuestionItem item = list_1.get(j).Sub.get(i).Item.get(k);
                            morder++;
                            // The loops keep running after the match, but only the item at
                            // position N adds fields.
                            if (orderNo == morder){
                                multipartBodyBuilder.add("q_id_"+orderNo, String.valueOf(item.Id));
                                multipartBodyBuilder.add("step_"+orderNo, "1");
                                // Unanswered (0) items leave out q_answer_N, and empty evidence
                                // and improvement text are left out too.
                                if (item.answer != 0){
                                    multipartBodyBuilder.add("q_answer_"+orderNo, String.valueOf(item.answer));
                                }
                                if (item.imagePath.size() > 0){
                                    for (int l = 0; l < item.imagePath.size(); l++) {
                                        // Each image path is read and base64-encoded by Common,
                                        // with L counting from 1 for each item.
                                        String base64 = Common.getBase64FromUrl(item.imagePath.get(l));
                                        multipartBodyBuilder.add("answer_"+orderNo+"_img_"+(l+1), base64);
                                    }
                                }
                                if (item.evidence != null && !item.evidence.isEmpty()){
                                    multipartBodyBuilder.add("evidence_" + orderNo, item.evidence);
                                }
                                if (item.improve_action != null && !item.improve_action.isEmpty()){
                                    multipartBodyBuilder.add("mod_" + orderNo, item.improve_action);
                                }
                            }
                        }
                    }
                }
            }else if (change < maxNums_2){
                //下一组
                if (change - maxNums_1 < num_2) {
                    int morder = 0;
                    for (int j = 0; j < list_2.size(); j++) {
                        for (int i = 0; i < list_2.get(j).Sub.size(); i++) {
                            for (int k = 0; k < list_2.get(j).Sub.get(i).Item.size(); k++) {
                                JsonPatrolQuestionItem item = list_2.get(j).Sub.get(i).Item.get(k);
                                morder++;
                                // N is shifted back by the items of the lists before this one, so
                                // morder counts positions within list 2 alone.
                                if (orderNo - maxNums_1 == morder) {
                                    multipartBodyBuilder.add("q_id_" + orderNo, String.valueOf(item.Id));
                                    // step_N tells which list the item came from, 1 to 4, matching
                                    // the branch that sent it.
                                    multipartBodyBuilder.add("step_" + orderNo, "2");
                                    if (item.answer != 0) {
                                        multipartBodyBuilder.add("q_answer_" + orderNo, String.valueOf(item.answer));
                                    }
                                    // Lists 2 to 4 also send the item's title and a non-zero
                                    // Level.
                                    if (item.Name != null) {
                                        multipartBodyBuilder.add("q_title_" + orderNo, String.valueOf(item.Name));
                                    }
                                    if (item.Level != 0) {
                                        multipartBodyBuilder.add("level_" + orderNo, String.valueOf(item.Level));
                                    }
                                    if (item.imagePath.size() > 0) {
                                        for (int l = 0; l < item.imagePath.size(); l++) {
                                            String base64 = Common.getBase64FromUrl(item.imagePath.get(l));
                                            multipartBodyBuilder.add("answer_" + orderNo + "_img_" + (l + 1), base64);
                                        }
                                    }
                                    if (item.evidence != null && !item.evidence.isEmpty()){
                                        multipartBodyBuilder.add("evidence_" + orderNo, item.evidence);
                                    }
                                    if (item.improve_action != null && !item.improve_action.isEmpty()){
                                        multipartBodyBuilder.add("mod_" + orderNo, item.improve_action);
                                    }
                                }
                            }
                        }
                    }
                }else {
                    JsonPatrolQuestionItem item = list_2.get(change-maxNums_1).Sub.get(0).Item.get(0);
                    if (item.Name.isEmpty()){
                        list_2.remove(change-maxNums_1);
                    }
                    if (item.Name != null) {
                        multipartBodyBuilder.add("q_title_" + orderNo, String.valueOf(item.Name));
                    }
                    //多余题
                    multipartBodyBuilder.add("q_id_" + orderNo, "0");
                    multipartBodyBuilder.add("step_" + orderNo, "2");
                    if (item.answer != 0){
                        multipartBodyBuilder.add("q_answer_" + orderNo, String.valueOf(item.answer));
                    }
                    if (item.imagePath.size() > 0){
                        for (int l = 0; l < item.imagePath.size(); l++) {
                            String base64 = Common.getBase64FromUrl(item.imagePath.get(l));
                            multipartBodyBuilder.add("answer_"+orderNo+"_img_"+(l+1), base64);
                        }
                    }
                    if (!item.evidence.isEmpty()){
                        multipartBodyBuilder.add("evidence_"+orderNo, item.evidence);
                    }
                    if (!item.improve_action.isEmpty()){
                        multipartBodyBuilder.add("mod_"+orderNo, item.improve_action);
                    }
                    if (item.Level != 0){
                        multipartBodyBuilder.add("level_"+orderNo, String.valueOf(item.Level));
                    }
                }
            }else if (change < maxNums_3){
                //下一组
                if (change - maxNums_2 < num_3){
                    int morder = 0;
                    for (int j = 0; j < list_3.size(); j++) {
                        for (int i = 0; i < list_3.get(j).Sub.size(); i++) {
                            for (int k = 0; k < list_3.get(j).Sub.get(i).Item.size(); k++) {
                                JsonPatrolQuestionItem item = list_3.get(j).Sub.get(i).Item.get(k);
                                morder++;
                                // The same shift against maxNums_2 finds the position inside list
                                // 3.
                                if (orderNo - maxNums_2 == morder){
                                    multipartBodyBuilder.add("q_id_" + orderNo, String.valueOf(item.Id));
                                    multipartBodyBuilder.add("step_" + orderNo, "3");
                                    if (item.answer != 0){
                                        multipartBodyBuilder.add("q_answer_" + orderNo, String.valueOf(item.answer));
                                    }
                                    if (item.Name != null) {
                                        multipartBodyBuilder.add("q_title_" + orderNo, String.valueOf(item.Name));
                                    }
                                    if (item.Level != 0) {
                                        multipartBodyBuilder.add("level_" + orderNo, String.valueOf(item.Level));
                                    }
                                    if (item.imagePath.size() > 0){
                                        for (int l = 0; l < item.imagePath.size(); l++) {
                                            String base64 = Common.getBase64FromUrl(item.imagePath.get(l));
                                            multipartBodyBuilder.add("answer_"+orderNo+"_img_"+(l+1), base64);
                                        }
                                    }
                                    if (item.evidence != null && !item.evidence.isEmpty()){
                                        multipartBodyBuilder.add("evidence_" + orderNo, item.evidence);
                                    }
                                    if (item.improve_action != null && !item.improve_action.isEmpty()){
                                        multipartBodyBuilder.add("mod_" + orderNo, item.improve_action);
                                    }
                                }
                            }
                        }
                    }
                }else {
                    JsonPatrolQuestionItem item = list_3.get(change-maxNums_2).Sub.get(0).Item.get(0);
                    if (item.Name.isEmpty()){
                        list_3.remove(change-maxNums_2);
                    }
                    if (item.Name != null) {
                        multipartBodyBuilder.add("q_title_" + orderNo, String.valueOf(item.Name));
                    }
                    //多余题
                    multipartBodyBuilder.add("q_id_" + orderNo, "0");
                    multipartBodyBuilder.add("step_" + orderNo, "3");
                    if (item.answer != 0){
                        multipartBodyBuilder.add("q_answer_" + orderNo, String.valueOf(item.answer));
                    }
                    if (item.imagePath.size() > 0){
                        for (int l = 0; l < item.imagePath.size(); l++) {
                            String base64 = Common.getBase64FromUrl(item.imagePath.get(l));
                            multipartBodyBuilder.add("answer_"+orderNo+"_img_"+(l+1), base64);
                        }
                    }
                    if (!item.evidence.isEmpty()){
                        multipartBodyBuilder.add("evidence_"+orderNo, item.evidence);
                    }
                    if (!item.improve_action.isEmpty()){
                        multipartBodyBuilder.add("mod_"+orderNo, item.improve_action);
                    }
                    if (item.Level != 0){
                        multipartBodyBuilder.add("level_"+orderNo, String.valueOf(item.Level));
                    }
                }
            }else if (change < maxNums){
                if (change - maxNums_3 < num_4){
                    int morder = 0;
                    for (int j = 0; j < list_4.size(); j++) {
                        for (int i = 0; i < list_4.get(j).Sub.size(); i++) {
                            for (int k = 0; k < list_4.get(j).Sub.get(i).Item.size(); k++) {
                                JsonPatrolQuestionItem item = list_4.get(j).Sub.get(i).Item.get(k);
                                morder++;
                                // The same shift against maxNums_3 finds the position inside list
                                // 4.
                                if (orderNo - maxNums_3 == morder){
                                    multipartBodyBuilder.add("q_id_" + orderNo, String.valueOf(item.Id));
                                    multipartBodyBuilder.add("step_" + orderNo, "4");
                                    if (item.answer != 0){
                                        multipartBodyBuilder.add("q_answer_" + orderNo, String.valueOf(item.answer));
                                    }
                                    if (item.Name != null) {
                                        multipartBodyBuilder.add("q_title_" + orderNo, String.valueOf(item.Name));
                                    }
                                    if (item.Level != 0) {
                                        multipartBodyBuilder.add("level_" + orderNo, String.valueOf(item.Level));
                                    }
                                    if (item.imagePath.size() > 0){
                                        for (int l = 0; l < item.imagePath.size(); l++) {
                                            String base64 = Common.getBase64FromUrl(item.imagePath.get(l));
                                            multipartBodyBuilder.add("answer_"+orderNo+"_img_"+(l+1), base64);
                                        }
                                    }
                                    if (item.evidence != null && !item.evidence.isEmpty()){
                                        multipartBodyBuilder.add("evidence_" + orderNo, item.evidence);
                                    }
                                    if (item.improve_action != null && !item.improve_action.isEmpty()){
                                        multipartBodyBuilder.add("mod_" + orderNo, item.improve_action);
                                    }
                                }
                            }
                        }
                    }
                }else {
                    JsonPatrolQuestionItem item = list_4.get(change-maxNums_3).Sub.get(0).Item.get(0);
                    if (item.Name.isEmpty()){
                        list_4.remove(change-maxNums_3);
                    }
                    if (item.Name != null) {
                        multipartBodyBuilder.add("q_title_" + orderNo, String.valueOf(item.Name));
                    }
                    //多余题
                    multipartBodyBuilder.add("q_id_" + orderNo, "0");
                    multipartBodyBuilder.add("step_" + orderNo, "4");
                    if (item.answer != 0){
                        multipartBodyBuilder.add("q_answer_" + orderNo, String.valueOf(item.answer));
                    }
                    if (item.imagePath.size() > 0){
                        for (int l = 0; l < item.imagePath.size(); l++) {
                            String base64 = Common.getBase64FromUrl(item.imagePath.get(l));
                            multipartBodyBuilder.add("answer_"+orderNo+"_img_"+(l+1), base64);
                        }
                    }
                    if (!item.evidence.isEmpty()){
                        multipartBodyBuilder.add("evidence_"+orderNo, item.evidence);
                    }
                    if (!item.improve_action.isEmpty()){
                        multipartBodyBuilder.add("mod_"+orderNo, item.improve_action);
                    }
                    if (item.Level != 0){
                        multipartBodyBuilder.add("level_"+orderNo, String.valueOf(item.Level));
                    }
                }
            }
            // Wraps the form body so that upload progress is reported; tv_all shows changeNums,
            // the number of items finished before this round, against num.
            RequestBody requestBody = ProgressHelper.withProgress(multipartBodyBuilder.build(), new ProgressUIListener() {
                @Override
                public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                    pb_progress.setProgress((int) (percent * 100));
                    tv_all.setText(changeNums + "/" + maxNums);
                    tv_speed.setText(speed * 1000 / 1024 / 1024 + " MB/s");
                }

                @Override
                public void onUIProgressFinish() {
                    super.onUIProgressFinish();
                }

                @Override
                public void onUIProgressStart(long totalBytes) {
                    super.onUIProgressStart(totalBytes);
                    // Once the upload starts, the spinner text is hidden and the counter and speed
                    // are shown.
                    tv_show.setVisibility(View.GONE);
                    tv_all.setVisibility(View.VISIBLE);
                    tv_speed.setVisibility(View.VISIBLE);
                }
            });
            builder.post(requestBody);
            // enqueue runs the request on OkHttp's own thread, and results return as handle
            // messages, so the next round starts on the main thread.
            Call call = okHttpClient.newCall(builder.build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("zy", "onFailure: "+e.getMessage());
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
                    // The whole body is read once as a string and parsed with a new Gson; its data
                    // field carries the count checked below.
                    String string = response.body().string();
                    Log.e("zy", "onResponse: "+string);
                    JsonSubmitData jsonSubmitData = new JsonSubmitData();
                    jsonSubmitData = new Gson().fromJson(string, JsonSubmitData.class);
                    String data = jsonSubmitData.getData();
                    int count;
                    try {
                        count = Integer.parseInt(data);
                    } catch (NumberFormatException e) {
                        // A missing or non-numeric count ends the chain as a failure.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Message message = new Message();
                        message.what = 2;
                        handle.sendMessage(message);
                        call.cancel();
                        return;
                    }
                    // Advanced before the check, so a following round sends the next item.
                    changeNums ++;
                    // The server's data field holds a count. The submission counts as finished
                    // only when that count equals num, the total item count from getNums(). Any
                    // other value triggers another upload() round while items remain, and ends
                    // as a failure after the last one.
                    if (count == num) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Message message = new Message();
                        message.what = 3;
                        handle.sendMessage(message);
                        // Resumed draft: the iterator removes the first entry equal to the one at
                        // Data.position, then the list is stored again.
                        if (Data.position != null) {
                            Logger.e(Data.position);
                            for (Iterator<JsonSaveData> iterator = Data.saveDataList.saveDataList.iterator(); iterator.hasNext(); ) {
                                JsonSaveData saveData = iterator.next();
                                if (saveData.equals(Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)))) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("saveDataList", gson.toJson(Data.saveDataList));
                            editor.apply();
                        } else {
                            // New draft: submit appended it, so the last entry is removed; any
                            // exception here is only printed.
                            try {
                                Data.saveDataList.saveDataList.remove(Data.saveDataList.saveDataList.size() - 1);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("saveDataList", gson.toJson(Data.saveDataList));
                                editor.apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Returns to MainActivityAZ with an "ok" extra and closes this screen.
                        Intent intent = new Intent(SafeInspectThreeActivity.this, MainActivityAZ.class);
                        intent.putExtra("ok", "ok");
                        startActivity(intent);
                        finish();
                    } else if (changeNums < num) {
                        Message message = new Message();
                        message.what = 1;
                        handle.sendMessage(message);
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Message message = new Message();
                        message.what = 2;
                        handle.sendMessage(message);
                    }
                    call.cancel();
                }
            });
        }
    }

    /**
     * Dispatches by view id. The date row opens the picker, the four choice rows toggle their
     * popups, back finishes, save stores a draft and leaves, and submit validates and starts the
     * upload chain.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_revise_date:
                initPicker();
                break;
            case R.id.ll_job:
                setPopupWindow_safeInspect(ll_job);
                break;
            case R.id.ll_stop:
                setPopupWindow_safeInspect(ll_stop);
                break;
            case R.id.ll_stop_type:
                setPopupWindow_safeInspect(ll_stop_type);
                break;
            case R.id.ll_object:
                setPopupWindow_safeInspect(ll_object);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_conservation:
                // Copies the on-screen choices into the shared inspection. Jc_stop becomes "1"
                // only when the stop row shows the yes string, so an untouched row stores "0".
                Data.safeInspectData.setJc_job(tv_job.getText().toString());
                Data.safeInspectData.setJc_object(tv_object.getText().toString());
                Data.safeInspectData.setJc_stop_type(tv_stop_type.getText().toString());
                if (tv_stop.getText().toString().equals(getResources().getString(R.string.yes))){
                    Data.safeInspectData.setJc_stop("1");
                }else {
                    Data.safeInspectData.setJc_stop("0");
                }

                // Stores the draft the same way submit does: a new list, an overwrite at
                // Data.position, or an append.
                SharedPreferences.Editor editor = sp.edit();
                JsonSaveData data = new JsonSaveData();
                List<JsonSaveData> list = new ArrayList<>();
                data.safeInspectData = Data.safeInspectData;
                data.time = System.currentTimeMillis();
                data.moduleID = 1;
                Intent intent;
                // The target screen depends on the path: a new or appended draft returns to
                // MainActivityAZ, and an overwritten one, with Data.position set, goes to
                // NoTreatmentActivity with index 2.
                if (Data.saveDataList == null) {
                    list.add(data);
                    Data.saveDataList = new JsonSaveDataList();
                    Data.saveDataList.saveDataList = list;
                    intent = new Intent(this, MainActivityAZ.class);
                }else if (Data.position != null){
                    Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID = 1;
                    Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).safeInspectData = Data.safeInspectData;
                    intent = new Intent(this, NoTreatmentActivity.class);
                    intent.putExtra("index", 2);
                }else {
                    Data.saveDataList.saveDataList.add(data);
                    intent = new Intent(this, MainActivityAZ.class);
                }
                editor.putString("saveDataList", gson.toJson(Data.saveDataList));
                editor.apply();

                // The toast and navigation follow the preference write, and finish closes this
                // screen afterwards.
                Toast.makeText(this, R.string.bccg, Toast.LENGTH_SHORT).show();
                startActivity(intent);
                finish();
                break;
            case R.id.btn_submit:
                Data.safeInspectData.setJc_job(tv_job.getText().toString());
                Data.safeInspectData.setJc_object(tv_object.getText().toString());
                Data.safeInspectData.setJc_stop_type(tv_stop_type.getText().toString());
                if (tv_stop.getText().toString().equals(getResources().getString(R.string.yes))){
                    Data.safeInspectData.setJc_stop("1");
                }else {
                    Data.safeInspectData.setJc_stop("0");
                }
                // Without a connection, only a toast is shown; nothing is stored or sent.
                if (NetUtils.isConnected(this)) {
                    // Restarts the chain from the first item, since an earlier failed attempt may
                    // have left changeNums above 0.
                    changeNums = 0;
                    submit();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Loads drafts before anything else, then runs the init steps in dependency order. getNums
     * fills num_2 for initScore; initScore and initView set stop_sum, bg, score and flag for
     * initUI; and initUI binds the views that initEvent wires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_inspect_three);
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Read before any picker opens, because initPicker relies on it being non-null.
        language = sp.getString("Language", "chinese");
        gson = new Gson();
        score = new Score();
        //读取本地存储
        String saveDataString = sp.getString("saveDataList", "");
        // An empty stored string makes Gson return null, which the save paths treat as no drafts
        // yet and replace with a new list.
        Data.saveDataList = gson.fromJson(saveDataString, JsonSaveDataList.class);
        getNums();
        initScore();
        initView();
        initUI();
        initEvent();
    }

    /**
     * Reply to the header post. Result 1 gives the record id in data, stored as l_id, and starts
     * the item uploads at changeNums 0. Any other result closes the dialog, shows the server's msg
     * and opens NoTreatmentActivity with index 2, where the stored draft remains.
     */
    @Override
    public void onHttpSuccess(int requestCode, String result, String message) {
        JsonSubmitData jsonSubmitData = gson.fromJson(result, JsonSubmitData.class);
        if (jsonSubmitData.result == 1) {
            l_id = jsonSubmitData.getData();
            if (NetUtils.isConnected(SafeInspectThreeActivity.this)) {
                // First round of the chain; each later round is started from onResponse through
                // the handler.
                upload();
            } else {
                Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(this, jsonSubmitData.msg, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, NoTreatmentActivity.class);
            intent.putExtra("index", 2);
            startActivity(intent);
        }
    }

    /**
     * The header post failed: the dialog is closed and the failure toast shown, while the draft
     * stored by submit is kept.
     */
    @Override
    public void onHttpError(int requestCode, int type, String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Toast.makeText(this, R.string.tjsb, Toast.LENGTH_SHORT).show();
    }

    //展示进度条
    public void showDialog() {
        // Builds a new dialog as wide as the screen and binds the progress views that upload's
        // listener updates. Neither outside taps nor the back key close it, so only the result
        // paths dismiss it.
        dialog = new Dialog(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.common_dialog, null);
        pb_progress = (ProgressBar) inflate.findViewById(R.id.pb_progress);
        tv_all = (TextView) inflate.findViewById(R.id.tv_all);
        tv_speed = (TextView) inflate.findViewById(R.id.tv_speed);
        tv_show = (TextView) inflate.findViewById(R.id.tv_show);
        // 获取显示屏属性
        DisplayMetrics d1 = getResources().getDisplayMetrics();
        // 显示屏宽度
        int width = d1.widthPixels;
        // 设置针对dialog大小的布局
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(width,
        LinearLayout.LayoutParams.WRAP_CONTENT);
        // The content view is added with explicit layout params because the inflated view was
        // created without a parent.
        dialog.addContentView(inflate, layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

}
