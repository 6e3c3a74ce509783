// Stand-in for the kongzue DialogV3 library (not on Maven Central): a dialog button's click.
// Returning true keeps the dialog open; false closes it.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnDialogButtonClickListener {

    boolean onClick(BaseDialog baseDialog, View v);
}
