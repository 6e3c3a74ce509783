/*
 * Shows a list of evaluation items in which each row has up to three photo slots, and lets the
 * user fill or clear those slots. A tap on a slot reaches the adapter callback set up in initData.
 * That callback either asks to delete the photo already in the slot (deletePhoto) or opens a
 * bottom chooser popup for camera or album (initPopupWindow_safePatrolTwo). Picked photos come
 * back through TakePictureManager, whose results the fragment forwards from onActivityResult and
 * onRequestPermissionsResult. Each photo's URI string is appended to the imagePath list of the
 * matching item in the shared Data.jsonNGFEData tree. Back posts an EventBus event; next opens
 * StaffEvaluateTwoActivity.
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
import com.example.xunda.activity.StaffEvaluateActivity;
import com.example.xunda.activity.StaffEvaluateTwoActivity;
import com.example.xunda.adapter.EvaluatedAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.info.TwoEvent;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.TakePictureManager;
import com.example.xunda.widget.MaxLengthList;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * Implements OnClickListener so the back and next buttons share one handler, onClick, wired in
 * initEvent.
 */
public class EvaluateFragment extends Fragment implements View.OnClickListener {
    private ListView lv_list;
    /**
     * Slot views of the row last tapped. They are reassigned on every slot tap and are then used
     * by the delete dialog and by the photo callbacks, so both act on that row.
     */
    private ImageView iv_camera_one;
    private ImageView iv_camera_two;
    private ImageView iv_camera_three;
    /**
     * Built in initData; each photo change calls notifyDataSetChanged on it so the rows are
     * redrawn from the shared data.
     */
    private EvaluatedAdapter evaluateAdapter;

    private Button btn_back;
    private Button btn_next;

    /**
     * Question, sub and item indices of the row whose chooser entry was picked last. The photo
     * callbacks read these fields, not the popup's arguments, when they append the URI.
     */
    private int imagePosition;
    private int imageSecond;
    private int imageThird;

    private File fileName;
    private int type = 1;
    /**
     * Chooser popup. It is rebuilt on each open and set to null when a touch on its content
     * dismisses it.
     */
    private PopupWindow popupWindow_safePatrolTwo;
    private View imageView;
    //权限申请，以拍照为例
    private TakePictureManager pictureManager;

