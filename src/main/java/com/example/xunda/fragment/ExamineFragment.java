package com.example.xunda.fragment;

import android.support.v4.app.Fragment;

/**
 * 安全检查：检查项
 */
public class ExamineFragment extends Fragment {
}
