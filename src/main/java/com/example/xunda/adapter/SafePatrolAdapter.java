/*
 * Binds the failed items of patrol step three. Each row shows name, type name and a priority label
 * derived from Level, plus an editable person field written straight back to the item's person
 * field. Taps on the type and priority areas go to the ListItemClickHelp callback, which performs
 * the selection. Rows are recycled through a ViewHolder, and because the text watcher is attached
 * once per inflated view, the bound position travels in the EditText's tag.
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
import android.widget.TextView;

import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.model.JsonPatrolQuestionItem;

import java.util.List;

/**
 * 安全巡查第三步的不合格项：问题类型、优先级（点击交给回调选择）和责任人
 */
public class SafePatrolAdapter extends BaseAdapter {

    private Context context;
    private List<JsonPatrolQuestionItem> list;
    private ListItemClickHelp callback;

    /**
     * The list reference is shared with the caller, so person text typed here is visible to
     * whoever owns the list.
     */
    public SafePatrolAdapter(Context context, List<JsonPatrolQuestionItem> list, ListItemClickHelp callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_safe_patrol, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_ty_name = (TextView) convertView.findViewById(R.id.tv_ty_name);
            holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
            holder.et_person = (EditText) convertView.findViewById(R.id.et_person);
            // The watcher is added only when the view is first created; adding it on every bind
            // would stack watchers on a recycled EditText and write into several items.
            holder.et_person.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 行号放在 tag 里，复用的行写回当前绑定的项
                    list.get((Integer) holder.et_person.getTag()).person = s.toString();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JsonPatrolQuestionItem item = list.get(position);
        // The tag must be set before the setText below, because setText fires afterTextChanged,
        // which reads the tag; with the old tag, a reused row would overwrite its previous item's
        // person with this item's text.
        holder.et_person.setTag(position);
        holder.tv_name.setText(item.Name);
        holder.tv_ty_name.setText(item.Ty_name);
        // Level 3, 2 and 1 map to high, mid and low; any other value, such as 0, clears the label.
        if (item.Level == 3) {
            holder.tv_level.setText(R.string.high);
        } else if (item.Level == 2) {
            holder.tv_level.setText(R.string.mid);
        } else if (item.Level == 1) {
            holder.tv_level.setText(R.string.low);
        } else {
            holder.tv_level.setText(null);
        }
        // This fires the watcher, which writes the same value back into this item.
        holder.et_person.setText(item.person);
        final View row = convertView;
        // One listener serves both areas; v.getId() tells the callback whether ll_type or
        // ll_priority was tapped.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row view is passed first and the tapped area second, unlike
                // SafeInspectGBAdapter, which passes the parent list.
                callback.onItemClick(row, v, position, v.getId());
            }
        };
        convertView.findViewById(R.id.ll_type).setOnClickListener(click);
        convertView.findViewById(R.id.ll_priority).setOnClickListener(click);
        return convertView;
    }

    class ViewHolder {
        TextView tv_name, tv_ty_name, tv_level;
        EditText et_person;
    }
}
