/*
 * Binds a list of ExamNumberInfo entries to adapter_result_exam rows, one row per entry. Each row
 * shows the entry's number and either its answer text or a no-answer message. isRight picks a
 * right or wrong icon, with matching text color and number background.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.ExamNumberInfo;

import java.util.ArrayList;

public class ExamResultAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ExamNumberInfo> list;

	public ExamResultAdapter(Context context, ArrayList<ExamNumberInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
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
		// Child views are inflated and looked up only for a new row; a reused row gets its holder
		// back from the tag set here.
		if (convertView == null) {
			convertView = LinearLayout.inflate(context,
					R.layout.adapter_result_exam, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_abc = (TextView) convertView.findViewById(R.id.tv_abc);
			holder.iv_result = (ImageView) convertView
					.findViewById(R.id.iv_result);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExamNumberInfo numberInfo = list.get(position);
		if (numberInfo.getNum() != null) {
			holder.tv_name.setText(numberInfo.getNum());
		}

		// A result of 0 takes precedence over any stored answer text and shows the no-answer
		// string instead.
		if (numberInfo.getResult() == 0) {
			holder.tv_abc.setText(R.string.exam_no_answer);
		} else if (numberInfo.getAbc() != null) {
			holder.tv_abc.setText(numberInfo.getAbc());
		}

		// Both branches set the text color, icon and background, so a reused row never keeps
		// styling from its earlier position.
		if (numberInfo.isRight()) {
            holder.tv_abc.setTextColor(Color.parseColor("#333333"));
			holder.iv_result.setImageResource(R.mipmap.exam_right);
			holder.tv_name.setBackgroundResource(R.drawable.exam_blue);
		} else {
			holder.tv_abc.setTextColor(Color.parseColor("#dc0000"));
			holder.iv_result.setImageResource(R.mipmap.exam_wrong);
			holder.tv_name.setBackgroundResource(R.drawable.exam_red);
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_abc;
		ImageView iv_result;
	}

}
