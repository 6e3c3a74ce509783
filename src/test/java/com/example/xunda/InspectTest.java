/*
 * Robolectric tests that drive a safety inspection through its screens: the header, the four-tab
 * checklist, the conclusion and submit screen, drafts, map picking, the safety notes page, and the
 * follow-up and close lists. All of them share the static Data.safeInspectData, so an inspection
 * must first be loaded through header() before any checklist or conclusion screen is built.
 * checklistDone() and the tests then change that object directly. Screens are linked by taking the
 * intent each one started from its shadow and building the target with it; results go back through
 * returnResult. Many helpers idle the main looper or wait with idleUntil, so posted or
 * asynchronous work lands before the assertions.
 */
package com.example.xunda;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.xunda.activity.AssessmentActivity;
import com.example.xunda.activity.CloseInspectActivity;
import com.example.xunda.activity.GetProjectActivity;
import com.example.xunda.activity.ImproveActionActivity;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.MapViewActivity;
import com.example.xunda.activity.NoTreatmentActivity;
import com.example.xunda.activity.SafeInspectActivity;
import com.example.xunda.activity.SafeInspectActivityGB;
import com.example.xunda.activity.SafeInspectActivityGJ;
import com.example.xunda.activity.SafeInspectThreeActivity;
import com.example.xunda.activity.SafeInspectTwoActivity;
import com.example.xunda.adapter.MyFragmentAdapter;
import com.example.xunda.fragment.AptitudeFragment;
import com.example.xunda.fragment.ExamineFragment;
import com.example.xunda.fragment.InformationFragment;
import com.example.xunda.fragment.ManageFragment;
import com.example.xunda.fragment.NoImproveFragment;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.uitls.Data;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Safety inspection: header, checklist, score and submit, drafts, map pick, dial, notes, follow-up and close. */
public class InspectTest extends AppTest {

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen has no view with that id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call uses up one start.
     * The same intent is passed to the new screen so its extras reach it.
     */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen the activity asked for, for result, once it has asked. */
    private static <T extends Activity> T startedForResult(Activity from, Class<T> screen) throws Exception {
        // Peeking does not remove the request, so the condition can be checked again and again. If
        // a request for another class is queued first, the wait continues until the expected class
        // is at the front; only the get call below takes it off the queue.
        idleUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null
                && screen.getName().equals(shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void returnResult(Activity from, Activity to) {
        // The finished screen's own intent serves as the request, which works because
        // startedForResult built it with the very intent the caller sent. The code and data are
        // whatever the screen passed to setResult.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /**
     * A new, unattached row view is built from the adapter each time. The row index is passed as
     * both position and id, so a listener that reads either sees the same number.
     */
    private static void tap(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The list of the popup window shown last, once it has rows. */
    private static ListView popupList(int id) throws Exception {
        // The list may be filled after an asynchronous load, so the wait lasts until the popup is
        // showing and its list has at least one row. A popup that is missing or already dismissed
        // counts as not ready.
        idleUntil(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View list = p == null || !p.isShowing() ? null : p.getContentView().findViewById(id);
            return list != null && ((ListView) list).getCount() > 0;
        });
        // The latest popup is looked up again after the wait, because the one checked first may
        // have been replaced.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Taps a row that opens a choice popup and picks an entry. */
    private static void choose(Activity a, int row, int entry) throws Exception {
        a.findViewById(row).performClick();
        // Every choice popup uses lv_choice for its list, so one helper serves every row such as
        // work type, company, unit or job.
        tap(popupList(R.id.lv_choice), entry);
    }

    /** Types into the search popup and picks the first result. */
    private static void search(Activity a, int row, String text) throws Exception {
        a.findViewById(row).performClick();
        // The popup is taken straight after the click, so the row must show it synchronously for
        // et_person to be found.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) p.getContentView().findViewById(R.id.et_person)).setText(text);
        // popupList waits until the results list has rows after the text is typed, then the first
        // row is tapped.
        tap(popupList(R.id.lv_search_person), 0);
    }

    /** Every view with the id under root, in layout order. */
    private static List<View> all(View root, int id) {
        // Depth-first, with the root before its children, so the index nth used by click and type
        // counts in layout order. For example, in a question row with two items, ll_eligibility
        // index 1 is the second item's button.
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    private static void click(View root, int id, int nth) {
        // Throws IndexOutOfBoundsException when fewer than nth + 1 views carry the id.
        all(root, id).get(nth).performClick();
    }

    private static void type(View root, int id, int nth, String text) {
        ((EditText) all(root, id).get(nth)).setText(text);
    }

    private static Dialog dialog() {
        // Idling first lets a dialog shown by posted work get registered. The latest dialog
        // created is returned even if it has since been dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static File picture(String name) throws Exception {
        // The file goes in the app's cache directory and holds its own name as text, so it is
        // never empty. A second call with the same name overwrites it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    /** Picks "album" in the photo choice just opened and hands back a picture's path, as the album screen does. */
    private static void album(Activity a, String name) throws Exception {
        // Entry 1 of the photo choice dialog is the album entry that this helper stands for.
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // The reply uses the request intent the screen started, paired with RESULT_OK and the file
        // path under the "data" extra.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", picture(name).getPath()));
        // Idling lets the screen finish handling the returned picture before the caller asserts on
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void grantPhotos() {
        // With these granted, the photo actions can go ahead instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Sets the device's last fix that the location stand-in reports, and lets the app use it. */
    private static void lastFix(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Latitude is set first here, but the app reports the pair longitude first: lastFix(31.2,
        // 121.5) is later read back as "121.5,31.2".
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * home() writes this to the "Language" preference before the home screen starts. A test sets
     * it to "english" before header() to get English labels; otherwise "chinese" applies, which
     * the notes URL shows as lang=cn.
     */
    private String language = "chinese";

    private MainActivityAZ home() {
        loggedIn("1");
        // apply() updates the in-memory preferences at once, so the screen started on the next
        // line already reads the language.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("Language", language).apply();
        return Robolectric.setupActivity(MainActivityAZ.class);
    }

    /** The home tile aqjc: a new inspection's header, with the checklist loaded from the server. */
    private SafeInspectActivity header() throws Exception {
        MainActivityAZ main = home();
        ((GridView) main.findViewById(R.id.gv_home)).performItemClick(null, 0, 0);
        // Tile 0 of gv_home is the one that opens the inspection header.
        SafeInspectActivity header = started(main, SafeInspectActivity.class);
        // The header is returned only after question_2 has entries, which shows the checklist has
        // arrived from the server and Data.safeInspectData is filled.
        idleUntil(() -> Data.safeInspectData.getQuestion_2_count() > 0);
        return header;
    }

    /** Work type, region (two-level picker), company and project, as the user picks them. */
    private static void pickProject(SafeInspectActivity header, int workType, String project) throws Exception {
        // The picks run in this order: work type, region, company, then the project search. The
        // work type index decides the query: index 0 sends ty "1" to getProject.
        choose(header, R.id.ll_work_type, workType);
        pickRegion(header);
        choose(header, R.id.ll_company, 0);
        search(header, R.id.ll_project_name, project);
    }

    private static void pickRegion(SafeInspectActivity header) throws Exception {
        header.findViewById(R.id.ll_region).performClick();
        // The picker is confirmed only once the loading ProgressDialog has given way to a dialog
        // that is showing.
        idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1)).setItemChecked(0, true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上海浦东", text(header, R.id.tv_region));
    }

    private static <T extends Fragment> View tab(FragmentActivity a, Class<T> c) {
        // Idling lets pending fragment transactions complete, so a tab switched to just before is
        // attached.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return f.getView();
            }
        }
        // A missing tab fails the test with the class name in the message rather than a null view.
        throw new AssertionError("no tab " + c);
    }

    /** The question row the tab's list shows at a position. */
    private static View row(View tab, int position) {
        // A fresh row is built with no recycled view, so each call reflects the adapter's current
        // data. Clicks on it change answers that are then read back from Data.safeInspectData.
        ListView list = (ListView) tab.findViewById(R.id.lv_list);
        return list.getAdapter().getView(position, null, list);
    }

    private static JsonPatrolQuestionItem item(List<JsonPatrolQuestion> group, int question, int item) {
        // Only the first Sub of a question is looked at. The question index counts within one
        // group, such as getQuestion_2(), and an index out of range throws.
        return group.get(question).Sub.get(0).Item.get(item);
    }

    /** The checklist as step 2 leaves it: every item answered the same way, one photo each (5 in all). */
    private SafeInspectActivity checklistDone(int answer) throws Exception {
        // The header is loaded first so the four groups exist. The fields below are then set
        // directly instead of through the pickers.
        SafeInspectActivity header = header();
        Data.safeInspectData.setPid("31");
        Data.safeInspectData.setMod_uid("51");
        Data.safeInspectData.setWork_type(RuntimeEnvironment.getApplication().getString(R.string.install));
        List<JsonPatrolQuestion> all = new ArrayList<>();
        all.addAll(Data.safeInspectData.getQuestion_1());
        all.addAll(Data.safeInspectData.getQuestion_2());
        all.addAll(Data.safeInspectData.getQuestion_3());
        all.addAll(Data.safeInspectData.getQuestion_4());
        // The groups are joined in order 1 to 4, so every item in the first Sub of every question
        // gets the same answer, evidence and photo.
        for (JsonPatrolQuestion q : all) {
            for (JsonPatrolQuestionItem it : q.Sub.get(0).Item) {
                it.answer = answer;
                it.evidence = "现场照片";
                // Only a failed answer (2) gets an improve action; any other answer gets null.
                it.improve_action = answer == 2 ? "立即整改" : null;
                // Each photo file is named after the item's Id: an item with Id 201 gets q201.jpg.
                // The path is added to the item's existing list, not put in its place.
                it.imagePath.add(Uri.fromFile(picture("q" + it.Id + ".jpg")).toString());
            }
        }
        return header;
    }

    private static SafeInspectThreeActivity conclude() {
        // The conclusion screen is built on its own, without the checklist screen, so it works
        // only from what is already in Data.safeInspectData.
        return Robolectric.buildActivity(SafeInspectThreeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SafeInspectThreeActivity.class)).setup().get();
    }

    @Test
    public void newInspectionHeaderRefusesEmptyFieldsThenOpensTheChecklist() throws Exception {
        SafeInspectActivity header = header();
        // Pressing next with nothing picked reports the region first, before the other empty
        // fields.
        header.findViewById(R.id.btn_next).performClick();
        assertEquals(header.getString(R.string.choice_region), ShadowToast.getTextOfLatestToast());
        pickProject(header, 0, "陆家");
        assertEquals("1", server.requests("AppSafetyIns-getProject").get(0).get("ty"));
        assertEquals("陆家嘴中心", text(header, R.id.tv_project_name));
        // With the project picked but no unit, next still refuses and names the unit.
        header.findViewById(R.id.btn_next).performClick();
        assertEquals(header.getString(R.string.choice_unit), ShadowToast.getTextOfLatestToast());

        // Picking unit 0 also fills in the team leader shown on the header.
        choose(header, R.id.ll_project_unit, 0);
        assertEquals("王班长", text(header, R.id.tv_team_leader));
        header.findViewById(R.id.btn_next).performClick();
        // The step-2 screen is built from the started intent, and the header's picks are then
        // checked in the shared data.
        started(header, SafeInspectTwoActivity.class);
        assertEquals("31", Data.safeInspectData.getPid());
        assertEquals("51", Data.safeInspectData.getMod_uid());
        assertEquals("安装一队", Data.safeInspectData.getUnit());
        assertEquals("浦东分公司", Data.safeInspectData.getCompany());
    }

    @Test
    public void areaWithAnEmptySubListIsPickedByItsOwnName() throws Exception {
        // Area 1 in the server table gets an empty Sub array before header() loads the areas, so
        // it has no second level.
        server.table("inspectAreas").get(1).getAsJsonObject().add("Sub", new JsonArray());
        SafeInspectActivity header = header();
        header.findViewById(R.id.ll_region).performClick();
        idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).performItemClick(null, 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("苏州", text(header, R.id.tv_region));
    }

    @Test
    public void maintenanceHeaderTakesItsAddressFromTheMapAndDialsTheSupervisor() throws Exception {
        // The fix is set before the header opens, so the map screen opened later can use it.
        lastFix(31.2, 121.5);
        language = "english";
        SafeInspectActivity header = header();
        pickProject(header, 1, "世纪");
        // Picking the project fills in the supervisor's phone number.
        assertEquals("13800000032", text(header, R.id.tv_wb_phone));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        header.findViewById(R.id.ll_supervisor_phone).performClick();
        // The phone row starts a dial intent carrying a tel: URI with the shown number.
        Intent dial = shadowOf(header).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000032", dial.getData().toString());

        choose(header, R.id.ll_watch_type, 1);
        // With the English setting, watch type entry 1 reads "Subcontractor".
        assertEquals("Subcontractor", text(header, R.id.tv_repair_type));
        search(header, R.id.ll_worker_name, "刘");
        // Work type 1 sends ty "2" to the worker search, where work type 0 sent ty "1" to the
        // project search in the first test.
        assertEquals("2", server.requests("AppSafetyIns-getFixPerson").get(0).get("ty"));
        header.findViewById(R.id.ll_project_address).performClick();
        MapViewActivity map = startedForResult(header, MapViewActivity.class);
        // Idling lets the map screen finish loading before the address is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) map.findViewById(R.id.et_address)).setText("锦绣路1001号2号门");
        // The title's right button confirms the typed address and sets the screen's result, which
        // is then handed back to the header.
        map.findViewById(R.id.ll_title_right).performClick();
        returnResult(header, map);
        header.findViewById(R.id.btn_next).performClick();
        started(header, SafeInspectTwoActivity.class);
        assertEquals("锦绣路1001号2号门", Data.safeInspectData.getAddress());
        // The last fix set above becomes the lat-lng string, longitude first.
        assertEquals("121.5,31.2", Data.safeInspectData.getLatlng());
        assertEquals("刘师傅", Data.safeInspectData.getWbjd_name());
        // On this path mod_uid ends up as "62", not the "51" of the install header in the first
        // test.
        assertEquals("62", Data.safeInspectData.getMod_uid());
    }

    @Test
    public void checklistAnswersFourTabsWithPhotosAndAddedQuestions() throws Exception {
        grantPhotos();
        header();
        // The steps screen is built without an intent after header() has loaded the checklist; its
        // tabs read the shared data.
        SafeInspectTwoActivity steps = Robolectric.buildActivity(SafeInspectTwoActivity.class).setup().get();
        View examine = row(tab(steps, ExamineFragment.class), 0);
        // In row 0, ll_no_eligibility index 0 fails the first item (answer 2); ll_eligibility
        // index 1 passes the second one.
        click(examine, R.id.ll_no_eligibility, 0);
        type(examine, R.id.et_remark, 0, "两人未系安全带");
        type(examine, R.id.et_improve_action, 0, "立即整改");
        click(examine, R.id.ll_eligibility, 1);
        // Camera index 1 belongs to the second item, so the album picture lands in that item's
        // imagePath.
        click(examine, R.id.iv_camera_one, 1);
        album(steps, "well.jpg");
        List<JsonPatrolQuestion> q2 = Data.safeInspectData.getQuestion_2();
        assertEquals(2, item(q2, 0, 0).answer);
        assertEquals("立即整改", item(q2, 0, 0).improve_action);
        assertEquals(1, item(q2, 0, 1).imagePath.size());

        tab(steps, ExamineFragment.class).findViewById(R.id.btn_next).performClick();
        View information = tab(steps, InformationFragment.class);
        click(row(information, 0), R.id.ll_eligibility, 0);
        type(row(information, 0), R.id.et_remark, 0, "标识齐全");
        // btn_add appends a question to the information tab, which shows up as row 1.
        information.findViewById(R.id.btn_add).performClick();
        View added = row(information, 1);
        type(added, R.id.et_information, 0, "消防通道畅通");
        click(added, R.id.ll_eligibility, 0);
        type(added, R.id.et_remark, 0, "通道无堆物");
        click(added, R.id.ll_action_grade, 0);
        // Entry 2 of the action grade dialog is stored as Level 3 on the added question, since the
        // entry index and the level differ by one.
        shadowOf((AlertDialog) dialog()).clickOnItem(2);
        assertEquals(3, item(Data.safeInspectData.getQuestion_4(), 1, 0).Level);

        information.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back from information lands on the examine tab again, whose tab header then shows
        // the mipmap centre background.
        assertEquals(R.mipmap.centre, shadowOf(steps.findViewById(R.id.ll_examine).getBackground()).getCreatedFromResId());
        steps.findViewById(R.id.ll_aptitude).performClick();
        // ll_all sets answer 3 on the first aptitude item.
        click(row(tab(steps, AptitudeFragment.class), 0), R.id.ll_all, 0);
        assertEquals(3, item(Data.safeInspectData.getQuestion_1(), 0, 0).answer);
        steps.findViewById(R.id.ll_manage).performClick();
        click(row(tab(steps, ManageFragment.class), 0), R.id.ll_eligibility, 0);
        type(row(tab(steps, ManageFragment.class), 0), R.id.et_remark, 0, "记录齐全");

        steps.findViewById(R.id.ll_information).performClick();
        tab(steps, InformationFragment.class).findViewById(R.id.btn_next).performClick();
        // Next on the last tab opens the conclusion screen, which shows the score and the stop
        // count at once.
        SafeInspectThreeActivity end = started(steps, SafeInspectThreeActivity.class);
        // 检查组：1不合格1合格；信息组：2合格（含新增题）
        assertEquals("75 " + end.getString(R.string.score), text(end, R.id.tv_score));
        assertEquals("1", text(end, R.id.tv_stop_num));
    }

    @Test
    public void concludeAndSubmitSendsTheHeaderThenEveryItemAndTheFailedOneIsFollowedUpAndClosed() throws Exception {
        // Every item passes, then the first question-2 item is changed to failed with an improve
        // action, so exactly one of the five fails.
        checklistDone(1);
        item(Data.safeInspectData.getQuestion_2(), 0, 0).answer = 2;
        item(Data.safeInspectData.getQuestion_2(), 0, 0).improve_action = "立即整改";
        SafeInspectThreeActivity end = conclude();
        choose(end, R.id.ll_job, 1);
        choose(end, R.id.ll_stop, 1);
        choose(end, R.id.ll_stop_type, 3);
        choose(end, R.id.ll_object, 1);
        // The closing date is set seven days ahead through the date picker, because a failed item
        // needs a closing date before submit, as the next test shows.
        end.findViewById(R.id.rl_revise_date).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 7);
        DatePickerDialog date = (DatePickerDialog) dialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        end.findViewById(R.id.btn_submit).performClick();

        // Submitting runs in the background, so the wait lasts until the screen finishes. It then
        // opens the home screen with the "ok" extra.
        idleUntil(() -> end.isFinishing());
        Intent next = shadowOf(end).getNextStartedActivity();
        assertEquals(MainActivityAZ.class.getName(), next.getComponent().getClassName());
        assertEquals("ok", next.getStringExtra("ok"));
        // Row 2 of inspectTodos is the inspection header just submitted; nums "5" matches the five
        // items.
        JsonObject head = server.table("inspectTodos").get(2).getAsJsonObject();
        assertEquals("31", head.get("pid").getAsString());
        assertEquals("5", head.get("nums").getAsString());
        assertEquals("67", head.get("score").getAsString());
        assertEquals("1", head.get("work_stopped").getAsString());
        assertEquals("检查人", head.get("work_stopped_by").getAsString());
        assertEquals("停工整改", head.get("sanction_type").getAsString());
        // The date is rebuilt as year-month-day with no zero padding, adding one to Calendar's
        // zero-based month.
        assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH),
                head.get("modtime").getAsString());
        List<Map<String, String>> items = server.requests("AppSafetyIns-upSafetyInsed");
        // One upSafetyInsed request is sent per item, each with keys ending in the item's index
        // plus one: request 1 uses q_id_2 and mod_2, request 4 uses step_5.
        assertEquals(5, items.size());
        assertEquals("201", items.get(1).get("q_id_2"));
        assertEquals("2", items.get(1).get("q_answer_2"));
        assertEquals("立即整改", items.get(1).get("mod_2"));
        assertEquals("4", items.get(4).get("step_5"));
        assertTrue(items.get(4).get("answer_5_img_1").length() > 0);
        // After the submit, the saved drafts list is stored empty.
        assertEquals("{\"saveDataList\":[]}", RuntimeEnvironment.getApplication()
                .getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("saveDataList", ""));
        // The same inspection then goes on through follow-up and close.
        followedUpAndClosed();
    }

    @Test
    public void submitNeedsFourPhotosAndAClosingDateForFailedItems() throws Exception {
        checklistDone(2);
        // Two of the five failed items lose their photos, leaving three, one fewer than the four
        // the submit asks for, so it stops with the pic_num toast.
        Data.safeInspectData.getQuestion_1().get(0).Sub.get(0).Item.get(0).imagePath.clear();
        Data.safeInspectData.getQuestion_2().get(0).Sub.get(0).Item.get(0).imagePath.clear();
        SafeInspectThreeActivity end = conclude();
        end.findViewById(R.id.btn_submit).performClick();
        assertEquals(end.getString(R.string.pic_num), ShadowToast.getTextOfLatestToast());

        // A new checklist with all five photos passes the photo check but has no closing date, so
        // submit stops at the date hint and the header is never sent.
        checklistDone(2);
        end = conclude();
        end.findViewById(R.id.btn_submit).performClick();
        assertEquals(end.getString(R.string.closing_date_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("AppSafetyIns-upSafetyInsbe").isEmpty());
    }

    @Test
    public void scoreBarShowsZeroAndHundred() throws Exception {
        // Answer 3 on every item gives a score of 0, yet the score bar keeps a positive width.
        checklistDone(3);
        SafeInspectThreeActivity end = conclude();
        assertEquals("0 " + end.getString(R.string.score), text(end, R.id.tv_score));
        assertTrue(end.findViewById(R.id.ll_score).getLayoutParams().width > 0);

        checklistDone(1);
        end = conclude();
        // All items passed gives 100 and no stops.
        assertEquals("100 " + end.getString(R.string.score), text(end, R.id.tv_score));
        assertEquals("0", text(end, R.id.tv_stop_num));
    }

    @Test
    public void draftIsSavedAndReopenedFromTheDraftsTab() throws Exception {
        // The region is picked on the header so that it is saved with the draft; project name and
        // unit are set directly.
        pickRegion(checklistDone(1));
        Data.safeInspectData.setProject_name("陆家嘴中心");
        Data.safeInspectData.setUnit("安装一队");
        SafeInspectThreeActivity end = conclude();
        choose(end, R.id.ll_job, 2);
        // Saving a new draft shows the bccg toast and returns to the home screen.
        end.findViewById(R.id.btn_conservation).performClick();
        assertEquals(end.getString(R.string.bccg), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivityAZ.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());

        NoTreatmentActivity hub = Robolectric.buildActivity(NoTreatmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoTreatmentActivity.class).putExtra("index", 2)).setup().get();
        tap((ListView) tab(hub, NoImproveFragment.class).findViewById(R.id.lv_list), 0);
        // Tapping the draft reopens the header with the saved fields and answers put back in the
        // shared data.
        SafeInspectActivity reopened = started(hub, SafeInspectActivity.class);
        assertEquals("陆家嘴中心", text(reopened, R.id.tv_project_name));
        assertEquals("安装一队", text(reopened, R.id.tv_project_unit));
        assertEquals("项目经理", Data.safeInspectData.getJc_job());
        assertEquals(1, item(Data.safeInspectData.getQuestion_3(), 0, 0).answer);
        assertEquals(1, server.requests("AppSafetyIns-getQuestion").size()); // a reopened draft keeps its own checklist
        // The company picker sends aid "11", from the region restored with the draft.
        reopened.findViewById(R.id.ll_company).performClick();
        idleUntil(() -> server.requests("AppSafetyIns-getCompanyList").size() == 1);
        assertEquals("11", server.requests("AppSafetyIns-getCompanyList").get(0).get("aid"));

        // 编辑中的草稿再次保存：覆盖原条目，回到草稿页
        end = conclude();
        end.findViewById(R.id.btn_conservation).performClick();
        Intent back = shadowOf(end).getNextStartedActivity();
        // Saving a draft opened from the drafts tab returns to that tab instead of home.
        assertEquals(NoTreatmentActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("index", 0));
        assertEquals(1, Data.saveDataList.saveDataList.size());
    }

    @Test
    public void mapPickFromClaimStepOne() throws Exception {
        loggedIn("1");
        lastFix(31.2, 121.5);
        GetProjectActivity claim = Robolectric.setupActivity(GetProjectActivity.class);
        claim.findViewById(R.id.ll_project_address).performClick();
        MapViewActivity map = startedForResult(claim, MapViewActivity.class);
        // Leaving the map with the back button sets no result intent.
        map.findViewById(R.id.ll_title_go_back).performClick();
        assertNull(shadowOf(map).getResultIntent());

        claim.findViewById(R.id.ll_project_address).performClick();
        map = startedForResult(claim, MapViewActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.ll_title_right).performClick();
        // Confirming before a place is picked is refused with the choice_address toast.
        assertEquals(map.getString(R.string.choice_address), ShadowToast.getTextOfLatestToast());
        ((EditText) map.findViewById(R.id.et_address)).setText("浦东新区世纪大道1号");
        map.findViewById(R.id.mv_map).performClick(); // a tap without a touch picks the centre: the fix
        map.findViewById(R.id.ll_title_right).performClick();
        // With an address typed and a point picked, confirming sets RESULT_OK, and the claim
        // screen takes both the address and the lng-lat pair.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        returnResult(claim, map);
        assertEquals("浦东新区世纪大道1号", text(claim, R.id.tv_project_address));
        assertEquals("121.5,31.2", Data.applyData.getPro_lnglat());
    }

    @Test
    public void safetyNotes() throws Exception {
        SafeInspectActivity header = header();
        // The title's right button on the header opens the notes page.
        header.findViewById(R.id.ll_title_right).performClick();
        AssessmentActivity notes = started(header, AssessmentActivity.class);
        assertEquals(notes.getString(R.string.No_need), text(notes, R.id.tv_title_name));
        String url = shadowOf((WebView) notes.findViewById(R.id.wv_web)).getLastLoadedUrl();
        // The URL is built from the server base, lang=cn for the default Chinese setting, u_id 1
        // from loggedIn("1"), and Data.pwd.
        assertEquals(server.uri() + "AppComm-safety1?lang=cn&u_id=1&pwd=" + Data.pwd, url);
    }

    /** The pending hub from its home tile, with the follow-up and close counts of the inspections. */
    private NoTreatmentActivity hub(String follow, String close) throws Exception {
        MainActivityAZ main = home();
        ((GridView) main.findViewById(R.id.gv_home)).performItemClick(null, 9, 9);
        NoTreatmentActivity hub = started(main, NoTreatmentActivity.class);
        // Page 0 holds the follow-up count and page 1 the close count. Both come in
        // asynchronously, so the wait lasts until both match what the caller expects.
        idleUntil(() -> ((TextView) page(hub, 0).findViewById(R.id.tv_aqjc_num)).getText().toString().equals(follow)
                && ((TextView) page(hub, 1).findViewById(R.id.tv_aqjc_num)).getText().toString().equals(close));
        return hub;
    }

    private static View page(NoTreatmentActivity hub, int i) {
        // The view of the fragment the pager's adapter gives for the index; it is null if that
        // fragment has no view.
        return ((MyFragmentAdapter) ((ViewPager) hub.findViewById(R.id.vPager)).getAdapter()).getItem(i).getView();
    }

    /** The inspection just submitted is listed to follow up its failed item, then to close. */
    private void followedUpAndClosed() throws Exception {
        grantPhotos();
        // After the submit there are 2 inspections to follow up and 1 to close.
        NoTreatmentActivity hub = hub("2", "1");
        page(hub, 0).findViewById(R.id.rl_aqjc).performClick();
        ImproveActionActivity list = startedForResult(hub, ImproveActionActivity.class);
        // Row 1 of the two is the inspection just submitted. row() searches the whole window,
        // since lv_list is in the activity's layout.
        idleUntil(() -> ((ListView) list.findViewById(R.id.lv_list)).getCount() == 2);
        click(row(list.getWindow().getDecorView(), 1), R.id.ll_all, 0);
        SafeInspectActivityGJ followUp = startedForResult(list, SafeInspectActivityGJ.class);
        assertEquals("陆家嘴中心", text(followUp, R.id.tv_project));
        followUp.findViewById(R.id.btn_submit).performClick();
        // Submitting with no rectification is refused, and the toast names the failed item's
        // question.
        assertEquals("安全帽、安全带正确佩戴" + followUp.getString(R.string.Incomplete_), ShadowToast.getTextOfLatestToast());

        ((EditText) followUp.findViewById(R.id.et_content)).setText("已补系安全带");
        followUp.findViewById(R.id.iv_camera_one).performClick();
        album(followUp, "fixed.jpg");
        followUp.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> followUp.isFinishing());
        Map<String, String> sent = server.requests("AppHandle-submitSafeInsEvidence").get(0);
        // The follow-up is sent for inspection si_id 13, with the failed answer's id, the typed
        // content and one uploaded image.
        assertEquals("13", sent.get("si_id"));
        assertEquals("2", sent.get("a_id_1"));
        assertEquals("已补系安全带", sent.get("content_1"));
        assertTrue(sent.get("img_1_1").length() > 0);
        returnResult(list, followUp);
        // Returning the result makes the list reload without the inspection just followed up.
        idleUntil(() -> ((ListView) list.findViewById(R.id.lv_list)).getCount() == 1);

        // the hub counts it to close now; the close tab lists it with the rectification and closes it
        hub = hub("1", "2");
        page(hub, 1).findViewById(R.id.rl_aqjc).performClick();
        CloseInspectActivity closes = startedForResult(hub, CloseInspectActivity.class);
        idleUntil(() -> ((ListView) closes.findViewById(R.id.lv_list)).getCount() == 2);
        click(row(closes.getWindow().getDecorView(), 1), R.id.ll_all, 0);
        SafeInspectActivityGB close = startedForResult(closes, SafeInspectActivityGB.class);
        ListView answers = (ListView) close.findViewById(R.id.lv_list);
        // When the list has header views, the row at position getHeaderViewsCount() is the first
        // answer row after them.
        View answer = answers.getAdapter().getView(answers.getHeaderViewsCount(), null, answers);
        assertEquals("已补系安全带", ((TextView) answer.findViewById(R.id.tv_improve)).getText().toString());
        // The close screen shows the same image value that the follow-up uploaded.
        assertEquals(sent.get("img_1_1"), shownPicture((ImageView) answer.findViewById(R.id.iv_camera_one_improve)));
        close.findViewById(R.id.btn_close).performClick();
        idleUntil(() -> close.isFinishing());
        assertEquals(close.getString(R.string.Closed), ShadowToast.getTextOfLatestToast());
        // Closing sends the same si_id 13 and shows the Closed toast, after which the close list
        // drops to one row.
        assertEquals("13", server.requests("AppHandle-closeMySafeIns").get(0).get("si_id"));
        returnResult(closes, close);
        idleUntil(() -> ((ListView) closes.findViewById(R.id.lv_list)).getCount() == 1);
    }
}
