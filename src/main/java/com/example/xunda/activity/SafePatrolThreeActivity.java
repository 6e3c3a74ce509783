/*
 * Drives the final screen of a safety patrol entry: the user sets an object, a closing date, a
 * remark and each item's type and priority on the shared Data.safePatrolData and
 * Data.safePatrolQuestionNoItems, then saves a draft or submits. Saving and submitting both write
 * Data.saveDataList as JSON to the "UserInfo" preferences under "saveDataList", and onCreate reads
 * it back. Submitting checks the flattened item list and posts a header through PostUtil; when
 * onHttpSuccess receives the returned l_id, upload sends the items one per OkHttp request. Each
 * OkHttp reply posts a message to the main-thread handler, which sends the next item, shows
 * success, or deletes the partial patrol and opens NoTreatmentActivity. Row clicks from
 * SafePatrolAdapter arrive in onItemClick; the type choice first fetches categories, and
 * setViewPager opens the popup from that reply.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.adapter.SafePatrolAdapter;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.model.JsonProblemCategory;
import com.example.xunda.model.JsonProblemData;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.MyListView;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.ProgressHelper;
import com.example.xunda.uitls.ProgressUIListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as three callbacks at once: the click listener for its own buttons and rows, the
 * HttpCallback for PostUtil and GetUtil replies (told apart by the address argument), and the
 * ListItemClickHelp that SafePatrolAdapter calls on row clicks.
 */
public class SafePatrolThreeActivity extends BaseActivity implements View.OnClickListener, HttpCallback,ListItemClickHelp {

