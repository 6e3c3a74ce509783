/*
 * Robolectric tests walk a one-to-one safety observation through the app screen by screen,
 * checking toasts, visible views and the parameters the test server records for each request.
 * `started` and `startedForResult` take the next intent a screen launched, check its target and
 * build that screen from the same intent, so each test chains screens in the order the app opens
 * them. Screens share their answers through `Data.observeData`, which the tests read directly
 * between steps. Tests submit through `submit`, which fills only the photo slots not yet filled,
 * then read the `AppOtO-upOtO` parameters the server recorded.
 */
package com.example.xunda;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xunda.activity.AddObserveActivity;
import com.example.xunda.activity.CloseInspectActivity;
import com.example.xunda.activity.ImproveActionActivity;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.ObserveCloseActivity;
import com.example.xunda.activity.ObserveDetailActivity;
import com.example.xunda.activity.SafetyObserve11Activity;
import com.example.xunda.activity.SafetyObserve1Activity;
import com.example.xunda.activity.SafetyObserve211Activity;
import com.example.xunda.activity.SafetyObserve21Activity;
import com.example.xunda.activity.SafetyObserve22Activity;
import com.example.xunda.activity.SafetyObserve2Activity;
import com.example.xunda.activity.SafetyObserveActivity;
import com.example.xunda.activity.SafetyObserveEndActivity;
import com.example.xunda.uitls.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-to-one safety observation: header, NGFE and planned-work branches, persons, submit, follow-up reply, close. */
public class ObserveTest extends AppTest {

    /**
     * Photo slot ids in on-screen order; `photos` indexes this array by position, so it can fill
     * at most six slots and a bound of seven would throw.
     */
    private static final int[] SLOTS = {R.id.iv_one, R.id.iv_two, R.id.iv_three, R.id.iv_four, R.id.iv_five, R.id.iv_six};

