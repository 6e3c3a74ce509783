/*
 * Shows the installed app's version name under a localized title, with a back button that only
 * closes the screen.
 */
package com.example.xunda.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.xunda.R;

/**
 * 版本信息
 */
public class VersionInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_info);
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.version_info);
        try {
            // Looks up this app's own package; if the lookup fails, the exception is only printed
            // and tv_version keeps whatever text the layout gives it.
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version_name, name));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
