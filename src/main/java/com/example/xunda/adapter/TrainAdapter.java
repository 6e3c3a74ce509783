/*
 * Lists training materials with title and add time, reusing the notice row layout. getItemId
 * returns the position, so the id an item-click handler receives equals the index into the list.
 * No click handling is set here.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.TrainInfo;

import java.util.List;

/**
 * 培训资料列表（行号即 id，TrainingActivity 以 id 取数据）
 */
public class TrainAdapter extends BaseAdapter {
    private Context context;
    private List<TrainInfo> list;

    public TrainAdapter(Context context, List<TrainInfo> list) {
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
        // Example: the third row reports id 2, which list.get(2) resolves to the same TrainInfo.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_safe_notice, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(list.get(position).getTitle());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(list.get(position).getAdd_time());
        return convertView;
    }
}
