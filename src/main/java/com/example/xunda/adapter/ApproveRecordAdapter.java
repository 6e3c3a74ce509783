/*
 * Binds ApproveRecordInfo items into rows that each describe one approval record: time, approver,
 * an approved or turned-down result, a reason, a reply with its time, and up to three pictures.
 * getView inflates adapter_approve_record once per new row and caches the views in a ViewHolder on
 * the row's tag. On each call it rewrites text, colours and visibility from the item at that
 * position. The status and re_time values choose the result, reason and evidence blocks, while the
 * size of the pic list decides the picture block. Tapping a picture starts PreviewActivity with
 * Common.imgUri joined to that picture's path under "preview_path".
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.xunda.R;
import com.example.xunda.activity.PreviewActivity;
import com.example.xunda.model.ApproveRecordInfo;
import com.example.xunda.uitls.Common;

import java.util.ArrayList;

public class ApproveRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * Records read at bind time and again when a picture is tapped; a null list gives zero rows.
     */
    private ArrayList<ApproveRecordInfo> list;

    public ApproveRecordAdapter(Context context, ArrayList<ApproveRecordInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so getItem gives callers no record; the data lives only in the list
        // passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            viewHolder = new ViewHolder();
            // Only new rows are inflated and looked up; recycled rows reuse the holder stored as
            // their tag.
            convertView = inflater.inflate(R.layout.adapter_approve_record, null);
            viewHolder.tv_time = convertView.findViewById(R.id.tv_time);
            viewHolder.tv_approver = convertView.findViewById(R.id.tv_approver);
            viewHolder.tv_result = convertView.findViewById(R.id.tv_result);
            viewHolder.tv_reason = convertView.findViewById(R.id.tv_reason);
            viewHolder.et_remark = convertView.findViewById(R.id.et_remark);
            viewHolder.tv_retime = convertView.findViewById(R.id.tv_retime);
            viewHolder.ll_reason = convertView.findViewById(R.id.ll_reason);
            viewHolder.ll_evidence = convertView.findViewById(R.id.ll_evidence);
            viewHolder.ll_camera = convertView.findViewById(R.id.ll_camera);
            viewHolder.iv_camera_one = convertView.findViewById(R.id.iv_camera_one);
            viewHolder.iv_camera_two = convertView.findViewById(R.id.iv_camera_two);
            viewHolder.iv_camera_three = convertView.findViewById(R.id.iv_camera_three);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only status "1" counts as approval: it shows the approval string in text_gray and hides
        // the reason block. Every other status string, such as "0" or "2", shows turn_down in
        // text_red with the reason block visible.
        if (list.get(position).getStatus().equals("1")) {
            viewHolder.tv_result.setText(R.string.approval);
            viewHolder.tv_result.setTextColor(context.getResources().getColor(R.color.text_gray));
            viewHolder.ll_reason.setVisibility(View.GONE);
        } else {
            viewHolder.tv_result.setText(R.string.turn_down);
            viewHolder.tv_result.setTextColor(context.getResources().getColor(R.color.text_red));
            viewHolder.ll_reason.setVisibility(View.VISIBLE);
        }
        // Text fields are written for non-null values and cleared for null ones, so a recycled
        // row never keeps the earlier item's text.
        if(list.get(position).getAddtime()!= null){
            viewHolder.tv_time.setText(list.get(position).getAddtime());
        }else {
            viewHolder.tv_time.setText("");
        }
        if(list.get(position).getTname()!= null){
            viewHolder.tv_approver.setText(list.get(position).getTname());
        }else {
            viewHolder.tv_approver.setText("");
        }
        if (list.get(position).getContent() != null) {
            viewHolder.tv_reason.setText(list.get(position).getContent());
        }else {
            viewHolder.tv_reason.setText("");
        }
        // A non-null re_time fills the retime text and shows the evidence block; a null one hides
        // the whole evidence block.
        if (list.get(position).getRe_time()!= null){
            viewHolder.tv_retime.setText(list.get(position).getRe_time());
            viewHolder.ll_evidence.setVisibility(View.VISIBLE);
        }else {
            viewHolder.ll_evidence.setVisibility(View.GONE);
        }
        // The reply goes into et_remark, and a null reply clears it for the same recycling reason
        // noted above.
        if(list.get(position).getReply() != null){
            viewHolder.et_remark.setText(list.get(position).getReply());
        }else {
            viewHolder.et_remark.setText("");
        }
        // The picture count picks the slots: 1, 2 or 3 pictures fill that many ImageViews from
        // index 0, show them and hide the remaining slots; for example, 1 picture shows slot one
        // and hides two and three.
        if (list.get(position).getPic().size()==1){
            Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(0))).into(viewHolder.iv_camera_one);
            viewHolder.iv_camera_one.setVisibility(View.VISIBLE);
            viewHolder.iv_camera_two.setVisibility(View.GONE);
            viewHolder.iv_camera_three.setVisibility(View.GONE);
        }else if (list.get(position).getPic().size()==2){
            Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(0))).into(viewHolder.iv_camera_one);
            Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(1))).into(viewHolder.iv_camera_two);
            viewHolder.iv_camera_one.setVisibility(View.VISIBLE);
            viewHolder.iv_camera_two.setVisibility(View.VISIBLE);
            viewHolder.iv_camera_three.setVisibility(View.GONE);
        }else if (list.get(position).getPic().size()==3){
            Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(0))).into(viewHolder.iv_camera_one);
            Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(1))).into(viewHolder.iv_camera_two);
            Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(2))).into(viewHolder.iv_camera_three);
            viewHolder.iv_camera_one.setVisibility(View.VISIBLE);
            viewHolder.iv_camera_two.setVisibility(View.VISIBLE);
            viewHolder.iv_camera_three.setVisibility(View.VISIBLE);
        }
        // The camera block depends only on whether the list is empty: 0 pictures hides it, and any
        // other count shows it.
        if(list.get(position).getPic().size()==0){
            viewHolder.ll_camera.setVisibility(View.GONE);
        }else {
            viewHolder.ll_camera.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on every bind so a recycled row previews the current item's
        // pictures; index 0, 1 or 2 matches the slot, and the path is built the same way as for
        // loading.
        viewHolder.iv_camera_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PreviewActivity.class);
                intent.putExtra("preview_path", Common.imgUri + list.get(position).getPic().get(0));
                context.startActivity(intent);
            }
        });
        viewHolder.iv_camera_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PreviewActivity.class);
                intent.putExtra("preview_path", Common.imgUri + list.get(position).getPic().get(1));
                context.startActivity(intent);
            }
        });
        viewHolder.iv_camera_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PreviewActivity.class);
                intent.putExtra("preview_path", Common.imgUri + list.get(position).getPic().get(2));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Per-row view cache that is filled once when the row is inflated and then read back through
     * getTag.
     */
    class ViewHolder {
        TextView tv_time;
        TextView tv_approver;
        TextView tv_result;
        LinearLayout ll_reason;
        TextView tv_reason;
        TextView et_remark;
        TextView tv_retime;
        LinearLayout ll_evidence;
        LinearLayout ll_camera;
        ImageView iv_camera_one;
        ImageView iv_camera_two;
        ImageView iv_camera_three;
    }
}
