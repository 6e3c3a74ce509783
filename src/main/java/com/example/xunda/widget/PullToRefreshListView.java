/*
 * Uses a plain ListView as the pullable child and reports when it is scrolled fully to its first
 * or last row, so pulls begin only there. The adapter and item-click setters pass straight to that
 * list.
 */
package com.example.xunda.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView（不加头部行，点击回调的 position 和 id 都是数据下标）
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListAdapter adapter = refreshableView.getAdapter();
        // A list with no adapter or no rows counts as ready at both ends, so it can still be
        // pulled to reload.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = refreshableView.getChildAt(0);
        return refreshableView.getFirstVisiblePosition() == 0 && first != null
                && first.getTop() >= refreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListAdapter adapter = refreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
        // Ready at the bottom only when the adapter's last position is on screen and its view ends
        // above the bottom padding. With 20 rows, getLastVisiblePosition must be 19.
        return refreshableView.getLastVisiblePosition() == adapter.getCount() - 1 && last != null
                && last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }
}
