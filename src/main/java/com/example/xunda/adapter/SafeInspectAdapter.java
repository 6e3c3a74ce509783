/*
 * Shows a list of inspection question groups with two row layouts: rows before the constructor's
 * count show a full checklist section, and later rows show one question the user added. For
 * checklist rows, getView rebuilds the nested section and question views from the model on every
 * bind. Each tap or text edit writes straight back into the shared JsonPatrolQuestion list, and
 * option taps then call notifyDataSetChanged so rows are redrawn from that model. Added rows reuse
 * one holder, and its listeners find their row through a position tag kept on ll_eligibility.
 * Photo and grade taps go to the InnerListItemClickHelp callback, and the pass, fail and N/A
 * choices also set the improve flag on the static Data.safeInspectData.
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
import android.widget.RelativeLayout;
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
 * Rows are read and written only through the list field, because getItem returns null and callers
 * cannot fetch a row through the adapter.
 */
public class SafeInspectAdapter extends BaseAdapter{

    private Context context;
    /**
     * The adapter keeps this list object and does not copy it, so the caller's list receives every
     * delete, answer, text edit and select flag that is written here.
     */
    private List<JsonPatrolQuestion> list;

    /**
     * Android requires view type codes to lie in 0 to getViewTypeCount() - 1, which is why they
     * are 0 and 1 and the type count is 2.
     */
    private final int TYPE_1 = 0, TYPE_2 = 1;
    /**
     * This is assigned only when a row is first created. A recycled checklist row always comes
     * from an earlier creation, so the field is already set when it inflates its nested views.
     */
    private LayoutInflater inflater;
    /**
     * Receives photo and grade taps with the row view, the row position and, for checklist rows,
     * the section and question indices.
     */
    private InnerListItemClickHelp callback;
    /**
     * The count is fixed at construction, so deleting added rows never changes which rows get the
     * checklist layout.
     */
    private int count;// 初始一层数据数量

