/*
 * A list adapter that shows the improvement items of one JsonPendingInfo, using that record's id
 * to choose which three label and value pairs each row shows. Ids 1 to 4 each have their own set
 * of labels and item fields, and any other id uses a fifth set. Each row also shows a red or
 * yellow marker from the item's light value and a 1-based row number. Taps on the row's ll_all
 * container go to the ListItemClickHelp callback. Inflated rows keep their looked-up views in a
 * ViewHolder stored as the view tag, so recycled rows skip the findViewById calls.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.model.JsonPendingInfo;
import com.example.xunda.model.JsonPendingList;

import java.util.List;

/**
 * 待整改
 */
public class NoTreatmentAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports 0 and getView is never called.
     */
    private List<JsonPendingList> list;
    /**
     * Chooses the label set in getView; it is read once in the constructor and applies to every
     * row.
     */
    private int id;
    private ListItemClickHelp callback;
    private Context context;

    /**
     * jsonPendingInfo must be non-null, because its list and id are read here and not read again.
     */
    public NoTreatmentAdapter(Context context, JsonPendingInfo jsonPendingInfo, ListItemClickHelp callback) {
        this.context = context;
        this.list = jsonPendingInfo.getImproveList();
        this.id = jsonPendingInfo.getId();
        this.callback = callback;
    }


    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so a caller that needs the item must index the JsonPendingInfo list
        // itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated and its views are cached in the tag; a recycled row only reads
        // that tag back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LinearLayout.inflate(context, R.layout.adapter_no_treatment, null);
            viewHolder.ll_all = convertView.findViewById(R.id.ll_all);
            viewHolder.tv_project = convertView.findViewById(R.id.tv_project);
            viewHolder.tv_project_cotent = convertView.findViewById(R.id.tv_project_content);
            viewHolder.tv_project_cotent = convertView.findViewById(R.id.tv_project_content);
            viewHolder.tv_jcsj = convertView.findViewById(R.id.tv_jcsj);
            viewHolder.tv_jcsj_content = convertView.findViewById(R.id.tv_jcsj_content);
            viewHolder.tv_gjsj = convertView.findViewById(R.id.tv_gjsj);
            viewHolder.tv_gjsj_content = convertView.findViewById(R.id.tv_gjsj_content);
            viewHolder.iv_red = convertView.findViewById(R.id.iv_red);
            viewHolder.iv_yellow = convertView.findViewById(R.id.iv_yellow);
            viewHolder.tv_num = convertView.findViewById(R.id.tv_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Numbers rows from 1, so position 0 shows "1".
        viewHolder.tv_num.setText(String.valueOf(position + 1));
        // Every branch sets all six text views, so a recycled row never keeps labels from another
        // id.
        if (id == 1) {
            viewHolder.tv_project.setText(R.string.jcxm);
            viewHolder.tv_project_cotent.setText(list.get(position).getProject_name());
            viewHolder.tv_jcsj.setText(R.string.jcsj);
            viewHolder.tv_jcsj_content.setText(list.get(position).getAddtime());
            viewHolder.tv_gjsj.setText(R.string.gjsx);
            // A light of "1" replaces the modtime value with the nogo string; equals is called on
            // the constant, so a null light falls through to modtime.
            if ("1".equals(list.get(position).getLight())) {
                viewHolder.tv_gjsj_content.setText(R.string.nogo);
            } else {
                viewHolder.tv_gjsj_content.setText(list.get(position).getModtime());
            }
        } else if (id == 2) {
            viewHolder.tv_project.setText(R.string.xmmc);
            viewHolder.tv_project_cotent.setText(list.get(position).getName());
            viewHolder.tv_jcsj.setText(R.string.observe_man_two);
            viewHolder.tv_jcsj_content.setText(list.get(position).getTname());
            viewHolder.tv_gjsj.setText(R.string.gcsj);
            viewHolder.tv_gjsj_content.setText(list.get(position).getAddtime());
        } else if (id == 3) {
            viewHolder.tv_project.setText(R.string.observe_man_two);
            viewHolder.tv_project_cotent.setText(list.get(position).getSubmit_name());
            viewHolder.tv_jcsj.setText(R.string.gcxm);
            viewHolder.tv_jcsj_content.setText(list.get(position).getProject_name());
            viewHolder.tv_gjsj.setText(R.string.gcsj);
            viewHolder.tv_gjsj_content.setText(list.get(position).getAddtime());
        } else if (id == 4) {
            viewHolder.tv_project.setText(R.string.bgr);
            viewHolder.tv_project_cotent.setText(list.get(position).getSubmit_name());
            viewHolder.tv_jcsj.setText(R.string.bgsj);
            viewHolder.tv_jcsj_content.setText(list.get(position).getAddtime());
            viewHolder.tv_gjsj.setText(R.string.sjlx);
            viewHolder.tv_gjsj_content.setText(list.get(position).getEvent_type());
        } else {
            viewHolder.tv_project.setText(R.string.pgr);
            viewHolder.tv_project_cotent.setText(list.get(position).getSubmit_name());
            viewHolder.tv_jcsj.setText(R.string.pgsj);
            viewHolder.tv_jcsj_content.setText(list.get(position).getAddtime());
            viewHolder.tv_gjsj.setText(R.string.gjsx);
            if ("1".equals(list.get(position).getLight())) {
                viewHolder.tv_gjsj_content.setText(R.string.nogo);
            } else {
                viewHolder.tv_gjsj_content.setText(list.get(position).getModtime());
            }
        }
        // A null light leaves both markers as they were, so a recycled row keeps the marker state
        // of the item it last showed.
        if (list.get(position).getLight() != null) {
            // "1" shows only red, "2" shows only yellow, and any other non-null value hides both.
            if (list.get(position).getLight().equals("1")) {
                viewHolder.iv_red.setVisibility(View.VISIBLE);
                viewHolder.iv_yellow.setVisibility(View.GONE);
            } else if (list.get(position).getLight().equals("2")) {
                viewHolder.iv_red.setVisibility(View.GONE);
                viewHolder.iv_yellow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_red.setVisibility(View.GONE);
                viewHolder.iv_yellow.setVisibility(View.GONE);
            }
        }
        // Copied into a final local so the anonymous listener can capture it.
        final View finalConvertView = convertView;
        // The listener is replaced on every bind, so a recycled row reports its current position
        // and not the one it was first made for.
        viewHolder.ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(finalConvertView, parent, position, R.id.ll_all);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_project;
        TextView tv_project_cotent;
        TextView tv_jcsj;
        TextView tv_jcsj_content;
        TextView tv_gjsj;
        TextView tv_gjsj_content;
        TextView tv_num;
        ImageView iv_red;
        ImageView iv_yellow;
        LinearLayout ll_all;
    }
}
