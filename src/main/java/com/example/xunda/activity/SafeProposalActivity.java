/*
 * Collects a safety suggestion with up to three optional photos and posts it to the server.
 * Tapping a photo slot either opens a camera-or-album chooser or, once that slot holds a photo,
 * asks to delete it. photoList is the shared state: picker callbacks append to it, deletePhoto
 * removes from it and redraws the slots, and the submit button turns each entry into an img1,
 * img2, img3 parameter. TakePictureManager only works if onActivityResult and
 * onRequestPermissionsResult are forwarded to it. The server reply arrives in onHttpSuccess, which
 * closes the screen when the result is 1.
 */
package com.example.xunda.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.example.xunda.model.ResultBase;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.TakePictureManager;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：安全建议
 */
public class SafeProposalActivity extends BaseActivity implements View.OnClickListener, HttpCallback {


    private EditText et_advice;//建议内容
    private ImageView iv_camera_one;//加载照片
    private ImageView iv_camera_two;//加载照片
    private ImageView iv_camera_three;//加载照片
    private Button btn_ok;//确认按钮

    private PopupWindow popupWindow_photo;//拍照添加图片POPUP

    /**
     * URI strings of the chosen photos in the order they were added. Entry i is what slot i shows,
     * and the list size decides in onClick whether a tap on a slot deletes or adds.
     */
    private List<String> photoList;//图片地址集合
    /**
     * Launches the camera or album and reports the picked image through the listener set in the
     * chooser popup. It needs this activity's result and permission callbacks passed on to it, as
     * the overrides below do.
     */
    private TakePictureManager pictureManager;
    /**
     * Built with this activity as its HttpCallback, so replies to the post land in onHttpSuccess
     * and onHttpError.
     */
    private PostUtil postUtil = null; // post方法
    private HashMap<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_proposal);

        //取本地存储的语言
        SharedPreferences share = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Cached in the shared Data.language for other screens, such as the language parameter in
        // SafetyObserve1Activity. Falls back to "chinese" when nothing is stored.
        Data.language = share.getString("Language", "chinese");
        //初始化POST
        postUtil = new PostUtil(SafeProposalActivity.this, this);

        map = new HashMap<>();
        photoList = new ArrayList<>();
        pictureManager = new TakePictureManager(this);

        // initUI must run first, because initEvent attaches listeners to the views it binds.
        initUI();
        initEvent();
    }

    /**
     * 找控件
     */
    private void initUI() {
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeProposalActivity.this.finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);

        et_advice = (EditText) findViewById(R.id.et_advice);//建议内容
        iv_camera_one = (ImageView) findViewById(R.id.iv_camera_one);//拍照
        iv_camera_two = (ImageView) findViewById(R.id.iv_camera_two);//拍照
        iv_camera_three = (ImageView) findViewById(R.id.iv_camera_three);//拍照
        btn_ok = (Button) findViewById(R.id.btn_ok);//确认按钮

        tv_title_name.setText(R.string.safe);
    }

    /**
     * 设置监听
     */
    private void initEvent() {
        iv_camera_one.setOnClickListener(this);
        iv_camera_two.setOnClickListener(this);
        iv_camera_three.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    /**
     * 显示图片选取方式POPUP
     * view  所在View
     */
    private void initPopupWindow_photo(View view) {
        // Works as a toggle: a tap while the chooser is open closes it. Otherwise a fresh popup is
        // built for the tapped slot, so the item listener captures that slot's id.
        if (popupWindow_photo != null && popupWindow_photo.isShowing()) {
            popupWindow_photo.dismiss();
        } else {
            popupWindow_photo(view.getId());
            popupWindow_photo.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 选择照片POPUP
     *
     * @param view_id 点击的图片控件ID
     */
    private void popupWindow_photo(final int view_id) {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = (ListView) view.findViewById(R.id.lv_choice);
        // In the switch below, row 0 starts the camera and any other row starts the album, so the
        // order of this array decides which row does what.
        String[] strings = getResources().getStringArray(R.array.photoType);


        PopupWindowAdapter adapter = new PopupWindowAdapter(this, strings);
        lv_choice.setAdapter(adapter);
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //点击POPUP弹窗
                switch (view_id) {
                    case R.id.iv_camera_one://选取图片第一个
                        // Each branch starts the picker and then registers the listener that
                        // receives the image. Android delivers the camera or album result later
                        // through onActivityResult, which this activity forwards to
                        // pictureManager. On success the photo fills this slot, the next slot is
                        // made visible, and the URI is appended to photoList.
                        if (position == 0) {
                            pictureManager.startTakeWayByCarema();

                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean b, File outFile, Uri uri) {
                                    Glide.with(SafeProposalActivity.this)
                                            .load(uri)
                                            .into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    // The URI is appended rather than stored at a fixed index, so
                                    // an entry's position follows the order photos were added.
                                    // onClick and deletePhoto treat that position as the slot
                                    // index.
                                    photoList.add(uri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();

                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean b, File outFile, Uri uri) {
                                    Glide.with(SafeProposalActivity.this)
                                            .load(uri)
                                            .into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);

                                    photoList.add(uri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_two://选取图片第二个
                        if (position == 0) {
                            pictureManager.startTakeWayByCarema();

                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean b, File outFile, Uri uri) {
                                    Glide.with(SafeProposalActivity.this)
                                            .load(uri)
                                            .into(iv_camera_two);
                                    // Filling slot two makes slot three visible, the same way slot
                                    // one reveals slot two.
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    photoList.add(uri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean b, File outFile, Uri uri) {
                                    Glide.with(SafeProposalActivity.this)
                                            .load(uri)
                                            .into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    photoList.add(uri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_three://选取图片第三个
                        if (position == 0) {
                            pictureManager.startTakeWayByCarema();

                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean b, File outFile, Uri uri) {
                                    // Slot three is the last one, so its success handler makes no
                                    // further slot visible.
                                    Glide.with(SafeProposalActivity.this)
                                            .load(uri)
                                            .into(iv_camera_three);
                                    photoList.add(uri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean b, File outFile, Uri uri) {
                                    Glide.with(SafeProposalActivity.this)
                                            .load(uri)
                                            .into(iv_camera_three);
                                    photoList.add(uri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
                // Closes the chooser once a row is picked, whichever slot opened it.
                popupWindow_photo.dismiss();
            }
        });

        // 创建一个PopuWidow对象
        popupWindow_photo = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow_photo.update();
        popupWindow_photo.setTouchable(true);
        popupWindow_photo.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        // Focus lets the popup receive touches and the back key. Together with the background
        // drawable set below, this lets a tap outside the content dismiss it.
        popupWindow_photo.setFocusable(true);
        // ARGB colour whose high byte 0x7d makes the backdrop partly transparent, so the screen
        // behind stays visible.
        ColorDrawable drawable = new ColorDrawable(0x7dc0c0c0);
        popupWindow_photo.setBackgroundDrawable(drawable);
        //popuwidow防止输入框被挡
        popupWindow_photo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 点击弹窗背景时关闭
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Nulling the field makes initPopupWindow_photo take its else branch and build a
                // new popup on the next tap.
                if (popupWindow_photo != null && popupWindow_photo.isShowing()) {
                    popupWindow_photo.dismiss();
                    popupWindow_photo = null;
                }
                return false;
            }
        });

    }

    //删除图片
    private void deletePhoto(final int position) {
        // position is the photoList index of the tapped slot (0, 1 or 2 from onClick). Nothing is
        // removed until the positive button is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete));
        builder.setTitle(R.string.Notes);

        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removal shifts later entries down one index, so every slot is redrawn from
                // photoList: photos first, then one empty slot to add to, the rest hidden.
                photoList.remove(position);
                ImageView[] slots = {iv_camera_one, iv_camera_two, iv_camera_three};
                // Example: with three photos, deleting index 0 leaves a list of size 2. Slots 0
                // and 1 reload the former second and third photos, and slot 2 is cleared and kept
                // visible as the empty add slot. Deleting the only photo leaves slot 0 empty and
                // visible and hides slots 1 and 2.
                for (int i = 0; i < slots.length; i++) {
                    if (i < photoList.size()) {
                        Glide.with(SafeProposalActivity.this).load(Uri.parse(photoList.get(i))).into(slots[i]);
                    } else {
                        Glide.clear(slots[i]);
                        slots[i].setVisibility(i == photoList.size() ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });

        // Cancel only closes the dialog; photoList and the slots stay as they were.
        builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera_one://选取图片第一个
                // A slot whose index already has a photo asks to delete it; otherwise it opens the
                // chooser. For example, with one photo, tapping slot one offers to delete index 0,
                // while tapping slot two opens the chooser to add a photo.
                if (photoList.size() >= 1) {//如果选择的图片个数大于等于1
                    deletePhoto(0);
                } else {
                    initPopupWindow_photo(iv_camera_one);
                }
                break;
            case R.id.iv_camera_two://选取图片第二个
                if (photoList.size() >= 2) {
                    deletePhoto(1);
                } else {
                    initPopupWindow_photo(iv_camera_two);
                }
                break;
            case R.id.iv_camera_three://选取图片第三个
                if (photoList.size() >= 3) {
                    deletePhoto(2);
                } else {
                    initPopupWindow_photo(iv_camera_three);
                }
                break;
            case R.id.btn_ok://确认按钮
                // Without a network connection only a toast is shown and nothing is sent. After
                // that, only an exactly empty string is rejected: the text is not trimmed, so text
                // made only of spaces is submitted.
                if (NetUtils.isConnected(this)) {
                    String advice = et_advice.getText().toString();
                    if(advice.isEmpty()){
                        Toast.makeText(this, getResources().getString(R.string.recommendation), Toast.LENGTH_SHORT).show();
                    }else {
                        //放入账号密码
                        map = new HashMap<>();
                        // The map is replaced just above on every submit, so img keys left over
                        // from an earlier attempt with more photos cannot be sent again.
                        map.put("u_id", Data.u_id);
                        map.put("pwd", Data.pwd);
                        map.put("content", advice);
                        if (photoList.size() > 0) {
                            for (int i = 0; i < photoList.size(); i++) {
                                // Keys run img1, img2, img3 in photoList order. Each value is
                                // whatever Common.getBase64FromSystemUrl returns for that URI
                                // string.
                                String img = "img" + (i + 1);
                                map.put(img, Common.getBase64FromSystemUrl(photoList.get(i), this));
                            }
                        }
                        // The reply comes back through the HttpCallback given to PostUtil in
                        // onCreate, that is, onHttpSuccess below.
                        postUtil.Post("AppMember-leaveSafeMsg", map);
                    }

                } else {
                    Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        //转发给PictureManager处理
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * 调用相册需要动态申请授权。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results on so pictureManager can continue the camera or album request
        // it started.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onHttpSuccess(int method, String msg, String url) {
        Gson gson = new Gson();
        ResultBase resultBase = gson.fromJson(msg, ResultBase.class);
        // A result of 1 means the suggestion was accepted, so the screen closes. Any other value
        // keeps the screen and its input so the user can submit again.
        if (resultBase.result == 1) {
            Toast.makeText(this, R.string.tjcg, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.tjsb, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHttpError(int method, int code, String url) {

    }
}
