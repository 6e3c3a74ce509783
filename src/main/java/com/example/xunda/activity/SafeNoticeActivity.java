/*
 * Shows a paged list of notices fetched from "AppMember-getNoticeList" and filtered by the text in
 * the search box. The page field holds the page being loaded: pulling down or changing the search
 * text resets it to 1, and pulling up increments it. A successful reply for page 1 replaces the
 * list and later pages are appended to it. A failed or rejected reply moves page back by one,
 * never below 1. The saved language is copied into Data.language before the first load, because
 * inLoadData uses it to choose the lang parameter.
 */
package com.example.xunda.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.SafeNoticeAdapter;
import com.example.xunda.model.JsonNoticeData;
import com.example.xunda.model.JsonNoticeInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NoProgressPostUtil;
import com.example.xunda.widget.PullToRefreshBase;
import com.example.xunda.widget.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通知
 * */
public class SafeNoticeActivity extends BaseActivity implements HttpCallback{

    private PullToRefreshListView lv_list;
    private EditText etSearch;
    /** 为了控制页数用的*/
    private int page = 1;
    /** 所有数据的集合*/
    private List<JsonNoticeInfo> alllist = new ArrayList<JsonNoticeInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_notice);

        // This must run before inLoadData below, which reads Data.language to choose between "cn"
        // and "en".
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        Data.language = sp.getString("Language", "chinese");

        initUI();
        inLoadData();
    }

    private void initUI(){
        LinearLayout ll_failure = (LinearLayout)findViewById(R.id.ll_title_go_back);
        ll_failure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv_order = (TextView)findViewById(R.id.tv_title_name);
        tv_order.setText(R.string.notice);

        etSearch = (EditText)findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit resets to page 1 and posts a new request. Replies to earlier
                // requests, sent for a different search text, are then dropped in inLoadData.
                page = 1;
                //让listview重新加载数据
                inLoadData();
            }
        });


        lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
        //下拉刷新，上拉加载更多
        lv_list.setMode(PullToRefreshBase.Mode.BOTH);
        // OnRefreshListener2 has separate callbacks for pulling down and pulling up, and Mode.BOTH
        // enables both gestures.
        lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //初始化为第一页
                page = 1;
                //让listview重新加载数据
                inLoadData();
            }

            // page is incremented before the request is sent. If the request fails, both reply
            // handlers decrement it, so the next pull asks for the same page again. Example: page
            // 2 is loaded, pulling up asks for 3, and the request fails, so page returns to 2 and
            // the next pull asks for 3 again.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //页数加1
                page++;
                //让listview重新加载数据
                inLoadData();
            }
        });
    }

    /**
     * Each call posts a new request with the current page and search text; pages hold 20 items,
     * and any language other than "chinese" sends "en". Its reply is applied with the page it
     * asked for, and dropped once the search text has changed since.
     */
    private void inLoadData() {
        // The page and search text are captured because page can change again before this reply
        // arrives.
        final int asked = page;
        final String title = etSearch.getText().toString().trim();
        NoProgressPostUtil p = new NoProgressPostUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestCode, String response, String tag) {
                if (title.equals(etSearch.getText().toString().trim())) {
                    // page is restored to the page this request asked for, so that the page == 1
                    // test in onHttpSuccess decides replace or append for the right request.
                    // Example: page 1 is requested, then page 2; the page 1 reply sets page to 1
                    // and replaces the list, and the page 2 reply sets it to 2 and appends.
                    page = asked;
                    SafeNoticeActivity.this.onHttpSuccess(requestCode, response, tag);
                }
            }

            @Override
            public void onHttpError(int requestCode, int responseCode, String tag) {
                if (title.equals(etSearch.getText().toString().trim())) {
                    page = asked;
                    SafeNoticeActivity.this.onHttpError(requestCode, responseCode, tag);
                }
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        map.put("title", title);
        map.put("page", String.valueOf(page));
        // The page size is fixed at 20, and page numbers start at 1.
        map.put("pagesize", "20");
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        }else{
            map.put("lang", "en");
        }
        p.Post("AppMember-getNoticeList", map);
    }

    @Override
    public void onHttpSuccess(int requestCode, String response, String tag) {
        // The response is parsed before result is checked; a body that is empty, fails to parse
        // or reports failure ends the refresh without changing the list.
        JsonNoticeData safeNoticeInfo;
        try {
            safeNoticeInfo = new Gson().fromJson(response, JsonNoticeData.class);
        } catch (JsonParseException e) {
            safeNoticeInfo = null;
        }
        // On rejection page is decremented only above 1, which undoes the increment from a pull-up
        // without pushing page below 1.
        if (safeNoticeInfo == null || safeNoticeInfo.result != 1) {
            if (page > 1) {
                page--;
            }
            lv_list.onRefreshComplete();
            return;
        }
        List<JsonNoticeInfo> list = safeNoticeInfo.getData();
        if(safeNoticeInfo.result==1){

            if(list==null){
                list = new ArrayList<JsonNoticeInfo>();
            }

            // On page 1 the list from the reply becomes alllist, and later pages are appended to
            // that same list object.
            if (page == 1) { //第一页，替换之前的数据
                alllist.clear();
                alllist = list;
            } else { //两页或者两页以上，每次新获取的数据与之前获取的数据合并
                alllist.addAll(list);
            }
            // A new adapter over alllist is set after every successful load.
            SafeNoticeAdapter adapter = new SafeNoticeAdapter(SafeNoticeActivity.this,alllist);
            lv_list.setAdapter(adapter);
        }
        //关闭刷新动画
        lv_list.onRefreshComplete();
    }

    @Override
    public void onHttpError(int requestCode, int responseCode, String tag) {
        // Undoes a pull-up's increment, so a failed page is requested again on the next pull; page
        // 1 stays 1.
        if (page > 1) {
            page--;
        }
        //刷新失败，关闭刷新动画
        lv_list.onRefreshComplete();
    }
}
