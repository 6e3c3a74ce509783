/*
 * Runs the second step of a project-close form: it lists question items through ApplyCloseAdapter,
 * lets the user attach up to three photos per item, set an action grade or delete photos, and then
 * saves or submits the shared Data.close record. Row taps arrive through onItemClick, which
 * records main_id, sub_id and item_id and binds the row's image views; the popup callbacks and
 * deletePhoto then read those fields to reach the item. Saving and submitting both write the whole
 * Data.saveDataList to SharedPreferences as JSON. Submitting validates every item and posts a
 * header through PostUtil. Then upload sends one item per OkHttp request, re-entering itself
 * through the Handler until the server's returned count matches the item count.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.example.xunda.adapter.ApplyCloseAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.model.JsonPatrolQuestionChildrenContent;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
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
 * Acts as its own button listener and as the adapter's inner-item callback, so one instance
 * handles both the bottom buttons and taps inside list rows.
 */
public class ApplyCloseTwoActivity extends BaseActivity implements OnClickListener , InnerListItemClickHelp{
	/**
	 * Indices into Data.close question list, then Sub, then Item; each photo callback, grade
	 * choice and delete reads them when it runs, so they point at the row tapped most recently.
	 */
	private int main_id , sub_id , item_id;

	private ProgressBar pb_progress;
	private TextView tv_all;
	private TextView tv_speed;
	private TextView tv_show;

	private ListView lv_list;
	private ApplyCloseAdapter adapter;

	/**************************** 头布局的控件 **********************************************************************/
	private LinearLayout ll_title_go_back;
	private TextView tv_title_name;

	/**
	 * Choices shown in the current popup, either the priority array or the photoType array; the
	 * popup click position indexes into it.
	 */
	private String[] safe_patrol_two_array;
	private PopupWindow popupWindow_safePatrolTwo;
	//拍照管理
	private TakePictureManager pictureManager;

	private Button btn_back , btn_conservation , btn_submit;

	/**
	 * Rebound on each onItemClick to the views inside the tapped row, so photo callbacks draw into
	 * that row's slots.
	 */
	private ImageView iv_camera_one , iv_camera_two , iv_camera_three;
	/**
	 * Bound only when the grade row is tapped; the grade popup writes its choice here.
	 */
	private TextView tv_action_grade;

	private SharedPreferences sp;

	/**
	 * Used only to seed a new container when no saved list was restored.
	 */
	private List<JsonSaveData> saveDataList=new ArrayList<>();

	/**
	 * One draft record per activity instance, reused by save and submit; because it is the same
	 * object, the contains check in submit keeps a repeated submit from appending it twice.
	 */
	private JsonSaveData saveData=new JsonSaveData();

	/**
	 * Progress dialog from showDialog; upload and the failure paths dismiss it.
	 */
	private Dialog dialog;

	/**
	 * Id returned by the header post, sent as "did" with every item upload.
	 */
	private String l_id;

	/**
	 * Flattened item count, recomputed on each upload call and compared with the server's returned
	 * count.
	 */
	private int nums;

	/**
	 * Index of the next item to upload; submit resets it to 0 and onResponse advances it only
	 * after a reply parses.
	 */
	private int changeNums=0;

	/**
	 * Created on the main thread, so OkHttp's background callbacks post here: 1 re-enters upload
	 * for the next item, 2 shows the failure toast and opens NoTreatmentActivity with index 2, 3
	 * shows the success toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler handle=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				upload();
				break;
			case 2:
				Toast.makeText(ApplyCloseTwoActivity.this,R.string.tjsb,Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(ApplyCloseTwoActivity.this,NoTreatmentActivity.class);
				intent.putExtra("index",2);
				startActivity(intent);
				break;
			case 3:
				Toast.makeText(ApplyCloseTwoActivity.this,R.string.tjcg,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Per-item upload endpoint; the header goes through PostUtil to a separate path.
	 */
	String uri= Common.apiUri+"AppClose-upCloseEd";

