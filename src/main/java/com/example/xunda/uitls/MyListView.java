/*
 * Adds nothing to ListViewForScrollView and has only the (Context, AttributeSet) constructor used
 * by layout inflation.
 */
package com.example.xunda.uitls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 同 ListViewForScrollView：放在 ScrollView 里、高度完全展开的 ListView
 */
public class MyListView extends ListViewForScrollView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
