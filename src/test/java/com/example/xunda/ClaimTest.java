/*
 * Robolectric tests under the "zh" qualifier that drive the project-claim screens against the
 * server object inherited from ScreenTest. That server records each request by name and holds
 * tables the tests can edit. Helpers put the static Data.applyData into the state an earlier step
 * would leave it (site, crew), or store a draft in the "UserInfo" preferences (saveAsDraft), so a
 * test can start at any step. The tests check toasts, the intents each screen starts, the
 * parameters of recorded requests, and server table rows changed by approving or rejecting. Data
 * is static and shared, so every test calls loggedIn first and then seeds Data before it launches
 * a screen.
 */
package com.example.xunda;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.example.xunda.activity.ApproveProjectActivity;
import com.example.xunda.activity.GetProjectActivity;
import com.example.xunda.activity.GetProjectInstallActivity;
import com.example.xunda.activity.GetProjectTwoActivity;
import com.example.xunda.activity.LoginActivity;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.MapViewActivity;
import com.example.xunda.activity.PersonSearchActivity;
import com.example.xunda.activity.ProjectApproveActivity;
import com.example.xunda.activity.WaitInstallActivity;
import com.example.xunda.model.ExamWaitInfo;
import com.example.xunda.model.JsonApplyData;
import com.example.xunda.uitls.Data;

import org.junit.Test;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import com.example.xunda.activity.GetProjectFourActivity;
import com.example.xunda.activity.GetProjectThreeActivity;
import com.example.xunda.activity.NoTreatmentActivity;
import com.example.xunda.activity.SelectToolsActivity;
import com.example.xunda.activity.WaitInstallQuestionActivity;
import com.example.xunda.adapter.MyFragmentAdapter;
import com.example.xunda.model.ApplyTwoInfo;
import com.example.xunda.model.JsonCallNameInfo;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Project claims: the claims hub, the claim steps, approval and claims parked for exams. */
@Config(qualifiers = "zh")
public class ClaimTest extends ScreenTest {

    /** Logged in and through the home screen, which loads the user into Data. */
    private static void signedIn() {
        // Writes the user fields the screens read from Data directly, without sending a login
        // request.
        Data.u_id = "1";
        Data.pwd = "e10adc3949ba59abbe56e057f20f883e";
        Data.language = "chinese";
    }

