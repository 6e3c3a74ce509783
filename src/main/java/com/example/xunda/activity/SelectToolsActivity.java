/*
 * Shows the tool catalogue in a grid and writes the user's ticks back into the step at index pos
 * of the shared Data.applyData step list. onCreate binds the views first; initData then reads the
 * pos and step extras and fetches the catalogue. When step is the empty string, ticks already
 * stored on that step are copied onto the fetched tools before the adapter is built. Saving
 * rebuilds the step's tool list from the adapter's selection flags, stores comma-joined names and
 * ids on the step, and finishes with result code 5.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.SelectToolsAdapter;
import com.example.xunda.model.FourListInfo;
import com.example.xunda.model.ToolsData;
import com.example.xunda.model.ToolsInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.NetUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectToolsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView gv_photo;
    private SelectToolsAdapter adapter;
    /**
     * Last successfully parsed catalogue; select() reads names, ids and file paths from it by the
     * same index as the adapter's flags.
     */
    private ToolsData toolsData;
    /**
     * Index into Data.applyData's step list, 0 when the extra is absent; that entry is cast to
     * FourListInfo wherever it is read or written.
     */
    private int pos;
    /**
     * Only the exact empty string triggers restoring saved ticks; null or any other value starts
     * from the flags the server sent.
     */
    private String step;


    private void getData() {
        if (NetUtils.isConnected(this)) {
            GetUtil getUtil = new GetUtil(this, new HttpCallback() {
                @Override
                public void onHttpError(int eventCode, int statusCode, String msg) {

                }

                @Override
                public void onHttpSuccess(int eventCode, String result, String msg) {
                    Gson gson = new Gson();
                    toolsData = gson.fromJson(result, ToolsData.class);
                    // Any result other than 1 leaves the grid without an adapter, and select()
                    // then returns without saving.
                    if (toolsData.result == 1) {
                        if (step != null && step.equals(""))//step为“”时，回填已选中的工具
                        {
                            ArrayList<ToolsInfo> listtools = ((FourListInfo) Data.applyData.getStepList().get(pos)).getToolsList();
                            // Matches tools by id across both lists; a catalogue tool with no
                            // saved counterpart keeps its server value, and if an id repeats, the
                            // last match wins.
                            for (int i = 0; i < toolsData.getData().size(); i++) {
                                for (int j = 0; j < listtools.size(); j++) {
                                    if (toolsData.getData().get(i).getId().equals(listtools.get(j).getId())) {
                                        toolsData.getData().get(i).setIs_selected(listtools.get(j).isIs_selected());
                                    }
                                }
                            }
                        }
                        adapter = new SelectToolsAdapter(SelectToolsActivity.this,toolsData.getData());
                        gv_photo.setAdapter(adapter);
                    }
                }
            });
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("u_id", Data.u_id);
            hashMap.put("pwd", Data.pwd);
            if (Data.language.equals("chinese")) {
                hashMap.put("lang", "cn");
            } else {
                hashMap.put("lang", "en");
            }
            // The request carries the stored user id, password and a cn/en language flag chosen
            // from Data.language.
            getUtil.Get("AppReport-getTools", hashMap);
        } else {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        pos = intent.getIntExtra("pos", 0);
        step = intent.getStringExtra("step");
        getData();
    }

    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.select_tools);
        gv_photo = (GridView) findViewById(R.id.gv_photo);
        Button btn_save_confirm = (Button) findViewById(R.id.btn_save_confirm);
        Button btn_delete_cancle = (Button) findViewById(R.id.btn_delete_cancle);
        btn_save_confirm.setOnClickListener(this);
        btn_delete_cancle.setOnClickListener(this);
        gv_photo.setOnItemClickListener(this);
    }

    private void select() {
        if (adapter == null) {
            return;
        }
        boolean[] i = adapter.getSelectPhoto();
        ArrayList<ToolsInfo> list = new ArrayList<>();
        String name = "";
        String id = "";
        // Walks the flags by position, so the flag array and toolsData's list must share the same
        // length and order.
        for (int j = 0; j < i.length; j++) {
            ToolsInfo info = new ToolsInfo();
            info.setIs_selected(i[j]);
            info.setId(toolsData.getData().get(j).getId());
            info.setName(toolsData.getData().get(j).getName());
            info.setFilepath(toolsData.getData().get(j).getFilepath());
            list.add(info);
            if (i[j]) {
                name = name + toolsData.getData().get(j).getName() + ",";
                id = id + toolsData.getData().get(j).getId() + ",";
            }
        }
        ((FourListInfo) Data.applyData.getStepList().get(pos)).setToolsList(list);
        // Strips the trailing comma: ticked tools Saw and Drill with ids 3 and 7 give "Saw,Drill"
        // and "3,7"; with no ticks both strings stay empty.
        if (!name.equals("")) {
            name = name.substring(0, name.length() - 1);
        }
        ((FourListInfo) Data.applyData.getStepList().get(pos)).setTool(name);
        if (!id.equals("")) {
            id = id.substring(0, id.length() - 1);
        }
        ((FourListInfo) Data.applyData.getStepList().get(pos)).setStep_id(id);
        // The caller receives result code 5 only after the step has been updated; the cancel
        // button finishes without setting a result.
        setResult(5, new Intent());
        SelectToolsActivity.this.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete_cancle: {
                finish();
                break;
            }
            case R.id.btn_save_confirm: {
                select();
                break;
            }
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tools);
        initUI();
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        adapter.setSelectPhoto(i);
        adapter.notifyDataSetChanged();

    }
}