	/**
	 * Long timeouts, since a single item request can carry several base64-encoded images in its
	 * form body.
	 */
	OkHttpClient okHttpClient = new OkHttpClient.Builder()
			.connectTimeout(300, TimeUnit.SECONDS)
			.readTimeout(300, TimeUnit.SECONDS)
			.writeTimeout(600, TimeUnit.SECONDS)
			.build();
	/**
	 * Shared request builder; upload sets the url and a new post body on each call, so each build
	 * yields a request for the current item.
	 */
	Request.Builder builder=new Request.Builder();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_project_three);

		pictureManager = new TakePictureManager(this);
		sp=getSharedPreferences("UserInfo",MODE_PRIVATE);

		Gson gson=new Gson();

		// Restores saved drafts into the shared Data.saveDataList, which the save and submit paths
		// later update and write back under the same key.
		Data.saveDataList=gson.fromJson(sp.getString("saveDataList",""),JsonSaveDataList.class);

		initUI();

		initEvent();

	}

	/***
	 * 初始化事件
	 */
	private void initEvent() {
		btn_back.setOnClickListener(this);
		btn_conservation.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

		// The same two marker-string checks in onClick decide whether submit first asks for
		// confirmation.
		if (Data.close.getStep().equals("不齐全")||Data.close.getAdjust().equals("未经过调试")){
			btn_submit.setText("强制提交");
		}
	}

	/**
	 * 初始化布局
	 */
	private void initUI() {

		ll_title_go_back= (LinearLayout) findViewById(R.id.ll_title_go_back);

		ll_title_go_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tv_title_name= (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText(R.string.pro_close);

		lv_list = (ListView) findViewById(R.id.lv_list);
		adapter = new ApplyCloseAdapter(this , this);
		lv_list.setAdapter(adapter);

		btn_back= (Button) findViewById(R.id.btn_back);
		btn_conservation= (Button) findViewById(R.id.btn_conservation);
		btn_submit= (Button) findViewById(R.id.btn_submit);
	}

	/**
	 * Toggles the chooser: a showing popup is dismissed, otherwise a new one is built for the
	 * clicked view and shown at the bottom.
	 */
	private void popupWindowAdapter_safePatrolTwo_config(View view){
		if(popupWindow_safePatrolTwo != null && popupWindow_safePatrolTwo.isShowing()){
			popupWindow_safePatrolTwo.dismiss();
		}else{
			initPopupWindow_safePatrolTwo(view.getId());
			popupWindow_safePatrolTwo.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}

	//初始化popupwindow里的内容
	private void initPopupWindow_safePatrolTwo(int view_id) {
		final int view_id_final = view_id;
		View view =  LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two, null);
		ListView lv_choice = (ListView) view.findViewById(R.id.lv_choice);
		// The grade row gets the priority list; photo slots get photoType, where position 0 opens
		// the camera and any other position opens the album.
		if(view_id_final == R.id.ll_action_grade){
			safe_patrol_two_array = getResources().getStringArray(R.array.priority);
		}else{
			safe_patrol_two_array = getResources().getStringArray(R.array.photoType);
		}
		lv_choice.setAdapter(new PopupWindowAdapter(this, safe_patrol_two_array));
		lv_choice.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (view_id_final) {
				// Each photo slot case starts capture and then registers a listener; the result
				// comes later through onActivityResult, so the listener is in place before it is
				// delivered.
				case R.id.iv_camera_one:
					if(position == 0){
						pictureManager.startTakeWayByCarema();//指定调用相机拍照后照片的储存路径
						pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
							@Override
							public void successful(boolean execSuccess,  File   file,  Uri   uri) {
								//回调返回文件uri,这里做自己的业务逻辑处理
								Glide.with(ApplyCloseTwoActivity.this).load(uri).skipMemoryCache(true).into(iv_camera_one);
								// A filled first slot reveals the second; the URI is appended to
								// the item's imagePath and the adapter redraws the rows.
								iv_camera_two.setVisibility(View.VISIBLE);

								((JsonPatrolQuestion) Data.close.getQuestionList().get(main_id)).Sub.get(sub_id).Item.get(item_id).imagePath.add(uri.toString());
								adapter.notifyDataSetChanged();
							}
							public void failed(int code, List<String> cancelPermissions) {
							}
						});
					}else{
						pictureManager.startTakeWayByAlbum();//相册选择图片适用
						pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
							@Override
							public void successful(boolean execSuccess,  File   file,  Uri   uri) {
								//回调返回文件uri,这里做自己的业务逻辑处理
								Glide.with(ApplyCloseTwoActivity.this).load(uri).skipMemoryCache(true).into(iv_camera_one);
								iv_camera_two.setVisibility(View.VISIBLE);

								((JsonPatrolQuestion) Data.close.getQuestionList().get(main_id)).Sub.get(sub_id).Item.get(item_id).imagePath.add(uri.toString());
								adapter.notifyDataSetChanged();
							}
							public void failed(int code, List<String> cancelPermissions) {
							}
						});
					}
					break;
				// Same as slot one, but the image goes into slot two and slot three is revealed.
				case R.id.iv_camera_two:
					if(position == 0){
						pictureManager.startTakeWayByCarema();//指定调用相机拍照后照片的储存路径
						pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
							@Override
							public void successful(boolean execSuccess,  File   file,  Uri   uri) {
								//回调返回文件uri,这里做自己的业务逻辑处理
								Glide.with(ApplyCloseTwoActivity.this).load(uri).skipMemoryCache(true).into(iv_camera_two);
								iv_camera_three.setVisibility(View.VISIBLE);

								((JsonPatrolQuestion) Data.close.getQuestionList().get(main_id)).Sub.get(sub_id).Item.get(item_id).imagePath.add(uri.toString());
								adapter.notifyDataSetChanged();
							}
							public void failed(int code, List<String> cancelPermissions) {
							}
						});
					}else{
						pictureManager.startTakeWayByAlbum();//相册选择图片适用
						pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
							@Override
							public void successful(boolean execSuccess,  File   file,  Uri   uri) {
								//回调返回文件uri,这里做自己的业务逻辑处理
								Glide.with(ApplyCloseTwoActivity.this).load(uri).skipMemoryCache(true).into(iv_camera_two);
								iv_camera_three.setVisibility(View.VISIBLE);

								((JsonPatrolQuestion) Data.close.getQuestionList().get(main_id)).Sub.get(sub_id).Item.get(item_id).imagePath.add(uri.toString());
								adapter.notifyDataSetChanged();
							}
							public void failed(int code, List<String> cancelPermissions) {
							}
						});
					}
					break;
				// Last slot: there is no further slot to reveal, so only the image and the
				// imagePath entry are added.
				case R.id.iv_camera_three:
					if(position == 0){
						pictureManager.startTakeWayByCarema();//指定调用相机拍照后照片的储存路径
						pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
							@Override
							public void successful(boolean execSuccess,  File   file,  Uri   uri) {
								//回调返回文件uri,这里做自己的业务逻辑处理
								Glide.with(ApplyCloseTwoActivity.this).load(uri).skipMemoryCache(true).into(iv_camera_three);

								((JsonPatrolQuestion) Data.close.getQuestionList().get(main_id)).Sub.get(sub_id).Item.get(item_id).imagePath.add(uri.toString());
								adapter.notifyDataSetChanged();
							}
							public void failed(int code, List<String> cancelPermissions) {
							}
						});
					}else{
						pictureManager.startTakeWayByAlbum();//相册选择图片适用
						pictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
							@Override
							public void successful(boolean execSuccess,  File   file,  Uri   uri) {
								//回调返回文件uri,这里做自己的业务逻辑处理
								Glide.with(ApplyCloseTwoActivity.this).load(uri).skipMemoryCache(true).into(iv_camera_three);

								((JsonPatrolQuestion) Data.close.getQuestionList().get(main_id)).Sub.get(sub_id).Item.get(item_id).imagePath.add(uri.toString());
								adapter.notifyDataSetChanged();
							}
							public void failed(int code, List<String> cancelPermissions) {
							}
						});
					}
					break;
				case R.id.ll_action_grade:
					String action_grade_result = safe_patrol_two_array[position];

					tv_action_grade.setText(action_grade_result);

					// Maps the chosen text to a level: the low string gives 1, the mid string
					// gives 2, anything else gives 3. For example, picking the entry equal to
					// R.string.mid stores Level 2 on the current item.
					int num=action_grade_result.equals(getResources().getString(R.string.low))?1:(action_grade_result.equals(getResources().getString(R.string.mid))?2:3);

					((JsonPatrolQuestion) Data.close.getQuestionList().get(main_id)).Sub.get(sub_id).Item.get(item_id).Level=num;
					break;
				}
				// Runs for every choice, so any pick closes the chooser.
				popupWindow_safePatrolTwo.dismiss();
			}
		});

		// Full-screen popup; with the tinted background and focus, an outside tap or back press
		// closes it, and the interceptor returning false lets touches reach it.
		popupWindow_safePatrolTwo = new PopupWindow(view , LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow_safePatrolTwo.update();
		popupWindow_safePatrolTwo.setTouchable(true);
		popupWindow_safePatrolTwo.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;  //这里如果返回true的话，touch事件将被拦截
				//拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		popupWindow_safePatrolTwo.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);
		popupWindow_safePatrolTwo.setBackgroundDrawable(dw);
		popupWindow_safePatrolTwo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		//点击外部布局 popupwindow消失
		view.setOnTouchListener(new OnTouchListener() {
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
	 * Asks for confirmation, then removes the photo at the given slot index, 0 to 2, from the
	 * current item's imagePath. The remaining count resets the slots: 0 restores the camera icon
	 * and hides slots two and three, 1 clears slot two and hides three, 2 clears slot three. For
	 * example, deleting index 0 of three photos shifts the others down and clears slot three.
	 */
	private void deletePhoto(final int position){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.delete));
		builder.setTitle(R.string.Notes);
		builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<String> images=((JsonPatrolQuestion) Data.close.getQuestionList().get(main_id)).Sub.get(sub_id).Item.get(item_id).imagePath;
				images.remove(position);
				adapter.notifyDataSetChanged();

				if (images.size()==0){
					iv_camera_one.setImageDrawable(null);
					iv_camera_one.setBackgroundResource(R.mipmap.camera);
					iv_camera_two.setVisibility(View.GONE);
					iv_camera_three.setVisibility(View.GONE);
				}else if (images.size()==1){
					iv_camera_two.setImageDrawable(null);
					iv_camera_three.setVisibility(View.GONE);
					iv_camera_two.setBackgroundResource(R.mipmap.camera_add);
				}else if (images.size()==2){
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Saves a draft stamped with the current time, module id 10 and Data.close. With no list,
		// a new one is created and the user goes to MainActivityAZ. With Data.position set, that
		// entry is overwritten in place and NoTreatmentActivity opens with index 2. Otherwise the
		// record is appended.
		case R.id.btn_conservation:
			SharedPreferences.Editor editor1=sp.edit();

			saveData.jsonCloseData= Data.close;
			saveData.time=System.currentTimeMillis();
			saveData.moduleID=10;

			Intent intent;
			if (Data.saveDataList==null){
				saveDataList.add(saveData);
				Data.saveDataList=new JsonSaveDataList();
				Data.saveDataList.saveDataList=saveDataList;
				intent=new Intent(ApplyCloseTwoActivity.this,MainActivityAZ.class);
			}else {
				if (Data.position!=null){
					// Data.position is a string index, parsed on each access.
					Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID=10;
					Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).jsonCloseData= Data.close;
					intent=new Intent(ApplyCloseTwoActivity.this,NoTreatmentActivity.class);
					intent.putExtra("index",2);
				}else {
					Data.saveDataList.saveDataList.add(saveData);
					intent=new Intent(ApplyCloseTwoActivity.this,MainActivityAZ.class);
				}

			}

			Gson gson1=new Gson();

			String listString="";

			// If serialization throws, the exception text is shown and listString keeps its
			// initial value, which is still written under the key.
			try {
				listString=gson1.toJson(Data.saveDataList);
			} catch (Exception e) {
				Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
			}

			editor1.putString("saveDataList", listString);
			// apply writes asynchronously, so the activity can finish right after.
			editor1.apply();

			Toast.makeText(this,R.string.bccg,Toast.LENGTH_SHORT).show();

			startActivity(intent);
			finish();

			break;
		case R.id.btn_submit:

			// Forms whose step or adjust field holds a marker string go through a confirmation
			// dialog; the others submit directly.
			if (Data.close.getStep().equals("不齐全")||Data.close.getAdjust().equals("未经过调试")){
				showTips();
			}else {
				submit();
			}


			break;
		}
	}

	/**
	 * Confirm runs submit; cancel does nothing and leaves the form as it is.
	 */
	private void showTips(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage(R.string.step_tips);
		builder.setTitle(R.string.Notes);
		builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submit();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	private void submit(){
		// Restarting at index 0 makes upload begin with the first item on every submit.
		changeNums=0;

		if (NetUtils.isConnected(this)){
			List<JsonPatrolQuestionItem> items=new ArrayList<>();
			// Flattens items in question, sub, item order; upload rebuilds the list with the same
			// loops, so an index names the same item in both places while Data.close is unchanged.
			for (int j = 0; j <  Data.close.getQuestionList().size(); j++) {
				List<JsonPatrolQuestionChildrenContent> subquestions = ((JsonPatrolQuestion) Data.close.getQuestionList().get(j)).Sub;
				for (int k = 0; k < subquestions.size(); k++) {
					items.addAll(subquestions.get(k).Item);
				}
			}

			// The first item that fails stops everything with a toast naming it. Answer 0 always
			// fails, and answers 1 or 2 need evidence or at least one photo. For example, answer 2
			// with null evidence and no photos fails, while answer 1 with one photo passes.
			for (int m = 0; m < items.size(); m++) {
				if (items.get(m).answer == 0){
					Toast.makeText(this, items.get(m).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
					return;
				} else if (items.get(m).answer == 1) {
					if (items.get(m).evidence == null && items.get(m).imagePath.size() == 0){
						Toast.makeText(this, items.get(m).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
						return;
					}
				}else if (items.get(m).answer == 2) {
					if (items.get(m).evidence == null && items.get(m).imagePath.size() == 0){
						Toast.makeText(this, items.get(m).Name + getResources().getString(R.string.Incomplete_), Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}

			// The draft is stored before any network call, so a failed upload leaves it in the
			// saved list.
			SharedPreferences.Editor editor1=sp.edit();

			saveData.jsonCloseData= Data.close;
			saveData.time=System.currentTimeMillis();
			saveData.moduleID=10;

			if (Data.saveDataList==null){
				saveDataList.add(saveData);
				Data.saveDataList=new JsonSaveDataList();
				Data.saveDataList.saveDataList=saveDataList;
			}else {
				if (Data.position!=null){
					Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).moduleID=10;
					Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)).jsonCloseData= Data.close;
				}else if (!Data.saveDataList.saveDataList.contains(saveData)){
					Data.saveDataList.saveDataList.add(saveData);
				}
			}

			Gson gson1=new Gson();

			String listString="";

			try {
				listString=gson1.toJson(Data.saveDataList);
			} catch (Exception e) {
				Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
			}

			editor1.putString("saveDataList", listString);
			editor1.apply();

			// Result 1 stores the returned id and starts the item uploads; any other result shows
			// the server message, closes the dialog and opens NoTreatmentActivity. A transport
			// error takes the Handler failure path.
			PostUtil postUtil=new PostUtil(this, new HttpCallback() {
				@Override
				public void onHttpSuccess(int requestCode, String data, String uri) {
					JsonSubmitData submitData=new JsonSubmitData();
					Gson gson=new Gson();
					submitData=gson.fromJson(data,JsonSubmitData.class);
					if (submitData.result==1){
						l_id=submitData.getData();
						upload();
					}else {
						Toast.makeText(ApplyCloseTwoActivity.this,submitData.msg,Toast.LENGTH_SHORT).show();
						if (dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
						Intent intent=new Intent(ApplyCloseTwoActivity.this,NoTreatmentActivity.class);
						intent.putExtra("index",2);
						startActivity(intent);
					}

				}

				@Override
				public void onHttpError(int errorType, int errorCode, String uri) {
					if (dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					Message msg=new Message();
					msg.what=2;
					handle.sendMessage(msg);
				}
			});

			HashMap<String,String> params=new HashMap<>();
			params.put("u_id",Data.u_id);
			params.put("pwd",Data.pwd);
			params.put("Pid",Data.close.getPro_id());
			params.put("Table_id",String.valueOf(Data.close.getApply_id()));
			// T_num is the same flattened item count that upload later compares with the server's
			// returned count.
			params.put("T_num",String.valueOf(items.size()));
			params.put("No",Data.close.getNum());
			params.put("Normal",Data.close.getNormal());

			postUtil.Post("AppClose-upClose",params);

			// Upload's progress listener writes into this dialog's views, so it has to exist
			// before upload runs.
			showDialog();
		}else {
			Toast.makeText(ApplyCloseTwoActivity.this,getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Sends the item at index changeNums as one form request, numbered from 1 in "morder" and in
	 * every field suffix. Once changeNums reaches nums, no request is built and only the dialog is
	 * closed.
	 */
	private void upload(){

		builder.url(uri);

		List<JsonPatrolQuestionItem> items=new ArrayList<>();
		for (int j = 0; j <  Data.close.getQuestionList().size(); j++) {
			List<JsonPatrolQuestionChildrenContent> subquestions = ((JsonPatrolQuestion) Data.close.getQuestionList().get(j)).Sub;
			for (int k = 0; k < subquestions.size(); k++) {
				items.addAll(subquestions.get(k).Item);
			}
		}

		JsonPatrolQuestionItem mData=new JsonPatrolQuestionItem();

		nums=items.size();

		if(changeNums < nums){
			int index = changeNums;
			// changeNums itself only advances once the server has answered
			int m=index+1;

			// For example, index 2 gives m 3, so the fields are q_id_3, step_3, q_answer_3 and,
			// for photos, answer_3_img_1 onward.
			FormBody.Builder builder1 = new FormBody.Builder();

			builder1.add("u_id", Data.u_id);
			builder1.add("pwd", Data.pwd);
			builder1.add("did", l_id);
			builder1.add("morder", String.valueOf(m));

			if (index<nums){
				mData=items.get(index);

				if(mData.imagePath.size()>0){
					for (int i=0;i<mData.imagePath.size();i++){
						// Each stored photo URI is converted to a base64 string by
						// Common.getBase64FromUrl and sent inline in the form.
						String str = Common.getBase64FromUrl(mData.imagePath.get(i));
						builder1.add("answer_"+m+"_img_"+(i+1), str);
					}
				}

				builder1.add("q_id_"+m, String.valueOf(mData.Id));
				builder1.add("step_"+m,"1");
				builder1.add("q_answer_"+m,String.valueOf(mData.answer));

				// Optional fields are added only when set, so null evidence, action or person is
				// omitted rather than sent empty.
				if (mData.evidence!=null){
					builder1.add("evidence_"+m,mData.evidence);
				}

				if (mData.improve_action!=null){
					builder1.add("mod_"+m,mData.improve_action);
				}

				if (mData.person!=null){
					builder1.add("person_"+m,mData.person);
				}

			}

			RequestBody formBody = builder1.build();

			// Wraps the form so upload progress reaches the dialog: the bar gets percent times
			// 100, the counter shows items done out of nums, and speed is multiplied by 1000 and
			// divided by 1024 twice. For example, a speed of 2048 shows about 1.95.
			RequestBody requestBody =ProgressHelper.withProgress(formBody, new ProgressUIListener() {
				@Override
				public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
					//这里可更新UI
					pb_progress.setProgress((int)(100 * percent));
					tv_all.setText(changeNums+"/"+nums);
					tv_speed.setText(speed*1000f/1024f/1024f+" MB/s");
				}

				@Override
				public void onUIProgressFinish() {
					super.onUIProgressFinish();
				}

				@Override
				public void onUIProgressStart(long numBytes) {
					super.onUIProgressStart(numBytes);
					// Swaps the dialog's initial text for the counter and speed lines once bytes
					// start moving.
					tv_show.setVisibility(View.GONE);
					tv_all.setVisibility(View.VISIBLE);
					tv_speed.setVisibility(View.VISIBLE);
				}
			});

			// Replaces the previous item's body on the shared builder.
			builder.post(requestBody);

			Call call=okHttpClient.newCall(builder.build());
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					// A network failure takes the same path as a rejected header: failure toast,
					// dialog closed, NoTreatmentActivity opened.
					Message msg=new Message();
					msg.what=2;
					handle.sendMessage(msg);
					e.printStackTrace();
					if (dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					call.cancel();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {

					// Parsing the reply and converting its data field to an integer share one try
					// block, so either failure ends the chain before changeNums advances.
					String data=response.body().string();

					JsonSubmitData submitData=new JsonSubmitData();

					Gson gson=new Gson();

					int serverNum;
					try {
						submitData=gson.fromJson(data,JsonSubmitData.class);

						String num=submitData.getData();

						serverNum=Integer.valueOf(num);
					} catch (Exception e) {
						e.printStackTrace();
						if (dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
						Message msg=new Message();
						msg.what=2;
						handle.sendMessage(msg);
						call.cancel();
						return;
					}

					changeNums++;

					// Completion is decided by the count the server returns, not by changeNums; a
					// response that cannot be read as a count is treated as a failed upload.
					if (serverNum==nums){

						// The reply's count reached the item count: the dialog closes and the
						// success toast is posted.
						if (dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}

						Message msg=new Message();
						msg.what=3;
						handle.sendMessage(msg);

						// With Data.position set, the first entry equal to the one at that index
						// is removed. Otherwise the last entry is dropped, where submit appended
						// this draft, and a failure there is caught and only printed. The list is
						// then persisted.
						if (Data.position!=null){

							Iterator<JsonSaveData> iterator = Data.saveDataList.saveDataList.iterator();
							while(iterator.hasNext()) {
								JsonSaveData data1=iterator.next();
								if(data1.equals(Data.saveDataList.saveDataList.get(Integer.parseInt(Data.position)))) {
									iterator.remove();
									break;
								}
							}

							SharedPreferences.Editor editor2=sp.edit();

							Gson gson2=new Gson();

							editor2.putString("saveDataList",gson2.toJson(Data.saveDataList));
							editor2.apply();
						}else {
							try {
								Data.saveDataList.saveDataList.remove(Data.saveDataList.saveDataList.size()-1);

								SharedPreferences.Editor editor2=sp.edit();

								Gson gson2=new Gson();

								editor2.putString("saveDataList",gson2.toJson(Data.saveDataList));
								editor2.apply();
							}catch (Exception e){
								e.printStackTrace();
							}
						}

						// On completion, MainActivityAZ opens with the "ok" extra and this screen
						// finishes.
						Intent intent=new Intent(ApplyCloseTwoActivity.this, MainActivityAZ.class);
						intent.putExtra("ok","ok");
						startActivity(intent);
						finish();
					}else {
						// More items remain, so message 1 makes the Handler call upload again on
						// the main thread with the advanced index. For example, with 3 items,
						// replies of 1 and 2 continue and a reply of 3 finishes.
						Message msg=new Message();
						msg.what=1;
						handle.sendMessage(msg);
					}

					call.cancel();
				}
			});
		}else if (dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}

	}

	@Override
	public void onItemClick(View itemView, View widget, int mainQuestionId, int viewId ,int  subId , int itemId) {
		main_id = mainQuestionId;
		sub_id = subId;
		item_id = itemId;
		final int photo_nums=((JsonPatrolQuestion) Data.close.getQuestionList().get(main_id)).Sub.get(sub_id).Item.get(item_id).imagePath.size();
		iv_camera_one= (ImageView) itemView.findViewById(R.id.iv_camera_one);
		iv_camera_two= (ImageView) itemView.findViewById(R.id.iv_camera_two);
		iv_camera_three= (ImageView) itemView.findViewById(R.id.iv_camera_three);

		switch (viewId) {
		case R.id.iv_camera_one:
			if (photo_nums>=1){
				//删除照片
				deletePhoto(0);
			}else {
				popupWindowAdapter_safePatrolTwo_config(iv_camera_one);
			}
			break;
		case R.id.iv_camera_two:
			if (photo_nums>=2){
				//删除照片
				deletePhoto(1);
			}else {
				popupWindowAdapter_safePatrolTwo_config(iv_camera_two);
			}
			break;
		case R.id.iv_camera_three:
			if (photo_nums>=3){
				//删除照片
				deletePhoto(2);
			}else {
				popupWindowAdapter_safePatrolTwo_config(iv_camera_three);
			}
			break;
		// Binds the row's grade text first, since the grade popup writes its choice there.
		case R.id.ll_action_grade:
			LinearLayout ll_action_grade=(LinearLayout) itemView.findViewById(R.id.ll_action_grade);
			tv_action_grade=(TextView) itemView.findViewById(R.id.tv_action_grade) ;
			popupWindowAdapter_safePatrolTwo_config(ll_action_grade);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result so the picture manager can deliver the file to the listener
		// registered in the popup.
		pictureManager.attachToActivityForResult(requestCode, resultCode, data);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarded so camera or album access can continue once permissions are answered.
		pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	/**
	 * Builds a screen-wide progress dialog that touch and back cannot close, so only the upload
	 * and error paths dismiss it, and binds the progress views that upload's listener updates.
	 */
	public void showDialog(){
		dialog=new Dialog(this);
		View view= LayoutInflater.from(this).inflate(R.layout.common_dialog,null);

		pb_progress= (ProgressBar) view.findViewById(R.id.pb_progress);
		tv_all= (TextView) view.findViewById(R.id.tv_all);
		tv_speed= (TextView) view.findViewById(R.id.tv_speed);
		tv_show= (TextView) view.findViewById(R.id.tv_show);

		final int width=getResources().getDisplayMetrics().widthPixels;

		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);

		dialog.addContentView(view,params);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
}
