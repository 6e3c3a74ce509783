/*
 * Displays a server-rendered detail page for one record in a WebView and lets the user answer it
 * with text and up to five photos. The record id arrives as the "id" intent extra and is used both
 * in the page URL and in the submit request. Photos come from the camera or the album through a
 * picker popup, and the shared list keeps their URIs in slot order. Each filled slot reveals the
 * next one, and tapping a filled slot offers to delete it. Submit posts the trimmed text and the
 * photos as numbered fields, and a result of 1 closes the screen with RESULT_OK.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.AlertWebChromeClient;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.TakePictureManager;
import com.example.xunda.widget.MaxLengthList;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.WaitDialog;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The activity is the click listener for the five photo slots and the submit button, and onClick
 * dispatches them by view id.
 */
public class ObserveDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Record id from the "id" intent extra; it goes into the page URL and becomes the "id" field
     * on submit.
     */
    private String id;
    /**
     * Runs the camera and album flows; it only completes them because onActivityResult and
     * onRequestPermissionsResult forward to it.
     */
    private TakePictureManager pictureManager;
    /**
     * Chosen photo URIs as strings, where index i belongs to slot i+1; onClick and deletePhoto
     * both rely on this mapping.
     */
    private MaxLengthList<String> list = new MaxLengthList<>();
    /**
     * Photo slots in display order; later slots are revealed one at a time as photos are added.
     */
    private ImageView iv_one, iv_two, iv_three, iv_four, iv_five;
    private EditText et_content;
    private WebView webView;
    /**
     * Wrapper shown in place of iv_four directly when the third photo is added, and hidden again
     * when only two remain.
     */
    private LinearLayout ll_four;
    /**
     * Picker popup; set to null after it is dismissed from an item or a touch, so the next
     * empty-slot tap builds a new one.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before initEvent because the listeners attach to fields it looks up, and
        // initData comes last so the WebView clients are installed before the first load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observe_detail);
        initUI();
        initEvent();
        initData();
    }

    private void initUI() {
        // Five matches the five slots on screen.
        list.setMaxLength(5);
        pictureManager = new TakePictureManager(this);
        ((LinearLayout) findViewById(R.id.ll_title_go_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back through the title bar also reports RESULT_OK, the same code a
                // successful submit returns.
                setResult(RESULT_OK);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.gjxd);

        et_content = (EditText) findViewById(R.id.et_content);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);
        ll_four = (LinearLayout) findViewById(R.id.ll_four);
        iv_four = (ImageView) findViewById(R.id.iv_four);
        iv_five = (ImageView) findViewById(R.id.iv_five);

        webView = (WebView) findViewById(R.id.webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initEvent() {
        // The loaded page needs JavaScript, and its alert dialogs are shown through the
        // AlertWebChromeClient set below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new AlertWebChromeClient(this));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes any wait dialog once the page has finished loading.
                WaitDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of another app, and returning true marks
                // the navigation as handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load when the certificate check fails.
                handler.cancel();
            }
        });

        iv_one.setOnClickListener(this);
        iv_two.setOnClickListener(this);
        iv_three.setOnClickListener(this);
        iv_four.setOnClickListener(this);
        iv_five.setOnClickListener(this);

        // Submit goes through the same onClick dispatch as the photo slots.
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }


    private void initData() {
      // If the extra is missing, id is null and string concatenation puts the text "null" into the
      // URL.
      id = getIntent().getStringExtra("id");
        // Only the exact value "chinese" selects lang=cn; any other language value sends lang=en.
        if (Data.language.equals("chinese")) {
            webView.loadUrl(Common.apiUri + "AppOtO-getModH5?lang=cn&u_id=" + Data.u_id + "&pwd=" + Data.pwd+"&id="+id);
        } else {
            webView.loadUrl(Common.apiUri + "AppOtO-getModH5?lang=en&u_id=" + Data.u_id + "&pwd=" + Data.pwd+"&id="+id);
        }
    }

    /**
     * The id parameter is the tapped slot's view id and hides the record-id field inside this
     * method.
     */
    private void initPopupWindow(final int id) {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = (ListView) view.findViewById(R.id.lv_choice);
        // The clicked row's position is passed to setPic as the source type, where 0 means camera
        // and any other position means album.
        String[] photoType = getResources().getStringArray(R.array.photoType);
        lv_choice.setAdapter(new PopupWindowAdapter(this, photoType));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Every slot takes the same call; an id outside the five slots picks nothing, but
                // the popup still closes.
                switch (id) {
                    case R.id.iv_one:
                        setPic(position, id);
                        break;
                    case R.id.iv_two:
                        setPic(position, id);
                        break;
                    case R.id.iv_three:
                        setPic(position, id);
                        break;
                    case R.id.iv_four:
                        setPic(position, id);
                        break;
                    case R.id.iv_five:
                        setPic(position, id);
                        break;
                }
                // Dismissing and clearing the field means the next tap on an empty slot rebuilds
                // the popup.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

            }
        });
        // The popup fills the screen, so its background covers everything, and a touch outside the
        // list lands on the root view's listener.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.update();
        popupWindow.setTouchable(true);
        // Returning false means the interceptor never consumes touches, so they reach the popup's
        // views as usual.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // A focusable popup takes key input, including the back key, while it is shown.
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A touch that reaches the root view closes the picker and clears the field; returning
        // false leaves the event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {

                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });


    }


    /**
     * type 0 starts the camera and any other value starts the album; both register a callback that
     * fills the slot identified by id.
     */
    private void setPic(int type, final int id) {

        if (type == 0) {
            pictureManager.startTakeWayByCarema();
            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                @Override
                public void successful(boolean IsTakePhone, File imgFile, Uri imgUri) {
                    // The photo is appended to the end of the list, not placed at the slot index.
                    // This still lines up because only the first empty slot is visible. For
                    // example, with one photo, tapping iv_two adds the new URI at index 1.
                    switch (id) {
                        case R.id.iv_one:
                            Glide.with(ObserveDetailActivity.this).load(imgUri).skipMemoryCache(true).into(iv_one);
                            iv_two.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            break;
                        case R.id.iv_two:
                            Glide.with(ObserveDetailActivity.this).load(imgUri).skipMemoryCache(true).into(iv_two);
                            iv_three.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            break;
                        case R.id.iv_three:
                            Glide.with(ObserveDetailActivity.this).load(imgUri).skipMemoryCache(true).into(iv_three);
                            // The fourth slot sits inside ll_four, so showing the wrapper is what
                            // reveals it.
                            ll_four.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            break;
                        case R.id.iv_four:
                            Glide.with(ObserveDetailActivity.this).load(imgUri).skipMemoryCache(true).into(iv_four);
                            iv_five.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            break;
                        case R.id.iv_five:
                            Glide.with(ObserveDetailActivity.this).load(imgUri).skipMemoryCache(true).into(iv_five);
                            // Slot five is the last, so there is no further slot to reveal.
                            list.add(imgUri.toString());
                            break;
                    }
                }

                @Override
                public void failed(int errorEven, List<String> permissions) {

                }
            });
        } else {
            pictureManager.startTakeWayByAlbum();
            // Album picks go through the same per-slot handling as camera shots.
            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                @Override
                public void successful(boolean IsTakePhone, File imgFile, Uri imgUri) {
                    switch (id) {
                        case R.id.iv_one:
                            Glide.with(ObserveDetailActivity.this).load(imgUri).skipMemoryCache(true).into(iv_one);
                            iv_two.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            break;
                        case R.id.iv_two:
                            Glide.with(ObserveDetailActivity.this).load(imgUri).skipMemoryCache(true).into(iv_two);
                            iv_three.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            break;
                        case R.id.iv_three:
                            Glide.with(ObserveDetailActivity.this).load(imgUri).skipMemoryCache(true).into(iv_three);
                            ll_four.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            break;
                        case R.id.iv_four:
                            Glide.with(ObserveDetailActivity.this).load(imgUri).skipMemoryCache(true).into(iv_four);
                            iv_five.setVisibility(View.VISIBLE);
                            list.add(imgUri.toString());
                            break;
                        case R.id.iv_five:
                            Glide.with(ObserveDetailActivity.this).load(imgUri).skipMemoryCache(true).into(iv_five);
                            list.add(imgUri.toString());
                            break;
                    }
                }

                @Override
                public void failed(int errorEven, List<String> permissions) {

                }
            });
        }


    }

    /**
     * position is a list index. After the removal the remaining photos shift down, slots 1 to size
     * are reloaded from the list, the next slot is reset to the add icon, and the slot after it is
     * hidden.
     */
    private void deletePhoto(final int position) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this); //创建Dialog
        normalDialog.setMessage(R.string.delete);
        normalDialog.setTitle(R.string.Notes);
        normalDialog.setPositiveButton(R.string.determine,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        list.remove(position);
                        // Example: with three photos, deleting index 0 leaves size 2. Slots one
                        // and two then show the old second and third photos, slot three gets the
                        // add icon, and ll_four hides slots four and five.
                        if (list.size() == 0) {
                            iv_one.setImageDrawable(null);
                            iv_one.setBackgroundResource(R.mipmap.camera);
                            iv_two.setVisibility(View.GONE);
                        } else if (list.size() == 1) {
                            Glide.with(ObserveDetailActivity.this).load(list.get(0)).into(iv_one);
                            iv_two.setImageDrawable(null);
                            iv_three.setVisibility(View.GONE);
                            iv_two.setBackgroundResource(R.mipmap.camera_add);
                        } else if (list.size() == 2) {
                            Glide.with(ObserveDetailActivity.this).load(list.get(0)).into(iv_one);
                            Glide.with(ObserveDetailActivity.this).load(list.get(1)).into(iv_two);
                            iv_three.setImageDrawable(null);
                            iv_three.setBackgroundResource(R.mipmap.camera_add);
                            ll_four.setVisibility(View.GONE);
                        } else if (list.size() == 3) {
                            Glide.with(ObserveDetailActivity.this).load(list.get(0)).into(iv_one);
                            Glide.with(ObserveDetailActivity.this).load(list.get(1)).into(iv_two);
                            Glide.with(ObserveDetailActivity.this).load(list.get(2)).into(iv_three);
                            iv_four.setImageDrawable(null);
                            iv_four.setBackgroundResource(R.mipmap.camera_add);
                            iv_five.setVisibility(View.GONE);
                        } else if (list.size() == 4) {
                            Glide.with(ObserveDetailActivity.this).load(list.get(0)).into(iv_one);
                            Glide.with(ObserveDetailActivity.this).load(list.get(1)).into(iv_two);
                            Glide.with(ObserveDetailActivity.this).load(list.get(2)).into(iv_three);
                            Glide.with(ObserveDetailActivity.this).load(list.get(3)).into(iv_four);
                            iv_five.setImageDrawable(null);
                            iv_five.setBackgroundResource(R.mipmap.camera_add);
                        }
                    }
                });
        // Cancel only closes the dialog.
        normalDialog.setNegativeButton(R.string.cancle,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // 显示
        normalDialog.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the picture manager finish a camera or album request and call
        // the registered listener.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded so the picture manager can continue or report failure.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Acts as a toggle: it builds and shows the picker at the bottom for this slot, or dismisses
     * it if it is already showing.
     */
    private void popupWindow_config(View v) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            initPopupWindow(v.getId());
            popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else {
            popupWindow.dismiss();
        }


    }


    @Override
    public void onClick(View v) {
        // A slot counts as filled when list.size() is at least its number. A filled slot asks to
        // delete index number minus 1, and an empty one opens the picker. For example, with two
        // photos, tapping iv_two deletes index 1 and tapping iv_three opens the picker.
        switch (v.getId()) {
            case R.id.iv_one:
                if (list.size() >= 1) {
                    deletePhoto(0);
                } else {
                    popupWindow_config(v);
                }
                break;
            case R.id.iv_two:
                if (list.size() >= 2) {
                    deletePhoto(1);
                } else {
                    popupWindow_config(v);
                }
                break;
            case R.id.iv_three:
                if (list.size() >= 3) {
                    deletePhoto(2);
                } else {
                    popupWindow_config(v);
                }
                break;
            case R.id.iv_four:
                if (list.size() >= 4) {
                    deletePhoto(3);
                } else {
                    popupWindow_config(v);
                }
                break;
            case R.id.iv_five:
                if (list.size() >= 5) {
                    deletePhoto(4);
                } else {
                    popupWindow_config(v);
                }
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }


    private void submit() {
        // Submission needs at least some text or one photo; otherwise only a hint toast is shown.
        if (et_content.getText().toString().trim().isEmpty() && (list == null || list.size() == 0)) {
            Toast.makeText(this, R.string.observe_replay_tips, Toast.LENGTH_SHORT).show();
        } else {
            PostUtil postUtil = new PostUtil(this, new HttpCallback() {
                @Override
                public void onHttpSuccess(int requestId, String jsonResult, String jsonJX) {
                    // Only result == 1 closes the screen with RESULT_OK. Any other result, or an
                    // HTTP error, leaves the screen open as it was.
                    JsonSubmitData submitData = new Gson().fromJson(jsonResult, JsonSubmitData.class);
                    if (submitData.result == 1) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onHttpError(int requestId, int errorEvent, String msg) {
                }
            });
            // LinkedHashMap keeps insertion order, so the fields go out as id, reply_txt, then
            // pic_1 onward.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("id", id);
            // reply_txt is left out entirely when the trimmed text is blank.
            if (!et_content.getText().toString().trim().isEmpty())
                params.put("reply_txt", et_content.getText().toString().trim());
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Keys count from 1, so index 0 becomes pic_1. Each value is the image at that
                    // URI, converted by Common.getBase64FromUrl.
                    params.put("pic_" + (i + 1), Common.getBase64FromUrl(list.get(i)));
                }
            }
            // Same language rule as the page URL: "chinese" posts with lang=cn, and anything else
            // with lang=en.
            if (Data.language.equals("chinese")) {
                postUtil.Post("AppOtO-upMod?lang=cn&u_id=" + Data.u_id + "&pwd=" + Data.pwd, params);
            } else {
                postUtil.Post("AppOtO-upMod?lang=en&u_id=" + Data.u_id + "&pwd=" + Data.pwd, params);
            }
        }
    }


    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果webview可以返回，让webview返回上一页
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            //回退
            webView.goBack();
            // Back first steps through the WebView's history; only when there is none does the
            // default handling close the activity.
            return true;
        }
        // All other keys, and back with no page history, get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