    public SafeInspectAdapter(Context context, List<JsonPatrolQuestion> list, InnerListItemClickHelp callback, int count) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        this.count = count;
    }

    @Override
    public int getCount() {
        // A null list gives an empty view instead of an exception.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so every later row's id shifts by one when an added row is deleted.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with count 3, positions 0 to 2 are TYPE_1 and positions 3 onward are TYPE_2.
        // Deleting an added row at an index p ≥ count only shifts later rows down to p and above,
        // so they stay TYPE_2 and the split holds.
        if (position < count){
            return TYPE_1;
        } else {
            return TYPE_2;
        }

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // After the switches below, the holder that matches the row type is the one that is
        // non-null. The binding switch dereferences only that one.
        final ViewHolder holder;
        final ViewHolder_add holder_add;
        int type = getItemViewType(position);
        // A new row is inflated and wired here once. Listeners attached in this branch last as
        // long as the view, so they must look up the row they serve when they fire instead of
        // capturing the position.
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            switch (type) {
                case TYPE_1:
                    holder = new ViewHolder();
                    holder_add = null;
                    // Inflating with a null parent means the parent's layout params are not
                    // applied to the row root at this point.
                    convertView = inflater.inflate(R.layout.adapter_evaluate_first, null);

                    holder.ll_title_problem = convertView.findViewById(R.id.ll_title_problem);
                    holder.ll_second_layout = convertView.findViewById(R.id.ll_second_layout);
                    holder.ll_all = convertView.findViewById(R.id.ll_all);
                    holder.iv_all = convertView.findViewById(R.id.iv_all);
                    holder.tv_title_problem = convertView.findViewById(R.id.tv_title_problem);
                    holder.tv_title_explain = convertView.findViewById(R.id.tv_title_explain);

                    // The holder is stored as the view's tag, so a recycled view can skip all the
                    // findViewById lookups.
                    convertView.setTag(holder);
                    break;
                case TYPE_2:
                    holder = null;
                    holder_add = new ViewHolder_add();
                    convertView = inflater.inflate(R.layout.adapter_safeinspectquestion_add, null);

                    holder_add.et_information = convertView.findViewById(R.id.et_information);
                    holder_add.ll_eligibility = convertView.findViewById(R.id.ll_eligibility);
                    holder_add.iv_eligibility = convertView.findViewById(R.id.iv_eligibility);
                    holder_add.tv_eligibility = convertView.findViewById(R.id.tv_eligibility);
                    holder_add.ll_no_eligibility = convertView.findViewById(R.id.ll_no_eligibility);
                    holder_add.iv_no_eligibility = convertView.findViewById(R.id.iv_no_eligibility);
                    holder_add.tv_no_eligibility = convertView.findViewById(R.id.tv_no_eligibility);
                    holder_add.ll_evidence = convertView.findViewById(R.id.ll_evidence);
                    holder_add.ll_camera = convertView.findViewById(R.id.ll_camera);
                    holder_add.iv_camera_one = convertView.findViewById(R.id.iv_camera_one_below);
                    holder_add.iv_camera_two = convertView.findViewById(R.id.iv_camera_two_below);
                    holder_add.iv_camera_three = convertView.findViewById(R.id.iv_camera_three_below);
                    holder_add.et_remark = convertView.findViewById(R.id.et_remark);
                    holder_add.ll_improve_action = convertView.findViewById(R.id.ll_improve_action);
                    holder_add.v_improve_action = convertView.findViewById(R.id.v_improve_action);
                    holder_add.et_improve_action = convertView.findViewById(R.id.et_improve_action);
                    holder_add.rl_action_grade = convertView.findViewById(R.id.rl_action_grade);
                    holder_add.v_action_grade = convertView.findViewById(R.id.v_action_grade);
                    holder_add.ll_action_grade = convertView.findViewById(R.id.ll_action_grade);
                    holder_add.tv_action_grade = convertView.findViewById(R.id.tv_action_grade);
                    holder_add.tv_delete = convertView.findViewById(R.id.tv_delete);

                    // All listeners on this row read the position from this tag when they fire.
                    // The view will later show other positions, and the position parameter
                    // captured now would then point at the wrong row.
                    holder_add.ll_eligibility.setTag(position);

                    convertView.setTag(holder_add);

                    holder_add.tv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing a row moves every later added row up by one, and
                            // notifyDataSetChanged rebinds them so their tags are refreshed. The
                            // size check skips a tag that points past the end of the list.
                            int position = Integer.parseInt(holder_add.ll_eligibility.getTag().toString());
                            if (position < list.size()){
                                list.remove(position);
                                notifyDataSetChanged();
                            }
                        }
                    });
                    // The typed question text goes into Name on the first item of the row's first
                    // section. This watcher and the others on this row assume the row has at least
                    // one section that holds at least one item.
                    holder_add.et_information.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            int position = Integer.parseInt(holder_add.ll_eligibility.getTag().toString());
                            list.get(position).Sub.get(0).Item.get(0).Name = s.toString();
                        }
                    });
                    holder_add.ll_eligibility.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This is the pass choice. It clears the shared improve flag, shows
                            // the evidence and grade blocks and hides the improvement block, then
                            // stores answer 1. There is no notifyDataSetChanged call, so the row
                            // keeps these direct view changes until it is next bound.
                            int position = Integer.parseInt(holder_add.ll_eligibility.getTag().toString());

                            Data.safeInspectData.setIs_improve(0);
                            holder_add.ll_evidence.setVisibility(View.VISIBLE);
                            holder_add.ll_improve_action.setVisibility(View.GONE);
                            holder_add.v_improve_action.setVisibility(View.GONE);
                            holder_add.v_action_grade.setVisibility(View.VISIBLE);
                            holder_add.rl_action_grade.setVisibility(View.VISIBLE);

                            holder_add.iv_eligibility.setImageResource(R.mipmap.selected);
                            holder_add.iv_no_eligibility.setImageResource(R.mipmap.no_selected);

                            holder_add.et_information.setTextColor(Color.parseColor("#333333"));
                            holder_add.tv_eligibility.setTextColor(Color.parseColor("#333333"));
                            holder_add.tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                            list.get(position).Sub.get(0).Item.get(0).answer = 1;
                        }
                    });
                    holder_add.ll_no_eligibility.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This is the fail choice. It follows the same steps as pass, except
                            // that the shared improve flag becomes 1, the improvement block is
                            // shown and answer 2 is stored. A later bind shows the same blocks for
                            // answer 2.
                            int position = Integer.parseInt(holder_add.ll_eligibility.getTag().toString());

                            Data.safeInspectData.setIs_improve(1);
                            holder_add.ll_evidence.setVisibility(View.VISIBLE);
                            holder_add.ll_improve_action.setVisibility(View.VISIBLE);
                            holder_add.v_improve_action.setVisibility(View.VISIBLE);
                            holder_add.v_action_grade.setVisibility(View.VISIBLE);
                            holder_add.rl_action_grade.setVisibility(View.VISIBLE);

                            holder_add.iv_eligibility.setImageResource(R.mipmap.no_selected);
                            holder_add.iv_no_eligibility.setImageResource(R.mipmap.selected);

                            holder_add.et_information.setTextColor(Color.parseColor("#333333"));
                            holder_add.tv_eligibility.setTextColor(Color.parseColor("#333333"));
                            holder_add.tv_no_eligibility.setTextColor(Color.parseColor("#333333"));

                            list.get(position).Sub.get(0).Item.get(0).answer = 2;
                        }
                    });
                    holder_add.et_remark.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The evidence box writes to the item's evidence field, which is also
                            // the field the checklist rows' remark box uses.
                            int position = Integer.parseInt(holder_add.ll_eligibility.getTag().toString());
                            list.get(position).Sub.get(0).Item.get(0).evidence = s.toString();
                        }
                    });
                    // The row view is captured once for the photo and grade callbacks, so they
                    // always report this view, whatever position it currently shows.
                    final View adapterView_add = convertView;
                    holder_add.iv_camera_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = Integer.parseInt(holder_add.ll_eligibility.getTag().toString());
                            // An added row holds a single question, so its section and question
                            // indices are always 0. The view id tells the callback which of the
                            // three photo slots was tapped.
                            callback.onItemClick(adapterView_add, parent, position, R.id.iv_camera_one_below, 0, 0);
                        }
                    });
                    holder_add.iv_camera_two.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = Integer.parseInt(holder_add.ll_eligibility.getTag().toString());
                            callback.onItemClick(adapterView_add, parent, position, R.id.iv_camera_two_below, 0, 0);
                        }
                    });
                    holder_add.iv_camera_three.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = Integer.parseInt(holder_add.ll_eligibility.getTag().toString());
                            callback.onItemClick(adapterView_add, parent, position, R.id.iv_camera_three_below, 0, 0);
                        }
                    });
                    holder_add.et_improve_action.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            int position = Integer.parseInt(holder_add.ll_eligibility.getTag().toString());
                            // Improvement text is saved as the user types, without rebinding the
                            // row.
                            list.get(position).Sub.get(0).Item.get(0).improve_action = s.toString();
                        }
                    });
                    holder_add.ll_action_grade.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = Integer.parseInt(holder_add.ll_eligibility.getTag().toString());
                            // Picking a grade is left to the callback. The grade text is redrawn
                            // from the item's Level only when the row is next bound.
                            callback.onItemClick(adapterView_add, parent, position, R.id.ll_action_grade, 0, 0);
                        }
                    });

                    break;
                // getItemViewType returns only the two declared types, so this branch and its null
                // holders are not reached.
                default:
                    holder = null;
                    holder_add = null;
                    break;
            }
        } else {
            switch (type) {
                case TYPE_1:
                    // A recycled checklist row needs only its holder, because the binding below
                    // rebuilds all of its nested content.
                    holder = (ViewHolder) convertView.getTag();
                    holder_add = null;
                    break;
                case TYPE_2:
                    holder = null;
                    holder_add = (ViewHolder_add) convertView.getTag();
                    // The tag must be updated before the binding below calls setText, because
                    // setText fires the watchers attached at creation. With the old tag, this
                    // row's texts would be written into the item for the position the view showed
                    // before.
                    holder_add.ll_eligibility.setTag(position);
                    break;
                default:
                    holder = null;
                    holder_add = null;
                    break;
            }
        }
        switch (type) {
            case TYPE_1:
                // An empty or null main title hides the header block; otherwise it is shown again,
                // since a recycled TYPE_1 view may have hidden it for an earlier row.
                if (list.get(position).Main_title == null || "".equals(list.get(position).Main_title)){
                    holder.ll_title_problem.setVisibility(View.GONE);
                } else {
                    holder.ll_title_problem.setVisibility(View.VISIBLE);
                    holder.tv_title_problem.setText(list.get(position).Main_title);
                    holder.tv_title_explain.setText(list.get(position).Main_title_explain);
                }
                // The whole-section icon shows selected only if the select flag is set and every
                // item's answer is 3. Example: a section has two items and only one offers an N/A
                // option. Select-all gives them answers 3 and 0, the loop finds the 0, and the
                // icon shows unselected. A section with no items keeps select true and shows
                // selected.
                if (list.get(position).select){
                    boolean select = true;
                    for (int i = 0;i < list.get(position).Sub.size();i++){
                        for (int j = 0;j < list.get(position).Sub.get(i).Item.size();j++){
                            if (list.get(position).Sub.get(i).Item.get(j).answer != 3){
                                select = false;
                            }
                        }
                    }
                    if (select){
                        holder.iv_all.setImageResource(R.mipmap.selected);
                    } else {
                        holder.iv_all.setImageResource(R.mipmap.no_selected);
                    }
                } else {
                    holder.iv_all.setImageResource(R.mipmap.no_selected);
                }
                // Nested views are rebuilt from scratch on every bind, so a recycled checklist row
                // never keeps old section views or their listeners.
                final List<JsonPatrolQuestionChildrenContent> list_two = list.get(position).Sub;
                // The outer loop acts only when i equals position, so the section views are built
                // once per call.
                for (int i = 0;i < list.size();i++){
                    if (i == position){
                        // Clearing first stops sections from an earlier bind, or from another
                        // position this recycled view showed, from piling up in the container.
                        holder.ll_second_layout.removeAllViews();
                        for (int j = 0; j < list_two.size(); j++) {
                            View v_second = inflater.inflate(R.layout.adapter_evaluate_second, null);
                            LinearLayout ll_subtitle = v_second.findViewById(R.id.ll_subtitle);
                            LinearLayout ll_third_layout = v_second.findViewById(R.id.ll_third_layout);
                            final TextView tv_subtitle = v_second.findViewById(R.id.tv_subtitle);
                            final TextView tv_subtitle_explain = v_second.findViewById(R.id.tv_subtitle_explain);

                            // Each section view is freshly inflated, so hiding an empty or null
                            // subtitle needs no else branch to show it again later.
                            if (list_two.get(j).Sub_title == null || "".equals(list_two.get(j).Sub_title)){
                                ll_subtitle.setVisibility(View.GONE);
                            } else {
                                tv_subtitle.setText(list_two.get(j).Sub_title);
                                tv_subtitle_explain.setText(list_two.get(j).Sub_title_explain);
                            }
                            // Tapping the subtitle switches its explanation between gone and
                            // visible.
                            ll_subtitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (tv_subtitle_explain.getVisibility() == View.GONE){
                                        tv_subtitle_explain.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_subtitle_explain.setVisibility(View.GONE);
                                    }
                                }
                            });
                            final List<JsonPatrolQuestionItem> list_third = list_two.get(j).Item;
                            // One question view is inflated for each item in this section and
                            // appended to the section's own container.
                            for (int k = 0; k < list_third.size(); k++){
                                View v_third = inflater.inflate(R.layout.adapter_evaluate_third, null);
                                final TextView question_name = v_third.findViewById(R.id.question_name);
                                final TextView question_explain = v_third.findViewById(R.id.question_explain);
                                LinearLayout ll_eligibility = v_third.findViewById(R.id.ll_eligibility);
                                final ImageView iv_eligibility = v_third.findViewById(R.id.iv_eligibility);
                                final TextView tv_eligibility = v_third.findViewById(R.id.tv_eligibility);
                                LinearLayout ll_no_eligibility = v_third.findViewById(R.id.ll_no_eligibility);
                                final ImageView iv_no_eligibility = v_third.findViewById(R.id.iv_no_eligibility);
                                final TextView tv_no_eligibility = v_third.findViewById(R.id.tv_no_eligibility);
                                LinearLayout ll_no_applicable = v_third.findViewById(R.id.ll_no_applicable);
                                final ImageView iv_no_applicable = v_third.findViewById(R.id.iv_no_applicable);
                                final TextView tv_no_applicable = v_third.findViewById(R.id.tv_no_applicable);
                                final LinearLayout ll_evidence = v_third.findViewById(R.id.ll_evidence);
                                final EditText et_remark = v_third.findViewById(R.id.et_remark);
                                final LinearLayout ll_improve_action = v_third.findViewById(R.id.ll_improve_action);
                                final EditText et_improve_action = v_third.findViewById(R.id.et_improve_action);
                                TextView tv_action_grade = v_third.findViewById(R.id.tv_action_grade);
                                final ImageView iv_camera_one = v_third.findViewById(R.id.iv_camera_one);
                                final ImageView iv_camera_two = v_third.findViewById(R.id.iv_camera_two);
                                final ImageView iv_camera_three = v_third.findViewById(R.id.iv_camera_three);

                                // The name is rendered as HTML. A bracketed R.string.zj suffix in
                                // #999999 is always added, and when Nogo equals "1" an
                                // R.string.tgl label in #dc0000 follows it. A null name leaves the
                                // layout's own text.
                                if (list_third.get(k).Name != null){
                                    question_name.setText(Html.fromHtml(list_third.get(k).Nogo.equals("1") ?
                                            (list_third.get(k).Name + "<font color='#999999'>【" + context.getResources().getString(R.string.zj)
                                                    + "】</font> <font color='#dc0000'> " + context.getResources().getString(R.string.tgl) + "</font>") :
                                            (list_third.get(k).Name + "<font color='#999999'>【" + context.getResources().getString(R.string.zj) + "】</font>")));
                                }
                                question_explain.setText(list_third.get(k).Explain);
                                // 合格
                                if (list_third.get(k).Select_arr.getPass() == null){
                                    // A null pass label hides the pass option. The fail and N/A
                                    // options below follow the same rule with their own labels.
                                    ll_eligibility.setVisibility(View.GONE);
                                } else {
                                    ll_eligibility.setVisibility(View.VISIBLE);
                                    tv_eligibility.setText(list_third.get(k).Select_arr.getPass());
                                }
                                // 不合格
                                if (list_third.get(k).Select_arr.getFail() == null){
                                    ll_no_eligibility.setVisibility(View.GONE);
                                } else {
                                    ll_no_eligibility.setVisibility(View.VISIBLE);
                                    tv_no_eligibility.setText(list_third.get(k).Select_arr.getFail());
                                }
                                // 不适用
                                if (list_third.get(k).Select_arr.getNA() == null){
                                    ll_no_applicable.setVisibility(View.GONE);
                                } else {
                                    ll_no_applicable.setVisibility(View.VISIBLE);
                                    tv_no_applicable.setText(list_third.get(k).Select_arr.getNA());
                                }
                                // Every option state is reset first, then the stored answer
                                // chooses one. Answer 1 shows evidence, answer 2 shows evidence
                                // and the improvement block, and answer 3 turns the texts to
                                // #999999. Any other value, such as 0, leaves no option selected.
                                ll_evidence.setVisibility(View.GONE);
                                ll_improve_action.setVisibility(View.GONE);
                                iv_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_applicable.setImageResource(R.mipmap.no_selected);

                                question_name.setTextColor(Color.parseColor("#333333"));
                                tv_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_applicable.setTextColor(Color.parseColor("#333333"));

                                if (list_third.get(k).answer == 1){
                                    ll_evidence.setVisibility(View.VISIBLE);
                                    iv_eligibility.setImageResource(R.mipmap.selected);
                                } else if (list_third.get(k).answer == 2){
                                    ll_evidence.setVisibility(View.VISIBLE);
                                    ll_improve_action.setVisibility(View.VISIBLE);
                                    iv_no_eligibility.setImageResource(R.mipmap.selected);
                                } else if (list_third.get(k).answer == 3){
                                    iv_no_applicable.setImageResource(R.mipmap.selected);
                                    question_name.setTextColor(Color.parseColor("#999999"));
                                    tv_eligibility.setTextColor(Color.parseColor("#999999"));
                                    tv_no_eligibility.setTextColor(Color.parseColor("#999999"));
                                    tv_no_applicable.setTextColor(Color.parseColor("#999999"));
                                }
                                // The remark and improvement texts are filled before their
                                // watchers are attached further down, so filling them here does
                                // not write back into the model.
                                if (list_third.get(k).evidence != null){
                                    et_remark.setText(list_third.get(k).evidence);
                                }
                                // The number of stored paths decides the photo slots. With 1 path
                                // the first slot gets the image and the second slot appears for
                                // the next photo. With 2 paths both images load and all three
                                // slots show. With 3 paths every slot gets an image. With 0 paths
                                // the slots keep their layout defaults.
                                if (list_third.get(k).imagePath.size() == 1){
                                    Glide.with(context).load(Uri.parse(list_third.get(k).imagePath.get(0))).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                } else if (list_third.get(k).imagePath.size() == 2){
                                    Glide.with(context).load(Uri.parse(list_third.get(k).imagePath.get(0))).into(iv_camera_one);
                                    Glide.with(context).load(Uri.parse(list_third.get(k).imagePath.get(1))).into(iv_camera_two);
                                    iv_camera_one.setVisibility(View.VISIBLE);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                } else if (list_third.get(k).imagePath.size() == 3){
                                    Glide.with(context).load(Uri.parse(list_third.get(k).imagePath.get(0))).into(iv_camera_one);
                                    Glide.with(context).load(Uri.parse(list_third.get(k).imagePath.get(1))).into(iv_camera_two);
                                    Glide.with(context).load(Uri.parse(list_third.get(k).imagePath.get(2))).into(iv_camera_three);
                                    iv_camera_one.setVisibility(View.VISIBLE);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                }
                                if (list_third.get(k).improve_action != null){
                                    et_improve_action.setText(list_third.get(k).improve_action);
                                }
                                question_name.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (question_explain.getVisibility() == View.GONE){
                                            question_explain.setVisibility(View.VISIBLE);
                                        } else {
                                            question_explain.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                // Any Level other than 1 or 2, including 0, is shown as high.
                                if (list_third.get(k).Level == 1){
                                    tv_action_grade.setText(R.string.low);
                                } else if (list_third.get(k).Level == 2){
                                    tv_action_grade.setText(R.string.mid);
                                } else {
                                    tv_action_grade.setText(R.string.high);
                                }

                                // These final copies are captured by the listeners below. j and k
                                // need copies because loop counters cannot be captured by an inner
                                // class.
                                final ImageView finalIv_eligibility = iv_eligibility;
                                final ImageView finalIv_no_applicable = iv_no_applicable;
                                final ImageView finalIv_no_eligibility = iv_no_eligibility;
                                final TextView finalTv_eligibility = tv_eligibility;
                                final TextView finalTv_no_eligibility = tv_no_eligibility;
                                final TextView finalTv_no_applicable = tv_no_applicable;
                                final LinearLayout finalLl_evidence = ll_evidence;
                                final LinearLayout finalLl_improve_action = ll_improve_action;
                                final TextView finalQuestion_name = question_name;
                                // This is the whole row view, not the section view, and it is the
                                // view the photo callbacks receive.
                                final View v_secondView = convertView;
                                final int finalJ = j;
                                final int finalK = k;
                                // Each option tap updates the views directly and then calls
                                // notifyDataSetChanged, which rebuilds every visible checklist row
                                // from the model. The stored answer decides what finally shows on
                                // screen, not these direct changes.
                                ll_eligibility.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The shared improve flag takes its value from the last
                                        // pass, fail or N/A tap in any row, whether checklist or
                                        // added.
                                        Data.safeInspectData.setIs_improve(0);
                                        finalLl_evidence.setVisibility(View.VISIBLE);
                                        finalLl_improve_action.setVisibility(View.GONE);
                                        finalIv_eligibility.setImageResource(R.mipmap.selected);
                                        finalIv_no_eligibility.setImageResource(R.mipmap.no_selected);
                                        finalIv_no_applicable.setImageResource(R.mipmap.no_selected);

                                        finalQuestion_name.setTextColor(Color.parseColor("#333333"));
                                        finalTv_eligibility.setTextColor(Color.parseColor("#333333"));
                                        finalTv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                                        finalTv_no_applicable.setTextColor(Color.parseColor("#333333"));
                                        // finalK indexes list_third, the items of this one
                                        // section, so the answer is stored on the tapped question.
                                        list_third.get(finalK).answer = 1;
                                        notifyDataSetChanged();

                                    }
                                });
                                ll_no_eligibility.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Data.safeInspectData.setIs_improve(1);
                                        finalLl_evidence.setVisibility(View.VISIBLE);
                                        finalLl_improve_action.setVisibility(View.VISIBLE);
                                        finalIv_eligibility.setImageResource(R.mipmap.no_selected);
                                        finalIv_no_eligibility.setImageResource(R.mipmap.selected);
                                        finalIv_no_applicable.setImageResource(R.mipmap.no_selected);

                                        finalQuestion_name.setTextColor(Color.parseColor("#333333"));
                                        finalTv_eligibility.setTextColor(Color.parseColor("#333333"));
                                        finalTv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                                        finalTv_no_applicable.setTextColor(Color.parseColor("#333333"));
                                        list_third.get(finalK).answer = 2;
                                        notifyDataSetChanged();
                                    }
                                });
                                ll_no_applicable.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // N/A resets the shared improve flag to 0 the same way
                                        // pass does. It hides both blocks and stores answer 3,
                                        // which the whole-section icon counts.
                                        Data.safeInspectData.setIs_improve(0);
                                        finalLl_evidence.setVisibility(View.GONE);
                                        finalLl_improve_action.setVisibility(View.GONE);
                                        finalIv_eligibility.setImageResource(R.mipmap.no_selected);
                                        finalIv_no_eligibility.setImageResource(R.mipmap.no_selected);
                                        finalIv_no_applicable.setImageResource(R.mipmap.selected);

                                        finalQuestion_name.setTextColor(Color.parseColor("#999999"));
                                        finalTv_eligibility.setTextColor(Color.parseColor("#999999"));
                                        finalTv_no_eligibility.setTextColor(Color.parseColor("#999999"));
                                        finalTv_no_applicable.setTextColor(Color.parseColor("#999999"));
                                        list_third.get(finalK).answer = 3;
                                        notifyDataSetChanged();
                                    }
                                });
                                et_remark.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // Text edits are saved without a rebuild, so typing never
                                        // rebinds the list.
                                        list_third.get(finalK).evidence = s.toString();
                                    }
                                });
                                iv_camera_one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The callback gets the row position plus section index j
                                        // and question index k, which together locate the question
                                        // in the list.
                                        callback.onItemClick(v_secondView, parent, position, R.id.iv_camera_one, finalJ, finalK);
                                    }
                                });
                                iv_camera_two.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        callback.onItemClick(v_secondView, parent, position, R.id.iv_camera_two, finalJ, finalK);
                                    }
                                });
                                iv_camera_three.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        callback.onItemClick(v_secondView, parent, position, R.id.iv_camera_three, finalJ, finalK);
                                    }
                                });
                                et_improve_action.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        list_third.get(finalK).improve_action = (s.toString());
                                    }
                                });
                                ll_third_layout.addView(v_third);
                            }
                            holder.ll_second_layout.addView(v_second);
                        }
                    }
                }
                // This listener is set again on every bind, so capturing the position parameter
                // here follows the row the view currently shows.
                holder.ll_title_problem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.tv_title_explain.getVisibility() == View.GONE){
                            holder.tv_title_explain.setVisibility(View.VISIBLE);
                        } else {
                            holder.tv_title_explain.setVisibility(View.GONE);
                        }
                    }
                });
                // Toggles the section's select flag. Selecting sets answer 3 on each item that
                // offers an N/A option and answer 0 on the rest. Unselecting resets every item to
                // 0, which also clears pass and fail answers. The rebuild then redraws the icon
                // from the answers.
                holder.ll_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list.get(position).select){
                            list.get(position).select = false;
                            holder.iv_all.setImageResource(R.mipmap.no_selected);
                        } else {
                            list.get(position).select = true;
                            holder.iv_all.setImageResource(R.mipmap.selected);
                        }
                        if (list.get(position).select){
                            for (int i = 0;i < list.get(position).Sub.size();i++){
                                for (int j = 0;j < list.get(position).Sub.get(i).Item.size();j++){
                                    // Items with a null N/A label cannot be marked not applicable,
                                    // so they are cleared instead.
                                    if (list.get(position).Sub.get(i).Item.get(j).Select_arr.getNA() != null) {
                                        list.get(position).Sub.get(i).Item.get(j).answer = 3;
                                    } else {
                                        list.get(position).Sub.get(i).Item.get(j).answer = 0;
                                    }
                                }
                            }
                        } else {
                            for (int i = 0;i < list.get(position).Sub.size();i++){
                                for (int j = 0;j < list.get(position).Sub.get(i).Item.size();j++){
                                    list.get(position).Sub.get(i).Item.get(j).answer = 0;
                                }
                            }
                        }
                        // The rebuild also refreshes each question's option states and text
                        // colours, which the loops above changed only in the model.
                        notifyDataSetChanged();
                    }
                });
                break;
            case TYPE_2:
                // The holder may still show another row's answer, blocks or photos, so every part
                // of the added row is reset to its unanswered state before the model is applied.
                holder_add.ll_evidence.setVisibility(View.GONE);
                holder_add.ll_improve_action.setVisibility(View.GONE);
                holder_add.v_improve_action.setVisibility(View.GONE);
                holder_add.v_action_grade.setVisibility(View.GONE);
                holder_add.rl_action_grade.setVisibility(View.GONE);
                holder_add.iv_eligibility.setImageResource(R.mipmap.no_selected);
                holder_add.iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                // Every slot is reset to the camera icon so a recycled view does not show
                // another row's photo in a slot this row has not filled.
                holder_add.iv_camera_one.setImageResource(R.mipmap.camera);
                holder_add.iv_camera_two.setImageResource(R.mipmap.camera);
                holder_add.iv_camera_three.setImageResource(R.mipmap.camera);
                // Slots two and three start hidden, and the photo count below reveals them.
                holder_add.iv_camera_two.setVisibility(View.GONE);
                holder_add.iv_camera_three.setVisibility(View.GONE);
                // Everything below reads Sub.get(0).Item.get(0), so it needs at least one section
                // that holds one item. A row with no sections keeps the reset state.
                if (list.get(position).Sub.size() != 0){
                    if (list.get(position).Sub.get(0).Item.get(0).answer != 0){
                        // Answer 1 shows evidence and grade, and answer 2 also shows the
                        // improvement block. Answer 0 or any other value leaves the reset state.
                        if (list.get(position).Sub.get(0).Item.get(0).answer == 1){
                            holder_add.ll_evidence.setVisibility(View.VISIBLE);
                            holder_add.iv_eligibility.setImageResource(R.mipmap.selected);
                            holder_add.v_action_grade.setVisibility(View.VISIBLE);
                            holder_add.rl_action_grade.setVisibility(View.VISIBLE);
                        } else if (list.get(position).Sub.get(0).Item.get(0).answer == 2){
                            holder_add.ll_evidence.setVisibility(View.VISIBLE);
                            holder_add.ll_improve_action.setVisibility(View.VISIBLE);
                            holder_add.v_action_grade.setVisibility(View.VISIBLE);
                            holder_add.rl_action_grade.setVisibility(View.VISIBLE);
                            holder_add.iv_no_eligibility.setImageResource(R.mipmap.selected);
                        }
                    }
                    // A null field clears the box so the previous row's text does not stay. Each
                    // setText also runs the watcher from creation, which writes the value back to
                    // this row's item, so a null Name becomes an empty string.
                    if (list.get(position).Sub.get(0).Item.get(0).Name != null){
                        holder_add.et_information.setText(list.get(position).Sub.get(0).Item.get(0).Name);
                    } else {
                        holder_add.et_information.setText(null);
                    }
                    if (list.get(position).Sub.get(0).Item.get(0).evidence != null){
                        holder_add.et_remark.setText(list.get(position).Sub.get(0).Item.get(0).evidence);
                    } else {
                        holder_add.et_remark.setText(null);
                    }
                    if (list.get(position).Sub.get(0).Item.get(0).improve_action != null){
                        holder_add.et_improve_action.setText(list.get(position).Sub.get(0).Item.get(0).improve_action);
                    } else {
                        holder_add.et_improve_action.setText(null);
                    }
                    // The slot rule matches the checklist rows. One path fills slot one and
                    // reveals slot two, two paths fill two slots and reveal all three, and three
                    // paths fill all three.
                    if (list.get(position).Sub.get(0).Item.get(0).imagePath.size() != 0){
                        if (list.get(position).Sub.get(0).Item.get(0).imagePath.size() == 1){
                            Glide.with(context).load(Uri.parse(list.get(position).Sub.get(0).Item.get(0).imagePath.get(0)))
                                    .into(holder_add.iv_camera_one);
                            holder_add.iv_camera_two.setVisibility(View.VISIBLE);
                        } else if (list.get(position).Sub.get(0).Item.get(0).imagePath.size() == 2){
                            Glide.with(context).load(Uri.parse(list.get(position).Sub.get(0).Item.get(0).imagePath.get(0)))
                                    .into(holder_add.iv_camera_one);
                            Glide.with(context).load(Uri.parse(list.get(position).Sub.get(0).Item.get(0).imagePath.get(1)))
                                    .into(holder_add.iv_camera_two);
                            holder_add.iv_camera_one.setVisibility(View.VISIBLE);
                            holder_add.iv_camera_two.setVisibility(View.VISIBLE);
                            holder_add.iv_camera_three.setVisibility(View.VISIBLE);
                        } else if (list.get(position).Sub.get(0).Item.get(0).imagePath.size() == 3){
                            Glide.with(context).load(Uri.parse(list.get(position).Sub.get(0).Item.get(0).imagePath.get(0)))
                                    .into(holder_add.iv_camera_one);
                            Glide.with(context).load(Uri.parse(list.get(position).Sub.get(0).Item.get(0).imagePath.get(1)))
                                    .into(holder_add.iv_camera_two);
                            Glide.with(context).load(Uri.parse(list.get(position).Sub.get(0).Item.get(0).imagePath.get(2)))
                                    .into(holder_add.iv_camera_three);
                            holder_add.iv_camera_one.setVisibility(View.VISIBLE);
                            holder_add.iv_camera_two.setVisibility(View.VISIBLE);
                            holder_add.iv_camera_three.setVisibility(View.VISIBLE);
                        }
                    }
                    // Unlike checklist rows, Level 0 leaves the grade text untouched instead of
                    // showing high.
                    if (list.get(position).Sub.get(0).Item.get(0).Level != 0){
                        if (list.get(position).Sub.get(0).Item.get(0).Level == 1){
                            holder_add.tv_action_grade.setText(R.string.low);
                        } else if (list.get(position).Sub.get(0).Item.get(0).Level == 2){
                            holder_add.tv_action_grade.setText(R.string.mid);
                        } else {
                            holder_add.tv_action_grade.setText(R.string.high);
                        }
                    }
                    // Every bind of an added row that has a section sets the item's remark to "1".
                    list.get(position).Sub.get(0).Item.get(0).remark = "1";
                }
                break;
            default:
                break;
        }

        // The same view is returned whether it was inflated or recycled, now bound to position.
        return convertView;
    }

    /**
     * Cached views of a checklist row: the header, the container for nested sections and the
     * whole-section select control.
     */
    class ViewHolder {
        LinearLayout ll_title_problem, ll_second_layout, ll_all;
        ImageView iv_all;
        TextView tv_title_problem, tv_title_explain;
    }

    /**
     * Cached views of an added row. Its listeners read the row position from the tag on
     * ll_eligibility.
     */
    class ViewHolder_add{
        EditText et_information, et_remark, et_improve_action;
        LinearLayout ll_improve_action, ll_eligibility, ll_no_eligibility,
                ll_evidence, ll_camera, ll_action_grade;
        ImageView iv_eligibility, iv_camera_one, iv_camera_two, iv_camera_three,
                iv_no_eligibility;
        TextView tv_eligibility, tv_no_eligibility, tv_action_grade, tv_delete;
        View v_action_grade, v_improve_action;
        RelativeLayout rl_action_grade;
    }


}
