/*
 * Reports a click on a widget inside a list row, with the row position and several further
 * indices.
 */
package com.example.xunda.Interface;

import android.view.View;

public interface InnerListItemClickHelp {
    void onItemClick(View item, View widget, int position, int which, int sub, int item_id);
}
