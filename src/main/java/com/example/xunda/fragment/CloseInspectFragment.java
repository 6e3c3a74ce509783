/*
 * Shows five counts fetched from the server and opens CloseInspectActivity for the row tapped.
 * onViewCreated loads the saved language into Data.language, binds views and listeners, then sends
 * AppHandle-getCloseNums with the user's credentials. onHttpSuccess writes each count into its
 * badge, red when the value is not "0" and gray otherwise. When the opened activity returns
 * RESULT_OK, the counts are requested again.
 */
package com.example.xunda.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.activity.CloseInspectActivity;
import com.example.xunda.model.JsonModNumData;
import com.example.xunda.model.JsonModNumInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.google.gson.Gson;

import java.util.HashMap;

public class CloseInspectFragment extends Fragment implements View.OnClickListener, HttpCallback {
    //控件初始化
    private RelativeLayout rl_oto; //一次通成功率
    private RelativeLayout rl_aqjc; //安全检查
    private RelativeLayout rl_aqxs; //安全巡视
    private RelativeLayout rl_uebg;//异常变更
    private RelativeLayout rl_ngfe;//非例行作业
    private TextView tv_aqjc_num;
    private TextView tv_aqxs_num;
    private TextView tv_ue_num;
    private TextView tv_ngfe_num;
    private TextView tv_oto_num;

    /**
     * 数据设置
     */
    private void initData(){
        // The request carries u_id and pwd from Data, plus a lang of "cn" when the saved language
        // is "chinese" and "en" for any other value. The reply comes back to onHttpSuccess under
        // the same action name.
        GetUtil util = new GetUtil(getContext(),this);
        HashMap<String,String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd",Data.pwd);
        if(Data.language.equals("chinese")){
            map.put("lang","cn");
        }else {
            map.put("lang","en");
        }
        util.Get("AppHandle-getCloseNums", map);
    }

    /**
     * 事件设置
     */
    private void initEvent(){
        rl_oto.setOnClickListener(this);
        rl_aqjc.setOnClickListener(this);
        rl_aqxs.setOnClickListener(this);
        rl_uebg.setOnClickListener(this);
        rl_ngfe.setOnClickListener(this);
    }

    /**
     * 控件初始化
     * @param view
     */
    private void initUI(View view){
        //控件初始化
        rl_oto = (RelativeLayout) view.findViewById(R.id.rl_oto);
        rl_aqjc = (RelativeLayout) view.findViewById(R.id.rl_aqjc);
        rl_aqxs = (RelativeLayout) view.findViewById(R.id.rl_aqxs);
        rl_uebg = (RelativeLayout) view.findViewById(R.id.rl_uebg);
        rl_ngfe = (RelativeLayout) view.findViewById(R.id.rl_ngfe);
        tv_aqjc_num = (TextView) view.findViewById(R.id.tv_aqjc_num);
        tv_aqxs_num = (TextView) view.findViewById(R.id.tv_aqxs_num);
        tv_ue_num = (TextView) view.findViewById(R.id.tv_ue_num);
        tv_ngfe_num = (TextView) view.findViewById(R.id.tv_ngfe_num);
        tv_oto_num = (TextView) view.findViewById(R.id.tv_oto_num);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload; any other result keeps the counts already shown.
        if(resultCode == Activity.RESULT_OK){
            initData();
        }
    }

    @Override
    public void onClick(View view) {
        // Rows map to moduleId extras: aqjc to "1", oto to "2", uebg to "4" and ngfe to "5".
        Intent intent = new Intent(getActivity(),CloseInspectActivity.class);
        // rl_aqxs has a listener but no case here, so it opens CloseInspectActivity without a
        // moduleId extra, which shows an empty list.
        switch (view.getId()){
            case R.id.rl_aqjc://安全检查
                intent.putExtra("moduleId","1");
                break;
            case R.id.rl_oto://一次通成功率
                intent.putExtra("moduleId","2");
                break;
            case R.id.rl_uebg://异常变更
                intent.putExtra("moduleId","4");
                break;
            case R.id.rl_ngfe://非例行作业
                intent.putExtra("moduleId","5");
                break;
        }
        // Started for a result so that onActivityResult can reload the counts once the activity
        // finishes.
        startActivityForResult(intent,0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_close_inspect, container, false);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //获取保存的语言选择
        SharedPreferences sp = getActivity().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
        Data.language = sp.getString("Language", "");
        initUI(view);
        initEvent();
        initData();
    }

    @Override
    public void onHttpSuccess(int requestCode, String result, String url) {
        Gson gson = new Gson();
        switch (url){
            case "AppHandle-getCloseNums":
                JsonModNumData jsonModNumData = gson.fromJson(result,JsonModNumData.class);
                // Views change only when result is 1; any other value leaves the previous counts
                // on screen.
                if (jsonModNumData.result == 1){
                    JsonModNumInfo data  = jsonModNumData.getData();
                    // The comparison is on the string, so "0" gives a gray badge and a value such
                    // as "3" gives a red one.
                    if(!data.getAqjc_nums().equals("0")){
                        tv_aqjc_num.setBackgroundResource(R.mipmap.red_circular);
                    }else {
                        tv_aqjc_num.setBackgroundResource(R.mipmap.gray_circle);
                    }
                    if(!data.getAqxs_nums().equals("0")){
                        tv_aqxs_num.setBackgroundResource(R.mipmap.red_circular);
                    }else {
                        tv_aqxs_num.setBackgroundResource(R.mipmap.gray_circle);
                    }
                    if(!data.getUe_nums().equals("0")){
                        tv_ue_num.setBackgroundResource(R.mipmap.red_circular);
                    }else {
                        tv_ue_num.setBackgroundResource(R.mipmap.gray_circle);
                    }
                    if(!data.getNgfe_nums().equals("0")){
                        tv_ngfe_num.setBackgroundResource(R.mipmap.red_circular);
                    }else {
                        tv_ngfe_num.setBackgroundResource(R.mipmap.gray_circle);
                    }
                    if(!data.getOto_nums().equals("0")){
                        tv_oto_num.setBackgroundResource(R.mipmap.red_circular);
                    }else {
                        tv_oto_num.setBackgroundResource(R.mipmap.gray_circle);
                    }
                    // The texts are set after the backgrounds, using the same getters.
                    tv_aqjc_num.setText(data.getAqjc_nums());
                    tv_aqxs_num.setText(data.getAqxs_nums());
                    tv_ue_num.setText(data.getUe_nums());
                    tv_ngfe_num.setText(data.getNgfe_nums());
                    tv_oto_num.setText(data.getOto_nums());
                }
                break;
        }
    }

    @Override
    public void onHttpError(int requestCode, int errorCode, String msg) {

    }
}
