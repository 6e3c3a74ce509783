/*
 * Robolectric tests that drive two multi-step inspection flows end to end against the fake server
 * and the shared `Data` holder. The first is the safe patrol: a header, a checklist, then
 * classifying and submitting the failed items, plus saving a draft, reopening it and closing a
 * record. The second is the patrol observation flow. Each test starts from a logged-in home
 * screen, and each later screen is built from the exact intent the previous screen fired. Answers
 * live in static `Data` fields, so the screens share state through them and not through extras.
 * Private helpers click views, pick entries from popups and wait on the main looper, because
 * searches and submissions reply asynchronously.
 */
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
import android.support.v4.app.Fragment;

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
import java.util.Base64;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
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

    /**
     * Reads the intent the given screen last started, checks that it targets the expected class
     * and that the manifest resolves it, then builds and sets up that class from the same intent,
     * so the next screen receives every extra the app put in.
     */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertNotNull("not in the manifest", app().getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    private static void type(Object in, int id, String s) {
        ((EditText) find(in, id)).setText(s);
    }

    /**
     * Lets the helpers accept either a whole screen or a single list row view, since rows built by
     * `row` are not attached to any activity.
     */
    private static View find(Object in, int id) {
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    }

    /**
     * Idles the main looper first so that toasts posted from callbacks are shown before the latest
     * one is read.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks an entry of the open choice popup. */
    private static void choose(int position) {
        // Acts on whichever popup window was shown last, so it must be called right after the
        // click that opens the choice list; idling afterwards lets the selection listener's posted
        // work finish.
        ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_choice);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the open search popup and picks the first hit. */
    private static void search(String name) throws Exception {
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_person)).setText(name);
        ListView hits = (ListView) popup.findViewById(R.id.lv_search_person);
        // Search results arrive from the fake server asynchronously, so this waits until the
        // adapter holds at least one hit before clicking position 0.
        idleUntil(() -> hits.getAdapter().getCount() > 0);
        hits.performItemClick(null, 0, 0);
    }

    /**
     * Binds a fresh row view from the adapter with no recycled view, which is not the view the
     * list shows; clicks on it still reach the adapter's listeners and the model behind that
     * position.
     */
    private static View row(Activity a, int id, int position) {
        ListView list = (ListView) a.findViewById(id);
        return list.getAdapter().getView(position, null, list);
    }

    /** Item k of sub s in a checklist group row. */
    private static View item(View group, int s, int k) {
        // Walks the nested layouts of a group row: `ll_second_layout` holds one child per sub, and
        // each sub's `ll_third_layout` holds one child per item, so `item(g, 0, 1)` is the second
        // item of the first sub.
        View sub = ((ViewGroup) group.findViewById(R.id.ll_second_layout)).getChildAt(s);
        return ((ViewGroup) sub.findViewById(R.id.ll_third_layout)).getChildAt(k);
    }

    /** Patrol step 1 filled for employee 陈工 at 浦东花园3号楼. */
    private SafePatrolActivity patrolHeader() throws Exception {
        home();
        SafePatrolActivity s1 = Robolectric.buildActivity(SafePatrolActivity.class, new Intent()).setup().get();
        // The screen fetches the checklist on creation; waiting for two question groups ensures
        // the questions are loaded before the header is filled or the next step reads them.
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
        return patrolChecklist(patrolHeader());
    }

    /**
     * Takes a filled header so that callers can change the header first, as the draft test does
     * for a subcontractor.
     */
    private SafePatrolTwoActivity patrolChecklist(SafePatrolActivity s1) throws Exception {
        s1.findViewById(R.id.btn_next).performClick();
        SafePatrolTwoActivity s2 = started(s1, SafePatrolTwoActivity.class);
        View group = row(s2, R.id.lv_list, 0);
        // Passing sets an item's answer, and failing it exposes the remark and improvement fields
        // typed next; `ll_all` on the second group marks all of its items as not applicable, which
        // is answer 3.
        item(group, 0, 0).findViewById(R.id.ll_eligibility).performClick();
        View fail = item(group, 0, 1);
        fail.findViewById(R.id.ll_no_eligibility).performClick();
        type(fail, R.id.et_remark, "未系安全带");
        type(fail, R.id.et_improve_action, "立即系挂");
        row(s2, R.id.lv_list, 1).findViewById(R.id.ll_all).performClick();

        // The added own problem becomes the third list row, index 2, after the two checklist
        // groups, and it is stored as `patrolQuestion.get(2).Sub.get(0).Item.get(0)`.
        s2.findViewById(R.id.btn_add).performClick();
        View own = row(s2, R.id.lv_list, 2);
        type(own, R.id.et_information, "机房门未上锁");
        own.findViewById(R.id.ll_no_eligibility).performClick();
        type(own, R.id.et_improve_action, "加装门锁");
        // Storage permissions are granted up front so the camera click goes straight to the photo
        // source choice and does not stop at a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(s2.getCacheDir(), "door.jpg");
        Files.write(photo.toPath(), "door".getBytes());
        own.findViewById(R.id.iv_camera_one_below).performClick();
        // Entry 1 of the source popup leads to an activity started for result; answering it with a
        // `data` path to the written file attaches that photo to the own problem.
        choose(1);
        Intent album = shadowOf(s2).getNextStartedActivityForResult().intent;
        shadowOf(s2).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("data", photo.getPath()));
        own.findViewById(R.id.ll_action_grade).performClick();
        // Grade entries map to levels as position plus one, so position 2 shows the label asserted
        // next and stores `Level` 3.
        choose(2);
        assertEquals("高", text(own, R.id.tv_action_grade));
        return s2;
    }

    @Test
    public void patrolHeaderSearchesByStaffTypeAndRefusesEmptyFields() throws Exception {
        home();
        SafePatrolActivity s1 = Robolectric.buildActivity(SafePatrolActivity.class, new Intent()).setup().get();
        // With nothing filled, both the next button and the site picker toast the name prompt, so
        // a site cannot be searched before a person is chosen.
        s1.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入姓名", toast());
        s1.findViewById(R.id.ll_obj_site).performClick();
        assertEquals("请输入姓名", toast());

        // Entry 1 of the staff choice switches to subcontractor staff, which also relabels the ID
        // field; the person search then sends `ty` 2, matching `Data.safePatrolData.ty` checked
        // later.
        s1.findViewById(R.id.ll_staff).performClick();
        choose(1);
        assertEquals("分包", text(s1, R.id.tv_staff));
        assertEquals("身份证号", text(s1, R.id.tv_idc));
        s1.findViewById(R.id.ll_obj_name).performClick();
        search("陈");
        assertEquals("2", server.requests("AppSafetyPatrol-getPatrolPreson").get(0).get("ty"));
        assertEquals("陈刚", text(s1, R.id.et_obj_name));
        assertEquals("3201**********2323", text(s1, R.id.tv_people_id));
        // A chosen person is not enough: the next button still toasts the age prompt until age and
        // both year fields are typed.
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
        // The ids come from the subcontractor person and site picked above, and `patrol_id` comes
        // from the question fetch on creation.
        assertEquals(2, Data.safePatrolData.ty);
        assertEquals("23", Data.safePatrolData.patrol_pid);
        assertEquals("33", Data.safePatrolData.place_id);
        assertEquals("维保", Data.safePatrolData.business_type);
        assertEquals("7", Data.safePatrolData.patrol_id);
    }

    @Test
    public void patrolChecklistHandsTheFailedItemsThemselvesToStepThree() throws Exception {
        SafePatrolTwoActivity s2 = patrolChecklist();
        // The own problem keeps its typed title, grade level 3 and one image path; the n/a group's
        // first item holds answer 3.
        JsonPatrolQuestionItem own = Data.safePatrolData.patrolQuestion.get(2).Sub.get(0).Item.get(0);
        assertEquals("机房门未上锁", own.Name);
        assertEquals(3, own.Level);
        assertEquals(1, own.imagePath.size());
        assertEquals(3, Data.safePatrolData.patrolQuestion.get(1).Sub.get(0).Item.get(0).answer);

        s2.findViewById(R.id.btn_next).performClick();
        started(s2, SafePatrolThreeActivity.class);
        // Step three's list holds the failed items in checklist order as the same objects, not
        // copies, so edits made there change `Data.safePatrolData` too; passed and n/a items are
        // left out.
        assertEquals(2, Data.safePatrolQuestionNoItems.size());
        assertSame(Data.safePatrolData.patrolQuestion.get(0).Sub.get(0).Item.get(1), Data.safePatrolQuestionNoItems.get(0));
        assertSame(own, Data.safePatrolQuestionNoItems.get(1));
        assertEquals("立即系挂", Data.safePatrolQuestionNoItems.get(0).improve_action);
    }

    @Test
    public void patrolClassifiedAndSubmittedItemByItem() throws Exception {
        SafePatrolTwoActivity s2 = patrolChecklist();
        s2.findViewById(R.id.btn_next).performClick();
        SafePatrolThreeActivity s3 = started(s2, SafePatrolThreeActivity.class);
        // The close date picker is visible on this path, and submission later requires a date from
        // it.
        assertEquals(View.VISIBLE, s3.findViewById(R.id.rl_date_pick).getVisibility());
        View first = row(s3, R.id.lv_list, 0);
        first.findViewById(R.id.ll_type).performClick();
        // The type choices are fetched before their popup shows, so this waits until a popup is
        // actually open before picking entry 0.
        idleUntil(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing());
        choose(0);
        assertEquals("高处坠落", Data.safePatrolQuestionNoItems.get(0).Ty_name);
        first.findViewById(R.id.ll_priority).performClick();
        choose(1);
        // Priority entry 1 gives `Level` 2, following the same position-plus-one mapping as the
        // grade.
        assertEquals(2, Data.safePatrolQuestionNoItems.get(0).Level);
        type(first, R.id.et_person, "陈工");
        s3.findViewById(R.id.ll_object).performClick();
        choose(1);

        // the own problem has no person yet
        s3.findViewById(R.id.btn_submit).performClick();
        // Validation runs row by row and names the first incomplete row by its title; here the
        // failed checklist row has a person but the own problem does not.
        assertEquals("机房门未上锁：未填写完整", toast());
        type(row(s3, R.id.lv_list, 1), R.id.et_person, "李四");
        s3.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择关闭日期", toast());
        s3.findViewById(R.id.rl_date_pick).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month index 5 is shown and submitted as month 6
        // without zero padding.
        date.updateDate(2024, 5, 30);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-6-30", text(s3, R.id.tv_end_time));

        s3.findViewById(R.id.btn_submit).performClick();
        // Submission is asynchronous and ends by finishing the screen and toasting success, so the
        // test waits for both.
        idleUntil(() -> s3.isFinishing() && "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject head = server.table("safetyPatrols").get(0).getAsJsonObject();
        assertEquals("21", head.get("patrol_pid").getAsString());
        assertEquals("31", head.get("place_id").getAsString());
        // `nums` counts every checklist item, all four rows stored in `safetyPatrolItems`, and not
        // just the two failed ones; `patrol_pid` and `place_id` here come from the employee
        // header.
        assertEquals("4", head.get("nums").getAsString());
        assertEquals("员工", head.get("nogo_punish").getAsString());
        assertEquals("2024-6-30", head.get("modtime").getAsString());
        assertEquals(4, server.table("safetyPatrolItems").size());
        // Each item is stored with keys suffixed by its one-based position, so the own problem,
        // fourth in order, uses `_4`.
        JsonObject own = server.table("safetyPatrolItems").get(3).getAsJsonObject();
        assertEquals("机房门未上锁", own.get("q_title_4").getAsString());
        assertEquals("3", own.get("level_4").getAsString());
        assertEquals("不安全行为", own.get("q_ty_4").getAsString());
        assertEquals("李四", own.get("person_4").getAsString());
        // The image is read back from the path the item holds, parsed as a URI, and must match the
        // Base64 field sent in the fourth `upSafetyPatroled` request, one request per item.
        String path = Uri.parse(Data.safePatrolQuestionNoItems.get(1).imagePath.get(0)).getPath();
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(new File(path).toPath())),
                server.requests("AppSafetyPatrol-upSafetyPatroled").get(3).get("answer_4_img_1"));
        JsonObject failed = server.table("safetyPatrolItems").get(1).getAsJsonObject();
        // The failed checklist item is the second row, so its answer 2, meaning failed, is sent as
        // `q_answer_2`.
        assertEquals("2", failed.get("q_answer_2").getAsString());
        assertEquals("陈工", failed.get("person_2").getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // On success the screen goes home with an `ok` extra and no drafts remain in
        // `Data.saveDataList`.
        Intent home = shadowOf(s3).getNextStartedActivity();
        assertEquals("ok", home.getStringExtra("ok"));
        assertEquals(0, Data.saveDataList.saveDataList.size());
    }

    @Test
    public void patrolDraftSavedAndReopenedFromTheDraftsTab() throws Exception {
        // a subcontractor's patrol
        SafePatrolActivity header = patrolHeader();
        // The employee header is switched to subcontractor staff, and person and site are searched
        // again so the draft carries subcontractor data.
        header.findViewById(R.id.ll_staff).performClick();
        choose(1);
        header.findViewById(R.id.ll_obj_name).performClick();
        search("陈");
        header.findViewById(R.id.ll_obj_site).performClick();
        search("商场");
        SafePatrolTwoActivity s2 = patrolChecklist(header);
        s2.findViewById(R.id.btn_next).performClick();
        SafePatrolThreeActivity s3 = started(s2, SafePatrolThreeActivity.class);
        type(s3, R.id.et_evaluate_remark, "整体良好");
        // Saving a draft toasts and returns to the home screen instead of submitting.
        s3.findViewById(R.id.btn_conservation).performClick();
        assertEquals("保存成功", toast());
        started(s3, MainActivityAZ.class);

        // Index 2 opens the drafts tab; the fragment showing it is found among the attached
        // fragments, not by tag.
        NoTreatmentActivity pending = Robolectric.buildActivity(NoTreatmentActivity.class, new Intent().putExtra("index", 2)).setup().get();
        NoImproveFragment drafts = null;
        for (Fragment f : pending.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoImproveFragment) {
                drafts = (NoImproveFragment) f;
            }
        }
        ((ListView) drafts.getView().findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        // Clicking the first draft reopens step one with `Data.position` "0", the draft's index,
        // and with the header fields restored.
        SafePatrolActivity s1 = started(pending, SafePatrolActivity.class);
        assertEquals("0", Data.position);
        assertEquals("陈刚", text(s1, R.id.et_obj_name));
        assertEquals("30", text(s1, R.id.et_obj_age));
        assertEquals("南京东路商场", text(s1, R.id.et_obj_site));
        s1.findViewById(R.id.ll_obj_name).performClick();
        search("陈");
        // A new person search still sends `ty` 2, so the staff type is restored with the draft and
        // not reset to its default.
        List<Map<String, String>> asked = server.requests("AppSafetyPatrol-getPatrolPreson");
        assertEquals("2", asked.get(asked.size() - 1).get("ty"));
        assertEquals("整体良好", Data.safePatrolData.evaluate);
        assertEquals("机房门未上锁", Data.safePatrolData.patrolQuestion.get(2).Sub.get(0).Item.get(0).Name);
        // Evaluation text and the own problem come back from the draft, and the checklist was
        // fetched only once, so reopening a draft does not download the questions again.
        assertEquals(1, server.requests("AppSafetyPatrol-getSafetyPatrolQuestion").size());
    }

    private SafePatrolActivityGB closeScreen(String id) throws Exception {
        // Fetches the record detail straight from the fake server with the logged-in password,
        // then passes its `data` object as the JSON extra the close screen reads, with `ModuleId`
        // "2" added.
        String reply = new OkHttpClient().newCall(new Request.Builder().url(server.uri()
                + "AppHandle-getMySafetyPatrolInfo?u_id=1&pwd=" + Data.pwd + "&lang=cn&sp_id=" + id + "&enter=2").build()).execute().body().string();
        JsonObject info = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
        info.addProperty("ModuleId", "2");
        return Robolectric.buildActivity(SafePatrolActivityGB.class, new Intent().putExtra("safePatrolInfo", info.toString())).setup().get();
    }

    @Test
    public void patrolRecordClosesOnlyWhenEveryItemIsImproved() throws Exception {
        home();
        // Record 6 still has an unimproved item, so closing only toasts the refusal.
        closeScreen("6").findViewById(R.id.btn_close).performClick();
        assertEquals("还有未整改的项，不能关闭", toast());

        SafePatrolActivityGB gb = closeScreen("5");
        assertEquals("浦东花园3号楼", text(gb, R.id.tv_project));
        // The second row's improvement photo opens a preview whose path is the server base URI
        // plus the stored file path.
        row(gb, R.id.lv_list, 1).findViewById(R.id.iv_camera_one_improve).performClick();
        assertEquals(server.uri() + "files/patrol/51a.jpg", shadowOf(gb).getNextStartedActivity().getStringExtra("preview_path"));
        gb.findViewById(R.id.btn_close).performClick();
        // Closing is asynchronous; the screen finishes with `RESULT_OK` once the server sets the
        // record's status to 3 and receives the close request with `ty` 1.
        idleUntil(gb::isFinishing);
        assertEquals("关闭成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(gb).getResultCode());
        assertEquals("3", server.table("safetyPatrolInfos").get(0).getAsJsonObject().get("Status").getAsString());
        assertEquals("1", server.requests("AppHandle-closeMySafetyPatrol").get(0).get("ty"));
    }

    /** Observation step 1 filled for 陈明 at 徐汇公寓 in a remote area. */
    private PatrolObserveActivity observationHeader() throws Exception {
        home();
        PatrolObserveActivity s1 = Robolectric.buildActivity(PatrolObserveActivity.class, new Intent()).setup().get();
        // Observation's first screen loads its questions on creation; waiting for `patrol_id` 9
        // ensures they have arrived.
        idleUntil(() -> Data.patrolObserveData.patrol_id == 9);
        s1.findViewById(R.id.ll_tour_name).performClick();
        search("陈明");
        s1.findViewById(R.id.ll_business_type).performClick();
        choose(1);
        s1.findViewById(R.id.ll_remote_areas).performClick();
        choose(1);
        return s1;
    }

    @Test
    public void observationHeaderFindsThePersonThenTheirSites() throws Exception {
        PatrolObserveActivity s1 = observationHeader();
        // Choosing the person fills company and area, and the site search is then requested with
        // that person's id as `pid`, so only their sites are offered.
        assertEquals("示例维保二分公司", text(s1, R.id.tv_tour_company));
        assertEquals("上海", text(s1, R.id.tv_tour_area));
        s1.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择工地名称", toast());
        s1.findViewById(R.id.ll_site_name).performClick();
        search("公寓");
        assertEquals("22", server.requests("AppPatrol-getProjectList").get(0).get("pid"));
        s1.findViewById(R.id.btn_next).performClick();
        started(s1, PatrolObserveTwoActivity.class);
        assertEquals("34", Data.patrolObserveData.site_id);
        assertEquals("22", Data.patrolObserveData.tour_id);
        // Remote-area entry 1 is stored as the text shown, while the submitted header later
        // carries `far` "0".
        assertEquals("是", Data.patrolObserveData.tour_remote_area);
        assertEquals(1, Data.patrolObserveData.patrolQuestions.size());
    }

    /** Observation step 2: the group is marked all n/a, then the item without n/a fails. */
    private PatrolObserveTwoActivity observationChecklist() throws Exception {
        PatrolObserveActivity s1 = observationHeader();
        s1.findViewById(R.id.ll_site_name).performClick();
        search("公寓");
        s1.findViewById(R.id.btn_next).performClick();
        PatrolObserveTwoActivity s2 = started(s1, PatrolObserveTwoActivity.class);
        // The whole group is marked n/a first, then the second item alone is failed, so one item
        // keeps 3 and the other becomes 2.
        row(s2, R.id.lv_list, 0).findViewById(R.id.ll_all).performClick();
        item(row(s2, R.id.lv_list, 0), 0, 1).findViewById(R.id.ll_no_eligibility).performClick();
        return s2;
    }

    @Test
    public void observationChecklistAnswersEveryItem() throws Exception {
        PatrolObserveTwoActivity s2 = observationChecklist();
        List<JsonPatrolQuestionItem> items = Data.patrolObserveData.patrolQuestions.get(0).Sub.get(0).Item;
        assertEquals(3, items.get(0).answer);
        assertEquals(2, items.get(1).answer);
        s2.findViewById(R.id.btn_next).performClick();
        started(s2, PatrolObserveThreeActivity.class);
    }

    @Test
    public void bindingAnAnsweredRowLeavesTheShownRowsAlone() throws Exception {
        PatrolObserveTwoActivity s2 = observationChecklist();
        // Lets any delayed work from the clicks run so the list's visible child reflects the final
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Records the on-screen view of the failed item inside the list's first attached child.
        View shown = item(((ListView) s2.findViewById(R.id.lv_list)).getChildAt(0), 0, 1);
        // the list binds a row anew as it scrolls into view
        row(s2, R.id.lv_list, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Binding position 0 again through the adapter must not rebuild or replace the nested
        // views of the row already on screen; the same instance has to remain.
        assertSame(shown, item(((ListView) s2.findViewById(R.id.lv_list)).getChildAt(0), 0, 1));
    }

    @Test
    public void observationWithAddedQuestionSavedThenSubmitted() throws Exception {
        PatrolObserveTwoActivity s2 = observationChecklist();
        s2.findViewById(R.id.btn_next).performClick();
        PatrolObserveThreeActivity s3 = started(s2, PatrolObserveThreeActivity.class);
        // An added question starts empty, and submit refuses it until it has a title and an
        // answer; after that the missing evaluation is the next refusal.
        s3.findViewById(R.id.ll_add).performClick();
        s3.findViewById(R.id.btn_submit).performClick();
        assertEquals("请完善新增的问题", toast());
        View added = row(s3, R.id.lv_question, 0);
        type(added, R.id.et_information, "梯井照明不足");
        added.findViewById(R.id.ll_no_eligibility).performClick();
        s3.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写评价", toast());
        s3.findViewById(R.id.btn_conservation).performClick();
        assertEquals("保存成功", toast());
        // The draft is persisted as JSON under `saveDataList` in the `UserInfo` preferences,
        // tagged with module 3 and holding the added question's title.
        JsonObject draft = JsonParser.parseString(app().getSharedPreferences("UserInfo", 0).getString("saveDataList", "")).getAsJsonObject()
                .getAsJsonArray("saveDataList").get(0).getAsJsonObject();
        assertEquals(3, draft.get("moduleID").getAsInt());
        assertEquals("梯井照明不足", draft.getAsJsonObject("patrolObserveData").getAsJsonArray("patrolAddedQuestionList").get(0).getAsJsonObject().get("ext_title").getAsString());

        // Saving leaves step two alive, so pressing next there again opens a fresh step three over
        // the same shared data.
        s2.findViewById(R.id.btn_next).performClick();
        s3 = started(s2, PatrolObserveThreeActivity.class);
        type(s3, R.id.et_evaluate, "照明需整改");
        s3.findViewById(R.id.btn_submit).performClick();
        idleUntil(s3::isFinishing);
        JsonObject head = server.table("patrolObserves").get(0).getAsJsonObject();
        assertEquals("22", head.get("patrol_pid").getAsString());
        assertEquals("34", head.get("project_id").getAsString());
        assertEquals("0", head.get("far").getAsString());
        // `nums` counts the two checklist items and the added question; the added one is sent
        // third with `q_id` 0, while checklist items keep their server ids such as 201.
        assertEquals("3", head.get("nums").getAsString());
        assertEquals("照明需整改", head.get("evaluate").getAsString());
        assertEquals(3, server.table("patrolObserveItems").size());
        JsonObject own = server.table("patrolObserveItems").get(2).getAsJsonObject();
        assertEquals("0", own.get("q_id_3").getAsString());
        assertEquals("梯井照明不足", own.get("q_title_3").getAsString());
        assertEquals("2", own.get("q_answer_3").getAsString());
        assertEquals("201", server.table("patrolObserveItems").get(0).getAsJsonObject().get("q_id_1").getAsString());
        assertEquals("ok", shadowOf(s3).getNextStartedActivity().getStringExtra("ok"));
        // The draft saved earlier stays in `Data.saveDataList` after this submission.
        assertEquals(1, Data.saveDataList.saveDataList.size());
    }
}
