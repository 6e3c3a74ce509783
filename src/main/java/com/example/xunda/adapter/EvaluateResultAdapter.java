/*
 * Lists the questions in Data.jsonNGFEData, showing each question's main title with a badge that
 * sums up the answers of all its sub-items. The badge starts as eligible in green, and a scan of
 * every item answer then overrides it. The question list must already be loaded into
 * Data.jsonNGFEData when the adapter is built.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.uitls.Data;

import java.util.List;

public class EvaluateResultAdapter extends BaseAdapter{

	private Context context;
	private List<JsonPatrolQuestion> list;
	
	public EvaluateResultAdapter(Context context) {
		this.context = context;
		// The list reference is read once here, so if Data.jsonNGFEData later gets a new question
		// list, this adapter does not see it.
		list = Data.jsonNGFEData.getQuestionList();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return list != null ? list.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context, R.layout.adapter_evaluate_result, null);
			holder.tv_no_eligibility=(TextView) convertView.findViewById(R.id.tv_no_eligibility);
			holder.tv_question=(TextView) convertView.findViewById(R.id.tv_question);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Badge precedence works as last write wins: uncompleted over not applicable, not
		// applicable over not eligible, and not eligible over eligible. For example, answers 2 and
		// 3 show not eligible, 3 and 3 show not applicable, and 1, 0 and 3 show uncompleted. A
		// question with no items keeps no_applicable true and shows not applicable.
		boolean no_applicable = true;//不适用
		boolean uncompleted = false;//未完成
		holder.tv_no_eligibility.setText(context.getResources().getString(R.string.eligibility));
		holder.tv_no_eligibility.setBackgroundResource(R.drawable.shape_corner_green);
		
		holder.tv_question.setText(list.get(position).Main_title);
		for (int i = 0; i < list.get(position).Sub.size(); i++) {
			for (int j = 0; j < list.get(position).Sub.get(i).Item.size(); j++) {
				if(list.get(position).Sub.get(i).Item.get(j).answer == 2){
					holder.tv_no_eligibility.setText(context.getResources().getString(R.string.no_eligibility));
					holder.tv_no_eligibility.setBackgroundResource(R.drawable.shape_corner_red);
				}
				if(list.get(position).Sub.get(i).Item.get(j).answer != 3){
					no_applicable = false;
				}
				if(list.get(position).Sub.get(i).Item.get(j).answer == 0){
					uncompleted = true;
				}
			}
		}
		if(no_applicable){
			holder.tv_no_eligibility.setText(context.getResources().getString(R.string.no_applicable));
			holder.tv_no_eligibility.setBackgroundResource(R.drawable.shape_corner_gray_three);
		}
		if(uncompleted){
			holder.tv_no_eligibility.setText(context.getResources().getString(R.string.uncompleted));
			holder.tv_no_eligibility.setBackgroundResource(R.drawable.shape_corner_gray_three);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_no_eligibility,tv_question;
	}
}
