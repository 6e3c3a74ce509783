/*
 * Binds CheckInfo items into rows that show a question name, a three-way answer marked with
 * selected or no_selected icons, an evidence remark and up to three pictures. getView inflates
 * adapter_approve_question once per new row and keeps its views in a ViewHolder on the row's tag.
 * Each bind first resets every visibility, icon and text colour to a default. It then applies the
 * current item's answer, evidence and picture list, so nothing carries over from the item a
 * recycled row showed before. Tapping a picture starts PreviewActivity with Common.imgUri joined
 * to that picture's path under "preview_path".
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.xunda.R;
import com.example.xunda.activity.PreviewActivity;
import com.example.xunda.model.CheckInfo;
import com.example.xunda.uitls.Common;

import java.util.ArrayList;

public class ApproveQustionAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows are read from this list both at bind time and inside the click listeners; a null list
     * gives zero rows.
     */
    private ArrayList<CheckInfo> list;

    public ApproveQustionAdapter(Context context, ArrayList<CheckInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so getItem hands out no item; the row data is reached only through
        // the list passed to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id belongs to a slot, not to a particular
        // CheckInfo.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            viewHolder = new ViewHolder();
            // Inflation and the holder lookups happen only when no recycled row is offered;
            // otherwise the cached holder is taken from the tag.
            convertView = inflater.inflate(R.layout.adapter_approve_question, null);
            viewHolder.question_name = convertView.findViewById(R.id.question_name);
            viewHolder.ll_camera = convertView.findViewById(R.id.ll_camera);
            viewHolder.iv_eligibility = convertView.findViewById(R.id.iv_eligibility);
            viewHolder.tv_eligibility = convertView.findViewById(R.id.tv_eligibility);
            viewHolder.iv_no_eligibility = convertView.findViewById(R.id.iv_no_eligibility);
            viewHolder.tv_no_eligibility = convertView.findViewById(R.id.tv_no_eligibility);
            viewHolder.iv_no_applicable = convertView.findViewById(R.id.iv_no_applicable);
            viewHolder.tv_no_applicable = convertView.findViewById(R.id.tv_no_applicable);
            viewHolder.ll_evidence = convertView.findViewById(R.id.ll_evidence);
            viewHolder.et_remark = convertView.findViewById(R.id.et_remark);
            viewHolder.iv_camera_one = convertView.findViewById(R.id.iv_camera_one);
            viewHolder.iv_camera_two = convertView.findViewById(R.id.iv_camera_two);
            viewHolder.iv_camera_three = convertView.findViewById(R.id.iv_camera_three);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The question name is set with no null check, unlike the evidence text further down.
        viewHolder.question_name.setText(list.get(position).getQname());
        // These are the defaults for every bind: evidence and camera blocks hidden, all three
        // answer icons set to no_selected and all four labels set to #333333, so the branches
        // below only change what the current item needs.
        viewHolder.ll_evidence.setVisibility(View.GONE);
        viewHolder.ll_camera.setVisibility(View.GONE);
        viewHolder.iv_eligibility.setImageResource(R.mipmap.no_selected);
        viewHolder.iv_no_eligibility.setImageResource(R.mipmap.no_selected);
        viewHolder.iv_no_applicable.setImageResource(R.mipmap.no_selected);
        viewHolder.question_name.setTextColor(Color.parseColor("#333333"));
        viewHolder.tv_eligibility.setTextColor(Color.parseColor("#333333"));
        viewHolder.tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
        viewHolder.tv_no_applicable.setTextColor(Color.parseColor("#333333"));
        // Answer "1" or "2" shows the evidence block with the first or second icon selected, and
        // "3" selects the third icon and keeps evidence hidden; any other value leaves all three
        // icons unselected and evidence hidden from the reset above.
        if (list.get(position).getAnswer().equals("1")) {
            viewHolder.ll_evidence.setVisibility(View.VISIBLE);
            viewHolder.iv_eligibility.setImageResource(R.mipmap.selected);
        } else if (list.get(position).getAnswer().equals("2")) {
            viewHolder.ll_evidence.setVisibility(View.VISIBLE);
            viewHolder.iv_no_eligibility.setImageResource(R.mipmap.selected);
        } else if (list.get(position).getAnswer().equals("3")) {
            viewHolder.iv_no_applicable.setImageResource(R.mipmap.selected);
            viewHolder.ll_evidence.setVisibility(View.GONE);
        }
        // A null evidence clears the remark text from whatever item last used this recycled row.
        if (list.get(position).getEvidence() != null) {
            viewHolder.et_remark.setText(list.get(position).getEvidence());
        } else {
            viewHolder.et_remark.setText("");
        }
        // The picture count picks which ImageViews show: with 3 pictures, indexes 0, 1 and 2 go to
        // slots one, two and three and all are visible; with 0 or more than 3, the else branch
        // hides the whole camera block. These loads use Glide's memory cache normally.
        if (list.get(position).getPic().size() == 1) {
            Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(0))).into(viewHolder.iv_camera_one);
            viewHolder.ll_camera.setVisibility(View.VISIBLE);
            viewHolder.iv_camera_one.setVisibility(View.VISIBLE);
            viewHolder.iv_camera_two.setVisibility(View.GONE);
            viewHolder.iv_camera_three.setVisibility(View.GONE);
        } else if (list.get(position).getPic().size() == 2) {
            Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(0))).into(viewHolder.iv_camera_one);
            Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(1))).into(viewHolder.iv_camera_two);
            viewHolder.ll_camera.setVisibility(View.VISIBLE);
            viewHolder.iv_camera_one.setVisibility(View.VISIBLE);
            viewHolder.iv_camera_two.setVisibility(View.VISIBLE);
            viewHolder.iv_camera_three.setVisibility(View.GONE);
        } else if (list.get(position).getPic().size() == 3) {
            Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(0))).into(viewHolder.iv_camera_one);
            Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(1))).into(viewHolder.iv_camera_two);
            Glide.with(context).load(Uri.parse(Common.imgUri + list.get(position).getPic().get(2))).into(viewHolder.iv_camera_three);
            viewHolder.ll_camera.setVisibility(View.VISIBLE);
            viewHolder.iv_camera_one.setVisibility(View.VISIBLE);
            viewHolder.iv_camera_two.setVisibility(View.VISIBLE);
            viewHolder.iv_camera_three.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_camera.setVisibility(View.GONE);
        }
        // Listeners are replaced on each bind so they read the pictures of the item now at this
        // position; each sends the same Common.imgUri join that was used for loading the slot.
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
     * View cache created once per inflated row and reused through the row's tag; getView fills and
     * reads only some of these fields.
     */
    class ViewHolder {
        LinearLayout ll_eligibility;
        LinearLayout ll_no_eligibility;
        LinearLayout ll_improve_action;
        EditText et_improve_action;
        LinearLayout ll_action_grade;
        TextView tv_action_grade;
        TextView tv_delete;
        TextView question_name;
        LinearLayout ll_evidence;
        TextView et_remark;
        ImageView iv_camera_one;
        ImageView iv_camera_two;
        ImageView iv_camera_three;
        ImageView iv_eligibility;
        ImageView iv_no_eligibility;
        ImageView iv_no_applicable;
        LinearLayout ll_camera;
        TextView tv_eligibility;
        TextView tv_no_eligibility;
        TextView tv_no_applicable;
    }
}
