/*
 * Shows safety-inspection question group 3, using the default back and next steps.
 */
package com.example.xunda.fragment;

/**
 * 安全检查：管理
 */
public class ManageFragment extends SafeInspectFragment {

    public ManageFragment() {
        group = 3;
    }
}
