/*
 * Shows a checklist of no-go items, taken from the shared Data.observeData.nogo_list or else
 * fetched from the server, and lets the user tick items, write a note and attach up to three
 * photos to each ticked item before moving to the next observation screen. The activity, its
 * OTONOGOAdapter and Data.observeData.nogo_list hold the same ArrayList of ToolsInfo, so
 * selection, text and photo paths written through any of them show up in the list after a redraw.
 * A tap on a photo slot goes from the adapter back to the activity through ListItemClickHelp,
 * which either asks to delete that photo or opens a popup to choose camera or album. The chosen
 * picture comes back through onActivityResult into TakePictureManager, whose callback stores the
 * URI in the row and redraws the list.
 */
package com.example.xunda.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.ToolsData;
import com.example.xunda.model.ToolsInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.MyListView;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.TakePictureManager;
import com.example.xunda.widget.MaxLengthList;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//安全观察（2.1）
public class SafetyObserve21Activity extends BaseActivity implements ListItemClickHelp {

    private Button btn_next;
    /**
     * Rows of the checklist; the same ArrayList object is given to the adapter and is either read
     * from Data.observeData.nogo_list or stored there on a row tap, so edits through any of these
     * references reach the others.
     */
    private ArrayList<ToolsInfo> list;
    private MyListView lv_list;
    /**
     * Replaced whenever a new list is set; the delete and picture callbacks call
     * notifyDataSetChanged on it, so it has to exist before a photo slot can be tapped.
     */
    private OTONOGOAdapter adapter;
    //投影窗口
    private PopupWindow popupWindow;
    /**
     * Runs the camera and album flows; onActivityResult and onRequestPermissionsResult at the end
     * of the class forward their results to it so its callbacks can fire.
     */
    private TakePictureManager pictureManager;
    /**
     * Slot views of the row whose photo slot was tapped last; onItemClick sets them, and
     * deletePhoto and the picture callbacks draw into them after onItemClick has returned.
     */
    private ImageView iv_camera_one, iv_camera_two, iv_camera_three;
    //当前删除的位置
    private int deletePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_observe21);
        // initUI runs first because initEvent and initData use lv_list and btn_next, which it
        // looks up; initEvent only registers listeners that read list later, so it can run before
        // initData fills it.
        initUI();
        initEvent();
        initData();
    }

    private void initUI() {
        // Created here so it exists before any slot tap reaches the popup handlers that call it.
        pictureManager = new TakePictureManager(this);
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.observe_oto);
        lv_list = (MyListView) findViewById(R.id.lv_list);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    private void initData() {
        //如果内存中已经存在数据
        if (Data.observeData.nogo_list != null) {
            list = Data.observeData.nogo_list;
            // Reusing the stored list keeps earlier ticks, notes and photos when the screen is
            // opened again.
            adapter = new OTONOGOAdapter(list, this, this);
            lv_list.setAdapter(adapter);
        } else {
            //从服务器获取数据
            getViewList();
        }
    }

    private void initEvent() {
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Flips the tick of the tapped row; getView then sets the checkbox and shows or
                // hides the camera row from this flag.
                if (list.get(i).isIs_selected()) {
                    list.get(i).setIs_selected(false);
                } else {
                    list.get(i).setIs_selected(true);
                }
                // This is where a list loaded from the server first becomes
                // Data.observeData.nogo_list; onItemClick and the picture callbacks read photos
                // from that shared list, not from the local field.
                Data.observeData.nogo_list = list;
                adapter.notifyDataSetChanged();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes only if at least one row is ticked and at least one ticked row has a note
                // or a photo; for example, ticks on rows A and B where only B has a photo pass,
                // while one ticked row with neither fails with the filling toast.
                boolean is_selected = false;
                boolean is_content = false;
                // The null check lets the button be pressed before any list has arrived; with no
                // list, is_selected stays false and the no-go tip is shown.
                for (int i = 0; list != null && i < list.size(); i++) {
                    if (list.get(i).isIs_selected()) {
                        is_selected = true;
                        // Only null is rejected, so a note typed and then erased is stored by the
                        // adapter's watcher as an empty string and still counts as content.
                        if (list.get(i).getContent() != null || (list.get(i).getImagePath() != null && list.get(i).getImagePath().size() > 0))
                            is_content = true;
                    }
                }
                if (!is_selected) {
                    Toast.makeText(SafetyObserve21Activity.this, getString(R.string.observe_no_go_tips), Toast.LENGTH_SHORT).show();
                } else if (!is_content) {
                    Toast.makeText(SafetyObserve21Activity.this, getString(R.string.filling), Toast.LENGTH_SHORT).show();
                } else {
                    // No extras are put on the intent.
                    Intent intent = new Intent(SafetyObserve21Activity.this, SafetyObserve211Activity.class);
                    startActivity(intent);
                }
            }
        });
    }

    //从服务器获取数据
    private void getViewList() {
        // Without a connection only a toast is shown and list keeps whatever it held.
        if (NetUtils.isConnected(this)) {
            GetUtil http = new GetUtil(this, new HttpCallback() {
                @Override
                public void onHttpError(int requestCode, int resultCode, String result) {

                }

                @Override
                public void onHttpSuccess(int requestCode, String result, String mothed) {
                    Gson gson = new Gson();
                    ToolsData data = gson.fromJson(result, ToolsData.class);
                    // Only result 1 is treated as success. Any other result, or a network error,
                    // leaves list null, and tapping a row would then fail on it.
                    if (data.result == 1) {
                        // A new adapter is made instead of notifying the old one because the list
                        // object itself is replaced.
                        list = data.getData();
                        adapter = new OTONOGOAdapter(list, SafetyObserve21Activity.this, SafetyObserve21Activity.this);
                        lv_list.setAdapter(adapter);
                    }
                }
            });
            // Request parameters are the stored user id and password plus a language code: cn when
            // Data.language is exactly chinese, en for any other value.
            HashMap<String, String> map = new HashMap<>();
            map.put("u_id", Data.u_id);
            map.put("pwd", Data.pwd);
            if (Data.language.equals("chinese")) {
                map.put("lang", "cn");
            } else {
                map.put("lang", "en");
            }
            // The reply arrives later in onHttpSuccess above; until then the list view has no
            // adapter and stays empty.
            http.Get("AppOtO-getNogoList", map);
        } else {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one row per ToolsInfo with a checkbox, a note field and up to three photo slots; it
     * writes note text straight into the items and forwards photo taps to the ListItemClickHelp it
     * is given, which here is the activity.
     */
    public class OTONOGOAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context context = null;
        /**
         * The reference passed in, not a copy, so the activity's ticks and the photo callbacks'
         * additions appear here after notifyDataSetChanged.
         */
        private ArrayList<ToolsInfo> list;
        private ListItemClickHelp clickHelp;
        private SparseArray<String> sp_content;

        public OTONOGOAdapter(ArrayList<ToolsInfo> list, Context context, ListItemClickHelp clickHelp) {
            sp_content = new SparseArray<>();
            this.context = context;
            this.list = list;
            this.clickHelp = clickHelp;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return i;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            // A new row view is inflated on every call and convertView is not used, so each call
            // attaches fresh listeners bound to this position only.
            final View itemView = inflater.inflate(R.layout.adapter_oto_no_go, null);
            TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            final CheckBox cb_multiple = (CheckBox) itemView.findViewById(R.id.cb_multiple);
            //未选中时不显示相机
            LinearLayout ll_camera = (LinearLayout) itemView.findViewById(R.id.ll_camera);
            final EditText et_content = (EditText) itemView.findViewById(R.id.et_content);
            ImageView iv_camera_one = (ImageView) itemView.findViewById(R.id.iv_camera_one);
            ImageView iv_camera_two = (ImageView) itemView.findViewById(R.id.iv_camera_two);
            ImageView iv_camera_three = (ImageView) itemView.findViewById(R.id.iv_camera_three);
            final ToolsInfo info = list.get(i);
            //创建时让editText失去焦点
            et_content.setFocusable(false);
            et_content.setFocusableInTouchMode(false);
            tv_name.setText(info.getName());
            // The checkbox is set from the flag here; the flag itself is changed by the item click
            // listener registered in initEvent.
            cb_multiple.setChecked(info.isIs_selected());
            if (info.isIs_selected()) {
                ll_camera.setVisibility(View.VISIBLE);
            } else {
                ll_camera.setVisibility(View.GONE);
            }
            //根据已添加的图片数量显示相机
            if (info.getImagePath() != null && info.getImagePath().size() > 0) {
                // Slots shown are photos plus one, up to three: with one photo, slot one holds it
                // and slot two is the empty add slot; with two photos, slot three is the add slot;
                // with three, every slot holds a photo.
                if (info.getImagePath().size() == 1) {
                    iv_camera_one.setVisibility(View.VISIBLE);
                    iv_camera_two.setVisibility(View.VISIBLE);
                    iv_camera_three.setVisibility(View.GONE);
                    Glide.with(context).load(info.getImagePath().get(0)).into(iv_camera_one);
                } else if (info.getImagePath().size() == 2) {
                    iv_camera_one.setVisibility(View.VISIBLE);
                    iv_camera_two.setVisibility(View.VISIBLE);
                    iv_camera_three.setVisibility(View.VISIBLE);
                    Glide.with(context).load(info.getImagePath().get(0)).into(iv_camera_one);
                    Glide.with(context).load(info.getImagePath().get(1)).into(iv_camera_two);
                } else if (info.getImagePath().size() == 3) {
                    iv_camera_one.setVisibility(View.VISIBLE);
                    iv_camera_two.setVisibility(View.VISIBLE);
                    iv_camera_three.setVisibility(View.VISIBLE);
                    Glide.with(context).load(info.getImagePath().get(0)).into(iv_camera_one);
                    Glide.with(context).load(info.getImagePath().get(1)).into(iv_camera_two);
                    Glide.with(context).load(info.getImagePath().get(2)).into(iv_camera_three);
                } else {
                    // Any other size, above three, is drawn like an empty row: drawables cleared
                    // and only slot one shown.
                    iv_camera_one.setImageDrawable(null);
                    iv_camera_two.setImageDrawable(null);
                    iv_camera_three.setImageDrawable(null);
                    iv_camera_one.setVisibility(View.VISIBLE);
                    iv_camera_two.setVisibility(View.GONE);
                    iv_camera_three.setVisibility(View.GONE);
                }
            } else {
                // No photos: drawables are cleared and only the first slot is shown, as the add
                // slot.
                iv_camera_one.setImageDrawable(null);
                iv_camera_two.setImageDrawable(null);
                iv_camera_three.setImageDrawable(null);
                iv_camera_one.setVisibility(View.VISIBLE);
                iv_camera_two.setVisibility(View.GONE);
                iv_camera_three.setVisibility(View.GONE);
            }
            // Each slot reports the row view, the parent, this row's position and its own view id;
            // the activity uses the id to tell which slot was tapped.
            iv_camera_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHelp.onItemClick(itemView, viewGroup, i, view.getId());
                }
            });
            iv_camera_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHelp.onItemClick(itemView, viewGroup, i, view.getId());
                }
            });
            iv_camera_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHelp.onItemClick(itemView, viewGroup, i, view.getId());
                }
            });
            // The text is restored before the watcher below is attached, so setting it here does
            // not call afterTextChanged.
            if (info.getContent() != null) {
                et_content.setText(info.getContent());
            }
            // A touch makes the field focusable again so it can be edited; returning false leaves
            // the event to the EditText's own handling.
            et_content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    et_content.setFocusable(true);
                    et_content.setFocusableInTouchMode(true);
                    return false;
                }
            });
            et_content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Every change writes the whole text into this row's item, which is what the
                    // next button checks and what setText restores on the next redraw.
                    list.get(i).setContent(editable.toString());
                }
            });
            return itemView;
        }
    }

    @Override
    public void onItemClick(View convertView, View viewGrounp, int position, int viewId) {
        // Caches the tapped row's slot views because deletePhoto and the picture callbacks use
        // them after this method has returned.
        iv_camera_one = (ImageView) convertView.findViewById(R.id.iv_camera_one);
        iv_camera_two = (ImageView) convertView.findViewById(R.id.iv_camera_two);
        iv_camera_three = (ImageView) convertView.findViewById(R.id.iv_camera_three);
        deletePosition=position;
        // Photos are read from Data.observeData.nogo_list, the list restored in initData or
        // published by a row tap in initEvent.
        MaxLengthList<String> images = Data.observeData.nogo_list.get(position).imagePath;
        // Slot k (0, 1 or 2) holds a photo when the row has more than k photos: a tap on a filled
        // slot asks to delete photo k, a tap on the add slot opens the camera/album chooser; with
        // one photo, slot one deletes photo 0 and slot two opens the chooser.
        switch (viewId) {
            case R.id.iv_camera_one:
                if (images.size() >= 1) {
                    deletePhoto(0);
                } else {
                    popupWindow_config(iv_camera_one, position);
                }
                break;
            case R.id.iv_camera_two:
                if (images.size() >= 2) {
                    deletePhoto(1);
                } else {
                    popupWindow_config(iv_camera_two, position);
                }
                break;
            case R.id.iv_camera_three:
                if (images.size() >= 3) {
                    deletePhoto(2);
                } else {
                    popupWindow_config(iv_camera_three, position);
                }
                break;
            default:
                break;
        }
    }

    private void deletePhoto(final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.delete);
        dialog.setTitle(R.string.Notes);
        dialog.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row comes from deletePosition and the photo index from the argument; nothing
                // is removed until the user confirms.
                MaxLengthList<String> image = Data.observeData.nogo_list.get(deletePosition).imagePath;
                image.remove(position);
                // notifyDataSetChanged redraws the rows from the data; the steps below also draw
                // into the slot views cached by onItemClick.
                adapter.notifyDataSetChanged();
                //如果删除完相机不显示添加图标。
                if (image.size() == 0) {
                    iv_camera_one.setImageDrawable(null);
                    iv_camera_one.setBackgroundResource(R.mipmap.camera);
                    iv_camera_two.setVisibility(View.GONE);
                    iv_camera_three.setVisibility(View.GONE);
                } else if (image.size() == 1) {
                    Glide.with(SafetyObserve21Activity.this).load(image.get(0)).skipMemoryCache(true).into(iv_camera_one);
                    iv_camera_two.setImageDrawable(null);
                    iv_camera_three.setVisibility(View.GONE);
                    iv_camera_two.setBackgroundResource(R.mipmap.camera_add);
                } else if (image.size() == 2) {
                    Glide.with(SafetyObserve21Activity.this).load(image.get(0)).skipMemoryCache(true).into(iv_camera_one);
                    Glide.with(SafetyObserve21Activity.this).load(image.get(1)).skipMemoryCache(true).into(iv_camera_two);
                    iv_camera_three.setImageDrawable(null);
                    iv_camera_three.setBackgroundResource(R.mipmap.camera_add);
                }
            }
        });
        // Cancel leaves the photo list unchanged.
        dialog.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.create().show();
    }

    /**
     * Builds the chooser popup from the photoType strings, with item clicks bound to the tapped
     * slot id and row, and leaves it in popupWindow for popupWindow_config to show right after.
     */
    private void initEvents(int iv_id, int position) {
        View view = LayoutInflater.from(SafetyObserve21Activity.this).inflate(R.layout.popupwindow_choice_item_two, null);
        final ListView lv_choice = (ListView) view.findViewById(R.id.lv_choice);
        String[] typeArray = getResources().getStringArray(R.array.photoType);
        // This local adapter only backs the chooser list and hides the adapter field inside this
        // method.
        PopupWindowAdapter adapter = new PopupWindowAdapter(SafetyObserve21Activity.this, typeArray);
        lv_choice.setAdapter(adapter);
        lv_choice.setOnItemClickListener(adapterListener(iv_id, position));
        initPopupWindow(view);
    }

    //初始化投影窗口
    private void initPopupWindow(View view) {
        // The popup fills the screen so that taps around the chooser list land on its root view
        // and close it.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // A focusable popup with a background drawable takes input while open and closes on the
        // back key.
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);
        popupWindow.setBackgroundDrawable(dw);
        //软件弹窗将popup顶起
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A touch on the popup's root view dismisses it and clears the field, so the next slot tap
        // builds a new one; returning false does not consume the event.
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

    //listview点击事件
    private AdapterView.OnItemClickListener adapterListener(final int id, final int positon) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (id) {
                    case R.id.iv_camera_one:
                        if (i == 0) {
                            // The callback is registered right after starting; the picture comes
                            // back later through onActivityResult, which hands the result to
                            // pictureManager.
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean success, File file, Uri uri) {
                                    //对uri进行处理,显示图片
                                    Glide.with(SafetyObserve21Activity.this)
                                            .load(uri)
                                            .skipMemoryCache(true)
                                            .into(iv_camera_one);
                                    // Slot two appears as the next add slot once slot one has a
                                    // picture.
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    // The URI is stored as a string in the row's imagePath, the
                                    // list onItemClick counts to choose between delete and add.
                                    if (Data.observeData.nogo_list != null)
                                        Data.observeData.nogo_list.get(positon).imagePath.add((uri.toString()));
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int requestCode, List<String> cancelPermissions) {
                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean success, File file, Uri uri) {
                                    //对uri进行处理,显示图片
                                    Glide.with(SafetyObserve21Activity.this)
                                            .load(uri)
                                            .skipMemoryCache(true)
                                            .into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    if (Data.observeData.nogo_list != null)
                                        Data.observeData.nogo_list.get(positon).imagePath.add((uri.toString()));
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int requestCode, List<String> cancelPermissions) {
                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_two:
                        if (i == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean success, File file, Uri uri) {
                                    //对uri进行处理,显示图片
                                    Glide.with(SafetyObserve21Activity.this)
                                            .load(uri)
                                            .skipMemoryCache(true)
                                            .into(iv_camera_two);
                                    // Slot three appears as the add slot once slot two has a
                                    // picture.
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    if (Data.observeData.nogo_list != null)
                                        Data.observeData.nogo_list.get(positon).imagePath.add((uri.toString()));
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int requestCode, List<String> cancelPermissions) {
                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean success, File file, Uri uri) {
                                    //对uri进行处理,显示图片
                                    Glide.with(SafetyObserve21Activity.this)
                                            .load(uri)
                                            .skipMemoryCache(true)
                                            .into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    if (Data.observeData.nogo_list != null)
                                        Data.observeData.nogo_list.get(positon).imagePath.add((uri.toString()));
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int requestCode, List<String> cancelPermissions) {
                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_three:
                        if (i == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean success, File file, Uri uri) {
                                    //对uri进行处理,显示图片
                                    Glide.with(SafetyObserve21Activity.this)
                                            .load(uri)
                                            .skipMemoryCache(true)
                                            .into(iv_camera_three);
                                    // Slot three is the last slot, so no further slot is revealed.
                                    if (Data.observeData.nogo_list != null)
                                        Data.observeData.nogo_list.get(positon).imagePath.add((uri.toString()));
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int requestCode, List<String> cancelPermissions) {
                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean success, File file, Uri uri) {
                                    //对uri进行处理,显示图片
                                    Glide.with(SafetyObserve21Activity.this)
                                            .load(uri)
                                            .skipMemoryCache(true)
                                            .into(iv_camera_three);
                                    if (Data.observeData.nogo_list != null)
                                        Data.observeData.nogo_list.get(positon).imagePath.add((uri.toString()));
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int requestCode, List<String> cancelPermissions) {
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
                // Closed and cleared after any choice, so the next slot tap builds a fresh popup
                // with its own slot id and row bound in.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        };
    }

    private void popupWindow_config(ImageView view, int position) {
        // A tap while the chooser is showing only closes it; otherwise a new chooser is built for
        // this slot and row and shown at the bottom, anchored on the slot view.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            initEvents(view.getId(), position);
            // initEvents always assigns popupWindow through initPopupWindow, so it is set here.
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    //拍照返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to pictureManager, which is how camera and album
        // pictures reach the successful callbacks.
        super.onActivityResult(requestCode, resultCode, data);
        //获取拍照的图片路径
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so pictureManager can act on the results of the permission requests it makes.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
