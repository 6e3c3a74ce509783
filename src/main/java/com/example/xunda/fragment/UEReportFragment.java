/*
 * Runs a report form whose data lives in the static Data.ueReportData object, so other screens
 * that use Data can fill and read the same values. Single-choice rows open a bottom list popup,
 * the equipment row opens a multi-select popup, and the project and person rows open search popups
 * that query the server on each keystroke and keep the results in parallel id and label arrays. Up
 * to three photos come from TakePictureManager, and this fragment forwards its activity and
 * permission results to it. Save writes the draft into the saveDataList JSON in the UserInfo
 * preferences, either appending it or replacing the entry at Data.position. Submit checks the text
 * fields, posts them with Base64 photos, and on success drops the matching draft.
 */
package com.example.xunda.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.NoTreatmentActivity;
import com.example.xunda.adapter.MultipleAdapter;
import com.example.xunda.adapter.PopSearchAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.JsonCompanyData;
import com.example.xunda.model.JsonNormalData;
import com.example.xunda.model.JsonSafePatrolPersonData;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.TakePictureManager;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click listener for every row and button wired in initEvent, and as the
 * HttpCallback for the submit request; the two search popups use their own anonymous callbacks
 * instead.
 */
public class UEReportFragment extends Fragment implements View.OnClickListener, HttpCallback {

    /**
     * Row that opens the project search popup; the chosen project name is then shown in
     * tv_event_city.
     */
    private RelativeLayout rl_choose_city;
    /**
     * Each ll_ row below is a tap target that opens a choice popup; the matching tv_ view shows
     * the chosen value, and save and submit read that value back.
     */
    private LinearLayout ll_event_type;
    private LinearLayout ll_sex;
    private LinearLayout ll_equipment;
    private LinearLayout ll_event_obj;
    private LinearLayout ll_isImprove;
    private LinearLayout ll_isPunish;
    private LinearLayout ll_has;
    private LinearLayout ll_punish_type;
    private LinearLayout ll_b_type;

    /**
     * Created in onViewCreated with this fragment so it can start camera and album requests; their
     * results reach it through onActivityResult and onRequestPermissionsResult below.
     */
    private TakePictureManager pictureManager;
    /**
     * Three photo slots, left to right. A slot is revealed once the one before it holds a photo,
     * and tapping a filled slot offers to delete the path at the same index in
     * Data.ueReportData.imagePath.
     */
    private ImageView iv_camera_one;
    private ImageView iv_camera_two;
    private ImageView iv_camera_three;

    private Button btn_conservation;
    private Button btn_submit;

    private EditText et_event_witness;
    private TextView tv_event_city;
    private TextView tv_event_type;
    private TextView tv_event_obj;
    private EditText et_event_place;
    private EditText et_event_name;
    private TextView tv_sex;
    private EditText et_event_age;
    private EditText et_event_company;
    private TextView tv_equipment;
    private EditText et_event_reason;
    private TextView tv_isImprove;
    /**
     * Tapped rather than typed into: it opens the person search popup and then holds the name part
     * of the chosen entry.
     */
    private TextView et_event_actor;
    /**
     * Label for et_event_actor; it turns dark or grey depending on whether tv_isImprove reads the
     * yes string.
     */
    private TextView tv_actor;
    private TextView tv_isPunish;
    private TextView tv_has;
    private TextView tv_punish_type;
    private TextView tv_b_type;

    /**
     * Shared by the equipment, person and project popups, so a tap on any of those rows while one
     * of them is showing only dismisses the one showing. Dismiss handlers set it to null, and each
     * open builds a new window.
     */
    private PopupWindow popupWindow_evaluate;
    /**
     * Single-choice list popup, rebuilt on every open by popupWindow_ueUpReport.
     */
    private PopupWindow popupWindow_ueReport;
    /**
     * Choices of the list currently open; kept as a field because the item click listener and
     * selectAndSet index into it after the popup has been built.
     */
    private String[] ue_array;
    /**
     * Last picked label, written by selectAndSet and by the person search click.
     */
    private String option;
    private SimpleDateFormat dateFormat;
    /**
     * Set when the view is built and shown in tv_event_time; submit overwrites it with the send
     * time, and save stores whatever value it last received, so a draft saved without sending
     * keeps the time the form was opened.
     */
    private String timeNow;

    /**
     * Parallel arrays from the latest person search response: person_id[i] is the server id for
     * the label person[i], and the clicked list position indexes both.
     */
    private String[] person_id;
    private String[] person;
    /**
     * Parallel arrays from the latest project search response: project_id[i], c_id[i] and
     * project[i] describe the same result row.
     */
    private String[] project_id;
    private String[] project;
    private String[] city_id;
    private String[] city;

    private String[] c_id;

    private Gson gson;//解析json使用的

    private int flag;
    /**
     * Used only on a save when preferences hold no list yet; it then becomes the backing list of
     * the new Data.saveDataList.
     */
    private List<JsonSaveData> saveDataList = new ArrayList<>();
    /**
     * Entry stored on save; it is assigned the Data.ueReportData reference itself, so the entry
     * and the shared form object are the same instance.
     */
    private JsonSaveData saveData = new JsonSaveData();

    /**
     * UserInfo preferences; the saveDataList key holds every saved draft as one JSON string.
     */
    private SharedPreferences sp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ue_report, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gson, the preferences handle and the picture manager are created before listeners are
        // wired, because the click handlers and search callbacks use all three.
        gson = new Gson();
        sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        pictureManager = new TakePictureManager(this);

