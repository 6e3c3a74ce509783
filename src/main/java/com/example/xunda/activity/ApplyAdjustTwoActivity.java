/*
 * Edits and submits an adjustment checklist held in the shared Data.adjust tree of questions,
 * sub-groups and items, whose rows come from ApplyAdjustAdapter. Row taps arrive in onItemClick,
 * which records the item's indices and either opens a bottom popup (priority level or photo
 * source) or asks to delete an existing photo. The save button writes the checklist as a JSON
 * draft list under saveDataList in the UserInfo preferences. Submit validates every item, saves
 * the draft, then posts a header request whose returned id drives upload. Upload sends one item
 * per request and re-enters itself through the handler until the server's count reaches the item
 * total.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.Interface.InnerListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.adapter.ApplyAdjustAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.JsonPatrolQuestionChildrenContent;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.ProgressHelper;
import com.example.xunda.uitls.ProgressUIListener;
import com.example.xunda.uitls.TakePictureManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Serves both as the button click listener and as the adapter's row callback, so all user input
 * arrives in onClick or onItemClick.
 */
public class ApplyAdjustTwoActivity extends BaseActivity implements View.OnClickListener, InnerListItemClickHelp {

    private Button btn_back, btn_conservation, btn_submit;
    private TextView tv_action_grade, tv_show, tv_all, tv_speed;
    private ProgressBar pb_progress;
    private ImageView iv_camera_one, iv_camera_two, iv_camera_three;
    /**
     * Options of the popup that is currently built; the popup's item click indexes this array by
     * position, so it must be the same array the popup adapter was made from.
     */
    private String[] safe_patrol_two_array;
    /**
     * Indices of the question, sub-group and item in Data.adjust for the row last tapped; photo
     * callbacks, photo deletion and level selection all write through them.
     */
    private int main_id, sub_id, item_id;
    private PopupWindow popupWindow_safePatrolTwo;
    private ApplyAdjustAdapter adapter;
    /**
     * Backs a new draft list only when no draft list exists yet.
     */
    private List<JsonSaveData> saveDataList = new ArrayList<>();
    /**
     * One draft entry per activity instance; save and submit fill it from Data.adjust, and submit
     * checks list membership of this same object to avoid appending it twice.
     */
    private JsonSaveData saveData = new JsonSaveData();
    private SharedPreferences sp;
    /**
     * Server id returned by the header submit; every item upload sends it as did, and deleteUpLoad
     * sends it on failure.
     */
    private String l_id;
    /**
     * Progress dialog from showDialog; each finishing path dismisses it only when it is showing.
     */
    private Dialog dialog;
    /**
     * changeNums counts items the server has acknowledged and selects the next item to send; nums
     * is the total item count, recomputed on every upload call.
     */
    private int changeNums = 0, nums;

