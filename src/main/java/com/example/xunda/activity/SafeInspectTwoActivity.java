/*
 * Shows four inspection tabs that share one container, fl_text_aqjc, and switches between them by
 * hiding every fragment and then adding or showing the chosen one in a single transaction. Each
 * tab's fragment is created the first time it is selected; after the activity is recreated, the
 * fragments are found again by their tags. Tab clicks and switchFragment both restyle the tab
 * strip to match the selected tab. The static fragmentShow is set to "1" on creation and may be
 * changed elsewhere. When a TwoEvent arrives over EventBus, that value decides whether the examine
 * or the information tab is shown, and a FirstEvent closes the screen.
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
import com.example.xunda.fragment.AptitudeFragment;
import com.example.xunda.fragment.ExamineFragment;
import com.example.xunda.fragment.InformationFragment;
import com.example.xunda.fragment.ManageFragment;
import com.example.xunda.info.FirstEvent;
import com.example.xunda.info.TwoEvent;
import com.example.xunda.uitls.SystemBarTintManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class SafeInspectTwoActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout ll_aptitude,ll_examine,ll_manage,ll_information;

    private TextView tv_aptitude,tv_examine,tv_manage,tv_information;
    private ExamineFragment examineFragment;
    private AptitudeFragment aptitudeFragment;
    private ManageFragment manageFragment;
    private InformationFragment informationFragment;
    private FragmentManager fragmentManager;
    /**
     * Read only by switchFragment: "1" selects tab 2, "2" selects tab 4, and any other value
     * leaves the tabs as they are. Because the field is static, one value is shared by every
     * instance of this activity.
     */
    public static String fragmentShow = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_inspect_two);
        // FLAG_TRANSLUCENT_STATUS and the status-bar tint are applied only on API 19 and above,
        // which matches the @TargetApi(19) on setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.black);
        }
        fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores fragments added earlier. Looking them up by
        // the tags used in setTabSelection points the fields back at them, so later selections
        // show them instead of adding duplicates. These tags must stay identical to the ones
        // passed to transaction.add.
        if (savedInstanceState != null) {
            aptitudeFragment = (AptitudeFragment) fragmentManager.findFragmentByTag("aptitude");
            examineFragment = (ExamineFragment) fragmentManager.findFragmentByTag("examine");
            manageFragment = (ManageFragment) fragmentManager.findFragmentByTag("manage");
            informationFragment = (InformationFragment) fragmentManager.findFragmentByTag("information");
        }
        // initEvent sets listeners on views that initUI looks up, so the two calls must stay in
        // this order.
        initUI();
        initEvent();
        // Opens on the examine tab; only the fragment is switched here, and the tab-strip styling
        // is left as the layout defines it.
        setTabSelection(2);
        fragmentShow = "1";

        // Registration lets the two @Subscribe methods below receive events; it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);//注册要使用eventbus的页面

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
        tv_order.setText(R.string.aqjc);

        ll_aptitude = (LinearLayout)findViewById(R.id.ll_aptitude);
        ll_examine = (LinearLayout)findViewById(R.id.ll_examine);
        ll_manage = (LinearLayout)findViewById(R.id.ll_manage);
        ll_information = (LinearLayout)findViewById(R.id.ll_information);
        tv_aptitude = (TextView)findViewById(R.id.tv_aptitude);
        tv_examine = (TextView)findViewById(R.id.tv_examine);
        tv_manage = (TextView)findViewById(R.id.tv_manage);
        tv_information = (TextView)findViewById(R.id.tv_information);

    }


    private void initEvent(){
        ll_aptitude.setOnClickListener(this);
        ll_examine.setOnClickListener(this);
        ll_manage.setOnClickListener(this);
        ll_information.setOnClickListener(this);
    }

    /**
     * Index 1 to 4 selects aptitude, examine, manage or information; any other index hides all
     * four and shows none. Example: the first tap on index 3 hides the existing examine fragment,
     * creates ManageFragment and adds it under the tag "manage", and later taps on 3 only show it
     * again.
     */
    private void setTabSelection(int index){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        switch (index) {
            case 1:
                // 如果aptitudeFragment为空，则创建一个并添加到界面上
                if (aptitudeFragment == null) {
                    aptitudeFragment = new AptitudeFragment();
                    transaction.add(R.id.fl_text_aqjc, aptitudeFragment, "aptitude");
                }else{
                    // 如果aptitudeFragment不为空，则直接将它显示出来
                    transaction.show(aptitudeFragment);
                }
                break;
            case 2:
                // 如果examineFragment为空，则创建一个并添加到界面上
                if (examineFragment == null) {
                    examineFragment = new ExamineFragment();
                    transaction.add(R.id.fl_text_aqjc, examineFragment, "examine");
                }else{
                    // 如果examineFragment不为空，则直接将它显示出来
                    transaction.show(examineFragment);
                }
                break;
            case 3:
                // 如果manageFragment为空，则创建一个并添加到界面上
                if (manageFragment == null) {
                    manageFragment = new ManageFragment();
                    transaction.add(R.id.fl_text_aqjc, manageFragment, "manage");
                }else{
                    // 如果manageFragment不为空，则直接将它显示出来
                    transaction.show(manageFragment);
                }
                break;
            case 4:
                // 如果informationFragment为空，则创建一个并添加到界面上
                if (informationFragment == null) {
                    informationFragment = new InformationFragment();
                    transaction.add(R.id.fl_text_aqjc, informationFragment, "information");
                }else{
                    // 如果informationFragment不为空，则直接将它显示出来
                    transaction.show(informationFragment);
                }
                break;
            default:
                break;
        }
        // Hiding and adding or showing run in one transaction, so the swap happens as a single
        // change. commitAllowingStateLoss still commits after the activity state has been saved,
        // but such a change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only fragments that already exist are hidden; null fields are skipped, because a tab that
     * was never selected has no fragment yet.
     */
    private void hideFragments(FragmentTransaction transaction){
        if (aptitudeFragment != null) {
            transaction.hide(aptitudeFragment);
        }
        if (examineFragment != null) {
            transaction.hide(examineFragment);
        }
        if (manageFragment!= null) {
            transaction.hide(manageFragment);
        }
        if (informationFragment != null) {
            transaction.hide(informationFragment);
        }
    }

    @Override
    public void onClick(View view){
        // Each case switches the fragment first and then restyles all four tab items. The selected
        // item gets its highlighted drawable and white text, and every other item gets its *_bk
        // drawable and #333333 text. The drawables follow each item's position: left for the first
        // item, centre for the middle two and right for the last.
        switch (view.getId()){
            case R.id.ll_aptitude:
                setTabSelection(1);
                ll_aptitude.setBackgroundResource(R.mipmap.left);
                tv_aptitude.setTextColor(Color.parseColor("#ffffff"));
                ll_examine.setBackgroundResource(R.mipmap.centre_bk);
                tv_examine.setTextColor(Color.parseColor("#333333"));
                ll_manage.setBackgroundResource(R.mipmap.centre_bk);
                tv_manage.setTextColor(Color.parseColor("#333333"));
                ll_information.setBackgroundResource(R.mipmap.right_bk);
                tv_information.setTextColor(Color.parseColor("#333333"));
                break;
            case R.id.ll_examine:
                setTabSelection(2);
                ll_aptitude.setBackgroundResource(R.mipmap.left_bk);
                tv_aptitude.setTextColor(Color.parseColor("#333333"));
                ll_examine.setBackgroundResource(R.mipmap.centre);
                tv_examine.setTextColor(Color.parseColor("#ffffff"));
                ll_manage.setBackgroundResource(R.mipmap.centre_bk);
                tv_manage.setTextColor(Color.parseColor("#333333"));
                ll_information.setBackgroundResource(R.mipmap.right_bk);
                tv_information.setTextColor(Color.parseColor("#333333"));
                break;
            case R.id.ll_manage:
                setTabSelection(3);
                ll_aptitude.setBackgroundResource(R.mipmap.left_bk);
                tv_aptitude.setTextColor(Color.parseColor("#333333"));
                ll_examine.setBackgroundResource(R.mipmap.centre_bk);
                tv_examine.setTextColor(Color.parseColor("#333333"));
                ll_manage.setBackgroundResource(R.mipmap.centre);
                tv_manage.setTextColor(Color.parseColor("#ffffff"));
                ll_information.setBackgroundResource(R.mipmap.right_bk);
                tv_information.setTextColor(Color.parseColor("#333333"));
                break;
            case R.id.ll_information:
                setTabSelection(4);
                ll_aptitude.setBackgroundResource(R.mipmap.left_bk);
                tv_aptitude.setTextColor(Color.parseColor("#333333"));
                ll_examine.setBackgroundResource(R.mipmap.centre_bk);
                tv_examine.setTextColor(Color.parseColor("#333333"));
                ll_manage.setBackgroundResource(R.mipmap.centre_bk);
                tv_manage.setTextColor(Color.parseColor("#333333"));
                ll_information.setBackgroundResource(R.mipmap.right);
                tv_information.setTextColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    /**
     * Sets or clears only the translucent-status bit: OR adds the flag and AND with its complement
     * removes it, so the window's other flags are kept. The changed attributes take effect only
     * once they are passed back through setAttributes.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Applies the same fragment switch and tab styling as tapping the examine or information tab,
     * chosen by fragmentShow.
     */
    private void switchFragment(){
            if("1".equals(fragmentShow)){
            setTabSelection(2);
            ll_aptitude.setBackgroundResource(R.mipmap.left_bk);
            tv_aptitude.setTextColor(Color.parseColor("#333333"));
            ll_examine.setBackgroundResource(R.mipmap.centre);
            tv_examine.setTextColor(Color.parseColor("#ffffff"));
            ll_manage.setBackgroundResource(R.mipmap.centre_bk);
            tv_manage.setTextColor(Color.parseColor("#333333"));
            ll_information.setBackgroundResource(R.mipmap.right_bk);
            tv_information.setTextColor(Color.parseColor("#333333"));
        }else if("2".equals(fragmentShow)){
            setTabSelection(4);
            ll_aptitude.setBackgroundResource(R.mipmap.left_bk);
            tv_aptitude.setTextColor(Color.parseColor("#333333"));
            ll_examine.setBackgroundResource(R.mipmap.centre_bk);
            tv_examine.setTextColor(Color.parseColor("#333333"));
            ll_manage.setBackgroundResource(R.mipmap.centre_bk);
            tv_manage.setTextColor(Color.parseColor("#333333"));
            ll_information.setBackgroundResource(R.mipmap.right);
            tv_information.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//解绑
    }

    /**
     * Despite the method name, ThreadMode.MainThread delivers the event on the main thread, so
     * finish() is called there.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventBackground(FirstEvent firstEvent){
        finish();
    }

    /**
     * Delivered on the main thread, which switchFragment needs because it changes views and
     * commits a fragment transaction.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventBackground(TwoEvent fourEvent){

        switchFragment();
    }
}
