/*
 * Collects the violation details of a safety observation: a free-text description and up to five
 * photos, shown in image slots that appear one by one as each is filled. Both the text and the
 * photo URIs are written straight into the shared Data.observeData record, and the local list
 * holds the same URIs in slot order. Tapping an empty slot opens a full-screen chooser that starts
 * TakePictureManager on the camera or the album, and its callback fills that slot. Tapping a
 * filled slot asks to delete that photo. The two buttons check that something was entered, set
 * has_punish, and open the next screen.
 */
package com.example.xunda.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.xunda.R;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.TakePictureManager;
import com.example.xunda.widget.MaxLengthList;

import java.io.File;
import java.util.List;

/**
 * 安全考察 - 违规内容与照片
 */

public class SafetyObserve22Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Every edit is copied into Data.observeData.violation_txt by the watcher set in initEvent.
     */
    private EditText et_content;
    /**
     * Photo slots in order; a slot is shown only once the slot before it holds a photo.
     */
    private ImageView iv_one, iv_two, iv_three, iv_four, iv_five;
    /**
     * The chooser currently on screen, or null after it was closed by a selection or a touch; a
     * fresh one is built on each opening.
     */
    private PopupWindow popupWindow;
    /**
     * Made visible together with the fourth slot and hidden again when the photo count falls back
     * to two.
     */
    private LinearLayout ll_four;
    /**
     * Photo URIs in slot order, so index i belongs to slot i + 1; onClick compares the slot number
     * with size() to decide between deleting and adding.
     */
    private MaxLengthList<String> list = new MaxLengthList<>();
    /**
     * Launches the camera or album and reports the picked image through the callback set in
     * setPic.
     */
    private TakePictureManager pictureManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_observe22);

        // initUI must run first, because initEvent and initData use the views it looks up and the
        // caps it sets.
        initUI();

        initEvent();

        initData();

    }

    /**
     * Restores text and photos from the shared record, for example when the screen is opened again
     * after leaving it.
     */
    private void initData() {

        if (null != Data.observeData.violation_txt) {
            et_content.setText(Data.observeData.violation_txt);
        }

        // Each count loads the saved photos and also reveals the next empty slot. For example,
        // with two saved URIs, iv_one and iv_two get images and iv_three appears empty; with five,
        // every slot holds a photo and none is left empty.
        if (Data.observeData.violation_img != null && Data.observeData.violation_img.size() > 0) {

            // The saved photos are copied into the local list (a separate object, since every
            // add and delete goes to both lists), so they reappear after the screen is recreated.
            list.addAll(Data.observeData.violation_img);
            if (Data.observeData.violation_img.size() == 1) {
                Glide.with(this).load(Data.observeData.violation_img.get(0)).into(iv_one);
                iv_two.setVisibility(View.VISIBLE);
            } else if (Data.observeData.violation_img.size() == 2) {

                iv_two.setVisibility(View.VISIBLE);
                iv_three.setVisibility(View.VISIBLE);
                Glide.with(this).load(Data.observeData.violation_img.get(0)).into(iv_one);
                Glide.with(this).load(Data.observeData.violation_img.get(1)).into(iv_two);
            } else if (Data.observeData.violation_img.size() == 3) {

                iv_two.setVisibility(View.VISIBLE);
                iv_three.setVisibility(View.VISIBLE);
                ll_four.setVisibility(View.VISIBLE);
                Glide.with(this).load(Data.observeData.violation_img.get(0)).into(iv_one);
                Glide.with(this).load(Data.observeData.violation_img.get(1)).into(iv_two);
                Glide.with(this).load(Data.observeData.violation_img.get(2)).into(iv_three);
            } else if (Data.observeData.violation_img.size() == 4) {

                iv_two.setVisibility(View.VISIBLE);
                iv_three.setVisibility(View.VISIBLE);
                ll_four.setVisibility(View.VISIBLE);
                iv_five.setVisibility(View.VISIBLE);
                Glide.with(this).load(Data.observeData.violation_img.get(0)).into(iv_one);
                Glide.with(this).load(Data.observeData.violation_img.get(1)).into(iv_two);
                Glide.with(this).load(Data.observeData.violation_img.get(2)).into(iv_three);
                Glide.with(this).load(Data.observeData.violation_img.get(3)).into(iv_four);
            } else if (Data.observeData.violation_img.size() == 5) {

                iv_two.setVisibility(View.VISIBLE);
                iv_three.setVisibility(View.VISIBLE);
                ll_four.setVisibility(View.VISIBLE);
                iv_five.setVisibility(View.VISIBLE);
                Glide.with(this).load(Data.observeData.violation_img.get(0)).into(iv_one);
                Glide.with(this).load(Data.observeData.violation_img.get(1)).into(iv_two);
                Glide.with(this).load(Data.observeData.violation_img.get(2)).into(iv_three);
                Glide.with(this).load(Data.observeData.violation_img.get(3)).into(iv_four);
                Glide.with(this).load(Data.observeData.violation_img.get(4)).into(iv_five);
            }
        }

    }

    private void initEvent() {

        iv_one.setOnClickListener(this);
        iv_two.setOnClickListener(this);
        iv_three.setOnClickListener(this);
        iv_four.setOnClickListener(this);
        iv_five.setOnClickListener(this);


        findViewById(R.id.btn_punish_no).setOnClickListener(this);
        findViewById(R.id.btn_punish_yes).setOnClickListener(this);

        // Only afterTextChanged acts: the untrimmed text goes to the shared record on every
        // keystroke, so a draft survives leaving through the back arrow; the buttons later store
        // the trimmed text instead.
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                Data.observeData.violation_txt = editable.toString();

            }
        });
    }

    /**
     * Builds a chooser from the photoType string array; viewId is the slot that was tapped and is
     * passed on to setPic, so the picked image lands in that slot.
     */
    private void initPopupWindow(final int viewId) {

        final View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two, null);

        ListView listView = (ListView) view.findViewById(R.id.lv_choice);

        final String[] stringArray = getResources().getStringArray(R.array.photoType);

        PopupWindowAdapter adapter = new PopupWindowAdapter(this, stringArray);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                // Every slot id leads to the same call; a click from any other view id picks
                // nothing but still closes the popup.
                switch (viewId) {
                    case R.id.iv_one:
                        setPic(i, viewId);
                        break;
                    case R.id.iv_two:
                        setPic(i, viewId);
                        break;
                    case R.id.iv_three:
                        setPic(i, viewId);
                        break;
                    case R.id.iv_four:
                        setPic(i, viewId);
                        break;
                    case R.id.iv_five:
                        setPic(i, viewId);
                        break;
                }
                // Clearing the field makes the next tap on a slot build a new popup instead of
                // reusing this one.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

            }
        });

        // -1 is MATCH_PARENT for both width and height, so the popup covers the whole window and
        // its background dims the screen behind the list.
        popupWindow = new PopupWindow(view, -1, -1);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }

        });
        // Focusable lets the popup take key input, so it receives the Back key while shown.
        popupWindow.setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0x7dc0c0c0);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Any touch that reaches the root view closes the popup; returning false lets the event go
        // on to other handlers.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    private void initUI() {

        // Both lists are capped at five, the number of slots, so no more URIs are kept than there
        // are slots to show them.
        list.setMaxLength(5);
        Data.observeData.violation_img.setMaxLength(5);

        pictureManager = new TakePictureManager(this);
        LinearLayout ll_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        TextView tv_name = (TextView) findViewById(R.id.tv_title_name);
        tv_name.setText(R.string.observe_oto);

        et_content = (EditText) findViewById(R.id.et_content);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);
        ll_four = (LinearLayout) findViewById(R.id.ll_four);
        iv_four = (ImageView) findViewById(R.id.iv_four);
        iv_five = (ImageView) findViewById(R.id.iv_five);

    }

    /**
     * Works as a toggle: a showing popup is closed, otherwise a new one is built for the tapped
     * slot and shown.
     */
    private void popupWindow_config(View view) {


        if (popupWindow != null && popupWindow.isShowing()) {

            popupWindow.dismiss();

        } else {
            initPopupWindow(view.getId());

            // The tapped view only supplies the window to attach to; Gravity.BOTTOM with zero
            // offsets pins the popup to the bottom edge.
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        }
    }


    /**
     * pos is the chooser row: row 0 takes a photo with the camera and any other row picks one from
     * the album.
     */
    private void setPic(int pos, final int viewId) {

        if (pos == 0) {
            pictureManager.startTakeWayByCarema();
            // Each call replaces the callback, so the slot captured in viewId by the latest choice
            // decides where the next result is shown.
            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                @Override
                public void successful(boolean b, File file, Uri uri) {

                    // Each case shows the image in the tapped slot, reveals the slot after it and
                    // appends the URI to both lists. Appending is correct because only the first
                    // empty slot can be tapped to add: with two photos, the visible empty slot is
                    // iv_three and its URI becomes index 2.
                    switch (viewId) {
                        case R.id.iv_one:
                            // skipMemoryCache(true) makes Glide skip its memory cache for this
                            // load, so a URI that was loaded before is decoded again.
                            Glide.with(SafetyObserve22Activity.this).load(uri).skipMemoryCache(true).into(iv_one);
                            iv_two.setVisibility(View.VISIBLE);
                            list.add(uri.toString());
                            Data.observeData.violation_img.add(uri.toString());
                            break;
                        case R.id.iv_two:
                            Glide.with(SafetyObserve22Activity.this).load(uri).skipMemoryCache(true).into(iv_two);
                            iv_three.setVisibility(View.VISIBLE);
                            list.add(uri.toString());
                            Data.observeData.violation_img.add(uri.toString());
                            break;
                        case R.id.iv_three:
                            Glide.with(SafetyObserve22Activity.this).load(uri).skipMemoryCache(true).into(iv_three);
                            ll_four.setVisibility(View.VISIBLE);
                            list.add(uri.toString());
                            Data.observeData.violation_img.add(uri.toString());
                            break;
                        case R.id.iv_four:
                            Glide.with(SafetyObserve22Activity.this).load(uri).skipMemoryCache(true).into(iv_four);
                            iv_five.setVisibility(View.VISIBLE);
                            list.add(uri.toString());
                            Data.observeData.violation_img.add(uri.toString());
                            break;
                        case R.id.iv_five:
                            Glide.with(SafetyObserve22Activity.this).load(uri).skipMemoryCache(true).into(iv_five);
                            list.add(uri.toString());
                            Data.observeData.violation_img.add(uri.toString());
                            break;

                    }

                }

                // A failed capture does nothing, so the slots and both lists stay as they were.
                @Override
                public void failed(int i, List<String> list) {

                }
            });
        } else {


            // The album path fills slots exactly as the camera path does.
            pictureManager.startTakeWayByAlbum();
            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                @Override
                public void successful(boolean b, File file, Uri uri) {

                    switch (viewId) {
                        case R.id.iv_one:
                            Glide.with(SafetyObserve22Activity.this).load(uri).skipMemoryCache(true).into(iv_one);
                            iv_two.setVisibility(View.VISIBLE);
                            list.add(uri.toString());
                            Data.observeData.violation_img.add(uri.toString());
                            break;
                        case R.id.iv_two:
                            Glide.with(SafetyObserve22Activity.this).load(uri).skipMemoryCache(true).into(iv_two);
                            iv_three.setVisibility(View.VISIBLE);
                            list.add(uri.toString());
                            Data.observeData.violation_img.add(uri.toString());
                            break;
                        case R.id.iv_three:
                            Glide.with(SafetyObserve22Activity.this).load(uri).skipMemoryCache(true).into(iv_three);
                            ll_four.setVisibility(View.VISIBLE);
                            list.add(uri.toString());
                            Data.observeData.violation_img.add(uri.toString());
                            break;
                        case R.id.iv_four:
                            Glide.with(SafetyObserve22Activity.this).load(uri).skipMemoryCache(true).into(iv_four);
                            iv_five.setVisibility(View.VISIBLE);
                            list.add(uri.toString());
                            Data.observeData.violation_img.add(uri.toString());
                            break;
                        case R.id.iv_five:
                            Glide.with(SafetyObserve22Activity.this).load(uri).skipMemoryCache(true).into(iv_five);
                            list.add(uri.toString());
                            Data.observeData.violation_img.add(uri.toString());
                            break;

                    }
                }

                @Override
                public void failed(int i, List<String> list) {

                }
            });
        }
    }

    /**
     * TakePictureManager gets the camera or album result only through this forwarding; its
     * callback depends on it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Permission answers go to the manager as well, for the camera or storage access that its
     * start methods ask for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A slot numbered at most list.size() holds a photo and asks to delete it; the next slot opens
     * the chooser. For example, with two photos, tapping iv_two offers to delete index 1, and
     * tapping iv_three opens the chooser.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_one:
                if (list.size() >= 1) {
                    deletePhoto(0);
                    return;
                }
                popupWindow_config(view);
                break;
            case R.id.iv_two:
                if (list.size() >= 2) {
                    deletePhoto(1);
                    return;
                }
                popupWindow_config(view);
                break;
            case R.id.iv_three:
                if (list.size() >= 3) {
                    deletePhoto(2);
                    return;
                }
                popupWindow_config(view);
                break;
            case R.id.iv_four:
                if (list.size() >= 4) {
                    deletePhoto(3);
                    return;
                }
                popupWindow_config(view);
                break;
            case R.id.iv_five:
                if (list.size() >= 5) {
                    deletePhoto(4);
                    return;
                }
                popupWindow_config(view);
                break;

            case R.id.btn_punish_no:
                // Going on needs either non-blank text or at least one photo; whitespace-only text
                // counts as empty.
                if (et_content.getText().toString().trim().isEmpty() && (list == null || list.size() == 0)) {
                    Toast.makeText(this, getString(R.string.observe_text_tips), Toast.LENGTH_SHORT).show();
                    return;
                }

                // has_punish 0 means no penalty, and the flow goes straight to
                // SafetyObserveEndActivity.
                Data.observeData.has_punish = 0;
                Data.observeData.violation_txt = et_content.getText().toString().trim();
                // The clone gives the shared record its own list object holding the current URIs.
                Data.observeData.violation_img = (MaxLengthList<String>) list.clone();
                startActivity(new Intent(this, SafetyObserveEndActivity.class));
                break;


            case R.id.btn_punish_yes:
                if (et_content.getText().toString().trim().isEmpty() && (list == null || list.size() == 0)) {
                    Toast.makeText(this, getString(R.string.observe_text_tips), Toast.LENGTH_SHORT).show();
                    return;
                }
                // has_punish 1 leads to SafetyObserve211Activity instead of the end screen.
                Data.observeData.has_punish = 1;
                Data.observeData.violation_txt = et_content.getText().toString().trim();
                Data.observeData.violation_img = (MaxLengthList<String>) list.clone();
                startActivity(new Intent(this, SafetyObserve211Activity.class));

                break;

        }
    }

    /**
     * Asks for confirmation first; only the positive button removes the photo at index item.
     */
    private void deletePhoto(final int item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete);
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Removing the same index from both lists keeps them in step, so each slot maps to
                // the same URI in each list.
                list.remove(item);
                Data.observeData.violation_img.remove(item);
                // Reloads the remaining photos into the first slots and turns the first freed slot
                // into an add button, hiding the slot after it. For example, deleting index 0 of
                // three photos leaves two: iv_one and iv_two show the former second and third
                // photos, iv_three returns to camera_add, and ll_four is hidden. No branch handles
                // five, since a removal always leaves four or fewer.
                if (list.size() == 0) {
                    iv_one.setImageDrawable(null);
                    iv_one.setBackgroundResource(R.mipmap.camera);
                    iv_two.setVisibility(View.GONE);
                } else if (list.size() == 1) {
                    Glide.with(SafetyObserve22Activity.this).load(list.get(0)).into(iv_one);
                    iv_two.setImageDrawable(null);
                    iv_three.setVisibility(View.GONE);
                    iv_two.setBackgroundResource(R.mipmap.camera_add);
                } else if (list.size() == 2) {
                    Glide.with(SafetyObserve22Activity.this).load(list.get(0)).into(iv_one);
                    Glide.with(SafetyObserve22Activity.this).load(list.get(1)).into(iv_two);
                    iv_three.setImageDrawable(null);
                    iv_three.setBackgroundResource(R.mipmap.camera_add);
                    ll_four.setVisibility(View.GONE);
                } else if (list.size() == 3) {
                    Glide.with(SafetyObserve22Activity.this).load(list.get(0)).into(iv_one);
                    Glide.with(SafetyObserve22Activity.this).load(list.get(1)).into(iv_two);
                    Glide.with(SafetyObserve22Activity.this).load(list.get(2)).into(iv_three);
                    iv_four.setImageDrawable(null);
                    iv_four.setBackgroundResource(R.mipmap.camera_add);
                    iv_five.setVisibility(View.GONE);
                } else if (list.size() == 4) {
                    Glide.with(SafetyObserve22Activity.this).load(list.get(0)).into(iv_one);
                    Glide.with(SafetyObserve22Activity.this).load(list.get(1)).into(iv_two);
                    Glide.with(SafetyObserve22Activity.this).load(list.get(2)).into(iv_three);
                    Glide.with(SafetyObserve22Activity.this).load(list.get(3)).into(iv_four);
                    iv_five.setImageDrawable(null);
                    iv_five.setBackgroundResource(R.mipmap.camera_add);
                }

            }
        });
        // Cancel only closes the dialog; the lists and slots stay unchanged.
        builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();

    }


}
