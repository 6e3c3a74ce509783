/*
 * Collects the project-information step of a maintenance meeting form: which project, team leader,
 * address, work status and, for a stopped job, a stop description with up to three photos. Every
 * choice is written straight into the shared static holder Data.projectData, which later steps,
 * the draft list and the upload all read. onViewCreated runs initUI, initEvent and initData in
 * order, and initData either restores a saved draft chosen by the activity's "position" extra or
 * fetches the project list and question set from the server. A stop status replaces the Next
 * button with Save and Submit buttons. Submit validates with getSubmit, then posts with submit;
 * Next posts a ThreeEvent so the host moves to the following step. Several parallel String arrays
 * hold one column per project, and their *_copy twins follow whatever the search popup currently
 * lists.
 */
package com.example.xunda.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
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
import com.example.xunda.activity.ClassMeetingWBActivity;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.MapViewActivity;
import com.example.xunda.activity.NoTreatmentActivity;
import com.example.xunda.adapter.PopSearchAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.info.ThreeEvent;
import com.example.xunda.model.JsonPatrolQuestionData;
import com.example.xunda.model.JsonProjectClasser;
import com.example.xunda.model.JsonProjectDevice;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.model.JsonWBData;
import com.example.xunda.model.JsonWBList;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.uitls.TakePictureManager;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Handles every click through onClick, switching on the view id. It keeps no form state of its own
 * beyond the view references and lookup arrays; the form values live in Data.projectData.
 */
public class ProjectInfoWBFragment extends Fragment implements View.OnClickListener {

	/**
	 * 所有控件区域
	 */
	private TextView tv_wb_campany;// 公司
	private TextView tv_wb_area;// 区域
	private TextView tv_wb_manager;// 工程负责人
	private TextView tv_wb_build_address;// 建筑地址
	private TextView tv_wb_num;// 项目名称
	private TextView tv_wb_build_user;// 建筑用户
	private TextView tv_wb_type;// 电梯类型
	private TextView tv_wb_fixnum;// 维保次数
	private TextView tv_team_leader;// 负责班组长
	private TextView tv_wb_time;// 开始维保时间
	private TextView tv_wb_person;// 维保人员
	private TextView tv_wb_idc;// 身份证
	private TextView tv_wb_status;// 项目状态
	/**
	 * The three photo slots map by position to indexes 0, 1 and 2 of stopPhoto; a later slot is
	 * made visible only once the one before it holds a photo.
	 */
	private ImageView iv_nogo_one,iv_nogo_two,iv_nogo_three;//照片框框
	/**
	 * Each edit is copied into the stop-event field of Data.projectData by the watcher set in
	 * initEvent.
	 */
	private EditText et_stop_ev;//电梯停运事件

	/**
	 * Shown and hidden together with ll_nogo_show and ll_change_submit whenever the status text
	 * changes.
	 */
	private View v_line2;
	/**
	 * Visible only for a non-stop status; a stop status hides it and shows the save/submit row
	 * instead.
	 */
	private Button btn_next;// 下一步按钮
	private Button btn_conservation;//保存按钮
	private Button btn_submit;//提交按钮
	private LinearLayout ll_wb_num;// 项目名称点击事件
	private LinearLayout ll_wb_build_address;//地址
	private LinearLayout ll_team_leader;//负责班组长
	private LinearLayout ll_wb_status;//项目状态
	/**
	 * Container for the stop description and photos, visible only for a stop status.
	 */
	private LinearLayout ll_nogo_show;
	/**
	 * Row holding btn_conservation and btn_submit, visible only for a stop status.
	 */
	private LinearLayout ll_change_submit;
	
	/**
	 * 弹出窗口、各种管理类
	 */
	private PopupWindow popupWindow;// 弹窗
	/**
	 * Camera/album choice popup, rebuilt for each slot tap so that its item listener knows which
	 * ImageView to fill.
	 */
	private PopupWindow popupWindow_photo;//弹出相机窗口
	/**
	 * Shared popup for picking the team leader or the work status; its list content depends on
	 * which row opened it.
	 */
	private PopupWindow popupWindow_evaluate;// 班组长、项目状态弹窗
	private Gson gson;
	/**
	 * Needs the fragment's permission and activity results passed on to it, which
	 * onRequestPermissionsResult and onActivityResult do.
	 */
	private TakePictureManager pictureManager;// 相机管理

	/**
	 * 集合、数组
	 */
	private ArrayList<JsonProjectDevice> dev_list;//设备列表
	/**
	 * The four lists below are parallel: index k in each describes dev_list element k, and all
	 * four are handed to Data.projectData together.
	 */
	private ArrayList<String> devNoList;//电梯id集合
	private ArrayList<String> floorList;//楼层集合
	private ArrayList<String> stopList;//停靠站集合
	private ArrayList<String> tyList;//梯类型集合
	/**
	 * Project list from the server or from the restored draft; the lookup arrays below are built
	 * from it index by index.
	 */
	private ArrayList<JsonWBList> wbLists;// 维保list
	/**
	 * Team members of the chosen project, found by id in wbLists; it stays null until a project is
	 * picked, and the leader popup then shows an empty list.
	 */
	private ArrayList<JsonProjectClasser> team_list;//组员列表
	
	
	/**
	 * Used only when no draft list exists yet; it then becomes the backing list of a new
	 * Data.saveDataList.
	 */
	private List<JsonSaveData> saveDataList = new ArrayList<JsonSaveData>();//保存数据列表
	/**
	 * Draft record filled and appended when the Save button is pressed for a new record.
	 */
	private JsonSaveData saveData=new JsonSaveData();//保存数据
	
	/**
	 * ***************数据数组****************
	 */
	private int[] work_array;
	/**
	 * The *_copy fields point either at the full arrays or at filtered arrays built while
	 * searching, so a list position in the search popup always indexes the matching project data.
	 */
	private int[] work_copy;
	/**
	 * Options of the evaluate popup now on screen; its item click reads the chosen text from this
	 * array by position.
	 */
	private String[] wb_array;
	private String[] name_array;// 维保项目列表数组
	private String[] name_id_array;// item-id
	private String[] address_array;// 地址
	private String[] manager_array;// 负责人
	private String[] type_array;// 类型
	private String[] num_array;// 编号
	private String[] user_array;// 用户
	private String[] name_copy;// 维保项目列表list
	private String[] name_id_copy;// item-id
	private String[] address_copy;// 地址
	private String[] manager_copy;// 负责人
	private String[] type_copy;// 类型
	private String[] num_copy;// 编号
	private String[] user_copy;// 用户
	
