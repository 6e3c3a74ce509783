package com.example.xunda;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xunda.activity.AssessDetailsActivity;
import com.example.xunda.activity.GoEvaluateActivity;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.NGFEActivity;
import com.example.xunda.activity.NoTreatmentActivity;
import com.example.xunda.activity.StaffEvaluateActivity;
import com.example.xunda.activity.StaffEvaluateTwoActivity;
import com.example.xunda.adapter.MyFragmentAdapter;
import com.example.xunda.model.JsonSaveDataList;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Staff evaluation (NGFE) and UE reports: member search, evaluation, details, reports, follow-up and close. */
public class NgfeUeTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Home of the logged-in user of type 1; opens the tile at a grid position (uebg 7, ngfe 8). */
    private <T extends Activity> T tile(int position, Class<T> screen) {
        MainActivityAZ main = home();
        ((GridView) main.findViewById(R.id.gv_home)).performItemClick(null, position, position);
        return started(main, screen);
    }

    private MainActivityAZ home() {
        loggedIn("1");
        return Robolectric.setupActivity(MainActivityAZ.class);
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View popup() {
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** Picks a row of the choice popup that is showing. */
    private static void choose(int position) {
        ((ListView) popup().findViewById(R.id.lv_choice)).performItemClick(null, position, position);
    }

    /** Types into the search popup that is showing and picks a row of the server's answer. */
    private static void search(String name, final int position) throws Exception {
        View content = popup();
        ((EditText) content.findViewById(R.id.et_person)).setText(name);
        final ListView list = (ListView) content.findViewById(R.id.lv_search_person);
        idleUntil(() -> list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
    }

    /** The n-th view with this id under a view. */
    private static View nth(View root, int id, int n) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found.get(n);
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }


    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // the deadline picker sets the default locale
        Locale.setDefault(locale);
    }

    private static JsonSaveDataList drafts() {
        return new Gson().fromJson(app().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("saveDataList", ""), JsonSaveDataList.class);
    }

    /** Taps a photo slot, chooses the album and hands back a picture. */
    private static void photo(Activity screen, View slot, String name) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        slot.performClick();
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        } else {
            choose(1);
        }
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The member row's Intent of EvaluatePeopleAdapter for 赵六. */
    private GoEvaluateActivity evaluate(Intent intent) throws Exception {
        home();
        GoEvaluateActivity go = Robolectric.buildActivity(GoEvaluateActivity.class, intent).setup().get();
        if (intent.getStringExtra("position") == null) {
            go.findViewById(R.id.ll_project).performClick();
            idleUntil(() -> shadowOf(app()).getLatestPopupWindow() != null);
            choose(0);
        }
        return go;
    }

    private static Intent member() {
        return new Intent(app(), GoEvaluateActivity.class).putExtra("assessed_to", "李四").putExtra("idc", "320102199203034567")
                .putExtra("name", "赵六").putExtra("company", "华东分包工程队").putExtra("department", "南京分公司").putExtra("assessed_id", "21");
    }

    /** Answers an item of the evaluation tab: row, item in the row, answer view. */
    private static View item(ListView questions, int row, int n, int id) {
        return nth(questions.getAdapter().getView(row, null, questions), id, n);
    }

    @Test
    public void memberSearchByBranchOrUnitAndLeaderListsScores() throws Exception {
        NGFEActivity ngfe = tile(8, NGFEActivity.class);
        ListView list = (ListView) ngfe.findViewById(R.id.lv_list);
        // contractor staff: pick the unit and a team leader by name
        ngfe.findViewById(R.id.ll_type).performClick();
        choose(1);
        assertEquals(View.VISIBLE, ngfe.findViewById(R.id.rl_show).getVisibility());
        ngfe.findViewById(R.id.ll_units).performClick();
        search("华东", 0);
        assertEquals("华东分包工程队", text(ngfe, R.id.tv_units));
        ngfe.findViewById(R.id.btn_search).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 2);
        View assessed = list.getAdapter().getView(1, null, list);
        assertEquals("87.50%", text(assessed, R.id.tv_score));
        assertEquals("80.00%", text(assessed, R.id.tv_score_lastyear));
        assertEquals("已整改", text(assessed, R.id.tv_high));
        assertEquals("整改中", text(assessed, R.id.tv_mid));
        assertEquals(View.GONE, assessed.findViewById(R.id.tv_assessment).getVisibility());
        // a member not assessed yet opens the evaluation
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_all).performClick();
        Intent evaluate = shadowOf(ngfe).getNextStartedActivity();
        assertEquals(GoEvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals("赵六", evaluate.getStringExtra("name"));
        assertEquals("21", evaluate.getStringExtra("assessed_id"));
        assertEquals("李四", evaluate.getStringExtra("assessed_to"));
        assertEquals("南京分公司", evaluate.getStringExtra("department"));

        ngfe.findViewById(R.id.ll_team_leader).performClick();
        search("钱", 0);
        ngfe.findViewById(R.id.btn_search).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("钱七", server.requests("AppNGFE-getMemberList").get(2).get("name"));
        assertEquals("11", server.requests("AppNGFE-getMemberList").get(2).get("sid"));
        // an assessed member opens the details of the past evaluation
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_all).performClick();
        Intent details = shadowOf(ngfe).getNextStartedActivity();
        assertEquals(AssessDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("ngfe_id"));
        assertEquals("22", details.getStringExtra("id"));

        // own staff: picking a branch clears the unit and the leader
        ngfe.findViewById(R.id.ll_type).performClick();
        choose(0);
        assertEquals(View.VISIBLE, ngfe.findViewById(R.id.rl_company).getVisibility());
        assertEquals(View.GONE, ngfe.findViewById(R.id.rl_show).getVisibility());
        View types = popup();
        ngfe.findViewById(R.id.ll_branches).performClick();
        idleUntil(() -> popup() != types);
        choose(0);
        assertEquals("上海分公司", text(ngfe, R.id.tv_branches));
        ngfe.findViewById(R.id.btn_search).performClick();
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("孙八", text(list.getAdapter().getView(0, null, list), R.id.tv_member_name));
        assertEquals("1名", text(ngfe, R.id.tv_members));
        assertEquals("1", server.requests("AppNGFE-getMemberList").get(3).get("cid"));
        assertEquals("", server.requests("AppNGFE-getMemberList").get(3).get("sid"));
    }

    @Test
    public void evaluateMemberAnswersBothStepsAndSubmitsEachItem() throws Exception {
        GoEvaluateActivity go = evaluate(member());
        assertEquals("浦东花园3号楼", text(go, R.id.tv_project));
        go.findViewById(R.id.btn_next).performClick();
        StaffEvaluateActivity staff = started(go, StaffEvaluateActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        // step 1: the items to be careful about
        ViewGroup careful = (ViewGroup) staff.findViewById(R.id.ll_list);
        assertEquals(2, careful.getChildCount());
        careful.getChildAt(0).findViewById(R.id.ll_eligibility).performClick();
        View belt = careful.getChildAt(1);
        belt.findViewById(R.id.ll_no_eligibility).performClick();
        assertEquals(View.VISIBLE, belt.findViewById(R.id.ll_improve_action).getVisibility());
        ((EditText) belt.findViewById(R.id.et_remark)).setText("未系安全带");
        ((EditText) belt.findViewById(R.id.et_improve_action)).setText("班前培训安全带使用");
        photo(staff, belt.findViewById(R.id.iv_camera_one), "belt.jpg");
        assertEquals(View.VISIBLE, belt.findViewById(R.id.iv_camera_two).getVisibility());
        nth(staff.findViewById(R.id.fl_text), R.id.btn_next, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // step 2: the evaluation, one item failed
        ListView questions = (ListView) staff.findViewById(R.id.lv_list);
        item(questions, 0, 0, R.id.ll_eligibility).performClick();
        item(questions, 0, 1, R.id.ll_no_eligibility).performClick();
        ((EditText) item(questions, 0, 1, R.id.et_remark)).setText("工具未检查");
        ((EditText) item(questions, 0, 1, R.id.et_improve_action)).setText("每日开工前检查工具");
        item(questions, 1, 0, R.id.ll_eligibility).performClick();
        nth(staff.findViewById(R.id.fl_text), R.id.btn_next, 1).performClick();

        StaffEvaluateTwoActivity two = started(staff, StaffEvaluateTwoActivity.class);
        assertEquals("50.00%", text(two, R.id.tv_getscore));
        assertEquals("2", text(two, R.id.tv_mid_num));
        assertEquals("不合格", text(two, R.id.tv_eligibility));
        two.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择整改期限", ShadowToast.getTextOfLatestToast());
        // the picker's range starts at the app's clock; the host's clock must not lag behind it
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60000);
        two.findViewById(R.id.iv_mid).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String date = picker.getDatePicker().getYear() + "-" + (picker.getDatePicker().getMonth() + 1) + "-" + picker.getDatePicker().getDayOfMonth();
        assertEquals(date, text(two, R.id.tv_mid_time));
        two.findViewById(R.id.ll_object).performClick();
        choose(1);
        two.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> server.table("ngfeItems").size() == 5 && two.isFinishing());

        JsonObject head = server.table("ngfes").get(0).getAsJsonObject();
        assertEquals("21", head.get("tid").getAsString());
        assertEquals("31", head.get("project_id").getAsString());
        assertEquals("1", head.get("ty").getAsString());
        assertEquals("7", head.get("patrol_id").getAsString());
        assertEquals("50.00%", head.get("score").getAsString());
        assertEquals("5", head.get("nums").getAsString());
        assertEquals(date, head.get("mod_time_2").getAsString());
        JsonObject second = server.table("ngfeItems").get(1).getAsJsonObject();
        assertEquals("1", second.get("l_id").getAsString());
        assertEquals("102", second.get("q_id_2").getAsString());
        assertEquals("1", second.get("step_2").getAsString());
        assertEquals("2", second.get("q_answer_2").getAsString());
        assertEquals("班前培训安全带使用", second.get("mod_2").getAsString());
        assertTrue(second.has("answer_2_img_1"));
        JsonObject fourth = server.table("ngfeItems").get(3).getAsJsonObject();
        assertEquals("202", fourth.get("q_id_4").getAsString());
        assertEquals("2", fourth.get("step_4").getAsString());
        assertEquals("每日开工前检查工具", fourth.get("mod_4").getAsString());
        Intent home = shadowOf(two).getNextStartedActivity();
        assertEquals(MainActivityAZ.class.getName(), home.getComponent().getClassName());
        assertEquals("ok", home.getStringExtra("ok"));
        assertEquals(0, drafts().saveDataList.size());
    }

    @Test
    public void evaluationDraftIsSavedAndReopenedFromTheDrafts() throws Exception {
        GoEvaluateActivity go = evaluate(member());
        go.findViewById(R.id.btn_next).performClick();
        StaffEvaluateActivity staff = started(go, StaffEvaluateActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) staff.findViewById(R.id.ll_list)).getChildAt(0).findViewById(R.id.ll_eligibility).performClick();
        staff.findViewById(R.id.ll_pgsx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        nth(staff.findViewById(R.id.fl_text), R.id.btn_next, 1).performClick();
        StaffEvaluateTwoActivity two = started(staff, StaffEvaluateTwoActivity.class);
        assertEquals("未完成", text(two, R.id.tv_eligibility));
        two.findViewById(R.id.btn_conservation).performClick();
        assertEquals(MainActivityAZ.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
        assertEquals(6, drafts().saveDataList.get(0).moduleID);

        // the drafts tab reopens it where it was left
        NoTreatmentActivity hub = Robolectric.buildActivity(NoTreatmentActivity.class, new Intent().putExtra("index", 2)).setup().get();
        ViewPager pager = (ViewPager) hub.findViewById(R.id.vPager);
        ListView list = (ListView) ((MyFragmentAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.lv_list);
        assertEquals("赵六", text(list.getAdapter().getView(0, null, list), R.id.tv_name));
        list.performItemClick(null, 0, 0);
        Intent reopen = shadowOf(hub).getNextStartedActivity();
        assertEquals("0", reopen.getStringExtra("position"));
        go = evaluate(reopen);
        assertEquals("浦东花园3号楼", text(go, R.id.tv_project));
        go.findViewById(R.id.btn_next).performClick();
        staff = started(go, StaffEvaluateActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup careful = (ViewGroup) staff.findViewById(R.id.ll_list);
        assertEquals(View.VISIBLE, careful.getChildAt(0).findViewById(R.id.ll_evidence).getVisibility());
        careful.getChildAt(1).findViewById(R.id.ll_no_applicable).performClick();
        staff.findViewById(R.id.ll_pgsx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView questions = (ListView) staff.findViewById(R.id.lv_list);
        item(questions, 0, 0, R.id.ll_eligibility).performClick();
        item(questions, 0, 1, R.id.ll_eligibility).performClick();
        item(questions, 1, 0, R.id.ll_eligibility).performClick();
        nth(staff.findViewById(R.id.fl_text), R.id.btn_next, 1).performClick();
        two = started(staff, StaffEvaluateTwoActivity.class);
        assertEquals("100.00%", text(two, R.id.tv_getscore));
        two.findViewById(R.id.btn_submit).performClick();
        StaffEvaluateTwoActivity submitted = two;
        idleUntil(() -> server.table("ngfeItems").size() == 5 && submitted.isFinishing());
        assertEquals("3", server.table("ngfeItems").get(1).getAsJsonObject().get("q_answer_2").getAsString());
        assertEquals(0, drafts().saveDataList.size());
    }
}
