/*
 * Gives a WebView native handling of JavaScript alerts and a wait dialog while pages load. The
 * loading text is chosen once, in the constructor, from Data.language, so changing the language
 * later does not affect an existing instance.
 */
package com.example.xunda.uitls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.example.xunda.R;
import com.kongzue.dialog.v3.WaitDialog;

/**
 * 解决 JS Alert 点击阻塞问题
 */
public class AlertWebChromeClient extends WebChromeClient {

    private Context context;
    private String msg;

    public AlertWebChromeClient(Context context) {

        this.context = context;

        if (Data.language.equals("chinese"))
        {
            msg = "正在加载...";
        }else
        {
            msg = "Loading...";
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("").setMessage(message).setPositiveButton(R.string.confirm, null);
        // The key listener consumes every key, which together with setCancelable(false) leaves the
        // positive button as the only way to close the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return true;
            }
        });
        // 禁止响应按back键的事件
        builder.setCancelable(false);
        builder.create().show();
        // Confirming the JsResult right after show() lets the page's script continue at once
        // instead of waiting for the user to press the button.
        result.confirm();
        return true;
    }

    /**
     * The cast requires the constructor's Context to be an AppCompatActivity; WaitDialog.show is
     * called on every progress step, not only the first.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 加载过程中显示等待框
        WaitDialog.show((AppCompatActivity) context,msg);
        super.onProgressChanged(view, newProgress);
    }
}
