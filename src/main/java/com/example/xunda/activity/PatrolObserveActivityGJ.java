/*
 * Reuses the parent screen unchanged, swapping only the intent extra key it reads and the title
 * string resource.
 */
package com.example.xunda.activity;

import com.example.xunda.R;

/**
 * 巡查观察跟进：只读显示 "patrolObserveInfo" 所给记录，返回 RESULT_OK
 */
public class PatrolObserveActivityGJ extends SafePatrolActivityGJ {

    @Override
    protected String extra() {
        return "patrolObserveInfo";
    }

    @Override
    protected int title() {
        return R.string.xsgc;
    }
}
