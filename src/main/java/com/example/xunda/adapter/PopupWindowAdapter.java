/*
 * Shows each string of a fixed array as one row of the popup item layout, for single-choice lists
 * inside popup windows; a null array yields zero rows. getItem returns the raw string, so a click
 * handler can read the chosen text or simply use the clicked index.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xunda.R;

/**
 * 弹窗里的单选文字列表
 */
public class PopupWindowAdapter extends BaseAdapter {

    private Context context;
    private String[] array;

    public PopupWindowAdapter(Context context, String[] array) {
        this.context = context;
        this.array = array;
    }

    @Override
    public int getCount() {
        return array == null ? 0 : array.length;
    }

    @Override
    public Object getItem(int position) {
        return array[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The view is inflated against the parent with attachToRoot false, so the row root's
            // XML layout params are honoured while the ListView attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pop_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(array[position]);
        return convertView;
    }
}
