/*
 * Builds the "My" account screen: it restores the saved login and profile into the shared static
 * `Data`, applies the saved language, wires each row to one click handler and hides rows that the
 * user's role or app version don't call for. Two silent background requests run from
 * `onViewCreated`: a teaching-count badge, only when `u_ty` is "1", and a version check that can
 * reveal a download row. A click handler opens the matching activity. It also clears local caches
 * and a server role, or logs out. `sp` and `gson` are set in `onViewCreated` and then used by
 * every request callback and by logout.
 */
package com.example.xunda.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.activity.HelpActivity;
import com.example.xunda.activity.InspectRecordActivity;
import com.example.xunda.activity.LoginActivity;
import com.example.xunda.activity.PersonalCenterActivity;
import com.example.xunda.activity.SafeNoticeActivity;
import com.example.xunda.activity.SafeProposalActivity;
import com.example.xunda.activity.SettingsLanguageActivity;
import com.example.xunda.activity.TeamLeaderActivity;
import com.example.xunda.activity.TrainActivity;
import com.example.xunda.activity.TrainingActivity;
import com.example.xunda.activity.VersionInfoActivity;
import com.example.xunda.activity.WebViewActivity;
import com.example.xunda.info.FirstEvent;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.model.JsonTrainCountData;
import com.example.xunda.model.JsonVersionData;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.GlideCacheUtil;
import com.example.xunda.uitls.ImageLoader;
import com.example.xunda.uitls.NoProgressGetUtil;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class MyFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout rl_my_center, rl_my_train, rl_my_record, rl_safe_notice, rl_team, rl_train, rl_safe_proposal, rl_version,
            rl_settings, rl_help, rl_download;
    /**
     * Badge container and its count text; hidden when the server reports a count of "0".
     */
    private RelativeLayout tv_listitem_re2;
    private TextView tv_listitem_tv2;
    private Button btn_clear, btn_out;
    private TextView tv_register;
    private TextView tv_privacy;
    /**
     * Default target for the download dialog; replaced by the server's URL when the version check
     * finds a newer build.
     */
    private String download_url = "http://sj.qq.com/myapp/detail.htm?apkName=com.example.xunda";
    private View v_my_download;

    /**
     * The "UserInfo" preferences holding the login, profile JSON, user type and language; logout
     * edits this same file.
     */
    private SharedPreferences sp;

    private Gson gson;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Values read here are copied into static `Data` fields, so other screens and the request
        // parameters below depend on this running first.
        sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        Data.staffInfo = new Gson().fromJson(sp.getString("staffInfo", ""), JsonStaffInfo.class);
        Data.pwd = sp.getString("pwd", "");
        String u_ty = sp.getString("u_ty", null);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Only the exact value "english" selects English; a missing or other value falls back to
        // Simplified Chinese.
        if ("english".equals(sp.getString("Language", ""))) {
            config.locale = Locale.ENGLISH;
        } else {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        }
        // The configuration is updated before `initUI`, so the bracketed labels built there with
        // `getString` already use the chosen language.
        resources.updateConfiguration(config, dm);
        gson = new Gson();
        initUI(view);
        // Listeners are attached after `initUI` because the fields are assigned there.
        initEvent();
        // The team-leader row is shown only when the profile's `Is_teamer` is exactly "1"; null or
        // any other value hides it.
        if (Data.staffInfo.Is_teamer != null && Data.staffInfo.Is_teamer.equals("1")) {
            rl_team.setVisibility(View.VISIBLE);
        } else {
            rl_team.setVisibility(View.GONE);
        }
        if (u_ty != null && u_ty.equals("1")) {
            inLoadData();
        }
        // The version check runs for every user, unlike the teaching-count request above.
        getVersionCode();
    }

    /**
     * Every clickable row and button shares this fragment as its listener, so `onClick` tells them
     * apart by view id.
     */
    private void initEvent() {
        rl_my_center.setOnClickListener(this);
        rl_my_record.setOnClickListener(this);
        rl_safe_notice.setOnClickListener(this);
        rl_train.setOnClickListener(this);
        rl_team.setOnClickListener(this);
        rl_safe_proposal.setOnClickListener(this);
        rl_version.setOnClickListener(this);
        rl_settings.setOnClickListener(this);
        rl_help.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        btn_out.setOnClickListener(this);
        rl_my_train.setOnClickListener(this);
        rl_download.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
    }

    private void initUI(View view) {
        rl_my_center = view.findViewById(R.id.rl_my_center);
        rl_my_record = view.findViewById(R.id.rl_my_record);
        rl_safe_notice = view.findViewById(R.id.rl_safe_notice);
        rl_train = view.findViewById(R.id.rl_train);
        rl_team = view.findViewById(R.id.rl_team);
        rl_safe_proposal = view.findViewById(R.id.rl_safe_proposal);
        rl_version = view.findViewById(R.id.rl_version);
        rl_settings = view.findViewById(R.id.rl_settings);
        rl_help = view.findViewById(R.id.rl_help);
        tv_listitem_re2 = view.findViewById(R.id.tv_listitem_re2);
        rl_my_train = view.findViewById(R.id.rl_my_train);
        rl_download = view.findViewById(R.id.rl_download);
        tv_listitem_tv2 = view.findViewById(R.id.tv_listitem_tv2);
        btn_clear = view.findViewById(R.id.btn_clear);
        v_my_download = view.findViewById(R.id.v_my_download);
        btn_out = view.findViewById(R.id.btn_out);
        tv_register = view.findViewById(R.id.tv_register);
        tv_privacy = view.findViewById(R.id.tv_privacy);
        // Wraps the localized agreement and privacy labels in book-title brackets.
        tv_register.setText("《" + getString(R.string.my_register) + "》");
        tv_privacy.setText("《" + getString(R.string.my_privacy) + "》");
    }

    /**
     * Asks the server for the user's teaching count and shows it as a badge, sending the stored
     * user id, password and a language code.
     */
    private void inLoadData() {
        NoProgressGetUtil getUtil = new NoProgressGetUtil(getActivity(), new HttpCallback() {
            @Override
            public void onHttpSuccess(int order, String text, String msg) {
                if (text != null) {
                    JsonTrainCountData jsonSubmitData = new JsonTrainCountData();
                    jsonSubmitData = gson.fromJson(text, JsonTrainCountData.class);
                    // Anything other than `result` 1 leaves the badge as the layout defines it.
                    if (jsonSubmitData.result == 1) {
                        // The count arrives as a string; for example "0" hides the badge and "3"
                        // shows it with the text 3.
                        if (jsonSubmitData.getData().equals("0")) {
                            tv_listitem_re2.setVisibility(View.GONE);
                        } else {
                            tv_listitem_re2.setVisibility(View.VISIBLE);
                            tv_listitem_tv2.setText(String.valueOf(jsonSubmitData.getData()));
                        }
                    }
                }
            }

            // Errors are ignored, so a failed request just leaves the badge untouched.
            @Override
            public void onHttpError(int order, int status, String msg) {

            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        // `Data.language` equal to "chinese" sends "cn"; every other value, including English,
        // sends "en".
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        getUtil.Get("AppMember-getMyTeachCount", map);
    }

    /**
     * Compares the installed version code with the server's latest and shows or hides the download
     * row and its divider.
     */
    private void getVersionCode() {
        NoProgressGetUtil getUtil = new NoProgressGetUtil(getActivity(), new HttpCallback() {
            @Override
            public void onHttpSuccess(int order, String text, String msg) {
                if (text != null) {
                    JsonVersionData jsonSubmitData = new JsonVersionData();
                    jsonSubmitData = gson.fromJson(text, JsonVersionData.class);
                    if (jsonSubmitData.result == 1) {
                        int current = packageCode(getActivity());
                        // The server sends the version as a decimal string. For example, installed
                        // code 12 and "13" from the server makes 12 < 13, so the row appears and
                        // its URL is stored; "12" hides it.
                        int latest = Integer.parseInt(jsonSubmitData.getData().getVersion());
                        if (current < latest) {
                            rl_download.setVisibility(View.VISIBLE);
                            v_my_download.setVisibility(View.VISIBLE);
                            download_url = jsonSubmitData.getData().getUrl();
                        } else {
                            rl_download.setVisibility(View.GONE);
                            v_my_download.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onHttpError(int order, int status, String msg) {

            }
        });
        HashMap<String, String> map = new HashMap<>();
        // Fixed parameter sent with the update query.
        map.put("ty", "2");
        getUtil.Get("AppComm-update", map);
    }

    /**
     * Reads this app's own `versionCode`. If the package lookup fails, the result stays 0, so any
     * positive server version counts as newer.
     */
    private int packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    @Override
    public void onClick(View v) {
        // Most ids just open an activity. The download row, the clear button and logout run the
        // steps below.
        switch (v.getId()) {
            case R.id.rl_my_center:
                Intent intent = new Intent(getContext(), PersonalCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_my_train:
                Intent intent1 = new Intent(getContext(), TrainActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_my_record:
                Intent intent2 = new Intent(getActivity(), InspectRecordActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_safe_notice:
                Intent intent3 = new Intent(getActivity(), SafeNoticeActivity.class);
                startActivity(intent3);
                break;
            case R.id.rl_train:
                Intent intent4 = new Intent(getActivity(), TrainingActivity.class);
                startActivity(intent4);
                break;
            case R.id.rl_team:
                Intent intent5 = new Intent(getActivity(), TeamLeaderActivity.class);
                startActivity(intent5);
                break;
            case R.id.rl_safe_proposal:
                Intent intent6 = new Intent(getActivity(), SafeProposalActivity.class);
                startActivity(intent6);
                break;
            case R.id.rl_version:
                Intent intent7 = new Intent(getActivity(), VersionInfoActivity.class);
                startActivity(intent7);
                break;
            case R.id.rl_settings:
                Intent intent8 = new Intent(getActivity(), SettingsLanguageActivity.class);
                startActivity(intent8);
                break;
            case R.id.rl_help:
                Intent intent9 = new Intent(getActivity(), HelpActivity.class);
                startActivity(intent9);
                break;
            case R.id.rl_download:
                download();
                break;
            // Local caches are wiped first: WebView data, the `ImageLoader` cache, then Glide's
            // disk and memory caches. After that `clearData` makes the server request and shows
            // the toast.
            case R.id.btn_clear:
                GlideCacheUtil mGlideCacheUtil = new GlideCacheUtil();
                clearWebViewCache();
                ImageLoader loader = new ImageLoader(getActivity());
                loader.clearCache();
                mGlideCacheUtil.clearImageDiskCache(getContext());
                mGlideCacheUtil.clearImageMemoryCache(getContext());  //清除内存缓存
                clearData();
                break;
            // Both legal links open the same `WebViewActivity`; only the fixed "name" extra
            // differs.
            case R.id.tv_register:
                Intent intent10 = new Intent(getActivity(), WebViewActivity.class);
                intent10.putExtra("name", "服务协议");
                startActivity(intent10);
                break;
            case R.id.tv_privacy:
                Intent intent11 = new Intent(getActivity(), WebViewActivity.class);
                intent11.putExtra("name", "隐私政策");
                startActivity(intent11);
                break;
            // Only "uname" and "pwd" are removed; the profile JSON and language stay in
            // preferences. The host activity is finished and the login screen is started in its
            // place.
            case R.id.btn_out:
                SharedPreferences.Editor edit = sp.edit();
                edit.remove("uname");
                edit.remove("pwd");
                edit.apply();
                getActivity().finish();
                Intent intent12 = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent12);
                break;
        }
    }

    /**
     * Deletes the two WebView database files, then the "webviewCache" folder under external cache,
     * then the whole internal cache directory. Exceptions from the database deletion are only
     * printed.
     */
    public void clearWebViewCache() {
        try {
            getContext().deleteDatabase("webview.db");
            getContext().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
//WebView 缓存文件
        File appCacheDir = new File(getContext().getExternalCacheDir() + Common.WEB_CACAHE);
        File webviewCacheDir = getContext().getExternalCacheDir();
//删除webview 缓存目录
        File appCacheDir1 = getContext().getCacheDir();
        // Built from the external cache dir, so this path only matters when external storage
        // exists.
        File file = new File(webviewCacheDir + "/webviewCache");
        if (file.exists()) {
            deleteFile(file);
        }
//删除webview 缓存 缓存目录
        if (appCacheDir1.exists()) {
            deleteFile(appCacheDir1);
        }
    }

    /**
     * Deletes depth-first: files directly, directories by recursing into each child first.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File file0[] = file.listFiles();
                for (int i = 0; i < file0.length; i++) {
                    deleteFile(file0[i]);
                }
            }
            // Runs after the children are gone, because `File.delete` on a non-empty directory
            // fails.
            file.delete();
        }
    }

    /**
     * Calls the server to reset the user's role and reports the outcome. `result` 1 shows the
     * localized "Cleared" text; any other result shows the server's `data` string as the toast.
     */
    private void clearData() {
        GetUtil getUtil = new GetUtil(getActivity(), new HttpCallback() {
            @Override
            public void onHttpSuccess(int order, String text, String msg) {
                if (text != null) {
                    JsonSubmitData jsonSubmitData = new JsonSubmitData();
                    jsonSubmitData = gson.fromJson(text, JsonSubmitData.class);
                    if (jsonSubmitData.result == 1) {
                        Toast.makeText(getContext(), getActivity().getResources().getString(R.string.Cleared), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), jsonSubmitData.getData(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onHttpError(int order, int status, String msg) {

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
        getUtil.Get("AppComm-updateMyRole", map);
    }

    /**
     * Confirm opens `download_url` with a VIEW intent, so whichever app handles the URL takes
     * over; cancel only closes the dialog.
     */
    private void download() {
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(getResources().getString(R.string.download));
        builder1.setTitle(R.string.Notes);
        //为确认按钮添加事件,打开下载地址
        builder1.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // This reads the field when the button is pressed, so a URL set by the
                        // version check after the dialog opened is still used.
                        Uri content_url = Uri.parse(download_url);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });

        builder1.setNegativeButton(getResources().getString(R.string.cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        //创建对话框
        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in `onCreate` and unregistered in `onDestroy`, so events are received for the
        // fragment's whole life, including while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives `FirstEvent` on the main thread and does nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventBackground(FirstEvent e1) {

    }
}
