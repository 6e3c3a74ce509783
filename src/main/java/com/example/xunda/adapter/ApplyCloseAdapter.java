/*
 * Renders a three-level checklist (group, subtitle, question) as list rows built from the question
 * list held by Data.close. Each row fills its group header, then discards and re-inflates one
 * subtitle view per Sub entry and one question view per Item under it. Option taps write answer
 * codes 1, 2 or 3 into the shared model and call notifyDataSetChanged, so each row is rebuilt from
 * the model. Remark and improvement text go into the model on every edit. Camera taps are passed
 * to the InnerListItemClickHelp callback with the group, subtitle and item indexes, and the
 * header's toggle sets answer 3 on every item that offers a not-applicable option.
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
import android.view.View.OnClickListener;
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
 * Rows are built from the model's nested lists each time getView runs, so the model, not the
 * views, is the state that survives scrolling and redraws.
 */
public class ApplyCloseAdapter extends BaseAdapter {
    private Context context;
    /**
     * Click handlers and text watchers mutate objects reached through this reference, so edits
     * land directly in the list obtained from Data.close.
     */
    private List<JsonPatrolQuestion> list;
    /**
     * Set only when a fresh row is inflated; the per-subtitle and per-question inflation further
     * down relies on an earlier call having set it.
     */
    private LayoutInflater inflater;
    private InnerListItemClickHelp callback;

    public ApplyCloseAdapter(Context context, InnerListItemClickHelp callback) {
        super();
        this.context = context;
        // The list is read once here; getCount and getView keep using this reference for the
        // adapter's lifetime.
        this.list = Data.close.getQuestionList();
        this.callback = callback;
    }

    public int getCount() {
        // A null list is treated as empty, so the ListView shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    public Object getItem(int pos) {
        // getView reads groups straight from list by position, so no item object is exposed
        // through this method.
        return null;
    }

    public long getItemId(int pos) {
        // The position doubles as the id, so ids are only stable while the list order is
        // unchanged.
        return pos;
    }

