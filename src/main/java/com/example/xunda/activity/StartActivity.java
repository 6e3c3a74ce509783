/*
 * Shows the start screen in Chinese or English and routes the user onward. onCreate first loads
 * the saved login fields from the "UserInfo" preferences into the static Data holder, which other
 * screens read later. initUI then picks the language sections to show, and initEvent wires the
 * four buttons. Pressing a confirm button opens MainActivityAZ when saved credentials are usable,
 * or LoginActivity when they are not. Pressing an exit button just closes the screen.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.uitls.Data;
import com.google.gson.Gson;

public class StartActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences sp;

    private Button btn_ok, btn_out, btn_ok_en, btn_out_en;


    private String language;

    private Resources resources;

    private Configuration configuration;

    private DisplayMetrics displayMetrics;

    private String pwdischanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);


        resources = getResources();
        configuration = resources.getConfiguration();
        displayMetrics = resources.getDisplayMetrics();

        // All values below come from the same private "UserInfo" file that TrainActivity and
        // StatisticsActivity read too.
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // When no staff info was ever saved, Gson parses the empty default and returns null, so
        // Data.staffInfo can be null after this line.
        Data.staffInfo = new Gson().fromJson(sp.getString("staffInfo", ""), JsonStaffInfo.class);
        // An empty string here means no language was chosen yet; initUI turns it into "chinese"
        // and saves it.
        language = sp.getString("Language", "");
        Data.uname = sp.getString("uname", "");
        Data.u_id = sp.getString("u_id", "");
        Data.pwd = sp.getString("pwd", "");
        // Defaults to "0". Only the exact value "1" forces the user back to the login screen.
        pwdischanged = sp.getString("pwdischanged", "0");

        // initUI must run before initEvent, because initEvent attaches listeners to the buttons
        // that initUI looks up.
        initUI();
        initEvent();
    }

    private void initEvent() {
        btn_ok.setOnClickListener(this);
        btn_out.setOnClickListener(this);
        btn_ok_en.setOnClickListener(this);
        btn_out_en.setOnClickListener(this);
    }

    private void initUI() {
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_out = (Button) findViewById(R.id.btn_out);

        btn_ok_en = (Button) findViewById(R.id.btn_ok_en);
        btn_out_en = (Button) findViewById(R.id.btn_out_en);

        TextView tv_aqjs = (TextView) findViewById(R.id.tv_aqjs);
        TextView tv_aqjs_en = (TextView) findViewById(R.id.tv_aqjs_en);

        LinearLayout ll_warning_chinese = (LinearLayout) findViewById(R.id.ll_warning_chinese);
        LinearLayout ll_warning_english = (LinearLayout) findViewById(R.id.ll_warning_english);

        RelativeLayout rl_chinese = (RelativeLayout) findViewById(R.id.rl_chinese);
        RelativeLayout rl_english = (RelativeLayout) findViewById(R.id.rl_english);

        //未选择语言时默认中文并保存
        if (language.isEmpty()) {
            language = "chinese";
            // apply() writes the preference asynchronously. Data.language is still set at the end
            // of this method, so screens opened right away do not depend on the write finishing.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("Language", language);
            editor.apply();

            tv_aqjs.setVisibility(View.VISIBLE);
            tv_aqjs_en.setVisibility(View.GONE);

            ll_warning_chinese.setVisibility(View.VISIBLE);
            ll_warning_english.setVisibility(View.GONE);

            rl_chinese.setVisibility(View.VISIBLE);
            rl_english.setVisibility(View.GONE);

        } else if ("chinese".equals(language)) {

            tv_aqjs.setVisibility(View.VISIBLE);
            tv_aqjs_en.setVisibility(View.GONE);

            ll_warning_chinese.setVisibility(View.VISIBLE);
            ll_warning_english.setVisibility(View.GONE);

            rl_chinese.setVisibility(View.VISIBLE);
            rl_english.setVisibility(View.GONE);


        } else {

            tv_aqjs.setVisibility(View.GONE);
            tv_aqjs_en.setVisibility(View.VISIBLE);

            ll_warning_chinese.setVisibility(View.GONE);
            ll_warning_english.setVisibility(View.VISIBLE);

            rl_chinese.setVisibility(View.GONE);
            rl_english.setVisibility(View.VISIBLE);
        }

        // Later screens decide the lang parameter by comparing Data.language with "chinese", so
        // this must hold the resolved value and not the empty default.
        Data.language = language;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 中文界面
            case R.id.btn_ok:
            // Skips login only if both saved name and password are non-empty and the password was
            // not flagged as changed. Example: uname "a", pwd "b", pwdischanged "1" goes to
            // LoginActivity.
            if (!Data.uname.isEmpty() && !Data.pwd.isEmpty() && !pwdischanged.equals("1")) {
                Intent intent = new Intent(this, MainActivityAZ.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            // Finishing here removes the start screen from the back stack, so Back from the next
            // screen does not return to it.
            finish();
            break;
            // 英文界面
            case R.id.btn_ok_en:
            if (!Data.uname.isEmpty() && !Data.pwd.isEmpty() && !pwdischanged.equals("1")) {
                Intent intent = new Intent(this, MainActivityAZ.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            finish();
            break;

            case R.id.btn_out:
            finish();
            break;
            case R.id.btn_out_en:
            finish();
            break;

        }
    }


}
