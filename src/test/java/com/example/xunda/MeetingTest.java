/*
 * Robolectric tests that walk the class-meeting screen tab by tab, for installation and
 * maintenance meetings: project, roll call, self-check and record. They cover submitting, refusing
 * incomplete meetings and reopening saved drafts. Every screen the meeting starts for a result is
 * built from the Intent it queued, and its result is fed back through receiveResult: the map, the
 * person search, the album and the maintenance row editor. The meeting's state lives in the static
 * Data.projectData and Data.saveDataList, which assertions read directly, and drafts are kept as
 * JSON in the UserInfo preferences. openMeeting must run first, and a project must be picked
 * before btn_next leaves tab 1.
 */
package com.example.xunda;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xunda.activity.ClassMeetingActivity;
import com.example.xunda.activity.EvaluateEditActivity;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.MapViewActivity;
import com.example.xunda.activity.NoTreatmentActivity;
import com.example.xunda.activity.PersonSearchActivity;
import com.example.xunda.fragment.NoImproveFragment;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonWBRecordinfo;
import com.example.xunda.model.JsonCallNameInfo;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.uitls.Data;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Class meetings (install and maintenance): project, roll call, self-check, record, submit, drafts. */
public class MeetingTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Each helper that clicks or chooses ends with 100 ms of looper time, so work posted or
        // briefly delayed by the tap has run before the next lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Home (user type 1), tap the class meeting tile, open the screen it asks for. */
    private ClassMeetingActivity openMeeting() throws Exception {
        loggedIn("1");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivityAZ home = Robolectric.setupActivity(MainActivityAZ.class);
        GridView grid = (GridView) home.findViewById(R.id.gv_home);
        // Position 4 of the home grid is the class-meeting tile.
        grid.performItemClick(null, 4, 4);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ClassMeetingActivity.class.getName(), intent.getComponent().getClassName());
        ClassMeetingActivity meeting = Robolectric.buildActivity(ClassMeetingActivity.class, intent).setup().get();
        // Waits for both the project area text and the question list, which load asynchronously.
        // The self-check and record tabs need the questions.
        idleUntil(() -> "华东区".equals(text(tab(meeting), R.id.tv_project_area)) && Data.projectData.getQuestionList() != null);
        return meeting;
    }

    /** The view of the meeting tab on show. */
    private static View tab(ClassMeetingActivity meeting) {
        // The fragment in fl_meeting holds one child fragment per tab. The first visible child is
        // the tab on show, and the method returns null if none is visible. After each tab change,
        // tests call tab again rather than keep an older view.
        Fragment host = meeting.getSupportFragmentManager().findFragmentById(R.id.fl_meeting);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
        idle();
    }

    /** Picks row `which` of the popup on show (choice list or search list). */
    private static void choose(int which) {
        View content = shadowOf(app()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) content.findViewById(R.id.lv_choice);
        // Single-choice popups use lv_choice; the person search and multiple-choice popups use
        // lv_multiple.
        if (list == null) {
            list = (ListView) content.findViewById(R.id.lv_multiple);
        }
        list.performItemClick(null, which, which);
        idle();
    }

    /** Answers the album the screen opened with a picture file. */
    private static void photo(Activity screen, String name) throws Exception {
        // Writes the file with its own name as its bytes, then answers the queued album request
        // with its path under the extra "data".
        File file = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", file.getPath()));
        idle();
    }

    /** Taps a photo slot, chooses the album and hands back a picture. */
    private static void takePhoto(Activity screen, View slot, String name) throws Exception {
        slot.performClick();
        idle();
        // Row 1 of the chooser is the album, which photo then answers.
        choose(1);
        photo(screen, name);
    }

    /** Tab 1: project, team leader and an address from the map. */
    private void pickProject(ClassMeetingActivity meeting) throws Exception {
        View info = tab(meeting);
        idleUntil(() -> "华东区".equals(text(info, R.id.tv_project_area)));
        click(info, R.id.rl_project_name);
        // Picks the first project and then the first team leader. The address comes from the map
        // screen.
        choose(0);
        click(info, R.id.ll_project_teamleader);
        choose(0);
        click(info, R.id.ll_project_address);
        pickAddress(meeting, "上海市浦东新区花园路1号2号楼");
    }

    /** The map the screen opened locates the device; the address is typed and confirmed. */
    private static void pickAddress(ClassMeetingActivity meeting, String address) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // The GPS fix is set before the map is built, so the map finds it as it starts. The
        // meeting then stores it longitude first, as "121.5,31.2".
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Intent request = shadowOf(meeting).getNextStartedActivityForResult().intent;
        assertEquals(MapViewActivity.class.getName(), request.getComponent().getClassName());
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, request).setup().get();
        idle();
        ((EditText) map.findViewById(R.id.et_address)).setText(address);
        // The title-bar button confirms the typed address and sets the map's result, which is
        // passed back to the meeting.
        map.findViewById(R.id.ll_title_right).performClick();
        shadowOf(meeting).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        idle();
    }

    @Test
    public void installProjectIsPickedWithLeaderStateAndAddress() throws Exception {
        ClassMeetingActivity meeting = openMeeting();
        assertEquals("班前会", text(meeting.getWindow().getDecorView(), R.id.tv_title_name));
        pickProject(meeting);
        View info = tab(meeting);
        assertEquals("浦东花园", text(info, R.id.tv_project_name));
        assertEquals("王经理", text(info, R.id.tv_project_manager));
        assertEquals("赵班长", text(info, R.id.tv_project_teamleader));
        assertEquals("开工", text(info, R.id.tv_project_state));
        assertEquals("上海市浦东新区花园路1号2号楼", text(info, R.id.tv_project_adress));
        // Picking the first project fills the project id, the team leader id and the project's two
        // device numbers.
        assertEquals("41", Data.projectData.getData().getProjectId());
        assertEquals("3", Data.projectData.getData().getTeamLeaderId());
        assertEquals("[DT-001, FT-002]", Data.projectData.getData().getDeviceId().toString());
        assertEquals("121.5,31.2", Data.projectData.getData().getLatlng());
        assertEquals("cn", server.requests("AppMtg-getProjectList").get(0).get("lang"));
        // the question count is the number of items (3), not of groups (2)
        assertEquals(3, Data.projectData.getQuestion_count());

        // btn_next moves to the roll-call tab, whose add button proves the switch.
        click(info, R.id.btn_next);
        assertNotNull(tab(meeting).findViewById(R.id.ll_callname_add));
    }

    @Test
    public void stopWorkIsSubmittedWithPhotosAndText() throws Exception {
        ClassMeetingActivity meeting = openMeeting();
        pickProject(meeting);
        View info = tab(meeting);
        click(info, R.id.ll_project_state);
        // Choice 1 of the state list stops work. Next is hidden and the stop-work section for
        // photos and a note is shown.
        choose(1);
        assertEquals("停工", text(info, R.id.tv_project_state));
        assertEquals(View.GONE, info.findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_nogo_show).getVisibility());
        takePhoto(meeting, info.findViewById(R.id.iv_nogo_one), "nogo1.jpg");
        // the chooser closes after a pick
        assertTrue(!shadowOf(app()).getLatestPopupWindow().isShowing());
        takePhoto(meeting, info.findViewById(R.id.iv_nogo_two), "nogo2.jpg");
        ((EditText) info.findViewById(R.id.et_stop_ev)).setText("井道内有积水");
        click(info, R.id.btn_submit);
        // peekNextStartedActivity leaves the queued Intent in place. The wait is for home being
        // started after the send.
        idleUntil(() -> MainActivityAZ.class.getName().equals(shadowOf(meeting).peekNextStartedActivity().getComponent().getClassName()));
        Map<String, String> sent = server.requests("AppMtg-upMtg").get(0);
        // A stop-work meeting goes out with status "0" and table_id "0", with its project, leader,
        // note and location.
        assertEquals("0", sent.get("status"));
        assertEquals("0", sent.get("table_id"));
        assertEquals("41", sent.get("pid"));
        assertEquals("3", sent.get("tid"));
        assertEquals("井道内有积水", sent.get("nogo_content"));
        assertEquals("121.5,31.2", sent.get("lat_lng"));
        // Two stop-work photos give fields nogo_pic_1 and nogo_pic_2. No third photo means no
        // nogo_pic_3.
        assertNotNull(sent.get("nogo_pic_2"));
        assertEquals(null, sent.get("nogo_pic_3"));
        assertEquals(1, server.table("meetings").size());
    }

    /** A row of a list as its adapter draws it (its listeners act on the screen's data). */
    private static View row(View page, int list, int i) {
        ListView lv = (ListView) page.findViewById(list);
        // Each call builds a new view for that row through the adapter. A view fetched before a
        // change does not show the later state, so tests call row again after each step.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Tab 4: adds a second record row and picks a contract and a construction step for both rows. */
    private static void twoRows(View record) throws Exception {
        // ll_record_add adds a second row to the one the tab starts with. Each row then gets
        // contract choice 0 and construction step 0.
        click(record, R.id.ll_record_add);
        for (int i = 0; i < 2; i++) {
            click(row(record, R.id.lv_jsa, i), R.id.ll_jsa_contract);
            choose(0);
            click(row(record, R.id.lv_jsa, i), R.id.ll_jsa_build);
            // The build-step popup only exists once its steps are ready. Without the wait,
            // getLatestPopupWindow could still return the contract popup, which has no
            // lv_multiple.
            idleUntil(() -> shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_multiple) != null);
            tick(0);
        }
    }

    /** Tab 2: adds a row and finds the person by name through the person search. */
    private void callName(ClassMeetingActivity meeting, int i, String name) throws Exception {
        View call = tab(meeting);
        click(call, R.id.ll_callname_add);
        // Tapping row i's name field starts the person search for a result. The row must already
        // exist, so callName adds it first.
        row(call, R.id.lv_list, i).findViewById(R.id.et_callname_name).performClick();
        Intent search = shadowOf(meeting).getNextStartedActivityForResult().intent;
        PersonSearchActivity person = Robolectric.buildActivity(PersonSearchActivity.class, search).setup().get();
        ((EditText) person.findViewById(R.id.et_person)).setText(name);
        ListView found = (ListView) person.findViewById(R.id.lv_search_person);
        // Typing the name triggers the search. The first person found is picked, and the search's
        // result is passed back to the meeting.
        idleUntil(() -> found.getAdapter() != null);
        found.performItemClick(null, 0, 0);
        shadowOf(meeting).receiveResult(search, Activity.RESULT_OK, shadowOf(person).getResultIntent());
        idle();
    }

    /** Tab 3: "all not applicable" on every group. */
    private static void allNotApplicable(ClassMeetingActivity meeting) {
        View check = tab(meeting);
        // Two groups, as in the question data, which holds three items in two groups. ll_all on a
        // group answers all its items with 3, the not-applicable answer
        // selfCheckTakesAnswersEvidencePhotosAndImprovement checks.
        for (int g = 0; g < 2; g++) {
            row(check, R.id.lv_list, g).findViewById(R.id.ll_all).performClick();
        }
        idle();
    }

    /** The item view k of question group g on the self-check tab. */
    private static View item(View check, int g, int k) {
        // Goes from group row g to the first child of ll_second_layout, then to item k inside its
        // ll_third_layout. Only items of the first sub-group can be reached this way.
        ViewGroup sub = (ViewGroup) ((ViewGroup) row(check, R.id.lv_list, g).findViewById(R.id.ll_second_layout)).getChildAt(0);
        return ((ViewGroup) sub.findViewById(R.id.ll_third_layout)).getChildAt(k);
    }

    /** Ticks rows of the multiple-choice popup on show, then confirms. */
    private static void tick(int... rows) {
        View content = shadowOf(app()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) content.findViewById(R.id.lv_multiple);
        for (int i : rows) {
            // Unlike choose, the click is given a built row view rather than null.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        content.findViewById(R.id.btn_confirm).performClick();
        idle();
    }

    /**
     * Plays back through the host's media player and, as the host's recorder writes no file, puts
     * the given sound at the path the app plays, which it hands back.
     */
    private static String playAndFill(View play, byte[] sound) throws Exception {
        String[] path = new String[1];
        // The provider runs when the player is given its source. It reads the private dataSource
        // field of the DataSource to learn the path, and reports 3000 ms of media so playback can
        // go ahead.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field f = DataSource.class.getDeclaredField("dataSource");
                f.setAccessible(true);
                path[0] = (String) f.get(source);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        play.performClick();
        idle();
        // The file is written only after play, because the path is only known once the player has
        // asked for it. If play never sets a source, path[0] stays null and this throws.
        try (FileOutputStream out = new FileOutputStream(path[0])) {
            out.write(sound);
        }
        return path[0];
    }

    /** Records in the voice popup on show, plays it back and keeps it; hands back its path. */
    private static String recordVoice(byte[] sound) throws Exception {
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        // The first tap starts recording and the second stops it. Play then reveals the file's
        // path, and voice_ok keeps the recording.
        click(pop, R.id.voice_start);
        click(pop, R.id.voice_start);
        String path = playAndFill(pop.findViewById(R.id.voice_play), sound);
        click(pop, R.id.voice_ok);
        return path;
    }

    @Test
    public void rowRecordingThatCannotBeReadIsReportedInsteadOfPlayed() throws Exception {
        ClassMeetingActivity meeting = openMeeting();
        View record = recordTab(meeting);
        click(row(record, R.id.lv_jsa, 0), R.id.tv_voice);
        String path = recordVoice("voice".getBytes());
        // as on a device, a player that was never prepared refuses to start
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // setDataSource on this recording's path now throws IOException. Tapping the row's
        // recording then shows the app's error toast rather than starting a player that was never
        // prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        click(row(record, R.id.lv_jsa, 0), R.id.rl_step_show);
        assertEquals(meeting.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rollCallListsTheUserAndPeopleFoundByName() throws Exception {
        // Person 16 is added with an empty ID number before the meeting opens, so the person
        // search can find him.
        JsonObject noIdc = new JsonObject();
        noIdc.addProperty("Id", "16");
        noIdc.addProperty("Tname", "吴新");
        noIdc.addProperty("Idc", "");
        server.table("people").add(noIdc);
        ClassMeetingActivity meeting = openMeeting();
        pickProject(meeting);
        click(tab(meeting), R.id.btn_next);
        View call = tab(meeting);
        // Row 0 is always the logged-in user, shown with the masked ID number, and has no delete
        // button.
        assertEquals("张三", text(row(call, R.id.lv_list, 0), R.id.et_callname_name));
        assertEquals("3101**********1234", text(row(call, R.id.lv_list, 0), R.id.et_callname_idc));
        assertEquals(View.GONE, row(call, R.id.lv_list, 0).findViewById(R.id.iv_callname_delete).getVisibility());

        callName(meeting, 1, "王小明");
        callName(meeting, 2, "吴新");
        // a person found without an ID number gets it typed in
        ((EditText) row(call, R.id.lv_list, 2).findViewById(R.id.et_callname_idc)).setText("310101199901019999");
        takePhoto(meeting, row(call, R.id.lv_list, 1).findViewById(R.id.iv_callname_camera_one), "wang1.jpg");
        takePhoto(meeting, row(call, R.id.lv_list, 1).findViewById(R.id.iv_callname_camera_two), "wang2.jpg");
        assertEquals(View.VISIBLE, row(call, R.id.lv_list, 1).findViewById(R.id.iv_callname_camera_three).getVisibility());

        // This is the live list behind the roll call, so the deletion below shrinks it from 3 to
        // 2.
        List<JsonCallNameInfo> rows = Data.projectData.getCallNameData().getData();
        assertEquals(3, rows.size());
        assertEquals("1", rows.get(0).getId());
        // the user's own crew is found too
        assertEquals("11", rows.get(1).getId());
        assertEquals("310101199203031111", rows.get(1).getIdc());
        // Row 1 holds the two photos taken for its person. The third camera slot appears once two
        // are taken.
        assertEquals(2, rows.get(1).imagePath.size());
        assertEquals("310101199901019999", rows.get(2).getIdc());

        row(call, R.id.lv_list, 2).findViewById(R.id.iv_callname_delete).performClick();
        assertEquals(2, rows.size());
        click(call, R.id.btn_next);
        // The self-check list replaces the roll call, whose add button is gone.
        assertNotNull(tab(meeting).findViewById(R.id.lv_list));
        assertEquals(null, tab(meeting).findViewById(R.id.ll_callname_add));
    }

    @Test
    public void selfCheckTakesAnswersEvidencePhotosAndImprovement() throws Exception {
        ClassMeetingActivity meeting = openMeeting();
        pickProject(meeting);
        // The tab title tv_zicha jumps straight to self-check without passing the roll call.
        click(meeting.getWindow().getDecorView(), R.id.tv_zicha);
        View check = tab(meeting);
        item(check, 0, 0).findViewById(R.id.ll_eligibility).performClick();
        ((EditText) item(check, 0, 0).findViewById(R.id.et_remark)).setText("帽带已系紧");
        takePhoto(meeting, item(check, 0, 0).findViewById(R.id.iv_camera_one), "helmet.jpg");
        item(check, 0, 1).findViewById(R.id.ll_no_eligibility).performClick();
        // the improvement action stays open once "fail" is drawn again
        assertEquals(View.VISIBLE, item(check, 0, 1).findViewById(R.id.ll_improve_action).getVisibility());
        ((EditText) item(check, 0, 1).findViewById(R.id.et_improve_action)).setText("重新系好安全带");
        row(check, R.id.lv_list, 1).findViewById(R.id.ll_all).performClick();

        List<JsonPatrolQuestionItem> items = Data.projectData.getQuestionList().get(0).Sub.get(0).Item;
        // Pass is stored as answer 1, with the remark as evidence and the photo path. Fail is
        // answer 2, with the improvement action.
        assertEquals(1, items.get(0).answer);
        assertEquals("帽带已系紧", items.get(0).evidence);
        assertEquals(1, items.get(0).imagePath.size());
        assertEquals(2, items.get(1).answer);
        assertEquals("重新系好安全带", items.get(1).improve_action);
        // Tapping all on group 1 answers its items with 3.
        assertEquals(3, Data.projectData.getQuestionList().get(1).Sub.get(0).Item.get(0).answer);
        click(check, R.id.btn_next);
        // btn_next on self-check moves to the record tab, where lv_jsa exists.
        assertNotNull(tab(meeting).findViewById(R.id.lv_jsa));
    }

    @Test
    public void installRecordIsSubmittedWithOneUploadPerItem() throws Exception {
        ClassMeetingActivity meeting = openMeeting();
        pickProject(meeting);
        click(tab(meeting), R.id.btn_next);
        callName(meeting, 1, "周杰");
        View call = tab(meeting);
        takePhoto(meeting, row(call, R.id.lv_list, 0).findViewById(R.id.iv_callname_camera_one), "me.jpg");
        // Both roll-call rows get a photo; a missing one stops the submit.
        takePhoto(meeting, row(call, R.id.lv_list, 1).findViewById(R.id.iv_callname_camera_one), "wang.jpg");
        click(call, R.id.btn_next);
        allNotApplicable(meeting);
        click(tab(meeting), R.id.btn_next);

        View record = tab(meeting);
        // a second row gets its own device's floors and steps, and keeps them when the first row goes
        click(row(record, R.id.lv_jsa, 0), R.id.ll_jsa_contract);
        choose(0);
        click(record, R.id.ll_record_add);
        click(row(record, R.id.lv_jsa, 1), R.id.ll_jsa_contract);
        choose(0);
        // Contract choice 0 on the second row gives FT-002, because DT-001 is taken by row 0. The
        // station text comes from that device.
        assertEquals("2层2站", text(row(record, R.id.lv_jsa, 1), R.id.tv_jsa_station));
        click(row(record, R.id.lv_jsa, 1), R.id.ll_jsa_build);
        idleUntil(() -> shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_multiple) != null);
        tick(0);
        assertEquals("检查扶手带", text(row(record, R.id.lv_jsa, 1), R.id.tv_jsa_build));
        click(row(record, R.id.lv_jsa, 0), R.id.iv_jsa_delete);
        assertEquals("FT-002", text(row(record, R.id.lv_jsa, 0), R.id.tv_jsa_contract));
        assertEquals("2层2站", text(row(record, R.id.lv_jsa, 0), R.id.tv_jsa_station));
        click(row(record, R.id.lv_jsa, 0), R.id.ll_jsa_contract);
        choose(0);
        // After row 0 is deleted, choice 0 offers DT-001 again, with its own station count.
        assertEquals("18层18站", text(row(record, R.id.lv_jsa, 0), R.id.tv_jsa_station));
        click(row(record, R.id.lv_jsa, 0), R.id.ll_jsa_build);
        idleUntil(() -> shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_multiple) != null);
        tick(0, 1);
        // Two ticked steps are shown joined by the list separator.
        assertEquals("检查曳引机、检查门系统", text(row(record, R.id.lv_jsa, 0), R.id.tv_jsa_build));
        ((EditText) row(record, R.id.lv_jsa, 0).findViewById(R.id.et_write)).setText("今日安装导轨");
        click(row(record, R.id.lv_jsa, 0), R.id.tv_voice);
        recordVoice("voice".getBytes());
        // Once a recording is kept, the row shows its playback section.
        assertEquals(View.VISIBLE, row(record, R.id.lv_jsa, 0).findViewById(R.id.ll_step_show).getVisibility());
        takePhoto(meeting, row(record, R.id.lv_jsa, 0).findViewById(R.id.iv_jsa_camera_one), "rail.jpg");

        click(record, R.id.btn_submit);
        idleUntil(meeting::isFinishing);
        Map<String, String> sent = server.requests("AppMtg-upMtg").get(0);
        assertEquals("5", sent.get("table_id"));
        assertEquals("1", sent.get("status"));
        // mid_arr joins the ids of the roll-call people: the user, 1, and the person found, 15.
        // Numbered fields count from 1, row first and then photo, as in pic_2_1.
        assertEquals("1,15", sent.get("mid_arr"));
        assertEquals("周杰", sent.get("name_2"));
        assertNotNull(sent.get("pic_2_1"));
        assertEquals("DT-001", sent.get("no_1"));
        assertEquals("检查曳引机、检查门系统", sent.get("step_1"));
        assertEquals("今日安装导轨", sent.get("content_1"));
        // The recording's bytes are Base64-encoded and compared after trim, so trailing whitespace
        // in the encoded text does not matter.
        assertEquals("dm9pY2U=", sent.get("mp3_1").trim());
        assertNotNull(sent.get("dev_1_img_1"));
        // no_arr lists each device with the codes of the steps chosen for it.
        assertEquals("[{\"No\":\"DT-001\",\"Step\":[\"zj1\",\"zj2\"]}]", sent.get("no_arr"));

        List<Map<String, String>> items = server.requests("AppMtg-upMtged");
        // Self-check answers go out as one AppMtg-upMtged request per item: three items, so three
        // requests. The third carries morder 3 with its question id and answer.
        assertEquals(3, items.size());
        assertEquals("3", items.get(2).get("morder"));
        assertEquals("103", items.get(2).get("q_id_3"));
        assertEquals("3", items.get(2).get("q_answer_3"));
        // template items go out as answers, not as user-added questions
        assertEquals(null, items.get(2).get("q_title_3"));
        Intent home = shadowOf(meeting).getNextStartedActivity();
        assertEquals(MainActivityAZ.class.getName(), home.getComponent().getClassName());
        assertEquals("ok", home.getStringExtra("ok"));
        // A sent meeting leaves no saved drafts behind.
        assertEquals(0, Data.saveDataList.saveDataList.size());
    }

    /** Tab 4 reached as a user does: project picked, the user's roll-call photo taken, every check item n/a. */
    private View recordTab(ClassMeetingActivity meeting) throws Exception {
        pickProject(meeting);
        click(tab(meeting), R.id.btn_next);
        // Only the user's own roll-call photo is taken; the roll call needs a photo for each
        // person before it can be sent.
        takePhoto(meeting, row(tab(meeting), R.id.lv_list, 0).findViewById(R.id.iv_callname_camera_one), "me.jpg");
        click(tab(meeting), R.id.btn_next);
        allNotApplicable(meeting);
        click(tab(meeting), R.id.btn_next);
        return tab(meeting);
    }

    @Test
    public void newRecordRowsKeepTheirOwnPhotoAndText() throws Exception {
        ClassMeetingActivity meeting = openMeeting();
        View record = recordTab(meeting);
        twoRows(record);
        // only the first row has a photo, only the second a text
        takePhoto(meeting, row(record, R.id.lv_jsa, 0).findViewById(R.id.iv_jsa_camera_one), "rail.jpg");
        ((EditText) row(record, R.id.lv_jsa, 1).findViewById(R.id.et_write)).setText("更换导轨");
        click(record, R.id.btn_submit);
        idleUntil(meeting::isFinishing);
        Map<String, String> sent = server.requests("AppMtg-upMtg").get(0);
        assertNotNull(sent.get("dev_1_img_1"));
        // A row without text is still sent, as an empty content field.
        assertEquals("", sent.get("content_1"));
        assertEquals("更换导轨", sent.get("content_2"));
    }

    /** Opens the maintenance meeting and picks its project, team leader and address. */
    private ClassMeetingActivity maintenance() throws Exception {
        ClassMeetingActivity meeting = openMeeting();
        // tv_maintenance switches to the maintenance meeting. Its info tab and question list load
        // again, so the test waits for both.
        click(meeting.getWindow().getDecorView(), R.id.tv_maintenance);
        View info = tab(meeting);
        idleUntil(() -> "华东区".equals(text(info, R.id.tv_wb_area)) && Data.projectData.getQuestionList() != null);
        click(info, R.id.ll_wb_num);
        choose(0);
        click(info, R.id.ll_team_leader);
        choose(0);
        click(info, R.id.ll_wb_build_address);
        pickAddress(meeting, "上海市浦东新区世纪大道100号");
        return meeting;
    }

    /** Taps a maintenance record row, fills the row editor it opens and hands its result back. */
    private EvaluateEditActivity editRow(ClassMeetingActivity meeting, int i, int device) throws Exception {
        ((ListView) tab(meeting).findViewById(R.id.lv_wb_jsa)).performItemClick(null, i, i);
        Intent request = shadowOf(meeting).getNextStartedActivityForResult().intent;
        // The editor receives the tapped row's index as stepPosition, and its result is applied to
        // that row.
        assertEquals(i, request.getIntExtra("stepPosition", -1));
        EvaluateEditActivity edit = Robolectric.buildActivity(EvaluateEditActivity.class, request).setup().get();
        View screen = edit.getWindow().getDecorView();
        click(screen, R.id.ll_device);
        choose(device);
        click(screen, R.id.ll_work_step);
        idleUntil(() -> shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_multiple) != null);
        // Ticks the first work step once its multiple-choice popup is ready.
        tick(0);
        ((EditText) screen.findViewById(R.id.et_task)).setText("月度保养");
        ((EditText) screen.findViewById(R.id.et_step_content)).setText("断电挂牌");
        ((EditText) screen.findViewById(R.id.et_process_content)).setText("曳引机无异响");
        takePhoto(edit, screen.findViewById(R.id.iv_process_one), "machine.jpg");
        click(screen, R.id.btn_safe_voice);
        click(screen, R.id.btn_safe_voice);
        // The first two taps start and stop the safety recording. playAndFill taps the same button
        // a third time to play it and fill its file.
        playAndFill(screen.findViewById(R.id.btn_safe_voice), "safe".getBytes());
        // The title-bar button saves the row, sets the editor's result and finishes it.
        click(screen, R.id.ll_title_right);
        assertTrue(edit.isFinishing());
        shadowOf(meeting).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();
        return edit;
    }

    @Test
    public void maintenanceStopWorkIsSubmittedWithoutTeam() throws Exception {
        ClassMeetingActivity meeting = maintenance();
        View info = tab(meeting);
        assertEquals("世纪大厦", text(info, R.id.tv_wb_num));
        assertEquals("直梯", text(info, R.id.tv_wb_type));
        assertEquals("12", text(info, R.id.tv_wb_fixnum));
        click(info, R.id.ll_wb_status);
        choose(1);
        takePhoto(meeting, info.findViewById(R.id.iv_nogo_one), "stop.jpg");
        ((EditText) info.findViewById(R.id.et_stop_ev)).setText("机房漏水");
        click(info, R.id.btn_submit);
        // The wait is for the server's modMeetings table to hold the sent meeting.
        idleUntil(() -> server.table("modMeetings").size() == 1);
        Map<String, String> sent = server.requests("AppMtg-upModMtg").get(0);
        assertEquals("0", sent.get("status"));
        assertEquals("51", sent.get("pid"));
        // Maintenance sends project 51 and no team-leader id.
        assertEquals(null, sent.get("tid"));
        assertEquals("机房漏水", sent.get("nogo_content"));
        assertNotNull(sent.get("nogo_pic_1"));
    }

    @Test
    public void maintenanceRecordIsEditedPerDeviceAndSubmitted() throws Exception {
        ClassMeetingActivity meeting = maintenance();
        click(tab(meeting), R.id.btn_next);
        View call = tab(meeting);
        assertEquals("张三", text(row(call, R.id.lv_list, 0), R.id.et_callname_name));
        takePhoto(meeting, row(call, R.id.lv_list, 0).findViewById(R.id.iv_callname_camera_one), "me.jpg");
        click(call, R.id.btn_next);
        allNotApplicable(meeting);
        click(tab(meeting), R.id.btn_next);
        // Until it is edited, a row shows a numbered device placeholder, later replaced by the
        // chosen device.
        assertEquals("施工设备 1", text(row(tab(meeting), R.id.lv_wb_jsa, 0), R.id.tv_name));
        editRow(meeting, 0, 0);
        assertEquals("DT-001", text(row(tab(meeting), R.id.lv_wb_jsa, 0), R.id.tv_name));
        // the device taken by a row is no longer offered; a row deleted (long press) leaves no
        // record to be sent and its device is offered again
        click(tab(meeting), R.id.ll_record_add);
        editRow(meeting, 1, 0);
        assertEquals("FT-002", text(row(tab(meeting), R.id.lv_wb_jsa, 1), R.id.tv_name));
        ListView rows = (ListView) tab(meeting).findViewById(R.id.lv_wb_jsa);
        // Calls the long-press listener directly on row 1 and confirms the alert, which deletes
        // the row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(tab(meeting), R.id.ll_record_add);
        editRow(meeting, 1, 0);
        assertEquals("FT-002", text(row(tab(meeting), R.id.lv_wb_jsa, 1), R.id.tv_name));

        click(tab(meeting), R.id.btn_submit);
        idleUntil(meeting::isFinishing);
        Map<String, String> sent = server.requests("AppMtg-upModMtg").get(0);
        // A maintenance record goes out through AppMtg-upModMtg with status "1" and table_id "5".
        assertEquals("1", sent.get("status"));
        assertEquals("5", sent.get("table_id"));
        assertEquals("张三", sent.get("name_1"));
        assertNotNull(sent.get("pic_1_1"));
        assertEquals("DT-001", sent.get("no_1"));
        assertEquals("检查曳引机", sent.get("speed_1"));
        assertEquals("月度保养", sent.get("task_1"));
        // Row fields are named by step number and then task number, as in step_1_task_1_content
        // and step_1_imp_1_img_1.
        assertEquals("断电挂牌", sent.get("step_1_task_1_content"));
        assertEquals("c2FmZQ==", sent.get("step_1_measures_1_mp3").trim());
        assertEquals("曳引机无异响", sent.get("step_1_imp_1_content"));
        assertNotNull(sent.get("step_1_imp_1_img_1"));
        assertEquals("[{\"No\":\"DT-001\",\"Step\":[\"zj1\"]},{\"No\":\"FT-002\",\"Step\":[\"ft1\"]}]", sent.get("no_arr"));
        assertEquals("FT-002", sent.get("no_2"));
        // The deleted row leaves no no_3, so only the two rows now present are sent.
        assertEquals(null, sent.get("no_3"));
        List<Map<String, String>> items = server.requests("AppMtg-upModMtged");
        assertEquals(3, items.size());
        assertEquals("1", items.get(0).get("m_id"));
        assertEquals(null, items.get(2).get("q_title_3"));
        assertEquals("ok", shadowOf(meeting).getNextStartedActivity().getStringExtra("ok"));
    }

    /** The drafts tab of the pending hub, as the app opens it after a draft is saved. */
    private ClassMeetingActivity reopenDraft(int position) throws Exception {
        NoTreatmentActivity hub = Robolectric.buildActivity(NoTreatmentActivity.class,
                new Intent(app(), NoTreatmentActivity.class).putExtra("index", 2)).setup().get();
        idle();
        ListView drafts = null;
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoImproveFragment) {
                // If no NoImproveFragment is found, drafts stays null and the click below throws.
                drafts = (ListView) f.getView().findViewById(R.id.lv_list);
            }
        }
        drafts.performItemClick(null, position, position);
        Intent intent = shadowOf(hub).getNextStartedActivity();
        // The hub passes the draft's list position to the meeting as a string extra.
        assertEquals(String.valueOf(position), intent.getStringExtra("position"));
        ClassMeetingActivity meeting = Robolectric.buildActivity(ClassMeetingActivity.class, intent).setup().get();
        idle();
        return meeting;
    }

    private static JsonSaveDataList savedDrafts() {
        // Drafts are stored as Gson JSON under saveDataList in UserInfo, and parsed into the same
        // type the app writes.
        return new Gson().fromJson(app().getSharedPreferences("UserInfo", 0).getString("saveDataList", ""), JsonSaveDataList.class);
    }

    @Test
    public void installDraftReopensWithItsEditsKept() throws Exception {
        ClassMeetingActivity meeting = openMeeting();
        pickProject(meeting);
        click(tab(meeting), R.id.btn_next);
        callName(meeting, 1, "周杰");
        // The tab title tv_hyjl jumps straight to the record tab.
        click(meeting.getWindow().getDecorView(), R.id.tv_hyjl);
        View record = tab(meeting);
        twoRows(record);
        for (int i = 0; i < 2; i++) {
            ((EditText) row(record, R.id.lv_jsa, i).findViewById(R.id.et_write)).setText("第" + i + "行");
        }
        // btn_conservation saves the meeting as a draft and closes the screen. An installation
        // draft has moduleID 4.
        click(tab(meeting), R.id.btn_conservation);
        assertTrue(meeting.isFinishing());
        assertEquals(4, savedDrafts().saveDataList.get(0).moduleID);

        meeting = reopenDraft(0);
        // A reopened draft hides the meeting-type switch, so the type cannot change.
        assertEquals(View.GONE, meeting.findViewById(R.id.ll_meeting_type).getVisibility());
        assertEquals("浦东花园", text(tab(meeting), R.id.tv_project_name));
        click(tab(meeting), R.id.btn_next);
        assertEquals("周杰", text(row(tab(meeting), R.id.lv_list, 1), R.id.et_callname_name));
        callName(meeting, 2, "吴刚");
        for (int i = 0; i < 3; i++) {
            takePhoto(meeting, row(tab(meeting), R.id.lv_list, i).findViewById(R.id.iv_callname_camera_one), i + ".jpg");
        }
        click(tab(meeting), R.id.btn_next);
        allNotApplicable(meeting);
        // opening the record tab keeps the roll call just edited
        click(meeting.getWindow().getDecorView(), R.id.tv_hyjl);
        assertEquals("DT-001", text(row(tab(meeting), R.id.lv_jsa, 0), R.id.tv_jsa_contract));
        click(tab(meeting), R.id.btn_conservation);
        // Saving a reopened draft opens the pending hub, and the draft is replaced rather than
        // added: one draft, which now holds the third person and row 0's device.
        assertEquals(NoTreatmentActivity.class.getName(), shadowOf(meeting).getNextStartedActivity().getComponent().getClassName());
        JsonSaveDataList drafts = savedDrafts();
        assertEquals(1, drafts.saveDataList.size());
        assertEquals("吴刚", drafts.saveDataList.get(0).getProjectData().getCallNameData().getData().get(2).getName());
        assertEquals("DT-001", drafts.saveDataList.get(0).getProjectData().getData().getJsaInfo().get(0).getDeviceId());

        // the two-row draft sent with its first row's text changed keeps each row's own values
        meeting = reopenDraft(0);
        click(meeting.getWindow().getDecorView(), R.id.tv_hyjl);
        ((EditText) row(tab(meeting), R.id.lv_jsa, 0).findViewById(R.id.et_write)).setText("更换导轨");
        click(tab(meeting), R.id.btn_submit);
        idleUntil(meeting::isFinishing);
        Map<String, String> sent = server.requests("AppMtg-upMtg").get(0);
        assertEquals("更换导轨", sent.get("content_1"));
        // Row 2 keeps its own text and device even though only row 1 was edited.
        assertEquals("第1行", sent.get("content_2"));
        assertEquals("FT-002", sent.get("no_2"));
    }

    @Test
    public void maintenanceDraftReopensAndTakesNewRows() throws Exception {
        ClassMeetingActivity meeting = maintenance();
        click(meeting.getWindow().getDecorView(), R.id.tv_hyjl);
        editRow(meeting, 0, 0);
        click(tab(meeting), R.id.btn_conservation);
        // A maintenance draft has moduleID 7.
        assertEquals(7, savedDrafts().saveDataList.get(0).moduleID);

        meeting = reopenDraft(0);
        assertEquals("世纪大厦", text(tab(meeting), R.id.tv_wb_num));
        click(meeting.getWindow().getDecorView(), R.id.tv_hyjl);
        View record = tab(meeting);
        assertEquals("DT-001", text(row(record, R.id.lv_wb_jsa, 0), R.id.tv_name));
        click(record, R.id.ll_record_add);
        // a row added to a reopened draft can be edited
        editRow(meeting, 1, 0);
        assertEquals("FT-002", text(row(record, R.id.lv_wb_jsa, 1), R.id.tv_name));
        click(record, R.id.btn_conservation);
        ArrayList<JsonWBRecordinfo> rows = savedDrafts().saveDataList.get(0).getProjectData().getWbData().getData().getRecordList();
        assertEquals(2, rows.size());
        // The row added after reopening is saved with the station of its device.
        assertEquals("2层2站", rows.get(1).getStation());
    }

    @Test
    public void incompleteMeetingsAreNotSent() throws Exception {
        ClassMeetingActivity meeting = openMeeting();
        View info = tab(meeting);
        idleUntil(() -> "华东区".equals(text(info, R.id.tv_project_area)));
        click(info, R.id.btn_next);
        // Next without a project is refused with a toast.
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
        pickProject(meeting);
        click(info, R.id.ll_project_state);
        choose(1);
        click(info, R.id.btn_submit);
        // A stop without a photo or note is refused on submit.
        assertEquals("请上传停工照片或填写说明", ShadowToast.getTextOfLatestToast());

        click(info, R.id.ll_project_state);
        choose(0);
        click(info, R.id.btn_next);
        // With work state chosen again, the test passes through roll call and self-check without
        // answering anything.
        click(tab(meeting), R.id.btn_next);
        click(tab(meeting), R.id.btn_next);
        // the roll call's photos are missing
        click(tab(meeting), R.id.btn_submit);
        assertEquals("请上传人员照片", ShadowToast.getTextOfLatestToast());
        takePhoto(meeting, row(meeting.findViewById(R.id.fl_text), R.id.lv_list, 0).findViewById(R.id.iv_callname_camera_one), "me.jpg");
        click(tab(meeting), R.id.btn_submit);
        // With the roll-call photo added, submit is still refused for the empty self-check and
        // record. No meeting request is ever sent.
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("AppMtg-upMtg").size());
    }
}
