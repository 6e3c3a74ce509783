/*
 * Shows a list of patrol check items, each row with up to three photo slots, and lets the user add
 * a photo by camera or album or delete one already taken. A tap on a slot reaches this fragment
 * through the adapter's click helper with three indexes (question, sub, item) that address one
 * imagePath list inside Data.projectData's question list. Those indexes are copied into fields
 * because the delete dialog and the picture callbacks run later, after the tap has returned.
 * Adding goes through a bottom popup and TakePictureManager, whose activity and permission results
 * are forwarded from this fragment; its success callback appends the URI string to the list and
 * refreshes the adapter. The back and next buttons write a step value into
 * InstallMeetingFragment.switchFragment and post a ThreeEvent on the default EventBus.
 */
package com.example.xunda.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.InnerListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.adapter.CheckAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.info.ThreeEvent;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.TakePictureManager;
import com.example.xunda.widget.MaxLengthList;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * Listens for clicks on the back and next buttons only; photo slot taps arrive through the adapter
 * callback set up in initData.
 */
public class CheckFragment extends Fragment implements View.OnClickListener {

    private ListView lv_list;
    private Button btn_back;
    private Button btn_next;
    /**
     * Point at the slot views of the row tapped most recently and are reassigned on every tap, so
     * the delete dialog and picture callbacks update whichever row was tapped last.
     */
    private ImageView iv_camera_one;
    private ImageView iv_camera_two;
    private ImageView iv_camera_three;
    /**
     * Rebuilt on every open, and set to null when its content view is touched, so every use checks
     * it for null first.
     */
    private PopupWindow popupWindow_safePatrolTwo;
    /**
     * Together with imageSecond and imageThird, holds the indexes of the item a new photo belongs
     * to; set when a source is chosen in the popup and read later by the success callback.
     */
    private int imagePosition;
    private CheckAdapter adapter;
    private TakePictureManager pictureManager;
    /**
     * Together with deleteSecond and deleteThird, set on every slot tap, not only on deletes, and
     * read by the delete dialog's confirm handler.
     */
    private int deleteFirst;
    private int deleteSecond;
    private int deleteThird;
    private int imageSecond;
    private int imageThird;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the container is passed only so the root gets the right
        // layout parameters.
        View view = inflater.inflate(R.layout.fragment_evaluate, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The manager gets this fragment and must exist before any result is forwarded to it in
        // onActivityResult or onRequestPermissionsResult.
        pictureManager = new TakePictureManager(this);
        // initUI must run first, because initEvent and initData use the views it looks up.
        initUI(view);
        initEvent();
        initData();
    }

