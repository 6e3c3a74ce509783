// Stand-in for the kongzue DialogV3 library (not on Maven Central): a "please wait" box (a ProgressDialog).
// One at a time: show() on the same activity while it is up only changes its text.
package com.kongzue.dialog.v3;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class WaitDialog extends BaseDialog {

    private static WaitDialog current;

    private AppCompatActivity activity;

    public static WaitDialog show(AppCompatActivity activity, String message) {
        WaitDialog waitDialog = current;
        if (waitDialog != null && waitDialog.activity == activity && waitDialog.isShowing()) {
            ((ProgressDialog) waitDialog.dialog).setMessage(message);
            return waitDialog;
        }
        waitDialog = new WaitDialog();
        waitDialog.activity = activity;
        ProgressDialog progressDialog = new ProgressDialog(activity, themeOf(DialogSettings.tipTheme));
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        current = waitDialog;
        waitDialog.showDialog(progressDialog, DialogSettings.cancelableTipDialog);
        return waitDialog;
    }

    public static void dismiss() {
        WaitDialog waitDialog = current;
        if (waitDialog != null) {
            waitDialog.doDismiss();
        }
    }
}
