/*
 * Shows a paged training list that the user can pull down to reload or pull up to extend.
 * inLoadData sends a GET for the current page. onHttpSuccess then either replaces or appends to
 * alllist and rebuilds the adapter. page is the shared state that both pull handlers change before
 * they call inLoadData. Tapping a row opens its training file either in the video screen or
 * through a view intent, depending on its type.
 */
package com.example.xunda.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.TrainAdapter;
import com.example.xunda.model.TrainData;
import com.example.xunda.model.TrainInfo;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.widget.PullToRefreshBase;
import com.example.xunda.widget.PullToRefreshListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrainingActivity extends BaseActivity implements HttpCallback {
    /**
     * Backing list for the adapter; the first page replaces it and later pages grow it.
     */
    private List<TrainInfo> alllist = new ArrayList<>();
    private PullToRefreshListView lv_list;
    /**
     * One-based page number sent to the server; pull-down resets it to 1, and pull-up adds 1
     * before each request.
     */
    private int page = 1;

    //获取数据
    private void inLoadData() {
        GetUtil getUtil = new GetUtil(this, this);
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        map.put("page", String.valueOf(page));
        map.put("pagesize", "20");
        // Any language setting other than "chinese" is sent as "en".
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        getUtil.Get("AppMember-getTrainList", map);
    }

    //初始化界面控件
    private void initUI() {
        ((LinearLayout) findViewById(R.id.ll_title_go_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.train);
        lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);

        // BOTH enables the pull-down and pull-up gestures, which are routed to the two callbacks
        // below.
        lv_list.setMode(PullToRefreshBase.Mode.BOTH);
        lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                inLoadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = page + 1;
                inLoadData();
            }
        });
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (alllist != null) {
                    // The row id l is used as the index into alllist. Type 1 opens the in-app
                    // video screen, type 2 hands the address to whatever app handles ACTION_VIEW,
                    // and any other type does nothing.
                    if (alllist.get((int) l).getTy() == 1) {
                        Intent intent = new Intent(TrainingActivity.this, VideoActivity.class);
                        // The training path is appended to Common.imgUri to build the address that
                        // is passed on.
                        intent.putExtra("path", Common.imgUri + alllist.get((int) l).getTraining());
                        startActivity(intent);
                    } else if (alllist.get((int) l).getTy() == 2) {
                        Uri uri = Uri.parse(Common.imgUri + alllist.get((int) l).getTraining());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_notice);
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // The language is loaded before the first request, so inLoadData sends the matching lang
        // parameter.
        Data.language = sp.getString("Language", "chinese");
        initUI();
        inLoadData();
    }

    @Override
    public void onHttpError(int taskId, int statusCode, String strMsg) {
        // Stops the refresh indicator so the list can be pulled again; the items and the page
        // number stay as they were.
        lv_list.onRefreshComplete();
    }

    @Override
    public void onHttpSuccess(int taskId, String result, String url) {
        TrainData datas = new Gson().fromJson(result, TrainData.class);
        ArrayList<TrainInfo> list = datas.getData();
        // A result other than 1, or a missing data list, leaves the shown list unchanged.
        if (datas.result == 1 && list != null) {
            if (page == 1) {
                // Page 1 clears the old items and takes the new list itself as alllist, so a
                // reload shows only fresh rows.
                alllist.clear();
                alllist = list;
                TrainAdapter adapter = new TrainAdapter(TrainingActivity.this, alllist);
                lv_list.setAdapter(adapter);
            } else {
                // Later pages are appended, and a new adapter over the whole list is set.
                alllist.addAll(list);
                TrainAdapter adapter = new TrainAdapter(TrainingActivity.this, alllist);
                lv_list.setAdapter(adapter);
            }
        }
        // Placed after both branches, so the pull indicator is stopped for rejected responses as
        // well.
        lv_list.onRefreshComplete();
    }
}
