/*
 * Builds a three-level question checklist: each list row is a top-level question, and getView
 * inflates its second-level groups and third-level items by hand inside that row. The rows read
 * and write the JsonPatrolQuestion objects obtained from Data.adjust in the constructor, so
 * answers, evidence and improvement text entered here are stored on those objects. Pass, fail,
 * not-applicable and select-all taps change the answer fields and then call notifyDataSetChanged,
 * so every visible row is rebuilt from the model. Camera taps are passed to the
 * InnerListItemClickHelp callback together with the group, subgroup and item indexes.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.InnerListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.model.JsonPatrolQuestionChildrenContent;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.uitls.Data;

import java.util.List;

/**
 *    适配巡检三级问题
 */

public class ApplyAdjustAdapter extends BaseAdapter {

    /**
     * Used for inflation, Glide image loads and string lookups.
     */
    private Context context;
    /**
     * Assigned only when getView inflates a new row, then reused below to inflate the nested
     * layouts; a recycled row always comes from an earlier call that took the null-view branch, so
     * it is set by then.
     */
    private LayoutInflater inflater;
    /**
     * Top-level questions; getCount treats null as empty, and the click and text listeners change
     * fields of these objects in place.
     */
    private List<JsonPatrolQuestion> list;
    /**
     * Receives taps on the three camera slots of each item.
     */
    private InnerListItemClickHelp callback;

