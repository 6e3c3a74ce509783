/*
 * Language settings screen. It marks the stored choice, and on a pick saves it to the UserInfo
 * preferences and to Data.language. It then restarts the app at MainActivityAZ in a cleared task.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.uitls.Data;

/**
 * 语言设置：保存 Language 并以新语言重新打开首页
 */
public class SettingsLanguageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_language);
        findViewById(R.id.ll_title_go_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.settings_language);
        // Any value other than "english", including no stored value, counts as Chinese.
        boolean english = "english".equals(getSharedPreferences("UserInfo", MODE_PRIVATE).getString("Language", "chinese"));
        ((ImageView) findViewById(R.id.iv_chinese)).setImageResource(english ? R.mipmap.no_selected : R.mipmap.selected);
        ((ImageView) findViewById(R.id.iv_english)).setImageResource(english ? R.mipmap.selected : R.mipmap.no_selected);
        findViewById(R.id.rl_chinese).setOnClickListener(this);
        findViewById(R.id.rl_english).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_chinese:
                setLanguage("chinese");
                break;
            case R.id.rl_english:
                setLanguage("english");
                break;
        }
        // Runs for every click. The title back closes without changing anything, and a pick closes
        // after the restart has been launched.
        finish();
    }

    private void setLanguage(String language) {
        // apply() writes in the background. Data.language is set as well, so code reading it sees
        // the change without reloading preferences.
        getSharedPreferences("UserInfo", MODE_PRIVATE).edit().putString("Language", language).apply();
        Data.language = language;
        Intent intent = new Intent(this, MainActivityAZ.class);
        // NEW_TASK with CLEAR_TASK clears the existing task, so no screen from before the switch
        // stays on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