	/**
	 * *****************数据**********************
	 */
	private String language;// 语言
	/**
	 * Id of the chosen leader, set by matching the chosen name in team_list and cleared when
	 * another project is picked.
	 */
	private String leader_id;//负责班组长Id
	/**
	 * The "UserInfo" preferences, holding the language, staff info and the serialized draft list.
	 */
	private SharedPreferences sp;// 数据

	
	

	/**************************************************************************/

	// 删除图片
	private void deletePhoto(final int i, final int type) {

		// Asks for confirmation before deleting photo i. Once confirmed, the entry is removed from
		// stopPhoto and the slots are redrawn from the shorter list, so later photos shift left.
		// Example: with three photos, deleting index 0 leaves two; slot one then shows the old
		// second photo, slot two the old third, and slot three becomes an empty add frame.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.delete));
		builder.setTitle(R.string.Notes);
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// onClick passes 2 as the type in all three of its calls, so this branch
						// is the one that runs from this screen.
						if (type != 1) {
							ArrayList<String> str = Data.projectData.getWbData()
									.getData().stopPhoto;
							str.remove(i);
							// No photos left: slot one returns to the camera background, and the
							// later slots are hidden so that the user has to fill slot one first.
							if (str.size() == 0) {
								iv_nogo_one.setImageDrawable(null);
								iv_nogo_one
										.setBackgroundResource(R.mipmap.camera);
								iv_nogo_two.setVisibility(View.GONE);
								iv_nogo_three.setVisibility(View.GONE);
							} else if (str.size() == 1) {
								Glide.with(getActivity())
										.load(str.get(0)).skipMemoryCache(true)
										.into(iv_nogo_one);
								// The drawable is cleared first so that the add-photo background
								// shows through in place of the old image.
								iv_nogo_two.setImageDrawable(null);
								iv_nogo_three.setVisibility(View.GONE);
								iv_nogo_two
										.setBackgroundResource(R.mipmap.camera_add);
							} else if (str.size() == 2) {
								Glide.with(getActivity())
										.load(str.get(0)).skipMemoryCache(true)
										.into(iv_nogo_one);
								Glide.with(getActivity())
										.load(str.get(1)).skipMemoryCache(true)
										.into(iv_nogo_two);
								iv_nogo_three.setImageDrawable(null);
								iv_nogo_three
										.setBackgroundResource(R.mipmap.camera_add);
							}
						} 

					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();

	}


