/*
 * Shows a four-page pager of fragments under a tab row, with a sliding cursor below the tabs and
 * badge views that are refreshed from the server. onCreate finds the views, wires the tab clicks,
 * attaches the fragments and sizes the cursor. Each onResume then sends three GET requests, and
 * their callbacks show or hide tv_point_1, tv_point_2 and tv_point_4. Tab clicks and swipes both
 * end in MyOnPageChangeListener, which slides the cursor from the previous page's slot to the new
 * one, recolors the labels and records the page in currIndex. The title back button and the
 * hardware back key both return to MainActivityAZ.
 */
package com.example.xunda.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.MyFragmentAdapter;
import com.example.xunda.fragment.CloseInspectFragment;
import com.example.xunda.fragment.ExamFragment;
import com.example.xunda.fragment.ImproveActionFragment;
import com.example.xunda.fragment.NoImproveFragment;
import com.example.xunda.model.ExamListInfo;
import com.example.xunda.model.HttpResponse;
import com.example.xunda.model.JsonModNumData;
import com.example.xunda.model.JsonModNumInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.SystemBarTintManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 未处理隐患的Activity
 *
 */
public class NoTreatmentActivity extends BaseActivity {
    private TextView tv_gjxd, tv_jcgb, tv_dws, tv_dcl, tv_point_1, tv_point_2, tv_point_4;
    private ViewPager mViewPager;
    /**
     * X position the cursor starts from when leaving page 0; it is reset to 0, the left edge of
     * the first tab.
     */
    private int offset = 0;
    /**
     * Page the cursor currently sits under; it starts at 0 to match setCurrentItem(0) in
     * initViewPager.
     */
    private int currIndex = 0;
    /**
     * Left edges, in pixels, of tab slots 1, 2 and 3; InitImageView sets them and onPageSelected
     * uses them as animation endpoints.
     */
    private int position_one, position_two, position_three;
    private ImageView cursor;

