/*
 * Reuses the NGFE closing screen for safety inspections, changing only the extra key and the close
 * request.
 */
package com.example.xunda.activity;

import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.PostUtil;

import java.util.HashMap;

/**
 * 安全检查关闭：extra safeInspectInfo 为检查详情（JSON）；同 NGFE 关闭，以 si_id 关闭
 */
public class SafeInspectActivityGB extends NGFEActivityGB {

    @Override
    protected String extra() {
        return "safeInspectInfo";
    }

    @Override
    protected void close(HashMap<String, String> map) {
        // Adds si_id from the parsed record and ty 1 to the map the parent prepared. It then posts
        // to the inspection close action with this activity as the callback.
        map.put("si_id", info.getId());
        map.put("ty", "1");
        new PostUtil(this, this).Post("AppHandle-closeMySafeIns?lang=" + (Data.language.equals("chinese") ? "cn" : "en"), map);
    }
}
