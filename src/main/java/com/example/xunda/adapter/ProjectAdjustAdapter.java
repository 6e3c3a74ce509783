/*
 * Shows a list of DealInfo records as rows of submitter, process name, name and number. Rows are
 * reused through a ViewHolder, and every field is rewritten on each bind.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.DealInfo;

import java.util.ArrayList;

public class ProjectAdjustAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DealInfo> list;

    public ProjectAdjustAdapter(Context context, ArrayList<DealInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if(view==null){
            // LinearLayout.inflate is the static View.inflate, here called with no parent view.
            view = LinearLayout.inflate(context, R.layout.adapter_project_adjust,null);

            viewHolder=new ViewHolder();

            viewHolder.tv_person= (TextView) view.findViewById(R.id.tv_person);
            viewHolder.tv_name= (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_time= (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_process= (TextView) view.findViewById(R.id.tv_process);

            // The holder is stored in the tag so recycled rows skip the findViewById lookups.
            view.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) view.getTag();
        }

        final TextView tv_person=viewHolder.tv_person;
        final TextView tv_name=viewHolder.tv_name;
        final TextView tv_time=viewHolder.tv_time;
        final TextView tv_process=viewHolder.tv_process;
        // Null fields are cleared, so a recycled row does not keep the previous
        // entry's text for any field that is null.
        if(list.get(position).getSubmit_name()!=null){
            tv_person.setText(list.get(position).getSubmit_name());
        }else{
            tv_person.setText("");
        }

        if(list.get(position).getProcess_name()!=null){
            tv_process.setText(list.get(position).getProcess_name());
        }else{
            tv_process.setText("");
        }

        if(list.get(position).getName()!=null){
            tv_name.setText(list.get(position).getName());
        }else{
            tv_name.setText("");
        }

        // The view named tv_time displays the value of getNo().
        if(list.get(position).getNo()!=null){
            tv_time.setText(list.get(position).getNo());
        }else{
            tv_time.setText("");
        }

        return view;
    }

    class ViewHolder{
        TextView tv_person,tv_process,tv_name,tv_time;
    }
}
