/*
 * Binds each submission entry to a row showing passed over required exam counts and achieved over
 * required pass percentage, colored by whether the requirement is met.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.ExamSubmitInfo;

import java.util.ArrayList;

/**
 * 等待考试的领取：通过人数/应考人数，通过率/要求通过率
 */
public class ExamSubmitAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ExamSubmitInfo> list;

	public ExamSubmitAdapter(Context context, ArrayList<ExamSubmitInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.adapter_exam_submit, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExamSubmitInfo info = list.get(position);
		holder.tv_name.setText(info.getName());
		// Example: 3 passed out of 4 required shows "3/4"; percentages 75 and 80 show "75%/80%".
		holder.tv_num.setText(info.getPass_exam_nums() + "/" + info.getMust_exam_nums());
		holder.tv_percent.setText(info.getPass_percent() + "%/" + info.getMust_percent() + "%");
		// Defaults to not passed, which is what remains if either percentage is null or not a
		// whole number, such as "75.5".
		boolean passed = false;
		try {
			// Both percentages are compared as integers and equal counts as passed, so 80 against
			// 80 is blue and 75 against 80 is red.
			passed = Integer.parseInt(info.getPass_percent()) >= Integer.parseInt(info.getMust_percent());
		} catch (NumberFormatException e) {
		}
		holder.tv_percent.setTextColor(passed ? Color.parseColor("#FF0A9FEA") : Color.parseColor("#dc0000"));
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_num;
		TextView tv_percent;
	}

}
