/*
 * Feeds a ListView with ToolsInfo entries, showing each entry's name in the tv_name text of the
 * shared popup row layout. A null list counts as empty, so the list shows no rows. Rows are
 * recycled through convertView, and only the text is rebound for each position.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.ToolsInfo;

import java.util.ArrayList;

/**
 * 项目名称搜索结果（list 为 null 时为空列表）
 */
public class PopupProjectAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ToolsInfo> list;

    /**
     * Keeps the caller's list reference, so later changes to that list show after
     * notifyDataSetChanged.
     */
    public PopupProjectAdapter(Context context, ArrayList<ToolsInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pop_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).getName());
        return convertView;
    }
}