    private MainActivityAZ home() {
        // The login and the permission grants both happen before `setupActivity`, so the home
        // screen starts with user "1" logged in and the camera and storage permissions already
        // held.
        loggedIn("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.setupActivity(MainActivityAZ.class);
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        // Each call consumes one queued start, so two starts from the same screen are read back in
        // the order they happened; the test fails here if nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the launched intent passes its extras to the new screen, the same way a
        // real start would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T startedForResult(Activity from, Class<T> screen) {
        // Starts made for a result sit in their own queue, separate from plain starts, so screens
        // opened with `startActivityForResult` must be read here.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as toasts, popups and
        // activity starts, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View v) {
        // Works only on `TextView` subclasses, which includes `EditText`; any other view throws
        // `ClassCastException`.
        return ((TextView) v).getText().toString();
    }

    private static String toast() {
        // Only the newest toast is returned, so a check after a click passes whenever that click
        // produced the expected message last.
        return ShadowToast.getTextOfLatestToast();
    }

    private static View popup() {
        // Callers read this right after the click that opens the popup; an older popup would be
        // returned if the click opened none.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps a field and picks a row of the choice popup it opens. */
    private static void choose(Activity a, int field, int row) {
        // The row position is passed as both position and id to `performItemClick`, so handlers
        // that read either one see the same row.
        click(a, field);
        ((ListView) popup().findViewById(R.id.lv_choice)).performItemClick(null, row, row);
    }

    /** Types into the open search popup and waits for the server's answer. */
    private static ListView search(String name) throws Exception {
        ((EditText) popup().findViewById(R.id.et_person)).setText(name);
        ListView found = (ListView) popup().findViewById(R.id.lv_search_person);
        // Results arrive asynchronously, so the method returns only after at least one match is
        // shown; a name with no match would keep it waiting.
        idleUntil(() -> found.getAdapter().getCount() > 0);
        return found;
    }

    private static ListView list(Activity a) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.lv_list);
        // The list adapter is set only after its data loads, so callers wait for it before
        // counting or clicking rows.
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static void pick(ListView list, int... rows) {
        for (int row : rows) {
            list.performItemClick(null, row, row);
        }
        // All the requested rows are clicked first and the looper is idled once, so their handlers
        // run in click order before anything they post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app sends for a photo it keeps as a file Uri: the file, base64. */
    private static String b64(String uri) throws Exception {
        // Encodes the raw file bytes with the standard Base64 alphabet and padding; for example, a
        // file holding the 5 bytes of "a.jpg" encodes to "YS5qcGc=".
        return Base64.getEncoder().encodeToString(Files.readAllBytes(new File(Uri.parse(uri).getPath()).toPath()));
    }

    /** Taps a photo slot, chooses the album and hands back a picture. */
    private static void photo(Activity a, View slot, String name) throws Exception {
        File file = new File(a.getCacheDir(), name);
        // Each file holds its own name as content, so photos with different names give different
        // Base64 strings and can be told apart in the sent parameters.
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        // Tapping the slot opens the choice popup; row 1 is the album choice, which starts a
        // request for a result.
        slot.performClick();
        ((ListView) popup().findViewById(R.id.lv_choice)).performItemClick(null, 1, 1);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // The result must answer the same intent that was requested so the shadow can match it to
        // its request code; the picture is handed back as a plain path in the `data` extra.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", file.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void photos(Activity a, int from, int to) throws Exception {
        for (int i = from; i < to; i++) {
            // The range is half open: `photos(a, 2, 6)` fills slots three to six with `p3.jpg` to
            // `p6.jpg`.
            photo(a, a.findViewById(SLOTS[i]), "p" + (i + 1) + ".jpg");
        }
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The header from the home tile with a project found by name; yes (NGFE) or no (planned work) opens the next step. */
    private Activity header(boolean ngfe) throws Exception {
        MainActivityAZ main = home();
        ((GridView) main.findViewById(R.id.gv_home)).performItemClick(null, 1, 1);
        SafetyObserveActivity header = started(main, SafetyObserveActivity.class);
        click(header, R.id.ll_project_name);
        // The first match for the searched name becomes the project.
        search("浦东").performItemClick(null, 0, 0);
        click(header, ngfe ? R.id.btn_yes : R.id.btn_no);
        // The header is left as it is, so a test can still read `Data.observeData` after this
        // returns.
        return ngfe ? started(header, SafetyObserve1Activity.class) : started(header, SafetyObserve2Activity.class);
    }

    /** The end screen after an NGFE observation whose work was acted on. */
    private SafetyObserveEndActivity end() throws Exception {
        Activity one = header(true);
        // Row 0 is picked and `btn_yes` leads straight to the end screen; in the NGFE test,
        // `btn_no` opens the opinion screen first.
        pick(list(one), 0);
        click(one, R.id.btn_yes);
        return started(one, SafetyObserveEndActivity.class);
    }

    /** Writes the summary, adds photos up to n and submits; the end screen closes when all is sent. */
    private Map<String, String> submit(SafetyObserveEndActivity end, int n) throws Exception {
        ((EditText) end.findViewById(R.id.et_summary)).setText("现场整体受控");
        // Filling starts at the number of photos already saved, so earlier photos stay. With none
        // saved and `n` = 3, this adds p1 to p3; with six saved and `n` = 6, the loop does not
        // run.
        photos(end, Data.observeData.summary_img.size(), n);
        click(end, R.id.btn_submit);
        // The screen finishes only after everything has been sent, so the home intent and the
        // recorded request are read after that point.
        idleUntil(end::isFinishing);
        Intent home = shadowOf(end).getNextStartedActivity();
        assertEquals(MainActivityAZ.class.getName(), home.getComponent().getClassName());
        assertEquals("ok", home.getStringExtra("ok"));
        // Returns the parameters of the first `upOtO` request, so each test is expected to submit
        // once.
        return server.requests("AppOtO-upOtO").get(0);
    }

    /**
     * The header needs a project name before either branch opens; the project type chosen here
     * decides the `ty` that the project search sends.
     */
    @Test
    public void headerFromTheHomeTileFindsTheProjectAndBranchesOnNgfe() throws Exception {
        MainActivityAZ main = home();
        ((GridView) main.findViewById(R.id.gv_home)).performItemClick(null, 1, 1);
        SafetyObserveActivity header = started(main, SafetyObserveActivity.class);
        // The observer field is filled from the logged-in user without any input.
        assertEquals("张三", text(header.findViewById(R.id.tv_observe_person)));
        click(header, R.id.btn_yes);
        assertEquals("请输入项目名称", toast());
        // After the refusal toast, no screen has been started.
        assertNull(shadowOf(header).getNextStartedActivity());

        choose(header, R.id.ll_project_type, 1);
        assertEquals("维保", text(header.findViewById(R.id.tv_project_type)));
        click(header, R.id.ll_project_name);
        ListView found = search("浦东");
        assertEquals(1, found.getAdapter().getCount());
        Map<String, String> asked = server.requests("AppOtO-getProjectList").get(0);
        // Project type row 1 sends `ty` "2", which matches the `pro_type` of 2 asserted at the
        // end.
        assertEquals("2", asked.get("ty"));
        assertEquals("cn", asked.get("lang"));
        found.performItemClick(null, 0, 0);
        assertEquals("浦东大厦维保", text(header.findViewById(R.id.tv_project_name)));
        choose(header, R.id.ll_business_type, 1);
        choose(header, R.id.ll_remote_areas, 1);
        choose(header, R.id.ll_notice, 1);
        assertEquals("是", text(header.findViewById(R.id.tv_remote_areas)));
        click(header, R.id.ll_remote_areas_explain);
        assertEquals(header.getString(R.string.explain), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Both branch buttons are pressed on the same header. The `ngfe` flag follows the last
        // press, first 1 and then 0, while the header fields keep their values.
        click(header, R.id.btn_yes);
        started(header, SafetyObserve1Activity.class);
        assertEquals(1, Data.observeData.ngfe);
        click(header, R.id.btn_no);
        started(header, SafetyObserve2Activity.class);
        assertEquals(0, Data.observeData.ngfe);
        // The project id comes from the chosen search result, not from anything typed.
        assertEquals("3", Data.observeData.pro_id);
        assertEquals(2, Data.observeData.pro_type);
        assertEquals("维保", Data.observeData.business_type_name);
        assertEquals(1, Data.observeData.far);
        assertEquals(1, Data.observeData.notice);
    }

    /**
     * Of the four aspects, row 3 is the "other" one: picking it shows a text field that must be
     * filled before `btn_no` moves on.
     */
    @Test
    public void ngfeBranchSendsTheAspectsTheOtherTextAndTheOpinion() throws Exception {
        Activity one = header(true);
        ListView aspects = list(one);
        assertEquals(4, aspects.getAdapter().getCount());
        click(one, R.id.btn_no);
        assertEquals("请至少选择一项", toast());
        pick(aspects, 0, 3);
        assertEquals(View.VISIBLE, one.findViewById(R.id.ll_other_show).getVisibility());
        click(one, R.id.btn_no);
        assertEquals("请填写其他内容", toast());
        ((EditText) one.findViewById(R.id.et_other)).setText("临时照明不足");
        click(one, R.id.btn_no);

        SafetyObserve11Activity opinion = started(one, SafetyObserve11Activity.class);
        click(opinion, R.id.btn_next);
        assertEquals("请填写意见", toast());
        ((EditText) opinion.findViewById(R.id.et_text)).setText("立即停工并补充照明");
        click(opinion, R.id.btn_next);

        Map<String, String> sent = submit(started(opinion, SafetyObserveEndActivity.class), 3);
        assertEquals("1", sent.get("pid"));
        assertEquals("1", sent.get("ngfe"));
        // Picked aspect names are joined with "、", with the typed "other" text in place of the
        // last one. `ngfe_active` is "0" because `btn_no` led to the opinion screen.
        assertEquals("个人防护用品、临时照明不足", sent.get("ngfe_list"));
        assertEquals("0", sent.get("ngfe_active"));
        assertEquals("立即停工并补充照明", sent.get("ngfe_active_opinion"));
        assertEquals("现场整体受控", sent.get("summary"));
        // `pic_3` carries the third summary photo, whose file path is read back from the saved
        // list.
        assertEquals(b64(Data.observeData.summary_img.get(2)), sent.get("pic_3"));
        // The NGFE branch sends no planned-work list and no NOGO uploads.
        assertFalse(sent.containsKey("app_list"));
        assertTrue(server.requests("AppOtO-upOtOHasNogo").isEmpty());
    }

    /**
     * Row 1 of the planned-work list sends `app_list` as that row's name. `btn_nogo_yes` opens
     * three NOGO items; items 0 and 2 are picked.
     */
    @Test
    public void nogoItemsGoUpOneByOneAfterTheObservation() throws Exception {
        Activity two = header(false);
        pick(list(two), 1);
        click(two, R.id.btn_nogo_yes);

        SafetyObserve21Activity nogo = started(two, SafetyObserve21Activity.class);
        ListView items = list(nogo);
        assertEquals(3, items.getAdapter().getCount());
        click(nogo, R.id.btn_next);
        assertEquals("请至少选择一项", toast());
        pick(items, 0, 2);
        // A picked item shows its camera row, and filling the first photo slot reveals the second.
        assertEquals(View.VISIBLE, items.getChildAt(2).findViewById(R.id.ll_camera).getVisibility());
        ((EditText) items.getChildAt(0).findViewById(R.id.et_content)).setText("3楼井道口未系安全带");
        // the third item gets a photo and no text
        photo(nogo, items.getChildAt(2).findViewById(R.id.iv_camera_one), "nogo.jpg");
        assertEquals(View.VISIBLE, items.getChildAt(2).findViewById(R.id.iv_camera_two).getVisibility());
        click(nogo, R.id.btn_next);

        SafetyObserve211Activity punish = started(nogo, SafetyObserve211Activity.class);
        // Row 4 of the punishment list needs its other text, and that text is sent as `punish`.
        pick(list(punish), 4);
        click(punish, R.id.btn_next);
        assertEquals("请填写其他内容", toast());
        ((EditText) punish.findViewById(R.id.et_other)).setText("暂停作业资格");
        click(punish, R.id.btn_next);

        Map<String, String> sent = submit(started(punish, SafetyObserveEndActivity.class), 3);
        assertEquals("0", sent.get("ngfe"));
        assertEquals("作业许可", sent.get("app_list"));
        assertEquals("1", sent.get("nogo"));
        assertEquals("暂停作业资格", sent.get("punish"));
        List<Map<String, String>> up = server.requests("AppOtO-upOtOHasNogo");
        // Each picked item is uploaded in its own request after the observation. Keys carry the
        // item's order: the first upload has `nogo_id_1` and `evidence_1`, and the second has
        // `morder` "2", `nogo_id_2` "3" (the third item) and `answer_2_img_1`. It has no
        // `evidence_2` because that item got only a photo.
        assertEquals(2, up.size());
        assertEquals("3", up.get(0).get("oid"));
        assertEquals("1", up.get(0).get("nogo_id_1"));
        assertEquals("3楼井道口未系安全带", up.get(0).get("evidence_1"));
        assertEquals("2", up.get(1).get("morder"));
        assertEquals("3", up.get(1).get("nogo_id_2"));
        assertEquals(b64(Data.observeData.nogo_list.get(2).imagePath.get(0)), up.get(1).get("answer_2_img_1"));
        assertFalse(up.get(1).containsKey("evidence_2"));
    }

    @Test
    public void nogoNextAsksForASelectionWhenTheItemsCouldNotBeLoaded() throws Exception {
        Activity two = header(false);
        pick(list(two), 1);
        // With the server stopped before the NOGO screen opens, its items cannot load, yet
        // `btn_next` still gives the "select at least one" toast.
        server.stop();
        click(two, R.id.btn_nogo_yes);
        click(started(two, SafetyObserve21Activity.class), R.id.btn_next);
        assertEquals("请至少选择一项", toast());
    }

    /**
     * Row 0 with `btn_nogo_no` shows the second question. `btn_safe_no` goes straight to the end
     * screen, and `btn_safe_yes` on the same screen opens the unsafe-act step, which needs text or
     * a photo.
     */
    @Test
    public void unsafeActKeepsEachPhotoOnceWhenTheScreenIsUsedAgain() throws Exception {
        Activity two = header(false);
        pick(list(two), 0);
        click(two, R.id.btn_nogo_no);
        assertEquals(View.VISIBLE, two.findViewById(R.id.ll_second).getVisibility());
        click(two, R.id.btn_safe_no);
        started(two, SafetyObserveEndActivity.class);
        click(two, R.id.btn_safe_yes);

        SafetyObserve22Activity act = started(two, SafetyObserve22Activity.class);
        click(act, R.id.btn_punish_no);
        assertEquals("请填写说明或上传照片", toast());
        ((EditText) act.findViewById(R.id.et_content)).setText("电工无证上岗");
        photo(act, act.findViewById(R.id.iv_one), "a.jpg");
        photo(act, act.findViewById(R.id.iv_two), "b.jpg");
        click(act, R.id.btn_punish_no);
        started(act, SafetyObserveEndActivity.class);

        // back from the end screen: one more photo and one delete change the saved list once each
        photo(act, act.findViewById(R.id.iv_three), "c.jpg");
        // `subList` is a view of the saved list, so it is copied before the delete changes that
        // list. The copy keeps b.jpg and c.jpg in order.
        List<String> kept = new ArrayList<>(Data.observeData.violation_img.subList(1, 3));
        assertEquals(3, Data.observeData.violation_img.size());
        click(act, R.id.iv_one);
        confirm();
        // After one added photo and one deleted photo, the saved list has exactly two entries,
        // with no duplicates from the screen being used again.
        assertEquals(kept, Data.observeData.violation_img);
        click(act, R.id.btn_punish_no);

        Map<String, String> sent = submit(started(act, SafetyObserveEndActivity.class), 3);
        assertEquals("0", sent.get("nogo"));
        assertEquals("1", sent.get("view_violation"));
        assertEquals("电工无证上岗", sent.get("violation_txt"));
        // Violation photos are numbered from 1 in saved order, and no third key is sent because
        // only two photos remain.
        assertEquals(b64(kept.get(0)), sent.get("violation_pic_1"));
        assertEquals(b64(kept.get(1)), sent.get("violation_pic_2"));
        assertFalse(sent.containsKey("violation_pic_3"));
        assertEquals("0", sent.get("has_punish"));
    }

    /** Adds a person from the end screen: a target type, then a name found by search (row) or typed (other). */
    private ListView addPerson(SafetyObserveEndActivity end, int type, String name, int row) throws Exception {
        // The adapter's last row holds the add button. `getView` with no recycled view builds a
        // fresh row, and its button's listener still runs.
        ListView persons = (ListView) end.findViewById(R.id.lv_list);
        persons.getAdapter().getView(persons.getAdapter().getCount() - 1, null, persons).findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(end).getNextStartedActivityForResult();
        assertEquals(SafetyObserveEndActivity.ADD_OBSERVER, request.requestCode);
        AddObserveActivity add = Robolectric.buildActivity(AddObserveActivity.class, request.intent).setup().get();
        click(add, R.id.ll_person);
        assertEquals("请选择观察对象", toast());
        // Target type 2 takes a typed name; types 0 and 1 search and pick a row. For type 2, the
        // method returns null instead of the search list.
        choose(add, R.id.ll_target, type);
        ListView found = null;
        if (type == 2) {
            ((EditText) add.findViewById(R.id.et_person)).setText(name);
        } else {
            click(add, R.id.ll_person);
            found = search(name);
            found.performItemClick(null, row, row);
        }
        click(add, R.id.btn_submit);
        assertTrue(add.isFinishing());
        // The add screen's own result code and intent are handed back to the end screen, answering
        // the request made with `ADD_OBSERVER`.
        shadowOf(end).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        return found;
    }

    /**
     * Target row 1 shows the persons list. The first staff member added is deleted, which leaves
     * only the add row.
     */
    @Test
    public void observedPersonsAreAddedByTypeAndNameAndSent() throws Exception {
        SafetyObserveEndActivity end = end();
        choose(end, R.id.ll_target, 1);
        ListView persons = (ListView) end.findViewById(R.id.lv_list);
        assertEquals(View.VISIBLE, persons.getVisibility());

        ListView staff = addPerson(end, 0, "王", 1);
        // Staff search sends `ty` "1". Search row 1 shows its id and the prohibited marker.
        assertEquals("1", server.requests("AppOtO-getPeopleList").get(0).get("ty"));
        assertEquals("YG0022", text(staff.getAdapter().getView(1, null, staff).findViewById(R.id.tv_idc)));
        assertEquals(View.VISIBLE, staff.getAdapter().getView(1, null, staff).findViewById(R.id.tv_prohibit).getVisibility());
        assertEquals("王丽", text(persons.getAdapter().getView(0, null, persons).findViewById(R.id.tv_person)));
        persons.getAdapter().getView(0, null, persons).findViewById(R.id.btn_delete).performClick();
        assertEquals(1, persons.getAdapter().getCount());

        addPerson(end, 0, "王", 0);
        ListView outside = addPerson(end, 1, "王", 0);
        assertEquals(1, outside.getAdapter().getCount());
        assertEquals("320102199105053333", text(outside.getAdapter().getView(0, null, outside).findViewById(R.id.tv_idc)));
        // A typed person has no unit and no id, and the row of the outside person hides the
        // `ll_xunda` section.
        addPerson(end, 2, "刘师傅", 0);
        View row = persons.getAdapter().getView(1, null, persons);
        assertEquals("华东分包工程队", text(row.findViewById(R.id.tv_unit)));
        assertEquals(View.GONE, row.findViewById(R.id.ll_xunda).getVisibility());

        Map<String, String> sent = submit(end, 3);
        // Each person is sent as unit-s-name-s-id, and persons are joined by "-zx-". The typed
        // person therefore sends "-s-name-s-" with empty unit and id, and `people_uid` sends 0 for
        // that person. The uids are joined by ";".
        assertEquals("示例安装一分公司-s-王强-s-YG0021-zx-华东分包工程队-s-王海-s-320102199105053333-zx--s-刘师傅-s-", sent.get("people"));
        assertEquals("21;31;0", sent.get("people_uid"));
    }

    /**
     * Two photos are refused because three are needed. Target row 1 with no persons is refused
     * too, and switching to row 0 removes that need. Nothing is sent before the screen closes.
     */
    @Test
    public void submitNeedsThreePhotosAndTheAskedPersonsAndSendsAllSixPhotos() throws Exception {
        SafetyObserveEndActivity end = end();
        photos(end, 0, 2);
        click(end, R.id.btn_submit);
        assertEquals("请至少上传3张照片", toast());
        photos(end, 2, 6);
        choose(end, R.id.ll_target, 1);
        click(end, R.id.btn_submit);
        assertEquals("请选择观察对象", toast());
        choose(end, R.id.ll_target, 0);
        assertTrue(server.requests("AppOtO-upOtO").isEmpty());

        // the end screen opened again shows the saved photos; a delete and an add change them once each
        end.finish();
        // Opened again with no intent, the end screen shows all six saved photos from
        // `Data.observeData`.
        Activity again = Robolectric.buildActivity(SafetyObserveEndActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_six).getVisibility());
        List<String> kept = new ArrayList<>(Data.observeData.summary_img.subList(1, 6));
        click(again, R.id.iv_one);
        confirm();
        assertEquals(kept, Data.observeData.summary_img);
        // With five photos kept, the sixth slot is tapped to add p7.jpg, which brings the count
        // back to six.
        photo(again, again.findViewById(R.id.iv_six), "p7.jpg");
        assertEquals(6, Data.observeData.summary_img.size());

        // Because six photos are already saved, `submit` adds none. `pic_6` carries p7.jpg, and
        // target row 0 sends no `people`.
        Map<String, String> sent = submit((SafetyObserveEndActivity) again, 6);
        assertEquals(b64(Data.observeData.summary_img.get(5)), sent.get("pic_6"));
        assertFalse(sent.containsKey("pic_7"));
        assertFalse(sent.containsKey("people"));
    }

    /**
     * Row 1 of the follow-up list (`moduleId` "2") opens the detail screen for a result. Its web
     * page is loaded from the server with the login parameters.
     */
    @Test
    public void submittedObservationIsRepliedToFromTheFollowUpListThenClosed() throws Exception {
        submit(end(), 3);
        ImproveActionActivity todo = Robolectric.buildActivity(ImproveActionActivity.class,
                new Intent().putExtra("moduleId", "2")).setup().get();
        ListView rows = list(todo);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.ll_all).performClick();
        ObserveDetailActivity detail = startedForResult(todo, ObserveDetailActivity.class);
        String page = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(page.startsWith(server.uri() + "AppOtO-getModH5?lang=cn&u_id=1&pwd="));

        click(detail, R.id.btn_submit);
        // A reply needs text or a photo.
        assertEquals("请填写回复或上传照片", toast());
        ((EditText) detail.findViewById(R.id.et_content)).setText("已加装防护栏");
        photo(detail, detail.findViewById(R.id.iv_one), "reply.jpg");
        click(detail, R.id.btn_submit);
        idleUntil(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Map<String, String> sent = server.requests("AppOtO-upMod").get(0);
        assertEquals("3", sent.get("id"));
        // The check covers only the start of `pic_1`. A JPEG begins with bytes FF D8 FF, whose
        // Base64 starts "/9j/", so this confirms JPEG data rather than equality with the file's
        // bytes.
        assertTrue(sent.get("pic_1").startsWith("/9j/"));

        // the replied observation leaves the follow-up list and is closed from the close list, its photo shown back
        shadowOf(todo).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        // After the result, the list is fetched a second time and loses the replied row, dropping
        // from two rows to one.
        idleUntil(() -> server.requests("AppOtO-getModList").size() == 2 && rows.getAdapter().getCount() == 1);
        CloseInspectActivity closes = Robolectric.buildActivity(CloseInspectActivity.class,
                new Intent().putExtra("moduleId", "2")).setup().get();
        ListView toClose = list(closes);
        assertEquals(2, toClose.getAdapter().getCount());
        // The date column of row 1 is formatted as `yyyy-MM-dd` and is expected to be today's
        // date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(toClose.getAdapter().getView(1, null, toClose).findViewById(R.id.tv_jcsj_content)));
        toClose.getAdapter().getView(1, null, toClose).findViewById(R.id.ll_all).performClick();
        ObserveCloseActivity close = startedForResult(closes, ObserveCloseActivity.class);
        // The close screen loads the reply asynchronously, so the test waits for the text and then
        // compares the shown picture with what was uploaded.
        idleUntil(() -> text(close.findViewById(R.id.et_content)).equals("已加装防护栏"));
        assertEquals(sent.get("pic_1"), shownPicture((ImageView) close.findViewById(R.id.iv_one)));
        assertTrue(shadowOf((WebView) close.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("&id=3"));
        click(close, R.id.btn_submit);
        idleUntil(close::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(close).getResultCode());
        // The third stored observation has its `Status` set to "4" once the close is submitted.
        assertEquals("4", server.table("observes").get(2).getAsJsonObject().get("Status").getAsString());
    }
}
