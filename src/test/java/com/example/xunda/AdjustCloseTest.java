/*
 * Robolectric tests, run under the zh qualifier, that drive the project adjustment and project
 * close screens through taps and waits. They check both what each screen shows and the fields each
 * request carried, as recorded by the server double from AppTest. The helpers build on each other:
 * launch and next open screens from Intents, openPopup and choose pick popup rows, stepOne fills
 * an application's first step, adjustStepTwo and closeStepTwo reach its checklist, and answer and
 * photo fill checklist items. Screens share state through Data.adjust, Data.close and the
 * saveDataList preference that drafts reads back.
 */
package com.example.xunda;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.xunda.activity.AdjustApproveActivity;
import com.example.xunda.activity.AdjustListActivity;
import com.example.xunda.activity.ApplyAdjustActivity;
import com.example.xunda.activity.ApplyAdjustTwoActivity;
import com.example.xunda.activity.ApplyCloseActivity;
import com.example.xunda.activity.ApplyCloseTwoActivity;
import com.example.xunda.activity.CloseApproveActivity;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.NoTreatmentActivity;
import com.example.xunda.activity.ProjectAdjustActivity;
import com.example.xunda.activity.ProjectCloseActivity;
import com.example.xunda.adapter.MyFragmentAdapter;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.uitls.Data;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Project adjustment and project close: lists, two-step applications, approvals, the tester's sheet, drafts. */
@Config(qualifiers = "zh")
public class AdjustCloseTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through creation, start and resume, so its views are ready when
     * it is returned.
     */
    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(app(), screen));
    }

    /** Opens the screen the given one started last, with the Intent it built. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A wrong target fails here, naming both classes, rather than later as a missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return launch(screen, intent);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Toast texts are compared in Chinese because the class runs under the zh qualifier.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Assumes at least one recorded request; an empty list makes get(-1) throw
     * IndexOutOfBoundsException.
     */
    private static Map<String, String> last(List<Map<String, String>> requests) {
        return requests.get(requests.size() - 1);
    }

    private static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** Taps a view that opens a popup (at once or after a reply) and waits for the new one. */
    private static View openPopup(View opener) throws Exception {
        // The popup shown before the tap is remembered, so a popup left open from earlier cannot
        // end the wait at once.
        PopupWindow before = popup();
        opener.performClick();
        idleUntil(() -> popup() != before && popup().isShowing());
        return popup().getContentView();
    }

    /** Taps a view that opens a popup choice list and picks a row. */
    private static void choose(View opener, int row) throws Exception {
        ListView list = (ListView) openPopup(opener).findViewById(R.id.lv_choice);
        // row serves as both position and id; no row view is passed.
        list.performItemClick(null, row, row);
        // Runs the work the item click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the reply of the request just sent has come in (its progress dialog is gone). */
    private static void replied() throws Exception {
        // getLatestDialog is null if no dialog has been shown yet, so this suits only requests
        // that open a progress dialog.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * button is a DialogInterface constant such as BUTTON_POSITIVE; the latest dialog must be an
     * AlertDialog or the cast fails.
     */
    private static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of one checklist item (group 0, sub 0) as the list lays them out. */
    private static View item(Activity screen, int i) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        idleUntil(() -> {
            // Each poll advances the main looper by 20ms, letting delayed layout and posted work
            // run until the list has a row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() > 0;
        });
        // Child 0 of the list is the row of group 0; inside its ll_third_layout, child i is item
        // i.
        return ((ViewGroup) list.getChildAt(0).findViewById(R.id.ll_third_layout)).getChildAt(i);
    }

    private static void answer(Activity screen, int i, int choice, String remark) throws Exception {
        // choice is the id of the answer view to tap, such as R.id.ll_eligibility or
        // R.id.ll_no_eligibility. A null remark leaves the remark field untouched.
        item(screen, i).findViewById(choice).performClick();
        if (remark != null) {
            ((EditText) item(screen, i).findViewById(R.id.et_remark)).setText(remark);
        }
    }

    /** Takes a photo for item i from the album. */
    private static void photo(Activity screen, int i) throws Exception {
        // Storage permissions are granted first, so choosing the album is not held up by a
        // permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(screen.getCacheDir(), "p" + i + ".jpg");
        // Only the file's path is handed to the screen below.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        View tapped = item(screen, i);
        choose(tapped.findViewById(R.id.iv_camera_one), 1);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker's result is delivered with the file path in the data extra.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", file.getPath()));
        // The item view taken before the result must now show its second photo slot.
        assertEquals(View.VISIBLE, tapped.findViewById(R.id.iv_camera_two).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types in the project search of a step-1 form; returns the result list once the reply came. */
    private ListView searchProject(Activity form, String path) throws Exception {
        // Counting first means the wait below ends only on a search sent after the typing.
        int before = server.requests(path).size();
        View search = openPopup(form.findViewById(R.id.ll_project_name));
        ((EditText) search.findViewById(R.id.et_person)).setText("金鸡湖");
        idleUntil(() -> server.requests(path).size() > before);
        replied();
        return (ListView) search.findViewById(R.id.lv_search_person);
    }

    /** Fills step 1 of an application (adjustment or close) and returns after the checklist came. */
    private void stepOne(Activity form, int type, String projectPath, int equip, String tablePath) throws Exception {
        // type, company row 0 and equip are popup rows; the region dialog is confirmed with its
        // positive button as shown, and the project is the first search result. Picking the
        // equipment sends the checklist request at tablePath, and the method returns once its
        // reply is in.
        choose(form.findViewById(R.id.ll_repair_type), type);
        form.findViewById(R.id.ll_region).performClick();
        // ProgressDialog is excluded so that a loading dialog shown first does not pass for the
        // region dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        choose(form.findViewById(R.id.ll_company), 0);
        searchProject(form, projectPath).performItemClick(null, 0, 0);
        choose(form.findViewById(R.id.ll_project_no), equip);
        idleUntil(() -> !server.requests(tablePath).isEmpty());
        replied();
    }

    /**
     * Logs in with "1", fills step 1 with work type row 0 and equipment row 0, and opens step 2
     * from the Intent that the Next button started.
     */
    private ApplyAdjustTwoActivity adjustStepTwo() throws Exception {
        loggedIn("1");
        ApplyAdjustActivity form = launch(ApplyAdjustActivity.class);
        stepOne(form, 0, "AppDebug-getProject", 0, "AppDebug-tableDebugInfo");
        form.findViewById(R.id.btn_next).performClick();
        return next(form, ApplyAdjustTwoActivity.class);
    }

    /**
     * Works like adjustStepTwo, but for a close with the given work type row.
     */
    private ApplyCloseTwoActivity closeStepTwo(int type) throws Exception {
        loggedIn("1");
        ApplyCloseActivity form = launch(ApplyCloseActivity.class);
        stepOne(form, type, "AppClose-getProject", 0, "AppClose-tableCloseInfo");
        form.findViewById(R.id.btn_next).performClick();
        return next(form, ApplyCloseTwoActivity.class);
    }

    private static JsonSaveDataList drafts() {
        // Drafts are stored as one JSON string under saveDataList in the UserInfo preferences and
        // parsed here into JsonSaveDataList.
        String saved = app().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("saveDataList", "");
        return new Gson().fromJson(saved, JsonSaveDataList.class);
    }

    /** Home after login: it sets the session (Data.u_id, pwd, language) the later screens read. */
    private MainActivityAZ home(String uTy) throws Exception {
        loggedIn(uTy);
        return home(new Intent(app(), MainActivityAZ.class));
    }

    /** Home as a job that ends there opens it, once its badge counts are in. */
    private MainActivityAZ home(Intent intent) throws Exception {
        // Counts getRedPoint requests first, so the wait ends on the request from this launch and
        // not from an earlier home.
        int before = server.requests("AppMember-getRedPoint").size();
        MainActivityAZ main = launch(MainActivityAZ.class, intent);
        idleUntil(() -> server.requests("AppMember-getRedPoint").size() > before);
        replied();
        return main;
    }

    /** A new application's detail shows the applicant's area and company and the two items sent, the first named. */
    private static void applied(Activity detail, String first) {
        assertEquals("上海", text(detail, R.id.tv_inspect_area));
        assertEquals("示例安装一分公司", text(detail, R.id.tv_inspect_company));
        ListView items = (ListView) detail.findViewById(R.id.lv_question);
        // Exactly 2 rows also shows that items from an earlier application are not mixed into this
        // one.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals(first, text(items.getAdapter().getView(0, null, items), R.id.question_name));
    }

    /**
     * Grid positions depend on the session: adjustment is tile 2 and close is tile 3 after
     * home("2"), but they are 5 and 6 in the sessions set up by loggedIn with "1".
     */
    private static void tile(MainActivityAZ main, int position) {
        ((GridView) main.findViewById(R.id.gv_home)).performItemClick(null, position, position);
    }

    /** The applicant's approver (王五, user 3) opens the new application, the last of those that need him, from his home. */
    private <T extends Activity> T approverOpens(int position, Class<? extends Activity> hub, int count, Class<T> screen) throws Exception {
        loggedIn("1", "3");
        MainActivityAZ main = home(new Intent(app(), MainActivityAZ.class));
        // count is the row total the approval tab must reach; the new application is expected in
        // the last row, count - 1.
        tile(main, position);
        Activity list = next(main, hub);
        list.findViewById(R.id.ll_approve).performClick();
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        rows.performItemClick(null, count - 1, count - 1);
        T detail = next(list, screen);
        // ll_show turning visible marks the detail as loaded.
        idleUntil(() -> detail.findViewById(R.id.ll_show).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * With user type "2", the submitted tab opens first, empty and with no count in its label,
     * while the approval tab counts 2. The second approval row, awaiting tester assignment, opens
     * with id "2", and the title's right button starts a new application.
     */
    @Test
    public void adjustmentListFromHomeShowsBothTabsWithTheirCounts() throws Exception {
        MainActivityAZ main = home("2");
        tile(main, 2);
        ProjectAdjustActivity list = next(main, ProjectAdjustActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        idleUntil(() -> rows.getAdapter() != null);
        assertEquals("我提交的", text(list, R.id.tv_submit));
        assertEquals("需我审批的(2)", text(list, R.id.tv_approve));
        assertEquals(0, rows.getAdapter().getCount());

        list.findViewById(R.id.ll_approve).performClick();
        idleUntil(() -> rows.getAdapter().getCount() == 2);
        // getView builds the row straight from the adapter, so the check does not depend on
        // layout.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("金鸡湖花园一期", text(row, R.id.tv_name));
        assertEquals("E1002", text(row, R.id.tv_time));
        assertEquals("待分配调试员", text(row, R.id.tv_process));
        rows.performItemClick(null, 1, 1);
        // The Intent carries the record id "2", not the row position 1.
        assertEquals("2", shadowOf(list).getNextStartedActivity().getStringExtra("id"));
        list.findViewById(R.id.tv_title_right).performClick();
        assertEquals(ApplyAdjustActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * User type "2" sees one submitted close, which opens in CloseApproveActivity with id "1", and
     * an empty approval tab.
     */
    @Test
    public void closeListFromHomeShowsTheSubmittedClose() throws Exception {
        MainActivityAZ main = home("2");
        tile(main, 3);
        ProjectCloseActivity list = next(main, ProjectCloseActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        idleUntil(() -> rows.getAdapter() != null);
        assertEquals("我提交的(1)", text(list, R.id.tv_submit));
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CloseApproveActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("id"));

        list.findViewById(R.id.ll_approve).performClick();
        // An empty adapter looks the same before and after loading, so the wait is on the request
        // and its reply, not on the count.
        idleUntil(() -> !server.requests("AppClose-getNeedMyCloseList").isEmpty());
        replied();
        assertEquals(0, rows.getAdapter().getCount());
    }

    /**
     * Next without a region and the equipment picker without a project are each refused with a
     * toast. After step 1 with equipment row 1, the screen shows the choices and each request
     * carries the id picked before it. Data.adjust then holds the project, checklist id and items
     * that step 2 uses.
     */
    @Test
    public void adjustmentStepOneNeedsEveryFieldAndSendsTheChosenIds() throws Exception {
        loggedIn("1");
        ApplyAdjustActivity form = launch(ApplyAdjustActivity.class);
        assertEquals("张三", text(form, R.id.tv_inspect_name));
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择区域", toast());
        form.findViewById(R.id.ll_project_no).performClick();
        assertEquals("请选择项目", toast());

        stepOne(form, 0, "AppDebug-getProject", 1, "AppDebug-tableDebugInfo");
        assertEquals("华东区苏州", text(form, R.id.tv_region));
        assertEquals("苏州安装分公司", text(form, R.id.tv_company));
        assertEquals("金鸡湖花园一期", text(form, R.id.tv_project_name));
        assertEquals("E1002", text(form, R.id.tv_project_no));
        // The choices chain: area 12 selects the company list, and company 101 then filters the
        // projects.
        assertEquals("12", last(server.requests("AppDebug-getCompanyList")).get("aid"));
        Map<String, String> search = last(server.requests("AppDebug-getProject"));
        assertEquals("101", search.get("cid"));
        // Work type row 0 goes out as ty "1"; in the close test, row 2 goes out as "3".
        assertEquals("1", search.get("ty"));
        assertEquals("T1", last(server.requests("AppDebug-tableDebugInfo")).get("ty"));

        form.findViewById(R.id.btn_next).performClick();
        next(form, ApplyAdjustTwoActivity.class);
        assertEquals("1", Data.adjust.getTy());
        assertEquals("501", Data.adjust.getPro_id());
        assertEquals(11, Data.adjust.getApply_id());
        // Group 0, sub 0 holds the two items that item() and answer() reach.
        assertEquals(2, Data.adjust.getQuestionList().get(0).Sub.get(0).Item.size());
    }

    /**
     * Submission is refused while an item lacks an answer or photo, while any item fails, and when
     * all items are not applicable, with no upload in any of these cases. A valid sheet sends one
     * header and then one request per item, clears the drafts, returns home, and later appears in
     * both the applicant's list and the approver's.
     */
    @Test
    public void adjustmentChecklistRefusesGapsAndUploadsHeaderThenEachItem() throws Exception {
        ApplyAdjustTwoActivity two = adjustStepTwo();
        two.findViewById(R.id.btn_submit).performClick();
        assertEquals("控制柜接地可靠：未填写完整", toast());
        answer(two, 0, R.id.ll_eligibility, null);
        // An eligible answer alone is still incomplete; item 0 passes only after its photo is
        // added.
        two.findViewById(R.id.btn_submit).performClick();
        assertEquals("控制柜接地可靠：未填写完整", toast());
        photo(two, 0);
        answer(two, 1, R.id.ll_no_eligibility, "门框变形");
        photo(two, 1);
        two.findViewById(R.id.btn_submit).performClick();
        assertEquals("有不合格项,不可提交!", toast());

        // group select-all marks every item not applicable, which may not be sent either
        ((ListView) two.findViewById(R.id.lv_list)).getChildAt(0).findViewById(R.id.ll_all).performClick();
        two.findViewById(R.id.btn_submit).performClick();
        assertEquals("全部不适用,不可提交!", toast());
        // None of the three refusals sent anything.
        assertTrue(server.requests("AppDebug-upDebug").isEmpty());

        // Setting item 0 back to eligible, with item 1 left not applicable, is accepted.
        answer(two, 0, R.id.ll_eligibility, null);
        two.findViewById(R.id.btn_submit).performClick();
        // Both conditions are awaited, since the item uploads follow the header.
        idleUntil(() -> two.isFinishing() && "提交成功".equals(toast()));
        Map<String, String> header = last(server.requests("AppDebug-upDebug"));
        // The header carries project 501, checklist 11, an item count of 2, and equipment E1001
        // from equipment row 0.
        assertEquals("501", header.get("Pid"));
        assertEquals("11", header.get("Table_id"));
        assertEquals("2", header.get("T_num"));
        assertEquals("E1001", header.get("No"));
        List<Map<String, String>> items = server.requests("AppDebug-upDebuged");
        // One request per item, in item order. Keys are numbered from 1 by item, and answers code
        // eligible as "1" and not applicable as "3"; not eligible is "2" in the tester test.
        assertEquals(2, items.size());
        assertEquals("4", items.get(0).get("did"));
        assertEquals("101", items.get(0).get("q_id_1"));
        assertEquals("1", items.get(0).get("q_answer_1"));
        // The photo taken for item 0 makes its first image field non-empty.
        assertFalse(items.get(0).get("answer_1_img_1").isEmpty());
        assertEquals("3", items.get(1).get("q_answer_2"));
        Intent home = shadowOf(two).getNextStartedActivity();
        // Home is restarted with the ok extra, and home(Intent) below relaunches it from this
        // Intent.
        assertEquals("ok", home.getStringExtra("ok"));
        assertEquals("提交成功", toast());
        assertTrue(drafts().saveDataList.isEmpty());

        // the user's own adjustments count and list it, named after its project
        MainActivityAZ main = home(home);
        tile(main, 5);
        ProjectAdjustActivity list = next(main, ProjectAdjustActivity.class);
        // The count of 2 includes an application this user had already submitted.
        assertEquals("我提交的(2)", text(list, R.id.tv_submit));
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("金鸡湖花园一期", text(row, R.id.tv_name));
        assertEquals("张三", text(row, R.id.tv_person));
        assertEquals("待审批", text(row, R.id.tv_process));
        // a second one sent after it shows only its own two items too
        ApplyAdjustTwoActivity again = adjustStepTwo();
        for (int i = 0; i < 2; i++) {
            answer(again, i, R.id.ll_eligibility, null);
            photo(again, i);
        }
        again.findViewById(R.id.btn_submit).performClick();
        idleUntil(again::isFinishing);
        AdjustApproveActivity detail = approverOpens(5, ProjectAdjustActivity.class, 3, AdjustApproveActivity.class);
        // The checklist type name arrives with the detail's reply, so it is awaited before the
        // items are checked.
        idleUntil(() -> text(detail, R.id.tv_type).equals("直梯调试表"));
        applied(detail, "控制柜接地可靠");
    }

    /**
     * Three records in three states. Id 1 is approved and home restarts. Id 2 gets a tester found
     * by searching, which sets TSY and clears Approver. Id 3 is rejected back to adjustment once
     * both a reason and a target are given.
     */
    @Test
    public void approvalStepsSendTheirStateTesterAndRejectTarget() throws Exception {
        home("2");
        AdjustApproveActivity approve = launch(AdjustApproveActivity.class, new Intent().putExtra("id", "1"));
        idleUntil(() -> text(approve, R.id.btn_next).equals("通过"));
        assertEquals("金鸡湖花园一期", text(approve, R.id.tv_pro_name));
        assertEquals(View.VISIBLE, approve.findViewById(R.id.ll_show).getVisibility());
        approve.findViewById(R.id.btn_next).performClick();
        idleUntil(approve::isFinishing);
        // The outcome is read from the server's debugs table rather than from the request.
        assertEquals("已通过", server.table("debugs").get(0).getAsJsonObject().get("Process_name").getAsString());
        assertEquals(MainActivityAZ.class.getName(), shadowOf(approve).getNextStartedActivity().getComponent().getClassName());

        AdjustApproveActivity assign = launch(AdjustApproveActivity.class, new Intent().putExtra("id", "2"));
        idleUntil(() -> text(assign, R.id.btn_next).equals("分配调试员"));
        // In this state, the main button opens the tester search popup instead of sending at once.
        View search = openPopup(assign.findViewById(R.id.btn_next));
        ((EditText) search.findViewById(R.id.et_person)).setText("钱");
        ListView testers = (ListView) search.findViewById(R.id.lv_search_person);
        idleUntil(() -> testers.getAdapter().getCount() == 1);
        // The tester search is scoped by pid 501.
        assertEquals("501", last(server.requests("AppDebug-getDebugerList")).get("pid"));
        testers.performItemClick(null, 0, 0);
        idleUntil(assign::isFinishing);
        JsonObject assigned = server.table("debugs").get(1).getAsJsonObject();
        assertEquals("8", assigned.get("TSY").getAsString());
        assertEquals("", assigned.get("Approver").getAsString());

        AdjustApproveActivity reject = launch(AdjustApproveActivity.class, new Intent().putExtra("id", "3"));
        idleUntil(() -> text(reject, R.id.btn_next).equals("填写调试表"));
        reject.findViewById(R.id.btn_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The reason is checked before the reject target.
        assertEquals("请填写原因", toast());
        ((EditText) dialog.findViewById(R.id.et_price)).setText("平层超差");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择驳回到!", toast());
        // ll_adjust picks adjustment as the target, which is sent as moveTS "1".
        dialog.findViewById(R.id.ll_adjust).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        idleUntil(reject::isFinishing);
        Map<String, String> sent = last(server.requests("AppDebug-modStateDebug"));
        assertEquals("2", sent.get("state"));
        assertEquals("平层超差", sent.get("content"));
        assertEquals("1", sent.get("moveTS"));
        // This rejection sends state "2" and no tester.
        assertNull(sent.get("TSY"));
    }

    /**
     * User type "1" opens rejected record 3 and switches to its records tab. A reply can be sent
     * only with a remark or a photo, and it lands in the third debugRecords row.
     */
    @Test
    public void rejectedAdjustmentIsAnsweredWithEvidence() throws Exception {
        home("1");
        AdjustApproveActivity screen = launch(AdjustApproveActivity.class, new Intent().putExtra("id", "3"));
        idleUntil(() -> !text(screen, R.id.tv_pro_name).isEmpty());
        screen.findViewById(R.id.ll_approve).performClick();
        idleUntil(() -> screen.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE);
        ListView records = (ListView) screen.findViewById(R.id.lv_question);
        assertEquals("接地电阻超标", text(records.getAdapter().getView(0, null, records), R.id.tv_reason));
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写说明或上传照片", toast());
        // the record rows have their own et_remark: take the one of the evidence form above the button
        ViewGroup form = (ViewGroup) screen.findViewById(R.id.btn_submit).getParent();
        View evidence = form.getChildAt(form.indexOfChild(screen.findViewById(R.id.btn_submit)) - 1);
        ((EditText) evidence.findViewById(R.id.et_remark)).setText("已重新接地");
        screen.findViewById(R.id.btn_submit).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("已重新接地", server.table("debugRecords").get(2).getAsJsonObject().get("Reply").getAsString());
    }

    /**
     * For record 9, which the server refuses, both detail screens keep an empty checklist tab and
     * a hidden ll_show after loading.
     */
    @Test
    public void checkListTabOfADetailTheServerRefusedStaysEmpty() throws Exception {
        home("1");
        Activity[] screens = {launch(AdjustApproveActivity.class, new Intent().putExtra("id", "9")),
                launch(CloseApproveActivity.class, new Intent().putExtra("id", "9"))};
        // Both screens are launched before the single wait, so it covers both loads.
        idleUntil(AppTest::loaded);
        for (Activity screen : screens) {
            screen.findViewById(R.id.ll_submit).performClick();
            assertEquals(0, ((ListView) screen.findViewById(R.id.lv_question)).getAdapter().getCount());
            assertEquals(View.GONE, screen.findViewById(R.id.ll_show).getVisibility());
        }
    }

    /**
     * The tester opens the sheet from record 3. An eligible item with a remark passes without a
     * photo, while a not-eligible one needs a remark. Submitting sends a header tied to record 3
     * and checklist 31, plus one request per item with the remark as evidence.
     */
    @Test
    public void testerFillsAndSubmitsTheSheet() throws Exception {
        home("1");
        AdjustApproveActivity approve = launch(AdjustApproveActivity.class, new Intent().putExtra("id", "3"));
        idleUntil(() -> text(approve, R.id.btn_next).equals("填写调试表"));
        approve.findViewById(R.id.btn_next).performClick();
        AdjustListActivity sheet = next(approve, AdjustListActivity.class);
        answer(sheet, 0, R.id.ll_eligibility, "平层 ±3mm");
        answer(sheet, 1, R.id.ll_no_eligibility, null);
        sheet.findViewById(R.id.btn_submit).performClick();
        // The toast names item 1, so item 0, eligible with a remark and no photo, was accepted.
        assertEquals("门锁回路：未填写完整", toast());
        answer(sheet, 1, R.id.ll_no_eligibility, "回路松动");
        sheet.findViewById(R.id.btn_submit).performClick();
        idleUntil(sheet::isFinishing);
        Map<String, String> header = last(server.requests("AppDebug-debugTable"));
        assertEquals("3", header.get("did"));
        assertEquals("31", header.get("Table_id"));
        List<Map<String, String>> items = server.requests("AppDebug-debugerTableEd");
        assertEquals(2, items.size());
        // Not eligible is coded "2"; item keys are numbered from 1.
        assertEquals("2", items.get(1).get("q_answer_2"));
        assertEquals("回路松动", items.get(1).get("evidence_2"));
        assertEquals("ok", shadowOf(sheet).getNextStartedActivity().getStringExtra("ok"));
    }

    /**
     * A sheet whose checklist has no items still sends its header, then closes its progress dialog
     * without sending any item requests.
     */
    @Test
    public void sheetWithNoItemsClosesItsProgressDialogAfterTheHeader() throws Exception {
        // The server data is changed before any screen loads it.
        server.table("debugSheets").get(0).getAsJsonObject().add("Question", new JsonArray());
        home("1");
        AdjustListActivity sheet = launch(AdjustListActivity.class, new Intent().putExtra("ty", "T1").putExtra("id", "3"));
        idleUntil(AppTest::loaded);
        sheet.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> !server.requests("AppDebug-debugTable").isEmpty());
        replied();
        assertTrue(server.requests("AppDebug-debugerTableEd").isEmpty());
    }

    /**
     * Work type row 2 goes out as ty "3". The project's steps are complete but it was never
     * adjusted, so the button reads as a forced submit. A confirmation comes before the item
     * check, then the step_tips dialog. The forced upload sends header Normal "0" and two item
     * requests, and the approver's detail shows the same status in its own wording.
     */
    @Test
    public void closeShowsTheEquipmentStatusAndForceSubmitsAfterConfirming() throws Exception {
        // work type 维修 (repair): its project has equipment that was never adjusted
        ApplyCloseTwoActivity two = closeStepTwo(2);
        assertEquals("3", Data.close.getTy());
        assertEquals("3", last(server.requests("AppClose-getProject")).get("ty"));
        assertEquals("齐全", Data.close.getStep());
        assertEquals("未经过调试", Data.close.getAdjust());
        assertEquals("强制提交", text(two, R.id.btn_submit));

        answer(two, 0, R.id.ll_eligibility, "已清理");
        answer(two, 1, R.id.ll_no_eligibility, null);
        two.findViewById(R.id.btn_submit).performClick();
        // The forced-submit confirmation comes before validation, so the incomplete-item toast
        // appears only after confirming.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("防护撤除：未填写完整", toast());
        answer(two, 1, R.id.ll_no_eligibility, "围挡待拆");
        two.findViewById(R.id.btn_submit).performClick();
        // The second submit passes validation and shows the step_tips message, which must also be
        // confirmed.
        assertEquals(app().getString(R.string.step_tips), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idleUntil(two::isFinishing);
        Map<String, String> header = last(server.requests("AppClose-upClose"));
        assertEquals("502", header.get("Pid"));
        assertEquals("0", header.get("Normal"));
        assertEquals("E2001", header.get("No"));
        assertEquals(2, server.requests("AppClose-upCloseEd").size());
        Intent home = shadowOf(two).getNextStartedActivity();
        assertEquals("ok", home.getStringExtra("ok"));

        // its detail, opened by the approver, tells the equipment's complete steps from its missing adjustment
        CloseApproveActivity detail = approverOpens(6, ProjectCloseActivity.class, 3, CloseApproveActivity.class);
        idleUntil(() -> text(detail, R.id.tv_pro_name).equals("金鸡湖花园二期"));
        assertEquals("齐全", text(detail, R.id.tv_step));
        // The detail words the adjustment status as "未调试", while step two held "未经过调试".
        assertEquals("未调试", text(detail, R.id.tv_adjust));
        assertEquals("维修", text(detail, R.id.tv_type));
        applied(detail, "现场清理完毕");
    }

    /**
     * Record 1 is approved with state "1". Record 2 is only acknowledged, with no reject button,
     * which sets Status "2". Record 1, opened again, is rejected with a reason alone and no target
     * to choose.
     */
    @Test
    public void closeApprovalApprovesAcknowledgesAndRejects() throws Exception {
        home("1");
        CloseApproveActivity approve = launch(CloseApproveActivity.class, new Intent().putExtra("id", "1"));
        idleUntil(() -> text(approve, R.id.btn_next).equals("通过"));
        assertEquals("齐全", text(approve, R.id.tv_step));
        assertEquals("未调试", text(approve, R.id.tv_adjust));
        approve.findViewById(R.id.btn_next).performClick();
        idleUntil(approve::isFinishing);
        assertEquals("1", last(server.requests("AppClose-modStateClose")).get("state"));

        CloseApproveActivity known = launch(CloseApproveActivity.class, new Intent().putExtra("id", "2"));
        idleUntil(() -> text(known, R.id.btn_next).equals("我已知晓"));
        // An acknowledge-only record hides the reject button.
        assertEquals(View.GONE, known.findViewById(R.id.btn_back).getVisibility());
        known.findViewById(R.id.btn_next).performClick();
        idleUntil(known::isFinishing);
        assertEquals("2", server.table("closes").get(1).getAsJsonObject().get("Status").getAsString());

        CloseApproveActivity reject = launch(CloseApproveActivity.class, new Intent().putExtra("id", "1"));
        idleUntil(() -> !text(reject, R.id.tv_pro_name).isEmpty());
        reject.findViewById(R.id.btn_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_price)).setText("资料不全");
        // Unlike the adjustment reject, only a reason is needed here.
        dialog.findViewById(R.id.tv_confirm).performClick();
        idleUntil(reject::isFinishing);
        JsonObject close = server.table("closes").get(0).getAsJsonObject();
        assertEquals("已驳回", close.get("Process_name").getAsString());
        assertEquals("资料不全", close.get("Reason").getAsString());
    }

    /**
     * Saving an adjustment draft and a close draft stores two drafts. Each reopens from tab 2 of
     * NoTreatmentActivity with its fields and ids, so searches go out with the draft's company,
     * area and work type. Saving again from a reopened draft returns to tab 2 without adding a
     * draft, and new forms start empty and clear the shared checklists.
     */
    @Test
    public void draftsReopenWithTheirIdsAndANewApplicationStartsEmpty() throws Exception {
        ApplyAdjustTwoActivity adjust = adjustStepTwo();
        answer(adjust, 0, R.id.ll_eligibility, "接地良好");
        // btn_conservation saves a draft and shows a success toast.
        adjust.findViewById(R.id.btn_conservation).performClick();
        assertEquals("保存成功", toast());
        ApplyCloseTwoActivity close = closeStepTwo(2);
        close.findViewById(R.id.btn_conservation).performClick();
        assertEquals(2, drafts().saveDataList.size());

        NoTreatmentActivity hub = launch(NoTreatmentActivity.class, new Intent().putExtra("index", 2));
        ViewPager pager = (ViewPager) hub.findViewById(R.id.vPager);
        // Tab 2's fragment holds the draft list; getItem(2) returns that fragment.
        ListView list = (ListView) ((MyFragmentAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.lv_list);
        list.performItemClick(null, 0, 0);
        ApplyAdjustActivity form = next(hub, ApplyAdjustActivity.class);
        assertEquals("华东区苏州", text(form, R.id.tv_region));
        assertEquals("E1001", text(form, R.id.tv_project_no));
        // the draft's company, work type and region go out again without being chosen anew
        assertEquals(1, searchProject(form, "AppDebug-getProject").getAdapter().getCount());
        assertEquals("101", last(server.requests("AppDebug-getProject")).get("cid"));
        // The search popup is closed without a pick, leaving the draft's project in place.
        popup().dismiss();
        choose(form.findViewById(R.id.ll_company), 0);
        assertEquals("12", last(server.requests("AppDebug-getCompanyList")).get("aid"));

        form.findViewById(R.id.btn_next).performClick();
        ApplyAdjustTwoActivity two = next(form, ApplyAdjustTwoActivity.class);
        // The remark typed before saving comes back on item 0.
        assertEquals("接地良好", ((EditText) item(two, 0).findViewById(R.id.et_remark)).getText().toString());
        two.findViewById(R.id.btn_conservation).performClick();
        Intent back = shadowOf(two).getNextStartedActivity();
        assertEquals(NoTreatmentActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("index", -1));
        // Re-saving an opened draft replaces it, so the count stays at 2.
        assertEquals(2, drafts().saveDataList.size());

        list.performItemClick(null, 1, 1);
        ApplyCloseActivity closeForm = next(hub, ApplyCloseActivity.class);
        assertEquals("金鸡湖花园二期", text(closeForm, R.id.tv_project_name));
        assertEquals(1, searchProject(closeForm, "AppClose-getProject").getAdapter().getCount());
        assertEquals("3", last(server.requests("AppClose-getProject")).get("ty"));
        popup().dismiss();
        choose(closeForm.findViewById(R.id.ll_company), 0);
        assertEquals("12", last(server.requests("AppClose-getCompanyList")).get("aid"));

        // A form opened without a draft shows no equipment and resets Data.adjust; the close form
        // likewise resets Data.close.
        ApplyAdjustActivity fresh = launch(ApplyAdjustActivity.class);
        assertEquals("", text(fresh, R.id.tv_project_no));
        assertNull(Data.adjust.getQuestionList());
        assertNull(Data.adjust.getEquips());
        launch(ApplyCloseActivity.class);
        assertNull(Data.close.getQuestionList());
    }
}
