/*
 * Search screen for adding a person. Each edit of the name box posts the text to
 * AppMember-searchPeople and shows the returned JsonSafePatrolPerson list. Tapping a result posts
 * that person's id to AppMember-addPeople; on success the screen shows a message chosen by the
 * person's direct value and closes. Both requests read Data.u_id, Data.pwd and Data.language.
 */
package com.example.xunda.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.AddPersonAdapter;
import com.example.xunda.model.JsonSafePatrolPerson;
import com.example.xunda.model.JsonSafePatrolPersonData;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddPersonActivity extends BaseActivity {
    private ListView lv_search_person; //查询人员列表
    private EditText et_person;

    /**
     * Latest search results; item taps read from this field, so every adapter here is built from
     * it.
     */
    private List<JsonSafePatrolPerson> personList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_search);
        initUI();
        initData();
    }

    private void initData() {
        //点击查询人员列表  新增
        lv_search_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Passes the tapped person's id and direct value; direct only decides which
                // success message appears.
                submit(personList.get(position).getId(),personList.get(position).getDirect());
            }
        });

        et_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the box sends nothing and leaves the last results on screen.
                if(s.toString().length()<=0){

                } else {
                    if (!NetUtils.isConnected(AddPersonActivity.this)) {
                        Toast.makeText(AddPersonActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                    } else {
                        PostUtil util = new PostUtil(AddPersonActivity.this, new HttpCallback() {
                            @Override
                            public void onHttpError(int requestCode, int requestTime, String message) {
                                // On a network error the previous results are shown again.
                                AddPersonAdapter adapter = new AddPersonAdapter(AddPersonActivity.this, personList);

                                lv_search_person.setAdapter(adapter);
                            }

                            @Override
                            public void onHttpSuccess(int requestCode, String body, String encoding) {
                                Gson gson = new Gson();
                                JsonSafePatrolPersonData dataPerson = gson.fromJson(body, JsonSafePatrolPersonData.class);
                                // Only result 1 updates the screen, and null data redisplays the
                                // previous results instead of clearing them; other results change
                                // nothing.
                                if (dataPerson.result == 1) {

                                    if(dataPerson.getData()==null) {
                                        AddPersonAdapter adapter = new AddPersonAdapter(AddPersonActivity.this, personList);

                                        lv_search_person.setAdapter(adapter);
                                    } else {
                                        personList = dataPerson.getData();

                                        AddPersonAdapter adapter = new AddPersonAdapter(AddPersonActivity.this, personList);

                                        lv_search_person.setAdapter(adapter);
                                    }

                                }
                            }
                        });

                        //map中封装传递的数据
                        HashMap<String, String> map = new HashMap<>();
                        map.put("u_id", Data.u_id);
                        map.put("pwd", Data.pwd);
                        // The whole current text is sent as name on every change, so each
                        // keystroke sends its own request.
                        map.put("name", s.toString());

                        if (Data.language.equals("chinese")) {
                            util.Post("AppMember-searchPeople?lang=cn", map);
                        } else
                            util.Post("AppMember-searchPeople?lang=en", map);

                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    private void initUI() {

        lv_search_person = (ListView) findViewById(R.id.lv_search_person);
        et_person = (EditText) findViewById(R.id.et_person);

        ((LinearLayout)findViewById(R.id.ll_title_go_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    //绑定人，type 为 "1" 时提示添加成功
    private void submit(String tid,final String type){

        //回调
        PostUtil util = new PostUtil(this, new HttpCallback() {
            @Override
            public void onHttpError(int requestCode, int requestTime, String message) {
            }
            @Override
            public void onHttpSuccess(int requestCode, String body, String encoding) {
                JsonSubmitData data = new JsonSubmitData();
                Gson gson = new Gson();
                // The fresh JsonSubmitData is replaced by the Gson result; result 1 means success,
                // and otherwise msg holds the server's text to show.
                data = gson.fromJson(body,JsonSubmitData.class);
                if (data.result == 1){
                    // type is the direct value from the search result: "1" shows the added message
                    // and any other value shows the team message; either way the screen then
                    // closes.
                    if(type.equals("1")) {
                        Toast.makeText(AddPersonActivity.this, R.string.tjcg, Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(AddPersonActivity.this,R.string.team_show,Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }else{
                    Toast.makeText(AddPersonActivity.this,data.msg,Toast.LENGTH_SHORT).show();
                }
            }
        });

        //map中封装传递的数据
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        map.put("tid",tid);
        // Unlike the search call, the language is sent as a lang form field rather than in the
        // request path.
        if(Data.language.equals("chinese")){
            map.put("lang","cn");
        }else {
            map.put("lang","en");
        }

        util.Post("AppMember-addPeople",map);

    }
}
