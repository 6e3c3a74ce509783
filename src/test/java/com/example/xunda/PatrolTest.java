package com.example.xunda;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.NoTreatmentActivity;
import com.example.xunda.activity.PatrolObserveActivity;
import com.example.xunda.activity.PatrolObserveThreeActivity;
import com.example.xunda.activity.PatrolObserveTwoActivity;
import com.example.xunda.activity.SafePatrolActivity;
import com.example.xunda.activity.SafePatrolActivityGB;
import com.example.xunda.activity.SafePatrolThreeActivity;
import com.example.xunda.activity.SafePatrolTwoActivity;
import com.example.xunda.fragment.NoImproveFragment;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.uitls.Data;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Safe patrol (header, checklist, classify and submit, drafts, close) and patrol observation. */
public class PatrolTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in and opens home, as the running app has done before any patrol screen. */
    private void home() {
        loggedIn("1");
        Robolectric.setupActivity(MainActivityAZ.class);
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    private static void type(Object in, int id, String s) {
        ((EditText) find(in, id)).setText(s);
    }

    private static View find(Object in, int id) {
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks an entry of the open choice popup. */
    private static void choose(int position) {
        ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_choice);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the open search popup and picks the first hit. */
    private static void search(String name) throws Exception {
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_person)).setText(name);
        ListView hits = (ListView) popup.findViewById(R.id.lv_search_person);
        idleUntil(() -> hits.getAdapter().getCount() > 0);
        hits.performItemClick(null, 0, 0);
    }

    private static View row(Activity a, int id, int position) {
        ListView list = (ListView) a.findViewById(id);
        return list.getAdapter().getView(position, null, list);
    }

    /** Item k of sub s in a checklist group row. */
    private static View item(View group, int s, int k) {
        View sub = ((ViewGroup) group.findViewById(R.id.ll_second_layout)).getChildAt(s);
        return ((ViewGroup) sub.findViewById(R.id.ll_third_layout)).getChildAt(k);
    }

    private static JsonObject last(Iterable<Map<String, String>> requests) {
        JsonObject o = null;
        for (Map<String, String> r : requests) {
            o = JsonParser.parseString(new com.google.gson.Gson().toJson(r)).getAsJsonObject();
        }
        return o;
    }

    /** Patrol step 1 filled for employee 陈工 at 浦东花园3号楼. */
    private SafePatrolActivity patrolHeader() throws Exception {
        home();
        SafePatrolActivity s1 = Robolectric.buildActivity(SafePatrolActivity.class, new Intent()).setup().get();
        idleUntil(() -> Data.safePatrolData.question_count == 2);
        s1.findViewById(R.id.ll_obj_name).performClick();
        search("陈工");
        s1.findViewById(R.id.ll_obj_site).performClick();
        search("3号楼");
        type(s1, R.id.et_obj_age, "30");
        type(s1, R.id.et_obj_year_business, "8");
        type(s1, R.id.et_obj_year_xunda, "5");
        return s1;
    }

    /** Patrol step 2: item 1 passes, item 2 fails, group 2 all n/a, plus one own problem with a photo and grade. */
    private SafePatrolTwoActivity patrolChecklist() throws Exception {
        SafePatrolActivity s1 = patrolHeader();
        s1.findViewById(R.id.btn_next).performClick();
        SafePatrolTwoActivity s2 = started(s1, SafePatrolTwoActivity.class);
        View group = row(s2, R.id.lv_list, 0);
        item(group, 0, 0).findViewById(R.id.ll_eligibility).performClick();
        View fail = item(group, 0, 1);
        fail.findViewById(R.id.ll_no_eligibility).performClick();
        type(fail, R.id.et_remark, "未系安全带");
        type(fail, R.id.et_improve_action, "立即系挂");
        row(s2, R.id.lv_list, 1).findViewById(R.id.ll_all).performClick();

        s2.findViewById(R.id.btn_add).performClick();
        View own = row(s2, R.id.lv_list, 2);
        type(own, R.id.et_information, "机房门未上锁");
        own.findViewById(R.id.ll_no_eligibility).performClick();
        type(own, R.id.et_improve_action, "加装门锁");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(s2.getCacheDir(), "door.jpg");
        Files.write(photo.toPath(), "door".getBytes());
        own.findViewById(R.id.iv_camera_one_below).performClick();
        choose(0);
        Intent camera = shadowOf(s2).getNextStartedActivityForResult().intent;
        shadowOf(s2).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        own.findViewById(R.id.ll_action_grade).performClick();
        choose(2);
        assertEquals("高", text(own, R.id.tv_action_grade));
        return s2;
    }

    @Test
    public void patrolHeaderSearchesByStaffTypeAndRefusesEmptyFields() throws Exception {
        home();
        SafePatrolActivity s1 = Robolectric.buildActivity(SafePatrolActivity.class, new Intent()).setup().get();
        s1.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入姓名", toast());
        s1.findViewById(R.id.ll_obj_site).performClick();
        assertEquals("请输入姓名", toast());

        s1.findViewById(R.id.ll_staff).performClick();
        choose(1);
        assertEquals("分包", text(s1, R.id.tv_staff));
        assertEquals("身份证号", text(s1, R.id.tv_idc));
        s1.findViewById(R.id.ll_obj_name).performClick();
        search("陈");
        assertEquals("2", server.requests("AppSafetyPatrol-getPatrolPreson").get(0).get("ty"));
        assertEquals("陈刚", text(s1, R.id.et_obj_name));
        assertEquals("3201**********2323", text(s1, R.id.tv_people_id));
        s1.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入年龄", toast());

        type(s1, R.id.et_obj_age, "41");
        type(s1, R.id.et_obj_year_business, "12");
        type(s1, R.id.et_obj_year_xunda, "3");
        s1.findViewById(R.id.ll_business_type).performClick();
        choose(1);
        s1.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择工地名称", toast());
        s1.findViewById(R.id.ll_obj_site).performClick();
        search("商场");
        s1.findViewById(R.id.btn_next).performClick();
        started(s1, SafePatrolTwoActivity.class);
        assertEquals(2, Data.safePatrolData.ty);
        assertEquals("23", Data.safePatrolData.patrol_pid);
        assertEquals("33", Data.safePatrolData.place_id);
        assertEquals("维保", Data.safePatrolData.business_type);
        assertEquals("7", Data.safePatrolData.patrol_id);
    }
}
