/*
 * Lets a team leader switch between two lists pulled from the server with GET requests. The first
 * list is the team (endpoint AppMember-getTeamList), shown with SearchPersonAdapter. The second is
 * people waiting for a decision (endpoint AppMember-modStatePeopleList), shown with
 * TeamLeaderAdapter, whose agree and refuse buttons call back into onItemClick. The field list
 * always holds the rows of whichever tab loaded last, and onItemClick indexes into it. An agree or
 * refuse sends the person's id and state to the server, then reloads the approval list.
 */
package com.example.xunda.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.adapter.SearchPersonAdapter;
import com.example.xunda.adapter.TeamLeaderAdapter;
import com.example.xunda.model.JsonSafePatrolPerson;
import com.example.xunda.model.JsonSafePatrolPersonData;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class TeamLeaderActivity extends BaseActivity implements ListItemClickHelp {

    private LinearLayout ll_submit;

    private LinearLayout ll_approve;

    private ListView lv_list;

    /**
     * This is the same list object given to the current adapter, so changing it changes what the
     * ListView shows.
     */
    private List<JsonSafePatrolPerson> list;

    private TextView tv_approve;

    private TextView tv_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_leader);

        initView();
        initEvent();
        // Runs after initView and initEvent, so the first tab is filled only once its views exist.
        initData();
    }

    private void initData() {
        getMyPerson();
    }

    private void initEvent() {
        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because list is shared with the adapter, clear() empties the shown rows.
                // Detaching the adapter then blanks the ListView until the new request returns.
                if (list != null) {
                    list.clear();
                    lv_list.setAdapter(null);
                }
                getMyPerson();
                // Tab highlighting: the active tab gets a filled background with white text, and
                // the other gets an outline with red (#dc0000) text.
                ll_submit.setBackgroundResource(R.mipmap.left);
                tv_submit.setTextColor(Color.parseColor("#ffffff"));
                ll_approve.setBackgroundResource(R.mipmap.phb_red_bk);
                tv_approve.setTextColor(Color.parseColor("#dc0000"));
            }
        });
        ll_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null) {
                    list.clear();
                    lv_list.setAdapter(null);
                }
                getApprove();
                ll_submit.setBackgroundResource(R.mipmap.left_bk);
                tv_submit.setTextColor(Color.parseColor("#dc0000"));
                ll_approve.setBackgroundResource(R.mipmap.right);
                tv_approve.setTextColor(Color.parseColor("#ffffff"));
            }
        });
    }

    private void getMyPerson() {
        GetUtil getUtil = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestCode, String result, String msg) {
                Gson gson = new Gson();
                JsonSafePatrolPersonData data = gson.fromJson(result, JsonSafePatrolPersonData.class);
                // Only result 1 replaces the rows. Any other result, like a network error reported
                // to the empty onHttpError, leaves the ListView as it was.
                if (data.result == 1) {
                    list = data.getData();
                    SearchPersonAdapter stateAdapter = new SearchPersonAdapter(TeamLeaderActivity.this, data.getData());
                    lv_list.setAdapter(stateAdapter);
                    stateAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onHttpError(int requestCode, int errorNo, String strMsg) {

            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        // Every request on this screen sends lang cn only for exactly "chinese", and en for
        // anything else.
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        getUtil.Get("AppMember-getTeamList", map);
    }

    private void getApprove() {
        GetUtil getUtil = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestCode, String result, String msg) {
                Gson gson = new Gson();
                JsonSafePatrolPersonData data = gson.fromJson(result, JsonSafePatrolPersonData.class);
                if (data.result == 1) {
                    list = data.getData();
                    // Passing the activity as the ListItemClickHelp sends row button taps back to
                    // onItemClick with the row position and the tapped view id.
                    TeamLeaderAdapter stateAdapter = new TeamLeaderAdapter(TeamLeaderActivity.this, data.getData(), TeamLeaderActivity.this);
                    lv_list.setAdapter(stateAdapter);
                    stateAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onHttpError(int requestCode, int errorNo, String strMsg) {

            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        getUtil.Get("AppMember-modStatePeopleList", map);
    }

    private void initView() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);

        tv_title_name.setText(R.string.team_leader);

        TextView tv_title_right = (TextView) findViewById(R.id.tv_title_right);

        tv_title_right.setText(R.string.add_person);

        ll_submit = (LinearLayout) findViewById(R.id.ll_submit);

        ll_approve = (LinearLayout) findViewById(R.id.ll_approve);

        tv_approve = (TextView) findViewById(R.id.tv_approve);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        lv_list = (ListView) findViewById(R.id.lv_list);

        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddPersonActivity. No data is passed and no result is expected.
                Intent intent=new Intent(TeamLeaderActivity.this,AddPersonActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onItemClick(View v, View view, int position, int buttonid) {
        // The position refers to list, which holds the approval rows while this tab is showing.
        // Example: tapping refuse on row 2 sends list.get(2).getId() with state "2", and agree
        // sends "1". Other button ids are ignored.
        switch (buttonid) {
            case R.id.tv_agree:
                submit(list.get(position).getId(), "1");
                break;
            case R.id.tv_refuse:
                submit(list.get(position).getId(), "2");
                break;
        }
    }

    private void submit(String pid, String state) {
        GetUtil getUtil = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestCode, String result, String msg) {
                JsonSubmitData data = new JsonSubmitData();
                Gson gson = new Gson();
                data = gson.fromJson(result, JsonSubmitData.class);
                if (data.result == 1) {
                    // On success the approval list is fetched again so it shows the server's
                    // updated state.
                    getApprove();
                }
                // The server's message is shown whether or not the change succeeded.
                Toast.makeText(TeamLeaderActivity.this,data.msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onHttpError(int requestCode, int errorNo, String strMsg) {

            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        // The person's id is sent under the key tid.
        map.put("tid", pid);
        map.put("state", state);
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        getUtil.Get("AppMember-modStatePeople", map);
    }

    private void sure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("");
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
