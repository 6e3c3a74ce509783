/*
 * Builds the three-level patrol checklist shown in a list. Each row is one question group from the
 * shared Data.jsonNGFEData question list; a group holds sub-sections, and each sub-section holds
 * check items. getView reuses only the row shell through ViewHolder, and inflates the sub-section
 * and item views beneath it anew on every call. Taps on the three answer options, edits to the two
 * text fields and the group's select-all toggle write straight into the model objects. The answer
 * taps and the toggle then call notifyDataSetChanged so the rows redraw from that state, and taps
 * on the three photo slots go to the InnerListItemClickHelp callback with the group, sub-section
 * and item indices.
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

public class EvaluatedAdapter extends BaseAdapter {
    private Context context;
    /**
     * Bound once, when the adapter is created, to whatever Data.jsonNGFEData.getQuestionList()
     * returns at that moment. getCount treats a null list as empty, but getItem, getView and the
     * click handlers index it directly. Edits made through this field land on the
     * JsonPatrolQuestion objects that list holds.
     */
    private List<JsonPatrolQuestion> item = Data.jsonNGFEData.getQuestionList();
    /**
     * 一级列表项的控件缓存
     */
    class ViewHolder {
        //一级标题
        LinearLayout ll_title_problem;  //Main_title
        /**
         * Container for the sub-section views. getView clears and refills it on every call, so
         * only the first-level views in this holder are really reused between rows.
         */
        LinearLayout ll_second_layout;  //Sub
        TextView tv_title_problem;      //流程名称
        TextView tv_title_explain;      //流程注解
        /**
         * ll_all is the group's select-all control and iv_all its selected or no_selected icon;
         * both are redrawn and rewired on each getView call.
         */
        LinearLayout ll_all;
        ImageView iv_all;
    }

    /**
     * The callback receives taps on the photo slots. The context is used to read the UserInfo
     * preferences, to inflate every level of the row and as the Glide load context.
     */
    public EvaluatedAdapter(Context context,InnerListItemClickHelp callback) {
        this.context = context;
        this.callback = callback;
    }
    //创建对接口的引用
    private InnerListItemClickHelp callback;

    @Override
    public int getCount() {
        return item == null ? 0 : item.size();
    }

    @Override
    public Object getItem(int position) {
        return item.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order rather than the group
        // objects.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The UI language is read again on each getView call. Only the exact value "chinese"
        // selects the Chinese labels; any other value, including a missing key, gives the English
        // ones.
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
        final String language = sp.getString("Language", "");
        final ViewHolder viewHolder;
        LayoutInflater inflater;
        inflater = LayoutInflater.from(context);
        // A new row is inflated and its first-level views are cached in a ViewHolder stored as the
        // view's tag. A recycled row reads that holder back instead of looking the views up again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            //将布局载入适配器中
            convertView = inflater.inflate(R.layout.adapter_evaluate_first, null);
            viewHolder.ll_title_problem = (LinearLayout) convertView.findViewById(R.id.ll_title_problem);
            viewHolder.ll_second_layout = (LinearLayout) convertView.findViewById(R.id.ll_second_layout);
            viewHolder.tv_title_problem = convertView.findViewById(R.id.tv_title_problem);
            viewHolder.tv_title_explain= convertView.findViewById(R.id.tv_title_explain);
            viewHolder.ll_all = convertView.findViewById(R.id.ll_all);
            viewHolder.iv_all = convertView.findViewById(R.id.iv_all);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A row with a null or empty Main_title hides its title bar. A row with a title sets it
        // back to VISIBLE, since a recycled view may have been hidden by an earlier row.
        if (item.get(position).Main_title != null && !"".equals(item.get(position).Main_title)) {
            viewHolder.ll_title_problem.setVisibility(View.VISIBLE);
            viewHolder.tv_title_problem.setText(item.get(position).Main_title);
            viewHolder.tv_title_explain.setText(item.get(position).Main_title_explain);
        } else {
            viewHolder.ll_title_problem.setVisibility(View.GONE);
        }

        // The group icon shows selected only when the group's select flag is set and every item in
        // every sub-section has answer 3. For example, after select-all sets two items to 3 and
        // one item that lacks a not-applicable option to 0, select stays true but the icon shows
        // no_selected. A selected group with no items shows selected, because the loops never
        // clear the flag.
        if (item.get(position).select) {
            boolean select = true;
            for (int i = 0;i<item.get(position).Sub.size();i++) {
                for (int p = 0;p<item.get(position).Sub.get(i).Item.size();p++) {
                    if (item.get(position).Sub.get(i).Item.get(p).answer!=3) {
                        select = false;
                    }
                }
            }
            if (select) {
                viewHolder.iv_all.setImageResource(R.mipmap.selected);
            } else {
                viewHolder.iv_all.setImageResource(R.mipmap.no_selected);
            }
        } else {
            viewHolder.iv_all.setImageResource(R.mipmap.no_selected);
        }


        // list holds the current group's sub-sections. The j loop reaches its body only when j
        // equals position, so one always equals position and the sub-section views are built once
        // per call.
        final List<JsonPatrolQuestionChildrenContent> list = item.get(position).Sub;
        for(int j = 0;j<item.size();j++){
            if(j == position){
                // A recycled row's container still holds the previous group's sub-section views.
                // Clearing it first stops those views from piling up under the new group.
                viewHolder.ll_second_layout.removeAllViews();
                for(int g = 0;g<list.size();g++){
                    View view = inflater.inflate(R.layout.adapter_evaluate_second, null);
                    final LinearLayout ll_subtitle =view.findViewById(R.id.ll_subtitle);
                    LinearLayout ll_third_layout = view.findViewById(R.id.ll_third_layout);
                    TextView tv_subtitle = view.findViewById(R.id.tv_subtitle);
                    final TextView tv_subtitle_explain = view.findViewById(R.id.tv_subtitle_explain);
                    // A sub-section without a Sub_title hides its whole header. Each sub-section
                    // view is freshly inflated, so nothing has to be set back to VISIBLE in the
                    // other branch.
                    if (list.get(g).Sub_title != null && !"".equals(list.get(g).Sub_title)) {
                        tv_subtitle.setText(list.get(g).Sub_title);
                        tv_subtitle_explain.setText(list.get(g).Sub_title_explain);
                    } else {
                        ll_subtitle.setVisibility(View.GONE);
                    }
                    // Tapping the header toggles the sub-section explanation. This state lives
                    // only in the view and returns to the layout default when getView rebuilds the
                    // row.
                    ll_subtitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(tv_subtitle_explain.getVisibility()== View.GONE){
                                tv_subtitle_explain.setVisibility(View.VISIBLE);
                            }else{
                                tv_subtitle_explain.setVisibility(View.GONE);
                            }

                        }
                    });
                    // 为第三层数据赋值
                    final List third_item =list.get(g).Item;
                    for(int z = 0;z<third_item.size();z++){
                        // three, two and one copy z, g and j into finals so the listeners below
                        // capture the item, sub-section and group indices of this pass.
                        final int three = z;
                        final int two = g;
                        final int one = j;
                        View view_third = inflater.inflate(R.layout.adapter_evaluate_third, null);
                        final TextView question_name = view_third.findViewById(R.id.question_name);
                        final TextView question_explain = view_third.findViewById(R.id.question_explain);
                        final LinearLayout ll_eligibility = view_third.findViewById(R.id.ll_eligibility);
                        final ImageView iv_eligibility = view_third.findViewById(R.id.iv_eligibility);
                        final TextView tv_eligibility = view_third.findViewById(R.id.tv_eligibility);
                        final LinearLayout ll_no_eligibility = view_third.findViewById(R.id.ll_no_eligibility);
                        final ImageView iv_no_eligibility = view_third.findViewById(R.id.iv_no_eligibility);
                        final TextView tv_no_eligibility = view_third.findViewById(R.id.tv_no_eligibility);
                        final LinearLayout ll_no_applicable = view_third.findViewById(R.id.ll_no_applicable);
                        final ImageView iv_no_applicable = view_third.findViewById(R.id.iv_no_applicable);
                        final TextView tv_no_applicable = view_third.findViewById(R.id.tv_no_applicable);
                        final LinearLayout ll_evidence = (LinearLayout) view_third.findViewById(R.id.ll_evidence);
                        ImageView iv_camera = (ImageView) view_third.findViewById(R.id.iv_camera);
                        ImageView iv_write = (ImageView) view_third.findViewById(R.id.iv_write);
                        LinearLayout ll_camera = (LinearLayout) view_third.findViewById(R.id.ll_camera);
                        final EditText et_remark = view_third.findViewById(R.id.et_remark);
                        final LinearLayout ll_improve_action = view_third.findViewById(R.id.ll_improve_action);
                        final EditText et_improve_action = view_third.findViewById(R.id.et_improve_action);
                        final TextView tv_action_grade = view_third.findViewById(R.id.tv_action_grade);
                        final ImageView iv_camera_one = view_third.findViewById(R.id.iv_camera_one);
                        final ImageView iv_camera_two = view_third.findViewById(R.id.iv_camera_two);
                        final ImageView iv_camera_three = view_third.findViewById(R.id.iv_camera_three);
                        // Level 3 items get an extra red label after the name, and every item gets
                        // a grey note marker. The label text follows the language read above.
                        if(((JsonPatrolQuestionItem) third_item.get(z)).Level == 3){
                            if(language.equals("chinese")){
                                question_name.setText(Html.fromHtml(((JsonPatrolQuestionItem) third_item.get(z)).Name+"<font color='#999999'>【注解】</font> <font color='#dc0000'> 停工令</font>"));
                            }else{
                                question_name.setText(Html.fromHtml(((JsonPatrolQuestionItem) third_item.get(z)).Name+"<font color='#999999'>【Note】</font> <font color='#dc0000'> NO GO RULE</font>"));
                            }
                        }else{
                            if(language.equals("chinese")){
                                question_name.setText(Html.fromHtml(((JsonPatrolQuestionItem) third_item.get(z)).Name+"<font color='#999999'>【注解】</font>"));
                            }else{
                                question_name.setText(Html.fromHtml(((JsonPatrolQuestionItem) third_item.get(z)).Name+"<font color='#999999'>【Note】</font>"));

                            }

                        }
                        question_explain.setText(((JsonPatrolQuestionItem) third_item.get(z)).Explain);
                        // Each option row is shown only when Select_arr supplies its label. A null
                        // label hides the row, so that answer cannot be tapped for this item.
                        if( ((JsonPatrolQuestionItem) third_item.get(z)).Select_arr.getPass()==null){
                            ll_eligibility.setVisibility(View.GONE);
                        }else{
                            ll_eligibility.setVisibility(View.VISIBLE);
                            tv_eligibility.setText(((JsonPatrolQuestionItem) third_item.get(z)).Select_arr.getPass());
                        }
                        if( ((JsonPatrolQuestionItem) third_item.get(z)).Select_arr.getFail()==null){
                            ll_no_eligibility.setVisibility(View.GONE);
                        }else{
                            ll_no_eligibility.setVisibility(View.VISIBLE);
                            tv_no_eligibility.setText(((JsonPatrolQuestionItem) third_item.get(z)).Select_arr.getFail());
                        }
                        if( ((JsonPatrolQuestionItem) third_item.get(z)).Select_arr.getNA()==null){
                            ll_no_applicable.setVisibility(View.GONE);
                        }else{
                            ll_no_applicable.setVisibility(View.VISIBLE);
                            tv_no_applicable.setText(((JsonPatrolQuestionItem) third_item.get(z)).Select_arr.getNA());
                        }

                        // Level 1 maps to low and 2 to mid. Every other value, including 3 and 0,
                        // shows high.
                        if(((JsonPatrolQuestionItem) third_item.get(z)).Level == 1){
                            tv_action_grade.setText(R.string.low);
                        }else if(((JsonPatrolQuestionItem) third_item.get(z)).Level == 2){
                            tv_action_grade.setText(R.string.mid);
                        }else{
                            tv_action_grade.setText(R.string.high);
                        }
                        //判断答案选中
                        if(((JsonPatrolQuestionItem) third_item.get(three)).answer == 1){
                            ll_evidence.setVisibility(View.VISIBLE);
                            ll_improve_action.setVisibility(View.GONE);
                            iv_eligibility.setImageResource(R.mipmap.selected);
                            iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                            iv_no_applicable.setImageResource(R.mipmap.no_selected);
                            question_name.setTextColor(Color.parseColor("#333333"));
                            tv_eligibility.setTextColor(Color.parseColor("#333333"));
                            tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                            tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                        }else if(((JsonPatrolQuestionItem) third_item.get(three)).answer == 2){
                            ll_evidence.setVisibility(View.VISIBLE);
                            ll_improve_action.setVisibility(View.VISIBLE);
                            iv_eligibility.setImageResource(R.mipmap.no_selected);
                            iv_no_eligibility.setImageResource(R.mipmap.selected);
                            iv_no_applicable.setImageResource(R.mipmap.no_selected);
                            question_name.setTextColor(Color.parseColor("#333333"));
                            tv_eligibility.setTextColor(Color.parseColor("#333333"));
                            tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                            tv_no_applicable.setTextColor(Color.parseColor("#333333"));
                        }else if(((JsonPatrolQuestionItem) third_item.get(three)).answer == 3){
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
                        // The stored evidence is filled in before the watcher is attached, so this
                        // setText does not fire afterTextChanged. The assignment copies the same
                        // value to the item reached through a new getQuestionList lookup at
                        // indices one, two and three.
                        if(((JsonPatrolQuestionItem) third_item.get(z)).evidence!=null){
                            et_remark.setText(((JsonPatrolQuestionItem) third_item.get(z)).evidence);
                            Data.jsonNGFEData.getQuestionList().get((one)).Sub.get(two).Item.get(three).evidence=((JsonPatrolQuestionItem) third_item.get(z)).evidence;
                        }
                        // Each edit writes the full current text into evidence, both through
                        // third_item and through the Data lookup. The model therefore holds what
                        // was typed even after the row is rebuilt.
                        et_remark.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                ((JsonPatrolQuestionItem) third_item.get(three)).evidence = s+"";
                                Data.jsonNGFEData.getQuestionList().get((one)).Sub.get(two).Item.get(three).evidence = s+"";
                            }
                        });
                        // Same order as the remark field: the stored text is filled in before the
                        // watcher exists, so the initial value is not written back.
                        if(((JsonPatrolQuestionItem) third_item.get(z)).improve_action!=null){
                            et_improve_action.setText(((JsonPatrolQuestionItem) third_item.get(z)).improve_action);
                            Data.jsonNGFEData.getQuestionList().get((one)).Sub.get(two).Item.get(three).improve_action=((JsonPatrolQuestionItem) third_item.get(z)).improve_action;
                        }

                        // Each edit stores the full current text into improve_action of the item
                        // taken from third_item.
                        et_improve_action.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                ((JsonPatrolQuestionItem) third_item.get(three)).improve_action = s+"";
                            }
                        });
                        //是、否、不适用 添加监听
                        ll_eligibility.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Code 1: evidence visible, improve action hidden, and all texts
                                // in the normal #333333 colour. The views change at once, before
                                // the list is redrawn.
                                ll_evidence.setVisibility(View.VISIBLE);
                                ll_improve_action.setVisibility(View.GONE);
                                iv_eligibility.setImageResource(R.mipmap.selected);
                                iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_applicable.setImageResource(R.mipmap.no_selected);
                                question_name.setTextColor(Color.parseColor("#333333"));
                                tv_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_applicable.setTextColor(Color.parseColor("#333333"));

                                ((JsonPatrolQuestionItem) third_item.get(three)).answer = 1;
                                // The code is also written through the Data lookup.
                                // notifyDataSetChanged then rebuilds the list from the stored
                                // answers and recomputes the group icon, so the direct view
                                // changes above only cover the moment before the redraw.
                                Data.jsonNGFEData.getQuestionList().get((one)).Sub.get(two).Item.get(three).answer = 1;
                                //通知数据刷新
                                notifyDataSetChanged();
                            }
                        });
                        ll_no_eligibility.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Code 2 shows the same view as code 1, plus the improve-action
                                // field.
                                ll_evidence.setVisibility(View.VISIBLE);
                                ll_improve_action.setVisibility(View.VISIBLE);
                                iv_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_eligibility.setImageResource(R.mipmap.selected);
                                iv_no_applicable.setImageResource(R.mipmap.no_selected);

                                question_name.setTextColor(Color.parseColor("#333333"));
                                tv_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#333333"));
                                tv_no_applicable.setTextColor(Color.parseColor("#333333"));

                                ((JsonPatrolQuestionItem) third_item.get(three)).answer = 2;
                                Data.jsonNGFEData.getQuestionList().get((one)).Sub.get(two).Item.get(three).answer = 2;
                                //通知数据刷新
                                notifyDataSetChanged();
                            }
                        });
                        ll_no_applicable.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Code 3 hides both inputs and greys all texts. After the redraw,
                                // a tapped not-applicable answer counts toward the group's
                                // selected icon.
                                ll_evidence.setVisibility(View.GONE);
                                ll_improve_action.setVisibility(View.GONE);
                                iv_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_eligibility.setImageResource(R.mipmap.no_selected);
                                iv_no_applicable.setImageResource(R.mipmap.selected);

                                question_name.setTextColor(Color.parseColor("#999999"));
                                tv_eligibility.setTextColor(Color.parseColor("#999999"));
                                tv_no_eligibility.setTextColor(Color.parseColor("#999999"));
                                tv_no_applicable.setTextColor(Color.parseColor("#999999"));

                                ((JsonPatrolQuestionItem) third_item.get(three)).answer = 3;
                                Data.jsonNGFEData.getQuestionList().get((one)).Sub.get(two).Item.get(three).answer = 3;
                                //通知数据刷新
                                notifyDataSetChanged();
                            }
                        });


                        //加载图片
                        int size = ((JsonPatrolQuestionItem) third_item.get(z)).imagePath.size();
                        // The filled slots depend on size % 3, and images are always taken from
                        // indices 0 to 2. Size 1 or 4 gives remainder 1, loads imagePath[0] into
                        // the first slot and makes the second visible. Size 2 or 5 loads [0] and
                        // [1] and shows all three slots. Size 3 or 6 loads [0], [1] and [2]. Size
                        // 0 matches no branch, so the slots keep their layout defaults.
                        if(size%3==1){
                            // skipMemoryCache(true) makes Glide bypass its in-memory cache for
                            // this load, and the loads below do the same.
                            Glide.with(context).load(Uri.parse(((JsonPatrolQuestionItem) third_item.get(z)).imagePath.get(0))).skipMemoryCache(true).into(iv_camera_one);
                            iv_camera_two.setVisibility(View.VISIBLE);
                        }else if(size%3==2){
                            Glide.with(context).load(Uri.parse(((JsonPatrolQuestionItem) third_item.get(z)).imagePath.get(0))).skipMemoryCache(true).into(iv_camera_one);
                            Glide.with(context).load(Uri.parse(((JsonPatrolQuestionItem) third_item.get(z)).imagePath.get(1))).skipMemoryCache(true).into(iv_camera_two);
                            iv_camera_one.setVisibility(View.VISIBLE);
                            iv_camera_two.setVisibility(View.VISIBLE);
                            iv_camera_three.setVisibility(View.VISIBLE);
                        }else if(size>=3&&size%3==0){
                            Glide.with(context).load(Uri.parse(((JsonPatrolQuestionItem) third_item.get(z)).imagePath.get(0))).skipMemoryCache(true).into(iv_camera_one);
                            Glide.with(context).load(Uri.parse(((JsonPatrolQuestionItem) third_item.get(z)).imagePath.get(1))).skipMemoryCache(true).into(iv_camera_two);
                            Glide.with(context).load(Uri.parse(((JsonPatrolQuestionItem) third_item.get(z)).imagePath.get(2))).skipMemoryCache(true).into(iv_camera_three);
                            iv_camera_one.setVisibility(View.VISIBLE);
                            iv_camera_two.setVisibility(View.VISIBLE);
                            iv_camera_three.setVisibility(View.VISIBLE);
                        }
                        //点击问题注解
                        question_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tapping the question name toggles its explanation. Like the
                                // sub-section header, this state is not stored and returns to the
                                // layout default on the next rebuild.
                                if(question_explain.getVisibility()== View.GONE){
                                    question_explain.setVisibility(View.VISIBLE);
                                }else{
                                    question_explain.setVisibility(View.GONE);
                                }
                            }
                        });
                        // The slot listeners capture this row view, together with parent and
                        // position, and pass them to the callback.
                        final View finalConvertView = convertView;
                        //为图片设置监听
                        iv_camera_one.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The callback gets the row, the list, the group position, the id
                                // of the tapped slot (which tells the three slots apart), and the
                                // sub-section and item indices.
                                callback.onItemClick(finalConvertView, parent, position, iv_camera_one.getId(), two,three);
                            }
                        });
                        iv_camera_two.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.onItemClick(finalConvertView, parent, position, iv_camera_two.getId(),two,three);
                            }
                        });
                        iv_camera_three.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.onItemClick(finalConvertView, parent, position, iv_camera_three.getId(),two,three);
                            }
                        });
                        // Item views go into this sub-section's own container. The sub-section
                        // view is added to the row only after all its items are built.
                        ll_third_layout.addView(view_third);
                    }
                    viewHolder.ll_second_layout.addView(view);
                }
            }
        }

        //一级标题注解点击事件
        viewHolder.ll_title_problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the group explanation on the cached holder view. getView does not reset
                // this visibility when the row is bound to another group.
                if(viewHolder.tv_title_explain.getVisibility()== View.GONE){
                    viewHolder.tv_title_explain.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.tv_title_explain.setVisibility(View.GONE);
                }
            }
        });
        // Flips the group's select flag and updates the icon at once. The answers are then
        // rewritten to match the new flag.
        viewHolder.ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.get(position).select) {
                    item.get(position).select = false;
                    viewHolder.iv_all.setImageResource(R.mipmap.no_selected);
                } else {
                    item.get(position).select = true;
                    viewHolder.iv_all.setImageResource(R.mipmap.selected);
                }
                // Selecting sets each item that has a not-applicable label to 3 and each other
                // item to 0. Clearing sets every item to 0, which also drops earlier pass or fail
                // answers. Example: three items, one without a not-applicable label, end as 3, 3,
                // 0.
                if (item.get(position).select) {
                    for (int j = 0; j < item.get(position).Sub.size(); j++) {
                        for (int m = 0; m < item.get(position).Sub.get(j).Item.size(); m++) {
                            if(item.get(position).Sub.get(j).Item.get(m).Select_arr.getNA()!=null){
                                item.get(position).Sub.get(j).Item.get(m).answer=3;
                            }else{
                                item.get(position).Sub.get(j).Item.get(m).answer=0;
                            }
                        }
                    }
                } else {
                    for (int j = 0; j < item.get(position).Sub.size(); j++) {
                        for (int m = 0; m < item.get(position).Sub.get(j).Item.size(); m++) {
                            item.get(position).Sub.get(j).Item.get(m).answer=0;
                        }
                    }
                }
                // The redraw shows the rewritten answers and recomputes the icon at the top of
                // getView. In the 3, 3, 0 example it shows no_selected even though select stays
                // true.
                notifyDataSetChanged();
            }
        });

        // The returned row carries sub-section and item views built freshly on this call; only the
        // first-level views come from the cache.
        return convertView;
    }

}
