/*
 * Lets the user search for people by name and hand one back to the calling screen. Each change
 * that leaves the field non-empty sends a search request. The success callback replaces personList
 * and then rebuilds the list adapter from it, so list rows and personList indexes line up and the
 * click handler can index personList by row position. The chosen person goes back with RESULT_OK,
 * along with the caller's own position extra echoed back unchanged.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.model.JsonSafePatrolPerson;
import com.example.xunda.model.JsonSafePatrolPersonData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按姓名查找人员（不带 u_id：本班组的人也查得到），点选后把 name、idc、id 和行号 position 返回给调用页
 */
public class PersonSearchActivity extends BaseActivity {
    private ListView lv_search_person;
    private EditText et_person;
    /**
     * Holds the latest successful search result. It is replaced as a whole on each accepted
     * response, just before the adapter is rebuilt from it, so it matches the rows currently
     * shown.
     */
    private List<JsonSafePatrolPerson> personList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_search);
        lv_search_person = (ListView) findViewById(R.id.lv_search_person);
        et_person = (EditText) findViewById(R.id.et_person);
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_search_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsonSafePatrolPerson person = personList.get(position);
                Intent intent = new Intent();
                intent.putExtra("name", person.getTname());
                intent.putExtra("idc", person.getIdc());
                intent.putExtra("id", person.getId());
                // Echoes the caller's position extra so the caller can match this result to its
                // request. The value is -1 when the caller sent none.
                intent.putExtra("position", getIntent().getIntExtra("position", -1));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        et_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field sends no request and leaves the previous results on screen.
                // Each keystroke sends its own request, and whichever response arrives last sets
                // the list.
                if (s.length() > 0) {
                    search(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * When offline it shows a toast and sends nothing. Otherwise it posts pwd and the search text,
     * with lang set to cn for chinese and en for any other language value.
     */
    private void search(String name) {
        if (!NetUtils.isConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
            return;
        }
        PostUtil util = new PostUtil(this, new HttpCallback() {
            @Override
            public void onHttpError(int requestCode, int requestTime, String message) {
            }

            @Override
            public void onHttpSuccess(int requestCode, String body, String encoding) {
                JsonSafePatrolPersonData dataPerson = new Gson().fromJson(body, JsonSafePatrolPersonData.class);
                // Only a result of 1 with non-null data updates the list. Any other response
                // leaves both personList and the rows as they were.
                if (dataPerson.result == 1 && dataPerson.getData() != null) {
                    personList = dataPerson.getData();
                    List<String> names = new ArrayList<>();
                    for (JsonSafePatrolPerson person : personList) {
                        // Each row shows the name, two spaces, then the ID number passed through
                        // Common.HideID.
                        names.add(person.getTname() + "  " + Common.HideID(person.getIdc()));
                    }
                    lv_search_person.setAdapter(new ArrayAdapter<>(PersonSearchActivity.this, android.R.layout.simple_list_item_1, names));
                }
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("pwd", Data.pwd);
        map.put("name", name);
        util.Post("AppMember-searchPeople?lang=" + (Data.language.equals("chinese") ? "cn" : "en"), map);
    }
}