    /**
     * main_id is the row position and the index of the group in list; it is captured by every
     * listener created below.
     */
    public View getView(final int main_id, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        // Standard holder pattern: a new row inflates the group layout and caches its views in the
        // tag, while a recycled row reuses that cache.
        if(convertView == null) {
            inflater = LayoutInflater.from(context);
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_evaluate_first, null);
            viewHolder.ll_title_problem = (LinearLayout) convertView
                    .findViewById(R.id.ll_title_problem);
            viewHolder.ll_second_layout = (LinearLayout) convertView
                    .findViewById(R.id.ll_second_layout);
            viewHolder.ll_all = convertView.findViewById(R.id.ll_all);
            viewHolder.iv_all = convertView.findViewById(R.id.iv_all);
            viewHolder.tv_title_problem = (TextView) convertView
                    .findViewById(R.id.tv_title_problem);
            viewHolder.tv_title_explain = convertView.findViewById(R.id.tv_title_explain);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // 设置大标题
        if (list.get(main_id).Main_title != null && !"".equals(list.get(main_id).Main_title)) {
            viewHolder.ll_title_problem.setVisibility(View.VISIBLE);
            viewHolder.tv_title_problem.setText(list.get(main_id).Main_title);
            viewHolder.tv_title_explain.setText(list.get(main_id).Main_title_explain);
        }else {
            viewHolder.ll_title_problem.setVisibility(View.GONE);
        }

        // The "all" icon shows selected only if the group's select flag is set and every item in
        // every Sub has answer 3. For example, answers [3,3] and [3,0] set addInt to 0, so the
        // icon reads no_selected even while select is true.
        if (list.get(main_id).select) {
            int addInt = 1;
            for (int i = 0; i < list.get(main_id).Sub.size(); i++)
                for (int j = 0; j < list.get(main_id).Sub.get(i).Item.size(); j++)
                    if (list.get(main_id).Sub.get(i).Item.get(j).answer != 3) {
                        addInt = 0;
                    }

            if (addInt != 0) {
                viewHolder.iv_all.setImageResource(R.mipmap.selected);
            } else {
                viewHolder.iv_all.setImageResource(R.mipmap.no_selected);
            }
        } else {
            viewHolder.iv_all.setImageResource(R.mipmap.no_selected);
        }
        /**
         *第二层
         */
        final List<JsonPatrolQuestionChildrenContent> list = this.list.get(main_id).Sub;
        // The loop only matches i == main_id and then breaks, so the body runs once for the
        // current row.
        for (int i = 0; i < this.list.size(); i++) {
            if (i == main_id) {
                // A recycled row still holds the previous group's subtitle views; clearing first
                // keeps them from piling up under the new ones.
                viewHolder.ll_second_layout.removeAllViews();
                for (int i2 = 0; i2 < list.size(); i2++) {
                    // 加载小标题数据
                    final int sub_id = i2;
                    // Subtitle and question views are inflated fresh on every getView call, so
                    // their state comes only from the model values applied below.
                    final View view = inflater.inflate(R.layout.adapter_evaluate_second, null);
                    LinearLayout ll_subtitle = view.findViewById(R.id.ll_subtitle);
                    LinearLayout ll_third_layout = view.findViewById(R.id.ll_third_layout);
                    final TextView tv_title = view.findViewById(R.id.tv_subtitle);
                    final TextView tv_subtitle_explain = view.findViewById(R.id.tv_subtitle_explain);
                    // A subtitle with a null or empty Sub_title hides its whole header, but its
                    // questions are still added below.
                    if (list.get(i2).Sub_title != null && !"".equals(list.get(i2).Sub_title)) {
                        tv_title.setText(list.get(i2).Sub_title);
                        tv_subtitle_explain.setText(list.get(i2).Sub_title_explain);
                    }else {
                        ll_subtitle.setVisibility(View.GONE);
                    }
                    // Tapping the subtitle header toggles its explanation text; the toggle is not
                    // stored in the model, so a rebuild restores the layout's default.
                    ll_subtitle.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(tv_subtitle_explain.getVisibility() == View.GONE){
                                tv_subtitle_explain.setVisibility(View.VISIBLE);
                            }else{
                                tv_subtitle_explain.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Listeners capture third_list together with item_id, which lets them write
                    // answers and text back into the exact model item.
                    final List<JsonPatrolQuestionItem> third_list = list.get(i2).Item;

                    for (int i3 = 0; i3 < third_list.size(); i3++) {
                        // 加载小标题下面的问题数据
                        final int item_id = i3;
                        // The row view is captured so the camera callbacks can report which list
                        // row was tapped.
                        final View adapterView = convertView;
                        final View view_add = inflater.inflate(R.layout.adapter_evaluate_third, null);
                        final TextView question_name = view_add
                                .findViewById(R.id.question_name);
                        final TextView question_explain = view_add
                                .findViewById(R.id.question_explain);
                        final LinearLayout ll_eligibility = view_add
                                .findViewById(R.id.ll_eligibility);
                        final ImageView iv_eligibility = view_add
                                .findViewById(R.id.iv_eligibility);
                        final TextView tv_eligibility = view_add
                                .findViewById(R.id.tv_eligibility);
                        final LinearLayout ll_no_eligibility = view_add
                                .findViewById(R.id.ll_no_eligibility);
                        final ImageView iv_no_eligibility = view_add
                                .findViewById(R.id.iv_no_eligibility);
                        final TextView tv_no_eligibility = view_add
                                .findViewById(R.id.tv_no_eligibility);
                        final LinearLayout ll_no_applicable = view_add
                                .findViewById(R.id.ll_no_applicable);
                        final ImageView iv_no_applicable = view_add
                                .findViewById(R.id.iv_no_applicable);
                        final TextView tv_no_applicable = view_add
                                .findViewById(R.id.tv_no_applicable);
                        final LinearLayout ll_evidence = view_add
                                .findViewById(R.id.ll_evidence);
                        final EditText et_remark = view_add.findViewById(R.id.et_remark);
                        final EditText et_improve_action = view_add
                                .findViewById(R.id.et_improve_action);
                        final TextView tv_action_grade = view_add
                                .findViewById(R.id.tv_action_grade);
                        final ImageView iv_camera_one = view_add
                                .findViewById(R.id.iv_camera_one);
                        final ImageView iv_camera_two = view_add
                                .findViewById(R.id.iv_camera_two);
                        final ImageView iv_camera_three = view_add
                                .findViewById(R.id.iv_camera_three);

                        // Name is passed through Html.fromHtml along with a grey bracketed suffix
                        // from R.string.zj, so markup inside Name is rendered as well.
                        question_name.setText(Html.fromHtml(third_list.get(i3).Name
                                + "<font color='#999999'>【"
                                + context.getResources().getString(R.string.zj) + "】</font>"));
                        question_explain.setText(third_list.get(i3).Explain);
                        // Each of the three options is shown only when Select_arr supplies a
                        // non-null label for it.
                        if(third_list.get(i3).Select_arr.getPass() == null){
                            ll_eligibility.setVisibility(View.GONE);
                        }else {
                            ll_eligibility.setVisibility(View.VISIBLE);
                            tv_eligibility.setText(third_list.get(i3).Select_arr.getPass());
                        }

                        if(third_list.get(i3).Select_arr.getFail() == null){
                            ll_no_eligibility.setVisibility(View.GONE);
                        }else {
                            ll_no_eligibility.setVisibility(View.VISIBLE);
                            tv_no_eligibility.setText(third_list.get(i3).Select_arr.getFail());
                        }

                        if(third_list.get(i3).Select_arr.getNA() == null){
                            ll_no_applicable.setVisibility(View.GONE);
                        }else {
                            ll_no_applicable.setVisibility(View.VISIBLE);
                            tv_no_applicable.setText(third_list.get(i3).Select_arr.getNA());
                        }

                        // Defaults are applied before the answer: evidence hidden, nothing
                        // selected, dark text. An answer of 1 or 2 shows the evidence area, 3
                        // greys all text and leaves evidence hidden, and any other value, such as
                        // 0, keeps the defaults.
                        ll_evidence.setVisibility(View.GONE);
                        iv_eligibility.setImageResource(R.mipmap.no_selected);
                        iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                        iv_no_applicable.setImageResource(R.mipmap.no_selected);
                        question_name.setTextColor(Color.parseColor("#333333"));
                        tv_eligibility.setTextColor(Color.parseColor("#333333"));
                        tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                        tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                        if (third_list.get(i3).answer == 1) {
                            ll_evidence.setVisibility(View.VISIBLE);
                            // 符合
                            iv_eligibility.setImageResource(R.mipmap.selected);
                        } else if (third_list.get(i3).answer == 2) {
                            ll_evidence.setVisibility(View.VISIBLE);
                            // 不符合
                            iv_no_eligibility.setImageResource(R.mipmap.selected);
                        } else if (third_list.get(i3).answer == 3) {
                            // 不适用
                            iv_no_applicable.setImageResource(R.mipmap.selected);
                            question_name.setTextColor(Color.parseColor("#999999"));
                            tv_eligibility.setTextColor(Color.parseColor("#999999"));
                            tv_no_eligibility.setTextColor(Color.parseColor("#999999"));
                            tv_no_applicable.setTextColor(Color.parseColor("#999999"));
                        }
                        // The stored remark is set before the text watcher is attached further
                        // down, so filling the field here does not echo back into the model.
                        if (third_list.get(i3).evidence != null) {
                            et_remark.setText(third_list.get(i3).evidence);
                        }
                        // Image slots follow the photo count. With one path, slot one is loaded
                        // and slot two made visible. With two, slots one and two are loaded and
                        // all three shown. With three, all are loaded and shown. Zero or more than
                        // three paths leave the layout's defaults.
                        if(third_list.get(i3).imagePath.size() == 1){
                            Glide.with(context).load(Uri.parse(third_list.get(i3).imagePath.get(0))).into(iv_camera_one);
                            iv_camera_two.setVisibility(View.VISIBLE);
                        }else if(third_list.get(i3).imagePath.size() == 2){
                            Glide.with(context).load(Uri.parse(third_list.get(i3).imagePath.get(0))).into(iv_camera_one);
                            Glide.with(context).load(Uri.parse(third_list.get(i3).imagePath.get(1))).into(iv_camera_two);
                            iv_camera_one.setVisibility(View.VISIBLE);
                            iv_camera_two.setVisibility(View.VISIBLE);
                            iv_camera_three.setVisibility(View.VISIBLE);
                        }else if(third_list.get(i3).imagePath.size() == 3){
                            Glide.with(context).load(Uri.parse(third_list.get(i3).imagePath.get(0))).into(iv_camera_one);
                            Glide.with(context).load(Uri.parse(third_list.get(i3).imagePath.get(1))).into(iv_camera_two);
                            Glide.with(context).load(Uri.parse(third_list.get(i3).imagePath.get(2))).into(iv_camera_three);
                            iv_camera_one.setVisibility(View.VISIBLE);
                            iv_camera_two.setVisibility(View.VISIBLE);
                            iv_camera_three.setVisibility(View.VISIBLE);
                        }
                        // Like the remark, this is filled before its watcher is attached so the
                        // initial text is not written back.
                        if (third_list.get(i3).improve_action != null) {
                            et_improve_action
                                    .setText(third_list.get(i3).improve_action);
                        }

                        // Tapping the question name toggles its explanation; this state is
                        // view-only and is lost when the row is rebuilt.
                        question_name.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(question_explain.getVisibility() == View.GONE){
                                    question_explain.setVisibility(View.VISIBLE);
                                }else{
                                    question_explain.setVisibility(View.GONE);
                                }
                            }
                        });
                        // 定义TextView要显示的内容

                        if (third_list.get(i3).Level == 1) {
                            //低
                            tv_action_grade.setText(R.string.low);
                        } else if (third_list.get(i3).Level == 2) {
                            tv_action_grade.setText(R.string.mid);
                        }else{
                            tv_action_grade.setText(R.string.high);
                        }

                        // The tapped state is drawn at once, then answer 1 is stored and
                        // notifyDataSetChanged rebuilds the rows from the model. This also
                        // recomputes the group's "all" icon from the new answers.
                        ll_eligibility.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ll_evidence.setVisibility(View.VISIBLE);
                                // 符合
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
                        // Same pattern for the second option: answer 2 is stored and the evidence
                        // area stays visible.
                        ll_no_eligibility.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ll_evidence.setVisibility(View.VISIBLE);
                                // 不符合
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
                        // Choosing not applicable hides the evidence area, greys the texts and
                        // stores answer 3. If every other item in the group is already 3 and
                        // select is set, the rebuilt header shows selected.
                        ll_no_applicable.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ll_evidence.setVisibility(View.GONE);
                                // 不适用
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

                        // Every edit copies the full text into evidence, so the model always holds
                        // the latest remark without a separate save step.
                        et_remark.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                third_list.get(item_id).evidence = s.toString();
                            }
                        });

