/*
 * Binds each checklist section of the current project's question list to one list row, and
 * rebuilds its nested subsections and question items as child views on every bind. The adapter
 * takes the list from Data.projectData when it is constructed. Click and text listeners write
 * answers, remark text and the section's bulk "not applicable" flag back into those model objects,
 * and every answer change calls notifyDataSetChanged so getView redraws the row from the model.
 * Photo thumbnails come from stored paths, and taps on them go to the InnerListItemClickHelp
 * callback with the row, subsection and item indices.
 */
package com.example.xunda.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
 * The model has three levels: each JsonPatrolQuestion row holds Sub subsections, and each
 * subsection holds Item questions. The answer codes used here are 1 pass, 2 fail and 3 not
 * applicable, and any other value means unanswered.
 */
public class CheckAdapter extends BaseAdapter {
    private Context context;
    /**
     * Section list read once in the constructor. getCount treats null as empty, and getView and
     * the bulk-select handler index into it by row position.
     */
    private List<JsonPatrolQuestion> item;
    /**
     * Receives taps on the three photo slots. The adapter only forwards the click and never
     * changes an image itself.
     */
    private InnerListItemClickHelp callback;
    public CheckAdapter(Context context, InnerListItemClickHelp callback) {
        this.context = context;
        this.callback = callback;
        // Keeps the list reference returned here. Several listeners below also write through
        // Data.projectData.getQuestionList() at the same indices.
        item = Data.projectData.getQuestionList();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never asks getItem or getView for a
        // position in it.
        return item == null ? 0 : item.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the section model object itself, so callers share it with the adapter rather
        // than getting a snapshot.
        return item.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // Language is read on every bind. Only the exact value "chinese" selects the Chinese note
        // labels below; the empty default or any other value gives the English ones.
        SharedPreferences sharedPreferences = context.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
        String language= sharedPreferences.getString("Language", "");
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only the outer section shell is recycled through the ViewHolder. Everything under
        // ll_second_layout is rebuilt below on each call.
        if (convertView == null) {
            viewHolder = new ViewHolder(); //新建布局对象
            // With a null parent, the layout's root layout parameters are not resolved against the
            // list view.
            convertView = inflater.inflate(R.layout.adapter_check_first, null);
            viewHolder.ll_title_problem = (LinearLayout) convertView.findViewById(R.id.ll_title_problem);
            viewHolder.ll_second_layout = (LinearLayout) convertView.findViewById(R.id.ll_second_layout);
            viewHolder.tv_title_problem = (TextView) convertView.findViewById(R.id.tv_title_problem);
            viewHolder.tv_title_explain = (TextView) convertView.findViewById(R.id.tv_title_explain);
            viewHolder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
            viewHolder.iv_all = (ImageView) convertView.findViewById(R.id.iv_all);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A row with no main title hides the whole title bar. A row with a title shows the bar
        // again, since a recycled view may still hold the GONE state.
        if(this.item.get(position).Main_title == null || "".equals(this.item.get(position).Main_title)) {
            viewHolder.ll_title_problem.setVisibility(View.GONE);
        }else {
            viewHolder.ll_title_problem.setVisibility(View.VISIBLE);
            viewHolder.tv_title_problem.setText(this.item.get(position).Main_title);
            viewHolder.tv_title_explain.setText(this.item.get(position).Main_title_explain);
        }

        if(this.item.get(position).select) {
            // checked only while every item is still answered "not applicable"
            int i = 1;
            for (int j = 0; j < this.item.get(position).Sub.size(); j++) {
                for (int k = 0; k < this.item.get(position).Sub.get(j).Item.size(); k++) {
                    if(item.get(position).Sub.get(j).Item.get(k).answer != 3)
                        i = 0;
                }
            }

            // i starts at 1 and any answer other than 3 clears it, so a section with no items
            // counts as all not applicable. Example: select is set and the items are answered 3, 3
            // and 0; the loop ends with i at 0 and the icon shows unchecked, even though select
            // stays true.
            if(i != 0)
                viewHolder.iv_all.setImageResource(R.mipmap.selected);
            else
                viewHolder.iv_all.setImageResource(R.mipmap.no_selected);
        }else {
            viewHolder.iv_all.setImageResource(R.mipmap.no_selected);
        }

       // Sub is read as a plain list of subsections, and each subsection's questions are reached
       // through its Item list.
       final List<JsonPatrolQuestionChildrenContent> list = (List<JsonPatrolQuestionChildrenContent>) this.item.get(position).Sub;
        // The body runs only when i equals position. A single pass therefore builds this row's
        // children, and i, together with the copies n and q made from it, always equals position.
        for (int i = 0; i < item.size(); i++) {
            if(i == position) {
                // Clears children added by an earlier bind of this recycled view before rebuilding
                // them from the model. Without this, subsections would pile up with each bind.
                viewHolder.ll_second_layout.removeAllViews();
                for (int j = 0; j < list.size(); j++) {
                    // Subsection and item views are inflated fresh on every bind, so they start
                    // from layout defaults. That is why hiding ll_subtitle needs no matching
                    // VISIBLE branch, unlike the section title bar.
                    View view1 = inflater.inflate(R.layout.adapter_evaluate_second, null);
                    LinearLayout ll_subtitle = (LinearLayout)  view1.findViewById(R.id.ll_subtitle);
                  final   LinearLayout ll_third_layout = (LinearLayout)  view1.findViewById(R.id.ll_third_layout);
                    TextView tv_subtitle = (TextView) view1.findViewById(R.id.tv_subtitle);
                   final TextView tv_subtitle_explain = (TextView) view1.findViewById(R.id.tv_subtitle_explain);

                    if(list.get(j).Sub_title == null || "".equals(list.get(j).Sub_title)) {
                        ll_subtitle.setVisibility(View.GONE);
                    }else {
                        tv_subtitle.setText(list.get(j).Sub_title);
                        tv_subtitle_explain.setText(list.get(j).Sub_title_explain);
                    }

                    // Tapping the subtitle bar toggles its explanation. The toggle state lives
                    // only in the view and resets on the next rebuild.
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

                   // third_item is the item list of subsection j. The watchers and click handlers
                   // below change its elements through the captured item index.
                   final List<JsonPatrolQuestionItem> third_item = list.get(j).Item;

                    for (int k = 0; k < third_item.size(); k++) {
                        final View view2 = inflater.inflate(R.layout.adapter_evaluate_third, null);
                        final TextView question_name = (TextView) view2.findViewById(R.id.question_name);
                        final TextView question_explain = (TextView) view2.findViewById(R.id.question_explain);
                        final LinearLayout ll_eligibility = (LinearLayout) view2.findViewById(R.id.ll_eligibility);
                        final ImageView iv_eligibility = (ImageView) view2.findViewById(R.id.iv_eligibility);
                        final TextView tv_eligibility = (TextView) view2.findViewById(R.id.tv_eligibility);
                        final  LinearLayout ll_no_eligibility = (LinearLayout) view2.findViewById(R.id.ll_no_eligibility);
                        final ImageView iv_no_eligibility = (ImageView) view2.findViewById(R.id.iv_no_eligibility);
                        final TextView tv_no_eligibility = (TextView) view2.findViewById(R.id.tv_no_eligibility);
                        final LinearLayout ll_no_applicable = (LinearLayout) view2.findViewById(R.id.ll_no_applicable);
                        final  ImageView iv_no_applicable = (ImageView) view2.findViewById(R.id.iv_no_applicable);
                        final TextView tv_no_applicable = (TextView) view2.findViewById(R.id.tv_no_applicable);
                        final    LinearLayout ll_evidence = (LinearLayout) view2.findViewById(R.id.ll_evidence);
                        final ImageView iv_camera = (ImageView) view2.findViewById(R.id.iv_camera);
                        final ImageView iv_write = (ImageView) view2.findViewById(R.id.iv_write);
                        final  LinearLayout ll_camera = (LinearLayout) view2.findViewById(R.id.ll_camera);
                        final   EditText et_remark = (EditText) view2.findViewById(R.id.et_remark);
                        final LinearLayout ll_improve_action = (LinearLayout) view2.findViewById(R.id.ll_improve_action);
                        final EditText et_improve_action = (EditText) view2.findViewById(R.id.et_improve_action);
                        final  TextView tv_action_grade = (TextView) view2.findViewById(R.id.tv_action_grade);
                        final  ImageView iv_camera_one = (ImageView) view2.findViewById(R.id.iv_camera_one);
                        final  ImageView iv_camera_two = (ImageView) view2.findViewById(R.id.iv_camera_two);
                        final  ImageView iv_camera_three = (ImageView) view2.findViewById(R.id.iv_camera_three);

                        // Level 3 items get a red stop-work tag after the grey note marker. The
                        // name goes through Html.fromHtml, so any markup inside Name is rendered
                        // as well.
                        if(third_item.get(k).Level == 3) {
                            if(language.equals("chinese")){
                                question_name.setText(Html.fromHtml( third_item.get(k).Name + "<font color='#999999'>【注解】</font> <font color='#dc0000'> 停工令</font>"));
                            }else {
                                question_name.setText(Html.fromHtml( third_item.get(k).Name + "<font color='#999999'>【Note】</font> <font color='#dc0000'> NO GO RULE</font>"));
                            }

                        }else {
                            if(language.equals("chinese")){
                                question_name.setText(Html.fromHtml( third_item.get(k).Name + "<font color='#999999'>【注解】</font>"));
                            }else {
                                question_name.setText(Html.fromHtml( third_item.get(k).Name + "<font color='#999999'>【Note】</font>"));
                            }
                        }

                        question_explain.setText(third_item.get(k).Explain);

                        // Each answer option is shown only when its label is non-null, so an item
                        // can offer any subset of pass, fail and not applicable.
                        if(third_item.get(k).Select_arr.getPass() == null) {
                            ll_eligibility.setVisibility(View.GONE);
                        }else {
                            ll_eligibility.setVisibility(View.VISIBLE);
                            tv_eligibility.setText(third_item.get(k).Select_arr.getPass());
                        }

                        if(third_item.get(k).Select_arr.getFail() == null) {
                            ll_no_eligibility.setVisibility(View.GONE);
                        }else {
                            ll_no_eligibility.setVisibility(View.VISIBLE);
                            tv_no_eligibility.setText(third_item.get(k).Select_arr.getFail());
                        }

                        if(third_item.get(k).Select_arr.getNA() == null) {
                            ll_no_applicable.setVisibility(View.GONE);
                        }else {
                            ll_no_applicable.setVisibility(View.VISIBLE);
                            tv_no_applicable.setText(third_item.get(k).Select_arr.getNA());
                        }

                        // Level 1 maps to low, 2 to mid, and every other value, including 0 and 3,
                        // to high.
                        if(third_item.get(k).Level == 1) {
                            tv_action_grade.setText(R.string.low);
                        }else if(third_item.get(k).Level == 2) {
                            tv_action_grade.setText(R.string.mid);
                        }else {
                            tv_action_grade.setText(R.string.high);
                        }

                        // Restores the visible answer from the model on each rebuild. These four
                        // branches must match what the three option click handlers below set,
                        // because each click ends in notifyDataSetChanged and the rebuild then
                        // draws from answer alone. Not applicable greys all text and hides the
                        // evidence and improvement sections.
                        if(third_item.get(k).answer == 1) {
                            ll_evidence.setVisibility(View.VISIBLE);
                            ll_improve_action.setVisibility(View.GONE);
                            iv_eligibility.setImageResource(R.mipmap.selected);
                            iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                            iv_no_applicable.setImageResource(R.mipmap.no_selected);
                            question_name.setTextColor(Color.parseColor("#333333"));
                            tv_eligibility.setTextColor(Color.parseColor("#333333"));
                            tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                            tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                        }else if(third_item.get(k).answer == 2) {
                            ll_evidence.setVisibility(View.VISIBLE);
                            ll_improve_action.setVisibility(View.VISIBLE);
                            iv_eligibility.setImageResource(R.mipmap.no_selected);
                            iv_no_eligibility.setImageResource(R.mipmap.selected);
                            iv_no_applicable.setImageResource(R.mipmap.no_selected);
                            question_name.setTextColor(Color.parseColor("#333333"));
                            tv_eligibility.setTextColor(Color.parseColor("#333333"));
                            tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                            tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                        }else if(third_item.get(k).answer == 3) {
                            ll_evidence.setVisibility(View.GONE);
                            ll_improve_action.setVisibility(View.GONE);
                            iv_eligibility.setImageResource(R.mipmap.no_selected);
                            iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                            iv_no_applicable.setImageResource(R.mipmap.selected);
                            question_name.setTextColor(Color.parseColor("#999999"));
                            tv_eligibility.setTextColor(Color.parseColor("#999999"));
                            tv_no_eligibility.setTextColor(Color.parseColor("#999999"));
                            tv_no_applicable.setTextColor(Color.parseColor("#999999"));
                        }else {
                            ll_evidence.setVisibility(View.GONE);
                            ll_improve_action.setVisibility(View.GONE);
                            iv_eligibility.setImageResource(R.mipmap.no_selected);
                            iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                            iv_no_applicable.setImageResource(R.mipmap.no_selected);
                            question_name.setTextColor(Color.parseColor("#333333"));
                            tv_eligibility.setTextColor(Color.parseColor("#333333"));
                            tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                            tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                        }


                        // A stored remark is restored before its watcher is attached, so this
                        // setText does not trigger the watcher.
                        if(third_item.get(k).evidence != null) {
                            et_remark.setText(third_item.get(k).evidence);
                            // Copies the restored remark into the global question list at row i,
                            // which equals position, subsection j and item k.
                            Data.projectData.getQuestionList().get(i).Sub.get(j).Item.get(k).evidence = third_item.get(k).evidence;
                        }

                        // Anonymous listeners can capture only final locals, so the loop indices
                        // k, i and j are copied. m, n and l identify this item for the remark
                        // watcher, and m is also used by the option click handlers.
                        final  int m = k;
                        final  int n = i;
                        final  int l = j;

                        et_remark.addTextChangedListener(new TextWatcher() {
                            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Each edit writes the full text both to the item object and
                                // through the global question list at the same three indices.
                                third_item.get(m).evidence = editable.toString();
                                Data.projectData.getQuestionList().get(n).Sub.get(l).Item.get(m).evidence = editable.toString();
                            }
                        });

                        // A stored improvement action is restored the same way as the remark,
                        // again before its watcher is attached.
                        if(third_item.get(k).improve_action != null) {
                            et_improve_action.setText(third_item.get(k).improve_action);
                            Data.projectData.getQuestionList().get(i).Sub.get(j).Item.get(k).improve_action = third_item.get(k).improve_action;
                        }

                        final int p = k;
                        // The improvement-action watcher writes only to the item object in
                        // third_item, reached through this row's Sub list.
                        et_improve_action.addTextChangedListener(new TextWatcher() {
                            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                            @Override
                            public void afterTextChanged(Editable editable) {
                                third_item.get(p).improve_action = editable.toString();
                            }
                        });

                        final  int q = i;
                        final   int r =j;

                        // Pass: shows evidence, hides the improvement action, records answer 1 and
                        // rebuilds the list, which also recomputes the section's header checkbox
                        // from the new answers.
                        ll_eligibility.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ll_evidence.setVisibility(View.VISIBLE);
                                ll_improve_action.setVisibility(View.GONE);
                                iv_eligibility.setImageResource(R.mipmap.selected);
                                iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_applicable.setImageResource(R.mipmap.no_selected);
                                question_name.setTextColor(Color.parseColor("#333333"));
                                tv_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_applicable.setTextColor(Color.parseColor("#333333"));

                                third_item.get(m).answer = 1;
                                Data.projectData.getQuestionList().get(q).Sub.get(r).Item.get(m).answer = 1;

                                CheckAdapter.this.notifyDataSetChanged();
                            }
                        });


                        // Fail: records answer 2 with both the evidence and improvement sections
                        // shown, then rebuilds the list.
                        ll_no_eligibility.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ll_evidence.setVisibility(View.VISIBLE);
                                // Only a "fail" answer opens the improvement-action field, here
                                // and in the render branch for answer 2.
                                ll_improve_action.setVisibility(View.VISIBLE);
                                iv_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_eligibility.setImageResource(R.mipmap.selected);
                                iv_no_applicable.setImageResource(R.mipmap.no_selected);
                                question_name.setTextColor(Color.parseColor("#333333"));
                                tv_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_applicable.setTextColor(Color.parseColor("#333333"));

                                third_item.get(m).answer = 2;
                                Data.projectData.getQuestionList().get(q).Sub.get(r).Item.get(m).answer = 2;
                                CheckAdapter.this.notifyDataSetChanged();
                            }
                        });

                        // Not applicable: records answer 3, hides the evidence and improvement
                        // sections and greys the text, matching the answer 3 render branch.
                        ll_no_applicable.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ll_evidence.setVisibility(View.GONE);
                                ll_improve_action.setVisibility(View.GONE);
                                iv_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_applicable.setImageResource(R.mipmap.selected);
                                question_name.setTextColor(Color.parseColor("#999999"));
                                tv_eligibility.setTextColor(Color.parseColor("#999999"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#999999"));
                                tv_no_applicable.setTextColor(Color.parseColor("#999999"));

                                third_item.get(m).answer = 3;
                                Data.projectData.getQuestionList().get(q).Sub.get(r).Item.get(m).answer = 3;
                                CheckAdapter.this.notifyDataSetChanged();
                            }
                        });

                        // Thumbnails follow the path count modulo 3, and a count of 0 matches no
                        // branch, leaving the layout defaults. Example: 1 path loads slot one, 2
                        // paths load slots one and two, and 3 or 6 paths load the first three. 4
                        // paths give 4 % 3 = 1, so only the first path is drawn.
                        int kk = third_item.get(k).imagePath.size();
                        if(kk%3 == 1) {
                            Uri uri = Uri.parse(third_item.get(k).imagePath.get(0));
                            // skipMemoryCache(true) makes Glide bypass its in-memory cache for
                            // these loads, so each bind reloads the image from its URI or the disk
                            // cache.
                            Glide.with(context).load(uri).skipMemoryCache(true).into(iv_camera_one);
                            iv_camera_two.setVisibility(View.VISIBLE);
                        }else if(kk%3 == 2) {
                            Uri uri = Uri.parse(third_item.get(k).imagePath.get(0));
                            Glide.with(context).load(uri).skipMemoryCache(true).into(iv_camera_one);
                            Uri uri2 = Uri.parse(third_item.get(k).imagePath.get(1));
                            Glide.with(context).load(uri2).skipMemoryCache(true).into(iv_camera_two);
                            iv_camera_one.setVisibility(View.VISIBLE);
                            iv_camera_two.setVisibility(View.VISIBLE);
                            iv_camera_three.setVisibility(View.VISIBLE);
                        }else if(kk >= 3 && kk%3 == 0) {
                            Uri uri = Uri.parse(third_item.get(k).imagePath.get(0));
                            Glide.with(context).load(uri).skipMemoryCache(true).into(iv_camera_one);
                            Uri uri2 = Uri.parse(third_item.get(k).imagePath.get(1));
                            Glide.with(context).load(uri2).skipMemoryCache(true).into(iv_camera_two);
                            Uri uri3 = Uri.parse(third_item.get(k).imagePath.get(2));
                            Glide.with(context).load(uri3).skipMemoryCache(true).into(iv_camera_three);
                            iv_camera_one.setVisibility(View.VISIBLE);
                            iv_camera_two.setVisibility(View.VISIBLE);
                            iv_camera_three.setVisibility(View.VISIBLE);
                        }


                        // Tapping the question name toggles its explanation. Like the subtitle
                        // toggle, this view-only state resets on rebuild.
                        question_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(question_explain.getVisibility() ==  View.GONE) {
                                    question_explain.setVisibility(View.VISIBLE);
                                }else {
                                    question_explain.setVisibility(View.GONE);
                                }
                            }
                        });

                        // The photo listeners report the row view, the parent, the section
                        // position, the tapped slot's view id, and the subsection and item indices
                        // dd and ee. Together these let the callback find the exact item and slot
                        // that was tapped.
                        final  View convertView2 = convertView;
                        final  int dd = j;
                        final  int ee = k;

                        iv_camera_one.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onItemClick(convertView2, parent, position, iv_camera_one.getId(),dd,ee);
                            }
                        });

                        iv_camera_two.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onItemClick(convertView2, parent, position, iv_camera_two.getId(),dd,ee);
                            }
                        });

                        iv_camera_three.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onItemClick(convertView2, parent, position, iv_camera_three.getId(),dd,ee);
                            }
                        });

                        // Item views go into their subsection, and each subsection into the row,
                        // in model order, so the child indexes match the j and k captured above.
                        ll_third_layout.addView(view2);
                    }
                    viewHolder.ll_second_layout.addView(view1);
                }
            }
        }

        // Set on every bind, replacing the listener from an earlier bind of this recycled view. It
        // captures viewHolder, which is effectively final within this call.
        viewHolder.ll_title_problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.tv_title_explain.getVisibility() == View.GONE) {
                    viewHolder.tv_title_explain.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_title_explain.setVisibility(View.GONE);
                }
            }
        });

        // Bulk "not applicable" toggle for the section. It flips select, rewrites every item's
        // answer in this row's model and then rebuilds the list, so the icon set here is
        // recalculated from the new answers.
        viewHolder.ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.get(position).select)  {
                    item.get(position).select = false;
                    viewHolder.iv_all.setImageResource(R.mipmap.no_selected);
                }else {
                    item.get(position).select = true;
                    viewHolder.iv_all.setImageResource(R.mipmap.selected);
                }

                // Turning the toggle on gives answer 3 to items with an NA option and clears items
                // without one to 0. Turning it off clears every item to 0. Remark and
                // improvement-action text are left untouched either way.
                if(item.get(position).select) {
                    for (int j = 0; j < item.get(position).Sub.size(); j++) {
                        for (int k = 0; k <  item.get(position).Sub.get(j).Item.size(); k++) {
                            if(item.get(position).Sub.get(j).Item.get(k).Select_arr.getNA() != null) {
                                item.get(position).Sub.get(j).Item.get(k).answer = 3;
                            }else {
                                item.get(position).Sub.get(j).Item.get(k).answer = 0;
                            }
                        }
                    }
                }else {
                    for (int j = 0; j < item.get(position).Sub.size(); j++) {
                        for (int k = 0; k <  item.get(position).Sub.get(j).Item.size(); k++) {
                            item.get(position).Sub.get(j).Item.get(k).answer = 0;
                        }
                    }
                }
                CheckAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Holds the section-level views that survive recycling. Nested subsection and item views are
     * not cached here because they are rebuilt on each bind.
     */
    class ViewHolder {
        LinearLayout ll_title_problem;
        TextView tv_title_problem;
        TextView tv_title_explain;
        LinearLayout ll_second_layout;
        LinearLayout ll_all;
        ImageView iv_all;
    }
}
