/*
 * Shows person search results with name, ID number and phone. The ID number is passed through
 * Common.HideID before display rather than shown raw. A null list yields no rows. Rows are
 * recycled through convertView, and all three texts are rebound on every call, so a reused row
 * never keeps another person's values.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.JsonSafePatrolPerson;
import com.example.xunda.uitls.Common;

import java.util.List;

/**
 * 人员列表：姓名、身份证号（隐藏中间部分）、电话
 */
public class SearchPersonAdapter extends BaseAdapter {
    private Context context;
    private List<JsonSafePatrolPerson> list;

    public SearchPersonAdapter(Context context, List<JsonSafePatrolPerson> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_person, parent, false);
        }
        // Fetched once and reused for all three fields.
        JsonSafePatrolPerson person = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_person)).setText(person.getTname());
        ((TextView) convertView.findViewById(R.id.tv_idc)).setText(Common.HideID(person.getIdc()));
        ((TextView) convertView.findViewById(R.id.tv_phone)).setText(person.getPhone());
        return convertView;
    }
}
