/*
 * Robolectric tests drive the start notice, login, forgotten-password and home screens against the
 * inherited fake server. They check what each screen saves in the "UserInfo" preferences and which
 * screen it starts next. idleUntil waits for background replies before any assertion runs.
 * loggedIn seeds a stored user, and server exposes the recorded requests and tables.
 */
package com.example.xunda;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.xunda.activity.FindPasswordActivity;
import com.example.xunda.activity.LoginActivity;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.StartActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start notice, login, forgotten password and the home grid. */
public class StartTest extends AppTest {

    /**
     * The same preferences file the screens write, so a test can read what they saved or seed
     * state before launching one.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /** The login the start notice opened and its forgotten-password page show the chosen language. */
    private static void loginIn(StartActivity start, String login, String code) {
        // The login page is built from the exact Intent the notice started, so whatever that
        // Intent carries reaches the page. The page's button text and the code button on its
        // forgotten-password page then show which language arrived.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(login, ((TextView) page.findViewById(R.id.btn_login)).getText().toString());
        page.findViewById(R.id.tv_forget_pwd).performClick();
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(code, ((TextView) find.findViewById(R.id.tv_yzm)).getText().toString());
    }

    @Test
    public void startNoticeInBothLanguagesLeadsToLoginOrHome() {
        // On a first run no language is stored yet, so the notice shows the Chinese panel and
        // saves "chinese".
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        assertEquals("chinese", prefs().getString("Language", ""));
        assertEquals(View.VISIBLE, start.findViewById(R.id.rl_chinese).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.rl_english).getVisibility());
        // With no stored user, OK finishes the notice and opens login rather than home.
        start.findViewById(R.id.btn_ok).performClick();
        assertTrue(start.isFinishing());
        loginIn(start, "登录", "获取验证码");

        // A stored user of type "1" with English chosen makes OK on the English panel go straight
        // to home.
        loggedIn("1");
        prefs().edit().putString("Language", "english").apply();
        start = Robolectric.setupActivity(StartActivity.class);
        assertEquals(View.VISIBLE, start.findViewById(R.id.ll_warning_english).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.ll_warning_chinese).getVisibility());
        start.findViewById(R.id.btn_ok_en).performClick();
        assertEquals(MainActivityAZ.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        start = Robolectric.setupActivity(StartActivity.class);
        // The English exit button only finishes the notice and starts no screen.
        start.findViewById(R.id.btn_out_en).performClick();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());

        // With the stored password removed, the notice no longer counts as logged in, so OK leads
        // to an English login page.
        prefs().edit().remove("pwd").apply();
        start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.btn_ok_en).performClick();
        loginIn(start, "Log in", "Get code");
    }

    @Test
    public void loginOpensHomeAndKeepsTheUser() throws Exception {
        // The login reply arrives off the main thread; the page finishing is the sign that it
        // succeeded and saved the user.
        final LoginActivity login = login("zhangsan", "123456");
        idleUntil(() -> login.isFinishing());
        assertEquals(MainActivityAZ.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", prefs().getString("u_id", ""));
        assertEquals("1", prefs().getString("u_ty", ""));
        assertTrue(prefs().getString("staffInfo", "").contains("张三"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsSendNothing() throws Exception {
        final LoginActivity login = login("zhangsan", "bad");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());

        // An empty user name or password is refused before sending, so only the first attempt
        // reached the server and the count stays 1.
        login("", "123456");
        login("zhangsan", "");
        assertEquals(1, server.requests("AppMember-login").size());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCode() throws Exception {
        final FindPasswordActivity find = Robolectric.setupActivity(FindPasswordActivity.class);
        ((EditText) find.findViewById(R.id.et_login_user)).setText("13800000002");
        find.findViewById(R.id.tv_yzm).performClick();
        // The code button stops being clickable once the code request is answered, which means the
        // server has stored a code on the user row. Row 1 is read because the number typed above
        // belongs to that row.
        idleUntil(() -> !find.findViewById(R.id.tv_yzm).isClickable());
        JsonObject user = server.table("users").get(1).getAsJsonObject();
        String code = user.get("code").getAsString();

        ((EditText) find.findViewById(R.id.et_login_yzm)).setText(code);
        ((EditText) find.findViewById(R.id.et_new_pwd)).setText("654321");
        ((EditText) find.findViewById(R.id.et_new_pwd_confirm)).setText("654321");
        find.findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> find.isFinishing());
        // After the reset, the row's stored password matches the expected value.
        assertEquals("c33367701511b4f6020ec61ded352059", user.get("Pwd").getAsString());
    }

    /**
     * Counting red-point requests before launch makes the wait end only when this screen's own
     * request has gone out.
     */
    private GridView home(String uTy) throws Exception {
        loggedIn(uTy);
        int before = server.requests("AppMember-getRedPoint").size();
        final MainActivityAZ main = Robolectric.setupActivity(MainActivityAZ.class);
        final GridView grid = (GridView) main.findViewById(R.id.gv_home);
        idleUntil(() -> server.requests("AppMember-getRedPoint").size() > before);
        return grid;
    }

    /**
     * The row view comes from the adapter, so the badge reads as it would be drawn. An empty
     * string means the badge is hidden.
     */
    private static String badge(GridView grid, int position) {
        TextView point = (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_point);
        return point.getVisibility() == View.VISIBLE ? point.getText().toString() : "";
    }

    @Test
    public void homeShowsTheTilesOfEachUserTypeWithTheirBadges() throws Exception {
        GridView grid = home("1");
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("安全检查", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.home_tv)).getText().toString());
        // Badges are filled in after the reply, so the wait comes first. A type "1" user sees 10
        // tiles.
        idleUntil(() -> badge(grid, 3).equals("2"));
        assertEquals("4", badge(grid, 9));
        assertEquals("1", badge(grid, 5));
        assertEquals("", badge(grid, 6));

        GridView grid2 = home("2");
        // A type "2" user gets a 7-tile grid, and its badges sit at other positions.
        assertEquals(7, grid2.getAdapter().getCount());
        idleUntil(() -> badge(grid2, 2).equals("2"));
        assertEquals("1", badge(grid2, 3));
    }
}