    /**
     * Built on the main thread, so messages sent from OkHttp worker threads are handled on the UI
     * thread: 1 sends the next item, 2 reports failure, 3 reports success.
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    upload();
                    break;
                case 2:
                    Toast.makeText(ApplyAdjustTwoActivity.this, R.string.tjsb, Toast.LENGTH_SHORT).show();
                    // Sends the current l_id to AppReport-delClaim before leaving; the local draft
                    // saved at submit time is left in the preferences.
                    deleteUpLoad();
                    // Failure opens the pending list on tab index 2.
                    Intent intent = new Intent(ApplyAdjustTwoActivity.this, NoTreatmentActivity.class);
                    intent.putExtra("index", 2);
                    startActivity(intent);
                    break;
                case 3:
                    // Only the toast happens here; draft cleanup and navigation on success are
                    // done in the response callback itself.
                    Toast.makeText(ApplyAdjustTwoActivity.this, R.string.tjcg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Item upload endpoint; these requests go straight through OkHttp, unlike the header submit,
     * which goes through PostUtil.
     */
    String uri = Common.apiUri + "AppDebug-upDebuged";
    /**
     * Long timeouts, the write timeout longest, since each item body can carry several base64
     * images.
     */
    OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(600, TimeUnit.SECONDS)
            .build();
    /**
     * Shared across the whole upload chain; each upload call sets the same url and replaces the
     * POST body before building a new request.
     */
    Request.Builder builder = new Request.Builder();
    /**
     * Drives camera or album capture; permission and activity results reach it through the two
     * overrides below, and the listener set after each start receives the picked picture.
     */
    private TakePictureManager pictureManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_project_three);
        pictureManager = new TakePictureManager(this);
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Restored before initUI so the adapter and buttons see the saved drafts; with no stored
        // value the empty string makes Gson return null, which save and submit treat as having no
        // draft list yet.
        Data.saveDataList = new Gson().fromJson(sp.getString("saveDataList", ""), JsonSaveDataList.class);
        initUI();
        initEvent();
    }

    /**
     * Confirms, then removes photo i of the current item and resets the three slots to the count
     * that remains, so the next empty slot again shows the add icon.
     */
    private void deletePhoto(final int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete));
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Indices are read at click time, so the item is the one chosen by the latest
                // onItemClick.
                List<String> list = Data.adjust.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath;
                list.remove(i);
                adapter.notifyDataSetChanged();
                if (list.size() == 0) {
                    // Clearing the drawable removes the Glide image so the background camera icon
                    // shows again.
                    iv_camera_one.setImageDrawable(null);
                    iv_camera_one.setBackgroundResource(R.mipmap.camera);
                    iv_camera_two.setVisibility(View.GONE);
                    iv_camera_three.setVisibility(View.GONE);
                } else if (list.size() == 1) {
                    iv_camera_two.setImageDrawable(null);
                    iv_camera_three.setVisibility(View.GONE);
                    iv_camera_two.setBackgroundResource(R.mipmap.camera_add);
                } else if (list.size() == 2) {
                    iv_camera_three.setImageDrawable(null);
                    iv_camera_three.setBackgroundResource(R.mipmap.camera_add);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        //创建对话框
        AlertDialog alertDialog = builder.create();
        // Nothing is removed until the positive button is pressed; cancel leaves the list
        // untouched.
        alertDialog.show();
    }

    /**
     * GET to AppReport-delClaim with the credentials and the current l_id; both callbacks ignore
     * the outcome.
     */
    private void deleteUpLoad() {
        GetUtil util = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestId, String result, String msg) {

            }

            @Override
            public void onHttpError(int requestId, int code, String msg) {

            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", Data.u_id);
        params.put("pwd", Data.pwd);
        params.put("l_id", l_id);
        util.Get("AppReport-delClaim", params);
    }

    /**
     * Permission results come back to the activity, not to the manager, so they are forwarded;
     * without this a capture waiting on a permission gets no answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Camera and album pickers return their result to this activity; passing it on is what lets
     * the manager finish a capture started from the popup.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Must run after initUI, which looks up the three buttons.
     */
    private void initEvent() {
        btn_back.setOnClickListener(this);
        btn_conservation.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    /**
     * 初始化PopupWindow
     */
    private void initPopupWindow_safePatrolTwo(final int viewId) {
        // One popup layout serves two menus: the priority list for the level row and the
        // photo-source list for any camera slot.
        View safePatrolTwo_PopupWindow = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_choice_item_two, null);
        final ListView lv_choice = (ListView) safePatrolTwo_PopupWindow
                .findViewById(R.id.lv_choice);
        switch (viewId) {
            case R.id.ll_action_grade:
                safe_patrol_two_array = getResources().getStringArray(R.array.priority);
                break;
            default:
                safe_patrol_two_array = getResources().getStringArray(R.array.photoType);
        }
        PopupWindowAdapter adapter_safePatrolTwo = new PopupWindowAdapter(this,
                safe_patrol_two_array);
        lv_choice.setAdapter(adapter_safePatrolTwo);
        // viewId picks the action: a camera slot starts the camera for position 0 and the album
        // for any other position, while the level row maps the chosen text to a score.
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int positoin,
                                    long arg3) {
                int score;
                String content;
                switch (viewId) {
                    case R.id.iv_camera_one:
                        if (positoin == 0) {
                            // The listener set right after starting handles the result, which
                            // arrives later through onActivityResult.
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean compress, File tempFile, Uri pictureUri) {
                                    // Loads the picked picture into the first slot with the
                                    // in-memory cache bypassed, then shows the second slot so
                                    // photos fill in order.
                                    Glide.with(ApplyAdjustTwoActivity.this).load(pictureUri).skipMemoryCache(true).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    // The URI string is what upload later base64-encodes, so the
                                    // list order decides the img numbering.
                                    Data.adjust.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(pictureUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean compress, File tempFile, Uri pictureUri) {
                                    Glide.with(ApplyAdjustTwoActivity.this).load(pictureUri).skipMemoryCache(true).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    Data.adjust.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(pictureUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_two:
                        if (positoin == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean compress, File tempFile, Uri pictureUri) {
                                    // Same flow for the second slot; it reveals the third slot.
                                    Glide.with(ApplyAdjustTwoActivity.this).load(pictureUri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    Data.adjust.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(pictureUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean compress, File tempFile, Uri pictureUri) {
                                    Glide.with(ApplyAdjustTwoActivity.this).load(pictureUri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    Data.adjust.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(pictureUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_three:
                        if (positoin == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean compress, File tempFile, Uri pictureUri) {
                                    // The third slot reveals nothing further; three slots is the
                                    // most the row offers.
                                    Glide.with(ApplyAdjustTwoActivity.this).load(pictureUri).skipMemoryCache(true).into(iv_camera_three);
                                    Data.adjust.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(pictureUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean compress, File tempFile, Uri pictureUri) {
                                    Glide.with(ApplyAdjustTwoActivity.this).load(pictureUri).skipMemoryCache(true).into(iv_camera_three);
                                    Data.adjust.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(pictureUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    case R.id.ll_action_grade:
                        // The shown text is compared with the localized low and mid strings: low
                        // gives Level 1, mid gives 2, and any other entry gives 3.
                        content = safe_patrol_two_array[positoin];
                        tv_action_grade.setText(content);
                        if (content.equals(getResources().getString(R.string.low))) {
                            score = 1;
                        } else if (content.equals(getResources().getString(R.string.mid))) {
                            score = 2;
                        } else {
                            score = 3;
                        }
                        Data.adjust.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).Level = score;
                        break;
                }
                // Dismissed on every choice, including a camera or album start, so the picture
                // result arrives after the popup has closed.
                popupWindow_safePatrolTwo.dismiss();
            }
        });
        popupWindow_safePatrolTwo = new PopupWindow(safePatrolTwo_PopupWindow,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_safePatrolTwo.update();
        popupWindow_safePatrolTwo.setTouchable(true);
        popupWindow_safePatrolTwo
                .setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false lets touches reach the popup content normally.
                        return false;
                    }
                });
        // Focusable so the popup takes input; with the background drawable set below, a back press
        // or outside touch dismisses it.
        popupWindow_safePatrolTwo.setFocusable(true);
        // 半透明背景
        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_safePatrolTwo.setBackgroundDrawable(dw);
        popupWindow_safePatrolTwo
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Touches the list does not consume reach this listener, so tapping the dimmed area closes
        // the popup; clearing the field makes the next tap build a fresh popup.
        safePatrolTwo_PopupWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow_safePatrolTwo != null
                        && popupWindow_safePatrolTwo.isShowing()) {
                    popupWindow_safePatrolTwo.dismiss();
                    popupWindow_safePatrolTwo = null;
                }
                return false;
            }
        });
    }

    /**
     * Creates the row adapter with this activity as its click callback; camera and level views are
     * not looked up here but per row in onItemClick.
     */
    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.adjust);
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        adapter = new ApplyAdjustAdapter(this, this);
        lv_list.setAdapter(adapter);
        btn_back = (Button) this.findViewById(R.id.btn_back);
        btn_conservation = (Button) findViewById(R.id.btn_conservation);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    /**
     * 配置弹出菜单
     */
    private void popupWindowAdapter_safePatrolTwo_config(View v) {
        // Acts as a toggle: a tap while the popup is showing only closes it, otherwise a new popup
        // is built for the tapped view's id, which decides its menu and action, and shown at the
        // bottom.
        if (popupWindow_safePatrolTwo != null
                && popupWindow_safePatrolTwo.isShowing()) {
            popupWindow_safePatrolTwo.dismiss();
        } else {
            initPopupWindow_safePatrolTwo(v.getId());
            // 设置PopupWindow显示的位置
            popupWindow_safePatrolTwo.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Save and submit both copy Data.adjust into the single saveData entry and persist the whole
     * draft list as JSON under saveDataList.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_conservation:
                SharedPreferences.Editor editor = sp.edit();
                saveData.jsonAdjustData = Data.adjust;
                saveData.time = System.currentTimeMillis();
                // 0x009 equals the 9 written when an existing draft is overwritten, so every path
                // tags the entry the same way.
                saveData.moduleID = 0x009;
                Intent intent;
                String str;
                // Three cases: with no list yet a new one is created around saveData; with
                // Data.position set, a draft opened from the saved list is overwritten at that
                // parsed index and the pending list opens on tab 2; otherwise saveData is
                // appended.
                if (Data.saveDataList == null) {
                    saveDataList.add(saveData);
                    Data.saveDataList = new JsonSaveDataList();
                    Data.saveDataList.saveDataList = saveDataList;
                    intent = new Intent(this, MainActivityAZ.class);
                } else {
                    if (Data.position != null) {
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID = 9;
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).jsonAdjustData = Data.adjust;
                        intent = new Intent(this, NoTreatmentActivity.class);
                        intent.putExtra("index", 2);
                    } else {
                        Data.saveDataList.saveDataList.add(saveData);
                        intent = new Intent(this, MainActivityAZ.class);
                    }
                }
                // If serialization throws, the empty string is what gets written under
                // saveDataList.
                str = "";
                try {
                    str = new Gson().toJson(Data.saveDataList);
                } catch (Exception e) {
                    Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                }
                editor.putString("saveDataList", str);
                editor.apply();
                // apply writes in the background, while Data.saveDataList already holds the new
                // state in memory for the next screen.
                Toast.makeText(this, R.string.bccg, Toast.LENGTH_SHORT).show();
                startActivity(intent);
                finish();
                break;
            case R.id.btn_submit:
                // Reset so a repeated submit starts the item chain from the first item again.
                changeNums = 0;
                if (NetUtils.isConnected(this)) {
                    // Flattens items across every question and sub-group in order; upload flattens
                    // the same way, so index changeNums names the same item in both.
                    List<JsonPatrolQuestionItem> list = new ArrayList<>();
                    int n = 0;
                    for (int i = 0; i < Data.adjust.getQuestionList().size(); i++) {
                        List<JsonPatrolQuestionChildrenContent> childrenContent = Data.adjust.getQuestionList().get(i).Sub;
                        for (int j = 0; j < childrenContent.size(); j++) {
                            list.addAll(childrenContent.get(j).Item);
                        }
                    }
                    // Checked in order, stopping at the first problem: answer 0 is unanswered,
                    // answer 1 needs evidence or at least one photo, answer 2 blocks submission
                    // with a fixed message, answer 3 is counted, and other values pass.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).answer == 0) {
                            Toast.makeText(this, list.get(i).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (list.get(i).answer == 1) {
                            if (list.get(i).evidence == null && list.get(i).imagePath.size() == 0) {
                                Toast.makeText(this, list.get(i).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (list.get(i).answer == 2) {
                            Toast.makeText(this, "有不合格项,不可提交!", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (list.get(i).answer == 3) {
                            n++;
                        }
                    }
                    // Also true for an empty checklist, where n and size are both 0, so a
                    // checklist with no items is never submitted.
                    if (n == list.size()) {
                        Toast.makeText(this, "全部不适用,不可提交!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The draft is saved before any network call, so it survives a failed submit
                    // or upload.
                    SharedPreferences.Editor editor2 = sp.edit();
                    saveData.jsonAdjustData = Data.adjust;
                    saveData.time = System.currentTimeMillis();
                    saveData.moduleID = 0x009;
                    if (Data.saveDataList == null) {
                        saveDataList.add(saveData);
                        Data.saveDataList = new JsonSaveDataList();
                        Data.saveDataList.saveDataList = saveDataList;
                    } else {
                        if (Data.position != null) {
                            Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID = 9;
                            Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).jsonAdjustData = Data.adjust;
                        } else if (!Data.saveDataList.saveDataList.contains(saveData)) {
                            Data.saveDataList.saveDataList.add(saveData);
                        }
                    }
                    str = "";
                    try {
                        str = new Gson().toJson(Data.saveDataList);
                    } catch (Exception e) {
                        Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    editor2.putString("saveDataList", str);
                    editor2.apply();
                    // Header request: result 1 starts the per-item chain, any other result shows
                    // the server message, closes the dialog and opens the pending list on tab 2.
                    PostUtil util = new PostUtil(this, new HttpCallback() {
                        @Override
                        public void onHttpSuccess(int requestId, String result, String msg) {
                            JsonSubmitData submitData = new JsonSubmitData();
                            submitData = new Gson().fromJson(result, JsonSubmitData.class);
                            if (submitData.result == 1) {
                                // l_id must be set before upload, because each item request sends
                                // it as did.
                                l_id = submitData.getData();
                                upload();
                            } else {
                                Toast.makeText(ApplyAdjustTwoActivity.this, submitData.msg, Toast.LENGTH_SHORT).show();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Intent intent = new Intent(ApplyAdjustTwoActivity.this, NoTreatmentActivity.class);
                                intent.putExtra("index", 2);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onHttpError(int requestId, int code, String msg) {
                            // A failed header request only closes the dialog and shows a toast;
                            // the draft saved above stays.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(ApplyAdjustTwoActivity.this, R.string.tjsb, Toast.LENGTH_SHORT).show();
                        }
                    });
                    HashMap<String, String> params = new HashMap<>();
                    params.put("u_id", Data.u_id);
                    params.put("pwd", Data.pwd);
                    params.put("Pid", Data.adjust.getPro_id());
                    params.put("Table_id", String.valueOf(Data.adjust.getApply_id()));
                    // T_num is the flattened item count, the same number upload later uses as
                    // nums.
                    params.put("T_num", String.valueOf(list.size()));
                    params.put("No", Data.adjust.getNum());
                    util.Post("AppDebug-upDebug", params);
                    // The dialog is created right after the request is issued; upload's progress
                    // listener writes into the views it sets up.
                    showDialog();

                } else {
                    Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                }

        }
    }

    /**
     * Non-cancelable, screen-wide progress dialog; it also assigns pb_progress, tv_all, tv_speed
     * and tv_show, which upload's progress listener uses, so upload must only run after this.
     */
    public void showDialog() {
        dialog = new Dialog(this);
        View v = LayoutInflater.from(this).inflate(R.layout.common_dialog, null);
        pb_progress = (ProgressBar) v.findViewById(R.id.pb_progress);
        tv_all = (TextView) v.findViewById(R.id.tv_all);
        tv_speed = (TextView) v.findViewById(R.id.tv_speed);
        tv_show = (TextView) v.findViewById(R.id.tv_show);
        int width = getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(v, params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Uploads one checklist item per request, chosen by changeNums. Each successful response
     * increments changeNums and posts message 1, which calls this again for the next item. The
     * chain stops when the count returned by the server equals nums. If changeNums is already at
     * least nums, nothing is sent and the progress dialog is closed.
     */
    private void upload() {
        builder.url(uri);
        // Flattened in the same order as the submit check, so nums matches the T_num sent in the
        // header request.
        List<JsonPatrolQuestionItem> list = new ArrayList<>();
        for (int i = 0; i < Data.adjust.getQuestionList().size(); i++) {
            List<JsonPatrolQuestionChildrenContent> childrenContent = Data.adjust.getQuestionList().get(i).Sub;
            for (int j = 0; j < childrenContent.size(); j++) {
                list.addAll(childrenContent.get(j).Item);
            }
        }
        JsonPatrolQuestionItem item = new JsonPatrolQuestionItem();
        nums = list.size();
        if (changeNums < nums) {
            // Fields are numbered from 1: with changeNums 0 the request sends morder 1 and q_id_1,
            // and the third call sends morder 3.
            int order = changeNums + 1;
            //创建RequestBody
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("u_id", Data.u_id);
            formBody.add("pwd", Data.pwd);
            formBody.add("did", l_id);
            formBody.add("morder", String.valueOf(order));
            if (changeNums < list.size()) {
                item = list.get(changeNums);
                if (item.imagePath.size() > 0) {
                    for (int j = 0; j < item.imagePath.size(); j++) {
                        // Each image URI string becomes a base64 field named by item order and
                        // image number; the second item with two photos sends answer_2_img_1 and
                        // answer_2_img_2.
                        String base = Common.getBase64FromUrl(item.imagePath.get(j));
                        formBody.add("answer_" + order + "_img_" + (j + 1), base);
                    }
                }
                formBody.add("q_id_" + order, String.valueOf(item.Id));
                formBody.add("step_" + order, "1");
                formBody.add("q_answer_" + order, String.valueOf(item.answer));
                // Optional text fields are sent only when set; improve_action goes out under the
                // name mod_.
                if (item.evidence != null) {
                    formBody.add("evidence_" + order, item.evidence);
                }

                if (item.improve_action != null) {
                    formBody.add("mod_" + order, item.improve_action);
                }
                if (item.person != null) {
                    formBody.add("person_" + order, item.person);
                }
            }
            // Wraps the form body so the listener gets progress while bytes are written, and
            // refreshes the dialog views from it.
            final RequestBody build = ProgressHelper.withProgress(formBody.build(), new ProgressUIListener() {
                @Override
                public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                    //上传进度回调，可以在这里刷新进度条、更新百分比、显示速度
                    pb_progress.setProgress((int) (percent * 100));
                    // Shows items acknowledged so far over the total, so during the first of four
                    // uploads it reads 0/4.
                    tv_all.setText(changeNums + "/" + nums);
                    //换算为MB/s
                    float s = speed * 1000 / 1024 / 1024;
                    // With speed 1048.576 the formula gives 1048.576 × 1000 / 1024 / 1024 = 1.0,
                    // shown as 1.0 MB/s.
                    tv_speed.setText(s + " MB/s");
                }

                @Override
                public void onUIProgressFinish() {
                    super.onUIProgressFinish();
                }

                @Override
                public void onUIProgressStart(long totalBytes) {
                    super.onUIProgressStart(totalBytes);
                    // At the first progress start the placeholder text is swapped for the count
                    // and speed lines.
                    tv_show.setVisibility(View.GONE);
                    tv_all.setVisibility(View.VISIBLE);
                    tv_speed.setVisibility(View.VISIBLE);
                }
            });
            builder.post(build);
            // Asynchronous; the callbacks run off the UI thread, which is why the next step and
            // the toasts go through the handler.
            okHttpClient.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //不要随便在此处采用UI操作，需要的话可以跳转到主线程进行
                    Message message = new Message();
                    // Message 2 shows the failure toast, sends l_id to AppReport-delClaim and
                    // opens the pending list.
                    message.what = 2;
                    handle.sendMessage(message);
                    e.printStackTrace();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    //在此处关闭请求并释放资源
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //注意：此处执行操作是在子线程，如需要进行UI操作，需要跳转到主线程进行处理
                    String s = response.body().string();
                    JsonSubmitData submitData = new JsonSubmitData();
                    // count stays null for a non-1 result, a null parse, malformed JSON or a
                    // non-numeric data field, since Gson and Integer.valueOf throw runtime
                    // exceptions; each case takes the failure path below.
                    Integer count = null;
                    try {
                        submitData = new Gson().fromJson(s, JsonSubmitData.class);
                        if (submitData != null && submitData.result == 1) {
                            count = Integer.valueOf(submitData.getData());
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    if (count == null) {
                        Message message = new Message();
                        message.what = 2;
                        handle.sendMessage(message);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        call.cancel();
                        return;
                    }
                    // Incremented before the comparison, so the next upload call sends the
                    // following item.
                    changeNums++;
                    // The server's data field is compared with the total item count.
                    // A failure result or a non-numeric field is handled as a failed upload above.
                    // For 4 items, the chain ends when the fourth response returns "4". Any other
                    // value schedules another upload.
                    if (count == nums) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Message message = new Message();
                        message.what = 3;
                        handle.sendMessage(message);
                        // Removes the submitted draft: with Data.position set, the first entry
                        // equal to the one at that index; otherwise the last entry, where submit
                        // appends a new saveData.
                        if (Data.position != null) {
                            for (Iterator iterator = Data.saveDataList.saveDataList.iterator(); iterator.hasNext(); ) {
                                JsonSaveData u = (JsonSaveData) iterator.next();
                                if (u.equals(Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)))) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("saveDataList", new Gson().toJson(Data.saveDataList));
                            editor.apply();
                        } else {
                            try {
                                // The try covers an empty list, where size minus one is -1 and
                                // remove throws.
                                Data.saveDataList.saveDataList.remove(Data.saveDataList.saveDataList.size() - 1);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("saveDataList", new Gson().toJson(Data.saveDataList));
                                editor.apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Returns to the main screen with the ok extra and finishes, so back does
                        // not reopen the submitted form.
                        Intent intent = new Intent(ApplyAdjustTwoActivity.this, MainActivityAZ.class);
                        intent.putExtra("ok", "ok");
                        startActivity(intent);
                        finish();
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        handle.sendMessage(message);
                    }
                    //在此处关闭请求并释放资源
                    call.cancel();
                }
            });
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Row callback from the adapter: v is the row and type the id of the tapped child, so the
     * camera views are looked up inside that row and the indices select the item in Data.adjust.
     */
    @Override
    public void onItemClick(View v, View v1, int main_id, int type, int sub_id, int item_id) {
        this.main_id = main_id;
        this.sub_id = sub_id;
        this.item_id = item_id;
        // The photo count decides whether a slot tap deletes or adds: with two photos, tapping the
        // first or second slot asks to delete that photo, while the third opens the source menu.
        int size = Data.adjust.getQuestionList().get(this.main_id).Sub.get(this.sub_id).Item.get(this.item_id).imagePath.size();
        iv_camera_one = (ImageView) v.findViewById(R.id.iv_camera_one);
        iv_camera_two = (ImageView) v.findViewById(R.id.iv_camera_two);
        iv_camera_three = (ImageView) v.findViewById(R.id.iv_camera_three);
        switch (type) {
            case R.id.ll_action_grade:
                // tv_action_grade is kept so the popup can write the chosen level text into this
                // row.
                LinearLayout ll_action_grade = (LinearLayout) v.findViewById(R.id.ll_action_grade);
                tv_action_grade = (TextView) v.findViewById(R.id.tv_action_grade);
                popupWindowAdapter_safePatrolTwo_config(ll_action_grade);
                break;
            case R.id.iv_camera_one:
                if (size >= 1) {
                    deletePhoto(0);
                } else {
                    popupWindowAdapter_safePatrolTwo_config(iv_camera_one);
                }
                break;
            case R.id.iv_camera_two:
                if (size >= 2) {
                    deletePhoto(1);
                } else {
                    popupWindowAdapter_safePatrolTwo_config(iv_camera_two);
                }
                break;
            case R.id.iv_camera_three:
                if (size >= 3) {
                    deletePhoto(2);
                } else {
                    popupWindowAdapter_safePatrolTwo_config(iv_camera_three);
                }
                break;
        }
    }
}
