/*
 * Displays local image files, given as path strings, in a grid with a selection marker. At most
 * one position counts as selected, tracked by an index that starts at -1. setSelectPhoto only
 * stores the index, so the caller must call notifyDataSetChanged for the markers to redraw.
 * isSelected is protected, so a subclass can change the rule getView uses to draw the marker.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.xunda.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地相册照片网格，单选
 */
public class SelectPhotoAdapter extends BaseAdapter {
    protected Context context;
    /**
     * Public and read directly by getCount, so it must be non-null whenever the grid lays out.
     */
    public ArrayList<String> list;
    /**
     * -1 matches no position, so nothing is marked until setSelectPhoto is called.
     */
    private int selected = -1;

    public SelectPhotoAdapter(Context context, ArrayList<String> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_select_photo, parent, false);
        }
        // The path is wrapped in a File so Glide loads it from local storage.
        Glide.with(context).load(new File(list.get(position))).into((ImageView) convertView.findViewById(R.id.iv_select_photo));
        ((ImageView) convertView.findViewById(R.id.iv_select_point))
                .setImageResource(isSelected(position) ? R.mipmap.selected : R.mipmap.no_selected);
        return convertView;
    }

    protected boolean isSelected(int position) {
        return position == selected;
    }

    /**
     * Passing -1, or any index outside the list, leaves no cell marked.
     */
    public void setSelectPhoto(int position) {
        selected = position;
    }
}
