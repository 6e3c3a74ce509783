/*
 * Renders each JsonPatrolQuestion as a three-level checklist row. The top level is a collapsible
 * main title with an "all" toggle. Each entry in Sub becomes an inflated subtitle block, and each
 * Item inside that block becomes a question with up to three answer buttons. The chosen answer is
 * stored in the item's `answer` field: 1 is pass, 2 is fail, 3 is not applicable, and 0 means
 * unanswered. The answer click handlers write this field, and getView reads it back whenever the
 * row is rebuilt. The "all" toggle flips the question's `select` flag, rewrites every item's
 * answer and calls notifyDataSetChanged. Nested views are not recycled: the second-level container
 * is emptied and filled again on every getView call.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.model.JsonPatrolQuestionChildrenContent;
import com.example.xunda.model.JsonPatrolQuestionItem;

import java.util.List;

/**
 * Only the first level of each row is cached in a ViewHolder; the subtitle and question views are
 * rebuilt from the model on every bind.
 */
public class PatrolObserveAdapter extends BaseAdapter {
    /**
     * Used for inflating all three layout levels and for reading the bracketed string resource
     * appended to question names.
     */
    private Context context;
    /**
     * Holds the caller's list reference, and answers and select flags are written straight into
     * these objects. The caller therefore sees the user's choices in its own list.
     */
    private List<JsonPatrolQuestion> list;

