/*
 * Binds each installer's exam record to a row with name, number, masked ID, and a multi-line
 * summary of the series they are qualified for. Rows are recycled through a ViewHolder stored in
 * the view tag.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.ExamInstallInfo;
import com.example.xunda.model.PassInfo;
import com.example.xunda.uitls.Common;

import java.util.ArrayList;

/**
 * 安装人员考试情况：每人各系列是否通过
 */
public class ExamInstallAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ExamInstallInfo> list;

	public ExamInstallAdapter(Context context, ArrayList<ExamInstallInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
			convertView = LinearLayout.inflate(context, R.layout.adapter_exam_install, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
			holder.tv_idc = (TextView) convertView.findViewById(R.id.tv_idc);
			holder.tv_pass = (TextView) convertView.findViewById(R.id.tv_pass);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExamInstallInfo info = list.get(position);
		holder.tv_name.setText(info.getTname());
		holder.tv_no.setText(info.getNo());
		holder.tv_idc.setText(Common.HideID(info.getIdc()));
		// Builds one line per series: the series name, a full-width colon, then the eligible or
		// not-eligible text. A pass value of 1 counts as eligible and any other value as not
		// eligible.
		StringBuilder pass = new StringBuilder();
		if (info.getSub() != null) {
			for (PassInfo passInfo : info.getSub()) {
				pass.append(passInfo.getSeries()).append("：")
						.append(context.getString(passInfo.getPass() == 1 ? R.string.eligibility : R.string.no_eligibility)).append("\n");
			}
		}
		// trim drops the newline after the last series; with no sub list the field becomes empty,
		// which also clears text left over from a recycled row.
		holder.tv_pass.setText(pass.toString().trim());
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_no;
		TextView tv_idc;
		TextView tv_pass;
	}

}
