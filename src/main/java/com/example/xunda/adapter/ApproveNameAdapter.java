/*
 * Binds a list of ApproveNameInfo items into list rows, each showing a name, an idc value and up
 * to three pictures. getView inflates approve_name_adapter once per new row and caches its views
 * in a ViewHolder stored as the row's tag. On every call it then rewrites the text, picture
 * visibility and click listeners for the current position. Pictures are loaded with Glide from
 * Common.imgUri joined with each stored path, and tapping one starts PreviewActivity with that
 * same joined path under the extra "preview_path". The list is kept by reference, so changes made
 * to it show on the next bind.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.xunda.R;
import com.example.xunda.activity.PreviewActivity;
import com.example.xunda.model.ApproveNameInfo;
import com.example.xunda.uitls.Common;

import java.util.List;

public class ApproveNameAdapter extends BaseAdapter {
    private Context context;
    /**
     * Items shown by the adapter, read both at bind time and later when a picture is tapped; a
     * null list makes getCount report zero rows.
     */
    private List<ApproveNameInfo> list;

    public ApproveNameAdapter(Context context, List<ApproveNameInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // With a null list the adapter reports no rows, so getView is not asked for any position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the item itself; the position is expected to lie between 0 and getCount() - 1.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the item when
        // items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The holder lookups below run only for newly inflated rows; the holder is saved as
            // the tag so recycled rows skip findViewById.
            convertView = LinearLayout.inflate(context, R.layout.approve_name_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.et_callname_name = convertView.findViewById(R.id.et_callname_name);
            // The holder field tv_callname_idc is filled from the view with id et_callname_idc.
            viewHolder.tv_callname_idc = convertView.findViewById(R.id.et_callname_idc);
            viewHolder.ll_callname_photo = convertView.findViewById(R.id.ll_callname_photo);
            viewHolder.iv_callname_camera_one = convertView.findViewById(R.id.iv_callname_camera_one);
            viewHolder.iv_callname_camera_two = convertView.findViewById(R.id.iv_callname_camera_two);
            viewHolder.iv_callname_camera_three = convertView.findViewById(R.id.iv_callname_camera_three);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Text is set only when the value is non-null; otherwise it is cleared so a recycled row
        // does not keep the text its earlier item set.
        if(list!= null&&list.get(position).getTname()!=null){
            viewHolder.et_callname_name.setText(list.get(position).getTname());
        }else {
            viewHolder.et_callname_name.setText("");
        }
        if(list!= null&&list.get(position).getIdc()!=null){
            viewHolder.tv_callname_idc.setText(list.get(position).getIdc());
        }else {
            viewHolder.tv_callname_idc.setText("");
        }
        // The photo row is made visible first, which undoes a GONE left by an earlier item with no
        // pictures, and the branches below then choose the slots by picture count.
        if(list!= null){
            viewHolder.ll_callname_photo.setVisibility(View.VISIBLE);
            // Example: an item with 2 pictures loads indexes 0 and 1 into the first two
            // ImageViews, shows them and hides the third; an item with 0 or more than 3 pictures
            // reaches the else branch and hides the whole photo row.
            if (list.get(position).getPic().size()==1){
                // skipMemoryCache(true) tells Glide neither to read this image from nor store it
                // in its in-memory cache, so each bind loads it again.
                Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(0))).skipMemoryCache(true).into(viewHolder.iv_callname_camera_one);
                viewHolder.iv_callname_camera_one.setVisibility(View.VISIBLE);
                viewHolder.iv_callname_camera_two.setVisibility(View.GONE);
                viewHolder.iv_callname_camera_three.setVisibility(View.GONE);
            }else if (list.get(position).getPic().size()==2){
                Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(0))).skipMemoryCache(true).into(viewHolder.iv_callname_camera_one);
                Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(1))).skipMemoryCache(true).into(viewHolder.iv_callname_camera_two);
                viewHolder.iv_callname_camera_one.setVisibility(View.VISIBLE);
                viewHolder.iv_callname_camera_two.setVisibility(View.VISIBLE);
                viewHolder.iv_callname_camera_three.setVisibility(View.GONE);
            }else if (list.get(position).getPic().size()==3){
                Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(0))).skipMemoryCache(true).into(viewHolder.iv_callname_camera_one);
                Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(1))).skipMemoryCache(true).into(viewHolder.iv_callname_camera_two);
                Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(2))).skipMemoryCache(true).into(viewHolder.iv_callname_camera_three);
                viewHolder.iv_callname_camera_one.setVisibility(View.VISIBLE);
                viewHolder.iv_callname_camera_two.setVisibility(View.VISIBLE);
                viewHolder.iv_callname_camera_three.setVisibility(View.VISIBLE);
            }else {
                viewHolder.ll_callname_photo.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind so that a recycled row opens the pictures of
            // the item now at this position; index 0, 1 or 2 matches the slot, and the path is
            // built the same way as for loading.
            viewHolder.iv_callname_camera_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PreviewActivity.class);
                    intent.putExtra("preview_path", Common.imgUri + list.get(position).getPic().get(0));
                    context.startActivity(intent);
                }
            });
            viewHolder.iv_callname_camera_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PreviewActivity.class);
                    intent.putExtra("preview_path", Common.imgUri + list.get(position).getPic().get(1));
                    context.startActivity(intent);
                }
            });
            viewHolder.iv_callname_camera_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PreviewActivity.class);
                    intent.putExtra("preview_path", Common.imgUri + list.get(position).getPic().get(2));
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's views after a single lookup and travels with the row through setTag and
     * getTag.
     */
    class ViewHolder {
        TextView et_callname_name;
        TextView tv_callname_idc;
        LinearLayout ll_callname_photo;
        ImageView iv_callname_camera_one;
        ImageView iv_callname_camera_two;
        ImageView iv_callname_camera_three;
    }
}
