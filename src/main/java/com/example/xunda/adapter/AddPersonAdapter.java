/*
 * Reuses SearchPersonAdapter unchanged to show search results while team members are being added.
 */
package com.example.xunda.adapter;

import android.content.Context;

import com.example.xunda.model.JsonSafePatrolPerson;

import java.util.List;

/**
 * 添加班组成员时的查询结果列表
 */
public class AddPersonAdapter extends SearchPersonAdapter {

    public AddPersonAdapter(Context context, List<JsonSafePatrolPerson> list) {
        super(context, list);
    }
}
