/*
 * Lets a user reset a forgotten password by phone number. It first applies the stored language to
 * the app's resources, then wires three clickable views to onClick. The verification-code request
 * and the reset request both go through the one PostUtil, which reports back to onHttpSuccess with
 * the action name used for the post, and that name picks the branch. A successful code request
 * starts a 60-second TimeCount that locks and relabels the code button, and a successful reset
 * closes the screen. The map field is shared by both requests, so keys put by a reset attempt stay
 * in it for later code requests.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.model.ResultBase;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.PostUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;

/*
 * 找回密码页
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener, HttpCallback {

    private TextView tv_login, tv_yzm;
    private EditText et_login_user, et_login_yzm, et_new_pwd, et_new_pwd_confirm;
    private Button btn_ok;

    private HashMap<String, String> map;
    private String phone;
    private PostUtil postUtil;
    /**
     * Created fresh after each successful code request; it drives the countdown shown on tv_yzm.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 读取SharedPreferences中需要的数据使用语言
        SharedPreferences sp = getSharedPreferences("UserInfo",
                Activity.MODE_PRIVATE);
        // Defaults to "chinese" when nothing is stored; the same static value later picks the
        // TimeCount label language.
        Data.language = sp.getString("Language", "chinese");
        Configuration config = getResources().getConfiguration();
        // Only the exact value "english" selects English; any other stored value falls back to
        // simplified Chinese.
        config.locale = "english".equals(Data.language) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // The locale is updated before the layout is inflated so that the layout's strings resolve
        // in the chosen language.
        setContentView(R.layout.activity_find_password);

        postUtil = new PostUtil(this, this);
        map = new HashMap<String, String>();

        initUI();
        initEvent();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        tv_login.setOnClickListener(this);
        tv_yzm.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_yzm = (TextView) findViewById(R.id.tv_yzm);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        et_login_user = (EditText) findViewById(R.id.et_login_user);
        et_login_yzm = (EditText) findViewById(R.id.et_login_yzm);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_new_pwd_confirm = (EditText) findViewById(R.id.et_new_pwd_confirm);
    }

    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:// 完成按钮
                phone = et_login_user.getText().toString();
                String yzm = et_login_yzm.getText().toString();
                // Both entries go through Common.MD5 before they are compared and sent, so the
                // request map holds those results rather than the typed text.
                String pwd = Common.MD5(et_new_pwd.getText().toString());
                String pwd_confirm = Common.MD5(et_new_pwd_confirm.getText()
                        .toString());
                // Accepts 5 to 11 characters inclusive: "1234" is rejected, while an 11-digit
                // number passes. The duration 0 equals Toast.LENGTH_SHORT.
                if (phone.length() < 5 || phone.length() > 11) {
                    Toast.makeText(this,
                            getResources().getString(R.string.phone_num), 0)
                            .show();
                } else if (yzm.length() == 0) {
                    Toast.makeText(this,
                            getResources().getString(R.string.verification), 0)
                            .show();
                } else if (et_new_pwd.getText().toString().length() == 0) {
                    Toast.makeText(this,
                            getResources().getString(R.string.password), 0)
                            .show();
                } else if (!pwd.equals(pwd_confirm)) {
                    // The mismatch is detected on the hashed values; equal typed inputs give equal
                    // results from the same function.
                    Toast.makeText(this,
                            getResources().getString(R.string.inconsistent), 0)
                            .show();
                } else {
                    // 申请密码
                    map.put("phone", phone);
                    map.put("code", yzm);
                    map.put("pwd", pwd);
                    map.put("repwd", pwd_confirm);
                    // The server's answer arrives in onHttpSuccess under the
                    // "AppMember-setForgetPassword" branch.
                    postUtil.Post("AppMember-setForgetPassword", map);
                }
                break;
            case R.id.tv_yzm:// 获取验证码
                phone = et_login_user.getText().toString();
                if (phone.length() < 5 || phone.length() > 11) {
                    Toast.makeText(this,
                            getResources().getString(R.string.phone_num), 0)
                            .show();
                } else {
                    map.put("phone", phone);
                    // Only the phone is needed here; the countdown starts only after the server
                    // reports success.
                    postUtil.Post("AppMember-sendPwdCode", map);
                }
                break;
            case R.id.tv_login:// 登录文本
                Intent intent_login = new Intent(this, LoginActivity.class);
                startActivity(intent_login);
                // finish removes this screen, so going back from the login screen does not return
                // here.
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 倒计时60秒
     */
    class TimeCount extends CountDownTimer {
        // 构造方法
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the button once the countdown ends: clickable again, with its original label
         * and a red background.
         */
        @Override
        public void onFinish() {
            tv_yzm.setClickable(true);
            tv_yzm.setText(R.string.hqyzm);
            tv_yzm.setBackgroundColor(getResources().getColor(R.color.text_red));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button disabled and gray, so another code cannot be requested
            // during the countdown.
            tv_yzm.setClickable(false);
            tv_yzm.setBackgroundColor(getResources().getColor(
                    R.color.text_gray));
            if (Data.language.equals("chinese")) {
                // Integer division floors the seconds: 59500 ms left shows 59.
                tv_yzm.setText("(" + millisUntilFinished / 1000 + ")秒后重试");
            } else {
                tv_yzm.setText("Retry after(" + millisUntilFinished / 1000
                        + ")seconds");
            }
        }

    }

    @Override
    public void onHttpError(int requestCode, int error, String msg) {

    }

    @Override
    public void onHttpSuccess(int requestCode, String result, String Message) {
        Gson gson = new Gson();
        ResultBase resultBase = new ResultBase();
        // Message carries the action name that was given to Post, and it selects how the result
        // JSON is read.
        switch (Message) {
            case "AppMember-sendPwdCode":// 获取验证码
                resultBase = gson.fromJson(result, ResultBase.class);
                // A result of 1 means success; in both cases the server's msg is shown.
                if (resultBase.result == 1) {
                    Toast.makeText(this, resultBase.msg, Toast.LENGTH_SHORT).show();
                    timeCount = null;
                    // 60000 ms in 1000 ms steps gives about sixty ticks; the new timer replaces
                    // any earlier reference.
                    timeCount = new TimeCount(60000, 1000);
                    timeCount.start();
                } else {
                    Toast.makeText(this, resultBase.msg, Toast.LENGTH_SHORT).show();
                }

                break;
            case "AppMember-setForgetPassword":// 忘记密码
                resultBase = gson.fromJson(result, ResultBase.class);
                if (resultBase.result == 1) {
                    Toast.makeText(this, resultBase.msg, Toast.LENGTH_SHORT).show();
                    // After a successful reset, closing returns the user to the previous screen.
                    finish();
                } else {
                    Toast.makeText(this, resultBase.msg, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeCount = null;
    }

}