    private static int rows(ListView list) {
        // Returns -1 while the list has no adapter, which is different from 0 rows. A wait for
        // rows(...) == 0 therefore cannot pass before the list has loaded.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Home, opened as the job before it opens it, then the claims hub from its tile once the badge counts are in. */
    private ProjectApproveActivity hub(Intent home) throws Exception {
        // The request count is taken before the launch, so the wait needs a badge request made by
        // this home screen. This matters in tests that open the hub more than once.
        int before = server.requests("AppMember-getRedPoint").size();
        MainActivityAZ main = launch(MainActivityAZ.class, home);
        idleUntil(() -> server.requests("AppMember-getRedPoint").size() > before && loaded());
        ((GridView) main.findViewById(R.id.gv_home)).performItemClick(null, 3, 3);
        // Launching with the intent that home started keeps any extras home put on it.
        return launch(ProjectApproveActivity.class, started(main, ProjectApproveActivity.class));
    }

    @Test
    public void claimsHubShowsSubmittedToApproveAndWaitingTabs() throws Exception {
        loggedIn("1");
        ProjectApproveActivity hub = hub(new Intent(RuntimeEnvironment.getApplication(), MainActivityAZ.class));
        // The counts in brackets come from the badge request that hub() waited for.
        assertEquals("我提交的(1)", text(hub, R.id.tv_submit));
        assertEquals("待我审批(1)", text(hub, R.id.tv_approve));
        ListView list = (ListView) hub.findViewById(R.id.lv_list);
        // The list fills asynchronously, so the row checks wait for the single submitted claim.
        idleUntil(() -> rows(list) == 1);
        assertEquals("静安中心大厦", text(list.getAdapter().getView(0, null, list), R.id.tv_name));
        assertEquals("已驳回", text(list.getAdapter().getView(0, null, list), R.id.tv_status));

        tab(hub, R.id.ll_approve);
        // The previous tab also had exactly one row. Waiting for the name as well makes sure the
        // approve tab's own data has arrived.
        idleUntil(() -> rows(list) == 1 && text(list.getAdapter().getView(0, null, list), R.id.tv_name).equals("徐汇滨江广场"));
        list.performItemClick(null, 0, 0);
        // The row's claim id is passed as the "id" extra, "2" for this claim.
        assertEquals("2", started(hub, ApproveProjectActivity.class).getStringExtra("id"));

        tab(hub, R.id.ll_wait);
        // Same reason as above: the percent text tells the exam tab's row apart from the previous
        // tab's row.
        idleUntil(() -> rows(list) == 1 && text(list.getAdapter().getView(0, null, list), R.id.tv_percent).equals("100%/80%"));
        list.performItemClick(null, 0, 0);
        assertEquals("5", started(hub, WaitInstallActivity.class).getStringExtra("id"));

        // The title's right-hand button starts a new claim at step one.
        hub.findViewById(R.id.tv_title_right).performClick();
        started(hub, GetProjectActivity.class);
    }

    @Test
    public void stepOnePicksTheSiteAndRefusesNextWhileAFieldIsEmpty() throws Exception {
        loggedIn("1");
        // Seeds a stale value to show that opening step one clears work_arr.
        Data.applyData.setWork_arr("111");
        GetProjectActivity site = launch(GetProjectActivity.class);
        assertNull(Data.applyData.getWork_arr());
        // With nothing chosen, the region is the first field reported as missing.
        site.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());

        site.findViewById(R.id.ll_repair_type).performClick();
        // Picks the third repair type, which makes the work-type row appear.
        tap(popup(), R.id.lv_choice, 2);
        assertEquals(View.VISIBLE, site.findViewById(R.id.ll_work_type).getVisibility());
        site.findViewById(R.id.ll_work_type).performClick();
        // Waits for the work-type popup to list its single entry while no work type is chosen yet.
        idleUntil(() -> text(site, R.id.tv_work_type).isEmpty() && popup().findViewById(R.id.lv_choice) != null
                && ((ListView) popup().findViewById(R.id.lv_choice)).getCount() == 1);
        tap(popup(), R.id.lv_choice, 0);
        assertEquals("更换钢丝绳", text(site, R.id.tv_work_type));
        // The chosen work type's id is written into step_id.
        assertEquals("21", Data.applyData.getStep_id());

        pickRegion(site);
        assertEquals("上海静安", text(site, R.id.tv_region));
        // popup() gives the latest popup, so the work-type popup is kept to tell the company popup
        // apart from it.
        View workTypes = popup();
        site.findViewById(R.id.ll_company).performClick();
        idleUntil(() -> !server.requests("AppReport-getCompanyList").isEmpty() && popup() != workTypes
                && ((ListView) popup().findViewById(R.id.lv_choice)).getCount() == 1);
        tap(popup(), R.id.lv_choice, 0);
        // The first region's first sub-area is sent as aid "312". Compare with "31" when that area
        // has no sub-areas.
        assertEquals("312", server.requests("AppReport-getCompanyList").get(0).get("aid"));
        assertEquals("41", Data.applyData.getC_id());

        site.findViewById(R.id.ll_project_name).performClick();
        View search = popup();
        ((EditText) search.findViewById(R.id.et_person)).setText("花园");
        ListView found = (ListView) search.findViewById(R.id.lv_search_person);
        idleUntil(() -> found.getCount() == 1);
        tap(found, 0);
        assertEquals("静安花园", text(site, R.id.tv_project_name));
        // process_id and the checklist arrive asynchronously after the project is picked. The
        // first sub-group of the checklist has 2 items.
        idleUntil(() -> Data.applyData.getProcess_id() != null);
        assertEquals(2, Data.applyData.getQuestionList().get(0).Sub.get(0).Item.size());

        site.findViewById(R.id.btn_next).performClick();
        // Region, company and project are now set, so the address is reported next.
        assertEquals("请选择项目地址", ShadowToast.getTextOfLatestToast());
        site.findViewById(R.id.ll_project_address).performClick();
        // The address row starts the map screen for a result. The test sends back the address and
        // "LatLng" extras as that screen would.
        ShadowActivity.IntentForResult map = shadowOf(site).getNextStartedActivityForResult();
        assertEquals(MapViewActivity.class.getName(), map.intent.getComponent().getClassName());
        shadowOf(site).receiveResult(map.intent, Activity.RESULT_OK,
                new Intent().putExtra("address", "上海市静安区常德路3号").putExtra("LatLng", "121.44,31.22"));
        site.findViewById(R.id.btn_next).performClick();
        started(site, GetProjectTwoActivity.class);
        // Once next is accepted, the work type, coordinates and company name are all written to
        // Data.applyData.
        assertEquals("3", Data.applyData.getTy());
        assertEquals("121.44,31.22", Data.applyData.getPro_lnglat());
        assertEquals("示例安装一分公司", Data.applyData.getPro_company());
    }

    @Test
    public void areaWithAnEmptyCompanyListIsPickedAsTheAreaItself() throws Exception {
        loggedIn("1");
        // Empties the first area's "Sub" array before launch, so the screen loads an area with no
        // sub-areas.
        server.table("areas").get(0).getAsJsonObject().add("Sub", new JsonArray());
        GetProjectActivity site = launch(GetProjectActivity.class);
        pickRegion(site);
        assertEquals("上海", text(site, R.id.tv_region));
        site.findViewById(R.id.ll_company).performClick();
        idleUntil(() -> !server.requests("AppReport-getCompanyList").isEmpty());
        // With no sub-area to choose, the area itself is sent as aid "31" instead of "312".
        assertEquals("31", server.requests("AppReport-getCompanyList").get(0).get("aid"));
    }

    /** Opens step 1's two-level region picker and confirms its first choice. */
    private static void pickRegion(GetProjectActivity site) throws Exception {
        site.findViewById(R.id.ll_region).performClick();
        // ProgressDialog is a subclass of AlertDialog, so without the second check a loading
        // spinner would end the wait before the picker opens.
        idleUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        // Confirms the picker with its first choice at both levels.
        ok();
    }

