/*
 * A list adapter for ObservePersonInfo search results. Each row shows the person's name, company
 * and an identifier chosen by ty, plus prohibit and blacklist badges that appear when isno or
 * isbalck is 1. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.ObservePersonInfo;

import java.util.List;

public class ObserveSearchAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null; getCount then reports 0.
     */
    private List<ObservePersonInfo> data;

    public ObserveSearchAdapter(Context context, List<ObservePersonInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes data directly, so it needs a non-null list and a valid position.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its five text views are cached in the tag; a recycled row only
        // reads that tag back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_observe_search, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_prohibit = convertView.findViewById(R.id.tv_prohibit);
            viewHolder.tv_blacklist = convertView.findViewById(R.id.tv_blacklist);
            viewHolder.tv_idc = convertView.findViewById(R.id.tv_idc);
            viewHolder.tv_company = convertView.findViewById(R.id.tv_company);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ObservePersonInfo entity = data.get(position);
        viewHolder.tv_name.setText(entity.getTname());
        viewHolder.tv_company.setText(entity.getCompany());
        // Ty 1 (staff) shows the no field; every other value shows the idc field instead.
        if (entity.getTy() == 1) {
            viewHolder.tv_idc.setText(entity.getNo());
        } else {
            viewHolder.tv_idc.setText(entity.getIdc());
        }
        // The prohibit badge is shown only when isno is exactly 1; 0 or any other value hides it.
        // Both branches set the visibility, so a recycled row never keeps a badge from a previous
        // person.
        if (entity.getIsno() == 1) {
            viewHolder.tv_prohibit.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_prohibit.setVisibility(View.GONE);
        }
        // Same rule for the blacklist badge: it is shown only when isbalck equals 1.
        if (entity.getIsbalck() == 1) {
            viewHolder.tv_blacklist.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_blacklist.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the five text views so rebinding avoids repeated findViewById lookups.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_prohibit;
        TextView tv_blacklist;
        TextView tv_idc;
        TextView tv_company;
    }
}
