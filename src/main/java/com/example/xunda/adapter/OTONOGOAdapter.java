/*
 * A list adapter for ToolsInfo entries, each with a name, a checkbox, a text field and a row of up
 * to three photo slots. The row of photos is shown only for selected entries. The number of stored
 * image paths decides which slots are visible, and Glide loads each path into its slot. Taps on a
 * slot go to ListItemClickHelp with that slot's view id. Text typed into a row is kept by position
 * in sp_content and is copied into the ToolsInfo the next time that position is bound, so edits
 * survive row recycling.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.model.ToolsInfo;

import java.util.ArrayList;

public class OTONOGOAdapter extends BaseAdapter {

    private Context context; // 运行上下文
    /**
     * Must be non-null; getCount and getItem index it with no null check.
     */
    private ArrayList<ToolsInfo> list; // 信息集合
    private ListItemClickHelp clickHelp;
    /**
     * Holds the text typed at each list position and is shared by all rows. It is keyed by
     * position, not by item, so if the list is reordered the cached text follows the positions.
     */
    private SparseArray<String> sp_content = new SparseArray<>();
    /**
     * Created once from the constructor's context and reused for every inflation.
     */
    private LayoutInflater inflater = null;

    // 构造函数

    public OTONOGOAdapter(ArrayList<ToolsInfo> list, Context context, ListItemClickHelp clickHelp) {
        this.context = context;
        this.list = list;
        this.clickHelp = clickHelp;
        this.inflater = LayoutInflater.from(context);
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


    /**
     * contentWatcher holds the watcher attached at the last bind so the next bind of this recycled
     * view can detach it.
     */
    public class ViewHolder {
        TextView tv_name;
        CheckBox cb_multiple;
        EditText et_content;
        LinearLayout ll_camera;
        ImageView iv_camera_one;
        ImageView iv_camera_two;
        ImageView iv_camera_three;
        TextWatcher contentWatcher;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_oto_no_go, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cb_multiple = (CheckBox) convertView.findViewById(R.id.cb_multiple);
            holder.ll_camera = convertView.findViewById(R.id.ll_camera);
            holder.et_content = convertView.findViewById(R.id.et_content);

            holder.iv_camera_one = convertView.findViewById(R.id.iv_camera_one);
            holder.iv_camera_two = convertView.findViewById(R.id.iv_camera_two);
            holder.iv_camera_three = convertView.findViewById(R.id.iv_camera_three);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ToolsInfo toolsInfo = list.get(position);
        // Focus is turned off on every bind so a recycled field does not keep or take focus; the
        // touch listener below turns it back on only when the user touches the field.
        holder.et_content.setFocusable(false);
        holder.et_content.setFocusableInTouchMode(false);

        holder.tv_name.setText(toolsInfo.getName());
        // The camera row is visible only while the entry is selected.
        holder.cb_multiple.setChecked(toolsInfo.isIs_selected());
        if (toolsInfo.isIs_selected()) {
            holder.ll_camera.setVisibility(View.VISIBLE);
        } else {
            holder.ll_camera.setVisibility(View.GONE);
        }

        // With n stored paths, the first n slots show images and the next slot is left empty. For
        // example, 1 path loads slot one, shows slot two empty and hides slot three; 2 paths fill
        // slots one and two and show slot three empty; 3 paths fill all slots. Null, empty or more
        // than 3 paths show only an empty slot one.
        if (toolsInfo.getImagePath() != null) {
            if (toolsInfo.getImagePath().size() > 0) {
                if (toolsInfo.getImagePath().size() == 1) {
                    holder.iv_camera_one.setVisibility(View.VISIBLE);
                    holder.iv_camera_two.setVisibility(View.VISIBLE);
                    holder.iv_camera_three.setVisibility(View.GONE);
                    // Clears any image left on this view by a previously bound row.
                    holder.iv_camera_two.setImageDrawable(null);

                    // The path elements are cast to String before Glide loads them.
                    Glide.with(context).load((String) toolsInfo.getImagePath().get(0)).into(holder.iv_camera_one);

                } else if (toolsInfo.getImagePath().size() == 2) {
                    holder.iv_camera_one.setVisibility(View.VISIBLE);
                    holder.iv_camera_two.setVisibility(View.VISIBLE);
                    holder.iv_camera_three.setVisibility(View.VISIBLE);
                    Glide.with(context).load((String) toolsInfo.getImagePath().get(0)).into(holder.iv_camera_one);
                    Glide.with(context).load((String) toolsInfo.getImagePath().get(1)).into(holder.iv_camera_two);
                    holder.iv_camera_three.setImageDrawable(null);

                } else if (toolsInfo.getImagePath().size() == 3) {
                    holder.iv_camera_one.setVisibility(View.VISIBLE);
                    holder.iv_camera_two.setVisibility(View.VISIBLE);
                    holder.iv_camera_three.setVisibility(View.VISIBLE);
                    Glide.with(context).load((String) toolsInfo.getImagePath().get(0)).into(holder.iv_camera_one);
                    Glide.with(context).load((String) toolsInfo.getImagePath().get(1)).into(holder.iv_camera_two);
                    Glide.with(context).load((String) toolsInfo.getImagePath().get(2)).into(holder.iv_camera_three);
                } else {
                    // Reached when there are more than three paths; the slots are cleared and
                    // reset to the same layout as the no-image case.
                    holder.iv_camera_one.setImageDrawable(null);
                    holder.iv_camera_two.setImageDrawable(null);
                    holder.iv_camera_three.setImageDrawable(null);

                    holder.iv_camera_one.setVisibility(View.VISIBLE);
                    holder.iv_camera_two.setVisibility(View.GONE);
                    holder.iv_camera_three.setVisibility(View.GONE);

                }
            } else {
                holder.iv_camera_one.setImageDrawable(null);
                holder.iv_camera_two.setImageDrawable(null);
                holder.iv_camera_three.setImageDrawable(null);

                holder.iv_camera_one.setVisibility(View.VISIBLE);
                holder.iv_camera_two.setVisibility(View.GONE);
                holder.iv_camera_three.setVisibility(View.GONE);

            }

        } else {
            holder.iv_camera_one.setImageDrawable(null);
            holder.iv_camera_two.setImageDrawable(null);
            holder.iv_camera_three.setImageDrawable(null);

            holder.iv_camera_one.setVisibility(View.VISIBLE);
            holder.iv_camera_two.setVisibility(View.GONE);
            holder.iv_camera_three.setVisibility(View.GONE);

        }
        // Copied into a final local so the slot listeners can capture it.
        final View finalConvertView = convertView;
        holder.iv_camera_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes v.getId(), so the callback can tell slot one, two and three apart for the
                // same position.
                clickHelp.onItemClick(finalConvertView, parent, position, v.getId());
            }
        });
        holder.iv_camera_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHelp.onItemClick(finalConvertView, parent, position, v.getId());
            }
        });
        holder.iv_camera_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHelp.onItemClick(finalConvertView, parent, position, v.getId());
            }
        });
        // The watcher from the previous bind is removed first, then the field is filled from
        // toolsInfo.getContent(); text typed at this position is applied further below.
        holder.et_content.removeTextChangedListener(holder.contentWatcher);
        // If the old watcher were still attached, this setText would store toolsInfo's content
        // under the position the view showed before.
        holder.et_content.setText(toolsInfo.getContent());

        // Returns false so the EditText still handles the touch itself, for example to place the
        // cursor and open the keyboard, once focus is enabled.
        holder.et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                holder.et_content.setFocusable(true);// 激活
                holder.et_content.setFocusableInTouchMode(true);
                return false;
            }
        });
        // One watcher per bind; it is kept in the holder so the next bind can remove it.
        holder.contentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the text under the position this row is currently bound to.
                sp_content.put(position, s.toString());
            }
        };
        // The watcher is added after the model's text is set, so binding alone does not write to
        // sp_content; the setText below does fire it, but it only stores the same cached value
        // again.
        holder.et_content.addTextChangedListener(holder.contentWatcher);

        // Cached text takes precedence over the model and is also written back to it. For example,
        // if "abc" is typed at position 2 and that row is later bound again, the field shows "abc"
        // and toolsInfo.setContent("abc") runs. The model is updated only at this point, not while
        // the user types.
        if (sp_content.get(position) != null) {
            holder.et_content.setText(sp_content.get(position));
            toolsInfo.setContent(sp_content.get(position));
        }

        return convertView;
    }


}
