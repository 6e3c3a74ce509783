/*
 * Shows one row per member with a photo, this year's and last year's scores as percentages, three
 * improvement statuses and a trend arrow. Tapping a row opens a screen that depends on getHas(): 0
 * opens GoEvaluateActivity with the member's details, and any other value opens
 * AssessDetailsActivity for the stored assessment. getView first makes every view it may hide
 * visible again, then hides parts by getHas() and the score, so a recycled row always starts from
 * the same state.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.example.xunda.R;
import com.example.xunda.activity.AssessDetailsActivity;
import com.example.xunda.activity.GoEvaluateActivity;
import com.example.xunda.model.JsonMemberInfo;
import com.example.xunda.uitls.Common;

import java.text.DecimalFormat;
import java.util.List;

public class EvaluatePeopleAdapter extends BaseAdapter {

	private Context context;
	private List<JsonMemberInfo> list;
	
	public EvaluatePeopleAdapter(Context context,List<JsonMemberInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	
	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context, R.layout.adapter_evaluate_people, null);
			holder.ll_all=(LinearLayout) convertView.findViewById(R.id.ll_all);
			holder.ll_no_assessment=(LinearLayout) convertView.findViewById(R.id.ll_no_assessment);
			holder.ll_assessment=(LinearLayout) convertView.findViewById(R.id.ll_assessment);
			holder.iv_member=(ImageView) convertView.findViewById(R.id.iv_member);
			holder.iv_up=(ImageView) convertView.findViewById(R.id.iv_up);
			holder.iv_assessment=(ImageView) convertView.findViewById(R.id.iv_assessment);
			holder.tv_member_name=(TextView) convertView.findViewById(R.id.tv_member_name);
			holder.tv_no_assessment=(TextView) convertView.findViewById(R.id.tv_no_assessment);
			holder.tv_score=(TextView) convertView.findViewById(R.id.tv_score);
			holder.tv_high=(TextView) convertView.findViewById(R.id.tv_high);
			holder.tv_mid=(TextView) convertView.findViewById(R.id.tv_mid);
			holder.tv_low=(TextView) convertView.findViewById(R.id.tv_low);
			holder.tv_score_lastyear=(TextView) convertView.findViewById(R.id.tv_score_lastyear);
			holder.tv_assessment=(TextView) convertView.findViewById(R.id.tv_assessment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// These five views may have been hidden when this row last showed another member, so they
		// are reset before the checks below hide what this member does not need.
		holder.ll_no_assessment.setVisibility(View.VISIBLE);
		holder.iv_assessment.setVisibility(View.VISIBLE);
		holder.ll_assessment.setVisibility(View.VISIBLE);
		holder.tv_assessment.setVisibility(View.VISIBLE);
		holder.iv_up.setVisibility(View.VISIBLE);
		
		// With getHas() at 0, a positive score hides the no-assessment block and keeps the score
		// block, while a score of 0 or less hides the score block instead; the assessment icon is
		// hidden in both cases. Any other getHas() value hides the no-assessment block and the
		// tv_assessment text.
		if(list.get(position).getHas() == 0){
			if(list.get(position).getHas_score() > 0){
				holder.ll_no_assessment.setVisibility(View.GONE);
				holder.iv_assessment.setVisibility(View.GONE);
			}else{
				holder.ll_assessment.setVisibility(View.GONE);
				holder.iv_assessment.setVisibility(View.GONE);
			}
		}else{
			holder.ll_no_assessment.setVisibility(View.GONE);
			holder.tv_assessment.setVisibility(View.GONE);
		}
		if (list != null) {
			holder.tv_member_name.setText(list.get(position).getTname());
			
			double has_score = list.get(position).getHas_score();
			double last_year_score = list.get(position).getLast_year_score();
			// The percent pattern multiplies by 100, so scores are divided by 100 first: 85.5
			// becomes 0.855 and shows as "85.50%", and 7 shows as "7.00%".
			DecimalFormat df = new DecimalFormat("0.00%");//格式化小数，不足的补0
			
			String filesize = df.format(has_score/100);//返回的是String类型的
			String filesize2 = df.format(last_year_score/100);//返回的是String类型的
			holder.tv_score.setText(filesize);
			holder.tv_score_lastyear.setText(filesize2);
			
			// The photo address is Common.imgUri followed by the trimmed face path, so getFace()
			// must not return null.
			ImageLoader.getInstance().displayImage(Common.imgUri+list.get(position).getFace().trim(), holder.iv_member);
		}
		
		// The high, mid and low levels share one rule: 0 shows noexist in black, 1 shows Improved
		// in green, and any other value, negatives included, shows Improving in red.
		if(list.get(position).getHigh() == 0){
			holder.tv_high.setText(context.getResources().getString(R.string.noexist));
			holder.tv_high.setTextColor(context.getResources().getColor(R.color.text_black));
		}else if(list.get(position).getHigh() == 1){
			holder.tv_high.setText(context.getResources().getString(R.string.Improved));
			holder.tv_high.setTextColor(context.getResources().getColor(R.color.green));
		}else{
			holder.tv_high.setText(context.getResources().getString(R.string.Improving));
			holder.tv_high.setTextColor(context.getResources().getColor(R.color.text_red));
		}
		
		if(list.get(position).getMid() == 0){
			holder.tv_mid.setText(context.getResources().getString(R.string.noexist));
			holder.tv_mid.setTextColor(context.getResources().getColor(R.color.text_black));
		}else if(list.get(position).getMid() == 1){
			holder.tv_mid.setText(context.getResources().getString(R.string.Improved));
			holder.tv_mid.setTextColor(context.getResources().getColor(R.color.green));
		}else{
			holder.tv_mid.setText(context.getResources().getString(R.string.Improving));
			holder.tv_mid.setTextColor(context.getResources().getColor(R.color.text_red));
		}
		
		if(list.get(position).getLow() == 0){
			holder.tv_low.setText(context.getResources().getString(R.string.noexist));
			holder.tv_low.setTextColor(context.getResources().getColor(R.color.text_black));
		}else if(list.get(position).getLow() == 1){
			holder.tv_low.setText(context.getResources().getString(R.string.Improved));
			holder.tv_low.setTextColor(context.getResources().getColor(R.color.green));
		}else{
			holder.tv_low.setText(context.getResources().getString(R.string.Improving));
			holder.tv_low.setTextColor(context.getResources().getColor(R.color.text_red));
		}
		
		// The arrow points up when this year's score is higher than last year's and down when it
		// is lower; equal scores hide it, which is why iv_up was made visible at the start.
		if(list.get(position).getHas_score() > list.get(position).getLast_year_score()){
			holder.iv_up.setImageResource(R.mipmap.up);
		}else if(list.get(position).getHas_score() < list.get(position).getLast_year_score()){
			holder.iv_up.setImageResource(R.mipmap.down);
		}else{
			holder.iv_up.setVisibility(View.GONE);
		}
		
		// The listener reads the list when the row is tapped, so it acts on whatever item is at
		// this position at that moment.
		holder.ll_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The extra keys passed here (assessed_to from getUp_lead(), idc, name, company,
				// department, assessed_id) must match the names the opened activity reads.
				if(list.get(position).getHas() == 0){
					Intent intent = new Intent(context, GoEvaluateActivity.class);
					intent.putExtra("assessed_to", list.get(position).getUp_lead());
					intent.putExtra("idc", list.get(position).getIdc());
					intent.putExtra("name", list.get(position).getTname());
					intent.putExtra("company", list.get(position).getCompany());
					intent.putExtra("department", list.get(position).getBranch());
					intent.putExtra("assessed_id", list.get(position).getId());
					context.startActivity(intent);
				}else{//已评估取历史详情
					Intent intent = new Intent(context, AssessDetailsActivity.class);
					intent.putExtra("ngfe_id", list.get(position).getNgfe_id());
					intent.putExtra("id", list.get(position).getId());
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Child views cached per inflated row so they are looked up only once.
	 */
	class ViewHolder {
		LinearLayout ll_all,ll_no_assessment,ll_assessment;
		ImageView iv_member,iv_up,iv_assessment;
		TextView tv_member_name,tv_no_assessment,tv_score,tv_high,tv_mid,tv_low,tv_score_lastyear,tv_assessment;
	}
}
