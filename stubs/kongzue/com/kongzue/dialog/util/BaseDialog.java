// Stand-in for the kongzue DialogV3 library (not on Maven Central): the base of its dialogs.
// Keeps the dialogs now on screen and tells DialogSettings.dialogLifeCycleListener about each one.
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.kongzue.dialog.interfaces.DialogLifeCycleListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialog {

    private static final List<BaseDialog> shownDialogs = new ArrayList<>();

    protected Dialog dialog;

    public static int getSize() {
        return shownDialogs.size();
    }

    public void doDismiss() {
        // Dialog.dismiss() may be called from any thread
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    protected static int themeOf(DialogSettings.THEME theme) {
        return theme == DialogSettings.THEME.DARK ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }

    protected void showDialog(Dialog d, boolean cancelable) {
        dialog = d;
        d.setCancelable(cancelable);
        final DialogLifeCycleListener listener = DialogSettings.dialogLifeCycleListener;
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                shownDialogs.remove(BaseDialog.this);
                if (DialogSettings.DEBUGMODE) Log.d("DialogV3", "dismiss " + BaseDialog.this);
                if (listener != null) listener.onDismiss(BaseDialog.this);
            }
        });
        if (listener != null) listener.onCreate(this);
        d.show();
        shownDialogs.add(this);
        if (DialogSettings.DEBUGMODE) Log.d("DialogV3", "show " + this + ", on screen: " + getSize());
        if (listener != null) listener.onShow(this);
    }
}
