/*
 * Shows ToolsInfo items as square thumbnails, each with a name and a check mark. Each thumbnail is
 * sized to roughly a third of the screen width. Check state lives in the isCheck array, which the
 * constructor fills once from each item's isIs_selected. setSelectPhoto flips one entry and does
 * not refresh the view, so a redraw needs notifyDataSetChanged. getSelectPhoto hands out the array
 * itself. Images are loaded with Glide from Common.imgUri followed by the item's file path.
 */
package com.example.xunda.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.xunda.R;
import com.example.xunda.model.ToolsInfo;
import com.example.xunda.uitls.Common;

import java.util.ArrayList;

public class SelectToolsAdapter extends BaseAdapter {
	public Context context;
	public ArrayList<ToolsInfo> list;
	/**
	 * The value is computed once from the screen width. Example: 1080 pixels gives (1080-20)/3 =
	 * 353 with integer division.
	 */
	private int destWidth;
	/**
	 * Always equal to destWidth, so every thumbnail is square.
	 */
	private int destHeight;
	
	/**
	 * Indexed by list position, and its length is fixed at the list size when the adapter is
	 * constructed. It remains null when the constructor receives a null list.
	 */
	private boolean[] isCheck;

	public SelectToolsAdapter(Activity context, ArrayList<ToolsInfo> list) {
		super();
		this.context = context;
		this.list = list;

		int screenWidth = getScreenWidth(context);
		destWidth = (screenWidth-20) / 3;
		destHeight = (screenWidth-20) / 3;

		if(list!=null) {
            isCheck = new boolean[list.size()];
            for (int i = 0; i < list.size(); i++) {
                isCheck[i] = list.get(i).isIs_selected();
            }
        }

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ToolsInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A single holder field is shared across calls and reassigned on every getView, rather than
	 * declared as a local.
	 */
	ViewHolder viewHolder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_tools_adpter, null);
			viewHolder=new ViewHolder();
			
			viewHolder.iv_select_photo=(ImageView) convertView.findViewById(R.id.iv_select_photo);
			viewHolder.iv_select_point=(ImageView) convertView.findViewById(R.id.iv_select_point);
			viewHolder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Resizing happens only once the image already has layout params. The cast assumes the
		// image's parent is a RelativeLayout.
		if(viewHolder.iv_select_photo.getLayoutParams()!=null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.iv_select_photo.getLayoutParams();
			layoutParams.width = destWidth;
			layoutParams.height = destHeight;
			viewHolder.iv_select_photo.setLayoutParams(layoutParams);
		}
		// An empty check array always shows the unselected mark.
		if(isCheck.length==0){
			viewHolder.iv_select_point.setImageResource(R.mipmap.no_selected);
		}else{
			if(isCheck[position]){
				viewHolder.iv_select_point.setImageResource(R.mipmap.selected);
			}else{
				viewHolder.iv_select_point.setImageResource(R.mipmap.no_selected);
			}
		}
		

		// A null file path starts no Glide load.
		if(list.get(position).getFilepath()!=null) {
			Glide.with(context)
					.load(Common.imgUri + list.get(position).getFilepath())
					.into(viewHolder.iv_select_photo);
		}

		if(list.get(position).getName()!=null){
			viewHolder.tv_name.setText(list.get(position).getName());
		}

		return convertView;
	}


	/**
	 * The live array is returned, so writes made through it change what getView displays.
	 */
	public boolean[] getSelectPhoto(){
		return isCheck;
	}
	
	/**
	 * Flips one entry; the caller must trigger a redraw to see the new mark.
	 */
	public void setSelectPhoto(int position){
		isCheck[position]=!isCheck[position];
	}


	/**
	 * Returns the default display's width in pixels, taken from its DisplayMetrics.
	 */
	private int getScreenWidth(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	class ViewHolder {
		ImageView iv_select_photo, iv_select_point;
		TextView  tv_name;
	}
	
}
