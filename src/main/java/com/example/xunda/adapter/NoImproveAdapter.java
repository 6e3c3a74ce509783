/*
 * Lists saved records from several modules in one adapter_no_improve row layout. Every row has a
 * header and three label/value pairs. The entry's moduleID chooses the header and label strings,
 * and which nested object of the entry supplies the three values. Any id not tested falls through
 * to the getJsonNGFEData record. Each branch reads saveDataList.saveDataList.get(position) again,
 * so the entry must carry a non-null object for its module.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.JsonSaveDataList;

public class NoImproveAdapter extends BaseAdapter{

	/**
	 * Wrapper whose inner saveDataList holds the rows; getCount checks only the wrapper for null,
	 * so the inner list must exist whenever the wrapper does.
	 */
	private JsonSaveDataList saveDataList;
	private Intent intent;
	private Context context;

	public NoImproveAdapter(Context context,JsonSaveDataList saveDataList) {
		this.context = context;
		this.saveDataList = saveDataList;
	}

	@Override
	public int getCount() {
		return saveDataList == null ? 0 : saveDataList.saveDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return saveDataList.saveDataList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Child views are looked up only for a newly inflated row; a reused row takes its holder
		// from the tag.
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.adapter_no_improve, null);
			holder = new ViewHolder();
			holder.tv_content_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_option = (TextView) convertView.findViewById(R.id.tv_option);
			holder.tv_option_time = (TextView) convertView.findViewById(R.id.tv_option_time);
			holder.tv_option_end = (TextView) convertView.findViewById(R.id.tv_option_end);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
			holder.ll_goto = (LinearLayout) convertView.findViewById(R.id.ll_goto);
			// The title view's tag holds the row's position and is rewritten on reuse below, so it
			// always matches the row being bound.
			holder.tv_content_title.setTag(position);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
			holder.tv_content_title.setTag(position);
		}

		// Local aliases of the holder's views, used only to shorten the branches below.
		TextView tv_content_title = holder.tv_content_title;
		TextView tv_name = holder.tv_name;
		TextView tv_time = holder.tv_time;
		TextView tv_end_time = holder.tv_end_time;
		LinearLayout ll_goto = holder.ll_goto;

		TextView tv_option = holder.tv_option;
		TextView tv_option_time = holder.tv_option_time;
		TextView tv_option_end = holder.tv_option_end;

		// Module 1 takes name, add time and mod time from safeInspectData through getters. Modules
		// 2 and 3 read public fields of safePatrolData and patrolObserveData directly.
		if(saveDataList.saveDataList.get(position).moduleID == 1){
			tv_content_title.setText(R.string.aqjc);
			tv_option.setText(R.string.jcxm);
			tv_option_time.setText(R.string.jcsj);
			tv_option_end.setText(R.string.gjsx);
			tv_name.setText(saveDataList.saveDataList.get(position).safeInspectData.getProject_name());
			tv_time.setText(saveDataList.saveDataList.get(position).safeInspectData.getAddtime());
			tv_end_time.setText(saveDataList.saveDataList.get(position).safeInspectData.getModtime());
		}else if(saveDataList.saveDataList.get(position).moduleID == 2){
			tv_content_title.setText(R.string.aqxs);
			tv_option.setText(R.string.xsdx_two);
			tv_option_time.setText(R.string.xssj);
			tv_option_end.setText(R.string.xsxm);
			tv_name.setText(saveDataList.saveDataList.get(position).safePatrolData.patrol_name);
			tv_time.setText(saveDataList.saveDataList.get(position).safePatrolData.addtime);
			tv_end_time.setText(saveDataList.saveDataList.get(position).safePatrolData.place_name);
		}else if(saveDataList.saveDataList.get(position).moduleID == 3){
			tv_option.setText(R.string.gcdx);
			tv_option_time.setText(R.string.gcsj);
			tv_option_end.setText(R.string.gcxm);
			tv_content_title.setText(R.string.xsgc);
			tv_name.setText(saveDataList.saveDataList.get(position).patrolObserveData.watch_name);
			tv_time.setText(saveDataList.saveDataList.get(position).patrolObserveData.addtime);
			tv_end_time.setText(saveDataList.saveDataList.get(position).patrolObserveData.site_name);
		}else if(saveDataList.saveDataList.get(position).moduleID == 4){
			tv_option.setText(R.string.xmmc);
			tv_option_time.setText(R.string.xmdz_no);
			tv_option_end.setText(R.string.zksj);
			tv_content_title.setText(R.string.bqh);
			if (saveDataList.saveDataList.get(position).projectData.getData() != null) {
				tv_name.setText(saveDataList.saveDataList.get(position).projectData.getData().getProjectName());
				tv_time.setText(saveDataList.saveDataList.get(position).projectData.getData().getProjectAddress());
				tv_end_time.setText(saveDataList.saveDataList.get(position).projectData.getData().getProjectTime());
			}
		}else if(saveDataList.saveDataList.get(position).moduleID == 7){
			tv_option.setText(R.string.xmmc);
			tv_option_time.setText(R.string.xmdz_no);
			tv_option_end.setText(R.string.zksj);
			tv_content_title.setText(R.string.bqh);
			if (saveDataList.saveDataList.get(position).projectData.getWbData().getData() != null) {
				tv_name.setText(saveDataList.saveDataList.get(position).projectData.getWbData().getData().getProjectName());
				tv_time.setText(saveDataList.saveDataList.get(position).projectData.getWbData().getData().getProjectAddress());
				tv_end_time.setText(saveDataList.saveDataList.get(position).projectData.getWbData().getData().getProjectTime());
			}
		}else if(saveDataList.saveDataList.get(position).moduleID == 5){
			tv_option.setText(R.string.sjlx);
			tv_option_time.setText(R.string.bgsj);
			tv_option_end.setText(R.string.bgdd);
			tv_name.setText(saveDataList.saveDataList.get(position).ueReport.event_type);
			tv_time.setText(saveDataList.saveDataList.get(position).ueReport.addtime);
			tv_end_time.setText(saveDataList.saveDataList.get(position).ueReport.event_place);
			tv_content_title.setText(R.string.uebg);
		}else if(saveDataList.saveDataList.get(position).moduleID == 8){
			tv_option.setText(R.string.xmmc);
			tv_option_time.setText(R.string.pro_type1);
			tv_option_end.setText(R.string.fgs);
			tv_name.setText(saveDataList.saveDataList.get(position).jsonApplyData.getPro_name());
			tv_time.setText(saveDataList.saveDataList.get(position).jsonApplyData.getTy_show());
			tv_end_time.setText(saveDataList.saveDataList.get(position).jsonApplyData.getPro_company());
			tv_content_title.setText(R.string.select_site);
		}else if(saveDataList.saveDataList.get(position).moduleID == 9){
			tv_option.setText(R.string.apply_person1);
			tv_option_time.setText(R.string.xmmc);
			tv_option_end.setText(R.string.num);
			tv_name.setText(" "+ saveDataList.saveDataList.get(position).jsonAdjustData.getPerson());
			tv_time.setText(saveDataList.saveDataList.get(position).jsonAdjustData.getPro_name());
			tv_end_time.setText(" " + saveDataList.saveDataList.get(position).jsonAdjustData.getNum());
			tv_content_title.setText(R.string.adjust);
		}else if(saveDataList.saveDataList.get(position).moduleID == 10){
			tv_option.setText(R.string.apply_person1);
			tv_option_time.setText(R.string.xmmc);
			tv_option_end.setText(R.string.num);
			tv_name.setText(" "+ saveDataList.saveDataList.get(position).jsonCloseData.getPerson());
			tv_time.setText(saveDataList.saveDataList.get(position).jsonCloseData.getPro_name());
			tv_end_time.setText(" " + saveDataList.saveDataList.get(position).jsonCloseData.getNum());
			tv_content_title.setText(R.string.pro_close);
		}else {
			tv_option.setText(R.string.pgdx);
			tv_name.setText(saveDataList.saveDataList.get(position).getJsonNGFEData().getAssessed_name());
			tv_time.setText(saveDataList.saveDataList.get(position).getJsonNGFEData().getAddtime());
			tv_end_time.setText(saveDataList.saveDataList.get(position).getJsonNGFEData().getProject_name());

			tv_option_time.setText(R.string.pgsj);
			tv_option_end.setText(R.string.pgxm);
			tv_content_title.setText(R.string.ngfe);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so a reused row needs no findViewById calls.
	 */
	class ViewHolder{
		TextView tv_content_title;
		LinearLayout ll_goto;
		TextView tv_option;
		TextView tv_option_time;
		TextView tv_option_end;
		TextView tv_name;
		TextView tv_time;
		TextView tv_end_time;
	}

}
