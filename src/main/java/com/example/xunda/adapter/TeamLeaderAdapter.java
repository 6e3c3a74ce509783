/*
 * Lists JsonSafePatrolPerson entries, showing each person's name, the ID number after
 * Common.HideID, and the move-to value. Taps on a row's agree or refuse view are forwarded to the
 * ListItemClickHelp callback. The callback receives the tapped view, the parent, the position and
 * the tapped view's id, and that id lets the caller tell the two buttons apart.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.model.JsonSafePatrolPerson;
import com.example.xunda.uitls.Common;

import java.util.List;

/**
 * 班组长派头
 */
public class TeamLeaderAdapter extends BaseAdapter {
	private Context context;
	private List<JsonSafePatrolPerson> list;
	/**
	 * Called from every row's agree and refuse taps, so it must be non-null before a tap occurs.
	 */
	private ListItemClickHelp clickHelp;

	public TeamLeaderAdapter(Context context, List<JsonSafePatrolPerson> list, ListItemClickHelp clickHelp) {
		super();
		this.context = context;
		this.list = list;
		this.clickHelp=clickHelp;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LinearLayout.inflate(context,
					R.layout.adapter_team_leader, null);

			viewHolder.tv_person = (TextView) convertView
					.findViewById(R.id.tv_person);
			viewHolder.tv_idc = (TextView) convertView
					.findViewById(R.id.tv_idc);
			viewHolder.tv_go = (TextView) convertView
					.findViewById(R.id.tv_go);
			viewHolder.tv_agree = (TextView) convertView
					.findViewById(R.id.tv_agree);
			viewHolder.tv_refuse = (TextView) convertView
					.findViewById(R.id.tv_refuse);


			// The holder is stored in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The anonymous listeners need a final reference to the holder.
		final ViewHolder vHolder = viewHolder;
		viewHolder.tv_person.setText(list.get(position).getTname());
		// The raw value from getIdc is passed through Common.HideID before display.
		viewHolder.tv_idc.setText(Common.HideID(list.get(position).getIdc()));
		viewHolder.tv_go.setText(list.get(position).getMove_to());

		// Listeners are reattached on every bind, so a recycled row reports its current position
		// instead of an earlier one.
		vHolder.tv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The last argument is the agree view's id, which lets the callback distinguish
				// this tap from a refuse tap on the same row.
				clickHelp.onItemClick(view,viewGroup,position,vHolder.tv_agree.getId());
			}
		});

		vHolder.tv_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same callback receives the refuse view's id instead.
				clickHelp.onItemClick(view,viewGroup,position,vHolder.tv_refuse.getId());
			}
		});

		return convertView;

	}

	class ViewHolder {
		/** 人员 */
		TextView tv_person;
		/** 身份证号 */
		TextView tv_idc;
		/** 前往 */
		TextView tv_go;
		/** 同意 */
		TextView tv_agree;
		/** 拒绝 */
		TextView tv_refuse;
	}

}
