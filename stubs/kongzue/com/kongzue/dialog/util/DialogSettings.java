// Stand-in for the kongzue DialogV3 library (not on Maven Central): its global dialog settings.
// The stand-in draws plain platform dialogs, so style and blur are kept but change nothing.
package com.kongzue.dialog.util;

import com.kongzue.dialog.interfaces.DialogLifeCycleListener;

public class DialogSettings {

    public enum STYLE {
        STYLE_IOS
    }

    public enum THEME {
        LIGHT, DARK
    }

    public static boolean isUseBlur = false;
    public static STYLE style = STYLE.STYLE_IOS;
    public static THEME theme = THEME.LIGHT;        // MessageDialog
    public static THEME tipTheme = THEME.DARK;      // WaitDialog
    public static boolean cancelable = true;        // MessageDialog: Back / outside tap closes it
    public static boolean cancelableTipDialog = false;
    public static boolean DEBUGMODE = false;
    public static String defaultCancelButtonText = null;  // unused: every caller names its Cancel text
    public static DialogLifeCycleListener dialogLifeCycleListener = null;
}
