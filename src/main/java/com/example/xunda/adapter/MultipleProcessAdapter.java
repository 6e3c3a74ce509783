package com.example.xunda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.ProcessInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 施工工序多选列表：勾选状态按位置存在 isSelected 里，由点击行的调用方切换
 */
public class MultipleProcessAdapter extends BaseAdapter {

    private static HashMap<Integer, Boolean> isSelected;
    private ArrayList<ProcessInfo> list;
    private LayoutInflater inflater;

    public MultipleProcessAdapter(ArrayList<ProcessInfo> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        isSelected = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, false);
        }
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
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

    public static class ViewHolder {
        public TextView tv_name;
        public CheckBox cb_multiple;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_multiple, parent, false);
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
}
