/*
 * Binds a list of ObservePersonInfo records to list rows, inflating adapter_add_observe once per
 * row and keeping its child views in a ViewHolder stored as the row's tag. Each row shows target
 * and name, plus one of two detail blocks chosen by getTy(). Taps on the row's delete button go to
 * the ListItemClickHelp passed to the constructor, with the row position, so the caller can act on
 * the list it owns.
 */
package com.example.xunda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.model.ObservePersonInfo;

import java.util.List;

public class AddObserveAdapter extends BaseAdapter {
    private Context context;
    private List<ObservePersonInfo> list;
    private ListItemClickHelp clickHelp;

    public AddObserveAdapter(Context context, List<ObservePersonInfo> list, ListItemClickHelp clickHelp) {
        this.context = context;
        this.list = list;
        this.clickHelp = clickHelp;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the widget shows no rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        final View finalView;
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, and only a fresh inflation
        // looks up the children. Every field below must therefore be set again on each bind.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LinearLayout.inflate(context, R.layout.adapter_add_observe, null);
            viewHolder.tv_target = view.findViewById(R.id.tv_target);
            viewHolder.tv_person = view.findViewById(R.id.tv_person);
            viewHolder.ll_xunda = view.findViewById(R.id.ll_xunda);
            viewHolder.tv_branch = view.findViewById(R.id.tv_branch);
            viewHolder.tv_num = view.findViewById(R.id.tv_num);
            viewHolder.ll_unit = view.findViewById(R.id.ll_unit);
            viewHolder.tv_unit = view.findViewById(R.id.tv_unit);
            viewHolder.tv_idc = view.findViewById(R.id.tv_idc);
            viewHolder.btn_delete = view.findViewById(R.id.btn_delete);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ObservePersonInfo observePersonInfo = list.get(position);
        // Type 1 shows the ll_xunda block with company and number, and type 2 shows the ll_unit
        // block with company and idc. Any other value hides both blocks. Each branch sets both
        // visibilities because recycled rows keep whatever the last bind left.
        if (observePersonInfo.getTy() == 1) {
            viewHolder.ll_xunda.setVisibility(View.VISIBLE);
            viewHolder.ll_unit.setVisibility(View.GONE);
            viewHolder.tv_branch.setText(observePersonInfo.getCompany());
            viewHolder.tv_num.setText(observePersonInfo.getNo());
        } else if (observePersonInfo.getTy() == 2) {
            viewHolder.ll_xunda.setVisibility(View.GONE);
            viewHolder.ll_unit.setVisibility(View.VISIBLE);
            viewHolder.tv_unit.setText(observePersonInfo.getCompany());
            viewHolder.tv_idc.setText(observePersonInfo.getIdc());
        } else {
            viewHolder.ll_xunda.setVisibility(View.GONE);
            viewHolder.ll_unit.setVisibility(View.GONE);
        }
        viewHolder.tv_target.setText(observePersonInfo.getTarget());
        viewHolder.tv_person.setText(observePersonInfo.getTname());
        finalView = view;
        // The listener is replaced on every bind so a recycled row reports its current position,
        // not the one it was first built for.
        viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback gets the row, its parent, the position and the tapped button's id.
                clickHelp.onItemClick(finalView, viewGroup, position, view.getId());
            }
        });
        return view;
    }

    class ViewHolder {
        TextView tv_target, tv_person, tv_branch, tv_num, tv_unit, tv_idc;
        LinearLayout ll_xunda, ll_unit;
        Button btn_delete;
    }
}
