/*
 * Binds exam records to rows showing project, series, submitter, time and count, reusing recycled
 * rows through a ViewHolder kept in the view tag.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.ExamListInfo;

import java.util.ArrayList;

/**
 * 我的考试列表
 */
public class ExamAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ExamListInfo> list;

	public ExamAdapter(Context context, ArrayList<ExamListInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than failing.
		return list == null ? 0 : list.size();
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
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			// Inflated with no parent, so the row root's layout params from XML are not applied.
			convertView = LinearLayout.inflate(context, R.layout.adapter_exam, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_series = (TextView) convertView.findViewById(R.id.tv_series);
			holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem and getView index the list directly, so positions must stay within the list the
		// adapter was given.
		ExamListInfo info = list.get(position);
		holder.tv_name.setText(info.getProject_name());
		holder.tv_series.setText(info.getSeries_name());
		holder.tv_person.setText(info.getSubmit_tname());
		holder.tv_time.setText(info.getAddtime());
		holder.tv_num.setText(info.getNums());
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_series;
		TextView tv_person;
		TextView tv_time;
		TextView tv_num;
	}

}
