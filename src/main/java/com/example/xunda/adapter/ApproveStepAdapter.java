/*
 * Binds EquipInfo items into rows showing an operation type, a manager, either company and leader
 * rows or a worker row, and an equipment value. getView inflates adapter_steps_approve once per
 * new row and keeps its views in a ViewHolder on the row's tag. On each bind it rewrites every
 * text and row visibility from the item at that position, so recycled rows carry nothing over.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.EquipInfo;

import java.util.ArrayList;

public class ApproveStepAdapter extends BaseAdapter {
    private Context context;
    /**
     * Items read at bind time; a null list gives zero rows.
     */
    private ArrayList<EquipInfo> list;

    public ApproveStepAdapter(Context context, ArrayList<EquipInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the EquipInfo at that position, which must lie between 0 and getCount() - 1.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_steps_approve, null);
            viewHolder.tv_repair_type = convertView.findViewById(R.id.tv_repair_type);
            viewHolder.tv_manager = convertView.findViewById(R.id.tv_manager);
            viewHolder.tv_fb = convertView.findViewById(R.id.tv_fb);
            viewHolder.tv_leader = convertView.findViewById(R.id.tv_leader);
            viewHolder.tv_worker = convertView.findViewById(R.id.tv_worker);
            viewHolder.tv_no = convertView.findViewById(R.id.tv_no);
            viewHolder.ll_fb = convertView.findViewById(R.id.ll_fb);
            viewHolder.ll_leader = convertView.findViewById(R.id.ll_leader);
            viewHolder.ll_worker = convertView.findViewById(R.id.ll_worker);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Labels come from the R.array.operation string array, which is fetched on each bind and
        // must hold at least two entries because indexes 0 and 1 are read.
        String[] repair_type = context.getResources().getStringArray(R.array.operation);
        // Ty "1" uses the first label and shows only the worker row; any other value uses the
        // second label, shows the fb and leader rows and hides the worker row.
        if (list.get(position).getTy().equals("1")) {
            viewHolder.tv_repair_type.setText(repair_type[0]);
            viewHolder.ll_fb.setVisibility(View.GONE);
            viewHolder.ll_leader.setVisibility(View.GONE);
            viewHolder.ll_worker.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_repair_type.setText(repair_type[1]);
            viewHolder.ll_fb.setVisibility(View.VISIBLE);
            viewHolder.ll_leader.setVisibility(View.VISIBLE);
            viewHolder.ll_worker.setVisibility(View.GONE);
        }
        if(list.get(position).getManage()!= null){
            viewHolder.tv_manager.setText(list.get(position).getManage());
        } else {
            viewHolder.tv_manager.setText("");
        }
        if(list.get(position).getCompany()!= null){
            viewHolder.tv_fb.setText(list.get(position).getCompany());
        } else {
            viewHolder.tv_fb.setText("");
        }
        // Tname is written to both the leader and the worker view, and the Ty branch above decides
        // which one is visible; for example, Ty "1" shows it as the worker.
        if(list.get(position).getTname()!= null){
            viewHolder.tv_leader.setText(list.get(position).getTname());
        } else {
            viewHolder.tv_leader.setText("");
        }
        if(list.get(position).getTname()!= null){
            viewHolder.tv_worker.setText(list.get(position).getTname());
        } else {
            viewHolder.tv_worker.setText("");
        }
        // Null fields are shown as empty text, so a recycled row never keeps the previous text.
        if(list.get(position).getEquip()!= null){
            viewHolder.tv_no.setText(list.get(position).getEquip());
        } else {
            viewHolder.tv_no.setText("");
        }

        return convertView;
    }

    /**
     * Holds the row's views after one findViewById pass and is reused through getTag.
     */
    class ViewHolder {
        TextView tv_repair_type;
        TextView tv_manager;
        TextView tv_fb;
        TextView tv_leader;
        TextView tv_worker;
        TextView tv_no;
        LinearLayout ll_fb;
        LinearLayout ll_leader;
        LinearLayout ll_worker;
    }
}
