/*
 * Shows a checklist of adjustment questions loaded from the server and lets the user set an action
 * level and attach up to three camera or album photos to each item. Submitting first checks every
 * item, then posts a header request whose returned id becomes l_id. After that, upload() sends the
 * flattened items one per request. Each response advances changeNums and posts message 1 to the
 * main-thread Handler, which calls upload() again for the next item. onItemClick sets main_id,
 * sub_id and item_id, and these tell the popup, photo and delete callbacks which item to change.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.example.xunda.adapter.AdjustListAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.model.JsonPatrolQuestionChildrenContent;
import com.example.xunda.model.JsonPatrolQuestionData;
import com.example.xunda.model.JsonPatrolQuestionItem;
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
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The activity is its own click listener for the back and submit buttons. As
 * InnerListItemClickHelp, it also receives clicks on views inside list rows from AdjustListAdapter
 * through onItemClick.
 */
public class AdjustListActivity extends BaseActivity implements View.OnClickListener, InnerListItemClickHelp {
    private ListView lv_list;
    private Button btn_back,btn_submit;
    private AdjustListAdapter adapter;

    private TakePictureManager pictureManager;
    /**
     * Comes from the launching intent's "id" extra and is sent as "did" in the header post.
     */
    private String id;
    /**
     * Comes from the "ty" intent extra and is sent with the initial GET that loads the question
     * table.
     */
    private String ty;
    /**
     * Holds the data string returned by a successful header post and is sent as "did" with every
     * per-item upload.
     */
    private String l_id;
    /**
     * Holds the total number of leaf items. upload() recomputes it on each call by flattening
     * questionList.
     */
    private int nums;
    /**
     * Counts the upload responses received so far. It is also the index of the next item upload()
     * sends, and submit resets it to 0.
     */
    private int changeNums=0;
    /**
     * Questions are nested three deep, Question then Sub then Item. The loaded response replaces
     * this list, and the adapter is built on that same list, so edits made here show up after
     * notifyDataSetChanged.
     */
    private List<JsonPatrolQuestion> questionList = new ArrayList<>();
    /**
     * These are the group, sub and item indices of the row last clicked. Popup and photo callbacks
     * read them when they fire, not when they are registered, so they always act on the most
     * recently clicked item.
     */
    private int main_id,sub_id,item_id;
    /**
     * All three slot views are looked up again from the clicked row in every onItemClick, so they
     * always belong to that row.
     */
    private ImageView iv_camera_one;
    private ImageView iv_camera_two;
    private ImageView iv_camera_three;
    private PopupWindow popupWindow_safePatrolTwo;
    /**
     * Holds the options shown in the open popup. The item click handler reads the chosen text back
     * from it by position.
     */
    private String[] safe_patrol_two_array;
    private TextView tv_action_grade;
    /**
     * Holds the table id from the load response, sent as "Table_id" in the header post.
     */
    private int list_id;
    /**
     * The progress dialog and its child views are created in showDialog. The upload progress
     * listener writes into these fields, so showDialog must run before the first upload.
     */
    private Dialog dialog;
    private ProgressBar pb_progress;
    private TextView tv_all;
    private TextView tv_speed;
    private TextView tv_show;

    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Message 1 is sent after a response whose count differs from nums, so each
                    // upload is started from the main thread after the previous response arrives.
                    upload();
                    break;
                case 2://出错提醒
                    Toast.makeText(AdjustListActivity.this, R.string.tjsb, Toast.LENGTH_SHORT).show();
                    // After the failure toast, the NoTreatmentActivity screen is opened with index
                    // 2.
                    Intent intent=new Intent(AdjustListActivity.this,NoTreatmentActivity.class);
                    intent.putExtra("index",2);
                    startActivity(intent);
                    break;
                case 3://成功
                    Toast.makeText(AdjustListActivity.this, R.string.tjcg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * The write timeout of 600 seconds is the longest of the three, which leaves room for request
     * bodies that carry base64 image data.
     */
    OkHttpClient okHttpClient=new OkHttpClient.Builder().connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300,TimeUnit.SECONDS)
            .writeTimeout(600, TimeUnit.SECONDS)
            .build();
    /**
     * One builder is shared by every upload. Each call sets the url and replaces the post body
     * before building, so no request reuses a previous body.
     */
    Request.Builder builder = new Request.Builder();
    String uri=Common.apiUri+"AppDebug-debugerTableEd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_list);
        // The picture manager must exist before any click can start the camera or album. It is
        // also the target of the forwarded activity and permission results.
        pictureManager = new TakePictureManager(this);
        // initUI reads the "id" and "ty" extras, and initEvent triggers the load that sends ty, so
        // this order is required.
        initUI();
        initEvent();
    }

    /**
     * Asks for confirmation, then removes the photo at position from the current item's imagePath.
     * The three slot views are then reset to match the count left.
     */
    private void deletePhoto(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete));
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //删除
                List<String> imagePath = questionList.get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath;
                // Removing by index shifts any later photos down one place in the list.
                imagePath.remove(position);
                adapter.notifyDataSetChanged();
                // With two photos, deleting position 0 leaves a size of 1. Slot two is then
                // cleared and shows the add icon, and slot three is hidden.
                if(imagePath.size()==0){
                    iv_camera_one.setImageDrawable(null);
                    iv_camera_one.setBackgroundResource(R.mipmap.camera);
                    iv_camera_two.setVisibility(View.GONE);
                    iv_camera_three.setVisibility(View.GONE);
                }else if(imagePath.size()==1){
                    iv_camera_two.setImageDrawable(null);
                    iv_camera_three.setVisibility(View.GONE);
                    iv_camera_two.setBackgroundResource(R.mipmap.camera_add);
                }else if(imagePath.size()==2){
                    iv_camera_three.setImageDrawable(null);
                    iv_camera_three.setBackgroundResource(R.mipmap.camera_add);
                }
            }
        });

        // Cancel only closes the dialog and leaves imagePath unchanged.
        builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //取消
            }
        });

        builder.create().show();
    }

    private void initEvent() {
        btn_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // The list is loaded as soon as the listeners are attached. Until the response arrives,
        // questionList stays empty and no adapter is set.
        initLoadData();
    }

    private void initLoadData() {
        // Parses the table response with Gson. The list, the table id and the adapter are set only
        // when result is 1; any other result and any HTTP error leave the screen empty.
        GetUtil qUtil=new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int what, String result, String errorMassage) {
                final JsonPatrolQuestionData data=new JsonPatrolQuestionData();
                Gson gson=new Gson();
                JsonPatrolQuestionData patrolQuestionData=gson.fromJson(result,data.getClass());
                if(patrolQuestionData.result==1){
                    questionList=patrolQuestionData.getData().Question;
                    list_id=patrolQuestionData.getData().Id;
                    adapter=new AdjustListAdapter(AdjustListActivity.this,questionList,AdjustListActivity.this);
                    lv_list.setAdapter(adapter);
                }
            }

            @Override
            public void onHttpError(int what, int httpRequestState, String result) {

            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id",Data.u_id);
        params.put("pwd",Data.pwd);
        params.put("ty",ty);
        // Data.language "chinese" maps to "cn", and every other value maps to "en".
        if(Data.language.equals("chinese")){
            params.put("lang","cn");
        }else{
            params.put("lang","en");
        }
        qUtil.Get("AppDebug-tableDebuggingInfo",params);
    }

    private void initPopupWindow_safePatrolTwo(final int view_id) {
        View popupwindwow = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_choice_item_two, null);

        ListView lv_choice = (ListView) popupwindwow
                .findViewById(R.id.lv_choice);
        // The action grade row shows the priority options. Each camera slot shows the photoType
        // options, where position 0 starts the camera and any other position opens the album.
        if(view_id==R.id.ll_action_grade){
            safe_patrol_two_array=getResources().getStringArray(R.array.priority);
        }else{
            safe_patrol_two_array=getResources().getStringArray(R.array.photoType);
        }


        lv_choice.setAdapter(new PopupWindowAdapter(this,
                safe_patrol_two_array));

        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (view_id){
                    case R.id.ll_action_grade:
                        String text=safe_patrol_two_array[position];
                        tv_action_grade.setText(text);
                        int action_grade;
                        // The chosen text is matched against the localized strings. The low string
                        // gives 1, the mid string gives 2, and any other choice gives 3. For
                        // example, picking the mid text stores Level 2 on the current item.
                        if(text.equals(getResources().getString(R.string.low))){
                            action_grade=1;
                        }else if(text.equals(getResources().getString(R.string.mid))){
                            action_grade=2;
                        }else{
                            action_grade=3;
                        }
                        questionList.get(main_id).Sub.get(sub_id).Item.get(item_id).Level=action_grade;
                        break;
                    case R.id.iv_camera_one:
                        if(position==0){
                            pictureManager.startTakeWayByCarema();
                            // The listener is registered right after the capture is started. The
                            // result comes back later through onActivityResult, and the callback
                            // appends the file URI string to the current item's imagePath.
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isTailor, File outFile, Uri fileUri) {
                                    // The memory cache is skipped so a new file at a reused URI is
                                    // shown instead of an older cached bitmap.
                                    Glide.with(AdjustListActivity.this).load(fileUri).skipMemoryCache(true).into(iv_camera_one);
                                    // Filling slot one reveals slot two, and filling slot two
                                    // reveals slot three. This is how the slots appear one after
                                    // another.
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    questionList.get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(fileUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }else{
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isTailor, File outFile, Uri fileUri) {
                                    Glide.with(AdjustListActivity.this).load(fileUri).skipMemoryCache(true).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    questionList.get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(fileUri.toString());
                                    adapter.notifyDataSetChanged();

                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_two:
                        if(position==0){
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isTailor, File outFile, Uri fileUri) {
                                    Glide.with(AdjustListActivity.this).load(fileUri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    questionList.get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(fileUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }else{
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isTailor, File outFile, Uri fileUri) {
                                    Glide.with(AdjustListActivity.this).load(fileUri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    questionList.get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(fileUri.toString());
                                    adapter.notifyDataSetChanged();

                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                    case R.id.iv_camera_three:
                        if(position==0){
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isTailor, File outFile, Uri fileUri) {
                                    // Slot three reveals no further view, so the row offers at
                                    // most three photo slots.
                                    Glide.with(AdjustListActivity.this).load(fileUri).skipMemoryCache(true).into(iv_camera_three);
                                    questionList.get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(fileUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }else{
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean isTailor, File outFile, Uri fileUri) {
                                    Glide.with(AdjustListActivity.this).load(fileUri).skipMemoryCache(true).into(iv_camera_three);
                                    questionList.get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.add(fileUri.toString());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                }
                // Any selection closes the popup and nulls the field, so the next click builds a
                // new popup.
                if (popupWindow_safePatrolTwo != null
                        && popupWindow_safePatrolTwo.isShowing()) {
                    popupWindow_safePatrolTwo.dismiss();
                    popupWindow_safePatrolTwo = null;
                }
            }

        });

        // 动态创建popwindow

        popupWindow_safePatrolTwo = new PopupWindow(popupwindwow,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // The popup fills the whole window and is shown at the bottom of the anchor view.
        popupWindow_safePatrolTwo.update();
        popupWindow_safePatrolTwo.setTouchable(true);
        // Returning false lets every touch pass on to the popup's own views, so list items and the
        // root touch listener still receive it.
        popupWindow_safePatrolTwo.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The popup is made focusable so it takes input focus while shown.
        popupWindow_safePatrolTwo.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(0x7DC0C0C0);
        popupWindow_safePatrolTwo.setBackgroundDrawable(cd);
        popupWindow_safePatrolTwo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //点击空白区域消失
        popupwindwow.setOnTouchListener(new View.OnTouchListener() {

            // A touch that reaches the popup's root view is one outside the option list. It
            // dismisses and nulls the popup, and returning false leaves the event unconsumed.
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
     * Reads the extras and finds the fixed views. The title bar's back area and btn_back both
     * close the activity without saving.
     */
    private void initUI() {
        Intent intent=getIntent();
        id=intent.getStringExtra("id");
        ty=intent.getStringExtra("ty");
        LinearLayout ll_title_go_back=(LinearLayout)findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title_name=(TextView)findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.adjust);
        lv_list=(ListView)findViewById(R.id.lv_list);
        btn_back =(Button)findViewById(R.id.btn_back);
        btn_submit =(Button)findViewById(R.id.btn_submit);
    }

    /**
     * Works as a toggle. If the popup is showing, it is dismissed. Otherwise a new one is built
     * for the clicked view's id and shown anchored to that view.
     */
    private void popupWindowAdapter_safePatrolTwo_config(View view)
    {
        if (popupWindow_safePatrolTwo != null
                && popupWindow_safePatrolTwo.isShowing()) {
            popupWindow_safePatrolTwo.dismiss();
        } else {
            initPopupWindow_safePatrolTwo(view.getId());
            popupWindow_safePatrolTwo.showAtLocation(view, Gravity.BOTTOM, 0,
                    0);
        }
    }

    /**
     * Sends the item at index changeNums as one form post with progress reporting. The response
     * handler either ends the flow or posts message 1 to send the next item.
     */
    private void upload() {
        builder.url(uri);
        List<JsonPatrolQuestionItem> list_item=new ArrayList<>();
        // Items are flattened in Question, then Sub, then Item order, the same order the submit
        // check walks. That keeps morder numbers matched to the checked items.
        for(int i=0;i<questionList.size();i++){
            List<JsonPatrolQuestionChildrenContent> content=questionList.get(i).Sub;
            for(int j=0;j<content.size();j++){
                List<JsonPatrolQuestionItem> item=content.get(j).Item;
                list_item.addAll(item);
            }
        }
        JsonPatrolQuestionItem question=new JsonPatrolQuestionItem();
        nums=list_item.size();
        // When changeNums has already reached nums, nothing is sent and no message is posted, so
        // the chain simply stops and the progress dialog is closed. With an empty question list
        // nums is 0 and the first call closes the dialog at once.
        if(changeNums<nums){
            // morder and every key suffix are 1-based. For example, when changeNums is 0 the first
            // item is sent as morder 1.
            int numIndex=changeNums+1;
            FormBody.Builder paraBuilder=new FormBody.Builder();
            paraBuilder.add("u_id",Data.u_id);
            paraBuilder.add("pwd", Data.pwd);
            paraBuilder.add("did", l_id);
            paraBuilder.add("morder", String.valueOf(numIndex));
            if(changeNums < nums){
                JsonPatrolQuestionItem item = list_item.get(changeNums);
                if(item.imagePath.size() > 0){
                    // For the second item with two photos, the keys are answer_2_img_1 and
                    // answer_2_img_2. Each value is the base64 form of the stored URI, from
                    // Common.getBase64FromUrl.
                    for(int j=0;j<item.imagePath.size();j++){
                        paraBuilder.add("answer_"+numIndex+"_img_"+(j+1),
                                Common.getBase64FromUrl(item.imagePath.get(j)));
                    }
                }
                paraBuilder.add("q_id_"+numIndex,String.valueOf(item.Id));
                // step is always sent as "1".
                paraBuilder.add("step_"+numIndex,"1");
                paraBuilder.add("q_answer_"+numIndex, String.valueOf(item.answer));
                // evidence, improve_action and person are only added when they are not null, so
                // the server sees no key for a missing value.
                if(item.evidence!=null){
                    paraBuilder.add("evidence_"+numIndex,item.evidence);
                }
                if(item.improve_action!=null){
                    paraBuilder.add("mod_"+numIndex,item.improve_action);
                }
                if(item.person!=null){
                    paraBuilder.add("person_"+numIndex,item.person);
                }

            }
            RequestBody requestBody = paraBuilder.build();
            // Wraps the form body so its upload progress reaches the dialog views through the
            // listener below.
            RequestBody proRequestBody=ProgressHelper.withProgress(requestBody, new ProgressUIListener() {
                //监听进度的回调
                @Override
                public void onUIProgressChanged(long numBytes, long allBytes, float percent, float speed) {
                    // A percent of 0.42 sets the bar to 42.
                    pb_progress.setProgress((int) (100*percent));
                    // changeNums has not yet been advanced for the item in flight. While the third
                    // of five items is sending, the text reads 2/5.
                    tv_all.setText(changeNums+"/"+nums);
                    // The value shown is 1000*speed/1024/1024. A speed of 2048 shows about 1.95.
                    tv_speed.setText(1000*speed/1024/1024+" MB/s");
                }

                @Override
                public void onUIProgressStart(long allBytes) {
                    super.onUIProgressStart(allBytes);
                    tv_show.setVisibility(View.GONE);
                    tv_all.setVisibility(View.VISIBLE);
                    tv_speed.setVisibility(View.VISIBLE);
                }

                @Override
                public void onUIProgressFinish() {
                    super.onUIProgressFinish();
                }
            });
            builder.post(proRequestBody);
            Call call = okHttpClient.newCall(builder.build());
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure posts message 2 and closes the dialog. No message 1 is
                    // sent, so the remaining items are not uploaded.
                    Message message = new Message();
                    message.what = 2;
                    handle.sendMessage(message);
                    e.printStackTrace();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once. Here it is read in full and parsed as a
                    // JsonSubmitData.
                    String result = response.body().string();
                    JsonSubmitData jsonSubmitData = new JsonSubmitData();
                    Gson gson = new Gson();
                    jsonSubmitData = gson.fromJson(result, jsonSubmitData.getClass());
                    String s = jsonSubmitData.getData();
                    // The counter rises on every response, whatever the server returned. The next
                    // upload() therefore sends the following item, and once it reaches nums the
                    // next call sends nothing.
                    changeNums += 1;
                    // The server's data field is read as the running count it has received. Only
                    // when it equals the local item count does the flow finish; any other value,
                    // including a count that never matches, triggers another upload(). A
                    // non-numeric or null data value is reported as a failure.
                    int count;
                    try {
                        count = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        handle.sendEmptyMessage(2);
                        return;
                    }
                    if (count == nums) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Message message = new Message();
                        message.what = 3;
                        handle.sendMessage(message);
                        Intent intent = new Intent(AdjustListActivity.this, MainActivityAZ.class);
                        intent.putExtra("ok","ok");
                        startActivity(intent);
                        finish();

                    } else {
                        Message message = new Message();
                        message.what = 1;
                        handle.sendMessage(message);
                    }
                    call.cancel();
                }
            });
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TakePictureManager gets its camera and album results only through this forward, so the
        // successful callbacks depend on it.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_submit:
                // The counter is reset before the network check, so every submit starts from the
                // first item.
                changeNums = 0;
                if(!NetUtils.isConnected(AdjustListActivity.this)){
                    Toast.makeText(AdjustListActivity.this,getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();
                    return;
                }
                List<JsonPatrolQuestionItem> list_item=new ArrayList<>();
                for(int i=0;i<questionList.size();i++){
                    List<JsonPatrolQuestionChildrenContent> content=questionList.get(i).Sub;
                    for(int j=0;j<content.size();j++){
                        List<JsonPatrolQuestionItem> item=content.get(j).Item;
                        list_item.addAll(item);
                    }
                }
                // The first item that fails stops the submit with a toast naming it. Answer 0
                // always fails. Answers 1 and 2 need non-null evidence or at least one photo. Any
                // other answer value passes.
                for(int i=0;i<list_item.size();i++){
                    if(list_item.get(i).answer==0){
                        Toast.makeText(AdjustListActivity.this,list_item.get(i).Name+getResources().getString(R.string.Incomplete_),Toast.LENGTH_SHORT).show();
                        return;
                    }else if(list_item.get(i).answer==1){
                        if(list_item.get(i).evidence==null && list_item.get(i).imagePath.size()==0){
                            Toast.makeText(AdjustListActivity.this,list_item.get(i).Name+getResources().getString(R.string.Incomplete_),Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else if(list_item.get(i).answer==2){
                        if(list_item.get(i).evidence != null || list_item.get(i).imagePath.size() > 0){

                        }else{
                            Toast.makeText(AdjustListActivity.this,list_item.get(i).Name+getResources().getString(R.string.Incomplete_),Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }
                }
                // The header post must succeed before any item is sent. Its data string becomes
                // l_id and then upload() starts. On result other than 1, the server's msg is
                // shown.
                PostUtil postUtil=new PostUtil(this, new HttpCallback() {
                    @Override
                    public void onHttpSuccess(int what, String result, String errorMassage) {
                        JsonSubmitData data=new JsonSubmitData();
                        Gson gson=new Gson();
                        data=gson.fromJson(result,data.getClass());
                        if(data.result==1){
                            l_id= data.getData();
                            upload();
                        }else{
                            Toast.makeText(AdjustListActivity.this,data.msg,Toast.LENGTH_SHORT).show();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                    }

                    @Override
                    public void onHttpError(int what, int httpRequestState, String result) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                HashMap<String, String> params = new HashMap<>();
                params.put("u_id",Data.u_id);
                params.put("pwd",Data.pwd);
                params.put("did",id);
                params.put("Table_id",String.valueOf(list_id));
                postUtil.Post("AppDebug-debugTable",params);
                // The dialog is created after the header request is handed to PostUtil and before
                // upload() runs in its success callback.
                showDialog();

                break;
        }
    }

    @Override
    public void onItemClick(View parentV, View v, int groupPosition,
                            int childPosition, int parentPosition, int wPosition) {
        // groupPosition selects the Question, parentPosition the Sub and wPosition the Item.
        // childPosition carries the id of the view that was clicked.
        this.main_id=groupPosition;
        this.sub_id=parentPosition;
        this.item_id=wPosition;
        // The current photo count decides between deleting and adding. A slot that already holds a
        // photo asks for deletion, and an empty slot opens the source picker.
        int index_size=questionList.get(main_id).Sub.get(sub_id).Item.get(item_id).imagePath.size();
        iv_camera_one = (ImageView)parentV.findViewById(R.id.iv_camera_one);
        iv_camera_two = (ImageView)parentV.findViewById(R.id.iv_camera_two);
        iv_camera_three = (ImageView)parentV.findViewById(R.id.iv_camera_three);
        switch (childPosition){
            case R.id.ll_action_grade:
                LinearLayout ll_action_grade = (LinearLayout)parentV.findViewById(R.id.ll_action_grade);
                tv_action_grade=(TextView)parentV.findViewById(R.id.tv_action_grade);
                popupWindowAdapter_safePatrolTwo_config(ll_action_grade);
                break;
            case R.id.iv_camera_one:
                // With one photo stored, tapping slot one deletes photo 0 and tapping slot two
                // opens the picker.
                if(index_size>=1){
                    deletePhoto(0);
                }else{
                    popupWindowAdapter_safePatrolTwo_config(iv_camera_one);
                }
                break;
            case R.id.iv_camera_two:

                if(index_size>=2){
                    deletePhoto(1);
                }else {
                    popupWindowAdapter_safePatrolTwo_config(iv_camera_two);
                }
                break;
            case R.id.iv_camera_three:
                if(index_size>=3){
                    deletePhoto(2);
                }else{
                    popupWindowAdapter_safePatrolTwo_config(iv_camera_three);
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The manager is told the permission outcome so it can go on with, or report failure for,
        // the pending camera or album request.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds a dialog the user cannot cancel, as wide as the screen. It keeps references to the
     * progress bar and text views so the upload listener can update them, and it is closed on
     * success, failure or the end of the chain.
     */
    public void showDialog() {
        dialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.common_dialog, null);
        pb_progress = (ProgressBar) dialogView.findViewById(R.id.pb_progress);
        tv_all = (TextView) dialogView.findViewById(R.id.tv_all);
        tv_speed = (TextView) dialogView.findViewById(R.id.tv_speed);
        tv_show = (TextView) dialogView.findViewById(R.id.tv_show);
        int width = getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(dialogView, params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
}
