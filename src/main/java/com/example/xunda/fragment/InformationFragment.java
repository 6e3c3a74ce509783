/*
 * Shows safety-inspection question group 4, whose next button opens SafeInspectThreeActivity.
 */
package com.example.xunda.fragment;

/**
 * 安全检查：信息
 */
public class InformationFragment extends SafeInspectFragment {

    public InformationFragment() {
        group = 4;
    }
}