    // 删除的图片位置集
    private int deleteFirst;
    /**
     * Together with deleteFirst, these are the question, sub and item indices saved on each slot
     * tap; the confirm handler in deletePhoto reads them when the user answers the dialog.
     */
    private int deleteSecond;
    private int deleteThird;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evaluate, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The picture manager is created before initData, so it exists by the time the list is
        // shown and a slot can open the chooser.
        pictureManager = new TakePictureManager(this);
        initUI(view);
        initEvent();
        initData();
    }

    private void initUI(View view) {
        lv_list = (ListView) view.findViewById(R.id.lv_list);
        btn_back = (Button) view.findViewById(R.id.btn_back);
        btn_next = (Button) view.findViewById(R.id.btn_next);
    }

    private void initData() {
        // The adapter reports each slot tap with the row view, the tapped slot's id as viewType,
        // and the question (position), sub (soup) and item (answer) indices of the row.
        evaluateAdapter = new EvaluatedAdapter(getActivity(), new InnerListItemClickHelp() {
            @Override
            public void onItemClick(View parentV, View v, int position, int viewType, int soup, int answer) {
                deleteFirst = position;
                deleteSecond = soup;
                deleteThird = answer;
                iv_camera_one = (ImageView) parentV.findViewById(R.id.iv_camera_one);
                iv_camera_two = (ImageView) parentV.findViewById(R.id.iv_camera_two);
                iv_camera_three = (ImageView) parentV.findViewById(R.id.iv_camera_three);
                // Slot n (0, 1, 2) counts as filled when the item already has more than n photos.
                // Example: with two paths, tapping slot two (index 1) finds size 2 >= 2 and asks
                // to delete it, while tapping slot three finds 2 < 3 and opens the chooser.
                MaxLengthList<String> imagePath = Data.jsonNGFEData.getQuestionList().get(position).Sub.get(soup).Item.get(answer).imagePath;
                switch (viewType) {
                    case R.id.iv_camera_one:
                        //拍照逻辑
                        if (imagePath.size()>=1){
                             deletePhoto(0);
                        }else {
                            popupWindowAdapter_safePatrolTwo_config(iv_camera_one, position, soup, answer);
                        }
                        break;
                    case R.id.iv_camera_two:
                        //拍照逻辑
                        if (imagePath.size()>=2){
                             deletePhoto(1);
                        }else {
                            popupWindowAdapter_safePatrolTwo_config(iv_camera_two, position, soup, answer);
                        }
                        break;
                    case R.id.iv_camera_three:
                        //拍照逻辑
                        if (imagePath.size()>=3){
                            deletePhoto(2);
                        }else {
                            popupWindowAdapter_safePatrolTwo_config(iv_camera_three, position, soup, answer);
                        }
                        break;
                }
            }
        });
        lv_list.setAdapter(evaluateAdapter);
    }

    /**
     * Asks for confirmation. On confirm it removes the photo at index from the item picked by the
     * delete fields, then resets the slot views to match the new count. Cancel leaves the data and
     * views as they were.
     */
    private void deletePhoto(final int index){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.delete));
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The indices come from the delete fields set by the last slot tap, because the
                // dialog is answered after that tap has returned.
                MaxLengthList<String> imagePath = Data.jsonNGFEData.getQuestionList().get(deleteFirst).Sub.get(deleteSecond).Item.get(deleteThird).imagePath;
                imagePath.remove(index);
                evaluateAdapter.notifyDataSetChanged();
                // The remaining photos shift down after remove, so the highest slot that is now
                // empty is cleared and shown as an add button, and slots beyond it are hidden.
                // Example: with three photos, deleting index 0 leaves size 2, so slot three is
                // cleared and shows camera_add while slots one and two are not touched here.
                if (imagePath.size()==0){
                    // With no photos left, only slot one stays visible with the camera icon. Its
                    // image is cleared first so that the background resource shows.
                    iv_camera_one.setImageDrawable(null);
                    iv_camera_one.setBackgroundResource(R.mipmap.camera);
                    iv_camera_two.setVisibility(View.GONE);
                    iv_camera_three.setVisibility(View.GONE);
                }else if (imagePath.size()==1){
                    iv_camera_two.setImageDrawable(null);
                    iv_camera_three.setVisibility(View.GONE);
                    iv_camera_two.setBackgroundResource(R.mipmap.camera_add);
                }else if (imagePath.size()==2){
                    iv_camera_three.setImageDrawable(null);
                    iv_camera_three.setBackgroundResource(R.mipmap.camera_add);
                }
            }
        });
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
            case R.id.btn_back:
                // The static flag is set before the post so that a subscriber reading it while
                // handling the TwoEvent sees the new value.
                StaffEvaluateActivity.fragmentShow = "1";
                EventBus.getDefault().post(new TwoEvent("TwoEvent"));
                break;
            case R.id.btn_next:
                startActivity(new Intent(getActivity(), StaffEvaluateTwoActivity.class));
                break;
        }
    }

    private void initEvent() {
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    /**
     * Works as a toggle. If the chooser is already showing, it is only dismissed; otherwise a new
     * one is built for this slot and row and shown at the bottom of the window that holds the slot
     * view.
     */
    private void popupWindowAdapter_safePatrolTwo_config(final ImageView view, final int position, final int second, final int third) {
        if (popupWindow_safePatrolTwo != null && popupWindow_safePatrolTwo.isShowing()) {
            popupWindow_safePatrolTwo.dismiss();
        } else {
            initPopupWindow_safePatrolTwo(view.getId(), position, second, third);
            popupWindow_safePatrolTwo.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Builds the chooser popup from R.array.photoType. Entry 0 starts the camera and any other
     * entry starts the album. In either case the row indices are stored in the image fields and a
     * listener is registered. That listener loads the returned URI into the tapped slot, reveals
     * the next slot, appends the URI string to the item's imagePath and refreshes the adapter.
     */
    private void initPopupWindow_safePatrolTwo(final int iv_id, final int position, final int second, final int third) {
        // 获取自定义布局文件popupwindow_choice_item_two.xml的视图
        View popupWindow_view_safePatrolTwo = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_choice_item_two, null,
                false);

        ListView lv_choice_safePatrolTwo = (ListView) popupWindow_view_safePatrolTwo.findViewById(R.id.lv_choice);
        String[] types = getResources().getStringArray(R.array.photoType);
        // 创建ListView数据源，并为ListView填充数据

        //类型popupWindow
        lv_choice_safePatrolTwo.setAdapter(new PopupWindowAdapter(getActivity(), types));
        lv_choice_safePatrolTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                // iv_id picks the slot the callback fills and the slot it reveals: one reveals
                // two, two reveals three, and three reveals none.
                switch (iv_id) {
                    case R.id.iv_camera_one:
                        // The indices are copied to fields because the callback runs only after
                        // the picture is returned, and by then it needs the row that was chosen
                        // most recently.
                        imagePosition = position;
                        imageSecond = second;
                        imageThird = third;
                        if (position1 == 0) {
                            // The listener is set just after starting. The picture result reaches
                            // the manager later through the forwarded onActivityResult at the end
                            // of this class.
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCrop, File f, final Uri uri) {
                                    // skipMemoryCache(true) makes Glide read the image again
                                    // instead of serving it from memory, so a new picture written
                                    // to a URI that was loaded before is shown.
                                    Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    // The URI is recorded only when the question list exists; the
                                    // image is shown in the slot either way.
                                    if (Data.jsonNGFEData.getQuestionList() != null)
                                        Data.jsonNGFEData.getQuestionList().get(imagePosition).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(uri.toString());
                                    evaluateAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorType, List<String> deniedPermissions) {

                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCrop, File f, final Uri uri) {
                                    Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    if (Data.jsonNGFEData.getQuestionList() != null)
                                        Data.jsonNGFEData.getQuestionList().get(imagePosition).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(uri.toString());
                                    evaluateAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorType, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_two:
                        imagePosition = position;
                        imageSecond = second;
                        imageThird = third;
                        if (position1 == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCrop, File f, final Uri uri) {
                                    Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    if (Data.jsonNGFEData.getQuestionList() != null)
                                        Data.jsonNGFEData.getQuestionList().get(imagePosition).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(uri.toString());
                                    evaluateAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorType, List<String> deniedPermissions) {

                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCrop, File f, final Uri uri) {
                                    Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    if (Data.jsonNGFEData.getQuestionList() != null)
                                        Data.jsonNGFEData.getQuestionList().get(imagePosition).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(uri.toString());
                                    evaluateAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorType, List<String> deniedPermissions) {
                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_three:
                        imagePosition = position;
                        imageSecond = second;
                        imageThird = third;
                        if (position1 == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCrop, File f, final Uri uri) {
                                    Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_camera_three);
                                    if (Data.jsonNGFEData.getQuestionList() != null)
                                        Data.jsonNGFEData.getQuestionList().get(imagePosition).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(uri.toString());
                                    evaluateAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorType, List<String> deniedPermissions) {
                                }
                            });

                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isCrop, File f, final Uri uri) {
                                    Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_camera_three);
                                    if (Data.jsonNGFEData.getQuestionList() != null)
                                        Data.jsonNGFEData.getQuestionList().get(imagePosition).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(uri.toString());
                                    evaluateAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorType, List<String> deniedPermissions) {
                                }
                            });
                        }
                        break;
                }
                // Runs after any choice, and also when iv_id matches no slot, so the popup closes
                // once the camera or album has been started.
                popupWindow_safePatrolTwo.dismiss();

            }
        });

        // 创建一个PopuWidow对象
        popupWindow_safePatrolTwo = new PopupWindow(popupWindow_view_safePatrolTwo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The popup was created with MATCH_PARENT width and height, so it covers the whole screen
        // and its translucent background lies over everything behind the chooser.
        popupWindow_safePatrolTwo.update();
        popupWindow_safePatrolTwo.setTouchable(true);
        // Returning false lets every touch go on to the popup's normal handling.
        popupWindow_safePatrolTwo.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Focusable so that the popup takes key input such as back. The background drawable set
        // next lets a focusable popup close on back or on an outside touch on older platform
        // versions.
        popupWindow_safePatrolTwo.setFocusable(true);
        // Translucent gray backdrop whose alpha is 0x7D out of 0xFF, about half opacity.
        ColorDrawable cd = new ColorDrawable(0x7DC0C0C0);
        popupWindow_safePatrolTwo.setBackgroundDrawable(cd);

        //设置状态，防止软键盘挡住popupwindow
        popupWindow_safePatrolTwo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);



        // A touch on the popup content that the chooser list does not consume reaches here and
        // closes the popup. The field is cleared so that the toggle in
        // popupWindowAdapter_safePatrolTwo_config builds a new popup next time. Returning false
        // lets the touch go on.
        popupWindow_view_safePatrolTwo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow_safePatrolTwo != null && popupWindow_safePatrolTwo.isShowing()) {
                    popupWindow_safePatrolTwo.dismiss();
                    popupWindow_safePatrolTwo = null;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager learns of camera and album results only through this forward, and that is
        // what fires the listeners registered in the chooser.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers are forwarded the same way, so the manager can act on the grant
        // results for the requests it made.
        pictureManager.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}
