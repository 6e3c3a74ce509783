/*
 * Hosts two tabs in the fl_text container, one holding BeCarefulFragment and one holding
 * EvaluateFragment, and restyles the two header buttons to mark the active tab. Each fragment is
 * created and added the first time its tab is selected; after that it is only hidden or shown, so
 * its state survives switching. While alive, the activity listens on the default EventBus. A
 * FirstEvent closes it. A TwoEvent switches to the tab named by the static fragmentShow string,
 * which must hold "1" or "2"; any other value leaves the tabs as they are.
 */
package com.example.xunda.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.fragment.BeCarefulFragment;
import com.example.xunda.fragment.EvaluateFragment;
import com.example.xunda.info.FirstEvent;
import com.example.xunda.info.TwoEvent;
import com.example.xunda.uitls.SystemBarTintManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class StaffEvaluateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read only when a TwoEvent arrives. Being static, it keeps its value across activity
     * instances.
     */
    public static String fragmentShow = "";
    private TextView tv_zysx, tv_pgsx;
    private LinearLayout ll_zysx, ll_pgsx;
    private BeCarefulFragment beCarefulFragment;
    private EvaluateFragment evaluateFragment;
    private FragmentManager fragmentManager;

    /**
     * Hides only fragments already created, so before either tab has been opened it does nothing.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (beCarefulFragment != null) {
            transaction.hide(beCarefulFragment);
        }
        if (evaluateFragment != null) {
            transaction.hide(evaluateFragment);
        }

    }

    private void initEvent() {
        ll_zysx.setOnClickListener(this);
        ll_pgsx.setOnClickListener(this);
    }

    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.ygpg);
        ll_zysx = (LinearLayout) findViewById(R.id.ll_zysx);
        ll_pgsx = (LinearLayout) findViewById(R.id.ll_pgsx);
        tv_zysx = (TextView) findViewById(R.id.tv_zysx);
        tv_pgsx = (TextView) findViewById(R.id.tv_pgsx);
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。1表示BeCarefulFragment，2表示EvaluateFragment。
     */
    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        switch (index) {
            case 1:
                // 如果未实例化该Fragment，则实例化
                if (beCarefulFragment == null) {
                    beCarefulFragment = new BeCarefulFragment();
                    // The tag lets onCreate find this fragment again after the activity is
                    // recreated, so it is shown there rather than added a second time.
                    transaction.add(R.id.fl_text, beCarefulFragment, "careful");
                } else {
                    transaction.show(beCarefulFragment);
                }
                break;

            case 2:
                // 如果未实例化该Fragment，则实例化
                if (evaluateFragment == null) {
                    evaluateFragment = new EvaluateFragment();
                    transaction.add(R.id.fl_text, evaluateFragment, "evaluate");
                } else {
                    transaction.show(evaluateFragment);
                }
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after state was saved, accepting
        // that this change may not be restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_zysx: {
                setTabSelection(1);
                // The selected tab gets the filled background and white text, and the other gets
                // the outline background and #dc0000 text. switchFragment repeats these same
                // pairs, so both places must change together.
                ll_zysx.setBackgroundResource(R.mipmap.left);
                tv_zysx.setTextColor(Color.parseColor("#ffffff"));
                ll_pgsx.setBackgroundResource(R.mipmap.phb_red_bk);
                tv_pgsx.setTextColor(Color.parseColor("#dc0000"));
                break;
            }
            case R.id.ll_pgsx: {
                setTabSelection(2);
                ll_zysx.setBackgroundResource(R.mipmap.left_bk);
                tv_zysx.setTextColor(Color.parseColor("#dc0000"));
                ll_pgsx.setBackgroundResource(R.mipmap.right);
                tv_pgsx.setTextColor(Color.parseColor("#ffffff"));
                break;
            }
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_evaluate);
        // On API 19 and later the status bar is made translucent and tinted black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.black);
        }
        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager already holds the fragments, so they are looked up
        // by tag; with null fields setTabSelection would add duplicates.
        if (savedInstanceState != null) {
            beCarefulFragment = (BeCarefulFragment) fragmentManager.findFragmentByTag("careful");
            evaluateFragment = (EvaluateFragment) fragmentManager.findFragmentByTag("evaluate");
        }
        initUI();
        initEvent();
        // Always opens on the first tab, even after recreation.
        setTabSelection(1);
        // Registered last, once the views that switchFragment touches exist; onDestroy unregisters
        // it so no events reach the finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MainThread delivers on the UI thread despite the method name, so finishing and
     * fragment transactions run directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventBackground(FirstEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventBackground(TwoEvent event) {
        switchFragment();
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // were: OR adds the bit, and AND with its complement removes it.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void switchFragment (){
        if ("1".equals(fragmentShow)) {
            setTabSelection(1);
            ll_zysx.setBackgroundResource(R.mipmap.left);
            tv_zysx.setTextColor(Color.parseColor("#ffffff"));
            ll_pgsx.setBackgroundResource(R.mipmap.phb_red_bk);
            tv_pgsx.setTextColor(Color.parseColor("#dc0000"));
        }else if ("2".equals(fragmentShow)) {
            setTabSelection(2);
            ll_zysx.setBackgroundResource(R.mipmap.left_bk);
            tv_zysx.setTextColor(Color.parseColor("#dc0000"));
            ll_pgsx.setBackgroundResource(R.mipmap.right);
            tv_pgsx.setTextColor(Color.parseColor("#ffffff"));
        }
    }
}
