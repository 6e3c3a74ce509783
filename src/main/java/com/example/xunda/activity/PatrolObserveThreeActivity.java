/*
 * Final step of a patrol observation form: it shows the question list with a footer for adding
 * extra questions and typing an evaluation, and it either saves the form as a local draft or
 * submits it. Submitting checks every answer, stores a draft copy in the "UserInfo" preferences
 * under "saveDataList", then posts a header record. The l_id returned by that post drives upload,
 * which sends one answer per OkHttp request and chains the next one through the main-thread
 * handler. Progress and outcome depend on the shared fields changeNums, nums and num_1 and on the
 * global Data.patrolObserveData. When the server confirms the last answer, the draft entry is
 * removed and MainActivityAZ opens; on failure the draft stays and NoTreatmentActivity opens.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.PatrolAddQuestionAdapter;
import com.example.xunda.model.JsonPatrolAddedQuestion;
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
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

/**
 * Acts as the click listener for the footer controls and as the HttpCallback for the header post
 * made through PostUtil.
 */
public class PatrolObserveThreeActivity extends BaseActivity implements OnClickListener, HttpCallback {

    private Button btn_back;
    private PatrolAddQuestionAdapter adapter;
    private LinearLayout ll_add;
    private EditText et_evaluate;
    private Button btn_conservation;
    private Button btn_submit;
    /**
     * The "UserInfo" preferences, opened in onCreate; they hold the JSON draft list under the key
     * "saveDataList".
     */
    private SharedPreferences sp;
    /**
     * Used only when no draft list is stored yet; the new JsonSaveDataList then wraps this same
     * list.
     */
    private List<JsonSaveData> saveDataList = new ArrayList<JsonSaveData>();
    /**
     * One draft entry shared by save and submit; each time it is pointed at the current
     * Data.patrolObserveData and stamped with the current time and module id 3.
     */
    private JsonSaveData saveData = new JsonSaveData();
    /**
     * Number of answers the server has acknowledged in this submission, which is also the
     * zero-based index of the next answer upload sends; reset to 0 on each submit.
     */
    private int changeNums = 0;
    /**
     * Header id returned by the first post; it is sent with every answer and with deleteUpLoad.
     */
    private String l_id;
    /**
     * Count of fixed question items across every group, sub-group and item, computed once in
     * onCreate.
     */
    private int num_1 = 0;
    /**
     * Total answers to send (fixed plus added), set when submit is pressed; success requires the
     * server's echoed morder to equal it.
     */
    private int nums;
    /**
     * Views inside the upload dialog; they stay null until showDialog runs, so the first upload
     * must come after it.
     */
    private TextView tv_all, tv_speed, tv_show;
    private ProgressBar pb_progress;
    private Dialog dialog;

    /**
     * Created on the main thread, so the OkHttp callbacks post here to reach the UI: 1 sends the
     * next answer, 2 reports failure, 3 reports success.
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // Runs on the main thread, so each answer request starts only after the
                    // previous one was acknowledged.
                    upload();
                    break;
                case 2:
                    Toast.makeText(PatrolObserveThreeActivity.this, R.string.tjsb, Toast.LENGTH_SHORT).show();
                    // Sends the current l_id to the server, then opens NoTreatmentActivity with
                    // index 2; the draft stored on submit is kept, because only the success path
                    // removes it.
                    deleteUpLoad();
                    Intent intent2 = new Intent(PatrolObserveThreeActivity.this, NoTreatmentActivity.class);
                    intent2.putExtra("index", 2);
                    startActivity(intent2);
                    break;
                case 3:
                    // Shows the toast only; the move to MainActivityAZ happens in the response
                    // callback itself.
                    Toast.makeText(PatrolObserveThreeActivity.this, R.string.tjcg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Endpoint for single answers; the header goes to AppPatrol-upPatrolbe through PostUtil
     * instead.
     */
    String uri = Common.apiUri + "AppPatrol-upPatroled";

    //获取服务器链接对象
    OkHttpClient okHttpClient = new OkHttpClient
            .Builder()
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(600, TimeUnit.SECONDS).build();
    //创建请求对象
    Request.Builder builder = new Request.Builder();

    /**
     * Sends u_id, pwd and l_id to AppMember-getMyTeach after a failed answer upload; both
     * callbacks are empty, so the reply is ignored.
     */
    private void deleteUpLoad() {
        GetUtil util = new GetUtil(this, new HttpCallback() {

            @Override
            public void onHttpSuccess(int errType, String json, String hint) {
            }

            @Override
            public void onHttpError(int errType, int errCode, String errHint) {
            }
        });
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        map.put("l_id", l_id);
        util.Get("AppMember-getMyTeach", map);
    }

