/*
 * Lists the answer items of a pending inspection record for the close page. Each row shows title,
 * evidence, mod and submitted content, plus up to three original photos and up to three submitted
 * photos loaded with Glide. Tapping a visible photo hands the row view, the ListView, the position
 * and the tapped ImageView's id to the ListItemClickHelp callback, which decides how to preview
 * it. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.model.JsonAnswerItem;
import com.example.xunda.model.JsonPendingDetailInfo;

import java.util.List;

/**
 * 关闭页的问题项：问题、说明、整改行动及照片，整改内容及整改照片；点击照片回调预览
 */
public class SafeInspectGBAdapter extends BaseAdapter {

	private Context context;
	private List<JsonAnswerItem> list;
	private ListItemClickHelp callback;

	public SafeInspectGBAdapter(Context context, JsonPendingDetailInfo info, ListItemClickHelp callback) {
		this.context = context;
		// The answer list is read once here and its reference is kept; a null list shows no rows.
		list = info.getAnswer();
		this.callback = callback;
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the row root gets default list layout params rather than
			// those declared in its XML.
			convertView = LinearLayout.inflate(context, R.layout.adapter_safe_inspect_gb, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_evidence = (TextView) convertView.findViewById(R.id.tv_evidence);
			holder.tv_mod = (TextView) convertView.findViewById(R.id.tv_mod);
			holder.tv_improve = (TextView) convertView.findViewById(R.id.tv_improve);
			// Slots 0-2 hold original photos and slots 3-5 hold submitted photos; the loop in
			// getView relies on this order.
			holder.iv[0] = (ImageView) convertView.findViewById(R.id.iv_camera_one);
			holder.iv[1] = (ImageView) convertView.findViewById(R.id.iv_camera_two);
			holder.iv[2] = (ImageView) convertView.findViewById(R.id.iv_camera_three);
			holder.iv[3] = (ImageView) convertView.findViewById(R.id.iv_camera_one_improve);
			holder.iv[4] = (ImageView) convertView.findViewById(R.id.iv_camera_two_improve);
			holder.iv[5] = (ImageView) convertView.findViewById(R.id.iv_camera_three_improve);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JsonAnswerItem item = list.get(position);
		holder.tv_title.setText(item.getQ_title());
		holder.tv_evidence.setText(item.getEvidence());
		holder.tv_mod.setText(item.getMod());
		holder.tv_improve.setText(item.getSubmit_Content());
		final View itemView = convertView;
		// Example: i = 4 reads getSubmit_Pic() at index 4 % 3 = 1, the second submitted photo; if
		// that list has only one entry, slot 4 is hidden.
		for (int i = 0; i < 6; i++) {
			List<String> pics = i < 3 ? item.getPic() : item.getSubmit_Pic();
			final ImageView iv = holder.iv[i];
			// A hidden slot may keep a listener from a previous bind, but a GONE view receives no
			// clicks.
			if (pics != null && pics.size() > i % 3) {
				iv.setVisibility(View.VISIBLE);
				Glide.with(context).load(pics.get(i % 3)).into(iv);
				// A new listener on every bind captures the current position and row, not those a
				// recycled view showed before.
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The ImageView id lets the callback tell which of the six slots was
						// tapped.
						callback.onItemClick(itemView, parent, position, iv.getId());
					}
				});
			} else {
				iv.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_title, tv_evidence, tv_mod, tv_improve;
		/**
		 * Fixed six-slot array indexed 0..5, filled once when the row is first inflated.
		 */
		ImageView[] iv = new ImageView[6];
	}
}
