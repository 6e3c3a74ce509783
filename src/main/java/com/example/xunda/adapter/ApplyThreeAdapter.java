/*
 * Shows one row per question group from the list obtained in the constructor, with each group
 * holding subsections and each subsection holding items that are answered by choosing one of up to
 * three options. getView builds the nested item views again on every call and fills them from the
 * model objects. Option taps, typed text and the row's all-toggle write into those objects, and
 * the taps and the toggle then call notifyDataSetChanged so the rows are rebuilt from the new
 * answers. Camera taps are passed to the InnerListItemClickHelp callback with the indexes needed
 * to find the item.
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
 * Item answer codes used here: 0 means no option chosen, 1 the pass option, 2 the fail option and
 * 3 the not-applicable option. Evidence fields are shown only for 1 and 2.
 */
public class ApplyThreeAdapter extends BaseAdapter {
    /**
     * Top-level groups. Each group's Sub holds subsections, and each subsection's Item holds the
     * answerable items. Answers and text are written directly into these objects.
     */
    private List<JsonPatrolQuestion> list;
    private Context context;
    /**
     * Set only when getView inflates a new row, then reused for every nested inflation, including
     * on recycled rows.
     */
    private LayoutInflater inflater;
    /**
     * Receives camera-slot taps so the host can add an image to the matching item.
     */
    private InnerListItemClickHelp callback;

