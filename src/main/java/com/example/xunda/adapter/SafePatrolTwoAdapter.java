/*
 * Drives a two-kind list of patrol inspection questions, reading and writing the shared list held
 * in Data.safePatrolData.patrolQuestion. Rows before the constructor's count show a preset
 * question group: a main title, its subsections and their questions. Each question has pass, fail
 * and not-applicable choices, a remark field, photo slots and an action grade. Rows from count
 * onward are added rows that have one editable question with pass and fail, remark, photos,
 * improvement text, grade and a delete button. Row listeners write answers and text straight into
 * the model objects, then call notifyDataSetChanged so getView rebuilds the rows from that model.
 * Camera and grade clicks go to the InnerListItemClickHelp callback with the row position and the
 * id of the clicked view.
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
 * Apart from the view holders, the adapter keeps no row state of its own. Answers, texts, photo
 * paths and the group-select flag all live in the JsonPatrolQuestion objects, so a rebind shows
 * whatever those objects hold.
 */
public class SafePatrolTwoAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<JsonPatrolQuestion> list;
    private InnerListItemClickHelp callback;
    /**
     * The view type values must lie in the range 0 to getViewTypeCount() - 1, which is 0..1. The
     * ListView uses them to pick which recycled views it hands back for a position.
     */
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;
    /**
     * This is the boundary between the two row kinds. Positions below it are preset groups, and
     * positions at or above it are added rows. It is set only in the constructor, so removing a
     * row leaves it unchanged.
     */
    private int count;

    /**
     * Nothing is copied here. The adapter works on the list that Data.safePatrolData currently
     * references, so edits made through the rows are visible to any other code that reads that
     * list.
     */
    public SafePatrolTwoAdapter(Context context,
                                InnerListItemClickHelp callback,int count) {
        this.context = context;
        // The reference is taken once. If Data.safePatrolData.patrolQuestion is later given a new
        // list, this adapter keeps showing the old one. Items added to or removed from the same
        // list appear after notifyDataSetChanged.
        this.list = Data.safePatrolData.patrolQuestion;
        this.callback = callback;
        this.count = count;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Callers reach row data by indexing list with the position. This method returns null for
        // every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it shifts when a row is deleted and later rows move
        // up.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types, so the ListView keeps separate recycle pools and a
        // preset-group view is never passed back for an added row, or the other way round.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with count 5 and eight items, positions 0 to 4 are TYPE_1 and positions 5
        // to 7 are TYPE_2.
        if (position < count) {
            return TYPE_1;
        }
        return TYPE_2;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Only the holder that matches type is set below. The other stays null, and the binding
        // switch reads only the one for its own type.
        ViewHolder holder = null;
        ViewHolder_add holder_add = null;
        if (convertView == null) {
            // The inflater is stored here, and the TYPE_1 binding later uses it to inflate nested
            // views. A recycled convertView only exists after this branch has run once, so the
            // field is set before any bind reads it.
            inflater = LayoutInflater.from(context);
            switch (type) {
                case TYPE_1:
                    holder = new ViewHolder();
                    // The layout is inflated without a parent, so the ListView supplies the row's
                    // layout parameters when it adds the view.
                    convertView = inflater.inflate(R.layout.adapter_evaluate_first, null);
                    holder.ll_title_problem = convertView.findViewById(R.id.ll_title_problem);
                    holder.ll_second_layout = convertView.findViewById(R.id.ll_second_layout);
                    holder.ll_all = convertView.findViewById(R.id.ll_all);
                    holder.iv_all = convertView.findViewById(R.id.iv_all);
                    holder.tv_title_problem = convertView.findViewById(R.id.tv_title_problem);
                    holder.tv_title_explain = convertView.findViewById(R.id.tv_title_explain);
                    convertView.setTag(holder);
                    break;

                case TYPE_2: {
                    // The holder is final so the anonymous listeners below can capture it. They
                    // are attached only once, when the view is created, and are never replaced
                    // when the view is recycled.
                    final ViewHolder_add add_holder = new ViewHolder_add();
                    convertView = inflater.inflate(R.layout.adapter_safepatrolquestion_add, null);
                    add_holder.et_information = convertView.findViewById(R.id.et_information);
                    add_holder.ll_eligibility = convertView.findViewById(R.id.ll_eligibility);
                    add_holder.iv_eligibility = convertView.findViewById(R.id.iv_eligibility);
                    add_holder.tv_eligibility = convertView.findViewById(R.id.tv_eligibility);
                    add_holder.ll_no_eligibility = convertView.findViewById(R.id.ll_no_eligibility);
                    add_holder.iv_no_eligibility = convertView.findViewById(R.id.iv_no_eligibility);
                    add_holder.tv_no_eligibility = convertView.findViewById(R.id.tv_no_eligibility);
                    add_holder.ll_evidence = convertView.findViewById(R.id.ll_evidence);
                    add_holder.ll_camera = convertView.findViewById(R.id.ll_camera);
                    add_holder.iv_camera_one = convertView.findViewById(R.id.iv_camera_one_below);
                    add_holder.iv_camera_two = convertView.findViewById(R.id.iv_camera_two_below);
                    add_holder.iv_camera_three = convertView.findViewById(R.id.iv_camera_three_below);
                    add_holder.et_remark = convertView.findViewById(R.id.et_remark);
                    add_holder.ll_improve_action = convertView.findViewById(R.id.ll_improve_action);
                    add_holder.et_improve_action = convertView.findViewById(R.id.et_improve_action);
                    add_holder.ll_action_grade = convertView.findViewById(R.id.ll_action_grade);
                    add_holder.tv_action_grade = convertView.findViewById(R.id.tv_action_grade);
                    add_holder.tv_delete = convertView.findViewById(R.id.tv_delete);
                    // the current row position is kept in the tag of ll_eligibility
                    add_holder.ll_eligibility.setTag(position);
                    convertView.setTag(add_holder);

                    // Deleting removes the model object from the shared list. Every later row
                    // moves up one position, and notifyDataSetChanged rebinds them so their tags
                    // take the new positions.
                    add_holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position comes from the tag, not from the captured position,
                            // because this listener outlives the first bind and the view may since
                            // have been recycled to another row.
                            int t = Integer.parseInt(add_holder.ll_eligibility.getTag().toString());
                            // This check stops a removal when the tag points past the end of the
                            // list, for example when the view has not yet been rebound since an
                            // earlier delete.
                            if (t < list.size()) {
                                list.remove(t);
                                notifyDataSetChanged();
                            }

                        }
                    });

                    // Every edit copies the information text into Name of the first item in the
                    // first subsection of the row named by the tag.
                    add_holder.et_information.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            int item = Integer.parseInt(add_holder.ll_eligibility.getTag().toString());
                            // Added rows are expected to hold at least one subsection, and that
                            // subsection at least one item. Every handler in this branch writes to
                            // Sub.get(0).Item.get(0).
                            list.get(item).Sub.get(0).Item.get(0).Name = editable.toString();
                        }
                    });

                    // Choosing pass shows the evidence area, hides improvement actions, marks pass
                    // as selected and records answer 1. It does not call notifyDataSetChanged,
                    // because the views are updated here directly.
                    add_holder.ll_eligibility.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int item = Integer.parseInt(add_holder.ll_eligibility.getTag().toString());
                            add_holder.ll_evidence.setVisibility(View.VISIBLE);
                            add_holder.ll_improve_action.setVisibility(View.GONE);
                            add_holder.iv_eligibility.setImageResource(R.mipmap.selected);
                            add_holder.iv_no_eligibility.setImageResource(R.mipmap.no_selected);

                            add_holder.et_information.setTextColor(Color.parseColor("#333333"));
                            add_holder.tv_eligibility.setTextColor(Color.parseColor("#333333"));
                            add_holder.tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                            list.get(item).Sub.get(0).Item.get(0).answer = 1;
                        }
                    });
                    // Choosing fail shows both the evidence and the improvement-action areas and
                    // records answer 2. Added rows have no not-applicable choice.
                    add_holder.ll_no_eligibility.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int item = Integer.parseInt(add_holder.ll_eligibility.getTag().toString());
                            add_holder.ll_evidence.setVisibility(View.VISIBLE);
                            add_holder.ll_improve_action.setVisibility(View.VISIBLE);
                            add_holder.iv_eligibility.setImageResource(R.mipmap.no_selected);
                            add_holder.iv_no_eligibility.setImageResource(R.mipmap.selected);

                            add_holder.et_information.setTextColor(Color.parseColor("#333333"));
                            add_holder.tv_eligibility.setTextColor(Color.parseColor("#333333"));
                            add_holder.tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                            list.get(item).Sub.get(0).Item.get(0).answer = 2;
                        }
                    });

                    // The remark text is stored in the evidence field of the row's single item.
                    add_holder.et_remark.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            int item = Integer.parseInt(add_holder.ll_eligibility.getTag().toString());
                            list.get(item).Sub.get(0).Item.get(0).evidence = editable.toString();
                        }
                    });


                    // The final copy of the row view lets the callbacks pass it to the host. The
                    // host gets the whole row, not just the tapped image.
                    final View addItemView = convertView;
                    add_holder.iv_camera_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int item = Integer.parseInt(add_holder.ll_eligibility.getTag().toString());
                            // Added rows pass 0 and 0 for the subsection and item indexes, and use
                            // the *_below view ids. The host can tell these clicks apart from
                            // preset-question photos by those ids.
                            callback.onItemClick(addItemView,parent,item, R.id.iv_camera_one_below,0,0);
                        }
                    });

                    add_holder.iv_camera_two.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int item = Integer.parseInt(add_holder.ll_eligibility.getTag().toString());
                            callback.onItemClick( addItemView,parent,item, R.id.iv_camera_two_below,0,0);
                        }
                    });

                    add_holder.iv_camera_three.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int item = Integer.parseInt(add_holder.ll_eligibility.getTag().toString());
                            callback.onItemClick( addItemView,parent,item, R.id.iv_camera_three_below,0,0);
                        }
                    });

                    // The improvement-action text is stored in improve_action of the row's single
                    // item.
                    add_holder.et_improve_action.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            int item = Integer.parseInt(add_holder.ll_eligibility.getTag().toString());
                            list.get(item).Sub.get(0).Item.get(0).improve_action = editable.toString();
                        }
                    });

                    // Picking a grade is left to the host through the callback. This adapter only
                    // shows the grade text.
                    add_holder.ll_action_grade.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int item = Integer.parseInt(add_holder.ll_eligibility.getTag().toString());
                            callback.onItemClick( addItemView,parent,item, R.id.ll_action_grade,0,0);
                        }
                    });

                    // The holder is handed to the shared binding code below, which fills the views
                    // from the model.
                    holder_add = add_holder;
                    break;
                }
            }
        } else {
            switch (type) {
                case TYPE_1:
                    // The preset-group view keeps no listeners tied to a position. All its
                    // listeners are rebuilt during binding, so the holder can be reused as it is.
                    holder = (ViewHolder) convertView.getTag();
                    break;

                case TYPE_2:
                    holder_add = (ViewHolder_add) convertView.getTag();
                    // The listeners attached at creation read the row index from this tag. The tag
                    // must be updated before binding, or taps and text edits on a recycled view
                    // would write into the row it showed before.
                    holder_add.ll_eligibility.setTag(position);
                    break;
            }
        }

        // For both view types, binding sets the views from the model at this position, after
        // either creation or recycling.
        switch (type) {
            case TYPE_1:
                // A null or empty main title hides the whole title bar. Because the view is
                // recycled, the bar is made visible again when a title is present.
                if (list.get(position).Main_title == null || "".equals(list.get(position).Main_title)) {
                    holder.ll_title_problem.setVisibility(View.GONE);
                } else {
                    holder.ll_title_problem.setVisibility(View.VISIBLE);
                    holder.tv_title_problem.setText(list.get(position).Main_title);
                    holder.tv_title_explain.setText(list.get(position).Main_title_explain);
                }
                // The group checkbox shows as ticked only when select is set and every item in
                // every subsection has answer 3. For example, answers 3, 3 and 1 untick it, and a
                // group with no items but select set shows as ticked.
                if (list.get(position).select) {
                    // This local variable hides the count field. It is a flag that starts at 1 and
                    // drops to 0 as soon as one item's answer is not 3.
                    int count = 1;
                    for (int i = 0; i < list.get(position).Sub.size(); i++) {
                        for (int q = 0; q < list.get(position).Sub.get(i).Item.size(); q++) {
                            int j = list.get(position).Sub.get(i).Item.get(q).answer;
                            if (j != 3) {
                                count = 0;
                            }
                        }
                    }
                    if (count != 0) {
                        holder.iv_all.setImageResource(R.mipmap.selected);
                    } else {
                        holder.iv_all.setImageResource(R.mipmap.no_selected);
                    }
                } else {
                    holder.iv_all.setImageResource(R.mipmap.no_selected);
                }

                // The subsection list is final so the nested listeners can capture it. They then
                // reach items through it and not through position.
                final List<JsonPatrolQuestionChildrenContent> temp_sub = list.get(position).Sub;
                // Only the pass where i1 equals position does any work, so the nested content is
                // built once for each bind.
                for (int i1 = 0; i1 < list.size(); i1++) {
                    if (i1 == position) {
                        // A recycled group view still holds the children of the group it showed
                        // before. They are cleared, and all subsections and questions are inflated
                        // again from the model with new listeners each time.
                        holder.ll_second_layout.removeAllViews();
                        for (int i2 = 0; i2 < temp_sub.size(); i2++) {
                            View thisView = inflater.inflate(R.layout.adapter_evaluate_second, null);
                            LinearLayout ll_subtitle = thisView.findViewById(R.id.ll_subtitle);
                            LinearLayout ll_third_layout = thisView.findViewById(R.id.ll_third_layout);
                            TextView tv_subtitle = thisView.findViewById(R.id.tv_subtitle);
                            final TextView tv_subtitle_explain = thisView.findViewById(R.id.tv_subtitle_explain);
                            // A null or empty subtitle hides the subtitle bar. These views are
                            // newly inflated, so no earlier state has to be restored.
                            if (temp_sub.get(i2).Sub_title == null || "".equals(temp_sub.get(i2).Sub_title)) {
                                ll_subtitle.setVisibility(View.GONE);
                            } else {
                                tv_subtitle.setText(temp_sub.get(i2).Sub_title);
                                tv_subtitle_explain.setText(temp_sub.get(i2).Sub_title_explain);
                            }
                            // Tapping the subtitle shows or hides its explanation.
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

                            // For each question in this subsection, a view is inflated and filled,
                            // its listeners are attached, and the view is added to the
                            // subsection's layout.
                            final List<JsonPatrolQuestionItem> third_list = temp_sub.get(i2).Item;
                            for (int i3 = 0; i3 < third_list.size(); i3++) {
                                View view_third = inflater.inflate(R.layout.adapter_evaluate_third, null);
                                TextView question_name = view_third.findViewById(R.id.question_name);
                                TextView question_explain = view_third.findViewById(R.id.question_explain);
                                final LinearLayout ll_eligibility = view_third.findViewById(R.id.ll_eligibility);
                                final ImageView iv_eligibility = view_third.findViewById(R.id.iv_eligibility);
                                TextView tv_eligibility = view_third.findViewById(R.id.tv_eligibility);
                                final LinearLayout ll_no_eligibility = view_third.findViewById(R.id.ll_no_eligibility);
                                final ImageView iv_no_eligibility = view_third.findViewById(R.id.iv_no_eligibility);
                                TextView tv_no_eligibility = view_third.findViewById(R.id.tv_no_eligibility);
                                final LinearLayout ll_no_applicable = view_third.findViewById(R.id.ll_no_applicable);
                                final ImageView iv_no_applicable = view_third.findViewById(R.id.iv_no_applicable);
                                TextView tv_no_applicable = view_third.findViewById(R.id.tv_no_applicable);
                                final LinearLayout ll_evidence = view_third.findViewById(R.id.ll_evidence);
                                final EditText et_remark = view_third.findViewById(R.id.et_remark);
                                final LinearLayout ll_improve_action = view_third.findViewById(R.id.ll_improve_action);
                                final EditText et_improve_action = view_third.findViewById(R.id.et_improve_action);
                                final TextView tv_action_grade = view_third.findViewById(R.id.tv_action_grade);
                                final ImageView iv_camera_one = view_third.findViewById(R.id.iv_camera_one);
                                final ImageView iv_camera_two = view_third.findViewById(R.id.iv_camera_two);
                                final ImageView iv_camera_three = view_third.findViewById(R.id.iv_camera_three);

                                // The question name is parsed as HTML. Markup inside Name is
                                // therefore rendered, and a grey bracketed label from the zj
                                // string resource is appended after it.
                                question_name.setText(Html.fromHtml(third_list.get(i3).Name + "<font color='#999999'>【" + context.getResources().getString(R.string.zj) + "】</font>"));
                                question_explain.setText(third_list.get(i3).Explain);
                                // Each choice is shown only when its label in Select_arr is not
                                // null. A question without an NA label therefore cannot be marked
                                // not applicable from its own row.
                                if (third_list.get(i3).Select_arr.getPass() == null) {
                                    ll_eligibility.setVisibility(View.GONE);
                                } else {
                                    ll_eligibility.setVisibility(View.VISIBLE);
                                    tv_eligibility.setText(third_list.get(i3).Select_arr.getPass());
                                }
                                if (third_list.get(i3).Select_arr.getFail() == null) {
                                    ll_no_eligibility.setVisibility(View.GONE);
                                } else {
                                    ll_no_eligibility.setVisibility(View.VISIBLE);
                                    tv_no_eligibility.setText(third_list.get(i3).Select_arr.getFail());
                                }
                                if (third_list.get(i3).Select_arr.getNA() == null) {
                                    ll_no_applicable.setVisibility(View.GONE);
                                } else {
                                    ll_no_applicable.setVisibility(View.VISIBLE);
                                    tv_no_applicable.setText(third_list.get(i3).Select_arr.getNA());
                                }
                                // The defaults are nothing selected, evidence and improvement
                                // hidden, and dark text. The answer then switches on only what it
                                // needs. Answer 0, or any value outside 1 to 3, leaves these
                                // defaults.
                                ll_evidence.setVisibility(View.GONE);
                                ll_improve_action.setVisibility(View.GONE);
                                iv_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_applicable.setImageResource(R.mipmap.no_selected);

                                question_name.setTextColor(Color.parseColor("#333333"));
                                tv_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                                // Answer 1 is pass and shows evidence. Answer 2 is fail and shows
                                // evidence and improvement. Answer 3 is not applicable and greys
                                // out the question and all three labels.
                                if (third_list.get(i3).answer == 1) {
                                    ll_evidence.setVisibility(View.VISIBLE);
                                    iv_eligibility.setImageResource(R.mipmap.selected);
                                } else if (third_list.get(i3).answer == 2) {
                                    ll_evidence.setVisibility(View.VISIBLE);
                                    ll_improve_action.setVisibility(View.VISIBLE);
                                    iv_no_eligibility.setImageResource(R.mipmap.selected);
                                } else if (third_list.get(i3).answer == 3) {
                                    iv_no_applicable.setImageResource(R.mipmap.selected);

                                    question_name.setTextColor(Color.parseColor("#999999"));
                                    tv_eligibility.setTextColor(Color.parseColor("#999999"));
                                    tv_no_eligibility.setTextColor(Color.parseColor("#999999"));
                                    tv_no_applicable.setTextColor(Color.parseColor("#999999"));
                                }

                                // The saved text is restored before the remark watcher is attached
                                // further down, so restoring it does not trigger a write back into
                                // the model.
                                if (third_list.get(i3).evidence != null) {
                                    et_remark.setText(third_list.get(i3).evidence);
                                }
                                // This fills the preset-question photo slots in the same pattern
                                // used for added rows. With one path the second slot is shown for
                                // the next photo, and with two paths the third slot is shown.
                                if (third_list.get(i3).imagePath.size() == 1) {
                                    Glide.with(context).load(Uri.parse(third_list.get(i3).imagePath.get(0))).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                } else if (third_list.get(i3).imagePath.size() == 2) {
                                    Glide.with(context).load(Uri.parse(third_list.get(i3).imagePath.get(0))).into(iv_camera_one);
                                    Glide.with(context).load(Uri.parse(third_list.get(i3).imagePath.get(1))).into(iv_camera_two);
                                    iv_camera_one.setVisibility(View.VISIBLE);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                } else if (third_list.get(i3).imagePath.size() == 3) {
                                    Glide.with(context).load(Uri.parse(third_list.get(i3).imagePath.get(0))).into(iv_camera_one);
                                    Glide.with(context).load(Uri.parse(third_list.get(i3).imagePath.get(1))).into(iv_camera_two);
                                    Glide.with(context).load(Uri.parse(third_list.get(i3).imagePath.get(2))).into(iv_camera_three);
                                    iv_camera_one.setVisibility(View.VISIBLE);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                }
                                // As with the remark, the saved improvement text is restored
                                // before its watcher exists.
                                if (third_list.get(i3).improve_action != null) {
                                    et_improve_action.setText(third_list.get(i3).improve_action);
                                }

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

                                // Level 1 shows low and 2 shows mid. Any other value, including 0,
                                // shows high.
                                if (third_list.get(i3).Level == 1) {
                                    tv_action_grade.setText(R.string.low);
                                } else if (third_list.get(i3).Level == 2) {
                                    tv_action_grade.setText(R.string.mid);
                                } else {
                                    tv_action_grade.setText(R.string.high);
                                }

                                // The question index is copied into a final local so each listener
                                // keeps its own question. Without it they would all share the loop
                                // variable, which is not allowed in the closure.
                                final int item_id = i3;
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
                                        // The chosen answer is written to the model. The rebuild
                                        // triggered next redraws every row from it, which replaces
                                        // the direct view changes above.
                                        third_list.get(item_id).answer = 1;
                                        // A full refresh also lets the group checkbox at 278
                                        // re-evaluate, since any answer change can affect whether
                                        // all items are not applicable.
                                        notifyDataSetChanged();
                                    }
                                });
                                ll_no_eligibility.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ll_evidence.setVisibility(View.VISIBLE);
                                        ll_improve_action.setVisibility(View.VISIBLE);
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
                                        // Answer 3 is one of the conditions for the group checkbox
                                        // showing as ticked once the list is rebuilt.
                                        third_list.get(item_id).answer = 3;
                                        notifyDataSetChanged();
                                    }
                                });

                                // Each remark edit stores the text in evidence of this question,
                                // found by the captured item index.
                                et_remark.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                        third_list.get(item_id).evidence = editable.toString();
                                    }
                                });

                                // The subsection and question indexes are sent with camera clicks.
                                // The host can then find the target item as
                                // list.get(position).Sub.get(sub_id).Item.get(item_id).
                                final int sub_id = i2;
                                final View itemView = convertView;
                                iv_camera_one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The position captured here is the one for this bind.
                                        // That is correct because these listeners are recreated on
                                        // every bind.
                                        callback.onItemClick( itemView,parent,position, R.id.iv_camera_one, sub_id, item_id);
                                    }
                                });

                                iv_camera_two.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        callback.onItemClick( itemView,parent,position, R.id.iv_camera_two, sub_id, item_id);
                                    }
                                });

                                iv_camera_three.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        callback.onItemClick( itemView,parent,position, R.id.iv_camera_three, sub_id, item_id);
                                    }
                                });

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


                                ll_third_layout.addView(view_third);
                            }
                            holder.ll_second_layout.addView(thisView);
                        }
                    }
                }

                // A final copy of the holder lets the title and group listeners reach its views.
                final ViewHolder temp = holder;
                holder.ll_title_problem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (temp.tv_title_explain.getVisibility() == View.GONE) {
                            temp.tv_title_explain.setVisibility(View.VISIBLE);
                        } else {
                            temp.tv_title_explain.setVisibility(View.GONE);
                        }
                    }
                });

                // A new listener replaces the previous one on the recycled view, so each group
                // title bar and checkbox has exactly one handler that refers to the current
                // position.
                holder.ll_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (list.get(position).select) {
                            list.get(position).select = false;
                            temp.iv_all.setImageResource(R.mipmap.no_selected);
                        } else {
                            list.get(position).select = true;
                            temp.iv_all.setImageResource(R.mipmap.selected);
                        }

                        // Selecting the group sets every item that has an NA label to answer 3 and
                        // clears the rest to 0. Deselecting clears every item to 0. For example,
                        // with items labeled NA, NA and none, the answers become 3, 3 and 0. The
                        // rebind at 278 then shows the box unticked even though select is true.
                        if (list.get(position).select) {
                            for (int i = 0; i < list.get(position).Sub.size(); i++) {
                                for (int q = 0; q < list.get(position).Sub.get(i).Item.size(); q++) {
                                    if (list.get(position).Sub.get(i).Item.get(q).Select_arr.getNA() != null) {
                                        list.get(position).Sub.get(i).Item.get(q).answer = 3;
                                    } else {
                                        list.get(position).Sub.get(i).Item.get(q).answer = 0;
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < list.get(position).Sub.size(); i++) {
                                for (int q = 0; q < list.get(position).Sub.get(i).Item.size(); q++) {
                                    list.get(position).Sub.get(i).Item.get(q).answer = 0;
                                }
                            }
                        }
                        // The rebuild redraws every question's choice and the checkbox from the
                        // changed answers.
                        notifyDataSetChanged();

                    }
                });

                break;

            case TYPE_2:
                // A recycled added-row view may still show another row's choice and photos.
                // Everything is reset to unselected, with camera icons and only the first photo
                // slot visible, before the model is applied.
                holder_add.ll_evidence.setVisibility(View.GONE);
                holder_add.ll_improve_action.setVisibility(View.GONE);
                holder_add.iv_eligibility.setImageResource(R.mipmap.no_selected);
                holder_add.iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                holder_add.iv_camera_one.setImageResource(R.mipmap.camera);
                holder_add.iv_camera_two.setImageResource(R.mipmap.camera);
                holder_add.iv_camera_three.setImageResource(R.mipmap.camera);
                holder_add.iv_camera_two.setVisibility(View.GONE);
                holder_add.iv_camera_three.setVisibility(View.GONE);
                // With no subsections, the reset defaults are left in place and none of the text
                // fields are refreshed.
                if (list.get(position).Sub.size() != 0) {
                    // Answer 0 means no choice. Only 1, pass, and 2, fail, change the defaults
                    // here.
                    if (list.get(position).Sub.get(0).Item.get(0).answer != 0) {
                        if (list.get(position).Sub.get(0).Item.get(0).answer == 1) {
                            holder_add.ll_evidence.setVisibility(View.VISIBLE);
                            holder_add.iv_eligibility.setImageResource(R.mipmap.selected);
                        } else if (list.get(position).Sub.get(0).Item.get(0).answer == 2) {
                            holder_add.ll_evidence.setVisibility(View.VISIBLE);
                            holder_add.ll_improve_action.setVisibility(View.VISIBLE);
                            holder_add.iv_no_eligibility.setImageResource(R.mipmap.selected);
                        }
                    }

                    // setText runs while the watchers are already attached. Each text is therefore
                    // written back to the item at the tag position, which was updated at 262
                    // beforehand. A null field is set as empty text, so it is stored back as an
                    // empty string.
                    if (list.get(position).Sub.get(0).Item.get(0).Name != null) {
                        holder_add.et_information.setText(list.get(position).Sub.get(0).Item.get(0).Name);
                    } else {
                        holder_add.et_information.setText(null);
                    }
                    if (list.get(position).Sub.get(0).Item.get(0).evidence != null) {
                        holder_add.et_remark.setText(list.get(position).Sub.get(0).Item.get(0).evidence);
                    }else {
                        holder_add.et_remark.setText(null);
                    }
                    if (list.get(position).Sub.get(0).Item.get(0).improve_action != null) {
                        holder_add.et_improve_action.setText(list.get(position).Sub.get(0).Item.get(0).improve_action);
                    }else {
                        holder_add.et_improve_action.setText(null);
                    }

                    // Photos fill the slots in order. With one photo the second slot is shown as
                    // the next place to add one, and with two the third slot is shown. Every slot
                    // was reset to the camera icon above, so empty slots show no earlier image.
                    if (list.get(position).Sub.get(0).Item.get(0).imagePath.size() != 0) {
                        // The slot images were all reset to the camera icon above. Loading
                        // replaces only as many slots as there are paths.
                        if (list.get(position).Sub.get(0).Item.get(0).imagePath.size() == 1) {
                            Glide.with(context).load(Uri.parse(list.get(position).Sub.get(0).Item.get(0).imagePath.get(0))).into(holder_add.iv_camera_one);
                            holder_add.iv_camera_two.setVisibility(View.VISIBLE);
                        } else if (list.get(position).Sub.get(0).Item.get(0).imagePath.size() == 2) {
                            Glide.with(context).load(Uri.parse(list.get(position).Sub.get(0).Item.get(0).imagePath.get(0))).into(holder_add.iv_camera_one);
                            Glide.with(context).load(Uri.parse(list.get(position).Sub.get(0).Item.get(0).imagePath.get(1))).into(holder_add.iv_camera_two);
                            holder_add.iv_camera_one.setVisibility(View.VISIBLE);
                            holder_add.iv_camera_two.setVisibility(View.VISIBLE);
                            holder_add.iv_camera_three.setVisibility(View.VISIBLE);
                        } else if (list.get(position).Sub.get(0).Item.get(0).imagePath.size() == 3) {
                            Glide.with(context).load(Uri.parse(list.get(position).Sub.get(0).Item.get(0).imagePath.get(0))).into(holder_add.iv_camera_one);
                            Glide.with(context).load(Uri.parse(list.get(position).Sub.get(0).Item.get(0).imagePath.get(1))).into(holder_add.iv_camera_two);
                            Glide.with(context).load(Uri.parse(list.get(position).Sub.get(0).Item.get(0).imagePath.get(2))).into(holder_add.iv_camera_three);
                            holder_add.iv_camera_one.setVisibility(View.VISIBLE);
                            holder_add.iv_camera_two.setVisibility(View.VISIBLE);
                            holder_add.iv_camera_three.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }

        // The same view is returned whether it was inflated or recycled, and its tag holds the
        // holder for its type.
        return convertView;
    }

    /**
     * This holder caches the fixed views of a preset-group row. The nested subsection and question
     * views are not cached, because they are rebuilt on each bind.
     */
    class ViewHolder {
        LinearLayout ll_title_problem,ll_second_layout,ll_all;
        ImageView iv_all;
        TextView tv_title_problem,tv_title_explain;
    }

    /**
     * This holder caches the views of an added row. The ll_eligibility view in it also carries the
     * row-position tag that its listeners read.
     */
    class ViewHolder_add {
        EditText et_information,et_remark,et_improve_action;
        LinearLayout ll_eligibility,ll_no_eligibility,ll_evidence,ll_camera,ll_improve_action,ll_action_grade;
        ImageView iv_eligibility,iv_no_eligibility,iv_camera_one,iv_camera_two,iv_camera_three;
        TextView tv_eligibility,tv_no_eligibility,tv_delete,tv_action_grade;
    }

}
