/*
 * Robolectric tests for the me tab of MainActivityAZ and for each screen it opens, run against the
 * test server held in the inherited `server` field. Tests seed the server's tables before a screen
 * loads and then assert on the requests it recorded. meTab logs a user in before the home activity
 * is created, because the tab reads that login when it starts. open and started follow the Intent
 * the tapping screen queued and build the target activity from that same Intent, so the target
 * receives every extra the sender put in it. Network replies arrive asynchronously, so checks wait
 * through idleUntil instead of asserting right after a tap.
 */
package com.example.xunda;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.xunda.activity.AddPersonActivity;
import com.example.xunda.activity.DeletePhotoActivity;
import com.example.xunda.activity.HelpActivity;
import com.example.xunda.activity.InspectRecordActivity;
import com.example.xunda.activity.LoginActivity;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.MyNewsActivity;
import com.example.xunda.activity.NoticeDetailsActivity;
import com.example.xunda.activity.PersonalCenterActivity;
import com.example.xunda.activity.SafeNoticeActivity;
import com.example.xunda.activity.SafeProposalActivity;
import com.example.xunda.activity.SelectPhotoActivity;
import com.example.xunda.activity.SettingsLanguageActivity;
import com.example.xunda.activity.TeamLeaderActivity;
import com.example.xunda.activity.ThreeLevelsActivity;
import com.example.xunda.activity.TrainActivity;
import com.example.xunda.activity.TrainingActivity;
import com.example.xunda.activity.VersionInfoActivity;
import com.example.xunda.activity.VideoActivity;
import com.example.xunda.activity.WebViewActivity;
import com.example.xunda.adapter.TeamLeaderAdapter;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.TakePictureManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab and what it opens: profile, language, version, pages, notices, proposal, team, training, album, push. */
public class MeTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The "UserInfo" preference file. Tests read it to see what a screen stored: Language after a
     * language switch, pwd after logout, regId after a push registration.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    private MainActivityAZ meTab(String uTy) {
        // The login must happen before setupActivity, so the home screen is created with this
        // user. Type "1" shows the team row and type "2" hides it, as
        // teamRowAndTrainingBadgeFollowTheUser checks.
        loggedIn(uTy);
        MainActivityAZ main = Robolectric.setupActivity(MainActivityAZ.class);
        main.findViewById(R.id.tv_tab_my).performClick();
        // Runs the work posted by the tab switch, so the tab's views are filled and its requests
        // have started before callers look anything up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a view and starts the screen it asks for, with the Intent it built. */
    private static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        return started(from, screen);
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        // The shadow returns queued start Intents oldest first and removes each one it returns.
        // Two opens from the same screen therefore each get their own Intent, and a tap that
        // started nothing leaves null here, which fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the recorded Intent, instead of a fresh one, hands the new screen the
        // sender's extras. setup runs create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String url(Activity a, int id) {
        // Null until the WebView has been asked to load something.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView listOf(Activity a) {
        // The view with id lv_list is a container whose second child (index 1) is the ListView
        // holding the rows. pullUp sends its touch events to the container, not to this child.
        return (ListView) ((ViewGroup) a.findViewById(R.id.lv_list)).getChildAt(1);
    }

    private static int count(ListView list) {
        // Returns -1 while no adapter is set, so an idleUntil comparison with a row count stays
        // false before the first reply instead of throwing.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Scrolls to the end of the list, drags up past it and lets go, as a user loads the next page. */
    private static void pullUp(Activity a) {
        ListView list = listOf(a);
        // Selecting the last row puts the list at its end. The upward drag below only counts as a
        // request for the next page from there.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Gives the selection 100 ms of looper time to lay out before the gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View pull = a.findViewById(R.id.lv_list);
        // All four events share one timestamp. The finger goes down at y=400, moves to 300 and
        // then to 100, and lifts at 100: a 300-pixel drag upward.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    private static JsonObject record(JsonArray table, String field, String value) {
        // Linear scan that returns the first object whose field equals value, or null if none
        // matches. An element without the field makes get return null, so getAsString throws.
        for (JsonElement e : table) {
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void personalCenterShowsTheUser() {
        // Profile of user type "1". The ID number is shown masked, with only its first four and
        // last four digits kept.
        PersonalCenterActivity center = open(meTab("1"), R.id.rl_my_center, PersonalCenterActivity.class);
        assertEquals("张三", text(center, R.id.tv_name));
        assertEquals("示例安装一分公司", text(center, R.id.tv_company));
        assertEquals("3101**********1234", text(center, R.id.tv_idc));
    }

    @Test
    public void languageSwitchReopensHomeInEnglish() {
        SettingsLanguageActivity settings = open(meTab("1"), R.id.rl_settings, SettingsLanguageActivity.class);
        // Tapping English stores "english" under Language, finishes the settings screen and starts
        // MainActivityAZ again, which the next lines follow.
        settings.findViewById(R.id.rl_english).performClick();
        assertEquals("english", prefs().getString("Language", ""));
        assertTrue(settings.isFinishing());
        MainActivityAZ home = started(settings, MainActivityAZ.class);
        GridView grid = (GridView) home.findViewById(R.id.gv_home);
        // The first home tile is built directly through the grid's adapter, so its label is read
        // without waiting for the grid to lay out.
        assertEquals("Safety Inspection", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.home_tv)).getText().toString());
        assertEquals("Me", text(home, R.id.tv_tab_my));
    }

    @Test
    public void newerServerVersionOffersTheDownload() throws Exception {
        MainActivityAZ main = meTab("1");
        View download = main.findViewById(R.id.rl_download);
        // The download row only appears once the AppComm-update reply reports a newer version, so
        // the test waits for it. The request carries ty "2".
        idleUntil(() -> download.getVisibility() == View.VISIBLE);
        assertEquals("2", server.requests("AppComm-update").get(0).get("ty"));
        download.performClick();
        // Confirming the download dialog hands the APK URL to an outside viewer through
        // ACTION_VIEW.
        confirm();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app/app-release.apk", view.getDataString());
    }

    @Test
    public void teamRowAndTrainingBadgeFollowTheUser() throws Exception {
        MainActivityAZ leader = meTab("1");
        TextView badge = (TextView) leader.findViewById(R.id.tv_listitem_tv2);
        // For the leader, the badge text comes from the AppMember-getMyTeachCount reply. Waiting
        // for "2" confirms that request was both sent and answered.
        idleUntil(() -> "2".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, leader.findViewById(R.id.tv_listitem_re2).getVisibility());
        assertEquals(View.VISIBLE, leader.findViewById(R.id.rl_team).getVisibility());

        MainActivityAZ worker = meTab("2");
        // The worker's second AppComm-update request shows that its tab has loaded. Afterwards the
        // teach count has still been asked for only once, by the leader.
        idleUntil(() -> server.requests("AppComm-update").size() == 2);
        assertEquals(View.GONE, worker.findViewById(R.id.rl_team).getVisibility());
        assertEquals(1, server.requests("AppMember-getMyTeachCount").size());
    }

    @Test
    public void versionHelpAndAgreementPages() {
        MainActivityAZ main = meTab("1");
        // All three pages open from the same main screen, which stays alive. Each open consumes
        // only the Intent its own tap queued.
        assertEquals("版本 1.0", text(open(main, R.id.rl_version, VersionInfoActivity.class), R.id.tv_version));
        // The help page URL carries lang=cn for the default Chinese setting.
        assertTrue(url(open(main, R.id.rl_help, HelpActivity.class), R.id.wv_web).startsWith(server.uri() + "AppComm-help?lang=cn"));
        WebViewActivity agreement = open(main, R.id.tv_register, WebViewActivity.class);
        assertEquals("服务协议", text(agreement, R.id.tv_title_name));
        assertTrue(url(agreement, R.id.wv_web).startsWith(server.uri() + "AppComm-agreement?"));
        WebViewActivity privacy = open(main, R.id.tv_privacy, WebViewActivity.class);
        assertEquals("隐私政策", text(privacy, R.id.tv_title_name));
        assertTrue(url(privacy, R.id.wv_web).startsWith(server.uri() + "AppComm-privacy?"));
    }

    @Test
    public void clearCacheThenLogOut() throws Exception {
        MainActivityAZ main = meTab("1");
        // Puts a file in the webviewCache folder of the app's cache directory, so the test can
        // check that clearing removes it.
        File cached = new File(main.getCacheDir(), "webviewCache/page.html");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        main.findViewById(R.id.btn_clear).performClick();
        idleUntil(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
        // Clearing the cache also sends AppComm-updateMyRole for user 1.
        assertEquals("1", server.requests("AppComm-updateMyRole").get(0).get("u_id"));

        main.findViewById(R.id.btn_out).performClick();
        // Logout removes the saved password, finishes the main screen and starts LoginActivity.
        assertNull(prefs().getString("pwd", null));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The notices screen opened from the me tab, with 25 notices on the server. */
    private SafeNoticeActivity notices() throws Exception {
        // Ids 4 to 25 make 22 notices. Together with the three the server already holds, that is
        // 25, so the first page has 20 rows and the second has 5. The table must be filled before
        // meTab, so the first list request sees every row.
        for (int i = 4; i <= 25; i++) {
            JsonObject n = new JsonObject();
            n.addProperty("Id", String.valueOf(i));
            n.addProperty("Title", "班组周例会通知 " + i);
            n.addProperty("Html5", "AppMember-noticeInfo?id=" + i);
            server.table("notices").add(n);
        }
        return open(meTab("1"), R.id.rl_safe_notice, SafeNoticeActivity.class);
    }

    @Test
    public void noticesPageSearchAndOpen() throws Exception {
        SafeNoticeActivity notices = notices();
        // Page one holds 20 rows. The pull asks for page "2", whose 5 rows are appended for 25 in
        // all.
        idleUntil(() -> count(listOf(notices)) == 20);
        pullUp(notices);
        idleUntil(() -> count(listOf(notices)) == 25);
        assertEquals("2", server.requests("AppMember-getNoticeList").get(1).get("page"));

        ((EditText) notices.findViewById(R.id.et_search)).setText("防暑");
        // The search matches a single notice. Its row, id 3, opens the details screen, which loads
        // that notice's Html5 path on the server.
        idleUntil(() -> count(listOf(notices)) == 1);
        listOf(notices).getAdapter().getView(0, null, listOf(notices)).performClick();
        NoticeDetailsActivity detail = started(notices, NoticeDetailsActivity.class);
        assertEquals(server.uri() + "AppMember-noticeInfo?id=3", url(detail, R.id.wv_notice_deatil));
    }

    @Test
    public void searchRepliedAfterALoadMoreStillReplacesTheList() throws Exception {
        SafeNoticeActivity notices = notices();
        idleUntil(() -> count(listOf(notices)) == 20);
        // the server answers only once the search and the next page have both been asked for
        synchronized (server) {
            ((EditText) notices.findViewById(R.id.et_search)).setText("通知");
            pullUp(notices);
            // While the test holds the server's lock, it waits until three list requests exist:
            // the first page, the search and the next page. Only then does it let any reply
            // through.
            idleUntil(() -> server.requests("AppMember-getNoticeList").size() == 3);
        }
        // After both replies, every row must contain the searched word and at least 20 rows must
        // be shown. The search result has to replace the list, not be appended to or replaced by
        // the later page.
        idleUntil(() -> {
            for (int i = 0; i < count(listOf(notices)); i++) {
                View row = listOf(notices).getAdapter().getView(i, null, listOf(notices));
                if (!((TextView) row.findViewById(R.id.tv_title)).getText().toString().contains("通知")) {
                    return false;
                }
            }
            return count(listOf(notices)) >= 20;
        });
    }

    /** The request Glide was given for an image view (what it shows). */
    private static Object glideModel(ImageView view) throws Exception {
        // The ImageView's tag holds the Glide request. Its private field model is the Uri or path
        // the view was asked to show. getDeclaredField only searches the request's own class.
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** Taps a photo slot, chooses camera (0) or album (1) and hands back a picture: the album screen picks it among the kept photos. */
    private static void pick(SafeProposalActivity screen, int slot, int way, String name) throws Exception {
        // Camera pictures go in the cache directory. Album pictures go in the folder
        // TakePictureManager.generateFile names, which is where the album screen looks. Each
        // file's bytes are its name, so the uploads of different pictures differ.
        File photo = new File(way == 0 ? screen.getCacheDir() : new File(TakePictureManager.generateFile(app())), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(name.getBytes());
        }
        screen.findViewById(slot).performClick();
        ListView choice = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_choice);
        // Row `way` of the chooser popup: 0 for camera, 1 for album.
        choice.performItemClick(null, way, way);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        if (way == 0) {
            // The camera is answered with the file's Uri as result data.
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        } else {
            assertEquals(SelectPhotoActivity.class.getName(), request.getComponent().getClassName());
            SelectPhotoActivity album = Robolectric.buildActivity(SelectPhotoActivity.class, request).setup().get();
            GridView grid = (GridView) album.findViewById(R.id.gv_photo);
            // The album fills its list asynchronously, so the test waits until the new file is in
            // it before looking up its grid position.
            idleUntil(() -> album.selectPhotoAdapter.list.contains(photo.getPath()));
            int i = album.selectPhotoAdapter.list.indexOf(photo.getPath());
            grid.performItemClick(null, i, i);
            album.findViewById(R.id.btn_confirm).performClick();
            // The album's own result code and Intent are passed back to the proposal screen
            // unchanged.
            shadowOf(screen).receiveResult(request, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        }
        // One second of looper time lets the screen finish handling the picture before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void proposalSendsTextAndPhotosAndRefusesAnEmptyText() throws Exception {
        // Granting these permissions up front keeps the camera and album picks from stopping at a
        // permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SafeProposalActivity screen = open(meTab("1"), R.id.rl_safe_proposal, SafeProposalActivity.class);
        screen.findViewById(R.id.btn_ok).performClick();
        // The empty text is refused with a toast before any request is made.
        assertEquals("请填写建议内容", ShadowToast.getTextOfLatestToast());

        ImageView one = (ImageView) screen.findViewById(R.id.iv_camera_one);
        ImageView two = (ImageView) screen.findViewById(R.id.iv_camera_two);
        ImageView three = (ImageView) screen.findViewById(R.id.iv_camera_three);
        pick(screen, R.id.iv_camera_one, 0, "first.jpg");
        pick(screen, R.id.iv_camera_two, 1, "second.jpg");
        // With two photos taken, the third slot becomes visible for the next one.
        assertEquals(View.VISIBLE, three.getVisibility());
        Uri second = (Uri) glideModel(two);
        // Slot two shows the album file through its file Uri.
        assertEquals(Uri.fromFile(new File(TakePictureManager.generateFile(app()), "second.jpg")), second);

        // deleting the first photo moves the second into slot one
        one.performClick();
        // Confirms the deletion of the photo in slot one.
        confirm();
        assertEquals(second, glideModel(one));
        assertEquals(View.VISIBLE, two.getVisibility());
        assertEquals(View.GONE, three.getVisibility());

        ((EditText) screen.findViewById(R.id.et_advice)).setText("楼梯口缺少临边护栏");
        screen.findViewById(R.id.btn_ok).performClick();
        idleUntil(screen::isFinishing);
        Map<String, String> msg = server.requests("AppMember-leaveSafeMsg").get(0);
        assertEquals("楼梯口缺少临边护栏", msg.get("content"));
        // img1 is the Base64 text of the second picture's bytes, now in slot one. No img2 is sent
        // because only one photo is left.
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(new File(second.getPath()).toPath())), msg.get("img1"));
        assertFalse(msg.containsKey("img2"));
    }

    @Test
    public void proposalSentAgainAfterAFailureLeavesOutADeletedPhoto() throws Exception {
        // Both picks use the album, so the camera permission is not needed here.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SafeProposalActivity screen = open(meTab("1"), R.id.rl_safe_proposal, SafeProposalActivity.class);
        pick(screen, R.id.iv_camera_one, 1, "first.jpg");
        pick(screen, R.id.iv_camera_two, 1, "second.jpg");
        ((EditText) screen.findViewById(R.id.et_advice)).setText("脚手架缺少扫地杆");
        // Stopping the server makes the first send fail while the screen stays open with its
        // photos.
        server.stop();
        screen.findViewById(R.id.btn_ok).performClick();
        // Waits until the failed send has finished loading before the photo is deleted.
        idleUntil(AppTest::loaded);
        screen.findViewById(R.id.iv_camera_two).performClick();
        confirm();
        // A new server is started, and Common.apiUri points the app at it so the second send
        // reaches the server the assertions read.
        server = StandInServer.start(null);
        Common.apiUri = server.uri();
        screen.findViewById(R.id.btn_ok).performClick();
        idleUntil(screen::isFinishing);
        // The resend leaves out the deleted second photo.
        assertFalse(server.requests("AppMember-leaveSafeMsg").get(0).containsKey("img2"));
    }

    @Test
    public void teamLeaderApprovesAndAddsPeople() throws Exception {
        TeamLeaderActivity team = open(meTab("1"), R.id.rl_team, TeamLeaderActivity.class);
        ListView list = (ListView) team.findViewById(R.id.lv_list);
        // The team list starts with two rows. ll_approve then swaps in a TeamLeaderAdapter holding
        // the two people waiting for approval.
        idleUntil(() -> count(list) == 2);
        team.findViewById(R.id.ll_approve).performClick();
        idleUntil(() -> list.getAdapter() instanceof TeamLeaderAdapter);
        assertEquals(2, count(list));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_agree).performClick();
        idleUntil(() -> count(list) == 1);
        // Agreeing with the first row sets person 13's State to "1" on the server and removes the
        // row. Refusing the next row sets person 14's State to "2".
        assertEquals("1", record(server.table("people"), "Id", "13").get("State").getAsString());
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_refuse).performClick();
        idleUntil(() -> count(list) == 0);
        assertEquals("2", record(server.table("people"), "Id", "14").get("State").getAsString());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        AddPersonActivity add = open(team, R.id.tv_title_right, AddPersonActivity.class);
        ListView found = (ListView) add.findViewById(R.id.lv_search_person);
        ((EditText) add.findViewById(R.id.et_person)).setText("吴");
        // The name search for this character finds exactly one person. Tapping him sends
        // AppMember-addPeople with tid 16 and closes the screen.
        idleUntil(() -> count(found) == 1);
        found.performItemClick(null, 0, 0);
        idleUntil(add::isFinishing);
        assertEquals("申请已发出，等待对方同意", ShadowToast.getTextOfLatestToast());
        assertEquals("16", server.requests("AppMember-addPeople").get(0).get("tid"));
        // not a direct report: he waits on the approvals tab
        TeamLeaderActivity again = open(meTab("1"), R.id.rl_team, TeamLeaderActivity.class);
        again.findViewById(R.id.ll_approve).performClick();
        ListView waiting = (ListView) again.findViewById(R.id.lv_list);
        idleUntil(() -> waiting.getAdapter() instanceof TeamLeaderAdapter && count(waiting) == 1);
        assertEquals("吴刚", ((TextView) waiting.getAdapter().getView(0, null, waiting).findViewById(R.id.tv_person)).getText().toString());
    }

    @Test
    public void myTrainingPageLinksToThreeLevelEducation() throws Exception {
        TrainActivity train = open(meTab("1"), R.id.rl_my_train, TrainActivity.class);
        WebView web = (WebView) train.findViewById(R.id.wv_train);
        // The training page loads asynchronously. Its URL carries the user's full ID number and
        // name, not the masked one.
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(server.uri() + "AppSelect-aqtitude_query2?lang=cn&idc=310101199001011234&name=张三&type=android", shadowOf(web).getLastLoadedUrl());

        Object home = shadowOf(web).getJavascriptInterface("home");
        // Calls the page's JavaScript interface "home" by reflection, as the page's script would.
        // Its myedu method starts ThreeLevelsActivity.
        home.getClass().getMethod("myedu").invoke(home);
        ThreeLevelsActivity levels = started(train, ThreeLevelsActivity.class);
        assertEquals(server.uri() + "AppSelect-myedu?lang=cn&u_id=1&pwd=e10adc3949ba59abbe56e057f20f883e", url(levels, R.id.wv_web));
    }

    @Test
    public void trainingMaterialsPageAndOpenByType() throws Exception {
        // Twenty added materials, all with Ty 2. With the two already on the server, that makes
        // 22: a first page of 20 and a second of 2.
        for (int i = 3; i <= 22; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("Title", "安全手册 " + i);
            t.addProperty("Training", "files/train/" + i + ".pdf");
            t.addProperty("Ty", 2);
            server.table("trains").add(t);
        }
        TrainingActivity training = open(meTab("1"), R.id.rl_train, TrainingActivity.class);
        idleUntil(() -> count(listOf(training)) == 20);
        pullUp(training);
        idleUntil(() -> count(listOf(training)) == 22);

        // The first row, the server's install video, opens VideoActivity with the file's full
        // server URL.
        listOf(training).performItemClick(null, 0, 0);
        VideoActivity video = started(training, VideoActivity.class);
        assertEquals(server.uri() + "files/train/install.mp4", shadowOf((VideoView) video.findViewById(R.id.vv_video)).getVideoURIString());
        // The second row, a PDF, is handed to an outside viewer through ACTION_VIEW.
        listOf(training).performItemClick(null, 1, 1);
        Intent document = shadowOf(training).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        assertEquals(server.uri() + "files/train/maintain.pdf", document.getDataString());
    }

    @Test
    public void inspectionRecordsAreTheUsersOwn() throws Exception {
        InspectRecordActivity records = open(meTab("1"), R.id.rl_my_record, InspectRecordActivity.class);
        // The records page URL carries the user's id and password parameters.
        assertEquals(server.uri() + "AppSelect-myInspect?lang=cn&u_id=1&pwd=e10adc3949ba59abbe56e057f20f883e", url(records, R.id.wv_web));
    }

    @Test
    public void albumPicksPreviewsAndDeletesPhotos() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(TakePictureManager.generateFile(app()));
        File older = new File(dir, "IMG_1.jpg");
        File newer = new File(dir, "IMG_2.jpg");
        Files.write(older.toPath(), new byte[]{1});
        Files.write(newer.toPath(), new byte[]{2});
        // Sets the older file's timestamp a minute before the newer one's, so the two have a fixed
        // order.
        older.setLastModified(newer.lastModified() - 60000);

        SelectPhotoActivity select = Robolectric.setupActivity(SelectPhotoActivity.class);
        GridView grid = (GridView) select.findViewById(R.id.gv_photo);
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        // The picker lists the newest file first, so position 1 is the older file.
        assertEquals(newer.getPath(), grid.getAdapter().getItem(0));
        grid.performItemClick(null, 1, 1);
        select.findViewById(R.id.btn_review).performClick();
        // Preview and confirm both hand on the picked path, under preview_path and under data.
        assertEquals(older.getPath(), shadowOf(select).getNextStartedActivity().getStringExtra("preview_path"));
        select.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(older.getPath(), shadowOf(select).getResultIntent().getStringExtra("data"));

        select.findViewById(R.id.tv_title_right).performClick();
        DeletePhotoActivity delete = started(select, DeletePhotoActivity.class);
        GridView photos = (GridView) delete.findViewById(R.id.gv_photo);
        // On the delete screen, position 0 is the older file, as the assertions after the deletion
        // show.
        photos.performItemClick(null, 0, 0);
        delete.findViewById(R.id.btn_delete_confirm).performClick();
        confirm();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, ((GridView) delete.findViewById(R.id.gv_photo)).getAdapter().getCount());
    }

    @Test
    public void pushKeepsTheRegistrationAndShowsAnOpenedMessage() throws Exception {
        // The push library's registration broadcast. The app keeps its id under regId in UserInfo.
        app().sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "reg-42"));
        idleUntil(() -> "reg-42".equals(prefs().getString("regId", null)));

        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "停电通知")
                .putExtra("cn.jpush.android.ALERT", "明日8点至12点工地停电检修"));
        shadowOf(Looper.getMainLooper()).idle();
        // Opening a notification starts two screens from the application context. The first is the
        // message screen; it needs FLAG_ACTIVITY_NEW_TASK because it is started outside an
        // activity. The second is home, with extra news "1".
        Intent news = shadowOf(app()).getNextStartedActivity();
        assertTrue((news.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivityAZ.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("news"));
        // The message screen is built from the first Intent and shows the notification's title and
        // text.
        MyNewsActivity message = Robolectric.buildActivity(MyNewsActivity.class, news).setup().get();
        assertEquals("停电通知", text(message, R.id.tv_news_title));
        assertEquals("明日8点至12点工地停电检修", text(message, R.id.tv_news_content));
    }
}
