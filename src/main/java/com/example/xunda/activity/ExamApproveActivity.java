/*
 * Runs a timed multiple-choice exam. initData reads the exam id and sends two GET requests: one
 * loads the time limit and pass mark and then starts a one-second countdown, the other loads the
 * questions into list and builds per-question option lists. Grid taps, the previous and next
 * buttons, and option taps change currentPosition and answerList, then setBtnShow redraws the
 * screen. On the last question, the next button asks the user to confirm and then calls
 * submitPapers; the countdown calls it by itself when time runs out. submitPapers scores the
 * answers locally, posts them, and on success opens the result screen.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.ExamNumberAdapter;
import com.example.xunda.adapter.ExamQuestionAdapter;
import com.example.xunda.model.ExamAnswerInfo;
import com.example.xunda.model.ExamNumberInfo;
import com.example.xunda.model.ExamSetInfo;
import com.example.xunda.model.HttpResponse;
import com.example.xunda.model.PersonAnswerInfo;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.MyListView;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.widget.CustomGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 考核
 */
public class ExamApproveActivity extends BaseActivity implements View.OnClickListener {

    private CustomGridView gridView;
    private TextView tv_time, tv_question;
    private ImageView iv_pic;
    private MyListView listView;
    private Button btn_last, btn_next;
    private ExamNumberAdapter numberAdapter;
    private ExamQuestionAdapter questionAdapter;
    /**
     * Every question loaded from the server, in display order. Each item carries its options, the
     * chosen option and the correct-answer flag, and this same list is sent to the result screen.
     */
    private ArrayList<ExamNumberInfo> list = new ArrayList<>();
    /**
     * Options of the question on screen. It is the same object stored on that question, so
     * changing a selection here also changes the question's saved answerList.
     */
    private ArrayList<ExamAnswerInfo> answerList = new ArrayList<>();

    /**
     * currentPosition indexes list and stays between 0 and list.size() - 1. pass_num is the
     * minimum number of correct answers needed to pass, taken from the exam settings.
     */
    private int currentPosition = 0, pass_num;
    /**
     * Seconds left in the exam. It starts as the duration in minutes times 60, and the countdown
     * lowers it by one each tick.
     */
    private long time;
    private String id;
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Exam type from the intent. "1" and "2" pick the title, and the value is passed on to the
     * result screen.
     */
    private String ty;
    /**
     * Sent to the server and the result screen. It becomes 1 when the number of correct answers
     * reaches pass_num and is never set back to 0.
     */
    private int pass = 0;

