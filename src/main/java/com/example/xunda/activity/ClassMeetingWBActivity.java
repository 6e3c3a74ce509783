package com.example.xunda.activity;

/**
 * 维保会议：只有 ProjectInfoWBFragment 写的标签号在用，页面由 MaintenanceMeetingFragment 承担
 */
public class ClassMeetingWBActivity extends BaseActivity {

    /**
     * Mutable static shared across pages; it starts as an empty string.
     */
    public static String switchFragment = "";
}
