/*
 * Fills the personal center screen from Data.staffInfo. That object must already be set before
 * this screen opens, because its fields are read without a null check. Each field goes into its
 * own text view, and the ID number is shown through Common.HideID.
 */
package com.example.xunda.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.xunda.R;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;

/**
 * 个人中心：当前用户信息
 */
public class PersonalCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.my_center);
        JsonStaffInfo info = Data.staffInfo;
        // Prefers Face and falls back to Avatar when Face is null or empty.
        String face = !TextUtils.isEmpty(info.Face) ? info.Face : info.Avatar;
        // With neither value set, no image load is made and iv_head is left as it is. Otherwise
        // the stored value is appended to Common.imgUri to form the load address.
        if (!TextUtils.isEmpty(face)) {
            Glide.with(this).load(Common.imgUri + face).into((ImageView) findViewById(R.id.iv_head));
        }
        ((TextView) findViewById(R.id.tv_name)).setText(info.Tname);
        ((TextView) findViewById(R.id.tv_no)).setText(info.No);
        ((TextView) findViewById(R.id.tv_company)).setText(info.Company);
        ((TextView) findViewById(R.id.tv_position)).setText(info.Position);
        ((TextView) findViewById(R.id.tv_phone)).setText(info.Phone);
        ((TextView) findViewById(R.id.tv_idc)).setText(Common.HideID(info.Idc));
        ((TextView) findViewById(R.id.tv_area)).setText(info.Area);
    }
}
