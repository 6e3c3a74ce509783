/*
 * Shows safety-inspection question group 2, whose back button finishes the host activity.
 */
package com.example.xunda.fragment;

/**
 * 安全检查：检查项
 */
public class ExamineFragment extends SafeInspectFragment {

    public ExamineFragment() {
        group = 2;
    }
}
