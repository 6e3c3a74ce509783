package com.example.xunda;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Staff evaluation (NGFE) and UE reports: member search, evaluation, details, reports, follow-up and close. */
public class NgfeUeTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Home of the logged-in user of type 1; opens the tile at a grid position (uebg 7, ngfe 8). */
    private <T extends Activity> T tile(int position, Class<T> screen) {
        loggedIn("1");
        MainActivityAZ main = Robolectric.setupActivity(MainActivityAZ.class);
        ((GridView) main.findViewById(R.id.gv_home)).performItemClick(null, position, position);
        return started(main, screen);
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
}
