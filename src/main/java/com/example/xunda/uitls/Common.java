/*
 * Shared server settings plus small helpers: MD5 hex digest, ID masking, Base64 encoding of files
 * or content Uris, WebView setup and dp/sp to pixel conversion. imgUri is copied from apiUri once
 * at class load, so later changes to apiUri do not move imgUri.
 */
package com.example.xunda.uitls;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.xunda.XundaApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 公共常量与工具方法
 */
public class Common {

    /** 服务器地址，来自设置 xunda.api（以 "/" 结尾） */
    public static String apiUri = System.getProperty("xunda.api", "http://127.0.0.1:8080/");
    /** 服务器文件路径前缀 */
    public static String imgUri = apiUri;
    public static final String WEB_CACAHE = "/webcache";
    public static int BadNumber = 0;

    /**
     * Lowercase hex of the UTF-8 MD5 digest, always 32 characters; x & 0xff turns a byte such as
     * -1 into ff. Any exception, null input included, yields "".
     */
    public static String MD5(String s) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** 隐藏身份证号中间部分 */
    public static String HideID(String idc) {
        // Null or shorter than 8 comes back unchanged, and so does length 8, since no middle
        // remains. An 18-character number keeps 4 leading and 4 trailing characters with 10 stars
        // between.
        if (idc == null || idc.length() < 8) {
            return idc;
        }
        StringBuilder sb = new StringBuilder(idc.substring(0, 4));
        for (int i = 4; i < idc.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(idc.substring(idc.length() - 4)).toString();
    }

    /** 图片（file://、content:// 或路径）转 Base64 */
    public static String getBase64FromUrl(String url) {
        return getBase64FromSystemUrl(url, XundaApplication.getApp());
    }

    public static String getBase64FromSystemUrl(String url, Context context) {
        try {
            Uri uri = Uri.parse(url);
            InputStream in = "content".equals(uri.getScheme())
                    ? context.getContentResolver().openInputStream(uri)
                    : new FileInputStream("file".equals(uri.getScheme()) ? uri.getPath() : url);
            return encode(in);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and turned into "", whereas encodeBase64File throws to its
            // caller.
            return "";
        }
    }

    public static String encodeBase64File(String path) throws Exception {
        return encode(new FileInputStream(path));
    }

    private static String encode(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        // NO_WRAP keeps the output on a single line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static void webSetting(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds positive results to nearest: 3dp at density 1.5
        // gives 4.5 + 0.5 = 5px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font scale, so sp sizes follow the system text size.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
