/*
 * Signs the user in. It applies the saved language, fills in the last user name, and checks both
 * fields when the login button is pressed. It then posts the user name, the Common.MD5 form of the
 * password, the registration id and a language code to "AppMember-login". The reply reaches
 * onHttpSuccess, which on result 1 fills the shared Data fields, saves the session in the
 * "UserInfo" preferences and replaces this screen with MainActivityAZ. The forgot-password link
 * opens FindPasswordActivity.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.XundaApplication;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.PostUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Locale;

/*
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, HttpCallback {

    private EditText et_login_user, et_login_pwd;
    private SharedPreferences sp;
    /**
     * These hold the values from the last login attempt, so onHttpSuccess saves the same name and
     * hashed password that were sent.
     */
    private String uname, pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Data.language = sp.getString("Language", "chinese");
        Configuration config = getResources().getConfiguration();
        // Any saved value other than "english", including the default "chinese", selects
        // simplified Chinese. The resources are updated before setContentView so the layout
        // inflates with strings in the chosen locale.
        config.locale = "english".equals(Data.language) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_login);

        et_login_user = (EditText) findViewById(R.id.et_login_user);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        et_login_user.setText(sp.getString("uname", ""));
        Button btn_login = (Button) findViewById(R.id.btn_login);
        TextView tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        btn_login.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                uname = et_login_user.getText().toString().trim();
                if (uname.isEmpty()) {
                    Toast.makeText(this, R.string.login_user_hint, Toast.LENGTH_SHORT).show();
                } else if (et_login_pwd.getText().length() == 0) {
                    Toast.makeText(this, R.string.login_pwd_hint, Toast.LENGTH_SHORT).show();
                } else {
                    pwd = Common.MD5(et_login_pwd.getText().toString());
                    HashMap<String, String> map = new HashMap<>();
                    map.put("uname", uname);
                    map.put("pwd", pwd);
                    // A saved "regId" takes priority; the application's registration id is used
                    // only when none is stored.
                    map.put("regId", sp.getString("regId", XundaApplication.getRegistrationId()));
                    // Only "chinese" maps to "cn"; every other language value is sent as "en".
                    map.put("lang", Data.language.equals("chinese") ? "cn" : "en");
                    new PostUtil(this, this).Post("AppMember-login", map);
                }
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
        }
    }

    @Override
    public void onHttpSuccess(int requestCode, String result, String action) {
        JsonObject reply = new JsonParser().parse(result).getAsJsonObject();
        // Any result other than 1 shows the server's msg and leaves the user on this screen.
        if (reply.get("result").getAsInt() != 1) {
            Toast.makeText(this, reply.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
            return;
        }
        // data: 人员信息（JsonStaffInfo 的字段）及用户类型 Ty
        JsonObject user = reply.getAsJsonObject("data");
        Data.staffInfo = new Gson().fromJson(user, JsonStaffInfo.class);
        Data.uname = uname;
        Data.pwd = pwd;
        Data.u_id = Data.staffInfo.Id;
        // MainActivityAZ reads these stored values back on start. "pwdischanged" is reset to "0"
        // on every successful login.
        sp.edit().putString("uname", uname)
                .putString("pwd", pwd)
                .putString("u_id", Data.u_id)
                .putString("staffInfo", new Gson().toJson(Data.staffInfo))
                .putString("u_ty", user.get("Ty").getAsString())
                .putString("pwdischanged", "0")
                .apply();
        startActivity(new Intent(this, MainActivityAZ.class));
        // Finishing removes the login screen from the back stack, so Back from the home screen
        // does not return here.
        finish();
    }

    @Override
    public void onHttpError(int requestCode, int error, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
