/*
 * Runs staff evaluation (NGFE) and UE report flows end to end against the local server: member
 * search, the two-step evaluation and its submit, drafts stored in UserInfo "saveDataList" and
 * reopened, past details, and the follow-up and close lists. home saves a type 1 login and builds
 * the home screen, which tile and the flows build on; started consumes the next started intent;
 * popup, choose and search act on the application's latest popup window. photo feeds a file back
 * to a screen as an album result, and row opens a list, remembers the tapped row view in tapped
 * and returns the intent the row started. Several tests change objects held in the server's tables
 * and read them back later.
 */
package com.example.xunda;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xunda.activity.AssessDetailsActivity;
import com.example.xunda.activity.CloseInspectActivity;
import com.example.xunda.activity.ImproveActionActivity;
import com.example.xunda.activity.NGFEActivityGB;
import com.example.xunda.activity.NGFEActivityGJ;
import com.example.xunda.activity.PreviewActivity;
import com.example.xunda.activity.ScoreTrendActivity;
import com.example.xunda.activity.UEReportActivity;
import com.example.xunda.activity.UEReportActivityGB;
import com.example.xunda.activity.UEReportActivityGJ;
import com.example.xunda.activity.GoEvaluateActivity;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.NGFEActivity;
import com.example.xunda.activity.NoTreatmentActivity;
import com.example.xunda.activity.StaffEvaluateActivity;
import com.example.xunda.activity.StaffEvaluateTwoActivity;
import com.example.xunda.adapter.MyFragmentAdapter;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonUeReport;
import com.example.xunda.uitls.Data;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
        // The position is passed as both item position and id; 7 opens the UE report and 8 the
        // NGFE search.
        MainActivityAZ main = home();
        ((GridView) main.findViewById(R.id.gv_home)).performItemClick(null, position, position);
        return started(main, screen);
    }

    private MainActivityAZ home() {
        // Every flow saves the login first, because the screens start as the stored user.
        loggedIn("1");
        return Robolectric.setupActivity(MainActivityAZ.class);
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        // The intent is consumed from the queue, so each start can be taken only once.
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
        // Each new popup gives a different content view, which lets a test wait for one popup to
        // replace another by comparing references.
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
        // Results come from the server asynchronously, so the test waits until the list has more
        // rows than the position; position 0 needs at least one row.
        idleUntil(() -> list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
    }

    /** The n-th view with this id under a view. */
    private static View nth(View root, int id, int n) {
        // n counts matching views in depth-first tree order; an n past the last match throws
        // IndexOutOfBoundsException.
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found.get(n);
    }

    private static void collect(View v, int id, List<View> found) {
        // The root itself is checked before its children, so it can be the first match.
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }


    /**
     * JUnit builds a new instance for each test, so this holds the default locale from before the
     * test ran.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // the deadline picker sets the default locale
        Locale.setDefault(locale);
    }

    private static JsonSaveDataList drafts() {
        // Gson returns null for the empty default string, so this needs the app to have stored
        // "saveDataList" first.
        return new Gson().fromJson(app().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("saveDataList", ""), JsonSaveDataList.class);
    }

    /** Taps a photo slot, chooses the album and hands back a picture. */
    private static void photo(Activity screen, View slot, String name) throws Exception {
        // The camera and storage permissions are granted before the tap, so the app's permission
        // checks pass.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 PNG is written whatever the file name says; the draft test checks that
            // width of 40.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        slot.performClick();
        // Some screens offer camera or album in an AlertDialog list, others in the choice popup;
        // item 1 of either is taken.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        } else {
            choose(1);
        }
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The app's request is answered with RESULT_OK and the file path in the "data" extra.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", file.getPath()));
        // Advancing the main looper by a second lets the delayed picture handling run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The member row's Intent of EvaluatePeopleAdapter for 赵六. */
    private GoEvaluateActivity evaluate(Intent intent) throws Exception {
        home();
        GoEvaluateActivity go = Robolectric.buildActivity(GoEvaluateActivity.class, intent).setup().get();
        // Without "position" this is a new evaluation: the project is picked from a popup once the
        // popup is open and the question list has loaded; a reopened draft already carries its
        // project.
        if (intent.getStringExtra("position") == null) {
            go.findViewById(R.id.ll_project).performClick();
            idleUntil(() -> shadowOf(app()).getLatestPopupWindow() != null && Data.jsonNGFEData.getQuestionList() != null);
            // Row 0 is 浦东花园3号楼, which the tests assert.
            choose(0);
        }
        return go;
    }

    private static Intent member() {
        // The extras match what the member row of the NGFE list puts in its intent, which the
        // first test checks.
        return new Intent(app(), GoEvaluateActivity.class).putExtra("assessed_to", "李四").putExtra("idc", "320102199203034567")
                .putExtra("name", "赵六").putExtra("company", "华东分包工程队").putExtra("department", "南京分公司").putExtra("assessed_id", "21");
    }

    /** Answers an item of the evaluation tab: row, item in the row, answer view. */
    private static View item(ListView questions, int row, int n, int id) {
        // Each call asks the adapter for a new row view rather than the one on screen; n picks the
        // item within that row.
        return nth(questions.getAdapter().getView(row, null, questions), id, n);
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens a follow-up (ImproveActionActivity) or close (CloseInspectActivity) list of a module and taps row n. */
    /** The row that row(...) tapped last. */
    private View tapped;

    private <T extends Activity> Intent row(Class<T> list, String module, int n) throws Exception {
        home();
        // moduleId selects the module's rows: the tests use 5 for NGFE and 4 for UE reports.
        T screen = Robolectric.buildActivity(list, new Intent().putExtra("moduleId", module)).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.lv_list);
        // Rows load from the server, so the adapter is absent until the reply.
        idleUntil(() -> rows.getAdapter() != null);
        // getNextStartedActivityForResult removes each queued start, so after this loop the peek
        // below can only see the row's start.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // drops the screens the test started before, so the one the row starts is waited for
        }
        // The row view is kept in tapped so that tests can check its texts after the tap.
        tapped = rows.getAdapter().getView(n, null, rows);
        tapped.findViewById(R.id.ll_all).performClick();
        // The row's start can follow a server reply, so the test waits for it before taking the
        // intent.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Fills the UE form's texts, project and actor, as far as a draft needs. */
    private static void fillUe(UEReportActivity ue) throws Exception {
        ue.findViewById(R.id.rl_choose_city).performClick();
        // Searching 浦东 and taking row 0 sets the project to 浦东花园3号楼.
        search("浦东", 0);
        set(ue, R.id.et_event_witness, "王五");
        ue.findViewById(R.id.ll_isImprove).performClick();
        // Row 1 of the improve choice is taken; the submitted report later shows has_mod 1.
        choose(1);
        ue.findViewById(R.id.et_event_actor).performClick();
        // Row 0 of the 王 search is 王小明, whose id 11 the draft test finds in mod_uid.
        search("王", 0);
    }

    @Test
    public void memberSearchByBranchOrUnitAndLeaderListsScores() throws Exception {
        // Grid position 8 opens the NGFE member search.
        NGFEActivity ngfe = tile(8, NGFEActivity.class);
        ListView list = (ListView) ngfe.findViewById(R.id.lv_list);
        // contractor staff: pick the unit and a team leader by name
        ngfe.findViewById(R.id.ll_type).performClick();
        // Row 1 of the type popup is contractor staff, which shows the unit and leader filters in
        // rl_show.
        choose(1);
        assertEquals(View.VISIBLE, ngfe.findViewById(R.id.rl_show).getVisibility());
        ngfe.findViewById(R.id.ll_units).performClick();
        search("华东", 0);
        assertEquals("华东分包工程队", text(ngfe, R.id.tv_units));
        ngfe.findViewById(R.id.btn_search).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 2);
        View assessed = list.getAdapter().getView(1, null, list);
        // Scores are shown as percentages with two decimals, such as 87.50% this year and 80.00%
        // last year.
        assertEquals("87.50%", text(assessed, R.id.tv_score));
        assertEquals("80.00%", text(assessed, R.id.tv_score_lastyear));
        assertEquals("已整改", text(assessed, R.id.tv_high));
        assertEquals("整改中", text(assessed, R.id.tv_mid));
        // The assessment label is hidden for a member who has already been assessed.
        assertEquals(View.GONE, assessed.findViewById(R.id.tv_assessment).getVisibility());
        // a member not assessed yet opens the evaluation
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_all).performClick();
        // Member row 0 has no assessment yet, so tapping it starts a new evaluation with the
        // member's extras.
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
        // The leader filter search is the third recorded member request, carrying the leader's
        // name and his sid 11.
        assertEquals("钱七", server.requests("AppNGFE-getMemberList").get(2).get("name"));
        assertEquals("11", server.requests("AppNGFE-getMemberList").get(2).get("sid"));
        // an assessed member opens the details of the past evaluation
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_all).performClick();
        // An assessed member opens the details of the past evaluation: ngfe_id 1 and id 22.
        Intent details = shadowOf(ngfe).getNextStartedActivity();
        assertEquals(AssessDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("ngfe_id"));
        assertEquals("22", details.getStringExtra("id"));

        // own staff: picking a branch clears the unit and the leader
        ngfe.findViewById(R.id.ll_type).performClick();
        // Row 0 is own staff: the branch filter shows and the contractor filters hide.
        choose(0);
        assertEquals(View.VISIBLE, ngfe.findViewById(R.id.rl_company).getVisibility());
        assertEquals(View.GONE, ngfe.findViewById(R.id.rl_show).getVisibility());
        View types = popup();
        ngfe.findViewById(R.id.ll_branches).performClick();
        // The branch list arrives from the server, so the test waits until its popup replaces the
        // type popup.
        idleUntil(() -> popup() != types);
        choose(0);
        assertEquals("上海分公司", text(ngfe, R.id.tv_branches));
        ngfe.findViewById(R.id.btn_search).performClick();
        // The test waits for the fourth request and for the list to change to 孙八, because the old
        // rows stay on screen until the reply arrives.
        idleUntil(() -> server.requests("AppNGFE-getMemberList").size() == 4 && list.getAdapter().getCount() == 1
                && "孙八".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_member_name)));
        assertEquals("1名", text(ngfe, R.id.tv_members));
        assertEquals("1", server.requests("AppNGFE-getMemberList").get(3).get("cid"));
        // An empty sid shows that picking a branch cleared the leader chosen before.
        assertEquals("", server.requests("AppNGFE-getMemberList").get(3).get("sid"));
    }

    @Test
    public void evaluateMemberAnswersBothStepsAndSubmitsEachItemThenItIsImprovedAndClosed() throws Exception {
        GoEvaluateActivity go = evaluate(member());
        assertEquals("浦东花园3号楼", text(go, R.id.tv_project));
        go.findViewById(R.id.btn_next).performClick();
        StaffEvaluateActivity staff = started(go, StaffEvaluateActivity.class);
        // The step 1 list is filled on the main looper after the screen starts.
        shadowOf(Looper.getMainLooper()).idle();

        // step 1: the items to be careful about
        ViewGroup careful = (ViewGroup) staff.findViewById(R.id.ll_list);
        // Step 1 shows two items to be careful about.
        assertEquals(2, careful.getChildCount());
        careful.getChildAt(0).findViewById(R.id.ll_eligibility).performClick();
        View belt = careful.getChildAt(1);
        // Failing an item reveals its improve action fields.
        belt.findViewById(R.id.ll_no_eligibility).performClick();
        assertEquals(View.VISIBLE, belt.findViewById(R.id.ll_improve_action).getVisibility());
        ((EditText) belt.findViewById(R.id.et_remark)).setText("未系安全带");
        ((EditText) belt.findViewById(R.id.et_improve_action)).setText("班前培训安全带使用");
        photo(staff, belt.findViewById(R.id.iv_camera_one), "belt.jpg");
        // A filled first photo slot makes the second slot visible.
        assertEquals(View.VISIBLE, belt.findViewById(R.id.iv_camera_two).getVisibility());
        // fl_text holds two next buttons: index 0 leaves step 1, and index 1 leaves step 2.
        nth(staff.findViewById(R.id.fl_text), R.id.btn_next, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // step 2: the evaluation, two items of the first question failed, one shown 低
        ListView questions = (ListView) staff.findViewById(R.id.lv_list);
        item(questions, 0, 0, R.id.ll_no_eligibility).performClick();
        // Failing the first item of question 0 shows grade 低 on that row.
        assertEquals("低", text(questions.getAdapter().getView(0, null, questions), R.id.tv_action_grade));
        ((EditText) item(questions, 0, 0, R.id.et_remark)).setText("未戴安全帽");
        ((EditText) item(questions, 0, 0, R.id.et_improve_action)).setText("班前检查安全帽");
        item(questions, 0, 1, R.id.ll_no_eligibility).performClick();
        ((EditText) item(questions, 0, 1, R.id.et_remark)).setText("工具未检查");
        ((EditText) item(questions, 0, 1, R.id.et_improve_action)).setText("每日开工前检查工具");
        item(questions, 1, 0, R.id.ll_eligibility).performClick();
        nth(staff.findViewById(R.id.fl_text), R.id.btn_next, 1).performClick();

        StaffEvaluateTwoActivity two = started(staff, StaffEvaluateTwoActivity.class);
        // Two failed items and one failed step 1 item give one low and two mid counts; with no
        // high count, its icon is hidden.
        assertEquals("50.00%", text(two, R.id.tv_getscore));
        assertEquals("2", text(two, R.id.tv_mid_num));
        assertEquals("1", text(two, R.id.tv_low_num));
        assertEquals(View.GONE, two.findViewById(R.id.iv_high).getVisibility());
        assertEquals("不合格", text(two, R.id.tv_eligibility));
        two.findViewById(R.id.btn_submit).performClick();
        // Submitting is refused until a deadline is picked for each grade.
        assertEquals("请选择整改期限", ShadowToast.getTextOfLatestToast());
        // the picker's range starts at the app's clock; the host's clock must not lag behind it
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60000);
        // The default date of each picker is accepted; the mid picker is kept so that its date can
        // be read back.
        two.findViewById(R.id.iv_low).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        two.findViewById(R.id.iv_mid).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date is built as year-month-day with no padding; DatePicker months are zero-based,
        // so month 0 becomes 1.
        String date = picker.getDatePicker().getYear() + "-" + (picker.getDatePicker().getMonth() + 1) + "-" + picker.getDatePicker().getDayOfMonth();
        assertEquals(date, text(two, R.id.tv_mid_time));
        two.findViewById(R.id.ll_object).performClick();
        // Row 1 of the object popup is chosen before the submit.
        choose(1);
        two.findViewById(R.id.btn_submit).performClick();
        // The server stores one row for each answered item: two from step 1 and three from step 2,
        // five in all.
        idleUntil(() -> server.table("ngfeItems").size() == 5 && two.isFinishing());

        // The table already holds three evaluations, so the new head is at index 3.
        JsonObject head = server.table("ngfeInfos").get(3).getAsJsonObject();
        assertEquals("21", head.get("tid").getAsString());
        assertEquals("31", head.get("project_id").getAsString());
        assertEquals("1", head.get("ty").getAsString());
        assertEquals("7", head.get("patrol_id").getAsString());
        assertEquals("50.00%", head.get("score").getAsString());
        assertEquals("5", head.get("nums").getAsString());
        // Both deadline fields carry the date that was picked, because both pickers kept the same
        // default.
        assertEquals(date, head.get("mod_time_2").getAsString());
        assertEquals(date, head.get("mod_time_3").getAsString());
        JsonObject second = server.table("ngfeItems").get(1).getAsJsonObject();
        // The second stored row is the failed belt item of step 1: answer 2 with its action and
        // photo.
        assertEquals("4", second.get("l_id").getAsString());
        assertEquals("102", second.get("q_id_2").getAsString());
        assertEquals("1", second.get("step_2").getAsString());
        assertEquals("2", second.get("q_answer_2").getAsString());
        assertEquals("班前培训安全带使用", second.get("mod_2").getAsString());
        assertTrue(second.has("answer_2_img_1"));
        JsonObject fourth = server.table("ngfeItems").get(3).getAsJsonObject();
        // The fourth row is the second failed item of question 0 in step 2.
        assertEquals("202", fourth.get("q_id_4").getAsString());
        assertEquals("2", fourth.get("step_4").getAsString());
        assertEquals("每日开工前检查工具", fourth.get("mod_4").getAsString());
        Intent home = shadowOf(two).getNextStartedActivity();
        assertEquals(MainActivityAZ.class.getName(), home.getComponent().getClassName());
        // After submitting, the screen returns home with extra ok.
        assertEquals("ok", home.getStringExtra("ok"));
        // The submit leaves no draft behind.
        assertEquals(0, drafts().saveDataList.size());

        // its three failed items are improved one by one from the follow-up list, then it is closed
        Intent intent = row(ImproveActionActivity.class, "5", 1);
        assertEquals(date, text(tapped, R.id.tv_gjsj_content));
        assertEquals(NGFEActivityGJ.class.getName(), intent.getComponent().getClassName());
        NGFEActivityGJ improve = Robolectric.buildActivity(NGFEActivityGJ.class, intent).setup().get();
        // Each submit sends one failed item and, after the reply, shows the next; the loop waits
        // for the next item's title.
        for (String next : new String[]{"遵守现场安全规定", "作业前检查工具"}) {
            set(improve, R.id.et_content, "已建立每日工具检查表");
            improve.findViewById(R.id.btn_submit).performClick();
            idleUntil(() -> next.equals(text(improve, R.id.tv_item)));
        }
        // The photo slot is found through the parent of the item title, which is the current
        // item's form.
        View form = (View) improve.findViewById(R.id.tv_item).getParent();
        photo(improve, form.findViewById(R.id.iv_camera_one), "rail.jpg");
        // The third submit is the last item, so the screen finishes with RESULT_OK.
        improve.findViewById(R.id.btn_submit).performClick();
        idleUntil(improve::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(improve).getResultCode());
        Map<String, String> first = server.requests("AppHandle-upMyNgfeMod").get(0);
        // Each improvement names the evaluation (n_id 4) and the item (a_id).
        assertEquals("4", first.get("n_id"));
        assertEquals("2", first.get("a_id"));
        assertEquals("已建立每日工具检查表", first.get("content"));
        assertTrue(server.requests("AppHandle-upMyNgfeMod").get(2).containsKey("img_1"));

        // the improved evaluation is on the close list, with the improvements, and is closed there
        intent = row(CloseInspectActivity.class, "5", 1);
        assertEquals(date, text(tapped, R.id.tv_gjsj_content));
        assertEquals(NGFEActivityGB.class.getName(), intent.getComponent().getClassName());
        NGFEActivityGB close = Robolectric.buildActivity(NGFEActivityGB.class, intent).setup().get();
        // The close screen receives the whole evaluation as JSON, including the improvement text.
        assertTrue(intent.getStringExtra("ngfeInfo").contains("已建立每日工具检查表"));
        close.findViewById(R.id.btn_close).performClick();
        idleUntil(close::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(close).getResultCode());
        assertEquals("4", server.requests("AppHandle-closeMyNgfe").get(0).get("n_id"));
        // Closing sets the stored evaluation's Status to 4.
        assertEquals("4", server.table("ngfeInfos").get(3).getAsJsonObject().get("Status").getAsString());
    }

    @Test
    public void evaluationDraftIsSavedAndReopenedFromTheDrafts() throws Exception {
        GoEvaluateActivity go = evaluate(member());
        go.findViewById(R.id.btn_next).performClick();
        StaffEvaluateActivity staff = started(go, StaffEvaluateActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) staff.findViewById(R.id.ll_list)).getChildAt(0).findViewById(R.id.ll_eligibility).performClick();
        // ll_pgsx jumps to the evaluation tab with only the first step 1 item answered.
        staff.findViewById(R.id.ll_pgsx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        nth(staff.findViewById(R.id.fl_text), R.id.btn_next, 1).performClick();
        StaffEvaluateTwoActivity two = started(staff, StaffEvaluateTwoActivity.class);
        // Unanswered items make the result 未完成.
        assertEquals("未完成", text(two, R.id.tv_eligibility));
        two.findViewById(R.id.btn_conservation).performClick();
        assertEquals(MainActivityAZ.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
        // The NGFE draft is stored with moduleID 6.
        assertEquals(6, drafts().saveDataList.get(0).moduleID);

        // the drafts tab reopens it where it was left
        NoTreatmentActivity hub = Robolectric.buildActivity(NoTreatmentActivity.class, new Intent().putExtra("index", 2)).setup().get();
        ViewPager pager = (ViewPager) hub.findViewById(R.id.vPager);
        // Fragment 2 of the pager holds the drafts list.
        ListView list = (ListView) ((MyFragmentAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.lv_list);
        assertEquals("赵六", text(list.getAdapter().getView(0, null, list), R.id.tv_name));
        list.performItemClick(null, 0, 0);
        Intent reopen = shadowOf(hub).getNextStartedActivity();
        // The draft's index travels as the "position" extra, which makes evaluate skip the project
        // pick.
        assertEquals("0", reopen.getStringExtra("position"));
        go = evaluate(reopen);
        assertEquals("浦东花园3号楼", text(go, R.id.tv_project));
        go.findViewById(R.id.btn_next).performClick();
        staff = started(go, StaffEvaluateActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup careful = (ViewGroup) staff.findViewById(R.id.ll_list);
        // The answer saved in the draft is restored: the passed item shows its evidence views.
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
        // With every item passed or not applicable, the score is 100.00%.
        assertEquals("100.00%", text(two, R.id.tv_getscore));
        two.findViewById(R.id.btn_submit).performClick();
        StaffEvaluateTwoActivity submitted = two;
        idleUntil(() -> server.table("ngfeItems").size() == 5 && submitted.isFinishing());
        // Answer 3 is stored for the not applicable item, where the failed one stored 2.
        assertEquals("3", server.table("ngfeItems").get(1).getAsJsonObject().get("q_answer_2").getAsString());
        // Submitting the reopened draft removes it from the drafts.
        assertEquals(0, drafts().saveDataList.size());
    }

    @Test
    public void pastAssessmentShowsItsAnswersAndPhotos() throws Exception {
        home();
        AssessDetailsActivity details = Robolectric.buildActivity(AssessDetailsActivity.class, new Intent().putExtra("ngfe_id", "1").putExtra("id", "22")).setup().get();
        ListView list = (ListView) details.findViewById(R.id.lv_list);
        idleUntil(() -> list.getAdapter() != null);
        // The title-right text shows the evaluation's score, and tapping it opens the score trend.
        assertEquals("87.50%", text(details, R.id.tv_title_right));
        details.findViewById(R.id.tv_title_right).performClick();
        ScoreTrendActivity trend = started(details, ScoreTrendActivity.class);
        // The trend page is loaded with the user's pwd as stored in Data and the evaluation id 22.
        assertEquals(server.uri() + "AppSelect-getNgfeRanking?lang=cn&u_id=1&pwd=" + Data.pwd + "&id=22",
                shadowOf((WebView) trend.findViewById(R.id.wv_score)).getLastLoadedUrl());
        assertEquals("钱七", text(list.getAdapter().getView(0, null, list), R.id.tv_object));
        // Row 2 is the belt item that has an improvement text and an improvement photo.
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("高处作业系安全带", text(second, R.id.tv_title));
        assertEquals("已培训并复查", text(second, R.id.tv_improve));
        second.findViewById(R.id.iv_camera_one_improve).performClick();
        Intent preview = shadowOf(details).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview path is the photo's file on the server.
        assertEquals(server.uri() + "upload/ngfe1_2m.jpg", preview.getStringExtra("preview_path"));
    }

    @Test
    public void ueReportIsRefusedWithoutAProjectThenSubmittedWithEverythingThenImprovedAndClosed() throws Exception {
        UEReportActivity ue = tile(7, UEReportActivity.class);
        // The reporter's name is filled in from the login.
        assertEquals("张三", text(ue, R.id.tv_name));
        ue.findViewById(R.id.btn_submit).performClick();
        // Submitting is refused first for a missing project.
        assertEquals("请输入项目名称", ShadowToast.getTextOfLatestToast());
        fillUe(ue);
        assertEquals("浦东花园3号楼", text(ue, R.id.tv_event_city));
        // an actor with no team leader: the report is followed up by its reporter
        ue.findViewById(R.id.et_event_actor).performClick();
        // 周杰 is an actor with no team leader; the label colour then stays #333333.
        search("周杰", 0);
        assertEquals("周杰", text(ue, R.id.et_event_actor));
        assertEquals(Color.parseColor("#333333"), ((TextView) ue.findViewById(R.id.tv_actor)).getCurrentTextColor());
        set(ue, R.id.et_event_place, "3号楼电梯井");
        set(ue, R.id.et_event_name, "赵六");
        set(ue, R.id.et_event_age, "35");
        set(ue, R.id.et_event_company, "华东分包工程队");
        set(ue, R.id.et_event_reason, "未系安全带在井道内作业");
        ue.findViewById(R.id.ll_event_type).performClick();
        choose(1);
        ue.findViewById(R.id.ll_event_obj).performClick();
        choose(0);
        ue.findViewById(R.id.ll_sex).performClick();
        choose(0);
        ue.findViewById(R.id.ll_b_type).performClick();
        choose(0);
        ue.findViewById(R.id.ll_equipment).performClick();
        // The equipment popup allows multiple choices; rows 0 and 2 are ticked, and confirm joins
        // them with 、.
        ListView equipment = (ListView) popup().findViewById(R.id.lv_multiple);
        for (int i : new int[]{0, 2}) {
            equipment.performItemClick(equipment.getAdapter().getView(i, null, equipment), i, i);
        }
        popup().findViewById(R.id.btn_confirm).performClick();
        assertEquals("直梯、自动人行道", text(ue, R.id.tv_equipment));
        ue.findViewById(R.id.btn_submit).performClick();
        // With the form complete, a missing evidence photo is still refused.
        assertEquals("请上传证据照片", ShadowToast.getTextOfLatestToast());
        photo(ue, ue.findViewById(R.id.iv_camera_one), "ue.jpg");
        assertEquals(View.VISIBLE, ue.findViewById(R.id.iv_camera_two).getVisibility());
        ue.findViewById(R.id.btn_submit).performClick();
        // The table held two reports, so the new one is at index 2.
        idleUntil(() -> server.table("ueInfos").size() == 3 && ue.isFinishing());

        JsonObject report = server.table("ueInfos").get(2).getAsJsonObject();
        // Pid 31 is the chosen project and Cid 1 its city.
        assertEquals("31", report.get("Pid").getAsString());
        assertEquals("1", report.get("Cid").getAsString());
        assertEquals("不安全行为", report.get("event_type").getAsString());
        assertEquals("1", report.get("event_object").getAsString());
        assertEquals("0", report.get("sex").getAsString());
        assertEquals("1", report.get("business_ty").getAsString());
        assertEquals("直梯、自动人行道", report.get("equipment").getAsString());
        assertEquals("1", report.get("has_mod").getAsString());
        // The follow-up user is 15, with Mod_name 周杰.
        assertEquals("15", report.get("mod_uid").getAsString());
        assertEquals("0", report.get("punish").getAsString());
        assertTrue(report.get("img_1").getAsString().length() > 0);
        assertEquals("周杰", report.get("Mod_name").getAsString());

        // it asks for rectification: the reporter improves it from the follow-up list, then closes it
        Intent intent = row(ImproveActionActivity.class, "4", 1);
        assertEquals(UEReportActivityGJ.class.getName(), intent.getComponent().getClassName());
        // The follow-up list fetches with enter 1, and the close list with enter 2.
        assertEquals("1", server.requests("AppHandle-getMyUeInfo").get(0).get("enter"));
        UEReportActivityGJ improve = Robolectric.buildActivity(UEReportActivityGJ.class, intent).setup().get();
        improve.findViewById(R.id.btn_submit).performClick();
        // An improvement with neither text nor photo is refused.
        assertEquals("请填写说明或上传照片", ShadowToast.getTextOfLatestToast());
        set(improve, R.id.et_content, "已对作业人员进行安全带培训");
        photo(improve, improve.findViewById(R.id.iv_camera_one), "improve.jpg");
        improve.findViewById(R.id.btn_submit).performClick();
        idleUntil(improve::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(improve).getResultCode());
        // report is the object held in the server's table, so the server's update shows here
        // without a new read.
        assertEquals("2", report.get("Status").getAsString());
        assertEquals("已对作业人员进行安全带培训", report.get("Submit_info").getAsString());
        assertTrue(server.requests("AppHandle-upMyUeModInfo").get(0).containsKey("img_1"));
        // The close screen is built with the intent that the close list's row started.
        UEReportActivityGB close = Robolectric.buildActivity(UEReportActivityGB.class, row(CloseInspectActivity.class, "4", 1)).setup().get();
        close.findViewById(R.id.btn_close).performClick();
        idleUntil(close::isFinishing);
        assertEquals("4", report.get("Status").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ueDraftKeepsTheActorIdAndItsPhotoAndIsSubmittedWhenReopened() throws Exception {
        // Grid position 7 opens the UE report.
        UEReportActivity ue = tile(7, UEReportActivity.class);
        fillUe(ue);
        photo(ue, ue.findViewById(R.id.iv_camera_one), "draft.jpg");
        ue.findViewById(R.id.btn_conservation).performClick();
        assertEquals(MainActivityAZ.class.getName(), shadowOf(ue).getNextStartedActivity().getComponent().getClassName());
        // The UE draft is stored with moduleID 5.
        assertEquals(5, drafts().saveDataList.get(0).moduleID);
        JsonUeReport draft = drafts().saveDataList.get(0).ueReport;
        // The draft keeps the actor's id 11 as well as his name.
        assertEquals("11", draft.mod_uid);
        assertEquals("王小明", draft.mod_name);

        // reopened from the drafts tab (extra "position"), completed and sent
        UEReportActivity again = Robolectric.buildActivity(UEReportActivity.class, new Intent().putExtra("position", "0")).setup().get();
        assertEquals("浦东花园3号楼", text(again, R.id.tv_event_city));
        assertEquals("王五", text(again, R.id.et_event_witness));
        assertEquals("王小明", text(again, R.id.et_event_actor));
        // The saved photo is decoded again on reopening, and its width 40 shows it is the test
        // picture; native graphics mode makes the decode real.
        assertEquals(40, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.iv_camera_one)).getDrawable()).getBitmap().getWidth());
        set(again, R.id.et_event_place, "3号楼电梯井");
        set(again, R.id.et_event_name, "赵六");
        set(again, R.id.et_event_age, "35");
        set(again, R.id.et_event_company, "华东分包工程队");
        set(again, R.id.et_event_reason, "未系安全带在井道内作业");
        // The first slot is already filled from the draft, so the second photo goes to slot two.
        photo(again, again.findViewById(R.id.iv_camera_two), "more.jpg");
        again.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> server.table("ueInfos").size() == 3 && again.isFinishing());
        // The actor id from the draft reaches the submitted report.
        assertEquals("11", server.table("ueInfos").get(2).getAsJsonObject().get("mod_uid").getAsString());
        assertTrue(server.table("ueInfos").get(2).getAsJsonObject().has("img_2"));
        assertEquals(0, drafts().saveDataList.size());
    }

    @Test
    public void ueReportIsReturnedWithAReasonThenClosed() throws Exception {
        // Row 0 of the UE close list is a report that is waiting to be closed.
        Intent intent = row(CloseInspectActivity.class, "4", 0);
        assertEquals(UEReportActivityGB.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", server.requests("AppHandle-getMyUeInfo").get(0).get("enter"));
        UEReportActivityGB report = Robolectric.buildActivity(UEReportActivityGB.class, intent).setup().get();
        assertEquals("机房门未上锁", text(report, R.id.tv_happen));
        report.findViewById(R.id.btn_back).performClick();
        // The back button only reveals the reason input; nothing is sent yet.
        assertEquals(View.VISIBLE, report.findViewById(R.id.ll_back_input).getVisibility());
        report.findViewById(R.id.btn_confirm).performClick();
        // An empty reason is refused.
        assertEquals("请填写退回原因", ShadowToast.getTextOfLatestToast());
        set(report, R.id.et_back, "整改照片不清晰");
        report.findViewById(R.id.btn_confirm).performClick();
        idleUntil(report::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        JsonObject stored = server.table("ueInfos").get(1).getAsJsonObject();
        // A returned report gets Status 3 and the reason.
        assertEquals("3", stored.get("Status").getAsString());
        assertEquals("整改照片不清晰", stored.get("Submit_back_info").getAsString());

        // a returned report is not closed until it is improved again
        UEReportActivityGB close = Robolectric.buildActivity(UEReportActivityGB.class, intent).setup().get();
        // The close is refused after the server's reply, so the test waits for the toast.
        close.findViewById(R.id.btn_close).performClick();
        idleUntil(() -> "尚未整改，不能关闭".equals(ShadowToast.getTextOfLatestToast()));
        // Setting Status 2 on the stored object marks the report as improved again on the server.
        stored.addProperty("Status", "2");
        close.findViewById(R.id.btn_close).performClick();
        idleUntil(close::isFinishing);
        assertEquals("4", stored.get("Status").getAsString());
    }

    @Test
    public void evaluationIsRefusedWithoutAnActionForAFailedItemOrAProject() throws Exception {
        home();
        GoEvaluateActivity go = Robolectric.buildActivity(GoEvaluateActivity.class, member()).setup().get();
        // No project is picked; the test only waits for the questions to load.
        idleUntil(() -> server.requests("AppNGFE-getQuestion").size() == 1 && Data.jsonNGFEData.getQuestionList() != null);
        shadowOf(Looper.getMainLooper()).idle();
        go.findViewById(R.id.btn_next).performClick();
        StaffEvaluateActivity staff = started(go, StaffEvaluateActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup careful = (ViewGroup) staff.findViewById(R.id.ll_list);
        // The first item is not applicable; the belt item fails with a remark but no action.
        careful.getChildAt(0).findViewById(R.id.ll_no_applicable).performClick();
        View belt = careful.getChildAt(1);
        belt.findViewById(R.id.ll_no_eligibility).performClick();
        ((EditText) belt.findViewById(R.id.et_remark)).setText("未系安全带");
        staff.findViewById(R.id.ll_pgsx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView questions = (ListView) staff.findViewById(R.id.lv_list);
        // Every step 2 item passes, so only step 1 can block the submit.
        for (int[] at : new int[][]{{0, 0}, {0, 1}, {1, 0}}) {
            item(questions, at[0], at[1], R.id.ll_eligibility).performClick();
        }
        nth(staff.findViewById(R.id.fl_text), R.id.btn_next, 1).performClick();
        StaffEvaluateTwoActivity two = started(staff, StaffEvaluateTwoActivity.class);
        two.findViewById(R.id.btn_submit).performClick();
        // The toast names the item whose improve action is empty.
        assertEquals("高处作业系安全带：未填写完整", ShadowToast.getTextOfLatestToast());
        ((EditText) belt.findViewById(R.id.et_improve_action)).setText("班前培训");
        two.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
        // Neither refusal sent the evaluation.
        assertEquals(0, server.requests("AppNGFE-upNGFEbe").size());
    }

    @Test
    public void ngfeIsNotClosedWhileAnItemWaitsForImprovement() throws Exception {
        home();
        // The copy keeps the change to Status out of the server's table.
        JsonObject open = server.table("ngfeInfos").get(1).getAsJsonObject().deepCopy();
        open.addProperty("Status", "2");
        NGFEActivityGB close = Robolectric.buildActivity(NGFEActivityGB.class, new Intent().putExtra("ngfeInfo", open.toString())).setup().get();
        close.findViewById(R.id.btn_close).performClick();
        // Status 2 means an item still waits for improvement, so the close is refused before any
        // request and the screen stays open.
        assertEquals("还有未整改的项，不能关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("AppHandle-closeMyNgfe").size());
        assertEquals(false, close.isFinishing());
    }
}