    private void initData() {
        adapter = new CheckAdapter(getActivity(), new InnerListItemClickHelp() {
            @Override
            public void onItemClick( View parentItemView,View view, int firstPosition, int viewId, int secondPosition, int thirdPosition) {
                deleteFirst = firstPosition;
                deleteSecond = secondPosition;
                deleteThird = thirdPosition;
                // The slot views are found inside the tapped row, not the fragment layout, because
                // every list row has its own three slots.
                iv_camera_one = (ImageView) parentItemView.findViewById(R.id.iv_camera_one);
                iv_camera_two = (ImageView) parentItemView.findViewById(R.id.iv_camera_two);
                iv_camera_three = (ImageView) parentItemView.findViewById(R.id.iv_camera_three);

                //数据源
                MaxLengthList<String> stringList = ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(firstPosition)).Sub.get(secondPosition).Item.get(thirdPosition).imagePath;

                // Slot N holds a photo when the list has at least N paths, so tapping it asks to
                // delete index N-1; otherwise it opens the add popup. For example, with one path,
                // tapping slot one gives deletePhoto(0), while tapping slot two finds size 1 < 2
                // and opens the popup.
                switch (viewId) {
                    case R.id.iv_camera_one://打开相机1
                        if (stringList.size() >= 1) {
                            deletePhoto(0);
                        } else {
                            popupWindowAdapter_safePatrolTwo_config(iv_camera_one, firstPosition, secondPosition, thirdPosition);
                        }
                        break;
                    case R.id.iv_camera_two://打开相机2
                        if (stringList.size() >= 2) {
                            deletePhoto(1);
                        } else {
                            popupWindowAdapter_safePatrolTwo_config(iv_camera_two, firstPosition, secondPosition, thirdPosition);
                        }
                        break;
                    case R.id.iv_camera_three://打开相机3
                        if (stringList.size() >= 3) {
                            deletePhoto(2);
                        } else {
                            popupWindowAdapter_safePatrolTwo_config(iv_camera_three, firstPosition, secondPosition, thirdPosition);
                        }
                        break;
                }
            }
        });
        lv_list.setAdapter(adapter);
    }

    /**
     * 删除照片对话框
     */
    private void deletePhoto(int deletePosition) {
        // Copied into a final local so the anonymous confirm listener can read it.
        final int position = deletePosition;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.delete));// 提示
        builder.setTitle(R.string.Notes);// 标题
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The list is looked up again from the delete fields at the moment of
                // confirmation, so it belongs to the row tapped last.
                MaxLengthList<String> stringList = ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(deleteFirst)).Sub.get(deleteSecond).Item.get(deleteThird).imagePath;

                // Removal is by index and later paths shift down: removing index 0 from [a, b, c]
                // leaves [b, c], so slot one now shows b after the adapter refresh.
                stringList.remove(position);
                // After refreshing, the tapped row's slots are reset directly by the remaining
                // count: 0 restores the camera icon on slot one and hides the others, 1 turns slot
                // two into the add slot and hides slot three, 2 turns slot three into the add
                // slot.
                adapter.notifyDataSetChanged();

                // 删除后没有照片
                if (stringList.size() == 0) {
                    iv_camera_one.setImageDrawable(null);
                    iv_camera_one.setBackgroundResource(R.mipmap.camera);
                    iv_camera_two.setVisibility(View.GONE);
                    iv_camera_three.setVisibility(View.GONE);
                }
                // 删除后剩一张
                else if (stringList.size() == 1) {
                    iv_camera_two.setImageDrawable(null);
                    iv_camera_three.setVisibility(View.GONE);
                    iv_camera_two.setBackgroundResource(R.mipmap.camera_add);
                }
                // 删除后剩两张
                else if (stringList.size() == 2) {
                    iv_camera_three.setImageDrawable(null);
                    iv_camera_three.setBackgroundResource(R.mipmap.camera_add);
                }
            }
        });
        // Cancel has an empty handler and leaves the list untouched.
        builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    private void initEvent() {
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    /**
     * Builds a new popup listing the photo sources from R.array.photoType. Choice 0 is taken as
     * the camera and any other choice as the album, while iv_id decides which slot the chosen
     * image is drawn into.
     */
    private void initPopupWindow_safePatrolTwo(final int iv_id, final int position, final int second, final int third) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = (ListView) view.findViewById(R.id.lv_choice);

        String[] array = getResources().getStringArray(R.array.photoType);
        PopupWindowAdapter choiceAdapter = new PopupWindowAdapter(getActivity(), array);
        lv_choice.setAdapter(choiceAdapter);

        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int popupWindowPosition, long id) {
                // Each case first copies the item indexes into the image fields, because the
                // success callback fires only after the capture returns and reads those fields,
                // not the parameters.
                switch (iv_id) {
                    case R.id.iv_camera_one:
                        imagePosition = position;
                        imageSecond = second;
                        imageThird = third;
                        if (popupWindowPosition == 0) {//相机
                            //开始拍照
                            pictureManager.startTakeWayByCarema();
                            //相机的回调onActivityResult
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean boo, File outFile, Uri dealFileUri) {
                                    //处理回调成功的结果
                                    Glide.with(getContext()).load(dealFileUri).skipMemoryCache(true).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    // Only the append is guarded against a null question list; the
                                    // image display and the adapter refresh still happen.
                                    if (Data.projectData.getQuestionList() != null) {
                                        ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(imagePosition)).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(dealFileUri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {
                                }
                            });
                        } else {//相册
                            //从相册选取
                            pictureManager.startTakeWayByAlbum();
                            //相册的回调onActivityResult
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean boo, File outFile, Uri dealFileUri) {
                                    //处理回调成功的结果
                                    Glide.with(getContext()).load(dealFileUri).skipMemoryCache(true).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    if (Data.projectData.getQuestionList() != null) {
                                        ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(imagePosition)).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(dealFileUri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {
                                }
                            });
                        }
                        break;
                    // Same flow as slot one, except a success reveals slot three as the next add
                    // slot.
                    case R.id.iv_camera_two:
                        imagePosition = position;
                        imageSecond = second;
                        imageThird = third;
                        if (popupWindowPosition == 0) {
                            //开始拍照
                            pictureManager.startTakeWayByCarema();
                            //相机的回调onActivityResult
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean boo, File outFile, Uri dealFileUri) {
                                    //处理回调成功的结果
                                    Glide.with(getContext()).load(dealFileUri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    if (Data.projectData.getQuestionList() != null) {
                                        ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(imagePosition)).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(dealFileUri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {
                                }
                            });
                        } else {
                            //从相册选取
                            pictureManager.startTakeWayByAlbum();
                            //相册的回调onActivityResult
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean boo, File outFile, Uri dealFileUri) {
                                    //处理回调成功的结果
                                    Glide.with(getContext()).load(dealFileUri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    if (Data.projectData.getQuestionList() != null) {
                                        ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(imagePosition)).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(dealFileUri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {
                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_three:
                        imagePosition = position;
                        imageSecond = second;
                        imageThird = third;
                        // Slot three is the last one, so its success callbacks reveal no further
                        // slot.
                        if (popupWindowPosition == 0) {
                            //开始拍照
                            pictureManager.startTakeWayByCarema();
                            //相机的回调onActivityResult
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean boo, File outFile, Uri dealFileUri) {
                                    //处理回调成功的结果
                                    Glide.with(getContext()).load(dealFileUri).skipMemoryCache(true).into(iv_camera_three);
                                    if (Data.projectData.getQuestionList() != null) {
                                        ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(imagePosition)).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(dealFileUri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {
                                }
                            });
                        } else {
                            //从相册选取
                            pictureManager.startTakeWayByAlbum();
                            //相册的回调onActivityResult
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean boo, File outFile, Uri dealFileUri) {
                                    //处理回调成功的结果
                                    Glide.with(getContext()).load(dealFileUri).skipMemoryCache(true).into(iv_camera_three);
                                    if (Data.projectData.getQuestionList() != null) {
                                        ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(imagePosition)).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(dealFileUri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {
                                }
                            });
                        }
                        break;
                }
                // The popup closes as soon as a source is chosen; the capture result comes back
                // later through the listener set above.
                popupWindow_safePatrolTwo.dismiss();
            }
        });


        // Fills the whole screen, so the translucent background covers the page behind the choice
        // list.
        popupWindow_safePatrolTwo = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_safePatrolTwo.update();
        popupWindow_safePatrolTwo.setTouchable(true);
        popupWindow_safePatrolTwo.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        // Focusable plus a background drawable lets a touch outside the popup's content close it.
        popupWindow_safePatrolTwo.setFocusable(true);// 点击其他地方消失

        // The alpha byte 0x7d (125 of 255) makes the grey background about half transparent.
        ColorDrawable dw = new ColorDrawable(0x7dc0c0c0); // 背景色
        popupWindow_safePatrolTwo.setBackgroundDrawable(dw);// 点击其他地方消失
        popupWindow_safePatrolTwo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 点击其他地方消失
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch anywhere on the popup's content closes it and clears the field, so the
                // next slot tap in popupWindowAdapter_safePatrolTwo_config builds a fresh popup.
                if (popupWindow_safePatrolTwo != null && popupWindow_safePatrolTwo.isShowing()) {
                    popupWindow_safePatrolTwo.dismiss();
                    popupWindow_safePatrolTwo = null;
                }
                return false;
            }
        });

    }

    private void initUI(View view) {
        lv_list = (ListView) view.findViewById(R.id.lv_list);
        btn_back = (Button) view.findViewById(R.id.btn_back);
        btn_next = (Button) view.findViewById(R.id.btn_next);
    }

    /**
     * Works as a toggle: a tap while the popup is showing only closes it; otherwise the popup is
     * built for that slot and shown at the bottom of the window.
     */
    private void popupWindowAdapter_safePatrolTwo_config(ImageView view, int position, int second, int third) {
        if (popupWindow_safePatrolTwo != null && popupWindow_safePatrolTwo.isShowing()) {
            popupWindow_safePatrolTwo.dismiss();
        } else {
            initPopupWindow_safePatrolTwo(view.getId(), position, second, third);
            popupWindow_safePatrolTwo.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on because the picture flow reports its outcome through the listener
        // set in the popup, which the comments there tie to onActivityResult.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the manager as well; the failed callbacks here ignore the error
        // code and denied permissions, so a refusal leaves the slots unchanged.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The step value is written before the post so that whatever handles ThreeEvent
                // can read it: "2" for back, "4" for next.
                InstallMeetingFragment.switchFragment = "2";
                EventBus.getDefault().post(new ThreeEvent("ThreeEvent"));
                break;
            case R.id.btn_next:
                InstallMeetingFragment.switchFragment = "4";
                EventBus.getDefault().post(new ThreeEvent("ThreeEvent"));
                break;
        }
    }
}
