/*
 * Shows one of four child pages in R.id.fl_text, chosen from a row of four text tabs, each with a
 * coloured line beneath it. Clicks and ThreeEvent deliveries map to an index from 1 to 4.
 * setTabSelection hides every child that exists, then adds the chosen one under a fixed tag or
 * shows it again, in a single commit, while the caller repaints the tabs. Every registered
 * subscriber of ThreeEvent receives each post, so this class and any other registered subscriber
 * react to the same event, each reading its own static switchFragment. Registration lasts from
 * onCreate to onDestroy.
 */
package com.example.xunda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.info.ThreeEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 维保会议
 */
public class MaintenanceMeetingFragment extends Fragment implements View.OnClickListener {

    //tab按钮
    private TextView tv_xmxx, tv_cydm; //项目信息，参约点名
    private TextView tv_hyjl, tv_zicha; //会议纪录，自查报告。
    //tab按钮下的颜色线条
    private View v_xmxx, v_cydm; //项目信息，参约点名
    private View v_hyjl, v_zicha; //会议纪录，自查报告。

    //自己创建的 fragment类
    private ProjectInfoWBFragment projectInfo; //项目信息
    /**
     * These child fields start null and are filled either by the tag lookup in onViewCreated or on
     * the first visit to their tab; setTabSelection uses null to decide between adding and
     * showing.
     */
    private CallNameWBFragment callName; //参约点名
    private CheckModFragment checkFragment; //自查报告
    private MeetingRecordWBFragment meetingRecord; //会议记录

    /**
     * Static and shared by every instance of this class, separate from any other class's field of
     * the same name. Only "1" to "4" lead to a switch in SwitchFragment; the initial empty string
     * or any other value is ignored.
     */
    public static String switchFragment = "";

    //管理fragment
    private FragmentManager fragmentManager;

