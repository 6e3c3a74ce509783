/*
 * Renders a three-level patrol questionnaire. Each list entry is a JsonPatrolQuestion whose Sub
 * groups hold JsonPatrolQuestionItem questions, and getView builds the whole nested tree for one
 * entry by inflating adapter_evaluate_second and adapter_evaluate_third views into the row. Taps
 * on the pass, fail and not-applicable options, and text typed into the remark and improve-action
 * fields, are written straight back into the shared item objects, so the caller's list holds the
 * form's state. Option taps and the per-entry select-all toggle call notifyDataSetChanged, which
 * rebuilds rows from that state. Camera-slot taps go to the InnerListItemClickHelp with the entry,
 * group and item indexes.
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

import java.util.List;

public class AdjustListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Assigned only when a row is first inflated in getView, then reused for every nested layout.
     * A recycled row therefore relies on an earlier call having set it.
     */
    private LayoutInflater inflater;
    /**
     * Entries are mutated in place by the listeners below (answer, evidence, improve_action,
     * select), so the caller sees every edit without a separate save step.
     */
    private List<JsonPatrolQuestion> list;
    /**
     * Receives camera-slot taps together with the entry, group and item indexes needed to find the
     * tapped question.
     */
    private InnerListItemClickHelp callback;

    public AdjustListAdapter(Context context, List<JsonPatrolQuestion> list, InnerListItemClickHelp callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds one entry's row. The header views come from the recycled holder, while every group
     * and question view beneath them is discarded and inflated again on each call, so nothing else
     * survives from an earlier bind.
     */
    @Override
    public View getView(final int main_id, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Only fresh rows create the inflater and look up the header views; recycled rows get the
        // views from the tag.
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_evaluate_first, null);

            holder.ll_title_problem = convertView.findViewById(R.id.ll_title_problem);
            holder.ll_second_layout = convertView.findViewById(R.id.ll_second_layout);
            holder.ll_all = convertView.findViewById(R.id.ll_all);
            holder.iv_all = convertView.findViewById(R.id.iv_all);
            holder.tv_title_problem = convertView.findViewById(R.id.tv_title_problem);
            holder.tv_title_explain = convertView.findViewById(R.id.tv_title_explain);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null or empty main title hides the whole header; otherwise the title and its
        // explanation are both filled in.
        if (list.get(main_id).Main_title == null || "".equals(list.get(main_id).Main_title)){
            holder.ll_title_problem.setVisibility(View.GONE);
        }else {
            holder.ll_title_problem.setVisibility(View.VISIBLE);
            holder.tv_title_problem.setText(list.get(main_id).Main_title);
            holder.tv_title_explain.setText(list.get(main_id).Main_title_explain);
        }
        // The select-all icon is ticked only if the entry's select flag is set and every item in
        // every group has answer 3. For example, with items answered 3, 3 and 0, the flag may be
        // true but the icon still shows unselected.
        if (list.get(main_id).select){
            boolean isSelectAll = true;
            for (int i = 0; i < list.get(main_id).Sub.size(); i++) {
                for (int j = 0; j < list.get(main_id).Sub.get(i).Item.size(); j++) {
                    if (list.get(main_id).Sub.get(i).Item.get(j).answer != 3){
                        isSelectAll = false;
                    }
                }
            }
            if (isSelectAll){
                holder.iv_all.setImageResource(R.mipmap.selected);
            }else {
                holder.iv_all.setImageResource(R.mipmap.no_selected);
            }
        }else {
            holder.iv_all.setImageResource(R.mipmap.no_selected);
        }

        final List<JsonPatrolQuestionChildrenContent> list2 = list.get(main_id).Sub;
        // Only the pass where position equals main_id does any work, so this entry's groups are
        // built exactly once per call.
        for (int position = 0; position < list.size(); position++) {
            if (position == main_id) {
                // The container is cleared first because a recycled row still holds the group
                // views added during its last bind.
                holder.ll_second_layout.removeAllViews();
                for (int j = 0; j < list2.size(); j++) {
                    View ll_second = inflater.inflate(R.layout.adapter_evaluate_second, null);
                    LinearLayout ll_subtitle = ll_second.findViewById(R.id.ll_subtitle);
                    LinearLayout ll_third_layout = ll_second.findViewById(R.id.ll_third_layout);
                    TextView tv_subtitle = ll_second.findViewById(R.id.tv_subtitle);
                    final TextView tv_subtitle_explain = ll_second.findViewById(R.id.tv_subtitle_explain);
                    // A group with no title has its header hidden. A titled header shows its
                    // explanation, and tapping the header toggles that explanation.
                    if (list2.get(j).Sub_title == null || "".equals(list2.get(j).Sub_title)){
                        ll_subtitle.setVisibility(View.GONE);
                    }else {
                        tv_subtitle.setText(list2.get(j).Sub_title);
                        tv_subtitle_explain.setText(list2.get(j).Sub_title_explain);
                    }
                    ll_subtitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (tv_subtitle_explain.getVisibility() == View.GONE){
                                tv_subtitle_explain.setVisibility(View.VISIBLE);
                            }else {
                                tv_subtitle_explain.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Raw List, so each element is cast to JsonPatrolQuestionItem wherever it is
                    // read.
                    final List third_list = list2.get(j).Item;
                    for (int index = 0; index < third_list.size(); index++) {
                        final View thirdItemView;
                        View ll_third = inflater.inflate(R.layout.adapter_evaluate_third, null);
                        TextView question_name = ll_third.findViewById(R.id.question_name);
                        TextView question_explain = ll_third.findViewById(R.id.question_explain);
                        LinearLayout ll_eligibility = ll_third.findViewById(R.id.ll_eligibility);
                        ImageView iv_eligibility = ll_third.findViewById(R.id.iv_eligibility);
                        TextView tv_eligibility = ll_third.findViewById(R.id.tv_eligibility);
                        LinearLayout ll_no_eligibility = ll_third.findViewById(R.id.ll_no_eligibility);
                        ImageView iv_no_eligibility = ll_third.findViewById(R.id.iv_no_eligibility);
                        TextView tv_no_eligibility = ll_third.findViewById(R.id.tv_no_eligibility);
                        LinearLayout ll_no_applicable = ll_third.findViewById(R.id.ll_no_applicable);
                        ImageView iv_no_applicable = ll_third.findViewById(R.id.iv_no_applicable);
                        TextView tv_no_applicable = ll_third.findViewById(R.id.tv_no_applicable);

                        final LinearLayout ll_evidence = ll_third.findViewById(R.id.ll_evidence);
                        final EditText et_remark = ll_third.findViewById(R.id.et_remark);
                        final EditText et_improve_action = ll_third.findViewById(R.id.et_improve_action);
                        final TextView tv_action_grade = ll_third.findViewById(R.id.tv_action_grade);
                        final ImageView iv_camera_one = ll_third.findViewById(R.id.iv_camera_one);
                        final ImageView iv_camera_two = ll_third.findViewById(R.id.iv_camera_two);
                        final ImageView iv_camera_three = ll_third.findViewById(R.id.iv_camera_three);


                        // The name is rendered as HTML, with the zj string appended in grey
                        // brackets.
                        question_name.setText(Html.fromHtml(((JsonPatrolQuestionItem) third_list.get(index)).Name
                                + "<font color='#999999'>【" + context.getResources().getString(R.string.zj) + "】</font>"));
                        question_explain.setText(((JsonPatrolQuestionItem) third_list.get(index)).Explain);
                        // Each of the three options is shown only when Select_arr provides a label
                        // for it; a null label hides that choice.
                        if (((JsonPatrolQuestionItem) third_list.get(index)).Select_arr.getPass() == null) {
                            ll_eligibility.setVisibility(View.GONE);
                        } else {
                            ll_eligibility.setVisibility(View.VISIBLE);
                            tv_eligibility.setText(((JsonPatrolQuestionItem) third_list.get(index)).Select_arr.getPass());
                        }
                        if (((JsonPatrolQuestionItem) third_list.get(index)).Select_arr.getFail() == null) {
                            ll_no_eligibility.setVisibility(View.GONE);
                        } else {
                            ll_no_eligibility.setVisibility(View.VISIBLE);
                            tv_no_eligibility.setText(((JsonPatrolQuestionItem) third_list.get(index)).Select_arr.getFail());
                        }
                        if (((JsonPatrolQuestionItem) third_list.get(index)).Select_arr.getNA() == null) {
                            ll_no_applicable.setVisibility(View.GONE);
                        } else {
                            ll_no_applicable.setVisibility(View.VISIBLE);
                            tv_no_applicable.setText(((JsonPatrolQuestionItem) third_list.get(index)).Select_arr.getNA());
                        }

                        // Every question view starts unanswered: evidence hidden, nothing ticked,
                        // dark text. The stored answer then overrides this. 1 ticks pass and shows
                        // evidence, 2 ticks fail and shows evidence, 3 ticks not applicable and
                        // greys every label, and any other value stays unanswered.
                        ll_evidence.setVisibility(View.GONE);
                        iv_eligibility.setImageResource(R.mipmap.no_selected);
                        iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                        iv_no_applicable.setImageResource(R.mipmap.no_selected);
                        question_name.setTextColor(Color.parseColor("#333333"));
                        tv_eligibility.setTextColor(Color.parseColor("#333333"));
                        tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                        tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                        if (((JsonPatrolQuestionItem) third_list.get(index)).answer == 1) {
                            ll_evidence.setVisibility(View.VISIBLE);
                            iv_eligibility.setImageResource(R.mipmap.selected);
                        } else if (((JsonPatrolQuestionItem) third_list.get(index)).answer == 2) {
                            ll_evidence.setVisibility(View.VISIBLE);
                            iv_no_eligibility.setImageResource(R.mipmap.selected);
                        } else if (((JsonPatrolQuestionItem) third_list.get(index)).answer == 3) {
                            iv_no_applicable.setImageResource(R.mipmap.selected);
                            question_name.setTextColor(Color.parseColor("#999999"));
                            tv_eligibility.setTextColor(Color.parseColor("#999999"));
                            tv_no_eligibility.setTextColor(Color.parseColor("#999999"));
                            tv_no_applicable.setTextColor(Color.parseColor("#999999"));
                        }
                        // Saved text is restored before the watchers are attached further down, so
                        // filling the fields from the model does not fire them and write back.
                        if (((JsonPatrolQuestionItem) third_list.get(index)).evidence != null) {
                            et_remark.setText(((JsonPatrolQuestionItem) third_list.get(index)).evidence);
                        }
                        // Photos fill the camera slots in order. One photo loads the first slot
                        // and makes the second visible. Two photos load the first two slots and
                        // make all three visible. Three photos load all three. An empty list, or
                        // more than three photos, leaves the slots as inflated.
                        if (((JsonPatrolQuestionItem) third_list.get(index)).imagePath.size() == 1) {
                            Glide.with(context).load(Uri.parse(((JsonPatrolQuestionItem) third_list.get(index)).imagePath.get(0)))
                                    .into(iv_camera_one);
                            iv_camera_two.setVisibility(View.VISIBLE);
                        } else if (((JsonPatrolQuestionItem) third_list.get(index)).imagePath.size() == 2) {
                            Glide.with(context).load(Uri.parse(((JsonPatrolQuestionItem) third_list.get(index)).imagePath.get(0)))
                                    .into(iv_camera_one);
                            Glide.with(context).load(Uri.parse(((JsonPatrolQuestionItem) third_list.get(index)).imagePath.get(1)))
                                    .into(iv_camera_two);
                            iv_camera_one.setVisibility(View.VISIBLE);
                            iv_camera_two.setVisibility(View.VISIBLE);
                            iv_camera_three.setVisibility(View.VISIBLE);
                        } else if (((JsonPatrolQuestionItem) third_list.get(index)).imagePath.size() == 3) {
                            Glide.with(context).load(Uri.parse(((JsonPatrolQuestionItem) third_list.get(index)).imagePath.get(0)))
                                    .into(iv_camera_one);
                            Glide.with(context).load(Uri.parse(((JsonPatrolQuestionItem) third_list.get(index)).imagePath.get(1)))
                                    .into(iv_camera_two);
                            Glide.with(context).load(Uri.parse(((JsonPatrolQuestionItem) third_list.get(index)).imagePath.get(2)))
                                    .into(iv_camera_three);
                            iv_camera_one.setVisibility(View.VISIBLE);
                            iv_camera_two.setVisibility(View.VISIBLE);
                            iv_camera_three.setVisibility(View.VISIBLE);
                        }
                        if (((JsonPatrolQuestionItem) third_list.get(index)).improve_action != null) {
                            et_improve_action.setText(((JsonPatrolQuestionItem) third_list.get(index)).improve_action);
                        }
                        // Tapping the question name toggles its explanation.
                        question_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (question_explain.getVisibility() == View.GONE){
                                    question_explain.setVisibility(View.VISIBLE);
                                }else {
                                    question_explain.setVisibility(View.GONE);
                                }
                            }
                        });
                        // Level 1 shows low and 2 shows mid; any other value, including 0, shows
                        // high.
                        if (((JsonPatrolQuestionItem) third_list.get(index)).Level == 1) {
                            tv_action_grade.setText(R.string.low);
                        } else if (((JsonPatrolQuestionItem) third_list.get(index)).Level == 2) {
                            tv_action_grade.setText(R.string.mid);
                        } else {
                            tv_action_grade.setText(R.string.high);
                        }
                        //记录子项和条目的位置，供点击回调使用
                        final int sub_id = j;
                        // Copies of the loop indexes j and index, fixed per question, so each
                        // listener addresses the item it was built for.
                        final int item_id = index;
                        // Each option tap updates this question's views at once and stores the
                        // choice in the item's answer. notifyDataSetChanged then redraws the entry
                        // from that answer, which also re-evaluates the select-all icon.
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
                                ((JsonPatrolQuestionItem) third_list.get(item_id)).answer = 1;
                                notifyDataSetChanged();
                            }
                        });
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
                                ((JsonPatrolQuestionItem) third_list.get(item_id)).answer = 2;
                                notifyDataSetChanged();
                            }
                        });
                        // Choosing not applicable hides the evidence block and greys the labels,
                        // matching the answer 3 case above.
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
                                ((JsonPatrolQuestionItem) third_list.get(item_id)).answer = 3;
                                notifyDataSetChanged();
                            }
                        });
                        // Every edit of the remark text is copied into the item's evidence, so the
                        // model holds the latest text even before the row is rebuilt.
                        et_remark.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                ((JsonPatrolQuestionItem) third_list.get(item_id)).evidence = editable.toString();
                            }
                        });
                        // The camera callbacks receive the whole entry row, not the question view.
                        // They also get main_id, the tapped slot's view id, sub_id and item_id;
                        // the view id tells the handler which of the three slots was tapped.
                        thirdItemView = convertView;
                        iv_camera_one.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onItemClick(thirdItemView, parent, main_id, view.getId(), sub_id, item_id);
                            }
                        });
                        iv_camera_two.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onItemClick(thirdItemView, parent, main_id, view.getId(), sub_id, item_id);
                            }
                        });
                        iv_camera_three.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onItemClick(thirdItemView, parent, main_id, view.getId(), sub_id, item_id);
                            }
                        });

                        // Improve-action text is copied to the item on each change, in the same
                        // way as the remark.
                        et_improve_action.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                ((JsonPatrolQuestionItem) third_list.get(item_id)).improve_action = editable.toString();
                            }
                        });
                        // Each question view is added to its group, and each finished group is
                        // then added to the entry's container.
                        ll_third_layout.addView(ll_third);

                    }
                    holder.ll_second_layout.addView(ll_second);

                }

            }
        }

        // The holder is copied to a final local so the header listeners below can reach it.
        final ViewHolder holder_quanxuan = holder;
        holder.ll_title_problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder_quanxuan.tv_title_explain.getVisibility() == View.GONE){
                    holder_quanxuan.tv_title_explain.setVisibility(View.VISIBLE);
                }else {
                    holder_quanxuan.tv_title_explain.setVisibility(View.GONE);
                }
            }
        });

        // Toggles the entry's select flag, then rewrites the answers of all its items and redraws.
        holder.ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list.get(main_id).select){
                    list.get(main_id).select = false;
                    holder_quanxuan.iv_all.setImageResource(R.mipmap.no_selected);
                }else {
                    list.get(main_id).select = true;
                    holder_quanxuan.iv_all.setImageResource(R.mipmap.selected);
                }

                if (list.get(main_id).select){
                    for (int i = 0; i < list.get(main_id).Sub.size(); i++) {
                        for (int j = 0; j < list.get(main_id).Sub.get(i).Item.size(); j++) {
                            // When selecting, items that offer a not-applicable option get answer
                            // 3, and the rest are reset to 0. So if any item lacks that option,
                            // the icon turns back to unselected after the redraw, even though
                            // select stays true.
                            if (list.get(main_id).Sub.get(i).Item.get(j).Select_arr.getNA() != null){
                                list.get(main_id).Sub.get(i).Item.get(j).answer = 3;
                            }else {
                                list.get(main_id).Sub.get(i).Item.get(j).answer = 0;
                            }
                        }
                    }
                }else {
                    // Clearing resets every item to unanswered, including ones answered pass or
                    // fail, so their evidence sections are hidden on redraw.
                    for (int i = 0; i < list.get(main_id).Sub.size(); i++) {
                        for (int j = 0; j < list.get(main_id).Sub.get(i).Item.size(); j++) {
                            list.get(main_id).Sub.get(i).Item.get(j).answer = 0;
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Caches only the header views of an entry row; group and question views are not kept because
     * they are rebuilt on every bind.
     */
    class ViewHolder {
        LinearLayout ll_title_problem, ll_second_layout, ll_all;
        TextView tv_title_problem, tv_title_explain;
        ImageView iv_all;
    }

    class ViewHolder_add {
        LinearLayout ll_eligibility, ll_no_eligibility, ll_evidence, ll_camera, ll_improve_action, ll_action_grade;
        ImageView iv_camera_one, iv_camera_two, iv_camera_three, iv_eligibility, iv_no_eligibility;
        EditText et_information, et_improve_action, et_remark;
        TextView tv_delete, tv_eligibility, tv_action_grade;
    }


}
