/*
 * Serves the given fragments to a ViewPager in list order; the page count is the list size, so the
 * list must not be null.
 */
package com.example.xunda.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的页面：按传入顺序显示各 Fragment
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> list;

    public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