        // initUI must run first, because initEvent attaches listeners to the views that initUI
        // looks up.
        initUI(view);
        initEvent();
    }

    /**
     * Routes every row, photo slot and button to onClick, except et_event_actor, which gets its
     * own listener.
     */
    private void initEvent() {
        rl_choose_city.setOnClickListener(this);
        ll_event_type.setOnClickListener(this);
        ll_event_obj.setOnClickListener(this);
        ll_sex.setOnClickListener(this);
        ll_equipment.setOnClickListener(this);
        ll_isImprove.setOnClickListener(this);
        ll_isPunish.setOnClickListener(this);
        ll_has.setOnClickListener(this);
        ll_punish_type.setOnClickListener(this);
        ll_b_type.setOnClickListener(this);

        iv_camera_one.setOnClickListener(this);
        iv_camera_two.setOnClickListener(this);
        iv_camera_three.setOnClickListener(this);

        btn_conservation.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        et_event_actor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing person before the popup is built makes the person list open empty;
                // entries appear only after the user types.
                person = new String[0];
                popupWindow_config_wb(et_event_actor);
            }
        });
    }

    /**
     * Looks up the views, stamps the current time and the staff name, and, when Data.position is
     * set, refills every field from Data.ueReportData so a stored draft can be edited.
     */
    private void initUI(View view) {
        rl_choose_city = (RelativeLayout) view.findViewById(R.id.rl_choose_city);
        tv_event_city = (TextView) view.findViewById(R.id.tv_event_city);
        ll_event_type = (LinearLayout) view.findViewById(R.id.ll_event_type);
        ll_event_obj = (LinearLayout) view.findViewById(R.id.ll_event_obj);
        ll_sex = (LinearLayout) view.findViewById(R.id.ll_sex);
        ll_equipment = (LinearLayout) view.findViewById(R.id.ll_equipment);
        ll_isImprove = (LinearLayout) view.findViewById(R.id.ll_isImprove);
        ll_isPunish = (LinearLayout) view.findViewById(R.id.ll_isPunish);
        ll_has = (LinearLayout) view.findViewById(R.id.ll_has);
        ll_punish_type = (LinearLayout) view.findViewById(R.id.ll_punish_type);
        ll_b_type = (LinearLayout) view.findViewById(R.id.ll_b_type);
        tv_has = (TextView) view.findViewById(R.id.tv_has);
        tv_punish_type = (TextView) view.findViewById(R.id.tv_punish_type);
        tv_b_type = (TextView) view.findViewById(R.id.tv_b_type);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_event_type = (TextView) view.findViewById(R.id.tv_event_type);
        tv_event_obj = (TextView) view.findViewById(R.id.tv_event_obj);
        tv_sex = (TextView) view.findViewById(R.id.tv_sex);
        tv_equipment = (TextView) view.findViewById(R.id.tv_equipment);
        tv_actor = (TextView) view.findViewById(R.id.tv_actor);
        tv_isImprove = (TextView) view.findViewById(R.id.tv_isImprove);
        tv_isPunish = (TextView) view.findViewById(R.id.tv_isPunish);
        TextView tv_event_time = (TextView) view.findViewById(R.id.tv_event_time);

        et_event_witness = (EditText) view.findViewById(R.id.et_event_witness);
        et_event_place = (EditText) view.findViewById(R.id.et_event_place);
        et_event_company = (EditText) view.findViewById(R.id.et_event_company);
        et_event_name = (EditText) view.findViewById(R.id.et_event_name);
        et_event_age = (EditText) view.findViewById(R.id.et_event_age);
        et_event_actor = (TextView) view.findViewById(R.id.et_event_actor);
        et_event_reason = (EditText) view.findViewById(R.id.et_event_reason);

        iv_camera_one = (ImageView) view.findViewById(R.id.iv_camera_one);
        iv_camera_two = (ImageView) view.findViewById(R.id.iv_camera_two);
        iv_camera_three = (ImageView) view.findViewById(R.id.iv_camera_three);

        btn_conservation = (Button) view.findViewById(R.id.btn_conservation);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeNow = dateFormat.format(new Date());
        tv_event_time.setText(timeNow);

        //设置个人信息
        tv_actor.setTextColor(Color.parseColor("#999999"));
        // Data.staffInfo must already be filled when this view is built; its Tname is shown as the
        // reporter.
        tv_name.setText(Data.staffInfo.Tname);

        // A non-null Data.position marks the editing of a stored draft. Values come straight from
        // Data.ueReportData, and the choice rows are darkened to show they are already chosen.
        if (Data.position != null) {
            if (Data.ueReportData.witness != null) {
                et_event_witness.setText(Data.ueReportData.witness);
            }
            tv_event_type.setText(Data.ueReportData.event_type);
            tv_event_type.setTextColor(Color.parseColor("#333333"));
            tv_event_city.setText(Data.ueReportData.city);
            tv_event_city.setTextColor(Color.parseColor("#333333"));
            tv_event_obj.setText(Data.ueReportData.event_object);
            tv_event_obj.setTextColor(Color.parseColor("#333333"));
            et_event_place.setText(Data.ueReportData.event_place);
            et_event_name.setText(Data.ueReportData.party);
            tv_sex.setText(Data.ueReportData.sex);
            tv_sex.setTextColor(Color.parseColor("#333333"));
            et_event_age.setText(Data.ueReportData.age);
            et_event_company.setText(Data.ueReportData.unit);
            tv_equipment.setText(Data.ueReportData.equipment);
            tv_equipment.setTextColor(Color.parseColor("#333333"));
            et_event_reason.setText(Data.ueReportData.happen);
            tv_isImprove.setText(Data.ueReportData.has_mod);
            tv_isImprove.setTextColor(Color.parseColor("#333333"));
            String noValue = getResources().getString(R.string.no);
            // The actor is greyed out when the saved improvement answer is the no string;
            // otherwise the saved actor name is shown.
            if (Data.ueReportData.has_mod.equals(noValue)) {
                et_event_actor.setTextColor(Color.parseColor("#999999"));
            } else {
                tv_actor.setTextColor(Color.parseColor("#333333"));
                et_event_actor.setTextColor(Color.parseColor("#333333"));
                et_event_actor.setText(Data.ueReportData.mod_name);
            }
            tv_isPunish.setText(Data.ueReportData.punish);
            tv_isPunish.setTextColor(Color.parseColor("#333333"));

            // These three rows keep their default text colour here, matching the popup, which sets
            // their text without a colour change.
            tv_has.setText(Data.ueReportData.ue_has);
            tv_punish_type.setText(Data.ueReportData.ue_punish_type);
            tv_b_type.setText(Data.ueReportData.ue_b_type);

            // Restores photos by count. With one saved path, slot one shows it and slot two is
            // revealed for the next photo. With two, slot three is revealed as the next empty
            // slot. With three, every slot is filled.
            if(Data.ueReportData.imagePath.size()==1){
                iv_camera_one.setImageURI(Uri.parse(Data.ueReportData.imagePath.get(0)));
                iv_camera_two.setVisibility(View.VISIBLE);
            }else if(Data.ueReportData.imagePath.size()==2){
                iv_camera_one.setImageURI(Uri.parse(Data.ueReportData.imagePath.get(0)));
                iv_camera_two.setImageURI(Uri.parse(Data.ueReportData.imagePath.get(1)));
                iv_camera_one.setVisibility(View.VISIBLE);
                iv_camera_two.setVisibility(View.VISIBLE);
                iv_camera_three.setVisibility(View.VISIBLE);
            }else if(Data.ueReportData.imagePath.size()==3){
                iv_camera_one.setImageURI(Uri.parse(Data.ueReportData.imagePath.get(0)));
                iv_camera_two.setImageURI(Uri.parse(Data.ueReportData.imagePath.get(1)));
                iv_camera_three.setImageURI(Uri.parse(Data.ueReportData.imagePath.get(2)));
                iv_camera_one.setVisibility(View.VISIBLE);
                iv_camera_two.setVisibility(View.VISIBLE);
                iv_camera_three.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_choose_city:
                // Clears the previous project results so the search popup opens with an empty
                // list.
                project = new String[0];
                popupWindow_p(view);
                break;
            case R.id.ll_event_type:
                setPopupWindow_ueReport(view);
                break;
            case R.id.ll_event_obj:
                setPopupWindow_ueReport(view);
                break;
            case R.id.ll_sex:
                setPopupWindow_ueReport(view);
                break;
            case R.id.ll_equipment:
                popupWindow_config(view);
                break;
            case R.id.ll_isImprove:
                setPopupWindow_ueReport(view);
                break;
            case R.id.ll_isPunish:
                setPopupWindow_ueReport(view);
                break;
            case R.id.ll_has:
                setPopupWindow_ueReport(view);
                break;
            case R.id.ll_punish_type:
                setPopupWindow_ueReport(view);
                break;
            case R.id.ll_b_type:
                setPopupWindow_ueReport(view);
                break;
            case R.id.iv_camera_one:
                // Slot one holds a photo when at least one path exists, so tapping it asks to
                // delete index 0; otherwise it offers camera or album.
                if (Data.ueReportData.imagePath.size() >= 1) {
                    deletePhoto(0);
                } else {
                    setPopupWindow_ueReport(iv_camera_one);
                }
                break;
            case R.id.iv_camera_two:
                // The same rule applies to slots two and three: a slot counts as filled when more
                // paths exist than its index.
                if (Data.ueReportData.imagePath.size() >= 2) {
                    deletePhoto(1);
                } else {
                    setPopupWindow_ueReport(iv_camera_two);
                }
                break;
            case R.id.iv_camera_three:
                if (Data.ueReportData.imagePath.size() >= 3) {
                    deletePhoto(2);
                } else {
                    setPopupWindow_ueReport(iv_camera_three);
                }
                break;
            case R.id.btn_submit:
                // Each text field is checked in a fixed order against both its hint text and the
                // empty string, and the first one that fails shows its hint as a toast. The
                // request map is built only after all seven pass.
                PostUtil postUtil = new PostUtil(getContext(), this);
                HashMap<String, String> map = new HashMap<>();
                if (!tv_event_city.getText().toString().equals(getResources().getString(R.string.srxmmc)) && !tv_event_city.getText().toString().isEmpty()) {
                    if (!et_event_witness.getText().toString().equals(getResources().getString(R.string.witness_hint)) && !et_event_witness.getText().toString().isEmpty()) {
                        if (!et_event_place.getText().toString().equals(getResources().getString(R.string.sjdd_hint)) && !et_event_place.getText().toString().isEmpty()) {
                            if (!et_event_name.getText().toString().equals(getResources().getString(R.string.dsr_hint)) && !et_event_name.getText().toString().isEmpty()) {
                                if (!et_event_age.getText().toString().equals(getResources().getString(R.string.age_hint)) && !et_event_age.getText().toString().isEmpty()) {
                                    if (!et_event_company.getText().toString().equals(getResources().getString(R.string.the_unit_hint)) && !et_event_company.getText().toString().isEmpty()) {
                                        if (!et_event_reason.getText().toString().equals(getResources().getString(R.string.fshs_hint)) && !et_event_reason.getText().toString().isEmpty()) {

                                            // The timestamp is taken at send time, not at the time
                                            // the form was opened.
                                            timeNow = dateFormat.format(new Date());
                                            map.put("u_id", Data.u_id);
                                            map.put("pwd", Data.pwd);
                                            map.put("addtime", timeNow);
                                            map.put("witness", et_event_witness.getText().toString());
                                            // Pid and Cid are taken from Data.ueReportData, which
                                            // the project search selection fills, not from the
                                            // text shown in tv_event_city.
                                            map.put("Pid", Data.ueReportData.city_id);
                                            map.put("Cid", Data.ueReportData.c_id);
                                            map.put("event_type", tv_event_type.getText().toString());
                                            // The row text becomes a code by comparing it with one
                                            // resource string: the xsdx_hint text maps to 1, and
                                            // any other text maps to 2.
                                            if (tv_event_obj.getText().toString().equals(getResources().getString(R.string.xsdx_hint))) {
                                                map.put("event_object", "1");
                                            } else {
                                                map.put("event_object", "2");
                                            }
                                            map.put("event_place", et_event_place.getText().toString());
                                            map.put("party", et_event_name.getText().toString());
                                            // Only the nan string gives 0; any other text in the
                                            // row gives 1.
                                            if (tv_sex.getText().toString().equals(getResources().getString(R.string.nan))) {
                                                map.put("sex", "0");
                                            } else {
                                                map.put("sex", "1");
                                            }
                                            map.put("age", et_event_age.getText().toString());
                                            map.put("unit", et_event_company.getText().toString());
                                            map.put("equipment", tv_equipment.getText().toString());
                                            map.put("happen", et_event_reason.getText().toString());
                                            // These three rows are sent as their displayed text,
                                            // not as codes.
                                            map.put("has_nogo", tv_has.getText().toString());
                                            map.put("punish_ty", tv_punish_type.getText().toString());
                                            // Only the install string gives 1; any other text
                                            // gives 2.
                                            if (tv_b_type.getText().toString().equals(getString(R.string.install))) {
                                                map.put("business_ty", "1");
                                            } else {
                                                map.put("business_ty", "2");
                                            }

                                            // At least one photo is required; break leaves the
                                            // switch before anything is posted.
                                            if (Data.ueReportData.imagePath.size() == 0) {
                                                Toast.makeText(getContext(), "请上传证据照片", Toast.LENGTH_SHORT).show();
                                                break;
                                            }
                                            // Each stored URI string is Base64 encoded by
                                            // Common.getBase64FromUrl and sent under a key built
                                            // from its slot order: with two photos, only img_1 and
                                            // img_2 are present.
                                            for (int i = 0; i < Data.ueReportData.imagePath.size(); i++) {
                                                String imgBase64 = Common.getBase64FromUrl(Data.ueReportData.imagePath.get(i));
                                                map.put("img_" + (i + 1), imgBase64);
                                            }

                                            // Only text equal to the yes string gives 1; whatever
                                            // else the row shows gives 0.
                                            if (tv_isPunish.getText().toString().equals(getResources().getString(R.string.yes))) {
                                                map.put("punish", "1");
                                            } else {
                                                map.put("punish", "0");
                                            }

                                            // When improvement is yes, a person must have been
                                            // picked: if et_event_actor still shows the
                                            // action_name_hint text, submit stops with a toast.
                                            // mod_uid comes from the person search selection
                                            // stored in Data.ueReportData.
                                            if (tv_isImprove.getText().toString().equals(getResources().getString(R.string.yes))) {
                                                map.put("has_mod", "1");
                                                if (et_event_actor.getText().toString().equals(getResources().getString(R.string.action_name_hint))) {
                                                    Toast.makeText(getContext(), R.string.action_name_hint, Toast.LENGTH_SHORT).show();
                                                    break;
                                                } else {
                                                    map.put("mod_uid", Data.ueReportData.mod_uid);
                                                }
                                            } else {
                                                map.put("has_mod", "0");
                                            }

                                            // The response is handled by this fragment's
                                            // onHttpSuccess.
                                            postUtil.Post("AppUe-upUE", map);
                                        } else Toast.makeText(getContext(), R.string.fshs_hint, Toast.LENGTH_SHORT).show();
                                    } else
                                        Toast.makeText(getContext(), R.string.the_unit_hint, Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(getContext(), R.string.age_hint, Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(getContext(), R.string.dsr_hint, Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getContext(), R.string.sjdd_hint, Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getContext(), R.string.witness_hint, Toast.LENGTH_SHORT).show();
                } else Toast.makeText(getContext(), R.string.srxmmc, Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_conservation://保存
                // Copies every visible value back into Data.ueReportData. Choice rows are stored
                // as their displayed text, so a restored draft shows the same strings.
                Data.ueReportData.addtime = timeNow;
                Data.ueReportData.witness = et_event_witness.getText().toString();
                Data.ueReportData.city = tv_event_city.getText().toString();
                Data.ueReportData.event_type = tv_event_type.getText().toString();
                Data.ueReportData.event_object = tv_event_obj.getText().toString();
                Data.ueReportData.event_place = et_event_place.getText().toString();
                Data.ueReportData.party = et_event_name.getText().toString();
                Data.ueReportData.sex = tv_sex.getText().toString();
                Data.ueReportData.age = et_event_age.getText().toString();
                Data.ueReportData.unit = et_event_company.getText().toString();
                Data.ueReportData.equipment = tv_equipment.getText().toString();
                Data.ueReportData.happen = et_event_reason.getText().toString();

                Data.ueReportData.has_mod = tv_isImprove.getText().toString();
                Data.ueReportData.mod_name = et_event_actor.getText().toString();
                Data.ueReportData.punish = tv_isPunish.getText().toString();
                Data.ueReportData.ue_has = tv_has.getText().toString();
                Data.ueReportData.ue_punish_type = tv_punish_type.getText().toString();
                Data.ueReportData.ue_b_type = tv_b_type.getText().toString();

                SharedPreferences.Editor editor = sp.edit();
                // Reloads the stored list from preferences on each save instead of using
                // Data.saveDataList from memory. When nothing is stored, the default empty string
                // makes Gson return null, which selects the first-save branch below.
                String saveList = sp.getString("saveDataList", "");
                Data.saveDataList = gson.fromJson(saveList, JsonSaveDataList.class);

                Intent intent;
                //组合数据
                saveData.ueReport = Data.ueReportData;
                // Entries written here get the current time in milliseconds, and their moduleID is
                // always 5.
                saveData.time = System.currentTimeMillis();
                saveData.moduleID = 5;
                // There are three cases. With no stored list, a new one holds just this entry.
                // When Data.position is set, the ueReport and moduleID of the entry at that index
                // are replaced, its time is kept, and the screen returns to NoTreatmentActivity
                // with index 2. Otherwise the entry is appended. Example: four stored drafts and
                // Data.position "1" overwrite the second entry, and the size stays four.
                if (Data.saveDataList == null) {
                    saveDataList.add(saveData);
                    Data.saveDataList = new JsonSaveDataList();
                    Data.saveDataList.saveDataList = saveDataList;
                    intent = new Intent(getContext(), MainActivityAZ.class);
                } else {
                    if (Data.position != null) {//从未处理界面跳转
                        // Data.position is a string parsed as the list index, so it must be a
                        // valid index into the stored list.
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID = 5;
                        Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).ueReport = Data.ueReportData;
                        intent = new Intent(getContext(), NoTreatmentActivity.class);
                        intent.putExtra("index", 2);
                    } else {
                        Data.saveDataList.saveDataList.add(saveData);
                        intent = new Intent(getContext(), MainActivityAZ.class);
                    }
                }
                //保存list到本地
                editor.putString("saveDataList", gson.toJson(Data.saveDataList));
                editor.apply();
                Toast.makeText(getContext(), R.string.bccg, Toast.LENGTH_SHORT).show();
                // The target activity is started and this screen is popped, so every save leaves
                // the form.
                startActivity(intent);
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Toggle: a tap while the list popup is showing closes it; otherwise a fresh popup is built
     * for the tapped view's id and shown at the bottom of the window.
     */
    private void setPopupWindow_ueReport(final View v) {
        if (popupWindow_ueReport != null && popupWindow_ueReport.isShowing()) {
            popupWindow_ueReport.dismiss();
        } else {
            popupWindow_ueUpReport(v.getId());
            popupWindow_ueReport.showAtLocation(v,
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * The id picks which string array fills the list, and the item listener uses the same id to
     * decide where the choice goes. The first six rows go through selectAndSet, the ue_ rows only
     * set their text, and photo slots start the camera for item 0 or the album for any other item.
     */
    private void popupWindow_ueUpReport(final int id) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = (ListView) view.findViewById(R.id.lv_choice);

        switch (id) {
            case R.id.ll_event_type:
                ue_array = getResources().getStringArray(R.array.eventType);
                break;
            case R.id.ll_event_obj:
                ue_array = getResources().getStringArray(R.array.eventObj);
                break;
            case R.id.ll_sex:
                ue_array = getResources().getStringArray(R.array.sex);
                break;
            case R.id.ll_equipment:
                ue_array = getResources().getStringArray(R.array.equipment);
                break;
            case R.id.iv_camera_one:
            case R.id.iv_camera_two:
            case R.id.iv_camera_three:
                ue_array = getResources().getStringArray(R.array.photoType);
                break;
            case R.id.ll_isImprove:
                ue_array = getResources().getStringArray(R.array.yesOrNo);
                break;
            case R.id.ll_isPunish:
                ue_array = getResources().getStringArray(R.array.yesOrNo);
                break;
            case R.id.ll_has:
                ue_array = getResources().getStringArray(R.array.ue_has);
                break;
            case R.id.ll_punish_type:
                ue_array = getResources().getStringArray(R.array.ue_punish_type);
                break;
            case R.id.ll_b_type:
                ue_array = getResources().getStringArray(R.array.ue_b_type);
                break;
        }
        // ue_array must be set before the adapter is built; an id with no matching case leaves the
        // previous array in place.
        lv_choice.setAdapter(new PopupWindowAdapter(getActivity(), ue_array));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                switch (id) {
                    case R.id.ll_event_type:
                        selectAndSet(position, tv_event_type);
                        break;
                    case R.id.ll_event_obj:
                        selectAndSet(position, tv_event_obj);
                        break;
                    case R.id.ll_sex:
                        selectAndSet(position, tv_sex);
                        break;
                    case R.id.ll_equipment:
                        selectAndSet(position, tv_equipment);
                        break;
                    case R.id.ll_isImprove:
                        selectAndSet(position, tv_isImprove);
                        break;
                    case R.id.ll_isPunish:
                        selectAndSet(position, tv_isPunish);
                        break;
                    case R.id.ll_has:
                        // These three rows set their text without changing its colour and without
                        // re-checking the actor label.
                        tv_has.setText(ue_array[position]);
                        break;
                    case R.id.ll_punish_type:
                        tv_punish_type.setText(ue_array[position]);
                        break;
                    case R.id.ll_b_type:
                        tv_b_type.setText(ue_array[position]);
                        break;
                    case R.id.iv_camera_one:
                        if (position == 0) {
                            // The capture result comes back later through onActivityResult, so the
                            // listener registered right after starting is in place before it
                            // fires.
                            pictureManager.startTakeWayByCarema();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean success, File outputFile, Uri outputFileUri) {
                                    // skipMemoryCache makes Glide decode the URI again instead of
                                    // using a bitmap held in memory. The URI string is appended to
                                    // imagePath, and the next slot is revealed for another photo.
                                    Glide.with(getContext()).load(outputFileUri).skipMemoryCache(true).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    Data.ueReportData.imagePath.add(outputFileUri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean success, File outputFile, Uri outputFileUri) {
                                    Glide.with(getContext()).load(outputFileUri).skipMemoryCache(true).into(iv_camera_one);
                                    iv_camera_two.setVisibility(View.VISIBLE);
                                    Data.ueReportData.imagePath.add(outputFileUri.toString());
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
                                public void successful(boolean success, File outputFile, Uri outputFileUri) {
                                    Glide.with(getContext()).load(outputFileUri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    Data.ueReportData.imagePath.add(outputFileUri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean success, File outputFile, Uri outputFileUri) {
                                    Glide.with(getContext()).load(outputFileUri).skipMemoryCache(true).into(iv_camera_two);
                                    iv_camera_three.setVisibility(View.VISIBLE);
                                    Data.ueReportData.imagePath.add(outputFileUri.toString());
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
                                public void successful(boolean success, File outputFile, Uri outputFileUri) {
                                    // The third slot reveals nothing further; three photos are the
                                    // most this form holds.
                                    Glide.with(getContext()).load(outputFileUri).skipMemoryCache(true).into(iv_camera_three);
                                    Data.ueReportData.imagePath.add(outputFileUri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        } else {
                            pictureManager.startTakeWayByAlbum();
                            pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                @Override
                                public void successful(boolean success, File outputFile, Uri outputFileUri) {
                                    Glide.with(getContext()).load(outputFileUri).skipMemoryCache(true).into(iv_camera_three);
                                    Data.ueReportData.imagePath.add(outputFileUri.toString());
                                }

                                @Override
                                public void failed(int errorCode, List<String> deniedPermissions) {

                                }
                            });
                        }
                        break;
                }
                // The popup closes after any pick, and photo results arrive after it is gone.
                popupWindow_ueReport.dismiss();
            }
        });
        // 创建一个PopuWidow对象
        popupWindow_ueReport = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_ueReport.update();

        // 使其聚集
        popupWindow_ueReport.setTouchable(true);
        // Returning false lets touches reach the popup content as usual.
        popupWindow_ueReport.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 获得焦点
        popupWindow_ueReport.setFocusable(true);
        // 设置背景色

        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        // 0x7DC0C0C0 is ARGB: light grey with an alpha of 0x7D, about half opaque.
        popupWindow_ueReport.setBackgroundDrawable(dw);
        popupWindow_ueReport.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 设置外部可点击触屏消失
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the popup's root view closes the popup and clears the
                // field; the next tap on a row builds a new one.
                if (popupWindow_ueReport != null && popupWindow_ueReport.isShowing()) {
                    popupWindow_ueReport.dismiss();
                    popupWindow_ueReport = null;
                }
                return false;
            }
        });
    }

    /**
     * Writes the picked label into the given row and darkens it, then recolours tv_actor from
     * tv_isImprove. Example: picking yes on the improvement row darkens tv_actor, and a later sex
     * pick leaves it dark, because the check reads tv_isImprove and not the row just changed.
     */
    private void selectAndSet(int position, TextView tv_) {
        option = ue_array[position];
        tv_.setTextColor(Color.parseColor("#333333"));
        tv_.setText(option);
        // The actor label is brightened only when the improvement answer equals the yes
        // string; this is checked after every choice in any field.
        if (tv_isImprove.getText().equals(getResources().getString(R.string.yes))) {
            tv_actor.setTextColor(Color.parseColor("#333333"));
        } else
            tv_actor.setTextColor(Color.parseColor("#999999"));
    }

    // 设备多选的PopupWindow
    private void popupWindow_config(final View v) {
        // Uses the same popupWindow_evaluate as the search popups, so a tap here while any of them
        // is showing only closes it.
        if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
            popupWindow_evaluate.dismiss();
        } else {
            setPopupWindow_multiple(v.getId());
            popupWindow_evaluate.showAtLocation(v,
                    Gravity.BOTTOM, 0, 0);
        }
    }

    // 整改人搜索的PopupWindow
    private void popupWindow_config_wb(final View v) {
        // Same toggle as popupWindow_config, but builds the person search popup.
        if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
            popupWindow_evaluate.dismiss();
        } else {
            setPopupWindow_multiple_wb(v.getId());
            popupWindow_evaluate.showAtLocation(v,
                    Gravity.BOTTOM, 0, 0);
        }
    }

    //PopupWindow 多选框
    private int checked;

    /**
     * Builds the equipment multi-select list from the equipment array. Selection state is kept in
     * the adapter's getIsSelected map, keyed by position; confirm joins the ticked labels in list
     * order, and cancel closes without touching tv_equipment.
     */
    private void setPopupWindow_multiple(final int id) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.popupwindow_multiple, null);
        ListView lv_multiple = (ListView) view.findViewById(R.id.lv_multiple);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);

        final List<String> multipleList = new ArrayList<>();
        String[] strings = getResources().getStringArray(R.array.equipment);
        multipleList.addAll(Arrays.asList(strings));

        final MultipleAdapter multipleAdapter = new MultipleAdapter(multipleList, getActivity());
        lv_multiple.setAdapter(multipleAdapter);
        lv_multiple.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is cast to MultipleAdapter.ViewHolder; toggling its checkbox and
                // then writing the new state into the map keeps the two in step.
                MultipleAdapter.ViewHolder holder = (MultipleAdapter.ViewHolder) view.getTag();
                holder.cb_multiple.toggle();
                multipleAdapter.getIsSelected().put(position, holder.cb_multiple.isChecked());
                if (holder.cb_multiple.isChecked() == true) {
                    checked++;
                } else {
                    checked--;
                }
            }
        });


        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String result = "";

                for (int i = 0; i < multipleList.size(); i++) {
                    // The map value is unboxed here, so every position from 0 to size minus 1
                    // needs an entry in the map.
                    if (multipleAdapter.getIsSelected().get(i)) //如果为选中状态
                    {
                        result += multipleList.get(i) + "、";
                    }
                }
                // Example: with items A, B and C, and A and C ticked, result is "A、C、", and
                // cutting the last character gives "A、C". With nothing ticked, the row keeps its
                // previous text.
                if (!result.equals("")) {
                    tv_equipment.setText(result.substring(0, result.length() - 1));
                    tv_equipment.setTextColor(Color.parseColor("#333333"));
                }
                popupWindow_evaluate.dismiss();
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_evaluate.dismiss();
            }
        });

        // 创建一个PopuWidow对象
        popupWindow_evaluate = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_evaluate.update();

        // 使其聚集
        popupWindow_evaluate.setTouchable(true);
        popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 获得焦点
        popupWindow_evaluate.setFocusable(true);
        // 设置背景色

        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_evaluate.setBackgroundDrawable(dw);
        popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 设置外部可点击触屏消失
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
                return false;
            }
        });
    }

    /**
     * Builds the person search popup. The list starts from the current person array. Each edit of
     * the search box either clears the list when the box is empty or posts the text as name to
     * AppUe-getModPerson, with lang=cn when Data.language is "chinese" and lang=en otherwise.
     */
    private void setPopupWindow_multiple_wb(final int id) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_name_search, null);
        ListView lv_choice = (ListView) view.findViewById(R.id.lv_search_person);
        LinearLayout ll_title_go_back = (LinearLayout) view.findViewById(R.id.ll_title_go_back);
        // The back row in the title closes the popup and clears the field.
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });
        final EditText et_search = (EditText) view.findViewById(R.id.et_person);
        List<String> search_list = new ArrayList<>(Arrays.asList(person));
        lv_choice.setAdapter(new PopSearchAdapter(getActivity(), search_list));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes both person and person_id, so the adapter must have
                // been built from those same arrays. Only the text before the first hyphen is
                // shown: "Alpha-xyz" shows Alpha. The id goes into Data.ueReportData.mod_uid for
                // submit.
                option = person[position];
                et_event_actor.setText(option.split("-")[0]);
                Data.ueReportData.mod_uid = person_id[position];
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing happens while offline. Otherwise each keystroke sends its own request,
                // and each response that arrives replaces the arrays and the list.
                if (NetUtils.isConnected(getActivity())) {
                    if (s.length() == 0) {
                        // An empty search box resets person to no entries, so the list shows
                        // nothing to pick.
                        person = new String[0];
                        List<String> person_list = new ArrayList<>(Arrays.asList(person));
                        PopSearchAdapter popSearchAdapter = new PopSearchAdapter(getActivity(), person_list);
                        lv_choice.setAdapter(popSearchAdapter);
                    } else if (s.toString().length() > 0) {
                        if (NetUtils.isConnected(getActivity())) {
                            PostUtil postUtil = new PostUtil(getContext(), new HttpCallback() {
                                @Override
                                public void onHttpSuccess(int code, String json, String msg) {
                                    JsonSafePatrolPersonData jsonData = gson.fromJson(json
                                            , JsonSafePatrolPersonData.class);
                                    // Only result 1 with non-null data changes anything; any other
                                    // response leaves the previous list showing.
                                    if (jsonData.result == 1) {
                                        if (jsonData.getData() != null) {
                                            person_id = new String[jsonData.getData().size()];
                                            person = new String[jsonData.getData().size()];
                                            for (int i = 0; i < jsonData.getData().size(); i++) {
                                                person_id[i] = jsonData.getData().get(i).getId();
                                                // Each label joins Tname, a hyphen and the ID after
                                                // Common.HideID; the click handler splits on that
                                                // hyphen.
                                                person[i] = jsonData.getData().get(i).getTname() + "-" +
                                                        Common.HideID(jsonData.getData().get(i).getIdc());
                                            }
                                            List<String> search_list = new ArrayList<>(Arrays.asList(person));
                                            //并将数据通知
                                            PopSearchAdapter popSearchAdapter = new PopSearchAdapter(getActivity()
                                                    , search_list);
                                            lv_choice.setAdapter(popSearchAdapter);
                                        }
                                    }
                                }

                                @Override
                                public void onHttpError(int code, int errorCode, String msg) {

                                }
                            });
                            HashMap<String, String> map = new HashMap<>();
                            map.put("u_id", Data.u_id);
                            map.put("pwd", Data.pwd);
                            map.put("name", s.toString());
                            if (Data.language.equals("chinese")) {
                                postUtil.Post("AppUe-getModPerson?lang=cn", map);
                            } else {
                                postUtil.Post("AppUe-getModPerson?lang=en", map);
                            }
                        } else
                            Toast.makeText(getActivity(), getResources().getString(R.string.network)
                                    , Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 创建一个PopuWidow对象
        popupWindow_evaluate = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // No touch listener is set on the root view here, so this popup closes only through the
        // back row, a pick, or the toggle in popupWindow_config_wb.
        popupWindow_evaluate.update();

        // 使其聚集
        popupWindow_evaluate.setTouchable(true);
        popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 获得焦点
        popupWindow_evaluate.setFocusable(true);
        // 设置背景色

        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_evaluate.setBackgroundDrawable(dw);
        popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    /**
     * Asks for confirmation, then removes the path at position and redraws the slots from what
     * remains. Example: with three photos, deleting index 0 leaves two, so slot one loads the
     * former second, slot two loads the former third, and slot three is cleared to the camera_add
     * background as the next empty slot.
     */
    private void deletePhoto(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.delete));
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Data.ueReportData.imagePath.remove(position);
                // With none left, slot one returns to the camera icon and slots two and three are
                // hidden.
                if (Data.ueReportData.imagePath.size() == 0) {
                    iv_camera_one.setImageDrawable(null);
                    iv_camera_one.setBackgroundResource(R.mipmap.camera);
                    iv_camera_two.setVisibility(View.GONE);
                    iv_camera_three.setVisibility(View.GONE);
                } else if (Data.ueReportData.imagePath.size() == 1) {
                    Glide.with(getContext()).load(Data.ueReportData.imagePath.get(0)).skipMemoryCache(true).into(iv_camera_one);
                    iv_camera_two.setImageDrawable(null);
                    iv_camera_three.setVisibility(View.GONE);
                    iv_camera_two.setBackgroundResource(R.mipmap.camera_add);
                } else if (Data.ueReportData.imagePath.size() == 2) {
                    Glide.with(getContext()).load(Data.ueReportData.imagePath.get(0)).skipMemoryCache(true).into(iv_camera_one);
                    Glide.with(getContext()).load(Data.ueReportData.imagePath.get(1)).skipMemoryCache(true).into(iv_camera_two);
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

    //调用拍照或相册后产生的东西
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is what lets the camera and album listeners registered in the list popup
        // fire.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that TakePictureManager receives the results of permission requests made
        // through this fragment.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //获取项目列表的PopupWindow
    private void popupWindow_p(final View v) {
        if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
            popupWindow_evaluate.dismiss();
        } else {
            // Opens the project search popup on the shared window field.
            setPopupWindow_p(v.getId());
            popupWindow_evaluate.showAtLocation(v,
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Follows the same layout and flow as the person search, but posts to AppUe-getProjectList and
     * keeps three parallel arrays: project labels, project_id and c_id.
     */
    private void setPopupWindow_p(final int id) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_name_search, null);
        ListView lv_choice = (ListView) view.findViewById(R.id.lv_search_person);

        LinearLayout ll_title_go_back = (LinearLayout) view.findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });
        final EditText et_search = (EditText) view.findViewById(R.id.et_person);
        // Starts from the current project array, which onClick emptied just before the popup
        // opened.
        List<String> search_list = new ArrayList<>(Arrays.asList(project));
        lv_choice.setAdapter(new PopSearchAdapter(getActivity(), search_list));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick shows the project name and stores the name, project_id and c_id in
                // Data.ueReportData; submit later sends city_id as Pid and c_id as Cid.
                tv_event_city.setTextColor(Color.parseColor("#333333"));
                tv_event_city.setText(project[position]);
                Data.ueReportData.city = project[position];
                Data.ueReportData.city_id = project_id[position];
                Data.ueReportData.c_id = c_id[position];
                if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
                    popupWindow_evaluate.dismiss();
                    popupWindow_evaluate = null;
                }
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (NetUtils.isConnected(getActivity())) {
                    if (s.length() == 0) {
                        project = new String[0];
                        List<String> project_list = new ArrayList<>(Arrays.asList(project));
                        PopSearchAdapter popSearchAdapter = new PopSearchAdapter(getActivity()
                                , project_list);
                        lv_choice.setAdapter(popSearchAdapter);
                    } else if (s.toString().length() > 0) {
                        if (NetUtils.isConnected(getActivity())) {
                            PostUtil postUtil = new PostUtil(getActivity(), new HttpCallback() {
                                @Override
                                public void onHttpSuccess(int code, String json, String msg) {
                                    JsonCompanyData jsonData = gson.fromJson(json, JsonCompanyData.class);
                                    if (jsonData.result == 1) {
                                        if (jsonData.getData() != null) {
                                            // All three arrays are rebuilt together from one
                                            // response, so index i stays aligned across them.
                                            project_id = new String[jsonData.getData().size()];
                                            c_id = new String[jsonData.getData().size()];
                                            project = new String[jsonData.getData().size()];
                                            for (int i = 0; i < jsonData.getData().size(); i++) {
                                                project_id[i] = jsonData.getData().get(i).getId();
                                                c_id[i] = jsonData.getData().get(i).getCid();
                                                project[i] = jsonData.getData().get(i).getName();
                                            }
                                            List<String> search_list = new ArrayList<>(Arrays.asList(project));
                                            //并将数据通知
                                            PopSearchAdapter popSearchAdapter = new PopSearchAdapter(getActivity()
                                                    , search_list);
                                            lv_choice.setAdapter(popSearchAdapter);
                                        }
                                    }
                                }

                                @Override
                                public void onHttpError(int code, int errorCode, String msg) {

                                }
                            });
                            HashMap<String, String> map = new HashMap<>();
                            map.put("u_id", Data.u_id);
                            map.put("pwd", Data.pwd);
                            map.put("name", s.toString());
                            if (Data.language.equals("chinese")) {
                                postUtil.Post("AppUe-getProjectList?lang=cn", map);
                            } else {
                                postUtil.Post("AppUe-getProjectList?lang=en", map);
                            }
                        } else
                            Toast.makeText(getActivity(), getResources().getString(R.string.network)
                                    , Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 创建一个PopuWidow对象
        popupWindow_evaluate = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_evaluate.update();

        // 使其聚集
        popupWindow_evaluate.setTouchable(true);
        popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 获得焦点
        popupWindow_evaluate.setFocusable(true);
        // 设置背景色

        ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
        popupWindow_evaluate.setBackgroundDrawable(dw);
        popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onHttpSuccess(int code, String json, String msg) {
        Gson gson = new Gson();
        JsonNormalData data = gson.fromJson(json, JsonNormalData.class);
        if (data.result == 1) {
            Toast.makeText(getContext(), R.string.bgcg, Toast.LENGTH_SHORT).show();
            if (Data.position != null) {//如果是从未处理界面跳转则需要删除该条数据
                // The loop finds the entry equal to the one at Data.position and deletes it
                // through iter.remove, which allows removal during iteration without a
                // ConcurrentModificationException.
                for (Iterator<JsonSaveData> iter = Data.saveDataList.saveDataList.iterator();
                     iter.hasNext(); ) {
                    JsonSaveData thisData = iter.next();
                    if (thisData.equals(Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)))) {
                        iter.remove();
                        break;
                    }
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("saveDataList", gson.toJson(Data.saveDataList));
                editor.apply();
            }
            getActivity().onBackPressed();
        } else Toast.makeText(getContext(), R.string.bgsb, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHttpError(int code, int errorCode, String msg) {

    }
}
