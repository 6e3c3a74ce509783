/*
 * Displays a questionnaire fetched from the server, lets the user attach up to three photos and an
 * impact level to each item, checks the answers, and then uploads them. The question tree lives in
 * the shared Data.applyData. main_id, sub_id and item_id, set in onItemClick, pick the item that
 * later popup choices and photo callbacks write into, so a row click must come before those
 * choices. Submitting flattens the tree and posts one item per request. Each response goes back
 * through the Handler to send the next item, to report success or to take the failure path.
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
import android.util.DisplayMetrics;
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
import com.example.xunda.adapter.ApplyThreeAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.model.JsonPatrolQuestionChildrenContent;
import com.example.xunda.model.JsonPatrolQuestionData;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.ProgressHelper;
import com.example.xunda.uitls.ProgressUIListener;
import com.example.xunda.uitls.TakePictureManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
 * Listens for its own Back and Submit buttons, and for clicks inside list rows through
 * InnerListItemClickHelp, because the adapter is built with this activity as its click helper.
 */
public class WaitInstallQuestionActivity extends BaseActivity implements View.OnClickListener, InnerListItemClickHelp {

    private ListView lv_list;
    private ApplyThreeAdapter adapter;

    private Button btn_back;
    private Button btn_submit;
    /**
     * Taken from the launching intent's "id" extra; it is sent as l_id with every upload request
     * and with the delete request made on failure.
     */
    private String l_id;

    /**
     * These three indices locate one entry as question → Sub → Item. They are read when a photo or
     * grade callback runs, not when it was started, so the entry that gets written is whichever
     * row was clicked last.
     */
    private int main_id;
    private int sub_id;
    private int item_id;

    //选择图片 拍照
    private TakePictureManager pictureManager;

    //图片显示位置
    private ImageView iv_camera_one;
    /**
     * These fields hold no views of their own; onItemClick points them at the views of the row
     * that was clicked, and the photo callbacks and deletePhoto then update that row.
     */
    private ImageView iv_camera_two;
    private ImageView iv_camera_three;

    //问题选项
    private String[] safe_patrol_two_array;
    //问题选项布局
    private PopupWindow popupWindow_safePatrolTwo;

    //影响评级显示
    private TextView tv_action_grade;

    /**
     * upload() sets this again from the flattened item list on every call, so it always matches
     * the current question tree.
     */
    private int nums;    //提交答案总数
    /**
     * This is both the number of items the server has acknowledged and the index of the next item
     * to send. Example: after two responses it is 2, so list.get(2) goes next with suffix 3.
     */
    private int changeNums = 0;    //每提交一次答案加一
    /**
     * These progress views stay null until showDialog() inflates the dialog layout; the upload
     * progress listener writes to them.
     */
    private ProgressBar pb_progress;
    private Dialog dialog;
    private TextView tv_all;
    private TextView tv_speed;
    private TextView tv_show;