                        // Each camera slot passes the row view, parent, group index, its own view
                        // id, and the subtitle and item indexes, so the receiver can tell which
                        // slot of which question was tapped.
                        iv_camera_one.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                callback.onItemClick(adapterView, parent, main_id, R.id.iv_camera_one,sub_id,item_id);
                            }
                        });
                        iv_camera_two.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                callback.onItemClick(adapterView, parent, main_id, R.id.iv_camera_two,sub_id,item_id);
                            }
                        });
                        iv_camera_three.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                callback.onItemClick(adapterView, parent, main_id, R.id.iv_camera_three,sub_id,item_id);
                            }
                        });
                        // Mirrors the remark watcher, storing each edit in improve_action.
                        et_improve_action.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                third_list.get(item_id).improve_action = s.toString();
                            }
                        });
                        // The finished question view goes under its subtitle, and the subtitle
                        // view is added to the row once all its questions are in place.
                        ll_third_layout.addView(view_add);

                    }
                    // 将小标题布局添加给ll_second_layout
                    viewHolder.ll_second_layout.addView(view);
                }
                // Stops the group loop once the current row's group has been built.
                break;
            }
        }

        // Tapping the group header toggles the group explanation; like the other toggles, it is
        // not kept in the model.
        viewHolder.ll_title_problem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewHolder.tv_title_explain.getVisibility() == View.GONE){
                    viewHolder.tv_title_explain.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.tv_title_explain.setVisibility(View.GONE);
                }
            }
        });

        /* 点击大标题全选：可选不适用的问题全部设为不适用 */
        viewHolder.ll_all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the group's select flag and updates the icon immediately; the redraw at
                // the end then recomputes the icon from the answers.
                if (ApplyCloseAdapter.this.list.get(main_id).select) {
                    ApplyCloseAdapter.this.list.get(main_id).select = false;
                    viewHolder.iv_all.setImageResource(R.mipmap.no_selected);
                } else {
                    ApplyCloseAdapter.this.list.get(main_id).select = true;
                    viewHolder.iv_all.setImageResource(R.mipmap.selected);
                }
                // When selected, items with a not-applicable label get 3 and all others are reset
                // to 0. When deselected, every item is reset to 0, which also clears answers
                // chosen by hand. For example, items with labels present and absent end as 3 and
                // 0, and after the redraw the icon shows no_selected because one answer is not 3.
                if (ApplyCloseAdapter.this.list.get(main_id).select) {
                    for (int i = 0; i < ApplyCloseAdapter.this.list.get(main_id).Sub.size(); i++)
                        for (int j = 0; j < ApplyCloseAdapter.this.list.get(main_id).Sub.get(i).Item.size(); j++)
                            if (ApplyCloseAdapter.this.list.get(main_id).Sub.get(i).Item.get(j).Select_arr.getNA() != null) {
                                ApplyCloseAdapter.this.list.get(main_id).Sub.get(i).Item.get(j).answer = 3;
                            } else {
                                ApplyCloseAdapter.this.list.get(main_id).Sub.get(i).Item.get(j).answer = 0;
                            }
                } else {
                    for (int i = 0; i < ApplyCloseAdapter.this.list.get(main_id).Sub.size(); i++)
                        for (int j = 0; j < ApplyCloseAdapter.this.list.get(main_id).Sub.get(i).Item.size(); j++)
                            ApplyCloseAdapter.this.list.get(main_id).Sub.get(i).Item.get(j).answer = 0;
                }
                // Rebuilds every row so the new answers and the header icon come from the model.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Caches the group-level views of a row; the subtitle and question views are looked up
     * directly because they are re-created on every getView call.
     */
    class ViewHolder {
        LinearLayout ll_title_problem, ll_second_layout, ll_all;
        ImageView iv_all;
        TextView tv_title_problem, tv_title_explain;

    }

    class ViewHolder_add {
        ImageView iv_eligibility, iv_no_eligibility, iv_camera_one,
                iv_camera_two, iv_camera_three;
        TextView tv_eligibility, tv_delete, tv_action_grade;
        LinearLayout ll_action_grade;
        EditText et_information, et_remark, et_improve_action;
        LinearLayout ll_eligibility, ll_no_eligibility,
                ll_evidence, ll_camera, ll_improve_action;
    }
}
