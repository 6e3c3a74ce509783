/*
 * Shows a list of DealInfo records in adapter_no_deal rows, each with a status label, name, add
 * time and process name. Rows are reused through a ViewHolder kept in the view's tag.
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

public class NoDealAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<DealInfo> list;
	
	public NoDealAdapter(Context context,ArrayList<DealInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return list == null ? 0 :list.size();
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
			convertView = LinearLayout.inflate(context, R.layout.adapter_no_deal, null);
			holder = new ViewHolder();
			// Child views are looked up only when a row is first inflated.
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_process = (TextView) convertView.findViewById(R.id.tv_process);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Local copies of the holder's views; they only shorten the binding code below.
		TextView tv_status = holder.tv_status;
		TextView tv_name = holder.tv_name;
		TextView tv_time = holder.tv_time;
		TextView tv_process = holder.tv_process;
		
		// Status codes "1" to "4" map to entries 0 to 3 of this array; for example, "3" shows
		// approve[2]. Any other code leaves the status text as it was in the inflated or reused
		// row.
		String[] approve = context.getResources().getStringArray(R.array.approve);
		if (list.get(position).getStatus().equals("1")) {
			tv_status.setText(approve[0]);
		}else if (list.get(position).getStatus().equals("2")) {
			tv_status.setText(approve[1]);
		}else if (list.get(position).getStatus().equals("3")) {
			tv_status.setText(approve[2]);
		}else if (list.get(position).getStatus().equals("4")) {
			tv_status.setText(approve[3]);
		}
		// A null field is skipped, so that view keeps whatever text it already had.
		if (list.get(position).getName() != null) {
			tv_name.setText(list.get(position).getName());
		}
		if (list.get(position).getAddtime() != null) {
			tv_time.setText(list.get(position).getAddtime());
		}
		if(list.get(position).getProcess_name() != null)
			tv_process.setText(list.get(position).getProcess_name());
		return convertView;
	}
	
	/**
	 * Holds the row's four text views so a reused row needs no findViewById calls.
	 */
	class ViewHolder{
		TextView tv_status;
		TextView tv_name;
		TextView tv_time;
		TextView tv_process;
	}

}