    /**
     * @Description 滑动动画初始化
     */
    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each of the four tabs gets a quarter of the screen width. For example, 1080 px gives a
        // 270 px cursor and slot edges at 270, 540 and 810; integer division drops any remainder,
        // so 1083 px gives the same values.
        int screenW = dm.widthPixels;
        int current = screenW / 4;
        setBmpW(cursor, current);
        offset = 0;
        position_one = screenW / 4;
        position_two = position_one * 2;
        position_three = position_one * 3;
    }

    /**
     * Shows tv_point_4 only when the first page of the user's exam list (up to 10 entries) comes
     * back non-empty with result 1; a failed request leaves the badge as it was.
     */
    private void getExam() {
        GetUtil httpUtils = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpError(int errorNo, int failCount, String data) {

            }

            @Override
            public void onHttpSuccess(int sucNo, String result, String data) {
                HttpResponse<ArrayList<ExamListInfo>> Response = new Gson().fromJson(result, new TypeToken<HttpResponse<ArrayList<ExamListInfo>>>() {
                }.getType());
                ArrayList<ExamListInfo> ExamLists = Response.getData();
                // A result other than 1, or a null or empty list, hides the badge.
                if (Response.getResult() == 1) {
                    if (ExamLists != null && ExamLists.size() > 0) {
                        tv_point_4.setVisibility(View.VISIBLE);
                    } else {
                        tv_point_4.setVisibility(View.GONE);
                    }
                } else {
                    tv_point_4.setVisibility(View.GONE);
                }
            }
        });
        // Every request sends the stored user id and password, and sends lang "cn" only when
        // Data.language is exactly "chinese"; any other value sends "en".
        HashMap map = new HashMap();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        map.put("page", String.valueOf(1));
        map.put("pagesize", "10");
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        httpUtils.Get("AppExam-getMyExamList", map);
    }

    /**
     * @Description 共用一份接口获取未处理隐患几个模块数据
     */
    private void initData() {
        // Drives tv_point_1 from the AppHandle-getModNums counts; when the request fails the
        // callback does nothing, so the badge keeps its last state.
        GetUtil httpUtils = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpError(int errorNo, int failCount, String data) {

            }

            @Override
            public void onHttpSuccess(int sucNo, String result, String data) {
                JsonModNumData json = new Gson().fromJson(result, JsonModNumData.class);
                if (json.result == 1) {
                    JsonModNumInfo information = json.getData();
                    //安全检查/整改
                    int AQJC_NUMS = Integer.valueOf(information.getAqjc_nums()) + Integer.valueOf(information.getAqxs_nums())
                            + Integer.valueOf(information.getNgfe_nums()) + Integer.valueOf(information.getUe_nums());
                    // The counts arrive as strings and are parsed with Integer.valueOf, so each
                    // must be decimal integer text. For example, four counts of 0, 2, 0, 0 plus an
                    // xsgc count of 1 sum to 3, and the badge is shown.
                    if (AQJC_NUMS + Integer.valueOf(information.getXsgc_nums()) > 0) {
                        tv_point_1.setVisibility(View.VISIBLE);
                    } else {
                        tv_point_1.setVisibility(View.GONE);
                    }

                }
            }
        });
        HashMap map = new HashMap();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        httpUtils.Get("AppHandle-getModNums", map);
    }

    /**
     * Tab labels map to pages 0 to 3 in the order the fragments are added in initViewPager.
     */
    private void initEvent() {
        tv_gjxd.setOnClickListener(new MyOnClickListener(0));
        tv_jcgb.setOnClickListener(new MyOnClickListener(1));
        tv_dws.setOnClickListener(new MyOnClickListener(2));
        tv_dcl.setOnClickListener(new MyOnClickListener(3));
    }

    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoTreatmentActivity.this, MainActivityAZ.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.dcl);

        tv_gjxd = (TextView) findViewById(R.id.tv_gjxd);
        tv_jcgb = (TextView) findViewById(R.id.tv_jcgb);
        tv_dws = (TextView) findViewById(R.id.tv_dws);
        tv_dcl = (TextView) findViewById(R.id.tv_dcl);
        tv_point_1 = (TextView) findViewById(R.id.tv_point_1);
        tv_point_2 = (TextView) findViewById(R.id.tv_point_2);
        tv_point_4 = (TextView) findViewById(R.id.tv_point_4);
    }

    /**
     * The position of each fragment in arrayList is its page index, which is also the index used
     * by the tab listeners and by onPageSelected.
     */
    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.vPager);
        ArrayList<Fragment> arrayList = new ArrayList<>();
        ImproveActionFragment improveActionFragment = new ImproveActionFragment();
        CloseInspectFragment closeInspectFragment = new CloseInspectFragment();
        NoImproveFragment noImproveFragment = new NoImproveFragment();
        ExamFragment examFragment = new ExamFragment();
        arrayList.add(improveActionFragment);
        arrayList.add(closeInspectFragment);
        arrayList.add(noImproveFragment);
        arrayList.add(examFragment);
        MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager(), arrayList);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * @Description 获取未处理模块下不符合项数据
     */
    private void initshow() {
        GetUtil httpUtils = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpError(int errorNo, int failCount, String data) {

            }

            @Override
            public void onHttpSuccess(int sucNo, String result, String data) {
                JsonModNumData json = new Gson().fromJson(result, JsonModNumData.class);
                if (json.result == 1) {
                    JsonModNumInfo information = json.getData();
                    //安全检查/整改
                    int AQJC_NUMS = Integer.valueOf(information.getAqjc_nums()) + Integer.valueOf(information.getAqxs_nums())
                            + Integer.valueOf(information.getNgfe_nums()) + Integer.valueOf(information.getUe_nums());
                    if (AQJC_NUMS > 0) {
                        tv_point_2.setVisibility(View.VISIBLE);
                    } else {
                        tv_point_2.setVisibility(View.GONE);
                    }
                }
            }
        });
        HashMap map = new HashMap();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        httpUtils.Get("AppHandle-getCloseNums", map);
    }

    /**
     * Sets all four labels back to black before onPageSelected colors the newly selected one blue.
     */
    private void resetTextViewTextColor() {
        tv_gjxd.setTextColor(getResources().getColor(R.color.text_black));
        tv_jcgb.setTextColor(getResources().getColor(R.color.text_black));
        tv_dws.setTextColor(getResources().getColor(R.color.text_black));
        tv_dcl.setTextColor(getResources().getColor(R.color.text_black));
    }

    /**
     * Changes only the view's width and keeps its other layout parameters.
     */
    private void setBmpW(ImageView imageView, int bmpW) {
        ViewGroup.LayoutParams para = imageView.getLayoutParams();
        para.width = bmpW;
        imageView.setLayoutParams(para);
    }

    /**
     * 设置沉浸状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves the other window flags
        // unchanged.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_treatment);
        // KitKat is API 19, so this check matches the @TargetApi on setTranslucentStatus; the tint
        // manager paints black behind the now translucent status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.black);
        }
        initUI();
        initEvent();
        initViewPager();
        // Must run before setCurrentItem(2) below, because that call fires onPageSelected, which
        // reads position_two and cursor.
        InitImageView();
        // An "index" extra of 2 opens the third page directly; any other value, or no extra (-1),
        // stays on page 0.
        int index = getIntent().getIntExtra("index", -1);
        if (index == 2) {
            mViewPager.setCurrentItem(2);
        }
    }

    /**
     * @description 重写后退键，返回主页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check makes a held key trigger the navigation once.
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivityAZ instead of stacking a new
        // one.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent = new Intent(NoTreatmentActivity.this, MainActivityAZ.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        // Keys other than back are reported as not handled.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the three badges are requested again each
        // time.
        initData();
        // initshow uses a separate endpoint from initData, so tv_point_2 and tv_point_1 can
        // differ.
        initshow();
        getExam();
    }

    /**
     * Jumps the pager to a fixed page. The resulting page change goes through
     * MyOnPageChangeListener, so clicks and swipes move the cursor the same way.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            Animation animation = null;
            // Each case slides from the slot of currIndex to the slot of page i. For example,
            // going from page 3 to page 1 with a 1080 px screen translates from 810 to 270.
            // Because the cursor's layout stays at x 0, both values are absolute offsets.
            switch (i) {
                case 0:
                    //从1页切换到0页
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                        resetTextViewTextColor();
                        tv_gjxd.setTextColor(getResources().getColor(R.color.blue));
                    } else if (currIndex == 2) {
                        //2页切换到0页
                        animation = new TranslateAnimation(position_two, 0, 0, 0);
                        resetTextViewTextColor();
                        tv_gjxd.setTextColor(getResources().getColor(R.color.blue));
                    } else if (currIndex == 3) {
                        //3页到0页
                        animation = new TranslateAnimation(position_three, 0, 0, 0);
                        resetTextViewTextColor();
                        tv_gjxd.setTextColor(getResources().getColor(R.color.blue));
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        //0页到1页
                        animation = new TranslateAnimation(offset, position_one, 0, 0);
                        resetTextViewTextColor();
                        tv_jcgb.setTextColor(getResources().getColor(R.color.blue));
                    } else if (currIndex == 2) {
                        //2页到1页
                        animation = new TranslateAnimation(position_two, position_one, 0, 0);
                        resetTextViewTextColor();
                        tv_jcgb.setTextColor(getResources().getColor(R.color.blue));
                    } else if (currIndex == 3) {
                        //3页到1页
                        animation = new TranslateAnimation(position_three, position_one, 0, 0);
                        resetTextViewTextColor();
                        tv_jcgb.setTextColor(getResources().getColor(R.color.blue));
                    }
                    break;
                case 2:
                    if (currIndex == 0) {
                        //0到2
                        animation = new TranslateAnimation(offset, position_two, 0, 0);
                        resetTextViewTextColor();
                        tv_dws.setTextColor(getResources().getColor(R.color.blue));
                    } else if (currIndex == 1) {
                        //1到2
                        animation = new TranslateAnimation(position_one, position_two, 0, 0);
                        resetTextViewTextColor();
                        tv_dws.setTextColor(getResources().getColor(R.color.blue));
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, position_two, 0, 0);
                        resetTextViewTextColor();
                        tv_dws.setTextColor(getResources().getColor(R.color.blue));
                    }
                    break;
                case 3:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position_three, 0, 0);
                        resetTextViewTextColor();
                        tv_dcl.setTextColor(getResources().getColor(R.color.blue));
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_three, 0, 0);
                        resetTextViewTextColor();
                        tv_dcl.setTextColor(getResources().getColor(R.color.blue));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_three, 0, 0);
                        resetTextViewTextColor();
                        tv_dcl.setTextColor(getResources().getColor(R.color.blue));
                    }
                    break;
            }
            // Must be updated after the switch, which needs the previous page to pick the start
            // point.
            currIndex = i;
            if (animation != null) {
                // A TranslateAnimation does not move the view's layout, so fill-after keeps the
                // cursor drawn at the end slot. Without it the cursor would snap back to tab 0
                // after 300 ms.
                animation.setFillAfter(true);
                animation.setDuration(300);
            }
            cursor.startAnimation(animation);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