    /**
     * Must run after initUI, which creates the footer views wired here.
     */
    private void initEvent() {
        ll_add.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_conservation.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        et_evaluate.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies every edit into the shared form data, so save and submit read the latest
                // evaluation without querying the view.
                Data.patrolObserveData.evaluate = s.toString();
            }
        });
    }

    private void initUI() {
        // Footer holding the back, add, save and submit controls and the evaluation box; it is
        // added to the question list so it scrolls below the questions.
        View view = LayoutInflater.from(this).inflate(R.layout.view_footer, null, false);
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.xsgc);

        btn_back = (Button) findViewById(R.id.btn_back);

        ListView lv_question = (ListView) findViewById(R.id.lv_question);
        adapter = new PatrolAddQuestionAdapter(this);
        // This assignment replaces the lookup above, so the back button that initEvent wires is
        // the one in the footer.
        btn_back = (Button) view.findViewById(R.id.btn_back);
        lv_question.addFooterView(view);
        lv_question.setAdapter(adapter);
        ll_add = (LinearLayout) view.findViewById(R.id.ll_add);
        et_evaluate = (EditText) view.findViewById(R.id.et_evaluate);
        // Restores the evaluation of a reopened draft; the watcher is attached later in initEvent,
        // so this setText does not write back.
        et_evaluate.setText(Data.patrolObserveData.evaluate);
        btn_conservation = (Button) view.findViewById(R.id.btn_conservation);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
    }

    /**
     * Sends the answer at index changeNums as morder changeNums + 1 in its own form post, together
     * with l_id and the credentials. Fixed items come first, in the same tree order used to count
     * num_1, and added questions follow. The response callback advances changeNums and asks the
     * handler to call upload again, so the answers go out strictly one after another.
     */
    private void upload() {

        // The Request.Builder is a field reused for every answer; url and post are set again on
        // each call, so the previous body is replaced.
        builder.url(uri);

        List<JsonPatrolQuestion> patrolQuestions = Data.patrolObserveData.patrolQuestions;
        JsonPatrolQuestionItem item_1 = new JsonPatrolQuestionItem();
        final int count = nums;
        // Stops once every answer has been sent; a reply after the last one that does not report
        // the last morder ends the chain as a failure.
        if (changeNums < count) {

            // Example: two groups whose sub-groups hold 2+1 and 3 items give num_1 = 6, and two
            // added questions make nums = 8. changeNums 0–5 send fixed items with morder 1–6, and
            // changeNums 6 and 7 send added questions 0 and 1 with morder 7 and 8.
            int position = changeNums + 1;

            //创建RequestBody对象，用来携带要提交的数据
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("u_id", Data.u_id)
                    .add("pwd", Data.pwd)
                    .add("l_id", l_id)
                    .add("morder", String.valueOf(position));
            if (changeNums < num_1) {

                // Walks the whole tree, counting items from 1, and attaches only the item whose
                // running count equals position; the keys carry that position, for example q_id_3
                // and q_answer_3.
                int ind_1 = 0;
                for (int i = 0; i < patrolQuestions.size(); i++) {
                    for (int j = 0; j < patrolQuestions.get(i).Sub.size(); j++) {
                        for (int k = 0; k < patrolQuestions.get(i).Sub.get(j).Item.size(); k++) {
                            JsonPatrolQuestionItem item = patrolQuestions.get(i).Sub.get(j).Item.get(k);
                            ind_1++;

                            if (position == ind_1) {
                                formBuilder.add("q_id_" + position, String.valueOf(item.Id));
                                formBuilder.add("q_answer_" + position, String.valueOf(item.answer));
                            }
                        }
                    }
                }
            } else {
                // Added questions have no server id, so q_id is sent as "0" together with the
                // typed answer; the title key is left out when the title is null.
                JsonPatrolAddedQuestion temp = Data.patrolObserveData.patrolAddedQuestionList.get(changeNums - num_1);
                formBuilder.add("q_id_" + position, "0");
                formBuilder.add("q_answer_" + position, String.valueOf(temp.ext_answer));
                if (temp.ext_title != null) {
                    formBuilder.add("q_title_" + position, temp.ext_title);
                }
            }


            RequestBody formBody = formBuilder.build();
            //包装完成返回的RequestBody
            RequestBody requestBody = ProgressHelper.withProgress(formBody, new ProgressUIListener() {
                @Override
                public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {

                    // percent runs from 0 to 1, so it is scaled to the bar's 0–100. tv_all shows
                    // the answers already confirmed, for example "2/8" while the third of eight is
                    // in flight.
                    pb_progress.setProgress((int) (100 * percent));
                    tv_all.setText(changeNums + "/" + count);
                    // speed is multiplied by 1000 and divided by 1024 twice before it is shown
                    // with the MB/s label.
                    tv_speed.setText(1000 * speed / 1024.0f / 1024.0f + " MB/s");
                }

                @Override
                public void onUIProgressFinish() {
                    super.onUIProgressFinish();
                }

                @Override
                public void onUIProgressStart(long totalBytes) {
                    super.onUIProgressStart(totalBytes);

                    // Replaces the dialog's initial text with the counters once bytes start to
                    // flow.
                    tv_show.setVisibility(View.GONE);
                    tv_all.setVisibility(View.VISIBLE);
                    tv_speed.setVisibility(View.VISIBLE);
                }
            });

            builder.post(requestBody);
            //创建Call对象
            okHttpClient.newCall(builder.build()).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {

                    // A network failure ends the whole chain, and the remaining answers are not
                    // sent.
                    Message msg = new Message();
                    msg.what = 2;
                    handle.sendMessage(msg);
                    e.printStackTrace();
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The body is read once as a string; parsing is tried only for a successful
                    // status.
                    String str = response.body().string();
                    JsonSubmitData date = new JsonSubmitData();
                    Gson gson = new Gson();
                    Integer morder = null;
                    if (response.isSuccessful()) {
                        try {
                            date = gson.fromJson(str, JsonSubmitData.class);
                            // data must parse as an integer. Bad JSON or a non-numeric value
                            // throws a RuntimeException, which is caught and leaves morder null.
                            morder = Integer.valueOf(date.getData());
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    if (morder == null) {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        Message msg = new Message();
                        msg.what = 2;
                        handle.sendMessage(msg);
                        call.cancel();
                        return;
                    }
                    // Incremented before the checks below, so changeNums < nums tells whether
                    // another answer remains.
                    changeNums++;
                    // Completion is decided by the morder the server echoes back, not by the local
                    // count; a non-numeric value is treated as a failed upload above.
                    if (morder == nums) {

                        // Success path: the dialog closes, the handler shows the tjcg toast, and
                        // the draft stored at submit is dropped.
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        Message msg = new Message();
                        msg.what = 3;
                        handle.sendMessage(msg);

                        // A draft reopened from the saved list has its index in Data.position, and
                        // the first entry equal to the one at that index is removed. Otherwise the
                        // draft was appended at submit, so the last entry is removed; any
                        // exception there, such as an empty list, is caught and logged.
                        if (Data.position != null) {

                            Iterator<JsonSaveData> it = Data.saveDataList.saveDataList.iterator();
                            while (it.hasNext()) {
                                JsonSaveData smem = it.next();
                                if (smem.equals(Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)))) {
                                    it.remove();
                                    break;
                                }
                            }

                            // Rewrites the whole list as JSON under the same key.
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("saveDataList", new Gson().toJson(Data.saveDataList));
                            edit.apply();
                        } else {
                            try {
                                Data.saveDataList.saveDataList.remove(Data.saveDataList.saveDataList.size() - 1);
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString("saveDataList", new Gson().toJson(Data.saveDataList));
                                edit.apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Returns to MainActivityAZ with the extra "ok" and closes this screen.
                        Intent intent2 = new Intent(PatrolObserveThreeActivity.this, MainActivityAZ.class);
                        intent2.putExtra("ok", "ok");
                        startActivity(intent2);
                        finish();
                    } else if (changeNums < nums) {
                        Message msg = new Message();
                        msg.what = 1;
                        handle.sendMessage(msg);
                    } else {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        Message msg = new Message();
                        msg.what = 2;
                        handle.sendMessage(msg);
                    }
                    call.cancel();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Saves a draft without sending anything. The stored list is reloaded first; Gson
            // returns null for the empty default string, and that null branch creates a new list.
            case R.id.btn_conservation:

                Gson gson = new Gson();
                SharedPreferences.Editor edit = sp.edit();
                Data.saveDataList = gson.fromJson(sp.getString("saveDataList", ""), JsonSaveDataList.class);
                saveData.patrolObserveData = Data.patrolObserveData;
                saveData.time = System.currentTimeMillis();
                saveData.moduleID = 3;
                Intent intent = null;
                if (Data.saveDataList == null) {
                    saveDataList.add(saveData);
                    Data.saveDataList = new JsonSaveDataList();
                    Data.saveDataList.saveDataList = saveDataList;

                    intent = new Intent(this, MainActivityAZ.class);
                } else {
                    // When an existing draft is being edited, the entry at Data.position is
                    // updated in place and NoTreatmentActivity opens with index 2. A new draft is
                    // appended instead and leads to MainActivityAZ.
                    if (Data.position != null) {
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID = 3;
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).patrolObserveData = Data.patrolObserveData;

                        intent = new Intent(this, NoTreatmentActivity.class);
                        intent.putExtra("index", 2);
                    } else {

                        Data.saveDataList.saveDataList.add(saveData);
                        edit.putString("saveDataList", gson.toJson(Data.saveDataList));

                        intent = new Intent(this, MainActivityAZ.class);
                    }

                }
                // Written once more here so every branch is persisted, including the one that
                // created a new list.
                edit.putString("saveDataList", gson.toJson(Data.saveDataList));
                edit.apply();
                // Shows the bccg toast, then leaves this screen for the chosen activity.
                Toast.makeText(this, R.string.bccg, Toast.LENGTH_SHORT).show();
                startActivity(intent);
                finish();
                break;
            case R.id.ll_add: {
                JsonPatrolAddedQuestion question = new JsonPatrolAddedQuestion();
                // Hands a fresh, empty added question to the adapter; submit later rejects any
                // added question that has no title or has answer 0.
                adapter.setItemAdd(question);
                break;
            }
            case R.id.btn_submit:

                // Total answers for this submission; changeNums restarts at 0, so a repeated
                // submit sends every answer again from morder 1.
                nums = num_1 + Data.patrolObserveData.patrolAddedQuestionList.size();
                changeNums = 0;
                if (NetUtils.isConnected(this)) {
                    PostUtil postUtil = new PostUtil(this, this);
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Reset before the checks; any answer equal to 2, fixed or added, sets it to 1
                    // and makes the evaluation text mandatory.
                    Data.evaluateFlag = 0;
                    map.put("u_id", Data.u_id);
                    map.put("pwd", Data.pwd);

                    // Submission time in local time, formatted as yyyy-MM-dd HH:mm:ss.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sdf.format(new Date());
                    map.put("addtime", date);

                    map.put("patrol_pid", Data.patrolObserveData.tour_id);
                    map.put("project_id", Data.patrolObserveData.site_id);
                    map.put("business_type", Data.patrolObserveData.tour_business_type);
                    map.put("nums", String.valueOf(nums));
                    // The remote-area value "yes" maps to "0" and "no" maps to "1"; any other
                    // value leaves far out of the map.
                    if (Data.patrolObserveData.tour_remote_area.equals(getResources().getString(R.string.yes))) {
                        map.put("far", "0");
                    } else if (Data.patrolObserveData.tour_remote_area.equals(getResources().getString(R.string.no))) {
                        map.put("far", "1");
                    }
                    for (int i = 0; i < Data.patrolObserveData.patrolQuestions.size(); i++) {
                        JsonPatrolQuestion question = Data.patrolObserveData.patrolQuestions.get(i);
                        for (int j = 0; j < question.Sub.size(); j++) {
                            JsonPatrolQuestionChildrenContent childrenContent = question.Sub.get(j);
                            for (int k = 0; k < childrenContent.Item.size(); k++) {
                                JsonPatrolQuestionItem item = childrenContent.Item.get(k);
                                // Answer 0 means unanswered, and the submit stops with a toast.
                                // The number shown is k + 1, the item's place inside its
                                // sub-group, not its overall position.
                                if (item.answer == 0) {
                                    Toast.makeText(this, (k + 1) + getResources().getString(R.string.fill), Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (item.answer == 2) {
                                    Data.evaluateFlag = 1;
                                }
                            }
                        }
                    }

                    if (Data.patrolObserveData.patrolAddedQuestionList != null) {
                        for (int i = 0; i < Data.patrolObserveData.patrolAddedQuestionList.size(); i++) {
                            JsonPatrolAddedQuestion question = new JsonPatrolAddedQuestion();
                            question = Data.patrolObserveData.patrolAddedQuestionList.get(i);
                            // An added question with no title or with answer 0 stops the submit
                            // before anything is stored or sent.
                            if (question.ext_title == null || question.ext_answer == 0) {
                                Toast.makeText(this, getResources().getString(R.string.Incomplete), Toast.LENGTH_SHORT).show();
                                return;
                            } else if (question.ext_answer == 2) {
                                Data.evaluateFlag = 1;
                            }
                        }
                    }
                    // An empty evaluation is accepted only when no answer is 2; otherwise the text
                    // is sent as evaluate.
                    if (Data.patrolObserveData.evaluate == null || Data.patrolObserveData.evaluate.isEmpty()) {
                        if (Data.evaluateFlag == 1) {
                            Toast.makeText(this, getResources().getString(R.string.evaluation), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        map.put("evaluate", Data.patrolObserveData.evaluate);
                    }
                    map.put("patrol_id", String.valueOf(Data.patrolObserveData.patrol_id));

                    //存入本地，如果提交后再删除
                    Gson gson_1 = new Gson();
                    // The form is stored as a draft before any network call, using the same
                    // branches as save but without navigating. If the submit fails it stays in the
                    // saved list, and upload's success path deletes it again.
                    SharedPreferences.Editor edit_1 = sp.edit();
                    Data.saveDataList = gson_1.fromJson(sp.getString("saveDataList", ""), JsonSaveDataList.class);
                    saveData.patrolObserveData = Data.patrolObserveData;
                    saveData.time = System.currentTimeMillis();
                    saveData.moduleID = 3;
                    if (Data.saveDataList == null) {
                        saveDataList.add(saveData);
                        Data.saveDataList = new JsonSaveDataList();
                        Data.saveDataList.saveDataList = saveDataList;
                    } else {
                        if (Data.position != null) {
                            Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID = 3;
                            Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).patrolObserveData = Data.patrolObserveData;
                        } else {

                            Data.saveDataList.saveDataList.add(saveData);
                            edit_1.putString("saveDataList", gson_1.toJson(Data.saveDataList));
                        }

                    }
                    edit_1.putString("saveDataList", gson_1.toJson(Data.saveDataList));
                    edit_1.apply();
                    // Header post; its reply arrives in onHttpSuccess or onHttpError, and only a
                    // result of 1 starts upload.
                    postUtil.Post("AppPatrol-upPatrolbe", map);

                    // Creates the progress views that upload's listener writes to.
                    showDialog();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_obsrver_three);
        // Opened before any click can happen, so save and submit can read the stored drafts.
        sp = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        List<JsonPatrolQuestion> ques_1 = Data.patrolObserveData.patrolQuestions;

        // Counts fixed items into num_1; upload relies on this same group, sub-group, item order
        // to map a position back to an item.
        for (int i = 0; i < ques_1.size(); i++) {
            for (int j = 0; j < ques_1.get(i).Sub.size(); j++) {
                for (int k = 0; k < ques_1.get(i).Sub.get(j).Item.size(); k++) {
                    num_1++;
                }
            }
        }
        // initUI must come before initEvent, because the footer views are created there.
        initUI();
        initEvent();
    }

    @Override
    public void onHttpSuccess(int post, String json, String msg) {
        Gson gson = new Gson();
        JsonSubmitData date = new JsonSubmitData();
        date = gson.fromJson(json, JsonSubmitData.class);
        if (date.result == 1) {
            l_id = date.getData();
            upload();
        } else {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            Toast.makeText(this, R.string.tjsb, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, NoTreatmentActivity.class);
            intent.putExtra("index", 2);
            startActivity(intent);
        }
    }

    @Override
    public void onHttpError(int errType, int errCode, String errHint) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        Toast.makeText(this, R.string.tjsb, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a dialog as wide as the screen and assigns pb_progress, tv_all, tv_speed and tv_show,
     * which the upload progress listener writes to.
     */
    public void showDialog() {
        dialog = new Dialog(this);
        View inflate = LayoutInflater.from(this)
                .inflate(R.layout.common_dialog, null);
        pb_progress = (ProgressBar) inflate.findViewById(R.id.pb_progress);
        tv_all = (TextView) inflate.findViewById(R.id.tv_all);
        tv_speed = (TextView) inflate.findViewById(R.id.tv_speed);
        tv_show = (TextView) inflate.findViewById(R.id.tv_show);

        // 设置dialog的宽为屏幕的宽
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        LayoutParams layoutParams = new LayoutParams(screenWidth,
                LayoutParams.WRAP_CONTENT);
        dialog.addContentView(inflate, layoutParams);
        // Neither an outside touch nor back closes it, so it stays open until an upload outcome
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
}