	// 获取问题
	private void getQuestions() {
		// Requests the patrol question set with the stored credentials and language. A failed
		// request is ignored silently, and a result other than 1 shows the server message.
		GetUtil getUtil = new GetUtil(getActivity(), new HttpCallback() {
			
			@Override
			public void onHttpSuccess(int paramInt, String paramT,
					String paramString) {
				// On success, the question list, its id and its count are stored globally for
				// later steps. The count is the number of items in all groups, since the uploads
				// compare it with an item index.
				JsonPatrolQuestionData obj=gson.fromJson(paramT, JsonPatrolQuestionData.class);
				if(obj.result==1){
					Data.projectData.setQuestionList(obj.getData().Question);
					Data.projectData.setQuestion_id(obj.getData().Id);
					int count = 0;
					for (int i = 0; i < obj.getData().Question.size(); i++) {
						for (int j = 0; j < obj.getData().Question.get(i).Sub.size(); j++) {
							count += obj.getData().Question.get(i).Sub.get(j).Item.size();
						}
					}
					Data.projectData.setQuestion_count(count);
				}else{
					Toast.makeText(getActivity(), obj.msg, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onHttpError(int paramInt1, int paramInt2,
					String paramString) {
				
			}
		});
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("u_id", Data.u_id);
		map.put("pwd", Data.pwd);
		// language is never null here because onViewCreated reads it with an empty-string default.
		if (language.equals("chinese")) {
			map.put("lang", "cn");
		} else {
			map.put("lang", "en");
		}
		// The response is handled later on the callback, so the question data may arrive before or
		// after the project list requested alongside it.
		getUtil.Get("AppMtg-getQuestion", map);
	}
	
	// 请求维保项目数据
	private void requestData() {
		// Requests the list of projects the user can maintain. On result 1 it replaces the whole
		// wbData in Data.projectData, then copies the time and status already shown on screen back
		// into the new object, so initData must set those views before calling this.
		GetUtil getUtil = new GetUtil(getActivity(), new HttpCallback() {
			
			@Override
			public void onHttpSuccess(int paramInt, String paramT,
					String paramString) {
				JsonWBData wb_data = new JsonWBData();
				wb_data = gson.fromJson(paramT, JsonWBData.class);
				if(wb_data.result==1){
					// Any values held in the previous wbData are dropped here; only the date and
					// status text are restored from the views.
					Data.projectData.setWbData(wb_data);
					tv_wb_area.setText(Data.projectData.getWbData().getData()
							.getArea());// 区域
					tv_wb_campany.setText(Data.projectData.getWbData().getData()
							.getCompany());// 公司
					Data.projectData
							.getWbData()
							.getData()
							.setProjectTime(
									tv_wb_time.getText().toString());
					Data.projectData.getWbData().getData().setProjectIsChanged(true);
					// A null list means no projects; the arrays then stay null, and the project
					// row in onClick shows the same toast instead of opening the search.
					if (Data.projectData.getWbData().getData().getList() != null) {
						wbLists = Data.projectData.getWbData().getData()
								.getList();
						// All eight arrays have the same length, so an index taken from any one of
						// them is valid for all of them.
						name_array = new String[wbLists.size()];
						name_id_array = new String[wbLists.size()];
						address_array = new String[wbLists.size()];
						manager_array = new String[wbLists.size()];
						user_array = new String[wbLists.size()];
						type_array = new String[wbLists.size()];
						num_array = new String[wbLists.size()];
						work_array = new int[wbLists.size()];
						for (int i = 0; i < wbLists.size(); i++) {
							name_array[i] = wbLists.get(i).getBulid_name();
							name_id_array[i] = wbLists.get(i).getId();
							address_array[i] = wbLists.get(i)
									.getBulid_address();
							manager_array[i] = wbLists.get(i)
									.getProject_manage();
							work_array[i] = wbLists.get(i).getHas_work();
							user_array[i] = wbLists.get(i).getBulid_company();
							type_array[i] = wbLists.get(i).getFix_ty();
							num_array[i] = wbLists.get(i).getFix_num();
						}
						// The copies point at the same arrays rather than duplicates; search later
						// swaps them to filtered arrays and resets them here.
						name_copy = name_array;
						name_id_copy = name_id_array;
						address_copy = address_array;
						manager_copy = manager_array;
						type_copy = type_array;
						num_copy = num_array;
						user_copy = user_array;
						work_copy = work_array;
					}else {
						Toast.makeText(getActivity(),getResources().getString(R.string.project_),
								Toast.LENGTH_SHORT).show();
					}
					Data.projectData
							.getWbData()
							.getData()
							.setProjectStatus(
									tv_wb_status.getText().toString());
				}
			}
			
			@Override
			public void onHttpError(int paramInt1, int paramInt2,
					String paramString) {
				
			}
		});
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("u_id", Data.u_id);
		map.put("pwd", Data.pwd);
		if (language.equals("chinese")) {
			map.put("lang", "cn");
		} else {
			map.put("lang", "en");
		}
		getUtil.Get("AppMtg-getModProject", map);
	}
	

	// 提交数据
	private void submit() {

		// Posts the stop report for the chosen project. On result 1, a restored draft
		// (Data.position set) is removed from the saved list, the list is written back to
		// preferences and the main screen opens; on failure, the server message or the HTTP error
		// text is shown.
		PostUtil postUtil = new PostUtil(getActivity(), new HttpCallback() {

			@Override
			public void onHttpSuccess(int paramInt, String paramT,
					String paramString) {
				JsonSubmitData jsonSubmitData = new JsonSubmitData();
				jsonSubmitData = gson.fromJson(paramT, JsonSubmitData.class);
				if (jsonSubmitData.result == 1) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.tjcg), Toast.LENGTH_SHORT).show();
					if (Data.position != null) {
						// Walks the list and removes the first record equal to the entry at the
						// draft's position, then stops. Using the iterator's own remove keeps the
						// iteration from failing with a concurrent modification error.
						Iterator<JsonSaveData> selfIt = Data.saveDataList.saveDataList
								.iterator();
						while (selfIt.hasNext()) {
							JsonSaveData record = selfIt.next();
							if (record
									.equals(Data.saveDataList.saveDataList
											.get(Integer
													.parseInt(Data.position)))) {
								selfIt.remove(); // 必须使用迭代器内置的remove方法进行删除
								break;
							}
						}
						// Writes the shortened list back under the same key that onViewCreated
						// reads drafts from.
						SharedPreferences.Editor sp_edit = sp.edit();
						sp_edit.putString("saveDataList",
								gson.toJson(Data.saveDataList));
						sp_edit.apply();
					}

					Intent intent = new Intent(getActivity(),
							MainActivityAZ.class);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), jsonSubmitData.msg,
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onHttpError(int paramInt1, int paramInt2,
					String paramString) {

				Toast.makeText(getActivity(), paramString,
						Toast.LENGTH_SHORT).show();
			}
		});
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("u_id", Data.u_id);
		map.put("pwd", Data.pwd);
		// addtime is today's date on the device, not the date shown in tv_wb_time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = format.format(new Date());
		map.put("addtime", date);
		map.put("pid", Data.projectData.getWbData().getData().getProjectId());
		// Status 0 is sent when the status text is "停工" or "NO GO", and 1 for any other status,
		// including null.
		if ("停工".equals(Data.projectData.getWbData().getData().getProjectStatus())||"NO GO".equals(Data.projectData.getWbData().getData().getProjectStatus())) {
			map.put("status", "0");
		}else {
			map.put("status", "1");
		}
		map.put("table_id", "0");
		map.put("address", Data.projectData.getWbData().getData().getProjectAddress());
		map.put("nogo_content", Data.projectData.getWbData().getData().getStopEv());
		map.put("lat_lng", Data.projectData.getWbData().getData().getLatlng());
		// Each photo goes as its own field, numbered from 1. For example, two photos produce
		// nogo_pic_1 and nogo_pic_2, each holding the Base64 that Common.getBase64FromUrl builds
		// from the stored URI string.
		if (Data.projectData.getWbData().getData().stopPhoto.size()>0) {
			for (int i = 0; i < Data.projectData.getWbData().getData().stopPhoto.size(); i++) {
				ArrayList<String> list=Data.projectData.getWbData().getData().stopPhoto;
				map.put("nogo_pic_"+(i+1),
						Common.getBase64FromUrl(list.get(i)));
			}
			
		}
		postUtil.Post("AppMtg-upModMtg", map);

	}
	
	

	// 检查是否完全上传
	private Boolean getSubmit() {
		
		// Checks the required fields in a fixed order and shows a toast for the first one missing:
		// project id, then leader id, then address. Only when the status equals the second entry
		// of the work_state array does it also need at least one photo or a non-null stop text.
		final String stop[]= getActivity().getResources().getStringArray(R.array.work_state);
		
		if (Data.projectData.getWbData().getData().getProjectId() == null) {
			Toast.makeText(getActivity(), getResources().getString(R.string.choice_name),
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (Data.projectData.getWbData().getData().getTeamLeaderId() == null) {
			Toast.makeText(getActivity(), getResources().getString(R.string.choice_leader),
					Toast.LENGTH_SHORT).show();
			return false;
		}else if (Data.projectData.getWbData().getData()
				.getProjectAddress() == null) {
			Toast.makeText(getActivity(), getResources().getString(R.string.address_),
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (Data.projectData.getWbData().getData()
				.getProjectStatus().equals(stop[1])) {
			// Only a null stop text counts as missing; after any edit the text watcher stores the
			// field's content, which is non-null even when empty.
			if (Data.projectData.getWbData().getData().stopPhoto.size() == 0&&Data.projectData.getWbData().getData().getStopEv()==null) {
				Toast.makeText(getActivity(), getResources().getString(R.string.upload),
						Toast.LENGTH_SHORT).show();
				return false;
			}else {
				return true;
			}
			
		}else {

			return true;
		
		}

	}
	
	
	

	// 显示或关闭popupwindow
	private void popupWindowAdapter_config(final ImageView iv_id) {
		// Toggles the photo-source popup: a second tap dismisses it, and otherwise a new one is
		// built for this slot's id and shown at the bottom of the screen.
		if (popupWindow_photo != null && popupWindow_photo.isShowing()) {
			popupWindow_photo.dismiss();
			return;
		} else {
			initPopupWindow(iv_id.getId());
			// 在底部弹出PopupWindow
			popupWindow_photo.showAtLocation(iv_id, Gravity.BOTTOM,
					0, 0);
		}
	}

	// 显示或关闭popupwindow
	private void popupWindowAdapter_patrolObserve_config(View v,LinearLayout ll) {
		// Same toggle for the leader/status popup, built again each time from the id of the tapped
		// row.
		if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
			popupWindow_evaluate.dismiss();
			return;
		} else {
			setPopupWindow_evaluate(v.getId());
			// 在底部弹出PopupWindow
			popupWindow_evaluate.showAtLocation(ll, Gravity.BOTTOM,
					0, 0);
		}
	}

	// 显示或关闭popupwindow
	private void popupWindow_config(View v) {
		// Same toggle for the project search popup; a new popup starts from the full project list.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		} else {
			setPopupWindow_multiple(v.getId());
			// 在底部弹出PopupWindow
			popupWindow.showAtLocation(v, Gravity.BOTTOM,
					0, 0);
		}
	}

	// 实例化控件
	private void initUI(View v) {
		// Binds every view used by the other methods, so it has to run before initEvent and
		// initData.
		btn_next = (Button) v.findViewById(R.id.btn_next);
		tv_wb_campany = (TextView) v.findViewById(R.id.tv_wb_campany);
		tv_wb_area = (TextView) v.findViewById(R.id.tv_wb_area);
		tv_wb_num = (TextView) v.findViewById(R.id.tv_wb_num);
		tv_wb_type = (TextView) v.findViewById(R.id.tv_wb_type);
		tv_wb_fixnum = (TextView) v.findViewById(R.id.tv_wb_fixnum);
		tv_wb_manager = (TextView) v.findViewById(R.id.tv_wb_manager);
		tv_team_leader=(TextView) v.findViewById(R.id.tv_team_leader);
		tv_wb_build_address = (TextView) v
				.findViewById(R.id.tv_wb_build_address);
		tv_wb_time = (TextView) v.findViewById(R.id.tv_wb_time);
		tv_wb_person = (TextView) v.findViewById(R.id.tv_wb_person);
		tv_wb_idc = (TextView) v.findViewById(R.id.tv_wb_idc);
		tv_wb_status = (TextView) v.findViewById(R.id.tv_wb_status);
		tv_wb_build_user = (TextView) v.findViewById(R.id.tv_wb_build_user);
		ll_wb_num = (LinearLayout) v.findViewById(R.id.ll_wb_num);
		LinearLayout ll_permission = (LinearLayout) v
				.findViewById(R.id.ll_web_type);
		ll_wb_build_address = (LinearLayout) v
				.findViewById(R.id.ll_wb_build_address);
		ll_team_leader=(LinearLayout) v.findViewById(R.id.ll_team_leader);
		ll_wb_status=(LinearLayout) v.findViewById(R.id.ll_wb_status);
		ll_nogo_show=(LinearLayout) v.findViewById(R.id.ll_nogo_show);
		ll_change_submit=(LinearLayout) v.findViewById(R.id.ll_change_submit);
		v_line2=v.findViewById(R.id.v_line2);
		btn_conservation=(Button) v.findViewById(R.id.btn_conservation);
		btn_submit=(Button) v.findViewById(R.id.btn_submit);
		iv_nogo_one=(ImageView) v.findViewById(R.id.iv_nogo_one);
		iv_nogo_two=(ImageView) v.findViewById(R.id.iv_nogo_two);
		iv_nogo_three=(ImageView) v.findViewById(R.id.iv_nogo_three);
		
		et_stop_ev=(EditText) v.findViewById(R.id.et_stop_ev);
		
		
		
	}

	// 初始化一些控件信息，如用户信息等
	private void initData() {
		// Shows today's date, the staff name and the ID number as formatted by Common.HideID, then
		// fills the rest of the form. A restored draft is filled from Data.projectData; a new
		// record starts network requests, or shows a toast when offline.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = format.format(new Date());
		tv_wb_time.setText(date);
		tv_wb_person.setText(Data.staffInfo.Tname);
		tv_wb_idc.setText(Common.HideID(Data.staffInfo.Idc));

		// Data.position is set only when onViewCreated loaded a draft, so this branch restores the
		// draft without calling the server.
		if (Data.position != null) {
			JsonWBData wbData = Data.projectData.getWbData();
			// The draft's project time is replaced by today's date from the view just filled.
			Data.projectData.getWbData().getData()
					.setProjectTime(tv_wb_time.getText().toString());
			
			tv_wb_area.setText(wbData.getData().getArea());// 区域
			tv_wb_campany.setText(wbData.getData().getCompany());// 公司
			tv_wb_status.setText(Data.projectData.getWbData().getData()
					.getProjectStatus());//项目状态
			et_stop_ev.setText(Data.projectData.getWbData().getData().getStopEv());
			// The same visibility rule is used in the status picker: a stop status hides Next and
			// shows the submit row, photo area and divider.
			if ("停工".equals(tv_wb_status.getText().toString())||"NO GO".equals(tv_wb_status.getText().toString())) {
				btn_next.setVisibility(View.GONE);
				ll_change_submit.setVisibility(View.VISIBLE);
				ll_nogo_show.setVisibility(View.VISIBLE);
				v_line2.setVisibility(View.VISIBLE);
			}else {
				btn_next.setVisibility(View.VISIBLE);
				ll_change_submit.setVisibility(View.GONE);
				ll_nogo_show.setVisibility(View.GONE);
				v_line2.setVisibility(View.GONE);
			}
			// Fills as many slots as the draft has photos. With zero photos the layout's default
			// frames are left unchanged.
			if (Data.projectData.getWbData().getData().stopPhoto.size() == 1) {
				ArrayList<String> photo = Data.projectData.getWbData()
						.getData().stopPhoto;
				Glide.with(getActivity())
						.load(photo.get(0)).skipMemoryCache(true)
						.into(iv_nogo_one);
				iv_nogo_two.setVisibility(View.VISIBLE);
				iv_nogo_two.setBackgroundResource(R.mipmap.camera_add);
				iv_nogo_three.setVisibility(View.GONE);
			} else if (Data.projectData.getWbData().getData().stopPhoto.size() == 2) {
				ArrayList<String> photo = Data.projectData.getWbData()
						.getData().stopPhoto;
				Glide.with(getActivity())
						.load(photo.get(0)).skipMemoryCache(true)
						.into(iv_nogo_one);
				iv_nogo_two.setVisibility(View.VISIBLE);
				Glide.with(getActivity())
						.load(photo.get(1)).skipMemoryCache(true)
						.into(iv_nogo_two);
				iv_nogo_three.setVisibility(View.VISIBLE);
			}  else if (Data.projectData.getWbData().getData().stopPhoto.size() == 3) {
				ArrayList<String> photo = Data.projectData.getWbData()
						.getData().stopPhoto;
				Glide.with(getActivity())
						.load(photo.get(0)).skipMemoryCache(true)
						.into(iv_nogo_one);
				iv_nogo_two.setVisibility(View.VISIBLE);
				Glide.with(getActivity())
						.load(photo.get(1)).skipMemoryCache(true)
						.into(iv_nogo_two);
				iv_nogo_three.setVisibility(View.VISIBLE);
				Glide.with(getActivity())
						.load(photo.get(2)).skipMemoryCache(true)
						.into(iv_nogo_three);
			}
			if (Data.projectData.getWbData().getData().getList() != null) {
				wbLists = Data.projectData.getWbData().getData().getList();
				// The saved project id is matched against the freshly stored list to refill the
				// name, user, manager, count and type fields. A draft without a project id
				// matches nothing.
				for (int j = 0; j < wbLists.size(); j++) {
					if (Data.projectData.getWbData().getData().getProjectId() != null
							&& Data.projectData.getWbData().getData().getProjectId()
							.equals(wbLists.get(j).getId())) {
						Data.projectData.getWbData().getData()
						.setProjectName(wbLists.get(j).getBulid_name());
						tv_wb_num.setText(wbLists.get(j).getBulid_name());// 项目名称
						tv_team_leader.setText(Data.projectData.getWbData().getData().getTeam_Leader());//组队
						tv_wb_build_user.setText(wbLists.get(j)
								.getBulid_company());// 用户
						tv_wb_manager.setText(wbLists.get(j)
								.getProject_manage());// 负责人
						tv_wb_fixnum.setText(wbLists.get(j).getFix_num());// 维保次数
						Data.projectData.getWbData().getData()
								.setHas_work(wbLists.get(j).getHas_work());
						// fix_ty values "1", "2" and "3" select entries 0, 1 and 2 of the dtlx
						// array; any other value leaves the type text as it was.
						String[] array = getActivity().getResources().getStringArray(
								R.array.dtlx);
						if ("1".equals(wbLists.get(j).getFix_ty())) {
							tv_wb_type.setText((array[0]));
						} else if ("2".equals(wbLists.get(j).getFix_ty())) {
							tv_wb_type.setText((array[1]));
						} else if ("3".equals(wbLists.get(j).getFix_ty())) {
							tv_wb_type.setText((array[2]));
						}
					}
				}
			} 
			// Copies the displayed status back, which also turns a null stored status into the
			// view's text.
			Data.projectData.getWbData().getData()
					.setProjectStatus(tv_wb_status.getText().toString());
			tv_wb_build_address.setText(Data.projectData.getWbData().getData()
					.getProjectAddress());// 建筑地址
		} else {
			// Both requests start together and finish in any order; neither depends on the other's
			// result.
			if (NetUtils.isConnected(getActivity())) {
				requestData();
				getQuestions();
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.network),
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	// 添加点击事件
	private void initEvent() {
		// All taps go to this fragment's onClick, which tells the sources apart by view id.
		btn_next.setOnClickListener(this);
		ll_wb_num.setOnClickListener(this);
		ll_wb_status.setOnClickListener(this);
		ll_wb_build_address.setOnClickListener(this);
		ll_team_leader.setOnClickListener(this);
		iv_nogo_one.setOnClickListener(this);
		iv_nogo_two.setOnClickListener(this);
		iv_nogo_three.setOnClickListener(this);
		btn_conservation.setOnClickListener(this);
		btn_submit.setOnClickListener(this);//提交
		
		// Only afterTextChanged does any work, keeping the stop text in Data.projectData in step
		// with each keystroke; that value is what submit sends as nogo_content.
		et_stop_ev.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Data.projectData.getWbData().getData().setStopEv(s.toString());
			}
		});

	}

	// 设置负责班组长、项目状态选择popupwindow
	private void setPopupWindow_evaluate(final int id) {

		// Builds the choice popup for either the leader row or the status row, with the same
		// layout for both. The id captured here decides both which options are listed and what a
		// tap on an option updates.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow_choice_item_two, null);

		// 设置按钮的点击事件
		ListView lv_choice = (ListView) view.findViewById(R.id.lv_choice);
		switch (id) {
		case R.id.ll_team_leader:
			// Leader names come from team_list in list order, so the list position of a name
			// matches its team_list index.
			if (team_list!=null) {
				String[] array1 = new String[team_list.size()];
				for (int i = 0; i < team_list.size(); i++) {
					array1[i]=team_list.get(i).getTname();
				}
				wb_array = array1;
			}else {
				wb_array = new String[] {};
			}
			break;
		case R.id.ll_wb_status:
			// Status options come from the same work_state array that getSubmit compares against.
			wb_array = getResources().getStringArray(
					R.array.work_state);
			break;
		default:
			break;
		}
		PopupWindowAdapter adapter = new PopupWindowAdapter(
				getActivity(), wb_array);
		lv_choice.setAdapter(adapter);
		lv_choice
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						switch (id) {

						case R.id.ll_team_leader:
							tv_team_leader.setText(wb_array[position]);
							Data.projectData.getWbData().getData().setTeam_Leader(wb_array[position]);
							// The leader is looked up again by name rather than by position. If
							// two members share a name, each match overwrites the last, so the
							// last one found wins.
							for (int i = 0; i < team_list.size(); i++) {
								if (tv_team_leader.getText().toString().equals(team_list.get(i).getTname())) {
									leader_id=team_list.get(i).getId();
									Data.projectData.getWbData().getData().setTeamLeaderId(leader_id);
									dev_list=team_list.get(i).getDev();
									devNoList=new ArrayList<String>();
									floorList=new ArrayList<String>();
									stopList=new ArrayList<String>();
									tyList=new ArrayList<String>();
									// Devices are split into four parallel lists; a leader with no
									// devices still gets four empty lists, which replace the
									// previous leader's.
									if (dev_list!=null) {
										for (int k = 0; k < dev_list.size(); k++) {
											devNoList.add(dev_list.get(k).getNo());
											floorList.add(dev_list.get(k).getFloor());
											stopList.add(dev_list.get(k).getStation());
											tyList.add(dev_list.get(k).getLadder_ty());
										}
									}
									
									// The same devNoList instance is passed to both device-id
									// setters.
									Data.projectData.getWbData().getData().setDeviceId(devNoList);
									Data.projectData.getWbData().getData().setAllDeviceId(devNoList);
									Data.projectData.getWbData().getData().setProjectFloor(floorList);
									Data.projectData.getWbData().getData().setProjectStop(stopList);
									Data.projectData.getWbData().getData().setProject_ty(tyList);
								}
							}
							break;

						case R.id.ll_wb_status:
							tv_wb_status.setText(wb_array[position]);
							Data.projectData
									.getWbData()
									.getData()
									.setProjectStatus(
											tv_wb_status.getText().toString());
							// Changing the status switches the bottom controls at once, using the
							// same rule as initData.
							if ("停工".equals(tv_wb_status.getText().toString())||"NO GO".equals(tv_wb_status.getText().toString())) {
								btn_next.setVisibility(View.GONE);
								ll_change_submit.setVisibility(View.VISIBLE);
								ll_nogo_show.setVisibility(View.VISIBLE);
								v_line2.setVisibility(View.VISIBLE);
							}else {
								btn_next.setVisibility(View.VISIBLE);
								ll_change_submit.setVisibility(View.GONE);
								ll_nogo_show.setVisibility(View.GONE);
								v_line2.setVisibility(View.GONE);
							}
							break;
						default:
							break;
						}
						popupWindow_evaluate.dismiss();

					}
				});
		// The popup fills the screen; being focusable and having a background drawable lets the
		// back key and outside touches close it.
		popupWindow_evaluate = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow_evaluate.update();
		// 可触摸
		popupWindow_evaluate.setTouchable(true);
		popupWindow_evaluate.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// 失去焦点，点击屏幕，弹出窗消失
		popupWindow_evaluate.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
		// 使弹窗在返回键被点击的时候能消除
		popupWindow_evaluate.setBackgroundDrawable(dw);
		popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A touch on the dimmed backdrop dismisses the popup and drops the reference, so the next
		// tap on the row builds a new one.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow_evaluate != null
						&& popupWindow_evaluate.isShowing()) {
					popupWindow_evaluate.dismiss();

					popupWindow_evaluate = null;
				}
				return false;
			}
		});
	}

	// 设置维保项目搜索popupwindow
	private void setPopupWindow_multiple(int id) {
		// Builds the project search popup: a text field filters the project names, and a tap on a
		// result fills the project fields and clears leader and device data left from an earlier
		// choice.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow_search_real, null);
		final ListView lv_multiple = (ListView) view
				.findViewById(R.id.lv_multiple);
		final AutoCompleteTextView searchEdit = (AutoCompleteTextView) view
				.findViewById(R.id.et_project_search);
		
		// The full name list stays fixed for the life of this popup, so filter index i always
		// refers to index i of the full *_array columns.
		final List<String> stringListlist  = new ArrayList<String>(Arrays.asList(name_array));
		final PopSearchAdapter	adapter_new = new PopSearchAdapter(getActivity(), stringListlist);
		lv_multiple.setAdapter(adapter_new);
		lv_multiple
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position indexes the *_copy arrays, which line up with the list on
						// screen. Example: with names A1, B2, A3 and the filter "A", the copies
						// hold entries 0 and 2, so tapping position 1 picks the project at full
						// index 2.
						tv_wb_num.setText(name_copy[position]);
						tv_wb_build_address.setText(address_copy[position]);
						tv_wb_manager.setText(manager_copy[position]);
						tv_wb_fixnum.setText(num_copy[position]);
						tv_wb_build_user.setText(user_copy[position]);
						String[] arry = getActivity().getResources().getStringArray(
								R.array.dtlx);
						// Maps fix_ty to a display name with the same "1"/"2"/"3" rule as
						// initData.
						if ("1".equals(type_copy[position])) {
							tv_wb_type.setText(arry[0]);
						} else if ("2".equals(type_copy[position])) {
							tv_wb_type.setText(arry[1]);
						} else if ("3".equals(type_copy[position])) {
							tv_wb_type.setText(arry[2]);
						}
						Data.projectData
							.getWbData()
							.getData()
							.setProjectName(
									tv_wb_num.getText().toString());
						Data.projectData
								.getWbData()
								.getData()
								.setProjectNum(
										tv_wb_num.getText().toString());
						Data.projectData.getWbData().getData()
								.setProject_type(tv_wb_type.getText().toString());
						Data.projectData.getWbData().getData()
								.setProjectId(name_id_copy[position]);
						Data.projectData
								.getWbData()
								.getData()
								.setProjectAddress(
										tv_wb_build_address.getText()
												.toString());
						Data.projectData.getWbData().getData()
								.setProject_manager(tv_wb_manager.getText().toString());
						Data.projectData.getWbData().getData()
								.setHas_work(work_copy[position]);
						//找到所选维保项目下的组队列表
						for (int j = 0; j < wbLists.size(); j++) {
							if (name_id_copy[position]!=null&&name_id_copy[position].equals(wbLists.get(j).getId())) {
								team_list=wbLists.get(j).getTeam();
							}
						}
						// A new project invalidates the leader and device lists chosen for the old
						// one, so all of them are cleared before the user picks again.
						tv_team_leader.setText("");//将再次选择维保项目后将原有队长置空
						leader_id = null;
						Data.projectData.getWbData().getData().setTeamLeaderId(leader_id);
						Data.projectData.getWbData().getData().setTeam_Leader("");
						Data.projectData.getWbData().getData().setDeviceId(new ArrayList<String>());
						Data.projectData.getWbData().getData().setAllDeviceId(new ArrayList<String>());
						Data.projectData.getWbData().getData().setProjectFloor(new ArrayList<String>());
						Data.projectData.getWbData().getData().setProjectStop(new ArrayList<String>());
						Data.projectData.getWbData().getData().setProject_ty(new ArrayList<String>());
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();

							popupWindow = null;
						}
						
						// Points the copies back at the full arrays so that the next search starts
						// unfiltered.
						name_copy = name_array;
						name_id_copy = name_id_array;
						address_copy = address_array;
						manager_copy = manager_array;
						work_copy = work_array;
						type_copy = type_array;
						num_copy = num_array;
						user_copy = user_array;
					}
				});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering is a case-sensitive substring match on the project name; an empty
				// field restores the full list.
				if (s.length() > 0) {
					ArrayList<String> strings = new ArrayList<>();
					ArrayList<String> strings_id = new ArrayList<>();
					ArrayList<String> strings_address = new ArrayList<>();
					ArrayList<String> strings_manager = new ArrayList<>();
					ArrayList<String> strings_user = new ArrayList<>();
					ArrayList<String> strings_type = new ArrayList<>();
					ArrayList<String> strings_num = new ArrayList<>();
					ArrayList<Integer> work_integers = new ArrayList<>();
					for (int i = 0; i < stringListlist.size(); i++) {
						// Null names are skipped, so a project without a name can never appear in
						// a filtered list.
						if (stringListlist.get(i) != null
								&& stringListlist.get(i).contains(s)) {
							strings.add(stringListlist.get(i));
							strings_id.add(name_id_array[i]);
							strings_address.add(address_array[i]);
							strings_manager.add(manager_array[i]);
							work_integers.add(work_array[i]);
							strings_user.add(user_array[i]);
							strings_type.add(type_array[i]);
							strings_num.add(num_array[i]);
						}
					}
					String[] array_s = new String[strings.size()];
					String[] array_s_id = new String[strings.size()];
					String[] array_s_address = new String[strings.size()];
					String[] array_s_manager = new String[strings.size()];
					String[] array_s_user = new String[strings.size()];
					String[] array_s_type = new String[strings.size()];
					String[] array_s_num = new String[strings.size()];
					// This local array hides the field of the same name inside the block; the else
					// branch below uses the field.
					int[] work_array = new int[strings.size()];
					for (int i = 0; i < strings.size(); i++) {
						array_s[i] = strings.get(i);
						array_s_id[i] = strings_id.get(i);
						array_s_address[i] = strings_address.get(i);
						array_s_manager[i] = strings_manager.get(i);
						work_array[i] = work_integers.get(i);
						array_s_user[i] = strings_user.get(i);
						array_s_type[i] = strings_type.get(i);
						array_s_num[i] = strings_num.get(i);
					}
					name_copy = array_s;
					name_id_copy = array_s_id;
					address_copy = array_s_address;
					manager_copy = array_s_manager;
					user_copy = array_s_user;
					type_copy = array_s_type;
					num_copy = array_s_num;
					work_copy = work_array;
					// A new adapter is set on every change, so the list always shows the current
					// filtered strings.
					PopSearchAdapter adapter = new PopSearchAdapter(
							getActivity(), strings);
					lv_multiple.setAdapter(adapter);

				}else {
					name_copy = name_array;
					name_id_copy = name_id_array;
					address_copy = address_array;
					manager_copy = manager_array;
					work_copy = work_array;
					type_copy = type_array;
					num_copy = num_array;
					user_copy = user_array;

					PopSearchAdapter adapter = new PopSearchAdapter(
							getActivity(), stringListlist);
					lv_multiple.setAdapter(adapter);
				}
				adapter_new.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.update();
		// 可触摸
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// 失去焦点，点击屏幕，弹出窗消失
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
		// 使弹窗在返回键被点击的时候能消除
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();

					popupWindow = null;
				}
				return false;
			}
		});
	}


	// 添加图片popupWindow
	private void initPopupWindow(final int iv_id) {
		// Builds the popup offering the choices in the photoType array: position 0 uses the
		// camera, and any other position uses the album. The captured slot id decides which
		// ImageView shows the result and which slot is revealed next.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow_choice_item_two, null);


		// 设置按钮的点击事件
		ListView lv_choice = (ListView) view.findViewById(R.id.lv_choice);
		String[] array = getResources().getStringArray(R.array.photoType);
		PopupWindowAdapter adapter = new PopupWindowAdapter(getActivity(), array);
		lv_choice.setAdapter(adapter);
		lv_choice
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (iv_id) {
						case R.id.iv_nogo_one:
							if (position == 0) {
								pictureManager.startTakeWayByCarema();
								// The result arrives later through onActivityResult; each success
								// appends the URI to stopPhoto, so the list order follows the
								// order photos were added.
								pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
									
									@Override
									public void successful(boolean isCamera, File file, Uri uri) {
										Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_nogo_one);
										iv_nogo_two.setVisibility(View.VISIBLE);
										// The URI is recorded only when the project data object
										// exists; otherwise the image is shown but is not
										// submitted.
										if (Data.projectData.getWbData().getData() != null) {
											Data.projectData.getWbData().getData().stopPhoto.add(uri.toString());
										}
									}
									
									@Override
									public void failed(int rescode, List<String> denyPermissions) {
									}
								});
							} else {

								pictureManager.startTakeWayByAlbum();
								pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
									
									@Override
									public void successful(boolean isCamera, File file, Uri uri) {
										Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_nogo_one);
										iv_nogo_two.setVisibility(View.VISIBLE);
										if (Data.projectData.getWbData().getData() != null) {
											Data.projectData.getWbData().getData().stopPhoto.add(uri.toString());
										}
									}
									
									@Override
									public void failed(int rescode, List<String> denyPermissions) {
									}
								});
							}
							break;
						case R.id.iv_nogo_two:
							if (position == 0) {
								pictureManager.startTakeWayByCarema();
								pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
									
									@Override
									public void successful(boolean isCamera, File file, Uri uri) {
										Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_nogo_two);
										iv_nogo_three.setVisibility(View.VISIBLE);
										if (Data.projectData.getWbData().getData() != null) {
											Data.projectData.getWbData().getData().stopPhoto.add(uri.toString());
										}
									}
									
									@Override
									public void failed(int rescode, List<String> denyPermissions) {
									}
								});
							} else {
								pictureManager.startTakeWayByAlbum();
								pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
									
									@Override
									public void successful(boolean isCamera, File file, Uri uri) {
										Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_nogo_two);
										iv_nogo_three.setVisibility(View.VISIBLE);
										if (Data.projectData.getWbData().getData() != null) {
											Data.projectData.getWbData().getData().stopPhoto.add(uri.toString());
										}
									}
									
									@Override
									public void failed(int rescode, List<String> denyPermissions) {
									}
								});
							}
							break;
						// The third slot reveals nothing further, which keeps the limit at three
						// photos.
						case R.id.iv_nogo_three:
							if (position == 0) {
								pictureManager.startTakeWayByCarema();
								pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
									
									@Override
									public void successful(boolean isCamera, File file, Uri uri) {
										Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_nogo_three);
										if (Data.projectData.getWbData().getData() != null) {
											Data.projectData.getWbData().getData().stopPhoto.add(uri.toString());
										}
									}
									
									@Override
									public void failed(int rescode, List<String> denyPermissions) {
									}
								});
							} else {

								pictureManager.startTakeWayByAlbum();
								pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
									
									@Override
									public void successful(boolean isCamera, File file, Uri uri) {
										Glide.with(getContext()).load(uri).skipMemoryCache(true).into(iv_nogo_three);
										if (Data.projectData.getWbData().getData() != null) {
											Data.projectData.getWbData().getData().stopPhoto.add(uri.toString());
										}
									}
									
									@Override
									public void failed(int rescode, List<String> denyPermissions) {
									}
								});
							}
							break;
						default:
							break;
						}
						// The popup closes as soon as an option is chosen, before the camera or
						// album returns.
						popupWindow_photo.dismiss();
					}
				});
		popupWindow_photo = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow_photo.update();
		// 可触摸
		popupWindow_photo.setTouchable(true);
		popupWindow_photo.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// 失去焦点，点击屏幕，弹出窗消失
		popupWindow_photo.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
		// 使弹窗在返回键被点击的时候能消除
		popupWindow_photo.setBackgroundDrawable(dw);
		popupWindow_photo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow_photo != null && popupWindow_photo.isShowing()) {
					popupWindow_photo.dismiss();
					popupWindow_photo = null;
				}
				return false;
			}
		});

	}

	/**
	 * Reads the photo list once, guarding against a missing wbData or data object, then acts on
	 * the tapped view's id.
	 */
	@Override
	public void onClick(View v) {
		
		ArrayList<String> photo;
		if (Data.projectData.getWbData()!=null&&Data.projectData.getWbData().getData()!=null) {
			photo = Data.projectData.getWbData()
					.getData().stopPhoto;
		}else {
			photo=null;//防止npe
		}
		
		switch (v.getId()) {
		// Submitting needs a network connection and a passing getSubmit check, in that order.
		case R.id.btn_submit:
			if (NetUtils.isConnected(getActivity())) {
				if (getSubmit()) {
					submit();
				}
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.network),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_next:
			// Moves on only if the displayed project name matches a name in the list. Example:
			// names X and Y with Y shown, i=1 matches and posts the event; with Z shown, i=1 is
			// the last index and nothing matched, so the toast appears. An empty list does
			// nothing.
			boolean isName = true;
			if (Data.projectData.getWbData()!=null&&Data.projectData.getWbData().getData().getList()!=null) {
				
				int size = Data.projectData.getWbData().getData().getList().size();
				for (int i = 0; i < size; i++) {
					if (tv_wb_num.getText().toString().equals(Data.projectData.getWbData().getData().getList().get(i).getBulid_name())) {
						
						// Both static flags are set to "2" before the event is posted, so whatever
						// reacts to the event can read the target step.
						MaintenanceMeetingFragment.switchFragment = "2";
						ClassMeetingWBActivity.switchFragment = "2";
						EventBus.getDefault().post(new ThreeEvent("ThreeEvent"));
						isName = false;
						
					}else if (i == size - 1 && isName) {
						Toast.makeText(getActivity(),getResources().getString(R.string.project_),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.btn_conservation:
			// 保存信息
			SharedPreferences.Editor edit = sp.edit();
			saveData.setProjectData(Data.projectData);
			saveData.time = System.currentTimeMillis();
			saveData.moduleID = 7;
			Intent intent;
			// With no list yet, the field list becomes the backing list of a new
			// Data.saveDataList.
			if (Data.saveDataList == null) {
				saveDataList.add(saveData);
				Data.saveDataList = new JsonSaveDataList();
				Data.saveDataList.saveDataList = saveDataList;
				intent = new Intent(getActivity(),
						MainActivityAZ.class);
			} else {
				// A restored draft keeps its position in the list, and the app returns to
				// NoTreatmentActivity with index 2 instead of the main screen.
				if (Data.position != null) {
					Data.saveDataList.saveDataList
							.get(Integer
									.parseInt(Data.position)).moduleID = 7;
					Data.saveDataList.saveDataList
							.get(Integer
									.parseInt(Data.position))
							.setProjectData(Data.projectData);
					intent = new Intent(getActivity(),
							NoTreatmentActivity.class);
					intent.putExtra("index", 2);
				} else {
					Data.saveDataList.saveDataList.add(saveData);
					intent = new Intent(getActivity(),
							MainActivityAZ.class);
				}
			}

			// The whole list is saved as one JSON string under "saveDataList", which is the key
			// onViewCreated and submit also use.
			edit.putString("saveDataList",
					gson.toJson(Data.saveDataList));
			edit.apply();
			Toast.makeText(getActivity(), getResources().getString(R.string.saved),
					Toast.LENGTH_SHORT).show();
			startActivity(intent);
			// The current activity is closed after the next one is started, so Back does not
			// return to this form.
			getActivity().finish();
			break;
		case R.id.ll_team_leader:
			// Leader choice is open only for new records, and only once a project name is shown.
			if (Data.position == null) {
				if (tv_wb_num.getText() == null||"".equals(tv_wb_num.getText().toString())) {
					Toast.makeText(getActivity(), getResources().getString(R.string.choice_name),Toast.LENGTH_SHORT).show();
				} else {
					popupWindowAdapter_patrolObserve_config(v,ll_team_leader);
				}
			}
			break;
		// Each slot toggles: when the list has no photo at this slot's index the picker opens,
		// otherwise a tap asks to delete that photo.
		case R.id.iv_nogo_one:
			if (photo==null||photo.size()<1) {
				popupWindowAdapter_config(iv_nogo_one);
			}else {
				deletePhoto(0,2);
			}
			break;
		case R.id.iv_nogo_two:
			if (photo==null||photo.size()<2) {
				popupWindowAdapter_config(iv_nogo_two);
			}else {
				deletePhoto(1,2);
			}
			break;
		case R.id.iv_nogo_three:
			if (photo==null||photo.size()<3) {
				popupWindowAdapter_config(iv_nogo_three);
			}else {
				deletePhoto(2,2);
			}
			break;
		case R.id.ll_wb_num:
			// The project picker is open only for new records, and only when a non-empty project
			// list has been loaded.
			if (Data.position == null) {
				if (wbLists == null||wbLists.size()==0) {
					Toast.makeText(getActivity(),getResources().getString(R.string.project_),
							Toast.LENGTH_SHORT).show();
				} else {
					popupWindow_config(ll_wb_num);
				}
			}
			break;
		case R.id.ll_wb_build_address:
			// Request code 3 is the one onActivityResult checks to read the chosen address.
			Intent intent_map = new Intent(getActivity(),MapViewActivity.class);
			startActivityForResult(intent_map, 3);
			break;
		case R.id.ll_wb_status:
			// Status can be changed for both new and restored records.
			popupWindowAdapter_patrolObserve_config(v,ll_wb_status);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Passes permission results on to pictureManager so that a camera or album request waiting for
	 * permission can go on.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
	
	/**
	 * pictureManager sees every result first. A result for request 3 that carries data then
	 * supplies the address and lat/lng strings from the map screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		pictureManager.attachToActivityForResult(requestCode, resultCode, data);
		if (requestCode == 3 && data != null) {
			String address = data.getStringExtra("address");
			String LatLng = data.getStringExtra("LatLng");
			tv_wb_build_address.setText(address);
			Data.projectData.getWbData().getData().setProjectAddress(address);
			Data.projectData.getWbData().getData().setLatlng(LatLng);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is only inflated here; views are bound in onViewCreated.
		return inflater.inflate(R.layout.fragment_project_info_wb, container,
				false);
	}

	@Override
	public void onViewCreated(@NonNull View view,
			@Nullable Bundle savedInstanceState) {
		// Order matters: gson and preferences are needed by initData and its requests, and views
		// must exist before listeners and data are set.
		super.onViewCreated(view, savedInstanceState);
		gson=new Gson();
		sp = getActivity().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		language = sp.getString("Language", "");
		// Cleared on every creation so that a position left over from an earlier draft does not
		// make a new record look restored.
		Data.position = null;
		String position = getActivity().getIntent().getStringExtra("position");
		Data.staffInfo = gson.fromJson(sp.getString("staffInfo", ""),
				JsonStaffInfo.class);
		if (position != null) {
			// The position extra is a decimal index into the draft list stored in preferences;
			// that draft's project data becomes the shared Data.projectData.
			Data.projectData = gson.fromJson(
					sp.getString("saveDataList", ""),
					JsonSaveDataList.class).saveDataList
					.get(Integer.parseInt(position)).getProjectData();
			Data.position = position;
		}
		// Created before any photo slot can be tapped, since the picker popup uses it.
		pictureManager = new TakePictureManager(this);
		initUI(view);
		initEvent();
		initData();
	}
}
