/*
 * Shows the current user's exams as a paged list fetched from the AppExam-getMyExamList endpoint,
 * and opens ExamApproveActivity for a tapped entry. Credentials are read from the UserInfo
 * preferences into Data before any request. getExam sends the current page with a fixed page size
 * of 10, and its callback either replaces the list (page 1) or appends to it. Pull down resets to
 * page 1, pull up requests the next page, and onResume also reloads from page 1.
 */
package com.example.xunda.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.activity.ExamApproveActivity;
import com.example.xunda.adapter.ExamAdapter;
import com.example.xunda.model.ExamListInfo;
import com.example.xunda.model.HttpResponse;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.widget.PullToRefreshBase;
import com.example.xunda.widget.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ExamFragment extends Fragment {

	private PullToRefreshListView lv_list;
	private ArrayList<ExamListInfo> alllist= new ArrayList<>();
	/**
	 * 1-based page number sent with each request. It is set before getExam is called and read
	 * again in the callback to decide between replacing and appending.
	 */
	private int page = 1;
	private ExamAdapter adapter;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_no_deal, container, false);
		return view;

	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SharedPreferences preferences = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		Data.u_id = preferences.getString("u_id", "");
		Data.pwd = preferences.getString("pwd", "");
		init(view);
		initData();
	}

	private void init(View view){
		lv_list = (PullToRefreshListView) view.findViewById(R.id.lv_list);
		// BOTH turns on pull down and pull up; each gesture changes page first and then fetches.
		lv_list.setMode(PullToRefreshBase.Mode.BOTH);
		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getExam();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				getExam();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each return to the foreground reloads from page 1. On first display this runs after the
		// getExam call in initData, so two requests are sent.
		page = 1;
		getExam();
	}

	private void initData(){
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (alllist!=null){
					Intent intent = new Intent(getActivity(), ExamApproveActivity.class);
					// The row id is cast to int and used as the index into alllist for both
					// extras.
					intent.putExtra("id", alllist.get((int)id).getId());
					intent.putExtra("ty", alllist.get((int)id).getTy());
					startActivity(intent);
				}
			}
		});
		getExam();
	}

	private void getExam(){
		GetUtil httpUtil = new GetUtil(getActivity(), new HttpCallback() {
			@Override
			public void onHttpSuccess(int requestId, String json, String msg) {
				Gson gson = new Gson();
				Type type = new TypeToken<HttpResponse<ArrayList<ExamListInfo>>>(){}.getType();
				HttpResponse<ArrayList<ExamListInfo>> response = gson.fromJson(json, type);
				ArrayList<ExamListInfo> list = response.getData();
				// A result other than 1, or missing data, shows the server message and leaves the
				// list as it was. Example: page 2 returning 10 entries after 10 already loaded
				// makes alllist 20 long, and a new adapter is set over all of them.
				if (response.getResult() == 1 && list != null) {
					if (page == 1){
						alllist.clear();
						alllist = list;
						adapter = new ExamAdapter(getActivity(), list);
						lv_list.setAdapter(adapter);
					}else {
						alllist.addAll(list);
						adapter = new ExamAdapter(getActivity(), alllist);
						lv_list.setAdapter(adapter);
					}
				} else {
					Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
				}
				// The refresh indicator is stopped on success, on a failed result and on a network
				// error alike.
				lv_list.onRefreshComplete();
			}

			@Override
			public void onHttpError(int requestId, int code, String msg) {
				lv_list.onRefreshComplete();
			}

		});
		HashMap<String, String> param = new HashMap<>();
		param.put("u_id", Data.u_id);
		param.put("pwd", Data.pwd);
		param.put("page", String.valueOf(page));
		param.put("pagesize", "10");
		// The language code follows the app setting: cn for chinese, en for anything else.
		if (Data.language.equals("chinese")) {
			param.put("lang", "cn");
		} else {
			param.put("lang", "en");
		}
		httpUtil.Get("AppExam-getMyExamList",param);
	}
}
