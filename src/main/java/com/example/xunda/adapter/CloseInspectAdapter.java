/*
 * Binds the improvement items of a JsonPendingInfo to list rows, where the info's id picks which
 * item fields fill three label/value pairs on each row. The item list reference and the id are
 * read once in the constructor. getView reuses rows through a ViewHolder kept in the row's tag,
 * maps each item's status code to a coloured label, and sends row clicks to the ListItemClickHelp
 * callback along with the row, the parent list and the position.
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

import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.model.JsonPendingInfo;
import com.example.xunda.model.JsonPendingList;

import java.util.List;

public class CloseInspectAdapter extends BaseAdapter{

	private Context context;
	private List<JsonPendingList> list;
	private ListItemClickHelp callback;
	/**
	 * Display mode taken from the info's id; getView fills fields for 1, 2, 4 and 5 and leaves the
	 * labels untouched for any other value.
	 */
	private int id;

	public CloseInspectAdapter(Context context,JsonPendingInfo jsonPendingInfo,ListItemClickHelp callback) {
		this.context = context;
		list = jsonPendingInfo.getImproveList();
		id = jsonPendingInfo.getId();
		this.callback=callback;
	}

	@Override
	public int getCount() {
		// A null item list gives an empty list instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Fills a row in three steps: its 1-based number, then the status label, then the
	 * mode-dependent fields; a reused row keeps any view that is not set again here.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		final View view=parent;
		
		// Only a newly inflated row looks up its child views; a reused row gets the same holder
		// back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context, R.layout.adapter_close_inspect,null);
			holder.ll_all=(LinearLayout) convertView.findViewById(R.id.ll_all);
			holder.tv_num=(TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_project=(TextView) convertView.findViewById(R.id.tv_project);
			holder.tv_project_cotent=(TextView) convertView.findViewById(R.id.tv_project_content);
			holder.tv_project_cotent=(TextView) convertView.findViewById(R.id.tv_project_content);
			holder.tv_jcsj=(TextView) convertView.findViewById(R.id.tv_jcsj);
			holder.tv_jcsj_content=(TextView) convertView.findViewById(R.id.tv_jcsj_content);
			holder.tv_gjsj=(TextView) convertView.findViewById(R.id.tv_gjsj);
			holder.tv_gjsj_content=(TextView) convertView.findViewById(R.id.tv_gjsj_content);
			holder.tv_state=(TextView) convertView.findViewById(R.id.tv_state);
			holder.ll_time=(LinearLayout) convertView.findViewById(R.id.ll_time);
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Numbering starts at 1, so position 0 shows "1".
		holder.tv_num.setText(String.valueOf(position+1));
		
		// Codes "1", "2" and "3" each have their own label, and only "2" is red; any other
		// non-null code, such as "4", shows as closed, and a null status leaves the label as it
		// was.
		if(list.get(position).getStatus()!=null){
			switch (list.get(position).getStatus()) {
			case "1":
				holder.tv_state.setText(R.string.uncommitted);
				holder.tv_state.setTextColor(Color.parseColor("#333333"));
				break;
			case "2":
				holder.tv_state.setText(R.string.Submitted);
				holder.tv_state.setTextColor(Color.parseColor("#dc0000"));
				break;
			case "3":
				holder.tv_state.setText(R.string.Returned);
				holder.tv_state.setTextColor(Color.parseColor("#333333"));
				break;

			default:
				holder.tv_state.setText(R.string.isClosed);
				holder.tv_state.setTextColor(Color.parseColor("#333333"));
				break;
			}
		}
		
		// Each mode puts different item fields under the same three labels; only mode 2 shows
		// tv_time, filled with the add time, and modes 1, 4 and 5 hide it.
		switch (id) {
		case 1:
			holder.tv_time.setVisibility(View.GONE);
			holder.tv_project.setText(R.string.jcxm);
			holder.tv_project_cotent.setText(list.get(position).getProject_name());
			holder.tv_jcsj.setText(R.string.jcsj);
			holder.tv_jcsj_content.setText(list.get(position).getAddtime());
			holder.tv_gjsj.setText(R.string.gjsx);
			holder.tv_gjsj_content.setText(list.get(position).getModtime());
			break;
		case 2:
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.tv_project.setText(R.string.xmmc);
			holder.tv_project_cotent.setText(list.get(position).getName());
			holder.tv_jcsj.setText(R.string.submit_time);
			holder.tv_jcsj_content.setText(list.get(position).getT_time());
			holder.tv_gjsj.setText(R.string.observe_close_person);
			holder.tv_gjsj_content.setText(list.get(position).getTname());
			holder.tv_time.setText(list.get(position).getAddtime());
			break;
		case 4:
			holder.tv_time.setVisibility(View.GONE);
			holder.tv_project.setText(R.string.action_name);
			holder.tv_project_cotent.setText(list.get(position).getMod_name());
			holder.tv_jcsj.setText(R.string.sjsj);
			holder.tv_jcsj_content.setText(list.get(position).getAddtime());
			holder.tv_gjsj.setText(R.string.sjdd2);
			holder.tv_gjsj_content.setText(list.get(position).getEvent_place());
			break;
		case 5:
			holder.tv_time.setVisibility(View.GONE);
			holder.tv_project.setText(R.string.pgr);
			holder.tv_project_cotent.setText(list.get(position).getSubmit_name());
			holder.tv_jcsj.setText(R.string.pgsj);
			holder.tv_jcsj_content.setText(list.get(position).getAddtime());
			holder.tv_gjsj.setText(R.string.gjsx);
			holder.tv_gjsj_content.setText(list.get(position).getModtime());
			break;

		default:
			break;
		}
		
		// The row and the parent list are held in finals so the click listener can pass them to
		// the callback with the position and the clicked view's id.
		final View itemView = convertView;
		holder.ll_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callback.onItemClick(itemView, view, position, R.id.ll_all);
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's child views so the lookups run once per inflated row.
	 */
	class ViewHolder {
		LinearLayout ll_all,ll_time;
		TextView tv_num,tv_project,tv_project_cotent,tv_jcsj,tv_jcsj_content,tv_gjsj,tv_gjsj_content,tv_state,tv_time;
		ImageView iv_light;
	}
}
