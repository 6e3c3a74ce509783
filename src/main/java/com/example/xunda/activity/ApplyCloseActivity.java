/*
 * Collects the first page of a close application: the user picks a type, an area, a company, a
 * project and an equipment number, and each pick is written into the shared record Data.close.
 * Area, company and project lists come from server requests whose callbacks fill parallel arrays,
 * then open a wheel picker or a popup list built from those arrays. The picks depend on each other
 * in order: the company request sends the chosen area id, the project search sends the chosen
 * company id, and the number list reads the chosen project's equipment. When started with a
 * "position" extra, a saved draft is loaded from preferences and refills the form. The next button
 * checks the fields in order and opens ApplyCloseTwoActivity.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.PopSearchAdapter;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.ApplyEquip;
import com.example.xunda.model.GetProjectData;
import com.example.xunda.model.GetProjectInfo;
import com.example.xunda.model.JsonAreaData;
import com.example.xunda.model.JsonCompanyData;
import com.example.xunda.model.JsonCompanyInfo;
import com.example.xunda.model.JsonCloseData;
import com.example.xunda.model.JsonPatrolQuestionData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyCloseActivity extends BaseActivity implements OnClickListener {

	private LinearLayout ll_repair_type;
	private LinearLayout ll_region;
	private LinearLayout ll_company;
	private LinearLayout ll_project_name;
	private LinearLayout ll_project_no;
	
	private TextView tv_repair_type;
	private TextView tv_region;
	private TextView tv_company;
	private TextView tv_project_name;
	private TextView tv_project_no;
	private TextView tv_project_step;
	private TextView tv_project_adjust;
	
	private Button btn_next;
	
	
	private PopupWindow popupWindow_work;
	private PopupWindow popupWindow_evaluate;
	/**
	 * Strings shown by the single-choice popup that is currently open; item clicks index into it,
	 * so it must still be the array the adapter was built from.
	 */
	private String[] array;
	
	private OptionsPickerView pvOptions;
	
	/**
	 * Company id chosen from the company list, or restored from a draft; sent as "cid" in the
	 * project search.
	 */
	private String cId;
	/**
	 * Parallel to companys: index i holds the id of the company whose name is companys[i].
	 */
	private String[] companyId;
	private String[] companys;
	
	/**
	 * Area id chosen in the wheel picker, or restored from a draft; getCompany sends it as "aid".
	 */
	private String id;
	/**
	 * One row per area: the ids of its sub-areas in picker order, or only the area's own id when
	 * it has none; indexed [first column][second column].
	 */
	private String[][] aid;
	/**
	 * First picker column (area names) and, per area, the second column's labels.
	 */
	private List<String> innerAreaData;
	private List<List<String>> companyInfosList;
	
	/**
	 * Type code sent in the project search; "1" by default and set to position+1 when a type is
	 * picked from the list.
	 */
	private String ty = "1";
	private String[] project_id;
	/**
	 * Starts empty so Arrays.asList works when the project popup first opens; the project arrays
	 * are rebuilt together on each successful search and share one index.
	 */
	private String[] project_name = new String[0];
	private String[] project_no;
	private String[] project_address;
	private String[] project_company;
	
	/**
	 * Equipment list per project, keyed by the same index as the project arrays; each search
	 * overwrites keys 0 to n-1.
	 */
	private SparseArray<ArrayList<ApplyEquip>> sp_equips = new SparseArray<ArrayList<ApplyEquip>>();
	
	private String pro_id;
	private String pro_no;
	private String pro_com;
	private String pro_address;
	
	/**
	 * Equipment of the chosen project; the number popup lists it and its item clicks read from it
	 * by position.
	 */
	private ArrayList<ApplyEquip> equips = new ArrayList<ApplyEquip>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_close);
		// Cleared so the form counts as new unless a valid position extra below sets it again.
		Data.position = null;
		String position = getIntent().getStringExtra("position");
		// Credentials and staff info from the "UserInfo" preferences; Gson returns null for an
		// empty string, which is why initUI checks staffInfo before use.
		SharedPreferences sp=getSharedPreferences("UserInfo",MODE_PRIVATE);
		Data.u_id = sp.getString("u_id", "");
		Data.pwd = sp.getString("pwd", "");
		Data.staffInfo= new Gson().fromJson(sp.getString("staffInfo",""),JsonStaffInfo.class);
		// The extra is an index into the saved draft list; the draft's company, type and area ids
		// are restored so later requests reuse them without new picks.
		if (position!=null){
			JsonSaveDataList	jsonSaveDataList= new Gson().fromJson(sp.getString("saveDataList",""),JsonSaveDataList.class);
			Data.close=jsonSaveDataList.saveDataList.get(Integer.parseInt(position)).jsonCloseData;
			Data.position=position;
			cId=Data.close.getC_id();
			ty=Data.close.getTy();
			id=Data.close.getA_id();
		}else {
			Data.close=new JsonCloseData();
		}
		
		// initUI must run before initEvent, because the listeners attach to the views it looks up;
		// the picker must exist before the area row can be tapped.
		initUI();
		initOptionPicker();
		initEvent();
	}

	
	/**
	 * Requests the user's areas, converts them into the picker's two columns plus the aid id
	 * table, and shows the picker; each tap refetches and rebuilds everything.
	 */
	private void getArea() {
		if (NetUtils.isConnected(ApplyCloseActivity.this)) {
			GetUtil getUtil=new GetUtil(ApplyCloseActivity.this,new HttpCallback() {
				
				@Override
				public void onHttpSuccess(int requestCode, String result, String other) {
					
					JsonAreaData  jsonAreaData=new Gson().fromJson(result, JsonAreaData.class);
					if (jsonAreaData.result==1){
						innerAreaData = new ArrayList<String>();
						companyInfosList=new ArrayList<List<String>>();
						// Row count equals the number of areas; each row is sized by that area's
						// own sub list below.
						aid=new String[jsonAreaData.getData().size()][];
						
						
						for (int i = 0; i < jsonAreaData.getData().size(); i++) {
							innerAreaData.add(jsonAreaData.getData().get(i).getName());
							
							List companyName = new ArrayList<String>();
							// With sub-areas, each non-null sub adds its id and name. Example:
							// area "North" with subs "East" and "West" gives aid[i] = {idEast,
							// idWest} and column ["East", "West"].
							if (jsonAreaData.getData().get(i).getSub()!=null&&!jsonAreaData.getData().get(i).getSub().isEmpty()){
								aid[i]=new String[jsonAreaData.getData().get(i).getSub().size()];
								for (int j = 0; j < jsonAreaData.getData().get(i).getSub().size(); j++) {
									if (jsonAreaData.getData().get(i).getSub().get(j)!=null) {
										aid[i][j]=jsonAreaData.getData().get(i).getSub().get(j).getId();
										companyName.add(jsonAreaData.getData().get(i).getSub().get(j).getName());
									}
								
								}
							}else {
								// Without sub-areas, the row holds the area's own id and the
								// column one empty label, so the second column still has one entry
								// and picking it yields the area id.
								aid[i]=new String[1];
								aid[i][0]=jsonAreaData.getData().get(i).getId();
								companyName.add("");								
							}			
							companyInfosList.add(companyName);
						}
						// Replaces the columns of the picker built in initOptionPicker on every
						// successful fetch.
						pvOptions.setPicker(innerAreaData,companyInfosList);
						if(pvOptions!=null){
							pvOptions.show();
						}		
						
						
					}
				}
				
				@Override
				public void onHttpError(int requestCode, int errorType, String errorString) {
					
					
				}
			});
			
	    	Map<String, String>map=new HashMap<String, String>();
	    	map.put("u_id", Data.u_id);
	    	map.put("pwd", Data.pwd);
	    	// Every request here sends "cn" when Data.language is "chinese" and "en" for anything
	    	// else.
	    	if (Data.language.equals("chinese")) {
				map.put("lang", "cn");
			}else {
				map.put("lang", "en");
			}
	    	getUtil.Get("AppClose-getMyArea", map);			
		}else {
			Toast.makeText(ApplyCloseActivity.this, getResources().getString(R.string.network),
					Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Needs an area first: the request sends the chosen area id, and the empty-text check stops it
	 * before any area is picked.
	 */
	private void getCompany() {
		if (NetUtils.isConnected(ApplyCloseActivity.this)) {
			if (tv_region.getText().toString().isEmpty()) {
				Toast.makeText(ApplyCloseActivity.this, getResources().getString(R.string.choice_region),
						Toast.LENGTH_SHORT).show();			
			}else {
				GetUtil getUtil=new GetUtil(ApplyCloseActivity.this,new HttpCallback() {
					
					@Override
					public void onHttpSuccess(int requestCode, String result, String other) {
						
						JsonCompanyData jsonCompanyData=new Gson().fromJson(result, JsonCompanyData.class);
						if (jsonCompanyData.result==1){
							List<JsonCompanyInfo> jsonCompanyInfo=jsonCompanyData.getData();
							// Both arrays are rebuilt together from one response so their indexes
							// keep matching.
							companyId=new String[jsonCompanyInfo.size()];
							companys=new String[jsonCompanyInfo.size()];
							for (int i = 0; i < jsonCompanyInfo.size(); i++) {
								companyId[i]=jsonCompanyInfo.get(i).getId();
								companys[i]=jsonCompanyInfo.get(i).getName();
					
							}
							// The list opens only once the data has arrived; if the company popup
							// is already showing, this call closes it instead.
							setPopupWindow_safeInspect(ll_company);	
						}
						
					}
					
					@Override
					public void onHttpError(int requestCode, int errorType, String errorString) {
						
						
					}
				});
				
		    	Map<String, String>map=new HashMap<String, String>();
		    	map.put("u_id", Data.u_id);
		    	map.put("pwd", Data.pwd);
		    	map.put("aid", id);
		    	if (Data.language.equals("chinese")) {
					map.put("lang", "cn");
				}else {
					map.put("lang", "en");
				}
		    	getUtil.Get("AppClose-getCompanyList", map);			
			}
		}else {
			Toast.makeText(ApplyCloseActivity.this, getResources().getString(R.string.network),
					Toast.LENGTH_SHORT).show();
		}
	}
	
  // 初始化界面点击事件
 	private void initEvent() {
 		// The four rows and the button share onClick below; the project-name row has its own
 		// listener.
 		ll_repair_type.setOnClickListener(this);
 		ll_region.setOnClickListener(this);
 		ll_company.setOnClickListener(this);
 		ll_project_no.setOnClickListener(this);
 		btn_next.setOnClickListener(this);
 		
 		ll_project_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (tv_company.getText().toString().isEmpty()) {
					Toast.makeText(ApplyCloseActivity.this, getResources().getString(R.string.choice_company),
							Toast.LENGTH_SHORT).show();
				
				}else {
					// Emptied so the search popup opens with an empty list; the list fills only
					// once the user types a name.
					project_name = new String[0];
					popupWindow_config(ll_project_name);
				}
				
				
			}
		});
 	}
 	
 	/**
 	 * Loads the question table for a new form only; a saved draft keeps the questions already
 	 * stored in Data.close. The parameter shadows the ty field, and the caller passes the
 	 * equipment's ladder_ty.
 	 */
 	private void initLoadData(String ty){
 		if (Data.position==null) {
 		GetUtil getUtil=new GetUtil(this,new HttpCallback() {
			
			@Override
			public void onHttpSuccess(int arg0, String result, String arg2) {
				// The first object is replaced at once by the parsed one.
				JsonPatrolQuestionData jsonPatrolQuestionData=new JsonPatrolQuestionData();
				jsonPatrolQuestionData=new Gson().fromJson(result,JsonPatrolQuestionData.class);
			
				if (jsonPatrolQuestionData.result==1) {
					// On success the question list and the apply id are stored on the record;
					// otherwise the server's msg is shown.
					Data.close.setQuestionList(jsonPatrolQuestionData.getData().Question);
					Data.close.setApply_id(jsonPatrolQuestionData.getData().Id);
				}else {
					Toast.makeText(ApplyCloseActivity.this, jsonPatrolQuestionData.msg, Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onHttpError(int arg0, int arg1, String arg2) {
				
				
			}
		});
    	Map<String, String>map=new HashMap<String, String>();
    	map.put("u_id", Data.u_id);
    	map.put("pwd", Data.pwd);
    	map.put("ty", ty);

    	if (Data.language.equals("chinese")) {
			map.put("lang", "cn");
		}else {
			map.put("lang", "en");
		}
    	getUtil.Get("AppClose-tableCloseInfo", map);	
 		}
	}
 	
	//对话框选择器
 	private void initOptionPicker() {
 		// The callback builds the label from both columns and takes the id from aid at the same
 		// indexes.
 		pvOptions = new OptionsPickerView.Builder(ApplyCloseActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
 			@Override
 			public void onOptionsSelect(int options1, int option2, int options3, View v) {
 				//返回的分别是三个级别的选中位置
 				String areaname;
 				// Regions without subs hold one empty label, so this size is not 0 for them; they
 				// take the else branch with option2 0, giving the bare area name and aid[i][0].
 				if (companyInfosList.get(options1).size() == 0) {
 					
 					areaname = innerAreaData.get(options1) ;
 					id = aid[options1][0];
 					
 				}else {
 					// Label is the two names joined with no separator. Example: area "North",
 					// option2 1 of ["East","West"] gives "NorthWest" and id aid[i][1].
 					areaname = innerAreaData.get(options1) + companyInfosList.get(options1).get(option2);
 					id = aid[options1][option2];
 				}
 				
 				tv_region.setText(areaname);
 				// Stored on the record as well as in the field, so a saved draft restores the area
 				// id.
 				Data.close.setA_id(id);
 			}
 		})
 		.setTitleText(getResources().getString(R.string.choice_region))//标题
 		.setContentTextSize(20)//设置切换线的间距
 		.setDividerColor(0xFF888888)//设置颜色
 		.setSelectOptions(0,1)
 		.setBgColor(0xffffffff)//确定按钮背景颜色
 		.setTitleBgColor(0xffffffff)//取消按钮背景颜色
 		.setTitleColor(0xFFFF0000)//确定按钮字体颜色
 		.setCancelColor(0xFFFF0000)//取消按钮字体颜色
 		.setSubmitColor(0xFFFF0000)//标题字体颜色
 		.setTextColorCenter(0xFF000000)    //滚轮文字颜色
 		.isCenterLabel(false)
 		.setLabels("", "", "")    //选中的文字之后的文字
 		.setBackgroundId(0x66000000) //分割线的颜色
 		.build();//创建
 	}

 	
  //设置popupwindow
 	private void initPopupWindow_safeInspect(final int id) {
 		//// 用于PopupWindow的View
 		View view = LayoutInflater.from(ApplyCloseActivity.this).inflate(R.layout.popupwindow_choice_item_two, null);
 		ListView lvChoice = (ListView) view.findViewById(R.id.lv_choice);
 		
 		// id is the view id of the tapped row and picks the data source: type names from
 		// resources, the last fetched companies, or the chosen project's equipment numbers. With
 		// no equipment on the record, array keeps whatever the previous popup showed.
 		switch (id) {
 		case R.id.ll_repair_type:
 			array=getResources().getStringArray(R.array.sglx);
 			break;

 		case R.id.ll_company:
 				array=companys;
 			break;	
 		case R.id.ll_project_no:
 			if (Data.close.getEquips() != null) {  			
 				equips=Data.close.getEquips();
 				String []equipPo=new String[equips.size()];
 				for (int i = 0; i < equips.size(); i++) {
 					equipPo[i]=equips.get(i).getNo();
				}
 	 			array=equipPo;
 		}
 			break;
 			
 		default:
 			break;
 		}

 	
 		lvChoice.setAdapter(new PopupWindowAdapter(ApplyCloseActivity.this, array));
 		// ListView的Item的点击事件
 		lvChoice.setOnItemClickListener(new OnItemClickListener() {

 			@Override
 			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
 				
 				// The same view id decides what a click writes back.
 				switch (id) {
	 	 		case R.id.ll_repair_type:
	 	 			// Type code from list position: the first entry gives "1", the second "2".
	 	 			ty=(position+1)+"";
	 				tv_repair_type.setText(array[position]);
	 				break;
		 	 		
	 	 		case R.id.ll_company:
		 			// companyId shares the index of companys, so the id matches the tapped name.
		 			cId=companyId[position];
		 			Data.close.setC_id(cId);
		 			tv_company.setText(array[position]);
		 			break;	 	 			
	 	 		case R.id.ll_project_no:
	 	 			if (Data.close.getEquips()!=null) {	 	 			
	 	 				// The equipment's ladder type is the type passed to initLoadData for the
	 	 				// question table.
	 	 				String  ladder_ty=equips.get(position).getLadder_ty();
	 	 					
	 	 					
	 	 				
	 	 			tv_project_no.setText(array[position]);
	 	 		
	 	 			// "1" and "0" map to fixed texts; any other value leaves the earlier text on
	 	 			// screen.
	 	 			if (equips.get(position).getProcess().equals("1")) {
	 	 					tv_project_step.setText("齐全");
					}else if (equips.get(position).getProcess().equals("0")) {
	 	 					tv_project_step.setText("不齐全");
					}
	 	 			if (equips.get(position).getDebug().equals("1")) {
	 	 					tv_project_adjust.setText("经过调试");
					}else if (equips.get(position).getDebug().equals("0")) {
	 	 					tv_project_adjust.setText("未经过调试");
					}
	 	 			// Normal is "1" only when process and debug are both "1". Example: process
	 	 			// "1", debug "0" gives "0". The non-short-circuit & gives the same result
	 	 			// here, as both sides are booleans.
	 	 			boolean   rectification=equips.get(position).getDebug().equals("1");
	 	 			if (equips.get(position).getProcess().equals("1")&rectification==true) {
	 	 				Data.close.setNormal("1");
	
	 	 			}else {
	 	 				Data.close.setNormal("0");
	 	 			}
	 	 		
	 	 		
	 	 		    // The shown texts are stored so initUI can refill these fields from a saved
	 	 		    // draft.
	 	 		    Data.close.setAdjust(tv_project_adjust.getText().toString());
	 	 		    Data.close.setStep(tv_project_step.getText().toString());
	 	 		  
	 	 			initLoadData(ladder_ty);
	 				}
	 	 			break;	
	 	 	
	 	 		default:
	 	 			break;
	 	 		}
 	
 		
 			// Any item click closes the popup.
 			popupWindow_work.dismiss();
 				
 			}
 		});

 		// 创建PopupWindow
 		popupWindow_work= new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
 		popupWindow_work.update();
 		popupWindow_work.setTouchable(true);
 		// Returning false lets touches reach the popup's normal handling.
 		popupWindow_work.setTouchInterceptor(new OnTouchListener() {
 			
 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 				
 				return false;
 			}
 		});
 		popupWindow_work.setFocusable(true);
 		// Semi-transparent grey behind the list.
 		ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);// 实例化一个ColorDrawable颜色为半透明
 		popupWindow_work.setBackgroundDrawable(dw);
 		
 		popupWindow_work.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
 		popupWindow_work.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
 	
 	
 		
 		// 响应触摸事件
 		view.setOnTouchListener(new OnTouchListener() {

 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 				// Touches reaching the root view close the popup and clear the field, so the next
 				// open builds a new one.
 				if (null != popupWindow_work && popupWindow_work.isShowing()) {
 					popupWindow_work.dismiss();
 					popupWindow_work = null;
 				}
 				return false;
 			}
 		});
 	}
 	
	//初始化主界面
	private void initUI(){
		((LinearLayout) findViewById(R.id.ll_title_go_back)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApplyCloseActivity.this.finish();
				
			}
		});
		((TextView) findViewById(R.id.tv_title_name)).setText(R.string.apply_close);
		// Header fields show the logged-in staff member; they stay blank when no staff info is
		// stored.
		TextView tv_inspect_name=(TextView) findViewById(R.id.tv_inspect_name);
		TextView tv_inspect_time=(TextView) findViewById(R.id.tv_inspect_time);
		TextView tv_inspect_company=(TextView) findViewById(R.id.tv_inspect_company);
		TextView tv_inspect_area=(TextView) findViewById(R.id.tv_inspect_area);
		
		ll_repair_type = (LinearLayout) findViewById(R.id.ll_repair_type);
		ll_region = (LinearLayout) findViewById(R.id.ll_region);
		ll_company = (LinearLayout) findViewById(R.id.ll_company);
		ll_project_name = (LinearLayout) findViewById(R.id.ll_project_name);
		ll_project_no = (LinearLayout) findViewById(R.id.ll_project_no);
		
		tv_repair_type = (TextView) findViewById(R.id.tv_repair_type);
		tv_region = (TextView) findViewById(R.id.tv_region);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_project_name = (TextView) findViewById(R.id.tv_project_name);
		tv_project_no = (TextView) findViewById(R.id.tv_project_no);
		tv_project_step= (TextView) findViewById(R.id.tv_project_step);
		tv_project_adjust= (TextView) findViewById(R.id.tv_project_adjust);
		
		btn_next = (Button) findViewById(R.id.btn_next);
		// Today's date for display only; it is not stored on the record.
		String currentTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (Data.staffInfo!=null) {
			tv_inspect_name.setText(Data.staffInfo.Tname);
			// The staff name is also stored as the record's person.
			Data.close.setPerson(Data.staffInfo.Tname);
			tv_inspect_time.setText(currentTime);
			tv_inspect_company.setText(Data.staffInfo.Company);
			tv_inspect_area.setText(Data.staffInfo.Area);
		}
		
		// A saved draft refills every selection field from the record's stored texts.
		if(Data.position!=null){
			tv_repair_type.setText(Data.close.getTy_show());
			tv_region.setText(Data.close.getPro_area());
			tv_company.setText(Data.close.getPro_company());
			tv_project_name.setText(Data.close.getPro_name());
			tv_project_no.setText(Data.close.getNum());
			tv_project_step.setText(Data.close.getStep());
			tv_project_adjust.setText(Data.close.getAdjust());
			
		}else {
			// A new form shows the install type, matching the default ty of "1".
			tv_repair_type.setText(R.string.install);
		}

	}
	
    //选择项目的popupwindow
	private void popupWindow_config(View v) {

		// Works as a toggle: if the project popup is showing it closes, otherwise a new one is
		// built and shown.
		if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
			popupWindow_evaluate.dismiss();
		} else {
			setPopupWindow_multiple(v.getId());
			popupWindow_evaluate.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * Builds the project search popup: typing a name posts a search, and the results refill the
	 * parallel project arrays and the list.
	 */
	private void setPopupWindow_multiple(int id) {
		// 用于PopupWindow的View
		View view = LayoutInflater.from(ApplyCloseActivity.this).inflate(R.layout.activity_name_search, null);
		final ListView lv_choice = (ListView) view.findViewById(R.id.lv_search_person);

		LinearLayout ll_title_go_back = (LinearLayout) view.findViewById(R.id.ll_title_go_back);
		ll_title_go_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
					popupWindow_evaluate.dismiss();
					popupWindow_evaluate = null;
				}
			}
		});
		EditText et_person = (EditText) view.findViewById(R.id.et_person);
		
		// Starts from project_name, which the caller has just emptied.
		final ArrayList<String> data = new ArrayList<String>(Arrays.asList(project_name));
		lv_choice.setAdapter(new PopSearchAdapter(ApplyCloseActivity.this, data));

		lv_choice.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// position indexes every project array and sp_equips; they all come from the same
				// search that filled the list. Example: tapping the second row reads index 1
				// everywhere.
				tv_project_name.setText(project_name[position]);
				pro_id = project_id[position];
				pro_com= project_company[position];
				pro_no=project_no[position];
				pro_address=project_address[position];
				equips=sp_equips.get(position);
				Data.close.setPro_name(tv_project_name.getText().toString());
				Data.close.setPro_id(pro_id);
				Data.close.setPro_no(pro_no);
				// Storing the equipment lets the number popup list it through Data.close.
				Data.close.setEquips(equips);
				
				// Field is cleared after closing, so the next open goes through the build branch.
				if (popupWindow_evaluate != null && popupWindow_evaluate.isShowing()) {
					popupWindow_evaluate.dismiss();
					popupWindow_evaluate = null;
				}
			}
		});

		// Each text change sends a new search; empty text clears the list without a request.
		et_person.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				if (NetUtils.isConnected(ApplyCloseActivity.this)) {
					if (s.length() == 0) {
						project_name = new String[0];
						ArrayList<String> mData = new ArrayList<String>(Arrays.asList(project_name));
						PopSearchAdapter adapter = new PopSearchAdapter(ApplyCloseActivity.this, mData);  // 用适配器填充数据
						lv_choice.setAdapter(adapter); // 得到窗体上的 list并显示

					} else {
						PostUtil postUtil=new PostUtil(ApplyCloseActivity.this,new HttpCallback() {
							
							@Override
							public void onHttpSuccess(int requestCode, String result, String other) {
								
								GetProjectData getProjectData=new Gson().fromJson(result,GetProjectData.class);
								if (getProjectData.result==1){
									ArrayList<GetProjectInfo> getProjectInfos=getProjectData.getData();
									if (getProjectInfos!=null) {
									// All five arrays are rebuilt at the response's size, keeping
									// one index per project.
									project_id = new String[getProjectInfos.size()];
									
									project_name = new String[getProjectInfos.size()];
									project_company = new String[getProjectInfos.size()];
									project_no=new String[getProjectInfos.size()];
									project_address=new String[getProjectInfos.size()];
									for (int i = 0; i < getProjectInfos.size(); i++) {
										project_id[i] = getProjectInfos.get(i).getId();
										project_name[i] = getProjectInfos.get(i).getName();
										project_no[i] = getProjectInfos.get(i).getContract_no();
										project_address[i]=getProjectInfos.get(i).getAddress();
										project_company[i] = getProjectInfos.get(i).getCompany();
										sp_equips.put(i,getProjectInfos.get(i).getEquip());
								
									}
									ArrayList<String> mData = new ArrayList<String>(Arrays.asList(project_name));
									PopSearchAdapter adapter = new PopSearchAdapter(ApplyCloseActivity.this, mData);  // 用适配器填充数据
									lv_choice.setAdapter(adapter); // 得到窗体上的 list并显示
									}else {
										Toast.makeText(ApplyCloseActivity.this, getResources().getString(R.string.No_project),
												Toast.LENGTH_SHORT).show();
									}
								}
							
							}
							
							@Override
							public void onHttpError(int requestCode, int errorType, String errorString) {
								
								
							}
						});
				    	Map<String, String>map=new HashMap<String, String>();
				    	map.put("u_id", Data.u_id);
				    	map.put("pwd", Data.pwd);
				    	// The search is filtered by the current type code and chosen company id,
				    	// plus the typed name.
				    	map.put("ty", ty);
				    	map.put("cid", cId);
				    	if (Data.language.equals("chinese")) {
							map.put("lang", "cn");
						}else {
							map.put("lang", "en");
						}
				    	map.put("name", s.toString());
				    	postUtil.Post("AppClose-getProject", map);
					}
				}else {
					Toast.makeText(ApplyCloseActivity.this, getResources().getString(R.string.network),
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// 创建PopupWindow
		popupWindow_evaluate = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow_evaluate.update();
		popupWindow_evaluate.setTouchable(true);
		popupWindow_evaluate.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		popupWindow_evaluate.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);// 实例化一个ColorDrawable颜色为半透明
		popupWindow_evaluate.setBackgroundDrawable(dw);
		
		// Resizing keeps the list visible above the keyboard while typing.
		popupWindow_evaluate.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	// 设置popupwindow
		private void setPopupWindow_safeInspect(View v) {

			// Toggle for the single-choice popup; after a touch dismissal the field is null, so
			// the else branch rebuilds it.
			if (popupWindow_work != null && popupWindow_work.isShowing()) {
				popupWindow_work.dismiss();
			} else {
				initPopupWindow_safeInspect(v.getId());
				popupWindow_work.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		}

		// 界面控件的点击事件
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_repair_type:
				setPopupWindow_safeInspect(ll_repair_type);
				break;
		
			case R.id.ll_region:
				// Every tap on the area row fetches again and reopens the picker.
				getArea();
				break;
				
			case R.id.ll_company:
				getCompany();
				break;
			case R.id.ll_project_no:
				// Numbers come from the chosen project's equipment, so a project name must be
				// chosen first.
				if (tv_project_name.getText().toString().isEmpty()) {
					Toast.makeText(ApplyCloseActivity.this, getResources().getString(R.string.choice_name),
							Toast.LENGTH_SHORT).show();
				}else {
					setPopupWindow_safeInspect(ll_project_no);				
				}			
				break;
				
			case R.id.btn_next:
				// Checks area, company, project name and number in that order; the first empty one
				// shows its message and stops.
				if (tv_region.getText().toString().isEmpty()) {
					Toast.makeText(ApplyCloseActivity.this, R.string.choice_region,
							Toast.LENGTH_SHORT).show();
				}else {
					if (tv_company.getText().toString().isEmpty()) {
						Toast.makeText(ApplyCloseActivity.this, R.string.choice_company,
								Toast.LENGTH_SHORT).show();
					}else {
						if (tv_project_name.getText().toString().isEmpty()) {
							Toast.makeText(ApplyCloseActivity.this, R.string.choice_name,
									Toast.LENGTH_SHORT).show();
						}else {
							if(tv_project_no.getText().toString().isEmpty()){
								Toast.makeText(ApplyCloseActivity.this, R.string.select_num,
										Toast.LENGTH_SHORT).show();
							}else {
								// Local array shadows the ty field; its three entries map the
								// shown type text to codes. Example: text equal to close_type[1]
								// stores "3". Text matching none keeps the record's earlier code.
								String[] ty = getResources().getStringArray(R.array.close_type);
					
							    Data.close.setTy_show(tv_repair_type.getText().toString());
							    Data.close.setNum(tv_project_no.getText().toString());
							    
								if (tv_repair_type.getText().toString().equals(ty[0])) {
									 Data.close.setTy("1");
								} else if (tv_repair_type.getText().toString().equals(ty[1])) {
									  Data.close.setTy("3");
								} else if (tv_repair_type.getText().toString().equals(ty[2])) {
									Data.close.setTy("4");
								} 
								
								// Area and company texts are stored so a saved draft can show them
								// again.
								Data.close.setPro_area(tv_region.getText().toString());
								Data.close.setPro_company(tv_company.getText().toString());

							
								// Starts the second step; this activity stays on the back stack.
								Intent intent = new Intent(ApplyCloseActivity.this, ApplyCloseTwoActivity.class);
								startActivity(intent);	
								
							}
						}
					}
				}
				
				break;
					
				
			
			default:
				break;
			}
		}
	
}
