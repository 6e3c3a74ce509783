/*
 * Home screen. It shows a grid of module entries chosen by the stored user type, with counts from
 * the server, and a bottom tab that swaps the grid for MyFragment. On create it restores the
 * language and the session (name, hashed password, user id) from "UserInfo" into Data, builds the
 * menu list and requests "AppMember-getRedPoint". onHttpSuccess then replaces pointInfo and
 * rebuilds the adapter. onNewIntent repeats that refresh and also posts a FirstEvent when the
 * intent carries "ok". Grid taps dispatch on the menu key and pass the matching my/need counts to
 * the approval, adjust and close screens.
 */
package com.example.xunda.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.HomeAdapter;
import com.example.xunda.fragment.MyFragment;
import com.example.xunda.info.FirstEvent;
import com.example.xunda.model.RedPointData;
import com.example.xunda.model.RedPointInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.NetUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 首页：功能菜单及待办数量
 */
public class MainActivityAZ extends BaseActivity implements AdapterView.OnItemClickListener, HttpCallback, View.OnClickListener {

    private GridView gv_home;
    /** 菜单项，顺序与 HomeAdapter 中用户类型的位置一致 */
    private ArrayList<String> list;
    /**
     * This starts as a fresh object so the grid and the count extras work before the first reply
     * arrives. Each successful refresh replaces it as a whole.
     */
    private RedPointInfo pointInfo = new RedPointInfo();
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Data.language = sp.getString("Language", "chinese");
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.locale = "english".equals(Data.language) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        setContentView(R.layout.activity_main_az);

        Data.uname = sp.getString("uname", "");
        Data.pwd = sp.getString("pwd", "");
        Data.u_id = sp.getString("u_id", "");
        // User type "1" gets ten entries, adding observation, site approval, UE report and NGFE.
        // Any other type, or a missing "u_ty" (null), gets the seven-entry list.
        if ("1".equals(sp.getString("u_ty", null))) {
            list = new ArrayList<>(Arrays.asList("aqjc", "observe_oto", "glcx", "select_site", "bqh", "adjust", "pro_close", "uebg", "ngfe", "dcl"));
        } else {
            list = new ArrayList<>(Arrays.asList("aqjc", "bqh", "adjust", "pro_close", "uebg", "dcl", "glcx"));
        }
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.app_name);
        gv_home = (GridView) findViewById(R.id.gv_home);
        // Because pointInfo is replaced rather than changed in place, onHttpSuccess must set a new
        // adapter for new counts to appear.
        gv_home.setAdapter(new HomeAdapter(this, list, pointInfo));
        gv_home.setOnItemClickListener(this);
        findViewById(R.id.tv_tab_home).setOnClickListener(this);
        findViewById(R.id.tv_tab_my).setOnClickListener(this);
        loadRedPoint();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this newest intent instead of the one
        // that created the activity.
        setIntent(intent);
        // 提交成功后返回首页：关闭仍在栈中的步骤页
        if ("ok".equals(intent.getStringExtra("ok"))) {
            EventBus.getDefault().post(new FirstEvent("FirstEvent"));
        }
        loadRedPoint();
    }

    private void loadRedPoint() {
        // With no connection, no request is made, no message is shown and the previous counts stay
        // on screen.
        if (!NetUtils.isConnected(this)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        // Only "chinese" is sent as "cn"; every other value is sent as "en".
        map.put("lang", Data.language.equals("chinese") ? "cn" : "en");
        new GetUtil(this, this).Get("AppMember-getRedPoint", map);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 打开各模块
        switch (list.get(position)) {
            case "aqjc":
                startActivity(new Intent(this, SafeInspectActivity.class));
                break;
            case "select_site":
                Intent site = new Intent(this, ProjectApproveActivity.class);
                // The counts come from the last successful refresh, or from the initial
                // RedPointInfo if no refresh has succeeded yet.
                site.putExtra("my", pointInfo.getReport_Count_My());
                site.putExtra("need", pointInfo.getReport_Count_Need());
                startActivity(site);
                break;
            case "bqh":
                startActivity(new Intent(this, ClassMeetingActivity.class));
                break;
            case "dcl":
                startActivity(new Intent(this, NoTreatmentActivity.class));
                break;
            case "glcx":
                queryMenu();
                break;
            case "observe_oto":
                startActivity(new Intent(this, SafetyObserveActivity.class));
                break;
            case "uebg":
                startActivity(new Intent(this, UEReportActivity.class));
                break;
            case "ngfe":
                startActivity(new Intent(this, NGFEActivity.class));
                break;
            case "adjust":
                Intent adjust = new Intent(this, ProjectAdjustActivity.class);
                adjust.putExtra("my", pointInfo.getDebug_Count_My());
                adjust.putExtra("need", pointInfo.getDebug_Count_Need());
                startActivity(adjust);
                break;
            case "pro_close":
                Intent close = new Intent(this, ProjectCloseActivity.class);
                close.putExtra("my", pointInfo.getClose_Count_My());
                close.putExtra("need", pointInfo.getClose_Count_Need());
                startActivity(close);
                break;
            // Every key in both menu lists has a case above; this branch only guards against
            // unknown keys.
            default:
                break;
        }
    }

    /** 管理查询：各查询页面的菜单 */
    private void queryMenu() {
        // screens and titles are parallel arrays, and the dialog index `which` selects the class
        // at the same position. For example, which = 3 opens ProjectSearchActivity, listed as
        // R.string.project_search. Adding an entry means changing both arrays together.
        final Class<?>[] screens = {StatisticsActivity.class, NISearchActivity.class, NGFESearchActivity.class,
                ProjectSearchActivity.class, AptitudeSearchActivity.class, RankingListActivity.class};
        int[] titles = {R.string.statistics, R.string.nicx, R.string.ngfecx, R.string.project_search, R.string.zzcx, R.string.scoreboard};
        String[] items = new String[titles.length];
        for (int i = 0; i < titles.length; i++) {
            items[i] = getString(titles[i]);
        }
        new AlertDialog.Builder(this).setTitle(R.string.glcx).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(MainActivityAZ.this, screens[which]));
            }
        }).show();
    }

    @Override
    public void onHttpSuccess(int requestCode, String result, String action) {
        RedPointData data = new Gson().fromJson(result, RedPointData.class);
        // A reply with result 1 but no data is treated as a failure and shows msg.
        if (data.result == 1 && data.getData() != null) {
            pointInfo = data.getData();
            gv_home.setAdapter(new HomeAdapter(this, list, pointInfo));
        } else {
            Toast.makeText(this, data.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHttpError(int requestCode, int error, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** 底部标签：首页 / 我的 */
    @Override
    public void onClick(View v) {
        // Any click that is not on the My tab, which here means the Home tab, switches to home.
        boolean my = v.getId() == R.id.tv_tab_my;
        // MyFragment is added only on the first switch to My. Later switches only toggle
        // visibility, so the fragment keeps its state.
        if (my && getSupportFragmentManager().findFragmentById(R.id.fl_my) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_my, new MyFragment()).commit();
        }
        gv_home.setVisibility(my ? View.GONE : View.VISIBLE);
        // The title follows the selected tab. The selected tab's text turns blue and the other
        // turns gray.
        findViewById(R.id.fl_my).setVisibility(my ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_title_name)).setText(my ? R.string.tab_my : R.string.app_name);
        ((TextView) findViewById(R.id.tv_tab_home)).setTextColor(getResources().getColor(my ? R.color.text_gray : R.color.blue));
        ((TextView) findViewById(R.id.tv_tab_my)).setTextColor(getResources().getColor(my ? R.color.blue : R.color.text_gray));
    }
}
