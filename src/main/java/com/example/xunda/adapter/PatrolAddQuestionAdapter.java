/*
 * Edits the added-question list held in Data.patrolObserveData directly, so every change is
 * visible to the rest of the patrol flow without copying back. Each row has a title field, pass
 * and fail choices, and a delete action. Listeners are created once per inflated view and find
 * their item through the holder's row, which getView updates on every bind. setItemAdd appends a
 * question and refreshes.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.xunda.R;
import com.example.xunda.model.JsonPatrolAddedQuestion;
import com.example.xunda.uitls.Data;

import java.util.List;

/**
 * 巡查观察第三步新增的问题：标题、合格/不合格、删除，直接写进 Data.patrolObserveData.patrolAddedQuestionList
 */
public class PatrolAddQuestionAdapter extends BaseAdapter {

    private Context context;
    private List<JsonPatrolAddedQuestion> list;

    public PatrolAddQuestionAdapter(Context context) {
        this.context = context;
        // Keeps a reference to the shared list, so Data.patrolObserveData must be set before the
        // adapter is built.
        this.list = Data.patrolObserveData.patrolAddedQuestionList;
    }

    public void setItemAdd(JsonPatrolAddedQuestion question) {
        list.add(question);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_safepatrolquestion_add, null);
            holder = new ViewHolder();
            holder.et_information = (EditText) convertView.findViewById(R.id.et_information);
            holder.iv_eligibility = (ImageView) convertView.findViewById(R.id.iv_eligibility);
            holder.iv_no_eligibility = (ImageView) convertView.findViewById(R.id.iv_no_eligibility);
            convertView.setTag(holder);
            // Registered only once per view; because it reads holder.row at edit time, it writes
            // to whichever item the recycled view currently shows.
            holder.et_information.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 空标题记为 null，提交时按未完成处理
                    list.get(holder.row).ext_title = s.length() == 0 ? null : s.toString();
                }
            });
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.tv_delete) {
                        // Removing by index shifts later items up; the refresh below rebinds the
                        // rows so each holder picks up its new index.
                        list.remove(holder.row);
                    } else {
                        // Answer 1 means eligible and 2 not eligible; any other value leaves both
                        // images unselected.
                        list.get(holder.row).ext_answer = v.getId() == R.id.ll_eligibility ? 1 : 2;
                    }
                    notifyDataSetChanged();
                }
            };
            convertView.findViewById(R.id.ll_eligibility).setOnClickListener(click);
            convertView.findViewById(R.id.ll_no_eligibility).setOnClickListener(click);
            convertView.findViewById(R.id.tv_delete).setOnClickListener(click);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JsonPatrolAddedQuestion question = list.get(position);
        // Must be set before setText below, because setText fires afterTextChanged; the watcher
        // then writes the item's own title back to the same item. A null title shows as empty and
        // is written back as null.
        holder.row = position;
        holder.et_information.setText(question.ext_title);
        holder.iv_eligibility.setImageResource(question.ext_answer == 1 ? R.mipmap.selected : R.mipmap.no_selected);
        holder.iv_no_eligibility.setImageResource(question.ext_answer == 2 ? R.mipmap.selected : R.mipmap.no_selected);
        return convertView;
    }

    class ViewHolder {
        /**
         * Position of the item this view currently shows; the shared listeners depend on it.
         */
        int row;
        EditText et_information;
        ImageView iv_eligibility, iv_no_eligibility;
    }
}