    public ApplyThreeAdapter(Context context,InnerListItemClickHelp callback) {
        this.context = context;
        // The adapter keeps the list reference it gets here and does not fetch it again. The list
        // must be set before construction, or getCount reports 0.
        this.list = Data.applyData.getQuestionList();
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are looked up by position in the list, not through this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int main_id, View convertView, final ViewGroup parent) {
        // The holder keeps only the row's top-level views. Everything under ll_second_layout is
        // thrown away and inflated again on each call.
        ViewHolder holder;
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_evaluate_first, null);
            holder.ll_title_problem = (LinearLayout) convertView.findViewById(R.id.ll_title_problem);
            holder.ll_second_layout = (LinearLayout) convertView.findViewById(R.id.ll_second_layout);
            holder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
            holder.iv_all = (ImageView) convertView.findViewById(R.id.iv_all);
            holder.tv_title_problem = (TextView) convertView.findViewById(R.id.tv_title_problem);
            holder.tv_title_explain = (TextView) convertView.findViewById(R.id.tv_title_explain);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The group header is shown only when Main_title is non-null and non-empty. Its
        // explanation text starts in whatever visibility the layout sets and is toggled by the
        // header click listener.
        if (list.get(main_id).Main_title != null && !"".equals(list.get(main_id).Main_title)) {
            holder.ll_title_problem.setVisibility(View.VISIBLE);
            holder.tv_title_problem.setText(list.get(main_id).Main_title);
            holder.tv_title_explain.setText(list.get(main_id).Main_title_explain);
        } else {
            holder.ll_title_problem.setVisibility(View.GONE);
        }
        // The all-icon is drawn as selected only when the group's select flag is set and every
        // item in every subsection has answer 3. For example, with answers 3, 3 and 1 the third
        // item clears the local flag and the icon shows no_selected. A group with no items and
        // select set shows selected.
        if (list.get(main_id).select) {
            boolean select = true;//假设全选都不适用
            for (int i = 0; i < list.get(main_id).Sub.size(); i++) {
                for (int j = 0; j < list.get(main_id).Sub.get(i).Item.size(); j++) {
                    if (list.get(main_id).Sub.get(i).Item.get(j).answer != 3) {//如果其中一个是没全选都不适用，则都不选择
                        select = false;
                    }
                }
            }
            if (select) {
                holder.iv_all.setImageResource(R.mipmap.selected);
            } else {
                holder.iv_all.setImageResource(R.mipmap.no_selected);
            }
        } else {
            holder.iv_all.setImageResource(R.mipmap.no_selected);
        }
        // This local list shadows the field, so the field is reached as this.list here and as
        // ApplyThreeAdapter.this.list inside the listeners.
        final List<JsonPatrolQuestionChildrenContent> list = this.list.get(main_id).Sub;
        // The body runs only when i equals main_id, so the nested views are built once, for this
        // row.
        for (int i = 0; i < this.list.size(); i++) {
            if (i == main_id) {
                // Clearing first stops a recycled row from keeping the previous group's
                // subsections on top of the new ones.
                holder.ll_second_layout.removeAllViews();
                for (int j = 0; j < list.size(); j++) {
                    View view = inflater.inflate(R.layout.adapter_evaluate_second, null);
                    final LinearLayout ll_subtitle = (LinearLayout) view.findViewById(R.id.ll_subtitle);
                    LinearLayout ll_third_layout = (LinearLayout) view.findViewById(R.id.ll_third_layout);
                    final TextView tv_subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
                    final TextView tv_subtitle_explain = (TextView) view.findViewById(R.id.tv_subtitle_explain);
                    // Subsections without a title hide their header strip. Tapping the header
                    // toggles the subsection's explanation.
                    if (list.get(j).Sub_title != null && !"".equals(list.get(j).Sub_title)) {
                        tv_subtitle.setText(list.get(j).Sub_title);
                        tv_subtitle_explain.setText(list.get(j).Sub_title_explain);
                    } else {
                        ll_subtitle.setVisibility(View.GONE);
                    }
                    ll_subtitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tv_subtitle_explain.getVisibility() == View.GONE) {
                                tv_subtitle_explain.setVisibility(View.VISIBLE);
                            } else {
                                tv_subtitle_explain.setVisibility(View.GONE);
                            }
                        }
                    });
                    final List<JsonPatrolQuestionItem> third_list = list.get(j).Item;
                    for (int k = 0; k < third_list.size(); k++) {
                        View third_view = inflater.inflate(R.layout.adapter_evaluate_third, null);
                        final TextView question_name = (TextView) third_view.findViewById(R.id.question_name);
                        final TextView question_explain = (TextView) third_view.findViewById(R.id.question_explain);
                        final LinearLayout ll_eligibility = (LinearLayout) third_view.findViewById(R.id.ll_eligibility);
                        final ImageView iv_eligibility = (ImageView) third_view.findViewById(R.id.iv_eligibility);
                        final TextView tv_eligibility = (TextView) third_view.findViewById(R.id.tv_eligibility);

                        final LinearLayout ll_no_eligibility = (LinearLayout) third_view.findViewById(R.id.ll_no_eligibility);
                        final ImageView iv_no_eligibility = (ImageView) third_view.findViewById(R.id.iv_no_eligibility);
                        final TextView tv_no_eligibility = (TextView) third_view.findViewById(R.id.tv_no_eligibility);

                        final LinearLayout ll_no_applicable = (LinearLayout) third_view.findViewById(R.id.ll_no_applicable);
                        final ImageView iv_no_applicable = (ImageView) third_view.findViewById(R.id.iv_no_applicable);
                        final TextView tv_no_applicable = (TextView) third_view.findViewById(R.id.tv_no_applicable);

                        final LinearLayout ll_evidence = (LinearLayout) third_view.findViewById(R.id.ll_evidence);
                        final EditText et_remark = (EditText) third_view.findViewById(R.id.et_remark);
                        EditText et_improve_action = (EditText) third_view.findViewById(R.id.et_improve_action);
                        TextView tv_action_grade = (TextView) third_view.findViewById(R.id.tv_action_grade);
                        final ImageView iv_camera_one = (ImageView) third_view.findViewById(R.id.iv_camera_one);
                        final ImageView iv_camera_two = (ImageView) third_view.findViewById(R.id.iv_camera_two);
                        final ImageView iv_camera_three = (ImageView) third_view.findViewById(R.id.iv_camera_three);

                        // The item name is shown as HTML, with the string resource appended in
                        // gray inside 【】 brackets. The name itself is not escaped, so any markup
                        // in Name is rendered.
                        question_name.setText(Html.fromHtml((third_list.get(k).Name + "<font color='#999999'>" + "【" + context.getResources().getString(R.string.zj) + "】" + "</font>")));
                        question_explain.setText(third_list.get(k).Explain);
                        // Each option row is shown only when Select_arr supplies a label for it.
                        // An item with only pass and fail labels shows two choices.
                        if (third_list.get(k).Select_arr.getPass() == null) {
                            ll_eligibility.setVisibility(View.GONE);
                        } else {
                            ll_eligibility.setVisibility(View.VISIBLE);
                            tv_eligibility.setText(third_list.get(k).Select_arr.getPass());
                        }

                        if (third_list.get(k).Select_arr.getFail() == null) {
                            ll_no_eligibility.setVisibility(View.GONE);
                        } else {
                            ll_no_eligibility.setVisibility(View.VISIBLE);
                            tv_no_eligibility.setText(third_list.get(k).Select_arr.getFail());
                        }

                        if (third_list.get(k).Select_arr.getNA() == null) {
                            ll_no_applicable.setVisibility(View.GONE);
                        } else {
                            ll_no_applicable.setVisibility(View.VISIBLE);
                            tv_no_applicable.setText(third_list.get(k).Select_arr.getNA());
                        }

                        // These resets come before the answer branch because the view is new on
                        // every call. They set the unanswered look: evidence hidden, no icon
                        // selected and dark text. The branch then applies only what differs for
                        // the stored answer.
                        ll_evidence.setVisibility(View.GONE);
                        iv_eligibility.setImageResource(R.mipmap.no_selected);
                        iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                        iv_no_applicable.setImageResource(R.mipmap.no_selected);
                        question_name.setTextColor(Color.parseColor("#333333"));
                        tv_eligibility.setTextColor(Color.parseColor("#333333"));
                        tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                        tv_no_applicable.setTextColor(Color.parseColor("#333333"));

                        if (third_list.get(k).answer == 1) {
                            ll_evidence.setVisibility(View.VISIBLE);
                            iv_eligibility.setImageResource(R.mipmap.selected);
                        } else if (third_list.get(k).answer == 2) {
                            ll_evidence.setVisibility(View.VISIBLE);
                            iv_no_eligibility.setImageResource(R.mipmap.selected);
                        } else if (third_list.get(k).answer == 3) {
                            iv_no_applicable.setImageResource(R.mipmap.selected);
                            question_name.setTextColor(Color.parseColor("#999999"));
                            tv_eligibility.setTextColor(Color.parseColor("#999999"));
                            tv_no_eligibility.setTextColor(Color.parseColor("#999999"));
                            tv_no_applicable.setTextColor(Color.parseColor("#999999"));
                        }
                        // Stored text is restored before the TextWatchers are added below, so
                        // restoring it does not fire them and write the same text back.
                        if (third_list.get(k).evidence != null) {
                            et_remark.setText(third_list.get(k).evidence);
                        }
                        // The number of stored paths decides which camera slots are filled. With
                        // one path the first slot shows it and the second slot is made visible.
                        // With two, both are loaded and all three slots are made visible. With
                        // three, all are loaded. With zero or more than three, nothing is loaded
                        // and visibility stays as the layout sets it.
                        if (third_list.get(k).imagePath.size() == 1) {
                            Glide.with(context).load(Uri.parse(third_list.get(k).imagePath.get(0))).into(iv_camera_one);
                            iv_camera_two.setVisibility(View.VISIBLE);
                        } else if (third_list.get(k).imagePath.size() == 2) {
                            Glide.with(context).load(Uri.parse(third_list.get(k).imagePath.get(0))).into(iv_camera_one);
                            Glide.with(context).load(Uri.parse(third_list.get(k).imagePath.get(1))).into(iv_camera_two);
                            iv_camera_one.setVisibility(View.VISIBLE);
                            iv_camera_two.setVisibility(View.VISIBLE);
                            iv_camera_three.setVisibility(View.VISIBLE);
                        } else if (third_list.get(k).imagePath.size() == 3) {
                            Glide.with(context).load(Uri.parse(third_list.get(k).imagePath.get(0))).into(iv_camera_one);
                            Glide.with(context).load(Uri.parse(third_list.get(k).imagePath.get(1))).into(iv_camera_two);
                            Glide.with(context).load(Uri.parse(third_list.get(k).imagePath.get(2))).into(iv_camera_three);
                            iv_camera_one.setVisibility(View.VISIBLE);
                            iv_camera_two.setVisibility(View.VISIBLE);
                            iv_camera_three.setVisibility(View.VISIBLE);
                        }

                        if (third_list.get(k).improve_action != null) {
                            et_improve_action.setText(third_list.get(k).improve_action);
                        }
                        question_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (question_explain.getVisibility() == View.GONE) {
                                    question_explain.setVisibility(View.VISIBLE);
                                } else {
                                    question_explain.setVisibility(View.GONE);
                                }
                            }
                        });
                        // Level 1 maps to low and 2 to mid. Any other value, including 0, is shown
                        // as high.
                        if (third_list.get(k).Level == 1) {//相关性 1.低    2.中    3.高
                            tv_action_grade.setText(R.string.low);
                        } else if (third_list.get(k).Level == 2) {//相关性 1.低    2.中    3.高
                            tv_action_grade.setText(R.string.mid);
                        } else {//相关性 1.低    2.中    3.高
                            tv_action_grade.setText(R.string.high);
                        }
                        // The loop indexes are copied into final locals so the anonymous listeners
                        // can capture them. m picks the item within the current subsection's list.
                        final int m = k;
                        // The view changes here are drawn right away, but notifyDataSetChanged
                        // then rebuilds the row from answer = 1, which gives the same look. The
                        // stored answer is what lasts.
                        ll_eligibility.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ll_evidence.setVisibility(View.VISIBLE);
                                iv_eligibility.setImageResource(R.mipmap.selected);
                                iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_applicable.setImageResource(R.mipmap.no_selected);
                                question_name.setTextColor(Color.parseColor("#333333"));
                                tv_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                                third_list.get(m).answer = 1;
                                notifyDataSetChanged();
                            }
                        });
                        // Same pattern as the pass option, but it stores answer 2.
                        ll_no_eligibility.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ll_evidence.setVisibility(View.VISIBLE);
                                iv_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_eligibility.setImageResource(R.mipmap.selected);
                                iv_no_applicable.setImageResource(R.mipmap.no_selected);
                                question_name.setTextColor(Color.parseColor("#333333"));
                                tv_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                                third_list.get(m).answer = 2;
                                notifyDataSetChanged();
                            }
                        });
                        // Stores answer 3. The evidence area is hidden and all labels are grayed,
                        // which matches the look that getView rebuilds for answer 3.
                        ll_no_applicable.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ll_evidence.setVisibility(View.GONE);
                                iv_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_applicable.setImageResource(R.mipmap.selected);
                                question_name.setTextColor(Color.parseColor("#999999"));
                                tv_eligibility.setTextColor(Color.parseColor("#999999"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#999999"));
                                tv_no_applicable.setTextColor(Color.parseColor("#999999"));
                                third_list.get(m).answer = 3;
                                notifyDataSetChanged();
                            }
                        });

                        // Every edit writes the full remark into the item's evidence field without
                        // calling notifyDataSetChanged, so typing does not rebuild the row or take
                        // away the focus.
                        et_remark.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                third_list.get(m).evidence = s.toString();
                            }
                        });
                        // The subsection index and the item view are captured so each camera
                        // listener can report exactly which item's slot was tapped.
                        final int sub_id1 = j;
                        final View adapterView1 = third_view;
                        iv_camera_one.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The callback gets the item view, the list, the row index, which
                                // camera slot was tapped, the subsection index and the item index.
                                // This lets the receiver find the exact item whose imagePath to
                                // update.
                                callback.onItemClick(adapterView1, parent, main_id, R.id.iv_camera_one, sub_id1, m);
                            }
                        });
                        iv_camera_two.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.onItemClick(adapterView1, parent, main_id, R.id.iv_camera_two, sub_id1, m);
                            }
                        });
                        iv_camera_three.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.onItemClick(adapterView1, parent, main_id, R.id.iv_camera_three, sub_id1, m);
                            }
                        });
                        // Works like the remark watcher, but keeps improve_action up to date with
                        // the field's current text.
                        et_improve_action.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                third_list.get(m).improve_action = s.toString();
                            }
                        });
                        // Items go into their subsection's container, and the finished subsection
                        // is then added to the row's second-level container.
                        ll_third_layout.addView(third_view);
                    }
                    holder.ll_second_layout.addView(view);
                }
            }
        }
        // Tapping the group header shows or hides its explanation. A new listener is set on every
        // call, so a recycled row acts on its current holder.
        holder.ll_title_problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.tv_title_explain.getVisibility() == View.GONE) {
                    holder.tv_title_explain.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_title_explain.setVisibility(View.GONE);
                }
            }
        });
        // The toggle flips the group's select flag. When the flag is turned on, each item that
        // offers a not-applicable option gets answer 3 and every other item is reset to 0. When it
        // is turned off, every item in the group is reset to 0, which also clears pass and fail
        // answers. notifyDataSetChanged then redraws the row, and the icon is worked out again
        // from the answers as in the check near the top.
        holder.ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApplyThreeAdapter.this.list.get(main_id).select) {
                    ApplyThreeAdapter.this.list.get(main_id).select = false;
                    holder.iv_all.setImageResource(R.mipmap.no_selected);
                } else {
                    ApplyThreeAdapter.this.list.get(main_id).select = true;
                    holder.iv_all.setImageResource(R.mipmap.selected);
                }
                // For example, with items [NA offered, answer 1] and [no NA option, answer 2],
                // turning the toggle on gives answers 3 and 0. The rebuilt icon then shows
                // no_selected, because one answer is not 3.
                if (ApplyThreeAdapter.this.list.get(main_id).select) {
                    for (int i = 0; i < ApplyThreeAdapter.this.list.get(main_id).Sub.size(); i++) {
                        for (int j = 0; j < ApplyThreeAdapter.this.list.get(main_id).Sub.get(i).Item.size(); j++) {
                            if (ApplyThreeAdapter.this.list.get(main_id).Sub.get(i).Item.get(j).Select_arr.getNA() != null) {
                                ApplyThreeAdapter.this.list.get(main_id).Sub.get(i).Item.get(j).answer = 3;
                            } else {
                                ApplyThreeAdapter.this.list.get(main_id).Sub.get(i).Item.get(j).answer = 0;
                            }

                        }
                    }
                } else {
                    for (int i = 0; i < ApplyThreeAdapter.this.list.get(main_id).Sub.size(); i++) {
                        for (int j = 0; j < ApplyThreeAdapter.this.list.get(main_id).Sub.get(i).Item.size(); j++) {
                            ApplyThreeAdapter.this.list.get(main_id).Sub.get(i).Item.get(j).answer = 0;
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Caches the top-level views of a row so recycled rows skip findViewById. The nested views are
     * not cached.
     */
    class ViewHolder {
        TextView tv_title_problem, tv_title_explain;
        LinearLayout ll_title_problem, ll_second_layout, ll_all;
        ImageView iv_all;
    }
}