    /**
     * Inflation only; the returned layout has to hold the tab views and the fl_text container that
     * onViewCreated and setTabSelection rely on.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maintenance_meeting, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * 获取fragment管理类
         */
        fragmentManager = getChildFragmentManager();
        // Looks up children the child FragmentManager restored after recreation, using the same
        // tags setTabSelection adds them with, so they are shown rather than duplicated.
        projectInfo = (ProjectInfoWBFragment) fragmentManager.findFragmentByTag("projectInfo");
        callName = (CallNameWBFragment) fragmentManager.findFragmentByTag("callName");
        checkFragment = (CheckModFragment) fragmentManager.findFragmentByTag("checkFragment");
        meetingRecord = (MeetingRecordWBFragment) fragmentManager.findFragmentByTag("meetingRecord");
        // initView must come before initEvent, since listeners go onto the views it finds, and
        // both must come before any click or event arrives.
        initView(view);
        initEvent();
        //默认显示项目信息Fragment
        setTabSelection(1);
    }

    /**
     * The lines under the tabs get no listener; only the four text views route clicks to onClick.
     */
    private void initEvent() {
        tv_xmxx.setOnClickListener(this);
        tv_cydm.setOnClickListener(this);
        tv_hyjl.setOnClickListener(this);
        tv_zicha.setOnClickListener(this);
    }

    /**
     * Fills the eight fields that onClick and SwitchFragment recolour; all must be set before
     * either runs.
     */
    private void initView(View view) {
        tv_xmxx = view.findViewById(R.id.tv_xmxx);  //项目信息
        tv_cydm = view.findViewById(R.id.tv_cydm);  //参约点名
        tv_hyjl = view.findViewById(R.id.tv_hyjl); //会议纪录
        tv_zicha = view.findViewById(R.id.tv_zicha); //自查报告

        v_xmxx = view.findViewById(R.id.v_xmxx); //项目信息颜色线条
        v_cydm = view.findViewById(R.id.v_cydm); //参约点名
        v_hyjl = view.findViewById(R.id.v_hyjl); //会议纪录
        v_zicha = view.findViewById(R.id.v_zicha);//自查报告
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registering in onCreate rather than with the view means events are received for the
        // fragment's whole life, across view teardown and rebuild.
        super.onCreate(savedInstanceState);
        //Fragment注册
        EventBus.getDefault().register(this);
    }

    /**
     * 更换 Fragment
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventBackground(ThreeEvent threeEvent) {
        // Runs on the main thread because of the annotation's thread mode; the event carries
        // nothing used here, and the page is taken from switchFragment.
        SwitchFragment();
    }

    /**
     * 点击tab按钮
     */
    @Override
    public void onClick(View view) {
        // Each case selects a page, then repaints all four tabs: #235677 for the clicked tab's
        // text and line, #333333 text and a #dddddd line for the rest. tv_hyjl maps to index 4 and
        // tv_zicha to index 3, as in setTabSelection.
        switch (view.getId()) {
            case R.id.tv_xmxx: //项目信息
                setTabSelection(1);
                tv_xmxx.setTextColor(Color.parseColor("#235677"));
                v_xmxx.setBackgroundColor(Color.parseColor("#235677"));

                tv_cydm.setTextColor(Color.parseColor("#333333"));
                v_cydm.setBackgroundColor(Color.parseColor("#dddddd"));

                tv_hyjl.setTextColor(Color.parseColor("#333333"));
                v_hyjl.setBackgroundColor(Color.parseColor("#dddddd"));

                tv_zicha.setTextColor(Color.parseColor("#333333"));
                v_zicha.setBackgroundColor(Color.parseColor("#dddddd"));
                break;
            case R.id.tv_cydm: //参约点名
                setTabSelection(2);
                tv_xmxx.setTextColor(Color.parseColor("#333333"));
                v_xmxx.setBackgroundColor(Color.parseColor("#dddddd"));

                tv_cydm.setTextColor(Color.parseColor("#235677"));
                v_cydm.setBackgroundColor(Color.parseColor("#235677"));

                tv_hyjl.setTextColor(Color.parseColor("#333333"));
                v_hyjl.setBackgroundColor(Color.parseColor("#dddddd"));

                tv_zicha.setTextColor(Color.parseColor("#333333"));
                v_zicha.setBackgroundColor(Color.parseColor("#dddddd"));
                break;
            case R.id.tv_hyjl: //会议纪录
                setTabSelection(4);
                tv_xmxx.setTextColor(Color.parseColor("#333333"));
                v_xmxx.setBackgroundColor(Color.parseColor("#dddddd"));

                tv_cydm.setTextColor(Color.parseColor("#333333"));
                v_cydm.setBackgroundColor(Color.parseColor("#dddddd"));

                tv_hyjl.setTextColor(Color.parseColor("#235677"));
                v_hyjl.setBackgroundColor(Color.parseColor("#235677"));

                tv_zicha.setTextColor(Color.parseColor("#333333"));
                v_zicha.setBackgroundColor(Color.parseColor("#dddddd"));
                break;
            case R.id.tv_zicha: //自查报告
                setTabSelection(3);
                tv_xmxx.setTextColor(Color.parseColor("#333333"));
                v_xmxx.setBackgroundColor(Color.parseColor("#dddddd"));

                tv_cydm.setTextColor(Color.parseColor("#333333"));
                v_cydm.setBackgroundColor(Color.parseColor("#dddddd"));

                tv_hyjl.setTextColor(Color.parseColor("#333333"));
                v_hyjl.setBackgroundColor(Color.parseColor("#dddddd"));

                tv_zicha.setTextColor(Color.parseColor("#235677"));
                v_zicha.setBackgroundColor(Color.parseColor("#235677"));
                break;
        }
    }

    /**
     * 根据传入的id值显示 fragment板块
     */
    private void setTabSelection(int index) {

        // All hides plus the one add or show are committed together. Choosing 4 for the first
        // time, for example, hides the visible children and adds a new MeetingRecordWBFragment
        // tagged "meetingRecord"; a later choice of 4 just shows it.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 隐藏所有Fragment
        hideFragments(transaction);
        // Indices outside 1 to 4 match no case and leave every child hidden.
        switch (index) {
            case 1:
                // 如果projectInfo为空，则创建一个并添加到界面上
                if (projectInfo == null) {
                    projectInfo = new ProjectInfoWBFragment();
                    // This tag is what onViewCreated searches for; changing one without the other
                    // would add a second child after recreation.
                    transaction.add(R.id.fl_text, projectInfo, "projectInfo");
                } else {
                    // 如果projectInfo不为空，则直接将它显示出来
                    transaction.show(projectInfo);
                }
                break;
            case 2:
                // 如果callName为空，则创建一个并添加到界面上
                if (callName == null) {
                    callName = new CallNameWBFragment();
                    transaction.add(R.id.fl_text, callName, "callName");
                } else {
                    // 如果callName不为空，则直接将它显示出来
                    transaction.show(callName);
                }
                break;
            case 3:
                // 如果checkFragment为空，则创建一个并添加到界面上
                if (checkFragment == null) {
                    checkFragment = new CheckModFragment();
                    transaction.add(R.id.fl_text, checkFragment, "checkFragment");
                } else {
                    // 如果checkFragment不为空，则直接将它显示出来
                    transaction.show(checkFragment);
                }
                break;
            case 4:
                // 如果meetingRecord为空，则创建一个并添加到界面上
                if (meetingRecord == null) {
                    meetingRecord = new MeetingRecordWBFragment();
                    transaction.add(R.id.fl_text, meetingRecord, "meetingRecord");
                } else {
                    // 如果meetingRecord不为空，则直接将它显示出来
                    transaction.show(meetingRecord);
                }
                break;
        }
        // The transaction is scheduled rather than run at once, so the visible page changes
        // shortly after this call returns.
        transaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     */
    private void hideFragments(FragmentTransaction transaction) {

        // Skips children never created; with every existing one hidden, only the child chosen next
        // ends up visible.
        if (projectInfo != null) {
            transaction.hide(projectInfo);
        }
        if (callName != null) {
            transaction.hide(callName);
        }
        if (meetingRecord != null) {
            transaction.hide(meetingRecord);
        }
        if (checkFragment != null) {
            transaction.hide(checkFragment);
        }
    }

    /**
     * 更换 Fragment
     */
    private void SwitchFragment() {

        // Mirrors the click cases: "1" to "4" give the same index and colours, with "3" showing
        // checkFragment and "4" meetingRecord. It depends on onViewCreated having set the views
        // and fragmentManager.
        if ("1".equals(switchFragment)) {
            setTabSelection(1);
            tv_xmxx.setTextColor(Color.parseColor("#235677"));
            v_xmxx.setBackgroundColor(Color.parseColor("#235677"));

            tv_cydm.setTextColor(Color.parseColor("#333333"));
            v_cydm.setBackgroundColor(Color.parseColor("#dddddd"));

            tv_hyjl.setTextColor(Color.parseColor("#333333"));
            v_hyjl.setBackgroundColor(Color.parseColor("#dddddd"));

            tv_zicha.setTextColor(Color.parseColor("#333333"));
            v_zicha.setBackgroundColor(Color.parseColor("#dddddd"));

        } else if ("2".equals(switchFragment)) {
            setTabSelection(2);
            tv_xmxx.setTextColor(Color.parseColor("#333333"));
            v_xmxx.setBackgroundColor(Color.parseColor("#dddddd"));

            tv_cydm.setTextColor(Color.parseColor("#235677"));
            v_cydm.setBackgroundColor(Color.parseColor("#235677"));

            tv_hyjl.setTextColor(Color.parseColor("#333333"));
            v_hyjl.setBackgroundColor(Color.parseColor("#dddddd"));

            tv_zicha.setTextColor(Color.parseColor("#333333"));
            v_zicha.setBackgroundColor(Color.parseColor("#dddddd"));

        } else if ("3".equals(switchFragment)) {
            setTabSelection(3);
            tv_xmxx.setTextColor(Color.parseColor("#333333"));
            v_xmxx.setBackgroundColor(Color.parseColor("#dddddd"));

            tv_cydm.setTextColor(Color.parseColor("#333333"));
            v_cydm.setBackgroundColor(Color.parseColor("#dddddd"));

            tv_hyjl.setTextColor(Color.parseColor("#333333"));
            v_hyjl.setBackgroundColor(Color.parseColor("#dddddd"));

            tv_zicha.setTextColor(Color.parseColor("#235677"));
            v_zicha.setBackgroundColor(Color.parseColor("#235677"));

        } else if ("4".equals(switchFragment)) {
            setTabSelection(4);
            tv_xmxx.setTextColor(Color.parseColor("#333333"));
            v_xmxx.setBackgroundColor(Color.parseColor("#dddddd"));

            tv_cydm.setTextColor(Color.parseColor("#333333"));
            v_cydm.setBackgroundColor(Color.parseColor("#dddddd"));

            tv_hyjl.setTextColor(Color.parseColor("#235677"));
            v_hyjl.setBackgroundColor(Color.parseColor("#235677"));

            tv_zicha.setTextColor(Color.parseColor("#333333"));
            v_zicha.setBackgroundColor(Color.parseColor("#dddddd"));

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the register call in onCreate, so no further ThreeEvent reaches this destroyed
        // instance.
        EventBus.getDefault().unregister(this);
    }

}