    private ListView lv_list;
    private TextView tv_ty_name, tv_end_time, tv_object,tv_speed,tv_all,tv_show;
    private LinearLayout ll_type, ll_object;
    private Button btn_conservation, btn_submit,btn_back;
    private RelativeLayout rl_date_pick;
    /**
     * option keeps the last value picked in the item popup. language comes from the "Language"
     * preference, with "chinese" as the default. l_id is the id the server returns for the
     * submitted header; upload and deleteUpLoad both send it.
     */
    private String option, language, l_id;
    private EditText et_evaluate_remark;
    private SharedPreferences sp;
    /**
     * Filled each time the item popup is built, and read by position in that popup's click
     * listener, so it has to match the list the popup shows.
     */
    private String safe_patrol_array[];
    private String safe_inspect_array[];
    private Gson gson;
    private PopupWindow popupWindow_safePatrol, popupWindow_work;
    /**
     * Used only when Data.saveDataList is null, to seed a new container that holds this screen's
     * single entry.
     */
    private List<JsonSaveData> saveDataList = new ArrayList<>();
    /**
     * One instance per activity, which both save and submit fill in. The contains check in submit
     * finds it only because the same object was appended earlier, so a second submit does not add
     * a duplicate.
     */
    private JsonSaveData saveData = new JsonSaveData();
    private PostUtil postUtil;
    private Dialog dialog;
    /**
     * adapterView and position_class store the clicked row so that setViewPager, which runs later
     * on the category reply, can find that row's type views and item index.
     */
    private View adapterView;
    private int position_class;
    private ProgressBar pb_progress;
    /**
     * changeNums counts item replies that parsed; nums is the size of the item list during upload.
     * The progress label shows them as changeNums/nums.
     */
    private int changeNums = 0, nums = 0;
    /**
     * Flat list of every item under every question and sub, built on submit. Nameless items are
     * removed during the check, so the indexes compared with specific_count and sent as morder are
     * positions after that removal.
     */
    private List<JsonPatrolQuestionItem> list;
    /**
     * Per-item upload endpoint, called directly through okHttpClient rather than through PostUtil.
     */
    String uri = Common.apiUri + "AppSafetyPatrol-upSafetyPatroled";
    /**
     * Long timeouts, since each item request can carry several images encoded as base64 in the
     * form body.
     */
    OkHttpClient okHttpClient= new OkHttpClient.Builder()
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300,TimeUnit.SECONDS)
            .writeTimeout(600,TimeUnit.SECONDS)
            .build();
    /**
     * Shared by every upload call; the url is set again and the post body replaced before each
     * build, so calls must not overlap.
     */
    Request.Builder builder = new Request.Builder();
    /**
     * Asks the server to delete the patrol identified by l_id after an item upload fails. The
     * reply is ignored through empty callbacks, so a failed delete goes unnoticed.
     */
    private void deleteUpLoad(){
        GetUtil getUtil = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int result, String data, String adress) {

            }

            @Override
            public void onHttpError(int result, int type, String code) {

            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("u_id", Data.u_id);
        params.put("pwd", Data.pwd);
        params.put("l_id", l_id);
        getUtil.Get("AppSafetyPatrol-delSafetyPatrol", params);
    }

    /**
     * Takes messages from OkHttp's background callbacks so that toasts, activity starts and the
     * next upload run on the main thread. what 1 sends the next item, 2 handles a failed upload,
     * and 3 only shows the success toast.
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
                    Toast.makeText(SafePatrolThreeActivity.this, R.string.tjsb, Toast.LENGTH_SHORT).show();
                    // Relies on l_id still holding the id from the current submit, so the server
                    // drops the items it has already stored for this patrol.
                    deleteUpLoad();
                    Intent intent=new Intent(SafePatrolThreeActivity.this, NoTreatmentActivity.class);
                    intent.putExtra("index",2);
                    startActivity(intent);
                    break;
                case 3:
                    Toast.makeText(SafePatrolThreeActivity.this, R.string.tjcg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化监听事件
     */
    private void initEvent() {
        btn_back.setOnClickListener(this);
        btn_conservation.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        rl_date_pick.setOnClickListener(this);
        ll_object.setOnClickListener(this);
        // Copies every remark edit into Data.safePatrolData.evaluate, so a draft saved with the
        // save button keeps the remark without reading the EditText. The watcher is added after
        // initUI has set the restored text, so that restore does not pass through it.
        et_evaluate_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Data.safePatrolData.evaluate = editable.toString();
            }
        });
    }

    /**
     * 选择时间
     */
    private void initPicker() {
        // The picker opens on the current device date.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                StringBuffer stringBuffer = new StringBuffer();
                // DatePicker months start at zero, hence the +1. Nothing is zero-padded, so month
                // index 2 and day 7 give text of the form year-3-7.
                stringBuffer.append(i).append("-").append(i1 + 1).append("-").append(i2);
                tv_end_time.setText(stringBuffer);
                // The same text is what submit sends as modtime. Submit treats the field as
                // unpicked only while the label still equals the closing_date_hint string.
                Data.safePatrolData.Mod_time = stringBuffer.toString();
            }
        }, year, month, day);
        // Sets the default Locale for the whole process, not just for this dialog, and it happens
        // after the dialog has been created.
        if (language.equals("chinese")) {
            Locale.setDefault(Locale.CHINESE);
        } else {
            Locale.setDefault(Locale.ENGLISH);
        }
        dialog.show();
    }

    /**
     * 设置弹窗
     */
    private void setPopupWindow_safePatrol(int id, TextView tv, final int position) {
        // Final copy of the view id, so the click listener below can tell which popup it belongs
        // to.
        final int temp = id;
        View layout = LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView listView = (ListView) layout.findViewById(R.id.lv_choice);
        switch (temp) {
            case R.id.ll_type:
                // Starts from the lx resource array and overwrites entry i with server category i
                // from Data.problemCategory. The array keeps the resource length, so any entries
                // past the category count keep their resource text.
                this.safe_patrol_array = getResources().getStringArray(R.array.lx);
                for (int i = 0; i < Data.problemCategory.size(); i++) {
                    this.safe_patrol_array[i] = Data.problemCategory.get(i);
                }
                break;
            case R.id.ll_priority:
                this.safe_patrol_array = getResources().getStringArray(R.array.priority);
                break;
            default:
                break;
        }
        listView.setAdapter(new PopupWindowAdapter(this, safe_patrol_array));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                switch (temp) {
                    case R.id.ll_type:
                        option = safe_patrol_array[pos];
                        tv.setTextColor(Color.parseColor("#333333"));
                        tv.setText(option);
                        // Writes the choice into the shared item at this row position; upload
                        // later sends Ty_name as q_ty_n.
                        Data.safePatrolQuestionNoItems.get(position).Ty_name = option;
                        break;
                    case R.id.ll_priority:
                        option = safe_patrol_array[pos];
                        tv.setTextColor(Color.parseColor("#333333"));
                        tv.setText(option);
                        // Maps the priority by comparing it with the localized high and mid
                        // strings: high gives Level 3, mid gives 2, and any other choice gives 1.
                        // The mapping therefore depends on the array text matching those strings
                        // exactly.
                        if (option.equals(getResources().getString(R.string.high))) {
                            Data.safePatrolQuestionNoItems.get(position).Level = 3;
                        } else if (option.equals(getResources().getString(R.string.mid))) {
                            Data.safePatrolQuestionNoItems.get(position).Level = 2;
                        } else {
                            Data.safePatrolQuestionNoItems.get(position).Level = 1;
                        }
                        break;
                    default:
                        break;
                }
                popupWindow_safePatrol.dismiss();
            }
        });
        // The popup fills the screen, so the translucent background covers everything, and a touch
        // on the layout outside the list closes it through the listener below.
        popupWindow_safePatrol = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_safePatrol.update();
        // 设置弹出窗体可点击
        popupWindow_safePatrol.setTouchable(true);
        // 设置点击窗口外边窗口消失
        popupWindow_safePatrol.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;

            }
        });
        // 设置弹出窗体可获得焦点
        popupWindow_safePatrol.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x7dC0C0C0);
        // 设置弹出窗体的背景
        popupWindow_safePatrol.setBackgroundDrawable(dw);
        popupWindow_safePatrol.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Dismisses the popup and clears the field, so the next tap builds a new popup. Returning
        // false lets the touch keep going.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow_safePatrol != null && popupWindow_safePatrol.isShowing()) {
                    popupWindow_safePatrol.dismiss();
                    popupWindow_safePatrol = null;
                }
                return false;
            }
        });
    }

    /**
     * 设置动作适配器
     */
    private void initPopupWindowAdapter_safePatrol(LinearLayout ll, TextView tv, int position) {
        // Works as a toggle: a tap while the popup is showing closes it; otherwise the popup is
        // rebuilt from scratch and shown at the bottom of the clicked row's view.
        if (popupWindow_safePatrol != null && popupWindow_safePatrol.isShowing()) {
            popupWindow_safePatrol.dismiss();
        } else {
            setPopupWindow_safePatrol(ll.getId(), tv, position);
            popupWindow_safePatrol.showAtLocation(ll, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Builds the progress dialog, which cannot be cancelled, and assigns pb_progress, tv_all,
     * tv_speed and tv_show, which upload's progress listener writes to. Submit calls this right
     * after posting the header, and upload starts only from the header's reply.
     */
    public void showDialog() {
        dialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.common_dialog, null);
        pb_progress = (ProgressBar)view.findViewById(R.id.pb_progress);
        tv_all=(TextView)view.findViewById(R.id.tv_all);
        tv_speed=(TextView)view.findViewById(R.id.tv_speed);
        tv_show=(TextView)view.findViewById(R.id.tv_show) ;
        // The content width is set to the full screen width in pixels.
        int itemWidth = getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(view, param);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 选择设备
     */
    private void initPopupWindow_safeInspect(int temp) {
        // Only ll_object is handled. The chosen entry of ngfe_type goes into tv_object and
        // Data.safePatrolData.p_object, and submit later sends it as nogo_punish.
        View layout = LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView listView = (ListView) layout.findViewById(R.id.lv_choice);
        switch (temp) {
            case R.id.ll_object:
                this.safe_inspect_array = getResources().getStringArray(R.array.ngfe_type);
                break;
            default:
                break;
        }
        listView.setAdapter(new PopupWindowAdapter(this, safe_inspect_array));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                switch (temp) {
                    case R.id.ll_object:
                        tv_object.setText(safe_inspect_array[pos]);
                        Data.safePatrolData.p_object = tv_object.getText().toString();
                        break;
                    default:
                        break;
                }
                popupWindow_work.dismiss();
            }
        });
        popupWindow_work = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_work.update();
        // 设置弹出窗体可点击
        popupWindow_work.setTouchable(true);
        // 设置点击窗口外边窗口消失
        popupWindow_work.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;

            }
        });
        // 设置弹出窗体可获得焦点
        popupWindow_work.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x7dC0C0C0);
        // 设置弹出窗体的背景
        popupWindow_work.setBackgroundDrawable(dw);
        // Unlike the item popup, this one also asks for the input method.
        popupWindow_work.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_work.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same close-and-clear behaviour as the item popup, so the next tap on the object
                // row builds a new popup.
                if (popupWindow_work != null && popupWindow_work.isShowing()) {
                    popupWindow_work.dismiss();
                    popupWindow_work = null;
                }
                return false;
            }
        });
    }

    /**
     * 选择设备弹窗适配器
     */
    private void setPopupWindow_safeInspect(View id) {
        // Toggle: closes the popup if it is showing, otherwise builds it for the tapped view and
        // shows it at the bottom.
        if (popupWindow_work != null && popupWindow_work.isShowing()) {
            popupWindow_work.dismiss();
        } else {
            initPopupWindow_safeInspect(id.getId());
            popupWindow_work.showAtLocation(id, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        ((LinearLayout) findViewById(R.id.ll_title_go_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.aqxs);
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        ll_object = (LinearLayout) findViewById(R.id.ll_object);
        rl_date_pick = (RelativeLayout) findViewById(R.id.rl_date_pick);
        tv_ty_name = (TextView) findViewById(R.id.tv_ty_name);
        tv_object = (TextView) findViewById(R.id.tv_object);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        View v_line = findViewById(R.id.v_line);
        LinearLayout ll_action_option = (LinearLayout) findViewById(R.id.ll_action_option);
        // Restores earlier picks from the shared data, so a draft reopened here shows its date and
        // object.
        if (Data.safePatrolData.Mod_time != null) {
            tv_end_time.setText(Data.safePatrolData.Mod_time);
        }
        if (Data.safePatrolData.p_object != null) {
            tv_object.setText(Data.safePatrolData.p_object);
        }
        // Walks every item of every sub of every question. If any item has answer 2, the action
        // option row is hidden and the closing date row with its divider is shown. Submit uses the
        // same answer value to require a closing date.
        for (int i = 0; i < Data.safePatrolData.patrolQuestion.size(); i++) {
            for (int j = 0; j < Data.safePatrolData.patrolQuestion.get(i).Sub.size(); j++) {
                for (int k = 0; k < Data.safePatrolData.patrolQuestion.get(i).Sub.get(j).Item.size(); k++) {
                    if (Data.safePatrolData.patrolQuestion.get(i).Sub.get(j).Item.get(k).answer == 2) {
                        ll_action_option.setVisibility(View.GONE);
                        rl_date_pick.setVisibility(View.VISIBLE);
                        v_line.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        et_evaluate_remark = (EditText) findViewById(R.id.et_evaluate_remark);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_conservation = (Button) findViewById(R.id.btn_conservation);
        lv_list = (MyListView) findViewById(R.id.lv_list);
        // Passes this activity as the click helper, so row clicks come back to onItemClick with
        // the row's view and the id of the clicked part.
        lv_list.setAdapter(new SafePatrolAdapter(this, Data.safePatrolQuestionNoItems, this));
        et_evaluate_remark.setText(Data.safePatrolData.evaluate);
        btn_back = (Button) findViewById(R.id.btn_back);
    }

    /**
     * Handles back, save draft, submit, the object row and the date row, all registered in
     * initEvent.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_conservation:
                // Save draft: stores a reference to Data.safePatrolData with the current time and
                // moduleID 2. Later edits to the shared object therefore also change the saved
                // entry held in memory.
                SharedPreferences.Editor editor = sp.edit();
                saveData.safePatrolData = Data.safePatrolData;
                saveData.time = System.currentTimeMillis();
                saveData.moduleID = 2;
                Intent intent;
                // Three cases. With no saved list, a new one is created holding this entry, and
                // the app goes to MainActivityAZ. With Data.position set, the entry at that index
                // is overwritten and the app goes to NoTreatmentActivity with index 2. Otherwise
                // the entry is appended, and the app goes to MainActivityAZ.
                if (Data.saveDataList == null) {
                    saveDataList.add(saveData);
                    Data.saveDataList = new JsonSaveDataList();
                    Data.saveDataList.saveDataList = saveDataList;
                    intent = new Intent(this, MainActivityAZ.class);
                } else {
                    if (Data.position != null) {
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID = 2;
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).safePatrolData = Data.safePatrolData;
                        intent = new Intent(this, NoTreatmentActivity.class);
                        intent.putExtra("index",2);
                    } else {
                        Data.saveDataList.saveDataList.add(saveData);
                        intent = new Intent(this, MainActivityAZ.class);
                    }
                }
                // If serialization throws, the toast shows the exception and an empty string is
                // stored; onCreate then gets null from Gson and starts without saved entries.
                String json = "";
                try {
                    json = new Gson().toJson(Data.saveDataList);
                } catch (Exception e) {
                    Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                }
                editor.putString("saveDataList", json);
                editor.apply();
                Toast.makeText(this, R.string.bccg, Toast.LENGTH_SHORT).show();
                startActivity(intent);
                finish();
                break;
            case R.id.btn_submit:
                // Resets the counter so each submit uploads from the first item.
                changeNums = 0;
                if (!NetUtils.isConnected(this)) {
                    Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                } else {
                    // Flattens the items in question, sub and item order; the indexes compared
                    // with specific_count refer to this order.
                    list = new ArrayList<>();
                    for (int i = 0; i < Data.safePatrolData.patrolQuestion.size(); i++) {
                        for (int j = 0; j < Data.safePatrolData.patrolQuestion.get(i).Sub.size(); j++) {
                            list.addAll(Data.safePatrolData.patrolQuestion.get(i).Sub.get(j).Item);
                        }
                    }
                    boolean isClosingDate = true;
                    /**验证*/
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).Name.isEmpty()) {
                            list.remove(j);
                            j--;
                            continue;
                        }
                        if (list.get(j).answer == 0) {
                            Toast.makeText(this, list.get(j).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (list.get(j).answer == 2) {
                            isClosingDate = false;
                            if (j < Data.safePatrolData.specific_count) {
                                if (list.get(j).evidence == null && list.get(j).imagePath.size() == 0) {
                                    Toast.makeText(this, list.get(j).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                if (list.get(j).evidence.isEmpty() && list.get(j).imagePath.size() == 0) {
                                    Toast.makeText(this, list.get(j).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if (list.get(j).improve_action == null || list.get(j).improve_action.isEmpty()) {
                                Toast.makeText(this, list.get(j).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (list.get(j).person.isEmpty()) {
                                Toast.makeText(this, list.get(j).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    // A closing date is required only when some item has answer 2; the label still
                    // showing the hint text means no date was picked.
                    if (!isClosingDate) {
                        if (tv_end_time.getText().toString().equals(getResources().getString(R.string.closing_date_hint))) {
                            Toast.makeText(this, R.string.closing_date_hint, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    //保存
                    SharedPreferences.Editor editor2 = sp.edit();
                    // The draft is saved before any network call, so it stays in the list if the
                    // upload fails; a fully stored upload removes it in onResponse.
                    saveData.safePatrolData = Data.safePatrolData;
                    saveData.time = System.currentTimeMillis();
                    saveData.moduleID = 2;
                    if (Data.saveDataList == null) {
                        saveDataList.add(saveData);
                        Data.saveDataList = new JsonSaveDataList();
                        Data.saveDataList.saveDataList = saveDataList;
                    } else {
                        // When a saved entry is being edited, it is overwritten in place.
                        // Otherwise saveData is appended unless this same object is already in the
                        // list.
                        if (Data.position != null) {
                            Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID = 2;
                            Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).safePatrolData = Data.safePatrolData;
                        } else if (!Data.saveDataList.saveDataList.contains(saveData)) {
                            Data.saveDataList.saveDataList.add(saveData);
                        }
                    }
                    String json2 = "";
                    try {
                        json2 = new Gson().toJson(Data.saveDataList);
                    } catch (Exception e) {
                        Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    editor2.putString("saveDataList", json2);
                    editor2.apply();
                    // Takes Mod_time and evaluate from the views here, so the header matches what
                    // is on screen even if the picker or watcher missed a change.
                    Data.safePatrolData.Mod_time = tv_end_time.getText().toString();
                    Data.safePatrolData.evaluate = et_evaluate_remark.getText().toString();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("u_id", Data.u_id);
                    map.put("pwd", Data.pwd);
                    // addtime is today's device date as yyyy-MM-dd, formatted with the default
                    // locale.
                    String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    map.put("addtime", date);
                    map.put("ty", String.valueOf(Data.safePatrolData.ty));
                    map.put("patrol_pid", Data.safePatrolData.patrol_pid);
                    map.put("age", Data.safePatrolData.age);
                    map.put("business_type", Data.safePatrolData.business_type);
                    map.put("elevator_exp_year", Data.safePatrolData.elevator_exp_year);
                    map.put("schindler_exp_year", Data.safePatrolData.schindler_exp_year);
                    map.put("place_id", Data.safePatrolData.place_id);
                    map.put("patrol_id", Data.safePatrolData.patrol_id);
                    map.put("nogo_punish", tv_object.getText().toString());
                    // nums is the item count after nameless items were removed, which matches the
                    // number of item requests upload will make.
                    map.put("nums", String.valueOf(list.size()));
                    if (Data.safePatrolData.evaluate != null && !Data.safePatrolData.evaluate.isEmpty()) {
                        map.put("evaluate", Data.safePatrolData.evaluate);
                    }
                    // modtime is sent only when a date was picked, that is, when the label no
                    // longer shows the hint text.
                    if (!Data.safePatrolData.Mod_time.equals(getResources().getString(R.string.closing_date_hint))) {
                        map.put("modtime", Data.safePatrolData.Mod_time);
                    }
                    // The reply comes back to onHttpSuccess under this address; a result of 1
                    // there stores l_id and starts upload.
                    postUtil.Post("AppSafetyPatrol-upSafetyPatrolbe", map);
                    showDialog();
                }
                break;
            case R.id.ll_object:
                setPopupWindow_safeInspect(ll_object);
                break;
            case R.id.rl_date_pick:
                initPicker();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the item at index changeNums as one form request. Its fields carry the suffix temp =
     * changeNums + 1, also sent as morder. For example, with changeNums 0 the fields are q_id_1,
     * step_1, q_answer_1, and so on. Nothing is sent once changeNums reaches the list size.
     */
    private void upload() {
        builder.url(uri);
        nums = list.size();
        if (changeNums < nums) {
            int count = changeNums;
            final int temp = changeNums + 1;
            FormBody.Builder params = new FormBody.Builder();
            params.add("u_id", Data.u_id);
            params.add("pwd", Data.pwd);
            params.add("l_id", l_id);
            params.add("morder", String.valueOf(temp));
            // Items below specific_count send only answer data. Later items also send a title, a
            // level and a type, and the type falls back to the first lx entry when none was
            // chosen.
            if (count < Data.safePatrolData.specific_count) {
                JsonPatrolQuestionItem item = list.get(count);
                if (item.imagePath.size() > 0) {
                    for (int k = 0; k < item.imagePath.size(); k++) {
                        // Each image path is read and sent as base64 under answer_<n>_img_<k>,
                        // with k counted from 1. Item 2 with two images, for example, sends
                        // answer_2_img_1 and answer_2_img_2.
                        params.add("answer_" + temp + "_img_" + (k + 1), Common.getBase64FromUrl(item.imagePath.get(k)));
                    }
                }
                params.add("q_id_" + temp, String.valueOf(item.Id));
                params.add("step_" + temp, "1");
                params.add("q_answer_" + temp, String.valueOf(item.answer));
                if (item.evidence != null) {
                    params.add("evidence_" + temp, item.evidence);
                }
                if (item.improve_action != null) {
                    params.add("mod_" + temp, item.improve_action);
                }
                if (item.person != null) {
                    params.add("person_" + temp, item.person);
                }
            } else {
                JsonPatrolQuestionItem item = list.get(count);
                if (item.Name != null) {
                    params.add("q_title_" + temp, item.Name);
                }
                params.add("level_" + temp, String.valueOf(item.Level));
                if (item.Ty_name != null) {
                    params.add("q_ty_" + temp, item.Ty_name);
                }else {
                    String[] s=getResources().getStringArray(R.array.lx);
                    params.add("q_ty_" + temp, s[0]);
                }
                if (item.imagePath.size() > 0) {
                    for (int k = 0; k < item.imagePath.size(); k++) {
                        params.add("answer_" + temp + "_img_" + (k + 1), Common.getBase64FromUrl(item.imagePath.get(k)));
                    }
                }
                params.add("q_id_" + temp, String.valueOf(item.Id));
                params.add("step_" + temp, "1");
                params.add("q_answer_" + temp, String.valueOf(item.answer));
                if (item.evidence != null) {
                    params.add("evidence_" + temp, item.evidence);
                }
                if (item.improve_action != null) {
                    params.add("mod_" + temp, item.improve_action);
                }
                if (item.person != null) {
                    params.add("person_" + temp, item.person);
                }
            }
            // Wraps the body so upload progress updates the dialog. percent is multiplied by 100
            // for the bar, and speed is multiplied by 1000 and divided by 1024 twice before being
            // labelled MB/s.
            RequestBody body = ProgressHelper.withProgress(params.build(), new ProgressUIListener() {
                @Override
                public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                    pb_progress.setProgress((int) (percent*100));
                    // changeNums counts only finished items, so while the first item is uploading
                    // the label reads 0/nums.
                    tv_all.setText(changeNums+"/"+nums);
                    tv_speed.setText(speed * 1000 / 1024 / 1024 + " MB/s");
                }

                @Override
                public void onUIProgressFinish() {
                    super.onUIProgressFinish();
                }


                @Override
                public void onUIProgressStart(long totalBytes) {
                    super.onUIProgressStart(totalBytes);
                    // When bytes start flowing, the initial text is hidden and the counter and
                    // speed labels are shown.
                    tv_show.setVisibility(View.GONE);
                    tv_all.setVisibility(View.VISIBLE);
                    tv_speed.setVisibility(View.VISIBLE);
                }
            });
            builder.post(body);
            // OkHttp runs these callbacks off the main thread, so follow-up work goes through the
            // handler messages.
            okHttpClient.newCall(builder.build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure on any item takes the same path as a bad reply: what 2
                    // deletes the partial patrol and opens NoTreatmentActivity.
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
                    int stored;
                    try {
                        String str = response.body().string();
                        JsonSubmitData jsonSubmitData = new JsonSubmitData();
                        jsonSubmitData = new Gson().fromJson(str, JsonSubmitData.class);
                        // The server's data field is read as the count of items it has stored. Only
                        // when it equals nums is the whole patrol treated as finished. Otherwise the
                        // next item is sent, or after the last item the upload fails.
                        String num = jsonSubmitData.getData();
                        stored = Integer.valueOf(num);
                    } catch (Exception e) {
                        Message message = new Message();
                        message.what = 2;
                        handle.sendMessage(message);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        call.cancel();
                        return;
                    }
                    // Counted only after the reply parsed, so changeNums is the number of items
                    // the server answered.
                    changeNums++;
                    // Trace with nums 3: the first reply makes changeNums 1; if stored is 1, then
                    // 1 < 3 and what 1 sends item index 1. After the third reply changeNums is 3;
                    // stored 3 means success, while stored 2 means changeNums is not below nums,
                    // so what 2 reports failure.
                    if (stored == nums) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Message message = new Message();
                        message.what = 3;
                        handle.sendMessage(message);
                        // When an existing draft was submitted, the entry at Data.position is
                        // found by equality and removed. Otherwise the last entry is removed,
                        // which is the one submit appended or the only one it created. The list is
                        // then saved again.
                        if (Data.position != null) {
                            for (Iterator<JsonSaveData> it = Data.saveDataList.saveDataList.iterator(); it.hasNext(); ) {
                                JsonSaveData saved = it.next();
                                if (saved.equals(Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)))) {
                                    it.remove();
                                    break;
                                }
                            }
                            SharedPreferences.Editor editor = sp.edit();
                            String jsonData = gson.toJson(Data.saveDataList);
                            editor.putString("saveDataList", jsonData);
                            editor.apply();
                        } else {
                            try {
                                Data.saveDataList.saveDataList.remove(Data.saveDataList.saveDataList.size() - 1);
                                SharedPreferences.Editor editor = sp.edit();
                                String jsonData = new Gson().toJson(Data.saveDataList);
                                editor.putString("saveDataList", jsonData);
                                editor.apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Returns to MainActivityAZ with the "ok" extra and closes this screen.
                        Intent intent = new Intent(SafePatrolThreeActivity.this, MainActivityAZ.class);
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
                    call.cancel();
                }
            });
        }
    }

    /**
     * Rebuilds Data.problemCategory from the reply's names when result is 1, and leaves it empty
     * otherwise. It then opens the type popup for the row stored by onItemClick.
     */
    private void setViewPager(JsonProblemData data) {
        Data.problemCategory = new ArrayList<>();
        if (data.result == 1) {
            for (int j = 0; j < data.getData().size(); j++) {
                String name = ((JsonProblemCategory) data.getData().get(j)).getName();
                Data.problemCategory.add(name);
            }
        }
        initPopupWindowAdapter_safePatrol((LinearLayout) adapterView.findViewById(R.id.ll_type), (TextView) adapterView.findViewById(R.id.tv_ty_name), position_class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_patrol_three);
        postUtil = new PostUtil(this, this);
        gson = new Gson();
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        language = sp.getString("Language", "chinese");
        // Restores saved entries; a missing preference gives an empty string, which Gson turns
        // into null, so save and submit then create a new container.
        Data.saveDataList = gson.fromJson(sp.getString("saveDataList", ""), JsonSaveDataList.class);
        initUI();
        initEvent();
    }

    @Override
    public void onHttpSuccess(int result, String data, String adress) {
        // Replies are told apart by endpoint address, because the header post and the category
        // fetch share this callback.
        if (adress.equals("AppSafetyPatrol-upSafetyPatrolbe")) {
            JsonSubmitData jsonSubmitData = new JsonSubmitData();
            jsonSubmitData = gson.fromJson(data, JsonSubmitData.class);
            if (jsonSubmitData.result == 1) {
                // For the header post, the data field is the new l_id; in upload the same field
                // holds a count.
                this.l_id = jsonSubmitData.getData();
                upload();
            } else {
                Toast.makeText(this, jsonSubmitData.msg, Toast.LENGTH_SHORT).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A rejected header shows the server's message and opens NoTreatmentActivity with
                // index 2; the draft saved before posting stays in the list.
                Intent intent=new Intent(this, NoTreatmentActivity.class);
                intent.putExtra("index",2);
                startActivity(intent);
            }
        } else if (adress.equals("AppComm-getQuestionTy")) {
            JsonProblemData jsonProblemData = new JsonProblemData();
            jsonProblemData = gson.fromJson(data, JsonProblemData.class);
            setViewPager(jsonProblemData);
        }
    }

    /**
     * Shared by the header post and the category fetch; it closes any progress dialog and shows
     * the network message.
     */
    @Override
    public void onHttpError(int result, int type, String code) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onItemClick(View adapterView, View view, int position, int id) {
        // Stored for setViewPager, which runs only when the category reply arrives.
        this.adapterView = adapterView;
        this.position_class = position;
        LinearLayout ll_priority = (LinearLayout) adapterView.findViewById(R.id.ll_priority);
        LinearLayout ll_type = (LinearLayout) adapterView.findViewById(R.id.ll_type);
        TextView tv_ty_name = (TextView) adapterView.findViewById(R.id.tv_ty_name);
        TextView tv_level = (TextView) adapterView.findViewById(R.id.tv_level);
        // Priority opens at once with the resource array. Type first fetches categories, and its
        // popup opens from setViewPager on the reply.
        switch (id) {
            case R.id.ll_priority:
                initPopupWindowAdapter_safePatrol(ll_priority, tv_level, position);
                break;
            case R.id.ll_type:
                // 先取服务器的问题类别，回复到 setViewPager 后再弹出
                HashMap<String, String> map = new HashMap<>();
                map.put("u_id", Data.u_id);
                map.put("pwd", Data.pwd);
                // Asks for category names in the app's language: "cn" for chinese, "en" for
                // anything else.
                map.put("lang", language.equals("chinese") ? "cn" : "en");
                new GetUtil(this, this).Get("AppComm-getQuestionTy", map);
                break;
            default:
                break;
        }
    }
}
