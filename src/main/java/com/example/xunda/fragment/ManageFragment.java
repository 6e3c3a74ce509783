package com.example.xunda.fragment;

import android.support.v4.app.Fragment;

/**
 * 安全检查：管理
 */
public class ManageFragment extends Fragment {
}
