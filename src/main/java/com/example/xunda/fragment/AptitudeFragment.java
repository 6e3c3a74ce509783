/*
 * Reuses the SafeInspectFragment screen for the qualification group by setting group to 1.
 */
package com.example.xunda.fragment;

/**
 * 安全检查：资质
 */
public class AptitudeFragment extends SafeInspectFragment {

    public AptitudeFragment() {
        group = 1;
    }
}
