package com.example.xunda.fragment;

import android.support.v4.app.Fragment;

/**
 * 安全检查：信息
 */
public class InformationFragment extends Fragment {
}
