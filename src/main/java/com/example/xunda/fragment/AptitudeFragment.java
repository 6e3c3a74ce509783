package com.example.xunda.fragment;

import android.support.v4.app.Fragment;

/**
 * 安全检查：资质
 */
public class AptitudeFragment extends Fragment {
}
