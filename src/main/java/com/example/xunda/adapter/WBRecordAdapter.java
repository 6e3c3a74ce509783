/*
 * Lists one label per device for a maintenance meeting record. Each string is placed in the popup
 * item layout, and a null or empty entry is shown as a numbered placeholder built from the
 * R.string.drsgsb text. The list must be non-null, since getCount reads its size directly.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xunda.R;

import java.util.ArrayList;

/**
 * 维保会议纪录：每行一台设备，未选设备的行显示“施工设备 N”
 */
public class WBRecordAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> list;

    public WBRecordAdapter(Context context, ArrayList<String> list) {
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
            // The inflated root is cast straight to TextView below, so this class relies on
            // adapter_pop_item's root being the text view.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pop_item, parent, false);
        }
        String label = list.get(position);
        // Example: an empty entry at position 2 shows the drsgsb text followed by " 3", numbering
        // from 1; the stored entry itself stays empty.
        if (label == null || label.equals("")) {
            label = context.getResources().getString(R.string.drsgsb) + " " + (position + 1);
        }
        ((TextView) convertView).setText(label);
        return convertView;
    }
}
