/*
 * Binds ToolsInfo items to checkbox rows, reading each row's checked state from the item itself
 * rather than a separate map, so toggling an item and refreshing is enough to update the view.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.ToolsInfo;

import java.util.ArrayList;

/**
 * 安全观察多选列表：勾选状态取自 ToolsInfo.isIs_selected，由点击行的调用方切换
 */
public class OTOMultipleAdapter extends BaseAdapter {

    private ArrayList<ToolsInfo> list;
    private LayoutInflater inflater;

    public OTOMultipleAdapter(ArrayList<ToolsInfo> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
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
        // No holder is kept: both views are looked up on every bind, and a recycled row has its
        // text and check state fully overwritten.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_multiple, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).getName());
        ((CheckBox) convertView.findViewById(R.id.cb_multiple)).setChecked(list.get(position).isIs_selected());
        return convertView;
    }
}
