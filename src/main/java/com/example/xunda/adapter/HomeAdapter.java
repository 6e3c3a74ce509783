/*
 * Builds the home menu, giving each position an icon, a label and an optional count badge. These
 * are chosen by a user type read once from the UserInfo preferences. Type "1" defines positions 0
 * to 9 and type "2" defines positions 0 to 6, with some features at different positions in each.
 * The strings in list only set the row count and are never displayed. Badge numbers come from the
 * RedPointInfo held in pointInfo, which getView reads on every call.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.RedPointInfo;

import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter{

	/**
	 * Only its size is used, as the item count; getView picks content by position alone.
	 */
	public ArrayList<String> list;
	public Context context;
	/**
	 * Read on every getView call, so replacing or updating it and then calling
	 * notifyDataSetChanged changes the badges on the next redraw.
	 */
	public RedPointInfo pointInfo;
	//用户类型，决定首页显示哪些菜单项
	private final String is_xunda;

	public HomeAdapter(Context context,ArrayList<String> list,RedPointInfo pointInfo){
		this.context = context;
		this.list = list;
		this.pointInfo = pointInfo;
		// Read only once here, so a later change to u_ty does not affect this adapter.
		SharedPreferences preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		is_xunda = preferences.getString("u_ty", null);
	}

	@Override
	public int getCount() {
		return list.size();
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

		View view = null;
		// A new row is inflated on every call and convertView is not reused, so no view state
		// carries over between positions.
		view = LayoutInflater.from(context).inflate(R.layout.home_item, null);
		TextView tv = (TextView) view.findViewById(R.id.home_tv);
		ImageView imageView = (ImageView) view.findViewById(R.id.home_iv);
		// Count badge; each handled position below sets its visibility explicitly.
		TextView textView = (TextView) view.findViewById(R.id.tv_point);

		// Any other user type, and any position outside the ranges below, returns the layout with
		// its inflated defaults.
		switch (is_xunda) {
			case "1":
				if(position == 0){
					imageView.setImageResource(R.mipmap.aqjc);
					tv.setText(context.getResources().getString(R.string.aqjc));
					textView.setVisibility(View.GONE);
				}else if(position == 1){
					imageView.setImageResource(R.mipmap.aqxs);
					tv.setText(context.getResources().getString(R.string.observe_oto));
					textView.setVisibility(View.GONE);
				}else if(position == 2){
					imageView.setImageResource(R.mipmap.glcx);
					tv.setText(context.getResources().getString(R.string.glcx));
					textView.setVisibility(View.GONE);
				}else if (position == 3) {
					imageView.setImageResource(R.mipmap.pro_get);
					tv.setText(context.getResources().getString(R.string.select_site));
					// The badge appears only for positive counts: a Report_Total of 3 shows "3",
					// while 0 or a negative value hides it.
					if (pointInfo.getReport_Total() > 0) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(String.valueOf(pointInfo.getReport_Total()));
					} else {
						textView.setVisibility(View.GONE);
					}
				}else if(position == 4){
					imageView.setImageResource(R.mipmap.bqh);
					tv.setText(context.getResources().getString(R.string.bqh));
					textView.setVisibility(View.GONE);
				}else if(position == 5){
					imageView.setImageResource(R.mipmap.project_adjust);
					tv.setText(context.getResources().getString(R.string.adjust));
					if (pointInfo.getDebug_Total() > 0) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(String.valueOf(pointInfo.getDebug_Total()));
					} else {
						textView.setVisibility(View.GONE);
					}
				}else if(position == 6){
					imageView.setImageResource(R.mipmap.project_close);
					tv.setText(context.getResources().getString(R.string.pro_close));
					if (pointInfo.getClose_Total() > 0) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(String.valueOf(pointInfo.getClose_Total()));
					} else {
						textView.setVisibility(View.GONE);
					}
				}else if(position == 7){
					imageView.setImageResource(R.mipmap.uebg);
					tv.setText(context.getResources().getString(R.string.uebg));
					textView.setVisibility(View.GONE);
				}else if(position == 8){
					imageView.setImageResource(R.mipmap.ngfe);
					tv.setText(context.getResources().getString(R.string.ngfe));
					textView.setVisibility(View.GONE);
				}else if (position == 9) {
					imageView.setImageResource(R.mipmap.dcl);
					tv.setText(context.getResources().getString(R.string.dcl));
					textView.setVisibility(View.GONE);
					// The GONE set just above is overridden here whenever getHandle is positive.
					if (pointInfo.getHandle() > 0) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(String.valueOf(pointInfo.getHandle()));
					} else {
						textView.setVisibility(View.GONE);
					}
				}
				break;
			// Type "2" shows a shorter menu; for example, the adjust item with its Debug_Total
			// badge sits at position 2 here instead of 5.
			case "2":
				if(position == 0){
					imageView.setImageResource(R.mipmap.aqjc);
					tv.setText(context.getResources().getString(R.string.aqjc));
					textView.setVisibility(View.GONE);
				}else if(position == 1){
					imageView.setImageResource(R.mipmap.bqh);
					tv.setText(context.getResources().getString(R.string.bqh));
					textView.setVisibility(View.GONE);
				}else if(position == 2){
					imageView.setImageResource(R.mipmap.project_adjust);
					tv.setText(context.getResources().getString(R.string.adjust));
					if (pointInfo.getDebug_Total() > 0) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(String.valueOf(pointInfo.getDebug_Total()));
					} else {
						textView.setVisibility(View.GONE);
					}
				}else if(position == 3){
					imageView.setImageResource(R.mipmap.project_close);
					tv.setText(context.getResources().getString(R.string.pro_close));
					if (pointInfo.getClose_Total() > 0) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(String.valueOf(pointInfo.getClose_Total()));
					} else {
						textView.setVisibility(View.GONE);
					}
				}else if(position == 4){
					imageView.setImageResource(R.mipmap.uebg);
					tv.setText(context.getResources().getString(R.string.uebg));
					textView.setVisibility(View.GONE);
				}else if (position == 5) {
					imageView.setImageResource(R.mipmap.dcl);
					tv.setText(context.getResources().getString(R.string.dcl));
					textView.setVisibility(View.GONE);
					if (pointInfo.getHandle() > 0) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(String.valueOf(pointInfo.getHandle()));
					} else {
						textView.setVisibility(View.GONE);
					}
				}else if(position == 6){
					imageView.setImageResource(R.mipmap.glcx);
					tv.setText(context.getResources().getString(R.string.glcx));
					textView.setVisibility(View.GONE);
				}
				break;
		}
		// The row is returned even when no branch matched, keeping its layout defaults.
		return view;

	}

}
