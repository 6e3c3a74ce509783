/*
 * Shows the pending-improvement counts of four modules and opens ImproveActionActivity for the
 * module that was tapped. onViewCreated binds the four count views and calls initData, which sends
 * AppHandle-getModNums through GetUtil with the user id, password and language. onHttpSuccess
 * parses the reply with Gson and paints each count. When the opened activity returns RESULT_OK,
 * initData runs again so the counts refresh.
 */
package com.example.xunda.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.activity.ImproveActionActivity;
import com.example.xunda.model.JsonModNumData;
import com.example.xunda.model.JsonModNumInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 跟进行动：各模块待整改数量，点击进入该模块的整改列表，返回后刷新数量
 */
public class ImproveActionFragment extends Fragment implements View.OnClickListener, HttpCallback {
    /**
     * Count views bound in onViewCreated; they stay null until then.
     */
    private TextView tv_aqjc_num;
    private TextView tv_oto_num;
    private TextView tv_ue_num;
    private TextView tv_ngfe_num;

    private void initData() {
        // Builds the request from Data's static u_id, pwd and language: "chinese" sends lang cn,
        // and any other value sends en.
        GetUtil util = new GetUtil(getContext(), this);
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        util.Get("AppHandle-getModNums", map);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_improve_action, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.rl_aqjc).setOnClickListener(this);
        view.findViewById(R.id.rl_oto).setOnClickListener(this);
        view.findViewById(R.id.rl_uebg).setOnClickListener(this);
        view.findViewById(R.id.rl_ngfe).setOnClickListener(this);
        tv_aqjc_num = (TextView) view.findViewById(R.id.tv_aqjc_num);
        tv_oto_num = (TextView) view.findViewById(R.id.tv_oto_num);
        tv_ue_num = (TextView) view.findViewById(R.id.tv_ue_num);
        tv_ngfe_num = (TextView) view.findViewById(R.id.tv_ngfe_num);
        // Runs after the views are bound, because onHttpSuccess writes into them.
        initData();
    }

    @Override
    public void onClick(View view) {
        // Each of the four rows passes its module id (1, 2, 4 or 5) to the same activity.
        Intent intent = new Intent(getActivity(), ImproveActionActivity.class);
        switch (view.getId()) {
            case R.id.rl_aqjc://安全检查
                intent.putExtra("moduleId", "1");
                break;
            case R.id.rl_oto://安全观察
                intent.putExtra("moduleId", "2");
                break;
            case R.id.rl_uebg://UE报告
                intent.putExtra("moduleId", "4");
                break;
            case R.id.rl_ngfe://NGFE
                intent.putExtra("moduleId", "5");
                break;
        }
        // Request code 0 is not checked in onActivityResult; only the result code matters there.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            initData();
        }
    }

    @Override
    public void onHttpSuccess(int requestCode, String result, String url) {
        JsonModNumData jsonModNumData = new Gson().fromJson(result, JsonModNumData.class);
        // Any result other than 1 leaves the counts as they were.
        if (jsonModNumData.result == 1) {
            JsonModNumInfo data = jsonModNumData.getData();
            setNum(tv_aqjc_num, data.getAqjc_nums());
            setNum(tv_oto_num, data.getOto_nums());
            setNum(tv_ue_num, data.getUe_nums());
            setNum(tv_ngfe_num, data.getNgfe_nums());
        }
    }

    /**
     * A count of "0" gets the gray circle, and any other text, such as "3" or null, gets the red
     * one.
     */
    private void setNum(TextView tv, String num) {
        tv.setText(num);
        tv.setBackgroundResource("0".equals(num) ? R.mipmap.gray_circle : R.mipmap.red_circular);
    }

    @Override
    public void onHttpError(int requestCode, int errorCode, String msg) {

    }
}