    public PatrolObserveAdapter(Context context, List<JsonPatrolQuestion> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount() {
        // A null list shows no rows, but getView and the click handlers index list directly.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A single inflater serves the row layout and every nested subtitle and question view
        // built below.
        final LayoutInflater inflater=LayoutInflater.from(context);
        if(view==null){
            viewHolder=new ViewHolder();

            // With a null root, the layout's own root layout parameters are not applied when
            // inflating.
            view=inflater.inflate(R.layout.adapter_evaluate_first,null);

            viewHolder.ll_title_problem= (LinearLayout) view.findViewById(R.id.ll_title_problem);
            //第二层布局
            viewHolder.ll_second_layout= (LinearLayout) view.findViewById(R.id.ll_second_layout);

            viewHolder.tv_title_problem= (TextView) view.findViewById(R.id.tv_title_problem);
            viewHolder.tv_title_explain= (TextView) view.findViewById(R.id.tv_title_explain);

            //全选
            viewHolder.ll_all= (LinearLayout) view.findViewById(R.id.ll_all);

            viewHolder.iv_all= (ImageView) view.findViewById(R.id.iv_all);


            // Caching the holder in the tag lets a recycled view skip the findViewById calls.
            view.setTag(viewHolder);

        }else {
            viewHolder= (ViewHolder) view.getTag();
        }

        // A null or empty Main_title hides the whole header. Otherwise the title and its
        // explanation text are both filled in.
        if(list.get(position).Main_title==null||"".equals(list.get(position).Main_title)){
            viewHolder.ll_title_problem.setVisibility(View.GONE);
        }else {
            viewHolder.ll_title_problem.setVisibility(View.VISIBLE);
            viewHolder.tv_title_problem.setText(list.get(position).Main_title);
            viewHolder.tv_title_explain.setText(list.get(position).Main_title_explain);
        }

        // The anonymous listeners need a final reference to the holder.
        final ViewHolder vHolder = viewHolder;
        // Tapping the header shows or hides the explanation text. The listener is set on every
        // bind, so it replaces the one left from the row's previous position.
        viewHolder.ll_title_problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vHolder.tv_title_explain.getVisibility()== View.GONE){
                    vHolder.tv_title_explain.setVisibility(View.VISIBLE);
                }else {
                    vHolder.tv_title_explain.setVisibility(View.GONE);
                }
            }
        });

        //全选
        viewHolder.ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the icon flip together at once. The icon is recomputed by the later
                // getView anyway.
                if(list.get(position).select){
                    list.get(position).select=false;
                    vHolder.iv_all.setImageResource(R.mipmap.no_selected);
                }else{
                    list.get(position).select=true;
                    vHolder.iv_all.setImageResource(R.mipmap.selected);
                }

                // Selecting sets an item's answer to 3 only where the item offers an NA option,
                // and otherwise to 0. Example: a Sub with items A (NA present) and B (no NA) ends
                // with A=3 and B=0. Deselecting sets every item back to 0, which also discards any
                // pass or fail answers.
                if(list.get(position).select){
                    for (int i = 0; i < list.get(position).Sub.size(); i++) {
                        for (int j = 0; j <list.get(position).Sub.get(i).Item.size() ; j++) {
                            if(list.get(position).Sub.get(i).Item.get(j).Select_arr.getNA()!=null){
                                list.get(position).Sub.get(i).Item.get(j).answer=3;
                            }else{
                                list.get(position).Sub.get(i).Item.get(j).answer=0;
                            }
                        }
                    }
                }else {
                    for (int i = 0; i < list.get(position).Sub.size(); i++) {
                        for (int j = 0; j <list.get(position).Sub.get(i).Item.size() ; j++) {
                            list.get(position).Sub.get(i).Item.get(j).answer=0;
                        }
                    }
                }
                // Triggers getView again, which rebuilds the nested views from the new answer
                // values and recomputes iv_all.
                notifyDataSetChanged();
            }
        });

        // The "all" icon shows selected only when `select` is true and every item's answer is
        // exactly 3. In the A/B example above, B stays 0, so the icon shows no_selected even
        // though `select` is true. An empty Sub leaves `select` true and shows selected.
        if(list.get(position).select){
            boolean select=true;
            for (int i = 0; i < list.get(position).Sub.size(); i++) {
                for (int j = 0; j <list.get(position).Sub.get(i).Item.size() ; j++) {
                    if(list.get(position).Sub.get(i).Item.get(j).answer!=3){
                        select=false;
                    }
                }
            }
            if(select){
                viewHolder.iv_all.setImageResource(R.mipmap.selected);
            }else {
                viewHolder.iv_all.setImageResource(R.mipmap.no_selected);
            }
        }else {
            viewHolder.iv_all.setImageResource(R.mipmap.no_selected);
        }

        // These are the second-level entries for this row; each one becomes a subtitle block.
        List<JsonPatrolQuestionChildrenContent> beans = list.get(position).Sub;

        //第二层布局
        for (int i = 0; i < list.size(); i++) {
            if (i==position){
                // The row may be recycled from another position, so its old subtitle blocks must
                // be removed before new ones are added.
                viewHolder.ll_second_layout.removeAllViews();

                for (int j = 0; j < beans.size(); j++) {
                    // Each subtitle block is freshly inflated, so its views start from the
                    // layout's default state.
                    View secondView=inflater.inflate(R.layout.adapter_evaluate_second,null);

                    final LinearLayout subtitle_layout= (LinearLayout) secondView.findViewById(R.id.ll_subtitle);
                    final LinearLayout third_layout= (LinearLayout) secondView.findViewById(R.id.ll_third_layout);

                    TextView tv_subtitle= (TextView) secondView.findViewById(R.id.tv_subtitle);
                    final TextView tv_subtitle_explain= (TextView) secondView.findViewById(R.id.tv_subtitle_explain);

                    // A null or empty Sub_title hides the subtitle header. The questions beneath
                    // it are still added.
                    if(beans.get(j).Sub_title==null||"".equals(beans.get(j).Sub_title)){
                        subtitle_layout.setVisibility(View.GONE);
                    }else {
                        tv_subtitle.setText(beans.get(j).Sub_title);
                        tv_subtitle_explain.setText(beans.get(j).Sub_title_explain);
                    }

                    // Tapping the subtitle header shows or hides its explanation text.
                    subtitle_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(tv_subtitle_explain.getVisibility()== View.GONE){
                                tv_subtitle_explain.setVisibility(View.VISIBLE);
                            }else {
                                tv_subtitle_explain.setVisibility(View.GONE);
                            }
                        }
                    });

                    // Made final so the answer listeners below can capture the list and write
                    // `answer` into its items.
                    final List<JsonPatrolQuestionItem> third_list = beans.get(j).Item;

                    //第三层布局
                    for (int k = 0; k <third_list.size() ; k++) {
                        // One fresh question view is created per Item and added to this subtitle's
                        // third-level container.
                        View thirdView=inflater.inflate(R.layout.adapter_evaluate_third,null);

                        //题目名称
                        final TextView question_name= (TextView) thirdView.findViewById(R.id.question_name);
                        //题目说明
                        final TextView question_explain= (TextView) thirdView.findViewById(R.id.question_explain);

                        //按钮
                        //1.合格
                        LinearLayout  ll_eligibility= (LinearLayout) thirdView.findViewById(R.id.ll_eligibility);
                        final ImageView iv_eligibility= (ImageView) thirdView.findViewById(R.id.iv_eligibility);
                        final TextView tv_eligibility= (TextView) thirdView.findViewById(R.id.tv_eligibility);
                        //2.不合格
                        LinearLayout  ll_no_eligibility= (LinearLayout) thirdView.findViewById(R.id.ll_no_eligibility);
                        final ImageView iv_no_eligibility= (ImageView) thirdView.findViewById(R.id.iv_no_eligibility);
                        final TextView tv_no_eligibility= (TextView) thirdView.findViewById(R.id.tv_no_eligibility);
                        //3不适用
                        LinearLayout  ll_no_applicable= (LinearLayout) thirdView.findViewById(R.id.ll_no_applicable);
                        final ImageView iv_no_applicable= (ImageView) thirdView.findViewById(R.id.iv_no_applicable);
                        final TextView tv_no_applicable= (TextView) thirdView.findViewById(R.id.tv_no_applicable);

                        //证据+整改措施
                        final LinearLayout ll_evidence= (LinearLayout) thirdView.findViewById(R.id.ll_evidence);
                        final LinearLayout  ll_improve_action= (LinearLayout) thirdView.findViewById(R.id.ll_improve_action);

                        // Name is concatenated into HTML source, so any markup in it is rendered
                        // rather than shown literally. The appended resource string is drawn in
                        // grey inside 【】 brackets.
                        question_name.setText(Html.fromHtml(third_list.get(k).Name+"<font color='#999999'>【"+context.getResources().getString(R.string.zj)+"】</font>"));
                        question_explain.setText(third_list.get(k).Explain);

                        // Each answer button is shown only when Select_arr provides a label for
                        // it, and the label becomes the button text.
                        if(third_list.get(k).Select_arr.getPass()==null){
                            ll_eligibility.setVisibility(View.GONE);
                        }else {
                            ll_eligibility.setVisibility(View.VISIBLE);
                            tv_eligibility.setText(third_list.get(k).Select_arr.getPass());
                        }

                        if(third_list.get(k).Select_arr.getFail()==null){
                            ll_no_eligibility.setVisibility(View.GONE);
                        }else {
                            ll_no_eligibility.setVisibility(View.VISIBLE);
                            tv_no_eligibility.setText(third_list.get(k).Select_arr.getFail());
                        }

                        if(third_list.get(k).Select_arr.getNA()==null){
                            ll_no_applicable.setVisibility(View.GONE);
                        }else {
                            ll_no_applicable.setVisibility(View.VISIBLE);
                            tv_no_applicable.setText(third_list.get(k).Select_arr.getNA());
                        }

                        // Every state first goes back to the defaults: evidence and improvement
                        // panels hidden, all three icons unselected, all text dark. The stored
                        // answer is then applied over these defaults.
                        ll_evidence.setVisibility(View.GONE);
                        ll_improve_action.setVisibility(View.GONE);
                        iv_eligibility.setImageResource(R.mipmap.no_selected);
                        iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                        iv_no_applicable.setImageResource(R.mipmap.no_selected);
                        question_name.setTextColor(Color.parseColor("#333333"));
                        tv_eligibility.setTextColor(Color.parseColor("#333333"));
                        tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                        tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                        // Answer 1 marks pass and answer 2 marks fail. Answer 3 marks not
                        // applicable and also greys out the question and all three labels. A value
                        // of 0 or anything else leaves the defaults.
                        if(third_list.get(k).answer==1){
                            iv_eligibility.setImageResource(R.mipmap.selected);
                        }else if(third_list.get(k).answer==2){
                            iv_no_eligibility.setImageResource(R.mipmap.selected);
                        }else if(third_list.get(k).answer==3){
                            iv_no_applicable.setImageResource(R.mipmap.selected);
                            question_name.setTextColor(Color.parseColor("#999999"));
                            tv_eligibility.setTextColor(Color.parseColor("#999999"));
                            tv_no_eligibility.setTextColor(Color.parseColor("#999999"));
                            tv_no_applicable.setTextColor(Color.parseColor("#999999"));
                        }

                        // Tapping the question name shows or hides its explanation text.
                        question_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(question_explain.getVisibility()==View.GONE){
                                    question_explain.setVisibility(View.VISIBLE);
                                }else {
                                    question_explain.setVisibility(View.GONE);
                                }
                            }
                        });

                        // Copies k into a final local so each listener writes to its own item
                        // rather than to the loop's final index.
                        final int item_id = k;
                        // The handler updates the widgets directly and records answer 1. It does
                        // not call notifyDataSetChanged, so the header's "all" icon is not
                        // recomputed until the next getView.
                        ll_eligibility.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ll_evidence.setVisibility(View.GONE);
                                ll_improve_action.setVisibility(View.GONE);
                                iv_eligibility.setImageResource(R.mipmap.selected);
                                iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_applicable.setImageResource(R.mipmap.no_selected);
                                question_name.setTextColor(Color.parseColor("#333333"));
                                tv_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                                third_list.get(item_id).answer=1;
                            }
                        });

                        // Same pattern as the pass button, recording answer 2 with normal text
                        // colours.
                        ll_no_eligibility.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ll_evidence.setVisibility(View.GONE);
                                ll_improve_action.setVisibility(View.GONE);
                                iv_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_eligibility.setImageResource(R.mipmap.selected);
                                iv_no_applicable.setImageResource(R.mipmap.no_selected);
                                question_name.setTextColor(Color.parseColor("#333333"));
                                tv_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                                third_list.get(item_id).answer=2;
                            }
                        });

                        // Records answer 3 and applies the same grey styling that getView applies
                        // when it finds a stored answer of 3.
                        ll_no_applicable.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ll_evidence.setVisibility(View.GONE);
                                ll_improve_action.setVisibility(View.GONE);
                                iv_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_applicable.setImageResource(R.mipmap.selected);
                                question_name.setTextColor(Color.parseColor("#999999"));
                                tv_eligibility.setTextColor(Color.parseColor("#999999"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#999999"));
                                tv_no_applicable.setTextColor(Color.parseColor("#999999"));
                                third_list.get(item_id).answer=3;
                            }
                        });

                        // The question view goes into the container of the subtitle block it was
                        // built for.
                        third_layout.addView(thirdView);
                    }

                    // Appended in Sub order, so the subtitle blocks appear in the model's order.
                    viewHolder.ll_second_layout.addView(secondView);
                }
            }
        }

        return view;
    }

    /**
     * Holds only first-level views, because the nested views are recreated on every bind and have
     * nothing to reuse.
     */
    class ViewHolder{
        LinearLayout ll_title_problem,ll_second_layout,ll_all;
        TextView tv_title_problem,tv_title_explain;
        ImageView iv_all;
    }
}