    /**
     * Stops the countdown and nulls both fields, so a second call does nothing. It runs when time
     * runs out and again in onDestroy.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void getExamPapers() {
        GetUtil get = new GetUtil(this, new HttpCallback() {

            @Override
            public void onHttpSuccess(int id, String json, String rid) {
                // The parsed list replaces the field list. Each question is then numbered from 1
                // and gets a fresh ExamAnswerInfo for every option string, all unselected.
                HttpResponse<ArrayList<ExamNumberInfo>> response = new Gson().fromJson(json, new TypeToken<HttpResponse<ArrayList<ExamNumberInfo>>>() {}.getType());
                if (response.getResult() == 1) {
                    list = response.getData();
                    for (int i = 0; i < list.size(); i++) {
                        ExamNumberInfo info = list.get(i);
                        info.setNum(String.valueOf((i + 1)));
                        // This local list hides the field only inside the loop. The assignment
                        // after the loop writes the field.
                        ArrayList<ExamAnswerInfo> answerList = new ArrayList<>();
                        for (int j = 0; j < list.get(i).getChoose_list().size(); j++) {
                            ExamAnswerInfo answerInfo = new ExamAnswerInfo();
                            answerInfo.setName(list.get(i).getChoose_list().get(j));
                            answerInfo.setSelected(false);
                            answerList.add(answerInfo);
                        }
                        info.setAnswerList(answerList);
                    }
                    // Marks the first question as current and shows its text and any picture. The
                    // grid adapter must exist before setBtnShow, because setBtnShow notifies it.
                    list.get(currentPosition).setCurrent(true);
                    answerList = list.get(currentPosition).getAnswerList();
                    tv_question.setText(list.get(currentPosition).getName());
                    if (list.get(currentPosition).getPic() != null && !list.get(currentPosition).getPic().isEmpty()) {
                        iv_pic.setVisibility(View.VISIBLE);
                        Glide.with(ExamApproveActivity.this).load(Common.imgUri + list.get(currentPosition).getPic()).into(iv_pic);
                    } else {
                        iv_pic.setVisibility(View.GONE);
                    }

                    numberAdapter = new ExamNumberAdapter(ExamApproveActivity.this, list);
                    gridView.setAdapter(numberAdapter);
                    setBtnShow();
                } else {
                    Toast.makeText(ExamApproveActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpError(int id, int code, String rid) {

            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", Data.u_id);
        params.put("pwd", Data.pwd);
        params.put("eid", id);
        // Any Data.language other than "chinese" sends "en".
        if (Data.language.equals("chinese")) {
            params.put("lang", "cn");
        } else {
            params.put("lang", "en");
        }
        get.Get("AppExam-getPapersByExamId", params);
    }

    private void getExamSet() {
        GetUtil get = new GetUtil(this, new HttpCallback() {

            @Override
            public void onHttpSuccess(int id, String json, String rid) {
                HttpResponse<ExamSetInfo> response = new Gson().fromJson(json, new TypeToken<HttpResponse<ExamSetInfo>>() {}.getType());
                if (response.getResult() == 1) {
                    // The duration is in minutes and is turned into seconds; for example, 30
                    // becomes 1800.
                    time = response.getData().getDuration() * 60;
                    pass_num = response.getData().getPass_num();
                    // A screen left before the reply came has no exam left to time.
                    if (!isDestroyed()) {
                        startTime();
                    }
                } else {
                    Toast.makeText(ExamApproveActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpError(int id, int code, String rid) {

            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", Data.u_id);
        params.put("pwd", Data.pwd);
        if (Data.language.equals("chinese")) {
            params.put("lang", "cn");
        } else {
            params.put("lang", "en");
        }
        get.Get("AppReport-getExamSet", params);
    }

    /**
     * id must be read before the requests, because getExamPapers sends it as eid. The two requests
     * run separately, so the countdown can start before or after the questions arrive.
     */
    private void initData() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        getExamSet();
        getExamPapers();
    }

    private void initEvent() {
        iv_pic.setOnClickListener(this);
        btn_last.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        // Jumps straight to the tapped number. It moves the current flag to that question and
        // points answerList at that question's options before setBtnShow rebuilds the option list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentPosition = position;
                tv_question.setText(list.get(currentPosition).getName());
                answerList = list.get(position).getAnswerList();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setCurrent(false);
                }
                list.get(position).setCurrent(true);
                numberAdapter.notifyDataSetChanged();
                setBtnShow();
            }
        });

        // Single choice: every option is cleared before the tapped one is selected. The answer is
        // stored 1-based, so tapping the third option stores 3, which is right only if getAnswer()
        // is 3. An unanswered question keeps result 0.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < answerList.size(); i++) {
                    answerList.get(i).setSelected(false);
                }
                answerList.get(position).setSelected(true);
                questionAdapter.notifyDataSetChanged();
                list.get(currentPosition).setCheck(true);
                list.get(currentPosition).setAnswerList(answerList);
                list.get(currentPosition).setResult(position + 1);
                if ((position + 1) == list.get(currentPosition).getAnswer()) {
                    list.get(currentPosition).setRight(true);
                } else {
                    list.get(currentPosition).setRight(false);
                }

                // Maps the index to a letter for up to eight options; for example, position 2
                // gives "C". Positions past 7 leave the letter as it was.
                if (position == 0) {
                    list.get(currentPosition).setAbc("A");
                } else if (position == 1) {
                    list.get(currentPosition).setAbc("B");
                } else if (position == 2) {
                    list.get(currentPosition).setAbc("C");
                } else if (position == 3) {
                    list.get(currentPosition).setAbc("D");
                } else if (position == 4) {
                    list.get(currentPosition).setAbc("E");
                } else if (position == 5) {
                    list.get(currentPosition).setAbc("F");
                } else if (position == 6) {
                    list.get(currentPosition).setAbc("G");
                } else if (position == 7) {
                    list.get(currentPosition).setAbc("H");
                }


            }
        });
    }

    /**
     * Only finds views and sets the title. Any ty other than "1" or "2" keeps the layout's default
     * title.
     */
    private void initUI() {
        ty = getIntent().getStringExtra("ty");
        ((LinearLayout) findViewById(R.id.ll_title_go_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        if ("1".equals(ty)) {
            tv_title_name.setText(R.string.kg_exam);
        } else if ("2".equals(ty)) {
            tv_title_name.setText(R.string.bqh_exam);
        }

        gridView = (CustomGridView) findViewById(R.id.gridView);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_question = (TextView) findViewById(R.id.tv_question);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        listView = (MyListView) findViewById(R.id.listView);
        btn_last = (Button) findViewById(R.id.btn_last);
        btn_next = (Button) findViewById(R.id.btn_next);

    }

    /**
     * The previous button is hidden on the first question. The next button reads as submit on the
     * last question. With a single question, the first branch wins, so it shows the next text.
     */
    private void setBtnShow() {
        if (currentPosition == 0) {
            btn_last.setVisibility(View.GONE);
            btn_next.setText(R.string.exam_next);
        } else {
            if (currentPosition == list.size() - 1) {
                btn_last.setVisibility(View.VISIBLE);
                btn_next.setText(R.string.tj);
            } else {
                btn_last.setVisibility(View.VISIBLE);
                btn_next.setText(R.string.exam_next);
            }
        }
        // Shows the picture only when the path is non-empty. The path is prefixed with
        // Common.imgUri.
        if (list.get(currentPosition).getPic() != null && !list.get(currentPosition).getPic().isEmpty()) {
            iv_pic.setVisibility(View.VISIBLE);
            Glide.with(this).load(Common.imgUri + list.get(currentPosition).getPic()).into(iv_pic);
        } else {
            iv_pic.setVisibility(View.GONE);
        }
        // A new adapter is made on every call because answerList now points to another question's
        // options.
        questionAdapter = new ExamQuestionAdapter(this, answerList);
        listView.setAdapter(questionAdapter);
        numberAdapter.notifyDataSetChanged();
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * Clamps at 0 instead of moving before the first question. Then it moves the current flag and
     * loads that question's options.
     */
    private void setBtn_last() {
        if (currentPosition < 1)
            currentPosition = 0;
        else
            currentPosition--;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setCurrent(false);
        }
        list.get(currentPosition).setCurrent(true);
        answerList = list.get(currentPosition).getAnswerList();
        tv_question.setText(list.get(currentPosition).getName());
        setBtnShow();
    }

    private void setBtn_next() {
        // On the last question, the position stays the same, so this only refreshes the screen.
        if (currentPosition < list.size() - 1)
            currentPosition++;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setCurrent(false);
        }
        list.get(currentPosition).setCurrent(true);
        answerList = list.get(currentPosition).getAnswerList();
        tv_question.setText(list.get(currentPosition).getName());
        setBtnShow();
    }

    /**
     * Fires at once and then every 1000 ms on the Timer's own thread. runOnUiThread moves each
     * tick to the main thread so it can read time and update tv_time.
     */
    private void startTime() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The value is lowered before it is shown, so the first tick already shows
                        // one second less. Example: 3725 seconds shows 1 hour, 62 - 60 = 2 minutes
                        // and 3725 - 3600 - 120 = 5 seconds.
                        if (time > 0) {
                            time--;
                            long hours = time / 3600;
                            long minute = time / 60 - hours * 60;
                            long second = time - hours * 60 * 60 - minute * 60;
                            tv_time.setText(String.format(getString(R.string.exam_tips), hours, minute, second));
                        } else {
                            // The timer is cancelled before submitting, so running out of time
                            // submits only once.
                            cancelTimer();
                            submitPapers();
                        }

                    }
                });
            }
        };

        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    private void submitPapers() {
        // Counts questions whose isRight flag is set. It also sends each question id with its
        // 1-based choice, which is 0 when the question was left unanswered.
        int num = 0;
        ArrayList<PersonAnswerInfo> cup = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isRight()) {
                num = num + 1;
            }
            PersonAnswerInfo info = new PersonAnswerInfo();
            info.setQid(list.get(i).getId());
            info.setAnswer(list.get(i).getResult());
            cup.add(info);
        }
        // If num is below pass_num, pass keeps its current value.
        if (num >= pass_num) {
            pass = 1;
        }

        // With no network, only a toast is shown. Nothing is submitted and the timer is not
        // restarted.
        if (NetUtils.isConnected(this)) {
            PostUtil post = new PostUtil(this, new HttpCallback() {
                @Override
                public void onHttpSuccess(int id, String json, String rid) {
                    // The server returns an integer, which the result screen receives as num next
                    // to the locally scored pass value and the full question list.
                    HttpResponse<Integer> response = new Gson().fromJson(json, new TypeToken<HttpResponse<Integer>>() {}.getType());
                    if (response.getResult() == 1) {
                        Intent intent = new Intent(ExamApproveActivity.this, ExamApproveResultActivity.class);
                        intent.putExtra("info", list);
                        intent.putExtra("pass", pass);
                        intent.putExtra("num", response.getData());
                        intent.putExtra("id", ExamApproveActivity.this.id);
                        intent.putExtra("ty", ty);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(ExamApproveActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onHttpError(int id, int code, String rid) {

                }
            });
            HashMap<String, String> params = new HashMap<>();
            params.put("u_id", Data.u_id);
            params.put("pwd", Data.pwd);
            params.put("eid", this.id);
            params.put("pass", String.valueOf(pass));
            // The answers go as a JSON array of PersonAnswerInfo objects in the content field.
            params.put("content", new Gson().toJson(cup));
            if (Data.language.equals("chinese")) {
                params.put("lang", "cn");
            } else {
                params.put("lang", "en");
            }
            post.Post("AppExam-submitPapers", params);
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_last:
                setBtn_last();
                break;
            case R.id.btn_next:
                // Confirmation is needed only on the last question. A result of 0 means the
                // question was never answered, and if any question has 0, the dialog warns about
                // unanswered questions. Submitting happens only when OK is pressed. setBtn_next
                // still runs, but it cannot move past the last question.
                if (currentPosition == list.size() - 1) {
                    int num = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getResult() == 0) {
                            num++;
                        }
                    }
                    if (num == 0) {
                        MessageDialog.show(ExamApproveActivity.this, R.string.Notes, R.string.submit_confirm, R.string.confirm, R.string.cancle).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                submitPapers();
                                return false;
                            }
                        });
                    } else {
                        MessageDialog.show(ExamApproveActivity.this, R.string.Notes, R.string.submit_no_answer, R.string.confirm, R.string.cancle).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                submitPapers();
                                return false;
                            }
                        });
                    }
                }
                setBtn_next();
                break;
            case R.id.iv_pic:
                // Opens the full-size preview only when the current question has a picture path.
                if (list.get(currentPosition).getPic() != null && !list.get(currentPosition).getPic().isEmpty()) {
                    Intent intent = new Intent(ExamApproveActivity.this, PreviewActivity.class);
                    intent.putExtra("preview_path", Common.imgUri + list.get(currentPosition).getPic());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be found before listeners are attached and before the requests whose
        // callbacks fill those views.
        setContentView(R.layout.activity_exam_approve);
        initUI();
        initEvent();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown, so the timer does not keep ticking or submit on its own after the
        // screen is gone.
        cancelTimer();
    }

}
