/*
 * Sets the global defaults of the kongzue dialog library once, before dialogs are shown, and
 * installs a lifecycle listener that dismisses a newly shown dialog whenever another is already
 * open.
 */
package com.example.xunda.uitls;

import android.content.Context;

import com.example.xunda.R;
import com.kongzue.dialog.interfaces.DialogLifeCycleListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class DialogUtils {

    public static void init(Context context) {
        DialogSettings.isUseBlur = false;//是否使用高斯模糊
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;//全局样式
        DialogSettings.theme = DialogSettings.THEME.LIGHT;//对话框主题
        DialogSettings.tipTheme = DialogSettings.THEME.DARK;//提示框主题
        DialogSettings.cancelable = true;//是否可取消
        DialogSettings.cancelableTipDialog = true;

        DialogSettings.DEBUGMODE = true;

        // The cancel text is read from resources through the given Context at this call, so it
        // follows the locale that is active at init time.
        DialogSettings.defaultCancelButtonText = context.getString(R.string.cancle);

        DialogSettings.dialogLifeCycleListener = new DialogLifeCycleListener() {
            @Override
            public void onCreate(BaseDialog dialog) {

            }

            @Override
            public void onShow(BaseDialog dialog) {
                // 已有对话框显示时关闭新弹出的对话框
                if (BaseDialog.getSize() > 1){
                    dialog.doDismiss();
                }
            }

            @Override
            public void onDismiss(BaseDialog dialog) {

            }

        };
    }
}
