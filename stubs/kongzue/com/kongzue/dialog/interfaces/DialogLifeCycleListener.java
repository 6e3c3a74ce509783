// Stand-in for the kongzue DialogV3 library (not on Maven Central): called as each dialog is made, shown and closed.
package com.kongzue.dialog.interfaces;

import com.kongzue.dialog.util.BaseDialog;

public interface DialogLifeCycleListener {

    void onCreate(BaseDialog dialog);

    void onShow(BaseDialog dialog);

    void onDismiss(BaseDialog dialog);
}
