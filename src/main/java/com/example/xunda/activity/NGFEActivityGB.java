/*
 * Closing screen for an NGFE record, built on AssessDetailsActivity. It replaces the title and
 * adds a close-button footer below the inherited list. The button appears only when info's status
 * is "2". A tap needs a connection and no answer left in Submit_Status "2"; only then does close
 * post "AppHandle-closeMyNgfe" with the user id, password and record id. A result of 1 returns
 * RESULT_OK to the caller; any other result shows the server's msg.
 */
package com.example.xunda.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.R;
import com.example.xunda.model.JsonAnswerItem;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;

import java.util.HashMap;

/**
 * NGFE关闭（extra "ngfeInfo"）：状态为 "2" 时可关闭，仍有未整改的项时不能关闭；安全检查关闭（SafeInspectActivityGB）同此
 */
public class NGFEActivityGB extends AssessDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.jcgb);
    }

    @Override
    protected void initFooter() {
        View footView = LayoutInflater.from(this).inflate(R.layout.view_footer_close, null, false);
        lv_list.addFooterView(footView);
        Button btn_close = (Button) footView.findViewById(R.id.btn_close);
        // The literal is compared first, so a null status simply hides the button, like any status
        // other than "2".
        btn_close.setVisibility("2".equals(info.getStatus()) ? View.VISIBLE : View.GONE);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetUtils.isConnected(NGFEActivityGB.this)) {
                    Toast.makeText(NGFEActivityGB.this, R.string.network, Toast.LENGTH_SHORT).show();
                    return;
                }
                for (JsonAnswerItem answer : info.getAnswer()) {
                    // A single item still in status "2" is enough to block closing.
                    if ("2".equals(answer.getSubmit_Status())) {
                        Toast.makeText(NGFEActivityGB.this, R.string.still, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("u_id", Data.u_id);
                map.put("pwd", Data.pwd);
                // close is protected, so a subclass can send a different id and action after the
                // same network and item checks.
                close(map);
            }
        });
    }

    /** 发出关闭请求：NGFE 以 n_id 关闭 */
    protected void close(HashMap<String, String> map) {
        map.put("n_id", info.getId());
        // Here lang goes in the query string rather than in the form map.
        new PostUtil(this, this).Post("AppHandle-closeMyNgfe?lang=" + (Data.language.equals("chinese") ? "cn" : "en"), map);
    }

    @Override
    public void onHttpSuccess(int code, String response, String action) {
        JsonSubmitData data = gson.fromJson(response, JsonSubmitData.class);
        if (data.result == 1) {
            Toast.makeText(this, R.string.Closed, Toast.LENGTH_SHORT).show();
            // RESULT_OK tells the caller that the record was closed.
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, data.msg, Toast.LENGTH_SHORT).show();
        }
    }
}