    /**
     * 提交答案 结果跳转
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        // The Handler is created while the activity is built on the main thread, so messages
        // posted from OkHttp's callback thread are handled there. what=1 sends the next item,
        // what=2 is the failure path and what=3 only shows the success toast.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Re-entering upload() here means the next item's form body, including the
                    // Base64 conversion of its images, is built on the main thread.
                    upload();
                    break;
                case 2:
                    Toast.makeText(WaitInstallQuestionActivity.this, R.string.tjsb, Toast.LENGTH_SHORT).show();
                    // On failure, the server is asked to drop the claim, and the user is sent to
                    // NoTreatmentActivity with index 2.
                    deleteUpLoad();
                    Intent intent1 = new Intent(WaitInstallQuestionActivity.this, NoTreatmentActivity.class);
                    intent1.putExtra("index", 2);
                    startActivity(intent1);
                    break;
                case 3:
                    Toast.makeText(WaitInstallQuestionActivity.this, R.string.tjcg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Every item in the submission is posted to this endpoint.
     */
    String uri = Common.apiUri + "AppReport-claimed";   //地址
    /**
     * The long timeouts, 600 seconds for writing, leave room for request bodies that carry several
     * Base64 image fields.
     */
    OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(600, TimeUnit.SECONDS)
            .build();
    /**
     * One builder is shared by all uploads. Each upload() sets the URL and the POST body again
     * before build(), so the previous item's body is replaced rather than added to.
     */
    Request.Builder builder = new Request.Builder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before initEvent, because initEvent attaches listeners to the buttons
        // that initUI looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_install_question);
        // 初始化图片类
        pictureManager = new TakePictureManager(this);
        //数据拿出来
        SharedPreferences preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Gson gson = new Gson();
        // Restores Data.saveDataList from the JSON string stored under "saveDataList" in the
        // private "UserInfo" preferences.
        Data.saveDataList = gson.fromJson(preferences.getString("saveDataList", ""), JsonSaveDataList.class);
        initUI();
        initEvent();
    }

    /**
     * Sends a fire-and-forget GET to AppReport-delClaim with the user credentials and l_id. Both
     * callbacks are empty, so the result is ignored. It is called only from the Handler's failure
     * branch.
     */
    private void deleteUpLoad() {
        GetUtil getUtil = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int index, String success, String msg) {

            }

            @Override
            public void onHttpError(int index, int error, String msg) {

            }
        });
        HashMap<String, String> map = new HashMap<>();

        map.put("u_id",Data.u_id);
        map.put("pwd",Data.pwd);
        map.put("l_id",l_id);

        getUtil.Get("AppReport-delClaim",map);
    }

    private void initEvent() {
        btn_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // l_id must be read here, before any upload that sends it.
        l_id = getIntent().getStringExtra("id");

        initLoadData();
    }

    /**
     * Loads the question table with ty=1 in the UI language. Only when the result is 1 does it
     * store the questions and the apply id in Data.applyData and create the adapter. Until then
     * the adapter field stays null and the list is empty; any other result only shows the server's
     * msg as a toast.
     */
    private void initLoadData() {
        GetUtil getUtil = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int index, String success, String msg) {

                Gson gson = new Gson();
                JsonPatrolQuestionData json = gson.fromJson(success,JsonPatrolQuestionData.class);

                if(json.result==1){
                    Data.applyData.setQuestionList(json.getData().Question);
                    Data.applyData.setApply_id(json.getData().Id);
                    adapter = new ApplyThreeAdapter(WaitInstallQuestionActivity.this, WaitInstallQuestionActivity.this);
                    lv_list.setAdapter(adapter);
                }else {
                    Toast.makeText(WaitInstallQuestionActivity.this, json.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpError(int index, int error, String msg) {

            }
        });

        HashMap<String, String> map = new HashMap<>();

        map.put("u_id",Data.u_id);
        map.put("pwd",Data.pwd);
        map.put("ty","1");

        // Any language value other than "chinese" falls back to "en".
        if(Data.language.equals("chinese")){
            map.put("lang","cn");
        }else {
            map.put("lang","en");
        }

        getUtil.Get("AppReport-checkTableInfo",map);
    }

    private void initUI() {
        // The title bar's back area closes the screen, just as btn_back does.
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WaitInstallQuestionActivity.this.finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.select_site);

        lv_list = (ListView) findViewById(R.id.lv_list);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    /**
     * 选项
     *
     * @param view_id
     */
    private void initPopupWindow_safePatrolTwo(final int view_id) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = (ListView) contentView.findViewById(R.id.lv_choice);

        if (view_id == R.id.ll_action_grade) {
            safe_patrol_two_array = getResources().getStringArray(R.array.priority);
        } else {
            safe_patrol_two_array = getResources().getStringArray(R.array.photoType);
        }

        lv_choice.setAdapter(new PopupWindowAdapter(this, safe_patrol_two_array));

        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                switch (view_id) {
                    case R.id.iv_camera_one:
                        if (position == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean crop, File imgFile, Uri imgUri) {
                                    Glide.with(WaitInstallQuestionActivity.this).load(imgUri)
                                            .skipMemoryCache(true).into(iv_camera_one);

                                    // Filling slot one reveals slot two, and filling slot two
                                    // reveals slot three. Slot three reveals nothing, which caps
                                    // the row at three photos.
                                    iv_camera_two.setVisibility(View.VISIBLE);

                                    // The URI is appended to the end of the item's imagePath,
                                    // whichever slot was tapped. Slot order matches list order
                                    // only because a slot's picker opens only when the earlier
                                    // slots are already filled.
                                    Data.applyData.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(imgUri.toString());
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
                                public void successful(boolean crop, File imgFile, Uri imgUri) {
                                    Glide.with(WaitInstallQuestionActivity.this).load(imgUri)
                                            .skipMemoryCache(true).into(iv_camera_one);

                                    iv_camera_two.setVisibility(View.VISIBLE);

                                    Data.applyData.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(imgUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_two:
                        if (position == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean crop, File imgFile, Uri imgUri) {
                                    Glide.with(WaitInstallQuestionActivity.this).load(imgUri)
                                            .skipMemoryCache(true).into(iv_camera_two);

                                    // Same pattern as slot one: the new image goes into slot two
                                    // and slot three becomes visible.
                                    iv_camera_three.setVisibility(View.VISIBLE);

                                    Data.applyData.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(imgUri.toString());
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
                                public void successful(boolean crop, File imgFile, Uri imgUri) {
                                    Glide.with(WaitInstallQuestionActivity.this).load(imgUri)
                                            .skipMemoryCache(true).into(iv_camera_two);

                                    iv_camera_three.setVisibility(View.VISIBLE);

                                    Data.applyData.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(imgUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_three:
                        if (position == 0) {
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean crop, File imgFile, Uri imgUri) {
                                    Glide.with(WaitInstallQuestionActivity.this).load(imgUri)
                                            .skipMemoryCache(true).into(iv_camera_three);

                                    // The third slot adds its path like the others but reveals
                                    // nothing further.
                                    Data.applyData.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(imgUri.toString());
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
                                public void successful(boolean crop, File imgFile, Uri imgUri) {
                                    Glide.with(WaitInstallQuestionActivity.this).load(imgUri)
                                            .skipMemoryCache(true).into(iv_camera_three);

                                    Data.applyData.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(imgUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    // The chosen text is shown in the row, then mapped to a Level by comparing it
                    // with the localized strings: low gives 1, mid gives 2, and any other option
                    // gives 3. Example: choosing the mid entry stores Level = 2 on the selected
                    // item.
                    case R.id.ll_action_grade:
                        String s = safe_patrol_two_array[position];
                        tv_action_grade.setText(s);
                        int index = 1;

                        if (s.equals(getResources().getString(R.string.low))) {
                            index = 1;
                        } else if (s.equals(getResources().getString(R.string.mid))) {
                            index = 2;
                        } else {
                            index = 3;
                        }

                        Data.applyData.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).Level = index;
                        break;
                }

                // The popup closes after every choice, whatever row or option it was.
                popupWindow_safePatrolTwo.dismiss();
            }
        });

        // The popup fills the screen, with a semi-transparent gray background behind the option
        // list.
        popupWindow_safePatrolTwo = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_safePatrolTwo.update();
        popupWindow_safePatrolTwo.setTouchable(true);
        // Returning false lets touches go on to the popup's normal handling instead of being eaten
        // here.
        popupWindow_safePatrolTwo.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow_safePatrolTwo.setFocusable(true);
        ColorDrawable cd1 = new ColorDrawable(0x7dc0c0c0);
        popupWindow_safePatrolTwo.setBackgroundDrawable(cd1);
        popupWindow_safePatrolTwo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A touch that reaches the content view itself closes the popup and clears the field, so
        // the next show call builds a new one.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (popupWindow_safePatrolTwo != null && popupWindow_safePatrolTwo.isShowing()) {
                    popupWindow_safePatrolTwo.dismiss();
                    popupWindow_safePatrolTwo = null;
                }

                return false;
            }
        });
    }

    /**
     * 显示问题选项布局
     *
     * @param view
     */
    private void popupWindowAdapter_safePatrolTwo_config(View view) {
        // Acts as a toggle. An open popup is closed; otherwise a new one is built for this view's
        // id and shown at the bottom.
        if (popupWindow_safePatrolTwo != null && popupWindow_safePatrolTwo.isShowing()) {
            popupWindow_safePatrolTwo.dismiss();
        } else {
            initPopupWindow_safePatrolTwo(view.getId());
            popupWindow_safePatrolTwo.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Forwarding the permission result lets pictureManager carry on with the camera or album
     * request after the system permission prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Each call flattens every Item of every Sub of every question, in list order, and sends only
     * the item at index changeNums. Example: two questions holding 3 and 2 items give nums = 5.
     * The first call sends list.get(0) with suffix 1, and the last sends list.get(4) with suffix
     * 5. When changeNums is not below nums, the call sends nothing.
     */
    private void upload() {
        builder.url(uri);

        List<JsonPatrolQuestionItem> list = new ArrayList<>();  //item全部问题

        //所有问题
        for (int i = 0; i < Data.applyData.getQuestionList().size(); i++) {
            List<JsonPatrolQuestionChildrenContent> childrenContents = Data.applyData.getQuestionList().get(i).Sub;

            for (int j = 0; j < childrenContents.size(); j++) {
                list.addAll(childrenContents.get(j).Item);
            }
        }

        JsonPatrolQuestionItem jsonPatrolQuestionItem = new JsonPatrolQuestionItem();

        //changeNums是全局变量,每次进http加一
        nums = list.size();//存储总数

        // One item is sent per request, chained through the handler: each response that leaves
        // items to send posts what=1, which calls upload() again with changeNums one higher. The
        // response to the last item ends the chain with success or failure.
        if (changeNums < nums) {
            FormBody.Builder builder1 = new FormBody.Builder();
            builder1.add("u_id", Data.u_id);
            builder1.add("pwd", Data.pwd);
            builder1.add("l_id", l_id);
            // All field names carry the same 1-based position. Example: changeNums = 2 sends
            // morder 3, q_id_3, step_3 and q_answer_3.
            builder1.add("morder", String.valueOf(changeNums + 1));

            //每次提交一个问题
            if (changeNums < nums) {
                jsonPatrolQuestionItem = list.get(changeNums);

                // Each stored image URI is converted to Base64 and sent as answer_N_img_i with i
                // starting at 1. The second photo of item 3 becomes answer_3_img_2.
                if (jsonPatrolQuestionItem.imagePath.size() > 0) {
                    for (int i = 0; i < jsonPatrolQuestionItem.imagePath.size(); i++) {
                        builder1.add("answer_" + (changeNums + 1) + "_img_" + (i + 1), Common.getBase64FromUrl(jsonPatrolQuestionItem.imagePath.get(i)));
                    }
                }
                builder1.add("q_id_" + (changeNums + 1), String.valueOf(jsonPatrolQuestionItem.Id));
                // The step value is always "1" for this screen.
                builder1.add("step_" + (changeNums + 1), "1");
                builder1.add("q_answer_" + (changeNums + 1), String.valueOf(jsonPatrolQuestionItem.answer));
                // Optional text fields are left out of the form when null: evidence becomes
                // evidence_N, improve_action becomes mod_N and person becomes person_N.
                if (jsonPatrolQuestionItem.evidence != null) {
                    builder1.add("evidence_" + (changeNums + 1), jsonPatrolQuestionItem.evidence);
                }
                if (jsonPatrolQuestionItem.improve_action != null) {
                    builder1.add("mod_" + (changeNums + 1), jsonPatrolQuestionItem.improve_action);
                }

                if (jsonPatrolQuestionItem.person != null) {
                    builder1.add("person_" + (changeNums + 1), jsonPatrolQuestionItem.person);
                }
            }

            RequestBody requestBody = builder1.build();
            // Wraps the body so that upload progress reaches the dialog views. percent is scaled
            // by 100 and truncated, so 0.425 shows as 42. The counter shows items already
            // acknowledged, so the first item reads 0/5 while it is sent.
            requestBody = ProgressHelper.withProgress(requestBody, new ProgressUIListener() {
                @Override
                public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                    pb_progress.setProgress((int) (percent * 100));
                    tv_all.setText(changeNums + "/" + nums);
                    tv_speed.setText(speed * 1000 / 1024 / 1024 + " MB/s");
                }

                @Override
                public void onUIProgressFinish() {
                    super.onUIProgressFinish();
                }

                @Override
                public void onUIProgressStart(long totalBytes) {
                    super.onUIProgressStart(totalBytes);
                    // Once bytes start to flow, the dialog's tv_show text is hidden and the count
                    // and speed are shown in its place.
                    tv_show.setVisibility(View.GONE);
                    tv_all.setVisibility(View.VISIBLE);
                    tv_speed.setVisibility(View.VISIBLE);
                }
            });

            // post() replaces whatever body the shared builder held from the previous item.
            builder.post(requestBody);

            // enqueue runs the callbacks on an OkHttp thread; toasts and the failure navigation
            // are passed to the Handler.
            okHttpClient.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message message = new Message();
                    message.what = 2;
                    handle.sendMessage(message);
                    e.printStackTrace();
                    call.cancel();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once as text. If it does not parse as JsonSubmitData,
                    // jsonSubmitData stays null and the failure path is taken.
                    String s = response.body().string();
                    Gson gson = new Gson();
                    JsonSubmitData jsonSubmitData = null;
                    try {
                        jsonSubmitData = gson.fromJson(s, JsonSubmitData.class);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    if (jsonSubmitData == null) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Message message = new Message();
                        message.what = 2;
                        handle.sendMessage(message);
                        call.cancel();
                        return;
                    }

                    String id = jsonSubmitData.getData();//返回值
                    // This counts only responses that parsed; it advances the index that the next
                    // upload() call sends.
                    changeNums++;

                    // The server's returned data is parsed as an integer and compared with the
                    // total item count; only an exact match ends the chain. Any other value,
                    // including a count lower than expected, sends what=1 and uploads the next
                    // item while items remain; after the last item it is reported as a failure.
                    // A non-numeric value is treated as a mismatch.
                    int count = -1;
                    try {
                        count = Integer.valueOf(id);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (count == nums) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Message message = new Message();
                        message.what = 3;
                        handle.sendMessage(message);

                        Intent intent = new Intent(WaitInstallQuestionActivity.this, MainActivityAZ.class);
                        intent.putExtra("ok", "ok");
                        startActivity(intent);
                        finish();

                    } else if (changeNums < nums) {
                        Message message = new Message();
                        message.what = 1;
                        handle.sendMessage(message);

                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Message message = new Message();
                        message.what = 2;
                        handle.sendMessage(message);
                    }
                    // The finished call is cancelled after its response has been handled on every
                    // branch that reaches here.
                    call.cancel();   //取消队列
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(View parentView, View v, int pos, int viewId, int main_pos, int sub_pos) {
        // The helper's pos, main_pos and sub_pos are stored as the question, Sub and Item indices,
        // in that order.
        main_id = pos;
        sub_id = main_pos;
        item_id = sub_pos;

        //有图片时 点击可以删除图片
        int size = Data.applyData.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.size();

        // The camera fields are pointed at the tapped row's views, so later callbacks and
        // deletions update that row.
        iv_camera_one = (ImageView) parentView.findViewById(R.id.iv_camera_one);
        iv_camera_two = (ImageView) parentView.findViewById(R.id.iv_camera_two);
        iv_camera_three = (ImageView) parentView.findViewById(R.id.iv_camera_three);

        switch (viewId) {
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
            // 影响评级
            case R.id.ll_action_grade:
                LinearLayout ll_action_grade = (LinearLayout) parentView.findViewById(R.id.ll_action_grade);
                // tv_action_grade is pointed at this row's label before the popup opens, so the
                // chosen level is written into the right row.
                tv_action_grade = (TextView) parentView.findViewById(R.id.tv_action_grade);
                popupWindowAdapter_safePatrolTwo_config(ll_action_grade);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The counter is reset before anything else so that a new submission starts at the
                // first item even after an earlier partial upload.
                changeNums = 0;

                if (!NetUtils.isConnected(WaitInstallQuestionActivity.this)) {
                    Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                } else {
                    List<JsonPatrolQuestionItem> list = new ArrayList<>();
                    //所有问题
                    for (int i = 0; i < Data.applyData.getQuestionList().size(); i++) {
                        List<JsonPatrolQuestionChildrenContent> childrenContents = Data.applyData.getQuestionList().get(i).Sub;
                        for (int j = 0; j < childrenContents.size(); j++) {
                            list.addAll(childrenContents.get(j).Item);
                        }
                    }

                    // Validation stops at the first incomplete item and names it in a toast. An
                    // answer of 0 counts as unanswered. Answers 1 and 2 also need non-null
                    // evidence or at least one photo. Any other answer value passes. Example:
                    // answer 2 with null evidence and no photos blocks the submit, and nothing is
                    // sent.
                    int j = 0;

                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).answer == 0) {
                            j++;
                            Toast.makeText(this, list.get(i).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                            break;
                        } else if (list.get(i).answer == 1) {
                            if (list.get(i).evidence == null && list.get(i).imagePath.size() == 0) {
                                j++;
                                Toast.makeText(this, list.get(i).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                                break;
                            }
                        } else if (list.get(i).answer == 2) {
                            if (list.get(i).evidence == null && list.get(i).imagePath.size() == 0) {
                                j++;
                                Toast.makeText(this, list.get(i).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }

                    // Because of the break statements, j can only be 0 or 1 here.
                    if (j != 0) {
                        return;
                    } else {
                        // upload() is asynchronous; the progress views it updates are created by
                        // showDialog() right after this call, before the first progress callback.
                        // With no items nothing is sent, so no dialog is shown.
                        upload();
                        if (nums > 0) {
                            showDialog();
                        }
                    }
                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * 上传进度条
     */
    public void showDialog() {
        dialog = new Dialog(this);

        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog, null);
        pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        tv_speed = (TextView) view.findViewById(R.id.tv_speed);
        tv_show = (TextView) view.findViewById(R.id.tv_show);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, -2);

        dialog.addContentView(view, params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 删除照片
     *
     * @param pos
     */
    private void deletePhoto(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete));
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> imagePath = Data.applyData.getQuestionList().get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath;

                        imagePath.remove(pos);
                        adapter.notifyDataSetChanged();

                        if (imagePath.size() == 0) {
                            iv_camera_one.setImageDrawable(null);
                            iv_camera_one.setBackgroundResource(R.mipmap.camera);
                            iv_camera_two.setVisibility(View.GONE);
                            iv_camera_three.setVisibility(View.GONE);
                        } else if (imagePath.size() == 1) {
                            iv_camera_two.setImageDrawable(null);
                            iv_camera_three.setVisibility(View.GONE);
                            iv_camera_two.setBackgroundResource(R.mipmap.camera_add);
                        } else if (imagePath.size() == 2) {
                            iv_camera_three.setImageDrawable(null);
                            iv_camera_three.setBackgroundResource(R.mipmap.camera_add);
                        }
                    }
                });
        // Cancelling leaves the photo list and the slot views as they were.
        builder.setNegativeButton(getResources().getString(R.string.cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }
}
