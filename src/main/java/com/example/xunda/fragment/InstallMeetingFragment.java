/*
 * Hosts four child pages in the container R.id.fl_text and switches among them with four text
 * tabs, each with a coloured line beneath it. A tab click or a ThreeEvent picks an index from 1 to
 * 4. setTabSelection then commits one transaction that hides every child already created and
 * either adds the chosen child under a fixed tag or shows the existing one, while the caller
 * recolours the tabs. Children are created lazily and kept alive while hidden, and those restored
 * by the child FragmentManager are found again by tag. The fragment stays registered on the
 * default EventBus from onCreate to onDestroy.
 */
package com.example.xunda.fragment;

import android.graphics.Color;
import android.os.Bundle;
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
 * 安装会议
 */

public class InstallMeetingFragment extends Fragment implements View.OnClickListener {

    //tab按钮
    private TextView tv_xmxx, tv_cydm; //项目信息，参约点名
    private TextView tv_hyjl, tv_zicha; //会议纪录，自查报告。
    //tab按钮下的颜色线条
    private View v_xmxx, v_cydm; //项目信息，参约点名
    private View v_hyjl, v_zicha; //会议纪录，自查报告。


    //fragment类
    private ProjectInfoFragment projectInfo; //项目信息
    /**
     * Each child field stays null until its tab is first chosen, unless onViewCreated recovers it
     * by tag; a non-null field is what makes setTabSelection show the child instead of adding
     * another copy.
     */
    private CallNameFragment callName; //参约点名
    private CheckFragment checkFragment; //自查报告
    private MeetingRecordFragment meetingRecord; //会议记录

    /**
     * Static, so one value is shared by every instance of this class. In this class it is read
     * only by SwitchFragment, and only the strings "1" to "4" select a page; any other value,
     * including its initial empty string, changes nothing.
     */
    public static String switchFragment = "";

    //管理fragment
    private FragmentManager fragmentManager;

    /**
     * Only inflates the layout, which must contain the tab views and the fl_text container; all
     * wiring waits for onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_install_meeting, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * 获取fragment管理类
         */
        fragmentManager = getChildFragmentManager();
        // 找回重建后已恢复的子Fragment
        projectInfo = (ProjectInfoFragment) fragmentManager.findFragmentByTag("projectInfo");
        callName = (CallNameFragment) fragmentManager.findFragmentByTag("callName");
        checkFragment = (CheckFragment) fragmentManager.findFragmentByTag("checkFragment");
        meetingRecord = (MeetingRecordFragment) fragmentManager.findFragmentByTag("meetingRecord");
        // Order matters here: fragmentManager and the recovered children must be set before
        // setTabSelection runs, and initView must fill the view fields before initEvent attaches
        // listeners to them.
        initView(view);
        // 注册点击事件
        initEvent();
        // Shows the first page but leaves the tab colours as the layout defines them, because
        // setTabSelection only changes which child is visible.
        setTabSelection(1);
    }

    /**
     * Only the four text tabs get this listener; the lines beneath them do not respond to clicks.
     */
    private void initEvent() {
        tv_xmxx.setOnClickListener(this);
        tv_cydm.setOnClickListener(this);
        tv_hyjl.setOnClickListener(this);
        tv_zicha.setOnClickListener(this);
    }

    /**
     * Every later recolouring writes to these eight fields, so this must run before any click or
     * event is handled.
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

    /**
     * 点击tab按钮
     */
    @Override
    public void onClick(View view) {
        // Each case passes an index to setTabSelection, then paints the clicked tab's text and
        // line with #235677 and the other three with #333333 text over a #dddddd line. The indices
        // do not follow tab order: tv_hyjl uses 4 and tv_zicha uses 3, matching the cases below.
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
        // Hiding and showing go into one transaction, so the old page and the new one change
        // together. For example, choosing 2 after 1 hides projectInfo and, on the first visit,
        // adds callName under the tag "callName"; later visits only show it.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 隐藏所有Fragment ，
        hideFragments(transaction);
        // An index outside 1 to 4 matches no case, so every child is left hidden after the commit.
        switch (index) {
            case 1:
                // 如果projectInfo为空，则创建一个并添加到界面上
                if (projectInfo == null) {
                    projectInfo = new ProjectInfoFragment();
                    // The tag must match the one looked up in onViewCreated, or a restored child
                    // would be missed and a second one added.
                    transaction.add(R.id.fl_text, projectInfo, "projectInfo");
                } else {
                    // 如果projectInfo不为空，则直接将它显示出来
                    transaction.show(projectInfo);
                }
                break;
            case 2:
                // 如果callName为空，则创建一个并添加到界面上
                if (callName == null) {
                    callName = new CallNameFragment();
                    transaction.add(R.id.fl_text, callName, "callName");
                } else {
                    // 如果callName不为空，则直接将它显示出来
                    transaction.show(callName);
                }
                break;
            case 3:
                // 如果checkFragment为空，则创建一个并添加到界面上
                if (checkFragment == null) {
                    checkFragment = new CheckFragment();
                    transaction.add(R.id.fl_text, checkFragment, "checkFragment");
                } else {
                    // 如果checkFragment不为空，则直接将它显示出来
                    transaction.show(checkFragment);
                }
                break;
            case 4:
                // 如果meetingRecord为空，则创建一个并添加到界面上
                if (meetingRecord == null) {
                    meetingRecord = new MeetingRecordFragment();
                    transaction.add(R.id.fl_text, meetingRecord, "meetingRecord");
                } else {
                    // 如果meetingRecord不为空，则直接将它显示出来
                    transaction.show(meetingRecord);
                }
                break;
        }
        // commit schedules the transaction instead of applying it at once, so the children change
        // on a later pass of the main thread.
        transaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Children never created are skipped; hiding every existing one leaves only the child
        // chosen afterwards visible.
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registering here keeps this instance on the bus for the fragment's whole life, including
        // while its view is torn down and rebuilt.
        super.onCreate(savedInstanceState);
        //Fragment注册
        EventBus.getDefault().register(this);
    }

    /**
     * 监听事件
     * 更换 Fragment
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventBackground(ThreeEvent threeEvent) {
        // Delivered on the main thread, as the annotation requests. The event object is ignored;
        // the target page comes from the static switchFragment.
        SwitchFragment();
    }

    /**
     * 更换 Fragment
     */
    private void SwitchFragment() {

        // Each branch uses the same index and colours as the matching click case, with "3"
        // selecting checkFragment and "4" meetingRecord; it needs onViewCreated to have set the
        // views and fragmentManager.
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
        // Pairs with the register call in onCreate, so the bus stops delivering ThreeEvent to this
        // instance once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
