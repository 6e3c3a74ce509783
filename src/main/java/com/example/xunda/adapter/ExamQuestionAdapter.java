/*
 * Binds answer options to rows labelled with a letter taken from their position, plus an image
 * showing whether each option is selected.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.ExamAnswerInfo;

import java.util.ArrayList;

/**
 * 考题选项 A..H
 */
public class ExamQuestionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ExamAnswerInfo> list;

	public ExamQuestionAdapter(Context context, ArrayList<ExamAnswerInfo> list) {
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
		// Recycled rows reuse the holder kept in the tag.
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.adapter_exam_question, null);
			holder = new ViewHolder();
			holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The letter is 'A' plus the position, so position 0 reads "A. " and position 3 reads "D.
		// ", followed by the option name.
		holder.tv_name.setText((char) ('A' + position) + ". " + list.get(position).getName());
		// The selected state lives in each ExamAnswerInfo, so callers change it there and refresh
		// the adapter; the image is reset on every bind.
		holder.iv_select.setImageResource(list.get(position).isSelected() ? R.mipmap.selected : R.mipmap.no_selected);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_select;
		TextView tv_name;
	}

}