    public ApplyAdjustAdapter(Context mContext,InnerListItemClickHelp callback) {
        super();
        this.context = mContext;
        // The list reference is read once here; notifyDataSetChanged re-reads the items of this
        // same list, not Data.adjust again.
        this.list = Data.adjust.getQuestionList();
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked to index into it.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always null, so AdapterView.getItemAtPosition gives no question object; callers must
        // index the model themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(final int main_id, View view, final ViewGroup parent) {
        final ViewHolder holder;
        // Standard holder pattern: views are looked up once per inflated row and cached in the
        // tag.
        if (view == null) {
            inflater = LayoutInflater.from(context);
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_evaluate_first, null);
            holder.ll_title_problem = (LinearLayout) view.findViewById(R.id.ll_title_problem);//问题
            holder.ll_second_layout = (LinearLayout) view.findViewById(R.id.ll_second_layout);//二级问题
            holder.ll_all = (LinearLayout) view.findViewById(R.id.ll_all);//状态
            holder.iv_all = (ImageView) view.findViewById(R.id.iv_all);//选中按钮

            holder.tv_title_problem = (TextView) view.findViewById(R.id.tv_title_problem);// 标题名称
            holder.tv_title_explain = (TextView) view.findViewById(R.id.tv_title_explain);//问题描述

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        /**
         *         设置标题问题信息
         */
        if (list.get(main_id).Main_title != null && !"".equals(list.get(main_id).Main_title)) {
            // The title block is shown only when Main_title is non-null and non-empty; otherwise
            // the whole block, including its tap area, is hidden.
            holder.ll_title_problem.setVisibility(View.VISIBLE);
            holder.tv_title_problem.setText(list.get(main_id).Main_title);//标题问题名称
            holder.tv_title_explain.setText(list.get(main_id).Main_title_explain); //问题说明
        } else {
            holder.ll_title_problem.setVisibility(View.GONE);
        }

        /**
         *      设置全选按钮状态
         */
        if (list.get(main_id).select) {
            // The select-all icon is shown as selected only when the group's select flag is set
            // and every item's answer is 3. For example, answers 3,3 in one group and 3,1 in
            // another set is to 0, so no_selected is shown. A group with no items keeps is at 1.
            int is = 1;
            for (int j = 0; j < list.get(main_id).Sub.size(); j++) {
                for (int k = 0; k < list.get(main_id).Sub.get(j).Item.size(); k++) {
                    // One non-3 answer is enough to clear the flag; the loops still run to the
                    // end.
                    if (list.get(main_id).Sub.get(j).Item.get(k).answer != 3) {
                        is = 0;
                    }
                }
            }
            if (is != 0) {
                holder.iv_all.setImageResource(R.mipmap.selected);
            } else {
                holder.iv_all.setImageResource(R.mipmap.no_selected);
            }
        } else {
            // With the flag off the icon is unselected whatever the answers are.
            holder.iv_all.setImageResource(R.mipmap.no_selected);
        }


        /**
         *      第二级问题
         */
        List<JsonPatrolQuestionChildrenContent> list_second = list.get(main_id).Sub;

        // The body runs only for i equal to main_id, so the nested content is built once per call.
        for (int i = 0; i < list.size(); i++) {
            if (i == main_id) {
                // A recycled row still holds the previous position's groups; without clearing
                // them, the new groups would be stacked under the old ones.
                holder.ll_second_layout.removeAllViews();
                for (int second = 0; second < list_second.size(); second++) {
                    // Each bind inflates new group views, so state lives only in the model, not in
                    // these views.
                    View view_second = inflater.inflate(R.layout.adapter_evaluate_second, null);

                    final LinearLayout ll_subtitle = (LinearLayout) view_second.findViewById(R.id.ll_subtitle);//二级问题背景色
                    final LinearLayout ll_third_layout = (LinearLayout) view_second.findViewById(R.id.ll_third_layout);//三级问题布局

                    final TextView tv_subtitle = (TextView) view_second.findViewById(R.id.tv_subtitle);//问题名称
                    final TextView tv_subtitle_explain = (TextView) view_second.findViewById(R.id.tv_subtitle_explain);//问题描述

                    // An empty or null subtitle hides the whole subtitle bar, which also removes
                    // its tap-to-expand area.
                    if (list_second.get(second).Sub_title != null && !"".equals(list_second.get(second).Sub_title)) {
                        tv_subtitle.setText(list_second.get(second).Sub_title);
                        tv_subtitle_explain.setText(list_second.get(second).Sub_title_explain);
                    } else {
                        ll_subtitle.setVisibility(View.GONE);
                    }
                    // Tapping the subtitle bar shows or hides the group explanation.
                    ll_subtitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (tv_subtitle_explain.getVisibility() == View.GONE) {
                                tv_subtitle_explain.setVisibility(View.VISIBLE);
                            } else {
                                tv_subtitle_explain.setVisibility(View.GONE);
                            }
                        }
                    });


                    // Declared final so the item listeners below can reach the same list after the
                    // loop has moved on.
                    final List<JsonPatrolQuestionItem> third_list = list_second.get(second).Item;//三级问题
                    //************************************************************* 初始化三级问题
                    for (int third = 0; third < third_list.size(); third++) {
                        // A new item view is built for each third-level question.
                        View view_third_layout = inflater.inflate(R.layout.adapter_evaluate_third, null);

                        final TextView question_name = (TextView) view_third_layout.findViewById(R.id.question_name);//问题名称
                        final TextView question_explain = (TextView) view_third_layout.findViewById(R.id.question_explain);//问题说明

                        final LinearLayout ll_eligibility = (LinearLayout) view_third_layout.findViewById(R.id.ll_eligibility);//合格
                        final ImageView iv_eligibility = (ImageView) view_third_layout.findViewById(R.id.iv_eligibility);//选中
                        final TextView tv_eligibility = (TextView) view_third_layout.findViewById(R.id.tv_eligibility);

                        final LinearLayout ll_no_eligibility = (LinearLayout) view_third_layout.findViewById(R.id.ll_no_eligibility);//不合格
                        final ImageView iv_no_eligibility = (ImageView) view_third_layout.findViewById(R.id.iv_no_eligibility);//选中
                        final TextView tv_no_eligibility = (TextView) view_third_layout.findViewById(R.id.tv_no_eligibility);

                        final LinearLayout ll_no_applicable = (LinearLayout) view_third_layout.findViewById(R.id.ll_no_applicable);//不适用
                        final ImageView iv_no_applicable = (ImageView) view_third_layout.findViewById(R.id.iv_no_applicable);//选中
                        final TextView tv_no_applicable = (TextView) view_third_layout.findViewById(R.id.tv_no_applicable);

                        final LinearLayout ll_evidence = (LinearLayout) view_third_layout.findViewById(R.id.ll_evidence);//证据
                        final EditText et_remark = (EditText) view_third_layout.findViewById(R.id.et_remark);//备注

                        final EditText et_improve_action = (EditText) view_third_layout.findViewById(R.id.et_improve_action);//整改措施建议
                        final TextView tv_action_grade = (TextView) view_third_layout.findViewById(R.id.tv_action_grade);//等级

                        final ImageView iv_camera_one = (ImageView) view_third_layout.findViewById(R.id.iv_camera_one);//相机一
                        final ImageView iv_camera_two = (ImageView) view_third_layout.findViewById(R.id.iv_camera_two);//相机二
                        final ImageView iv_camera_three = (ImageView) view_third_layout.findViewById(R.id.iv_camera_three);//相机三

                        // The name is passed through Html.fromHtml with a grey bracketed string
                        // resource appended, so markup in Name is rendered rather than shown
                        // literally.
                        question_name.setText(Html.fromHtml(third_list.get(third).Name + "<font color='#999999'>【" + context.getResources().getString(R.string.zj) + "】</font>"));
                        question_explain.setText(third_list.get(third).Explain);

                        // Each option is shown only when its label exists. A null NA label also
                        // decides what select-all writes into this item.
                        if (third_list.get(third).Select_arr.getPass() == null) {
                            ll_eligibility.setVisibility(View.GONE);
                        } else {
                            ll_eligibility.setVisibility(View.VISIBLE);
                            tv_eligibility.setText(third_list.get(third).Select_arr.getPass());
                        }
                        if (third_list.get(third).Select_arr.getFail() == null) {
                            ll_no_eligibility.setVisibility(View.GONE);
                        } else {
                            ll_no_eligibility.setVisibility(View.VISIBLE);
                            tv_no_eligibility.setText(third_list.get(third).Select_arr.getFail());
                        }
                        if (third_list.get(third).Select_arr.getNA() == null) {
                            ll_no_applicable.setVisibility(View.GONE);
                        } else {
                            ll_no_applicable.setVisibility(View.VISIBLE);
                            tv_no_applicable.setText(third_list.get(third).Select_arr.getNA());
                        }

                        // Baseline state before the answer is applied: evidence hidden, all three
                        // icons unselected, dark text. Answer 0, or any code other than 1 to 3,
                        // leaves the item like this.
                        ll_evidence.setVisibility(View.GONE);
                        iv_eligibility.setImageResource(R.mipmap.no_selected);
                        iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                        iv_no_applicable.setImageResource(R.mipmap.no_selected);
                        question_name.setTextColor(Color.parseColor("#333333"));
                        tv_eligibility.setTextColor(Color.parseColor("#333333"));
                        tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                        tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                        // Answer codes: 1 is pass and 2 is fail, and both show the evidence area;
                        // 3 is not applicable, which keeps evidence hidden and greys out all text.
                        if (third_list.get(third).answer == 1) {
                            ll_evidence.setVisibility(View.VISIBLE);
                            iv_eligibility.setImageResource(R.mipmap.selected);
                        } else if (third_list.get(third).answer == 2) {
                            ll_evidence.setVisibility(View.VISIBLE);
                            iv_no_eligibility.setImageResource(R.mipmap.selected);
                        } else if (third_list.get(third).answer == 3) {
                            iv_no_applicable.setImageResource(R.mipmap.selected);
                            question_name.setTextColor(Color.parseColor("#999999"));
                            tv_eligibility.setTextColor(Color.parseColor("#999999"));
                            tv_no_eligibility.setTextColor(Color.parseColor("#999999"));
                            tv_no_applicable.setTextColor(Color.parseColor("#999999"));
                        }

                        // The text is filled in before the TextWatcher is attached below, so this
                        // restore is not echoed back into the model; a null evidence leaves the
                        // layout's own text.
                        if (third_list.get(third).evidence != null){
                            et_remark.setText(third_list.get(third).evidence); //反显证据
                        }

                        // The photo count fills the first slots and reveals the next one. Size 1
                        // loads slot one and makes slot two visible; size 2 loads two and shows
                        // all three; size 3 loads all three. Size 0 or above 3 leaves the layout's
                        // visibility unchanged.
                        if (third_list.get(third).imagePath.size() == 1) {
                            Glide.with(context).load(Uri.parse(third_list.get(third).imagePath.get(0))).into(iv_camera_one);
                            iv_camera_two.setVisibility(View.VISIBLE);
                        } else if (third_list.get(third).imagePath.size() == 2) {
                            Glide.with(context).load(Uri.parse(third_list.get(third).imagePath.get(0))).into(iv_camera_one);
                            Glide.with(context).load(Uri.parse(third_list.get(third).imagePath.get(1))).into(iv_camera_two);
                            iv_camera_one.setVisibility(View.VISIBLE);
                            iv_camera_two.setVisibility(View.VISIBLE);
                            iv_camera_three.setVisibility(View.VISIBLE);
                        } else if (third_list.get(third).imagePath.size() == 3) {
                            Glide.with(context).load(Uri.parse(third_list.get(third).imagePath.get(0))).into(iv_camera_one);
                            Glide.with(context).load(Uri.parse(third_list.get(third).imagePath.get(1))).into(iv_camera_two);
                            Glide.with(context).load(Uri.parse(third_list.get(third).imagePath.get(2))).into(iv_camera_three);
                            iv_camera_one.setVisibility(View.VISIBLE);
                            iv_camera_two.setVisibility(View.VISIBLE);
                            iv_camera_three.setVisibility(View.VISIBLE);

                        }

                        // Restored before its watcher is attached, as with the evidence text
                        // above.
                        if (third_list.get(third).improve_action != null){
                            et_improve_action.setText(third_list.get(third).improve_action); //反显整改建议
                        }

                        // Tapping the item name shows or hides its explanation.
                        question_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (question_explain.getVisibility() == View.GONE) {
                                    question_explain.setVisibility(View.VISIBLE);
                                } else {
                                    question_explain.setVisibility(View.GONE);
                                }
                            }
                        });

                        // Level 1 maps to low and 2 to mid; any other value, including 0, shows
                        // high.
                        if (third_list.get(third).Level == 1) {
                            tv_action_grade.setText(R.string.low);
                        } else if (third_list.get(third).Level == 2) {
                            tv_action_grade.setText(R.string.mid);
                        } else {
                            tv_action_grade.setText(R.string.high);
                        }

                        //==============================================================================      点击事件


                        final int item_id = third;
                        // Updates this item's views at once, stores answer 1, then triggers a full
                        // rebuild that replaces these views. The group's select flag is left as it
                        // is, so with the flag on the rebuilt group icon falls back to
                        // no_selected.
                        ll_eligibility.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ll_evidence.setVisibility(View.VISIBLE);
                                iv_eligibility.setImageResource(R.mipmap.selected);
                                iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_applicable.setImageResource(R.mipmap.no_selected);
                                question_name.setTextColor(Color.parseColor("#333333"));
                                tv_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                                third_list.get(item_id).answer = 1;
                                notifyDataSetChanged();
                            }
                        });
                        // Same as the pass handler but stores answer 2; evidence stays visible for
                        // a failed item.
                        ll_no_eligibility.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ll_evidence.setVisibility(View.VISIBLE);
                                iv_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_eligibility.setImageResource(R.mipmap.selected);
                                iv_no_applicable.setImageResource(R.mipmap.no_selected);
                                question_name.setTextColor(Color.parseColor("#333333"));
                                tv_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                                third_list.get(item_id).answer = 2;
                                notifyDataSetChanged();
                            }
                        });
                        // Stores answer 3 and hides evidence. If this was the group's last non-3
                        // item and the group flag is set, the rebuild shows the group icon as
                        // selected.
                        ll_no_applicable.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ll_evidence.setVisibility(View.GONE);
                                iv_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_applicable.setImageResource(R.mipmap.selected);
                                question_name.setTextColor(Color.parseColor("#999999"));
                                tv_eligibility.setTextColor(Color.parseColor("#999999"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#999999"));
                                tv_no_applicable.setTextColor(Color.parseColor("#999999"));
                                third_list.get(item_id).answer = 3;
                                notifyDataSetChanged();
                            }
                        });
                        
                        // Copies the remark into the item's evidence on every edit. item_id is a
                        // per-iteration final copy, so each watcher targets its own item.
                        et_remark.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Clearing the field stores an empty string, not null, so the
                                // restore step above still calls setText on the next bind.
                                third_list.get(item_id).evidence = editable.toString();
                            }
                        });

                        // The item view, group index, subgroup index and item index are passed on
                        // so the callback can tell which of the three camera slots in which item
                        // was tapped.
                        final View adapterView = view_third_layout;
                        // A final copy of the group index so the camera listeners can capture it.
                        final int sub_id = second;
                        iv_camera_one.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onItemClick(adapterView,parent,main_id,R.id.iv_camera_one,sub_id,item_id);

                            }
                        });

                        iv_camera_two.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onItemClick(adapterView,parent,main_id,R.id.iv_camera_two,sub_id,item_id);
                            }
                        });

                        iv_camera_three.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onItemClick(adapterView,parent,main_id,R.id.iv_camera_three,sub_id,item_id);
                            }
                        });

                        // Mirrors the remark watcher, storing the suggested improvement on every
                        // edit.
                        et_improve_action.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                third_list.get(item_id).improve_action = editable.toString();
                            }
                        });


                        // Items are appended in model order, so the view order matches the indexes
                        // passed to the callback.
                        ll_third_layout.addView(view_third_layout);
                    }

                    // Groups are likewise appended in model order under the row.
                    holder.ll_second_layout.addView(view_second);
                }

            }
        }
        final ViewHolder viewHolder = holder;
        // Tapping the title shows or hides its explanation; each bind sets a new listener, which
        // replaces the previous one.
        holder.ll_title_problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.tv_title_explain.getVisibility() == View.GONE) {
                    holder.tv_title_explain.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_title_explain.setVisibility(View.GONE);
                }
            }
        });

        //全选
        holder.ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the group's select flag and icon first; the answers are then rewritten
                // from the new flag value.
                if (list.get(main_id).select){
                    list.get(main_id).select = false;
                    viewHolder.iv_all.setImageResource(R.mipmap.no_selected);
                }else {
                    list.get(main_id).select = true;
                    viewHolder.iv_all.setImageResource(R.mipmap.selected);
                }
                // On select, each item that has an NA option gets answer 3 and every other item is
                // reset to 0. For example, a group with two items where only one has an NA option
                // ends with answers 3 and 0, so after the rebuild its icon shows no_selected even
                // though the flag is true.
                if (list.get(main_id).select){
                    for (int j = 0;j < list.get(main_id).Sub.size();j++){
                        for (int k = 0; k < list.get(main_id).Sub.get(j).Item.size();k++){
                            if(list.get(main_id).Sub.get(j).Item.get(k).Select_arr.getNA() != null){
                                list.get(main_id).Sub.get(j).Item.get(k).answer = 3;
                            }else {
                                list.get(main_id).Sub.get(j).Item.get(k).answer = 0;
                            }
                        }
                    }
                }else {
                    // On deselect, every answer goes back to 0, including pass and fail answers
                    // set by hand; evidence and improvement text are kept.
                    for (int j = 0;j < list.get(main_id).Sub.size();j++){
                        for (int k = 0; k < list.get(main_id).Sub.get(j).Item.size();k++){
                            list.get(main_id).Sub.get(j).Item.get(k).answer = 0;
                        }
                    }
                }
                // The rebuild redraws the item buttons from the new answers and recomputes the
                // group icon, replacing the one set directly above.
                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Caches only the top-level row views; nested views are not cached because they are rebuilt on
     * every bind.
     */
    class ViewHolder {
        LinearLayout ll_title_problem, ll_second_layout, ll_all;//标题问题、二级问题、状态
        ImageView iv_all;//选中按钮
        TextView tv_title_problem, tv_title_explain;//标题问题名称、描述
    }

    class ViewHolder_add {
        LinearLayout ll_eligibility,ll_no_eligibility;
        ImageView iv_eligibility,iv_no_eligibility;
        TextView tv_eligibility;

        LinearLayout ll_evidence;//证据
        EditText et_remark;//备注
        LinearLayout ll_action_grade,ll_camera,ll_improve_action;

        TextView tv_action_grade,tv_delete;//等级 //删除

        ImageView iv_camera_one,iv_camera_two,iv_camera_three;//相机一、二、三

        EditText et_improve_action,et_information;//整改措施建议、

    }
}
