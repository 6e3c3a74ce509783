/*
 * Lists safety notices with their title and add time. Tapping a row opens NoticeDetailsActivity
 * with an "html5" extra built by putting Common.apiUri in front of the notice's html5 value. Rows
 * are recycled through convertView, and the click listener is replaced on every bind, so the
 * captured position always matches the row currently shown.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.activity.NoticeDetailsActivity;
import com.example.xunda.model.JsonNoticeInfo;
import com.example.xunda.uitls.Common;

import java.util.List;

/**
 * 安全通知列表，点击打开通知详情页
 */
public class SafeNoticeAdapter extends BaseAdapter {
    private Context context;
    private List<JsonNoticeInfo> list;

    public SafeNoticeAdapter(Context context, List<JsonNoticeInfo> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_safe_notice, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(list.get(position).getTitle());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(list.get(position).getAdd_time());
        // Reassigned on every getView so a recycled row never opens the notice it displayed
        // before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NoticeDetailsActivity.class);
                // The item supplies only the part after Common.apiUri; the two strings are joined
                // with no separator added.
                intent.putExtra("html5", Common.apiUri + list.get(position).getHtml5());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
