/*
 * Shows a list of patrol check items, each with up to three photo slots, and lets the user add a
 * photo from the camera or the album, or delete one after confirming. The adapter reports each
 * slot tap with three indices (question, sub entry, item) that address an imagePath list inside
 * the shared Data.projectData. A tap on a filled slot opens the delete dialog; a tap on an empty
 * slot opens a choice popup. Picking an option starts TakePictureManager and sets a callback that
 * shows the image, reveals the next slot and appends the URI to that list. Activity and permission
 * results are forwarded to pictureManager, which onViewCreated creates before initData builds the
 * adapter; back and next set MaintenanceMeetingFragment.switchFragment and post a ThreeEvent.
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

public class CheckModFragment extends Fragment implements View.OnClickListener{

    private Button btn_back;
    private Button btn_next;
    private ListView lv_list;

    /**
     * Slot views of the row whose slot was tapped most recently. The adapter callback reassigns
     * them on each tap, and the popup callbacks and the delete dialog then use them, so they
     * follow the last row touched.
     */
    private ImageView iv_camera_one;
    private ImageView iv_camera_two;
    private ImageView iv_camera_three;

    //弹出拍照 popupwindow
    private PopupWindow popupWindow_safePatrolTwo;
    //拍照逻辑控制
    private TakePictureManager pictureManager;
    //每个item中的ListView适配器
    private CheckAdapter adapter;

    //照片删除需用参数
    private int deleteFirst;
    /**
     * With deleteFirst and deleteThird, this indexes the imagePath list that deletePhoto edits.
     * The indices are captured at tap time because the dialog's confirm handler runs later.
     */
    private int deleteSecond;
    private int deleteThird;
    //照片添加需用参数
    private int imagePosition; //添加图片position
    private int imageSecond; //添加图片第二层position
    private int imageThird; //添加图片第三层position

    /**
     * 适配器数据设置
     */
    private void initData() {
        // The click helper gets the row view, the id of the tapped view and the three indices. The
        // slot views are looked up from convertView so that later updates land in that row.
        adapter = new CheckAdapter(getActivity(), new InnerListItemClickHelp() {
            @Override
            public void onItemClick(View convertView, View currentFocus, int first, int id, int second, int third) {
                deleteFirst = first;
                deleteSecond = second;
                deleteThird = third;
                iv_camera_one= (ImageView) convertView.findViewById(R.id.iv_camera_one);
                iv_camera_two= (ImageView) convertView.findViewById(R.id.iv_camera_two);
                iv_camera_three= (ImageView) convertView.findViewById(R.id.iv_camera_three);

                // The current size of this list decides whether a tap deletes or adds.
                MaxLengthList<String> list = ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(first)).Sub.get(second).Item.get(third).imagePath;

                switch (id){
                    // Slot n holds a photo when the list has at least n entries. For example, with
                    // two photos, tapping slot two deletes index 1, while tapping slot three opens
                    // the popup to add a third.
                    case R.id.iv_camera_one:
                        if(list.size()>=1){
                            //删除指定第一张图片
                            deletePhoto(0);
                        }else {
                            //添加照片
                            popupWindowAdapter_safePatrolTwo_config(iv_camera_one,first,second,third);
                        }
                        break;
                    case R.id.iv_camera_two:
                        if(list.size()>=2){
                            //删除指定第二张图片
                            deletePhoto(1);
                        }else {
                            //添加照片
                            popupWindowAdapter_safePatrolTwo_config(iv_camera_two,first,second,third);
                        }
                        break;
                    case R.id.iv_camera_three:
                        if(list.size()>=3){
                            //删除指定第三张图片
                            deletePhoto(2);
                        }else {
                            //添加照片
                            popupWindowAdapter_safePatrolTwo_config(iv_camera_three,first,second,third);
                        }
                        break;
                }


            }
        });
        // Runs after initUI, because lv_list must already be bound.
        lv_list.setAdapter(adapter);
    }

    /**
     * 事件设置
     */
    private void initEvent() {
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    /**
     * 初始化PopupWindow-----拍摄和从相册中选取
     */
    private void initPopupWindow_safePatrolTwo(final int iv_id, final int position, final int second, final int third){
        // Builds a fresh full-screen popup listing the R.array.photoType choices for the slot
        // whose view id is iv_id. The position, second and third arguments are the tapped item's
        // indices.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_choice);
        String[] data = getResources().getStringArray(R.array.photoType);
        listView.setAdapter(new PopupWindowAdapter(getActivity(), data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                // position2 is the row picked in the choice list: 0 starts the camera, and any
                // other row starts the album. The three slot branches differ only in the target
                // ImageView and in which following slot they reveal.
                switch (iv_id){
                    case R.id.iv_camera_one:
                        imagePosition = position;
                        imageSecond = second;
                        imageThird = third;
                        if (position2 == 0) {
                            //拍摄
                            pictureManager.startTakeWayByCarema();
                            // On success the image is loaded into slot one with Glide's memory
                            // cache skipped, slot two becomes visible so a second photo can be
                            // added, and the URI string is appended to the item's imagePath.
                            // notifyDataSetChanged then redraws the rows.
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean compress, File file, Uri uri) {
                                    Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    // The check covers only the question list itself. The lookups
                                    // inside use the indices saved in imagePosition, imageSecond
                                    // and imageThird when the option was picked.
                                    if (Data.projectData.getQuestionList() != null) {
                                        ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(imagePosition)).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(uri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                @Override
                                public void failed(int result, List<String> rejectedPermissions) {
                                }
                            });
                        } else {
                            //相册选取
                            pictureManager.startTakeWayByAlbum();
                            // The album path handles its result exactly like the camera path
                            // above: it fills slot one, reveals slot two and records the URI.
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean compress, File file, Uri uri) {
                                    Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    if (Data.projectData.getQuestionList() != null) {
                                        ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(imagePosition)).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(uri.toString());
                                    }
                                    adapter.notifyDataSetChanged();

                                }

                                @Override
                                public void failed(int result, List<String> rejectedPermissions) {
                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_two:
                        imagePosition = position;
                        imageSecond = second;
                        imageThird = third;
                        if (position2 == 0) {
                            //拍摄
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean compress, File file, Uri uri) {
                                    // A second photo fills slot two and reveals slot three.
                                    Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    if (Data.projectData.getQuestionList() != null) {
                                        ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(imagePosition)).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(uri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int result, List<String> rejectedPermissions) {
                                }
                            });
                        } else {
                            //相册选取
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean compress, File file, Uri uri) {
                                    Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    if (Data.projectData.getQuestionList() != null) {
                                        ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(imagePosition)).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(uri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int result, List<String> rejectedPermissions) {
                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_three:
                        imagePosition = position;
                        imageSecond = second;
                        imageThird = third;
                        if (position2 == 0) {
                            //拍摄
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean compress, File file, Uri uri) {
                                    // Slot three is the last slot, so nothing further is revealed
                                    // here.
                                    Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_camera_three);
                                    if (Data.projectData.getQuestionList() != null) {
                                        ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(imagePosition)).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(uri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                @Override
                                public void failed(int result, List<String> rejectedPermissions) {
                                }
                            });
                        } else {
                            //相册选取
                            pictureManager.startTakeWayByAlbum();
                            // Same handling as the camera case for slot three, with the image
                            // coming from the album.
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean compress, File file, Uri uri) {
                                    Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_camera_three);
                                    if (Data.projectData.getQuestionList() != null) {
                                        ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(imagePosition)).Sub.get(imageSecond).Item.get(imageThird).imagePath.add(uri.toString());
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int result, List<String> rejectedPermissions) {
                                }
                            });
                        }
                        break;
                }

                // After any pick the popup is dismissed and the field cleared, so the next
                // empty-slot tap builds a new popup with that slot's indices.
                if (popupWindow_safePatrolTwo != null && popupWindow_safePatrolTwo.isShowing()) {
                    popupWindow_safePatrolTwo.dismiss();
                    popupWindow_safePatrolTwo = null;
                }
            }
        });

        //设置window的属性
        popupWindow_safePatrolTwo = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions makes the popup cover the whole screen, so its root view
        // receives the touches around the choice list.
        popupWindow_safePatrolTwo.update();
        popupWindow_safePatrolTwo.setTouchable(true); // 设置popupwindow可点击


        // 设置popupwindow外部可点击
        popupWindow_safePatrolTwo.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Returning false consumes nothing, so touches are dispatched to the popup content
                // as usual.
                return false;
            }
        });

        popupWindow_safePatrolTwo.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(0x7dc0c0c0);
        popupWindow_safePatrolTwo.setBackgroundDrawable(cd);
        popupWindow_safePatrolTwo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A touch that reaches the root view dismisses and clears the popup. Returning false lets
        // the event continue.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (popupWindow_safePatrolTwo != null && popupWindow_safePatrolTwo.isShowing()) {
                    popupWindow_safePatrolTwo.dismiss();
                    popupWindow_safePatrolTwo = null;
                }
                return false;
            }
        });
    }

    /**
     * Binds the list and the two navigation buttons. initEvent and initData use these fields, so
     * this runs first in onViewCreated.
     */
    private void initUI(View view) {
        //listView
        lv_list = (ListView) view.findViewById(R.id.lv_list);

        btn_back = (Button) view.findViewById(R.id.btn_back);
        btn_next = (Button) view.findViewById(R.id.btn_next);
    }



    /**
     * 设置弹出框位置并显示出来 ----拍摄和从相册中选取
     * @param current
     */
    private void popupWindowAdapter_safePatrolTwo_config(ImageView current,int first,int second,int third){
        // Acts as a toggle. If a popup is already showing, the tap only dismisses it; otherwise a
        // new popup is built for this slot and shown at the bottom of the window, using the tapped
        // view as the anchor.
        if (popupWindow_safePatrolTwo != null && popupWindow_safePatrolTwo.isShowing()) {
            popupWindow_safePatrolTwo.dismiss();
        } else {
            initPopupWindow_safePatrolTwo(current.getId(),first,second,third);
            popupWindow_safePatrolTwo.showAtLocation(current, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 删除指定图片
     * @param num
     */
    private void deletePhoto(final int num){
        // num is the 0-based photo index. The confirm handler reads deleteFirst, deleteSecond and
        // deleteThird when it is clicked, not when the dialog is built.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity ());
        builder.setMessage(getResources ().getString (R.string.delete));
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(getResources ().getString (R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //第一个为问题位置，第二个为小问题位置，第三个为条目位置（最多3张照片）
                MaxLengthList<String> list = ((JsonPatrolQuestion) Data.projectData.getQuestionList().get(deleteFirst)).Sub.get(deleteSecond).Item.get(deleteThird).imagePath;
                list.remove(num);
                adapter.notifyDataSetChanged();
                // The slot views are reset from the remaining count. With 0 photos, slot one shows
                // the camera icon and the others are hidden. With 1, slot two is cleared to the
                // add icon and slot three is hidden. With 2, slot three is cleared to the add
                // icon. For example, deleting one of three photos leaves 2, so only slot three is
                // reset.
                if(list.size()==0){
                    iv_camera_one.setImageDrawable(null);
                    iv_camera_one.setBackgroundResource(R.mipmap.camera);
                    iv_camera_two.setVisibility(View.GONE);
                    iv_camera_three.setVisibility(View.GONE);
                }else if(list.size()==1){
                    iv_camera_two.setImageDrawable(null);
                    iv_camera_three.setVisibility(View.GONE);
                    iv_camera_two.setBackgroundResource(R.mipmap.camera_add);
                }else if(list.size()==2){
                    iv_camera_three.setImageDrawable(null);
                    iv_camera_three.setBackgroundResource(R.mipmap.camera_add);
                }
            }
        });
        // Cancel leaves the list unchanged; the dialog just closes.
        builder.setNegativeButton(getResources ().getString (R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create ();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the manager process the camera or album result that the popup
        // started.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // The static switchFragment value is written before the event is posted, so it is already
        // set when the event is delivered: "2" for back and "4" for next.
        switch (view.getId()) {
            case R.id.btn_back: // 返回上一层
                MaintenanceMeetingFragment.switchFragment = "2";
                //事件发布
                EventBus.getDefault().post(new ThreeEvent("ThreeEvent"));
                break;
            case R.id.btn_next: // 跳转到下一层
                MaintenanceMeetingFragment.switchFragment = "4";
                //事件发布
                EventBus.getDefault().post(new ThreeEvent("ThreeEvent"));
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding is deferred to onViewCreated, which receives this inflated view.
        return inflater.inflate(R.layout.fragment_evaluate, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The manager receives the permission outcome for the camera or album request it made.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The manager must exist before any slot tap. initData runs last because the adapter's
        // callbacks use it.
        pictureManager = new TakePictureManager(this); //初始化相机管理类

        initUI(view);
        initEvent();
        initData();
    }
}
