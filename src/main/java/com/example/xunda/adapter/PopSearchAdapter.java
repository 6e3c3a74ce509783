/*
 * Shows the given strings as plain text rows in a search popup. It holds the caller's list by
 * reference, so changing that list and calling notifyDataSetChanged updates the rows.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xunda.R;

import java.util.List;

/**
 * 搜索弹窗的结果列表（显示传入的 list，list 变化后 notifyDataSetChanged 即可刷新）
 */
public class PopSearchAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public PopSearchAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
            // Inflated against the parent for its layout params but not attached to it; recycled
            // rows only have their text replaced.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pop_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position));
        return convertView;
    }
}
