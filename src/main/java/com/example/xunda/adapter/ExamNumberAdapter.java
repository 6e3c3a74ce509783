/*
 * Binds question numbers for an exam navigation grid. The current question gets a blue background
 * and every other question a gray circle; answered questions show red text and the rest dark gray.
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
import com.example.xunda.model.ExamNumberInfo;

import java.util.ArrayList;

/**
 * 考题题号：当前题蓝底，已作答红字
 */
public class ExamNumberAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ExamNumberInfo> list;

	public ExamNumberAdapter(Context context, ArrayList<ExamNumberInfo> list) {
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
		TextView tv_num;
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.adapter_exam_number, null);
			tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			// The row holds just one TextView, so that view itself is stored as the tag instead of
			// a holder.
			convertView.setTag(tv_num);
		} else {
			tv_num = (TextView) convertView.getTag();
		}
		ExamNumberInfo info = list.get(position);
		tv_num.setText(info.getNum());
		// Both background and text color are set on every bind, so a recycled cell never keeps the
		// previous question's look.
		if (info.isCurrent()) {
			tv_num.setBackgroundResource(R.drawable.exam_blue);
		} else {
			tv_num.setBackgroundResource(R.mipmap.gray_circle);
		}
		tv_num.setTextColor(info.isCheck() ? Color.parseColor("#dc0000") : Color.parseColor("#333333"));
		return convertView;
	}

}
