/*
 * Shows construction process names in the checkbox list by mapping each ProcessInfo to its name
 * before passing the strings to MultipleAdapter, whose static selection map it therefore shares.
 */
package com.example.xunda.adapter;

import android.content.Context;

import com.example.xunda.model.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 施工工序多选列表：行上显示工序名，其余同 MultipleAdapter
 */
public class MultipleProcessAdapter extends MultipleAdapter {

    public MultipleProcessAdapter(ArrayList<ProcessInfo> list, Context context) {
        super(names(list), context);
    }

    private static List<String> names(ArrayList<ProcessInfo> list) {
        List<String> names = new ArrayList<>();
        for (ProcessInfo info : list) {
            names.add(info.getName());
        }
        return names;
    }
}
