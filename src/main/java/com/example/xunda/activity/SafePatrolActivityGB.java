/*
 * Shows one safety-patrol record, which arrives as JSON in the intent extra "safePatrolInfo".
 * Submitter and project details fill a list header, and each answer becomes a row through
 * SafeInspectGBAdapter. Image paths in each answer are prefixed with Common.imgUri before the
 * adapter is built, so the rows and onItemClick both use the prefixed paths. The close button
 * appears only when the status is "2". It posts a close request unless some answer still has
 * Submit_Status "2", and a reply with result 1 sets RESULT_OK and finishes the screen. Taps on an
 * answer's images open PreviewActivity with the chosen path.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.Interface.ListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.adapter.SafeInspectGBAdapter;
import com.example.xunda.model.JsonPendingDetailInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SafePatrolActivityGB extends BaseActivity implements HttpCallback,ListItemClickHelp {

    private PostUtil p;
    private Gson gson;
    private JsonPendingDetailInfo safePatrolInfo;

    private TextView tv_name,tv_time,tv_object,tv_project,tv_place;//提交人,提交时间，审查对象，项目名称，项目地点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_patrol_activity_gb);
        p = new PostUtil(SafePatrolActivityGB.this,this);
        gson = new Gson();
        // The record is parsed before initUI and initView run, because both read safePatrolInfo.
        safePatrolInfo = gson.fromJson(getIntent().getStringExtra("safePatrolInfo"),JsonPendingDetailInfo.class);
        // initView writes to header text views that initUI looks up, so initUI must run first.
        initUI();
        initView();
    }

    private void initUI(){
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The header and footer are inflated with no parent, so their child views are found
        // through headView and footView rather than through the activity.
        View headView = layoutInflater.inflate(R.layout.view_header_close_safepatrol, null, false);
        View footView = layoutInflater.inflate(R.layout.view_footer_close, null, false);
        LinearLayout ll_failure = (LinearLayout)findViewById(R.id.ll_title_go_back);
        ll_failure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back also reports RESULT_OK, the same result a successful close returns.
                setResult(RESULT_OK);
                finish();
            }
        });
        TextView tv_order = (TextView)findViewById(R.id.tv_title_name);
        tv_order.setText(R.string.jcgb);

        tv_name = (TextView)headView.findViewById(R.id.tv_name);
        tv_time = (TextView)headView.findViewById(R.id.tv_time);
        tv_object = (TextView)headView.findViewById(R.id.tv_object);
        tv_project = (TextView)headView.findViewById(R.id.tv_project);
        tv_place = (TextView)headView.findViewById(R.id.tv_place);

        final ListView lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.addHeaderView(headView);
        lv_list.addFooterView(footView);

        Button btn_close = (Button)footView.findViewById(R.id.btn_close);
        // The close button is shown only when the record's status is exactly "2"; any other status
        // hides it.
        if(safePatrolInfo.getStatus().equals("2")) {
            btn_close.setVisibility(View.VISIBLE);
        }else{
            btn_close.setVisibility(View.GONE);
        }
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetUtils.isConnected(SafePatrolActivityGB.this)) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    String lang = null;
                    // Each answer is checked in turn. The first one whose Submit_Status is "2"
                    // shows the "still" message and returns before anything is posted. The request
                    // fields and lang are the same on every pass.
                    for (int i = 0; i < safePatrolInfo.getAnswer().size(); i++) {
                        if (safePatrolInfo.getAnswer().get(i).getSubmit_Status().equals("2")) {
                            Toast.makeText(SafePatrolActivityGB.this, getResources().getString(R.string.still), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        map.put("u_id",Data.u_id);
                        map.put("pwd",Data.pwd);
                        map.put("sp_id",safePatrolInfo.getId());
                        map.put("ty","1");

                        if (Data.language.equals("chinese")) {
                            lang = "cn";
                        } else {
                            lang = "en";
                        }
                    }
                    // The language goes in the query string, and the credentials, record id and
                    // ty=1 go in the posted map.
                    p.Post("AppHandle-closeMySafetyPatrol?lang=" + lang, map);
                } else {
                    Toast.makeText(SafePatrolActivityGB.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each answer's picture paths are replaced with Common.imgUri followed by the path, for
        // example "a.jpg" becomes Common.imgUri + "a.jpg". Empty lists are left as they are.
        for(int i=0;i<safePatrolInfo.getAnswer().size();i++){
            if(((safePatrolInfo.getAnswer().get(i).getPic()).size())!=0) {
                List<String> lists = new ArrayList<>();
                for (int j = 0; j < ((safePatrolInfo.getAnswer().get(i).getPic()).size()); j++) {
                    lists.add(Common.imgUri + ((safePatrolInfo.getAnswer().get(i).getPic()).get(j)));
                }
                safePatrolInfo.getAnswer().get(i).setPic(lists);
            }
        }

        // The answers' Submit_Pic paths are prefixed the same way, so the images shown with the
        // *_improve ids also get full paths.
        for(int i=0;i<safePatrolInfo.getAnswer().size();i++){
            if(((safePatrolInfo.getAnswer().get(i).getSubmit_Pic()).size())!=0) {
                List<String> lists = new ArrayList<>();
                for (int j = 0; j < ((safePatrolInfo.getAnswer().get(i).getSubmit_Pic()).size()); j++) {
                    lists.add(Common.imgUri + ((safePatrolInfo.getAnswer().get(i).getSubmit_Pic()).get(j)));
                }
                safePatrolInfo.getAnswer().get(i).setSubmit_Pic(lists);
            }
        }

        // This activity is passed in as the ListItemClickHelp, so the adapter's image taps reach
        // onItemClick.
        SafeInspectGBAdapter safeInspectGBAdapter = new SafeInspectGBAdapter(SafePatrolActivityGB.this,safePatrolInfo,SafePatrolActivityGB.this);
        lv_list.setAdapter(safeInspectGBAdapter);
    }


    private void initView(){
        tv_name.setText(safePatrolInfo.getSubmit_name());
        // Only the text before the first space in addtime is shown, so a value of the form "date
        // time" displays just its date part.
        tv_time.setText(safePatrolInfo.getAddtime().split(" ")[0]);
        tv_object.setText(safePatrolInfo.getMod_name());
        tv_project.setText(safePatrolInfo.getProject_name());
        tv_place.setText(safePatrolInfo.getProject_Address());
    }

    /**
     * Errors from the close request are ignored: no message is shown and the screen stays open.
     */
    @Override
    public void onHttpError(int requestCode, int responseCode, String tag) {

    }

    @Override
    public void onHttpSuccess(int requestCode, String response, String tag) {
        // Result 1 means the record was closed; any other result shows the server's msg and keeps
        // the screen open.
        JsonSubmitData jsonSubmitData = gson.fromJson(response,JsonSubmitData.class);
        if(jsonSubmitData.result==1){
            Toast.makeText(SafePatrolActivityGB.this, getResources().getString(R.string.Closed), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }else{
            Toast.makeText(SafePatrolActivityGB.this, jsonSubmitData.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(View item, View widget, int position, int id) {
        Intent intent = new Intent(SafePatrolActivityGB.this,PreviewActivity.class);
        switch (id){
            case R.id.iv_camera_one://预览第一张图片
                intent.putExtra("preview_path",safePatrolInfo.getAnswer().get(position).getPic().get(0));
                break;
            case R.id.iv_camera_two://预览第二张图片
                intent.putExtra("preview_path",safePatrolInfo.getAnswer().get(position).getPic().get(1));
                break;
            case R.id.iv_camera_three://预览第三张图片
                intent.putExtra("preview_path",safePatrolInfo.getAnswer().get(position).getPic().get(2));
                break;
            case R.id.iv_camera_one_improve://预览第一张整改图片
                intent.putExtra("preview_path",safePatrolInfo.getAnswer().get(position).getSubmit_Pic().get(0));
                break;
            case R.id.iv_camera_two_improve://预览第二张整改图片
                intent.putExtra("preview_path",safePatrolInfo.getAnswer().get(position).getSubmit_Pic().get(1));
                break;
            case R.id.iv_camera_three_improve://预览第三张整改图片
                intent.putExtra("preview_path",safePatrolInfo.getAnswer().get(position).getSubmit_Pic().get(2));
                break;
        }
        startActivity(intent);
    }
}
