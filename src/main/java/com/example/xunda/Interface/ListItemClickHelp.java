/*
 * Reports a click on a widget inside a list row, with the row position and one more int.
 * AssessDetailsActivity compares that int against view ids.
 */
package com.example.xunda.Interface;

import android.view.View;

public interface ListItemClickHelp {
    void onItemClick(View item, View widget, int position, int which);
}
