/*
 * Binds technique items to checkbox rows showing each item's name, with the checked state held per
 * position in a SparseBooleanArray. The array is static and recreated by every new adapter. The
 * page toggles entries through getIsSelected, then refreshes.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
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
 * 工艺多选：选中状态按位置存放，页面在点击行时切换
 */
public class MultipleTechniqueAdapter extends BaseAdapter {

    private ArrayList<ToolsInfo> list;
    private LayoutInflater inflater;
    /**
     * One array is shared by every instance; constructing another adapter replaces it for all
     * readers.
     */
    private static SparseBooleanArray isSelected;

    public MultipleTechniqueAdapter(ArrayList<ToolsInfo> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        isSelected = new SparseBooleanArray();
        // The loop is bounded by getCount, so a null list gives an empty array instead of failing.
        // SparseBooleanArray.get already returns false for absent keys, so the explicit entries
        // mainly make size() match the row count.
        for (int i = 0; i < getCount(); i++) {
            isSelected.put(i, false);
        }
    }

    public static SparseBooleanArray getIsSelected() {
        return isSelected;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_multiple, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cb_multiple = (CheckBox) convertView.findViewById(R.id.cb_multiple);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(list.get(position).getName());
        holder.cb_multiple.setChecked(isSelected.get(position));
        return convertView;
    }

    public static class ViewHolder {
        public TextView tv_name;
        public CheckBox cb_multiple;
    }
}