    /** Keeps the claim as the only saved draft, as step 3's save does. */
    private static void saveAsDraft(JsonApplyData claim) {
        JsonSaveData draft = new JsonSaveData();
        // Module 8 is the module under which step three's save stores claim drafts.
        draft.moduleID = 8;
        draft.time = System.currentTimeMillis();
        draft.jsonApplyData = claim;
        JsonSaveDataList saved = new JsonSaveDataList();
        // A one-entry list, so whatever was stored under "saveDataList" before is replaced.
        saved.saveDataList = new ArrayList<>(Collections.singletonList(draft));
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("saveDataList", new Gson().toJson(saved)).apply();
    }

    @Test
    public void reopenedDraftAsksForTheCompaniesOfItsOwnArea() throws Exception {
        loggedIn("1");
        GetProjectActivity site = launch(GetProjectActivity.class);
        pickRegion(site);
        // Copies the shown region label into pro_area so the saved draft carries the area.
        Data.applyData.setPro_area(text(site, R.id.tv_region));
        saveAsDraft(Data.applyData);

        // The "position" extra "0" reopens the first saved draft instead of starting a new claim.
        GetProjectActivity reopened = launch(GetProjectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GetProjectActivity.class).putExtra("position", "0"));
        reopened.findViewById(R.id.ll_company).performClick();
        idleUntil(() -> !server.requests("AppReport-getCompanyList").isEmpty());
        // The same "312" as a fresh pick shows that the reopened screen takes the area from the
        // draft.
        assertEquals("312", server.requests("AppReport-getCompanyList").get(0).get("aid"));
    }

    /** Data.applyData as step 1 leaves it for a claim of the given work type on a project. */
    private static void site(String ty, String pid) {
        signedIn();
        // Data is static, so position and applyData are reset before fields are seeded, and
        // nothing from earlier tests leaks in.
        Data.position = null;
        Data.applyData = new JsonApplyData();
        Data.applyData.setTy(ty);
        Data.applyData.setPro_id(pid);
        // Company id "41", the same value step one writes when the listed company is picked.
        Data.applyData.setC_id("41");
        Data.applyData.setPro_name("静安中心大厦");
        Data.applyData.setPro_no("HT-001");
        Data.applyData.setPro_company("示例安装一分公司");
    }

    /** Clicks a tab or button of a row, once the screen's layout gave it room to be tapped. */
    private static void tab(Activity a, int id) {
        View v = a.findViewById(id);
        // A zero-sized view can still take performClick. The size check makes the test fail when a
        // tab is hidden or was never laid out.
        assertTrue("no room to tap", v.getWidth() > 0 && v.getHeight() > 0);
        v.performClick();
    }

    private static void touch(View v) {
        // A down event at time 0 followed by an up event at time 10, at point (1,1). This goes
        // through the view's touch handling, which performClick skips.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void stepTwoPicksTheCrewEquipmentTechniquesAndSupervisors() throws Exception {
        loggedIn("1");
        site("1", "51");
        GetProjectTwoActivity two = launch(GetProjectTwoActivity.class);
        // The manager field starts out filled with the logged-in user.
        assertEquals("张三-YG0001", text(two, R.id.tv_manager));
        ListView techniques = (ListView) two.findViewById(R.id.listView);
        // Waits for both techniques to load, then taps the first.
        idleUntil(() -> rows(techniques) == 2);
        tap(techniques, 0);

        two.findViewById(R.id.ll_manager).performClick();
        // Adds the first listed person to the already chosen user, which gives the two-name value
        // below.
        tap(popupList(R.id.lv_multiple, 2), 0);
        popup().findViewById(R.id.btn_confirm).performClick();
        assertEquals("张三-YG0001,赵六-YG0071", text(two, R.id.tv_manager));
        two.findViewById(R.id.ll_no).performClick();
        // Taps both equipment rows, which are joined with a comma.
        tap(popupList(R.id.lv_multiple, 2), 0, 1);
        popup().findViewById(R.id.btn_confirm).performClick();
        assertEquals("E-101,E-102", text(two, R.id.tv_no));
        two.findViewById(R.id.ll_fb).performClick();
        tap(popupList(R.id.lv_multiple, 1), 0);
        two.findViewById(R.id.ll_leader).performClick();
        tap(popupList(R.id.lv_multiple, 1), 0);
        assertEquals("华东分包工程队", text(two, R.id.tv_fb));
        assertEquals("王班长-FB0091", text(two, R.id.tv_leader));

        two.findViewById(R.id.btn_next).performClick();
        // Next is refused until the supervisor rows have photos.
        assertEquals("请上传人员照片", ShadowToast.getTextOfLatestToast());
        ListView supervisors = (ListView) two.findViewById(R.id.lv_list);
        supervisors.getChildAt(0).findViewById(R.id.iv_callname_camera_one).performClick();
        album(two);
        two.findViewById(R.id.ll_callname_add).performClick();
        // Waits until the added supervisor row is laid out as a child of the list.
        idleUntil(() -> supervisors.getChildCount() == 3);
        touch(supervisors.getChildAt(1).findViewById(R.id.et_callname_name));
        ShadowActivity.IntentForResult ask = shadowOf(two).getNextStartedActivityForResult();
        // Checks that the down and up events together started the person search only once.
        assertNull(shadowOf(two).getNextStartedActivityForResult());
        PersonSearchActivity search = launch(PersonSearchActivity.class, ask.intent);
        ((EditText) search.findViewById(R.id.et_person)).setText("周杰");
        ListView people = (ListView) search.findViewById(R.id.lv_search_person);
        idleUntil(() -> rows(people) == 1);
        tap(people, 0);
        // Feeds the search screen's result back to step two, as the system would.
        shadowOf(two).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The chosen person fills the second supervisor entry, with name and id number,
        // asynchronously.
        idleUntil(() -> "周杰".equals(Data.applyData.getName_list().get(1).getName()));
        assertEquals("310101199607075555", Data.applyData.getName_list().get(1).getIdc());
        supervisors.getChildAt(1).findViewById(R.id.iv_callname_camera_one).performClick();
        album(two);

        two.findViewById(R.id.btn_next).performClick();
        // The check request is sent only once every supervisor has a photo.
        idleUntil(() -> !server.requests("AppReport-examCheck").isEmpty());
        Map<String, String> check = server.requests("AppReport-examCheck").get(0);
        assertEquals("E-101,E-102", check.get("eno_arr"));
        // One id per supervisor row, the user's "1" first.
        assertEquals("1,15", check.get("mid_arr"));
        assertEquals("111", check.get("work_arr"));
        // The install screen is started only after the exam check responds, so the test waits for
        // it.
        idleUntil(() -> GetProjectInstallActivity.class.getName().equals(shadowOf(two).peekNextStartedActivity().getComponent().getClassName()));
        Intent install = started(two, GetProjectInstallActivity.class);
        // The exam result and the technique name are passed to the install screen as extras.
        assertEquals(100, ((ExamWaitInfo) install.getSerializableExtra("info")).getPass_percent());
        assertEquals("导轨安装", install.getStringExtra("work_name"));
    }

    /** Data.applyData as step 2 leaves it: one outsourced crew row, the user as supervisor, the checklist. */
    private void crew(String ty, String pid, int table) {
        site(ty, pid);
        ApplyTwoInfo info = new ApplyTwoInfo();
        // Type "2" is the outsourced crew kind, shown later as "外包".
        info.setType("2");
        info.setManager("张三-YG0001");
        info.setManager_id("1");
        info.setFb_id("81");
        info.setLeader_id("91");
        info.setNo("E-101");
        info.setNo_id("101");
        // These ids make up equip_info. Type 2, manager 1, subcontractor 81, leader 91 and
        // equipment 101 are sent as "2-1-81-91-101".
        Data.applyData.setList(new ArrayList<>(Collections.singletonList(info)));
        JsonCallNameInfo me = new JsonCallNameInfo();
        me.setName("张三");
        me.setIdc("YG0001");
        me.setId("1");
        Data.applyData.setName_list(new ArrayList<>(Collections.singletonList(me)));
        Data.applyData.setEno_arr("E-101");
        Data.applyData.setWork_arr("111");
        Data.applyData.setMid_arr("1");
        Data.applyData.setPro_address("上海市静安区南京西路1号");
        Data.applyData.setPro_lnglat("121.45,31.23");
        // The table index picks which of the server's checklists the claim uses. Its "Id" becomes
        // apply_id.
        JsonObject check = server.table("checkTables").get(table).getAsJsonObject();
        Data.applyData.setApply_id(check.get("Id").getAsInt());
        // TypeToken keeps the List element type, so Gson builds JsonPatrolQuestion objects rather
        // than maps.
        Data.applyData.setQuestionList(new Gson().fromJson(check.get("Question"), new TypeToken<List<JsonPatrolQuestion>>() {}.getType()));
    }

    @Test
    public void installClaimSendsExamPapersOrGoesOnOncePassed() throws Exception {
        loggedIn("1");
        crew("1", "51", 0);
        // The required share is 80 and the passed share is 50. The two exam entries are rows 4 and
        // 5 of the people table.
        ExamWaitInfo exams = new Gson().fromJson("{\"Must_percent\": 80, \"Pass_percent\": 50, \"Exam_info\": ["
                + server.table("people").get(4) + ", " + server.table("people").get(5) + "]}", ExamWaitInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetProjectInstallActivity.class).putExtra("info", exams)
                .putExtra("work_name", "导轨安装").putExtra("eno_arr", "E-101").putExtra("work_arr", "111").putExtra("mid_arr", "1");
        GetProjectInstallActivity install = launch(GetProjectInstallActivity.class, intent);
        assertEquals("80%", text(install, R.id.tv_require));
        assertEquals("50%", text(install, R.id.tv_all));
        // The project-name row stays hidden on the install screen when it is opened from step two.
        assertEquals(View.GONE, install.findViewById(R.id.ll_pro_name).getVisibility());
        assertEquals(2, rows((ListView) install.findViewById(R.id.listView)));
        // 50% passed is below the 80% required, so the button sends exams instead of going on.
        assertEquals("发送考试", text(install, R.id.btn_next));
        install.findViewById(R.id.btn_next).performClick();
        idleUntil(() -> install.isFinishing());
        Map<String, String> claim = server.requests("AppReport-claim").get(0);
        // Keep_on "0" marks the claim as not continued, because it is waiting for exams.
        assertEquals("0", claim.get("Keep_on"));
        assertEquals("2-1-81-91-101", claim.get("equip_info"));
        assertEquals("2", claim.get("Nums"));
        // The paper distribution's rid is later checked to be the id the exam tab opens.
        String rid = server.requests("AppReport-distributePapers").get(0).get("rid");
        Intent home = started(install, MainActivityAZ.class);
        assertEquals("ok", home.getStringExtra("ok"));
        // the claim sent for exams waits on the hub's exam tab, none of its supervisors through the exam yet
        ProjectApproveActivity hub = hub(home);
        hub.findViewById(R.id.ll_wait).performClick();
        ListView waiting = (ListView) hub.findViewById(R.id.lv_list);
        // The exam tab holds the seeded claim plus this one, which is at index 1.
        idleUntil(() -> rows(waiting) == 2);
        assertEquals("静安中心大厦", text(waiting.getAdapter().getView(1, null, waiting), R.id.tv_name));
        // Shown as passed share / required share: no one passed, 80 required.
        assertEquals("0%/80%", text(waiting.getAdapter().getView(1, null, waiting), R.id.tv_percent));
        waiting.performItemClick(null, 1, 1);
        WaitInstallActivity parked = launch(WaitInstallActivity.class, started(hub, WaitInstallActivity.class));
        assertEquals(rid, parked.getIntent().getStringExtra("id"));
        // its waiting screen shows what the claim sent
        idleUntil(() -> text(parked, R.id.tv_type).equals("外包"));
        // Concatenating the fields checks the person, unit, leader and technique in one assertion.
        assertEquals("张三华东分包工程队王班长导轨安装", text(parked, R.id.tv_person) + text(parked, R.id.tv_unit)
                + text(parked, R.id.tv_leader) + text(parked, R.id.tv_technique));

        // With 80 passed against 80 required, the same intent now gives "下一步" and leads to step
        // three.
        exams.setPass_percent(80);
        GetProjectInstallActivity passed = launch(GetProjectInstallActivity.class, intent.putExtra("info", exams));
        assertEquals("下一步", text(passed, R.id.btn_next));
        passed.findViewById(R.id.btn_next).performClick();
        started(passed, GetProjectThreeActivity.class);
    }

    @Test
    public void repairStepsGetTheirTools() throws Exception {
        loggedIn("1");
        crew("3", "53", 2);
        // is_check is seeded to "1" for this repair claim.
        Data.applyData.setIs_check("1");
        GetProjectFourActivity four = launch(GetProjectFourActivity.class);
        // The submit row is hidden on this step, so next is the way forward.
        assertEquals(View.GONE, four.findViewById(R.id.rl_submit).getVisibility());
        four.findViewById(R.id.btn_next).performClick();
        // Next is refused while the only step has no text.
        assertEquals("请填写作业步骤", ShadowToast.getTextOfLatestToast());
        ListView steps = (ListView) four.findViewById(R.id.lv_list);
        tab(four, R.id.ll_add_step);
        // Adding a step writes the new entry into Data.applyData straight away.
        assertEquals(2, Data.applyData.getStepList().size());
        tab(four, R.id.ll_delete_step);
        // Deleting a step shrinks the adapter back to one row.
        assertEquals(1, steps.getAdapter().getCount());
        ((EditText) steps.getChildAt(0).findViewById(R.id.et_step)).setText("更换曳引钢丝绳");
        // The step's select row opens the tool picker for a result.
        steps.getChildAt(0).findViewById(R.id.rl_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(four).getNextStartedActivityForResult();
        SelectToolsActivity tools = launch(SelectToolsActivity.class, pick.intent);
        GridView grid = (GridView) tools.findViewById(R.id.gv_photo);
        idleUntil(() -> grid.getAdapter() != null);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        tools.findViewById(R.id.btn_save_confirm).performClick();
        // Saving on the picker joins the chosen tool ids and writes them into the step before any
        // result is delivered.
        assertEquals("131,132", Data.applyData.getStepList().get(0).getStep_id());
        // Returns result code 5 with the picker's result intent to step four.
        shadowOf(four).receiveResult(pick.intent, 5, shadowOf(tools).getResultIntent());
        // The step row then shows the chosen tool names, comma-joined.
        idleUntil(() -> text(steps.getChildAt(0), R.id.tv_select).equals("扭力扳手,安全带"));
        four.findViewById(R.id.btn_next).performClick();
        started(four, GetProjectThreeActivity.class);
    }

    @Test
    public void checklistIsSavedAsADraftThenSubmittedItemByItem() throws Exception {
        loggedIn("1");
        crew("2", "52", 1);
        GetProjectThreeActivity three = launch(GetProjectThreeActivity.class);
        ListView items = (ListView) three.findViewById(R.id.lv_list);
        three.findViewById(R.id.btn_submit).performClick();
        // Submit names the first checklist item that is not filled in.
        assertEquals("作业人员持证上岗：未填写完整", ShadowToast.getTextOfLatestToast());
        // Choosing "eligible" on the first inner question shows its evidence area.
        all(items.getChildAt(0), R.id.ll_eligibility).get(0).performClick();
        idleUntil(() -> all(items.getChildAt(0), R.id.ll_evidence).get(0).getVisibility() == View.VISIBLE);
        ((EditText) all(items.getChildAt(0), R.id.et_remark).get(0)).setText("操作证齐全");
        all(items.getChildAt(0), R.id.ll_eligibility).get(1).performClick();
        idleUntil(() -> all(items.getChildAt(0), R.id.ll_evidence).get(1).getVisibility() == View.VISIBLE);
        // The second photo slot is kept before the upload so its visibility can be checked once
        // the first photo is in.
        View slotTwo = all(items.getChildAt(0), R.id.iv_camera_two).get(1);
        all(items.getChildAt(0), R.id.iv_camera_one).get(1).performClick();
        album(three);
        assertEquals(View.VISIBLE, slotTwo.getVisibility());
        // After a photo is picked, the extra camera button is hidden.
        assertEquals(View.GONE, all(items.getChildAt(0), R.id.iv_camera).get(1).getVisibility());
        // The save button stores a draft, shows a toast and returns home.
        three.findViewById(R.id.btn_conservation).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        started(three, MainActivityAZ.class);
        assertEquals(1, drafts().saveDataList.size());

        GetProjectThreeActivity again = launch(GetProjectThreeActivity.class);
        // Data.applyData still holds the answers, so the relaunched step submits without filling
        // anything again.
        again.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> again.isFinishing());
        Map<String, String> claim = server.requests("AppReport-claim").get(0);
        assertEquals("52", claim.get("pid"));
        assertEquals("2", claim.get("Nums"));
        assertEquals("62", claim.get("Patrol_id"));
        // The supervisor's idc is sent indexed from 1.
        assertEquals("YG0001", claim.get("idc_1"));
        List<Map<String, String>> sent = server.requests("AppReport-claimed");
        // One claimed request per checklist item. The first carries the text evidence, the second
        // the photo.
        assertEquals(2, sent.size());
        assertEquals("1", sent.get(0).get("q_answer_1"));
        assertEquals("操作证齐全", sent.get(0).get("evidence_1"));
        assertEquals("1", sent.get(1).get("q_answer_2"));
        assertTrue(sent.get(1).containsKey("answer_2_img_1"));
        Intent home = started(again, MainActivityAZ.class);
        assertEquals("ok", home.getStringExtra("ok"));
        assertEquals(1, drafts().saveDataList.size());
        // the home badge counts it and the hub lists it under the claims submitted
        ProjectApproveActivity hub = hub(home);
        // The submitted count rises from 1 to 2 with the new claim.
        assertEquals("我提交的(2)", text(hub, R.id.tv_submit));
        ListView mine = (ListView) hub.findViewById(R.id.lv_list);
        idleUntil(() -> rows(mine) == 2);
        assertEquals("静安寺广场", text(mine.getAdapter().getView(1, null, mine), R.id.tv_name));
        assertEquals("审批中", text(mine.getAdapter().getView(1, null, mine), R.id.tv_status));
        // its row opens its detail: the answers sent, and the history with its first record
        mine.performItemClick(null, 1, 1);
        ApproveProjectActivity detail = launch(ApproveProjectActivity.class, started(hub, ApproveProjectActivity.class));
        idleUntil(() -> text(detail, R.id.tv_pro_name).equals("静安寺广场"));
        assertEquals("HT-002", text(detail, R.id.tv_contract));
        ListView lists = (ListView) detail.findViewById(R.id.lv_question);
        assertEquals("操作证齐全", text(lists.getAdapter().getView(0, null, lists), R.id.et_remark));
        ListView crew = (ListView) detail.findViewById(R.id.lv_type);
        assertEquals("华东分包工程队王班长E-101", text(crew.getAdapter().getView(0, null, crew), R.id.tv_fb)
                + text(crew.getAdapter().getView(0, null, crew), R.id.tv_leader) + text(crew.getAdapter().getView(0, null, crew), R.id.tv_no));
        // The approval bar stays hidden when the submitter views his own claim.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_show).getVisibility());
        tab(detail, R.id.ll_approve);
        idleUntil(() -> rows(lists) == 1);
        // The history's first record names the submitting user as its approver.
        assertEquals("张三", text(lists.getAdapter().getView(0, null, lists), R.id.tv_approver));
        // the approver logs in and opens it from his home's claims tile, among the claims awaiting him, to approve it
        LoginActivity login = login("wangwu", "123456");
        idleUntil(login::isFinishing);
        ProjectApproveActivity theirs = hub(started(login, MainActivityAZ.class));
        theirs.findViewById(R.id.ll_approve).performClick();
        ListView need = (ListView) theirs.findViewById(R.id.lv_list);
        idleUntil(() -> rows(need) == 1);
        need.performItemClick(null, 0, 0);
        ApproveProjectActivity approve = launch(ApproveProjectActivity.class, started(theirs, ApproveProjectActivity.class));
        idleUntil(() -> approve.findViewById(R.id.ll_show).getVisibility() == View.VISIBLE);
        assertEquals("静安寺广场", text(approve, R.id.tv_pro_name));
        approve.findViewById(R.id.btn_next).performClick();
        idleUntil(approve::isFinishing);
        // Approving sets the server's report row 3 to status "2".
        assertEquals("2", server.table("reports").get(3).getAsJsonObject().get("Status").getAsString());
        // back with its submitter, his list reads the decision in both columns
        loggedIn("1");
        ListView decided = (ListView) hub(new Intent(RuntimeEnvironment.getApplication(), MainActivityAZ.class)).findViewById(R.id.lv_list);
        idleUntil(() -> rows(decided) == 2);
        View row = decided.getAdapter().getView(1, null, decided);
        assertEquals("已通过已通过", text(row, R.id.tv_status) + text(row, R.id.tv_process));
    }

    private static JsonSaveDataList drafts() {
        // Reads the draft list that saveAsDraft and the screens store under "saveDataList".
        String json = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("saveDataList", "");
        return new Gson().fromJson(json, JsonSaveDataList.class);
    }

    @Test
    public void claimDetailIsApprovedRejectedAndAnswered() throws Exception {
        loggedIn("1");
        // Sets Data's user fields directly, because this test skips the home screen.
        signedIn();
        Intent toApprove = new Intent(RuntimeEnvironment.getApplication(), ApproveProjectActivity.class).putExtra("id", "2");
        ApproveProjectActivity detail = launch(ApproveProjectActivity.class, toApprove);
        idleUntil(() -> detail.findViewById(R.id.ll_show).getVisibility() == View.VISIBLE);
        assertEquals("徐汇滨江广场", text(detail, R.id.tv_pro_name));
        ListView checks = (ListView) detail.findViewById(R.id.lv_question);
        View check = checks.getAdapter().getView(0, null, checks);
        // Each checklist row shows the three answer labels from string resources.
        assertEquals(detail.getString(R.string.eligibility) + detail.getString(R.string.no_eligibility) + detail.getString(R.string.no_applicable),
                text(check, R.id.tv_eligibility) + text(check, R.id.tv_no_eligibility) + text(check, R.id.tv_no_applicable));
        detail.findViewById(R.id.btn_next).performClick();
        idleUntil(() -> detail.isFinishing());
        // Approving sends state "1" for the report.
        assertEquals("1", server.requests("AppHandle-modStateReport").get(0).get("state"));
        // approved, it leaves the list waiting for the user's approval
        ProjectApproveActivity hub = hub(started(detail, MainActivityAZ.class));
        // With nothing waiting for the user, the tab label has no count in brackets.
        assertEquals("待我审批", text(hub, R.id.tv_approve));
        hub.findViewById(R.id.ll_approve).performClick();
        ListView toApproveList = (ListView) hub.findViewById(R.id.lv_list);
        // Needs the request to be sent and an adapter present. rows returns -1 until then, so an
        // empty list is not mistaken for one still loading.
        idleUntil(() -> !server.requests("AppHandle-getNeedMyReport").isEmpty() && rows(toApproveList) == 0);
        // the same claim, put back before its approver, for the reject path
        JsonObject report = server.table("reports").get(1).getAsJsonObject();
        // The row is the server's own table object. Setting Approver back to "1" lets the same
        // claim be rejected, and the later asserts read the status and reason from it.
        report.addProperty("Approver", "1");

        ApproveProjectActivity reject = launch(ApproveProjectActivity.class, toApprove);
        idleUntil(() -> reject.findViewById(R.id.ll_show).getVisibility() == View.VISIBLE);
        reject.findViewById(R.id.btn_back).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        // Confirming with an empty reason is refused.
        reason.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请填写原因", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.et_price)).setText("资料不全");
        reason.findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> reject.isFinishing());
        assertEquals("3", report.get("Status").getAsString());
        assertEquals("资料不全", report.get("Reason").getAsString());

        // its submitter finds the rejection first in its history and answers it
        Data.u_id = "2";
        ApproveProjectActivity own = launch(ApproveProjectActivity.class, toApprove);
        idleUntil(() -> text(own, R.id.tv_pro_name).equals("徐汇滨江广场"));
        assertEquals(View.GONE, own.findViewById(R.id.ll_show).getVisibility());
        tab(own, R.id.ll_approve);
        // The reply button appears only when the history holds a rejection to answer.
        idleUntil(() -> own.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE);
        ListView history = (ListView) own.findViewById(R.id.lv_question);
        View rejected = history.getAdapter().getView(0, null, history);
        assertEquals("张三资料不全", text(rejected, R.id.tv_approver) + text(rejected, R.id.tv_reason));
        own.findViewById(R.id.btn_submit).performClick();
        // A reply needs either a remark or a photo.
        assertEquals("请填写说明或上传照片", ShadowToast.getTextOfLatestToast());
        // The reply field is taken as the last remark field in the whole window.
        List<View> remarks = all(own.getWindow().getDecorView(), R.id.et_remark);
        ((EditText) remarks.get(remarks.size() - 1)).setText("已补拍监督员照片");
        own.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> own.isFinishing());
        // The reply is stored on the server's fourth history record.
        assertEquals("已补拍监督员照片", server.table("reportRecords").get(3).getAsJsonObject().get("Reply").getAsString());
    }

    @Test
    public void claimNoLongerOnTheServerShowsAnEmptyQuestionsTab() throws Exception {
        loggedIn("1");
        signedIn();
        ApproveProjectActivity detail = launch(ApproveProjectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApproveProjectActivity.class).putExtra("id", "9"));
        // Waits until the detail request was sent and the screen finished loading, because no
        // content change can be waited for.
        idleUntil(() -> !server.requests("AppHandle-getReportInfo").isEmpty() && loaded());
        tab(detail, R.id.ll_submit);
        assertEquals(0, rows((ListView) detail.findViewById(R.id.lv_question)));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_show).getVisibility());
    }

    @Test
    public void claimParkedForExamsIsFinishedOncePassed() throws Exception {
        loggedIn("1");
        signedIn();
        JsonObject details = server.table("reports").get(2).getAsJsonObject();
        // With 50% passed, the waiting screen hides its next button.
        details.addProperty("Pass_percent", 50);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaitInstallActivity.class).putExtra("id", "5");
        WaitInstallActivity waiting = launch(WaitInstallActivity.class, intent);
        idleUntil(() -> text(waiting, R.id.tv_all).equals("50%"));
        assertEquals(View.GONE, waiting.findViewById(R.id.btn_next).getVisibility());

        // Raising the same row to 100 before relaunching shows the button.
        details.addProperty("Pass_percent", 100);
        WaitInstallActivity passed = launch(WaitInstallActivity.class, intent);
        idleUntil(() -> passed.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        assertEquals("静安中心大厦", text(passed, R.id.tv_pro_name));
        assertEquals(View.VISIBLE, passed.findViewById(R.id.ll_pro_name).getVisibility());
        assertEquals(1, rows((ListView) passed.findViewById(R.id.listView)));
        passed.findViewById(R.id.btn_next).performClick();
        WaitInstallQuestionActivity question = launch(WaitInstallQuestionActivity.class, started(passed, WaitInstallQuestionActivity.class));
        ListView items = (ListView) question.findViewById(R.id.lv_list);
        idleUntil(() -> items.getChildCount() == 1);
        // Marks both inner questions of the single item as not applicable.
        all(items.getChildAt(0), R.id.ll_no_applicable).get(0).performClick();
        all(items.getChildAt(0), R.id.ll_no_applicable).get(1).performClick();
        question.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> question.isFinishing());
        List<Map<String, String>> sent = server.requests("AppReport-claimed");
        assertEquals("5", sent.get(1).get("l_id"));
        // "Not applicable" is sent as answer "3", where "eligible" earlier was "1". l_id carries
        // the parked claim's id, "5".
        assertEquals("3", sent.get(1).get("q_answer_2"));
        assertEquals("ok", started(question, MainActivityAZ.class).getStringExtra("ok"));
    }

    @Test
    public void reopenedSelfRunClaimDraftPassesStepTwoAndIsSavedBackToTheDrafts() throws Exception {
        loggedIn("1");
        crew("2", "52", 1);
        ApplyTwoInfo self = Data.applyData.getList().get(0);
        // Type "1" is the self-run kind, which needs a worker instead of a subcontractor.
        self.setType("1");
        self.setWorker("赵六-YG0071");
        self.setWorker_id("71");
        // A photo on the user's entry lets step two pass its photo check.
        Data.applyData.getName_list().get(0).imagePath.add("file:///sdcard/xunda/images/me.jpg");
        Data.applyData.setTy_show("维保");
        Data.applyData.setPro_area("上海静安");
        saveAsDraft(Data.applyData);
        // Replaces Data.applyData, so the screens must restore the claim from the stored draft.
        Data.applyData = new JsonApplyData();

        NoTreatmentActivity hub = launch(NoTreatmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoTreatmentActivity.class).putExtra("index", 2));
        ViewPager pager = (ViewPager) hub.findViewById(R.id.vPager);
        ListView list = (ListView) ((MyFragmentAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.lv_list);
        list.performItemClick(null, 0, 0);
        GetProjectActivity site = launch(GetProjectActivity.class, started(hub, GetProjectActivity.class));
        assertEquals("静安中心大厦", text(site, R.id.tv_project_name));
        // the project search asks for the draft's type and company
        site.findViewById(R.id.ll_project_name).performClick();
        ((EditText) popup().findViewById(R.id.et_person)).setText("静安");
        idleUntil(() -> !server.requests("AppReport-getProject").isEmpty());
        // The project search sends the draft's type "2" and company "41".
        assertEquals("2", server.requests("AppReport-getProject").get(0).get("ty"));
        assertEquals("41", server.requests("AppReport-getProject").get(0).get("cid"));
        site.findViewById(R.id.btn_next).performClick();
        GetProjectTwoActivity two = launch(GetProjectTwoActivity.class, started(site, GetProjectTwoActivity.class));
        assertEquals("赵六-YG0071", text(two, R.id.tv_worker));
        // The worker row is visible because the claim is self-run.
        assertEquals(View.VISIBLE, two.findViewById(R.id.ll_worker).getVisibility());
        two.findViewById(R.id.btn_next).performClick();
        GetProjectThreeActivity three = launch(GetProjectThreeActivity.class, started(two, GetProjectThreeActivity.class));
        three.findViewById(R.id.btn_conservation).performClick();
        // Saving a reopened draft returns to the drafts page, and the list still holds one draft,
        // so it was saved in place.
        assertEquals(2, started(three, NoTreatmentActivity.class).getIntExtra("index", -1));
        assertEquals(1, drafts().saveDataList.size());
    }
}
