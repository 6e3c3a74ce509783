/*
 * Robolectric tests drive the pending hub from the home grid through its four pager tabs:
 * follow-up and close counts with their lists, drafts stored as JSON in shared preferences, and
 * the timed exam with its result and retake. Each test opens the hub through hub(), which catches
 * the intent the home screen fired and launches the hub from it, then reaches a tab's fragment
 * view with page(). Server data and the requests the screens sent come from the inherited server
 * object, and idleUntil waits on work that arrives asynchronously. The exam tests share
 * examFromTabIntent, which opens the exam tab and clicks its first row.
 */
package com.example.xunda;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xunda.activity.ApplyAdjustActivity;
import com.example.xunda.activity.CloseInspectActivity;
import com.example.xunda.activity.ExamApproveActivity;
import com.example.xunda.activity.ExamApproveResultActivity;
import com.example.xunda.activity.GetProjectActivity;
import com.example.xunda.activity.ImproveActionActivity;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.NoTreatmentActivity;
import com.example.xunda.adapter.MyFragmentAdapter;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pending hub ("待处理"): follow-up and close counts, saved drafts, exams. */
@Config(qualifiers = "zh")
public class PendingTest extends ScreenTest {

    /** Opens the hub from its home tile, as a logged-in user of type 1. */
    private NoTreatmentActivity hub(int index) throws Exception {
        loggedIn("1");
        MainActivityAZ main = launch(MainActivityAZ.class);
        GridView grid = (GridView) main.findViewById(R.id.gv_home);
        // Under Robolectric the click only records the started intent, so started() picks that
        // intent up and the hub is launched from it with an extra added; index -1 keeps the
        // default tab, while 2 opens the drafts tab directly.
        grid.performItemClick(null, 9, 9);
        Intent intent = started(main, NoTreatmentActivity.class);
        return launch(NoTreatmentActivity.class, intent.putExtra("index", index));
    }

    /**
     * Asks the pager's adapter for the fragment at position i and returns its root view, so the
     * fragment must already be attached when this is called.
     */
    private static View page(NoTreatmentActivity hub, int i) {
        ViewPager pager = (ViewPager) hub.findViewById(R.id.vPager);
        return ((MyFragmentAdapter) pager.getAdapter()).getItem(i).getView();
    }

    @Test
    public void hubShowsItsTabsWithTheirCounts() throws Exception {
        NoTreatmentActivity hub = hub(-1);
        // Both tabs use the same count id, so the page index is what separates close counts (1)
        // from follow-up counts (0).
        idleUntil(() -> text(page(hub, 1), R.id.tv_aqjc_num).equals("1"));
        idleUntil(() -> text(page(hub, 0), R.id.tv_aqjc_num).equals("1") && loaded());
        assertEquals("1", text(page(hub, 0), R.id.tv_ngfe_num));
        assertEquals("1", text(page(hub, 0), R.id.tv_ue_num));
        // Points 1 and 2 are checked at once, but point 4 is only waited for, since it becomes
        // visible later.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.tv_point_1).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.tv_point_2).getVisibility());
        idleUntil(() -> hub.findViewById(R.id.tv_point_4).getVisibility() == View.VISIBLE);

        // follow-up rows of a module, then the close list
        page(hub, 0).findViewById(R.id.rl_aqjc).performClick();
        ImproveActionActivity todo = launch(ImproveActionActivity.class, started(hub, ImproveActionActivity.class));
        ListView todos = (ListView) todo.findViewById(R.id.lv_list);
        idleUntil(() -> todos.getAdapter() != null);
        assertEquals(1, todos.getAdapter().getCount());
        assertEquals("静安中心大厦", text(todos.getAdapter().getView(0, null, todos), R.id.tv_project_content));

        // Clicking this header must move the pager to position 1 before the close tab's row is
        // clicked.
        hub.findViewById(R.id.tv_jcgb).performClick();
        assertEquals(1, ((ViewPager) hub.findViewById(R.id.vPager)).getCurrentItem());
        page(hub, 1).findViewById(R.id.rl_aqjc).performClick();
        CloseInspectActivity close = launch(CloseInspectActivity.class, started(hub, CloseInspectActivity.class));
        ListView closes = (ListView) close.findViewById(R.id.lv_list);
        idleUntil(() -> closes.getAdapter() != null);
        assertEquals("徐汇滨江广场", text(closes.getAdapter().getView(0, null, closes), R.id.tv_project_content));
    }

    /**
     * Builds a saved entry for a module, stamped age milliseconds in the past; both the apply and
     * adjust data get a project name, so every draft row has a name to show.
     */
    private static JsonSaveData draft(int module, long age) {
        JsonSaveData d = new JsonSaveData();
        d.moduleID = module;
        d.time = System.currentTimeMillis() - age;
        d.jsonApplyData.setPro_name("静安中心大厦");
        d.jsonAdjustData.setPro_name("徐汇滨江广场");
        return d;
    }

    @Test
    public void draftsTabListsReopensAndDeletesDrafts() throws Exception {
        JsonSaveDataList saved = new JsonSaveDataList();
        saved.saveDataList = new ArrayList<>();
        saved.saveDataList.add(draft(8, 0));
        // Six days back is 6 × 24 × 3600 × 1000 = 518,400,000 ms; of the three drafts, only two
        // are expected in the list.
        saved.saveDataList.add(draft(1, 6L * 24 * 3600 * 1000));
        saved.saveDataList.add(draft(9, 0));
        // Drafts are written under saveDataList in the UserInfo preferences before the hub opens,
        // so the tab finds them when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("saveDataList", new Gson().toJson(saved)).apply();
        NoTreatmentActivity hub = hub(2);
        assertEquals(2, ((ViewPager) hub.findViewById(R.id.vPager)).getCurrentItem());

        ListView drafts = (ListView) page(hub, 2).findViewById(R.id.lv_list);
        assertEquals(2, drafts.getAdapter().getCount());
        assertEquals("静安中心大厦", text(drafts.getAdapter().getView(0, null, drafts), R.id.tv_name));
        drafts.performItemClick(null, 0, 0);
        // The position extra carries the clicked row index as a string, and rows 0 and 1 open two
        // different screens.
        assertEquals("0", started(hub, GetProjectActivity.class).getStringExtra("position"));
        drafts.performItemClick(null, 1, 1);
        assertEquals("1", started(hub, ApplyAdjustActivity.class).getStringExtra("position"));

        // The listener is called directly; the row count only drops after ok(), so deletion waits
        // for that step.
        drafts.getOnItemLongClickListener().onItemLongClick(drafts, null, 1, 1);
        ok();
        assertEquals(1, drafts.getAdapter().getCount());
        String kept = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
                .getString("saveDataList", "");
        // The stored list, which held three entries, now holds one.
        assertEquals(1, new Gson().fromJson(kept, JsonSaveDataList.class).saveDataList.size());
    }

    /** The exam screen the first row of the hub's exam tab asks for. */
    private Intent examFromTabIntent() throws Exception {
        NoTreatmentActivity hub = hub(-1);
        assertEquals("待考试", text(hub, R.id.tv_dcl));
        hub.findViewById(R.id.tv_dcl).performClick();
        // On the exam tab, lv_list is a container whose second child is the list of exams.
        ListView exams = (ListView) ((ViewGroup) page(hub, 3).findViewById(R.id.lv_list)).getChildAt(1);
        idleUntil(() -> exams.getAdapter() != null && exams.getAdapter().getCount() == 2);
        assertEquals("徐汇滨江广场", text(exams.getAdapter().getView(1, null, exams), R.id.tv_name));
        exams.performItemClick(null, 0, 0);
        return started(hub, ExamApproveActivity.class);
    }

    private ExamApproveActivity examFromTab() throws Exception {
        return launch(ExamApproveActivity.class, examFromTabIntent());
    }

    /**
     * Selects an option by its list position, then presses next to move to the following question.
     */
    private static void answer(ExamApproveActivity exam, int option) {
        ListView options = (ListView) exam.findViewById(R.id.listView);
        options.performItemClick(null, option, option);
        exam.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void examIsAnsweredInTimeSubmittedAndRetaken() throws Exception {
        ExamApproveActivity exam = examFromTab();
        assertEquals("开工考试", text(exam, R.id.tv_title_name));
        // Waits for the first question and for the countdown to be running.
        idleUntil(() -> text(exam, R.id.tv_question).equals("进入底坑前应先做什么？") && text(exam, R.id.tv_time).startsWith("剩余时间 00:29"));
        answer(exam, 1);
        assertEquals("轿顶作业时应使用哪种模式？", text(exam, R.id.tv_question));
        answer(exam, 0);
        answer(exam, 0);
        // ok() follows the third answer, and only then is a submit request waited for.
        ok();
        idleUntil(() -> !server.requests("AppExam-submitPapers").isEmpty());
        Map<String, String> sent = server.requests("AppExam-submitPapers").get(0);
        assertEquals("0", sent.get("pass"));
        // Chosen positions are sent one higher: option 1 becomes Answer 2 and option 0 becomes
        // Answer 1, for Qid 1 to 3 in order.
        assertEquals("[{\"Answer\":2,\"Qid\":1},{\"Answer\":1,\"Qid\":2},{\"Answer\":1,\"Qid\":3}]", sent.get("content"));

        idleUntil(() -> exam.isFinishing());
        ExamApproveResultActivity result = launch(ExamApproveResultActivity.class, started(exam, ExamApproveResultActivity.class));
        // 33% is one right answer of three.
        assertEquals("33%", text(result, R.id.tv_right));
        TextView chosen = (TextView) ((GridView) result.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.tv_abc);
        assertEquals("B", chosen.getText().toString());
        // The cell must be wide enough, after its paddings, to draw the letter B in full.
        assertTrue(chosen.getWidth() - chosen.getTotalPaddingLeft() - chosen.getTotalPaddingRight() >= chosen.getPaint().measureText("B"));
        assertEquals("考试未通过，还有2次机会", text(result, R.id.tv_result));
        assertEquals(View.VISIBLE, result.findViewById(R.id.btn_cancel).getVisibility());
        // Confirm starts the exam again, and the new screen must get the same exam id, "1".
        result.findViewById(R.id.btn_confirm).performClick();
        ExamApproveActivity retake = launch(ExamApproveActivity.class, started(result, ExamApproveActivity.class));
        assertEquals("1", retake.getIntent().getStringExtra("id"));
        assertEquals("开工考试", text(retake, R.id.tv_title_name));
    }

    @Test
    public void examLeftBeforeItsSettingsCameIsNotSubmitted() throws Exception {
        // A Duration of 0 on the first exam set means the exam's time is already up.
        server.table("examSets").get(0).getAsJsonObject().addProperty("Duration", 0);
        Intent exam = examFromTabIntent();
        // the server answers only once the exam screen is left
        synchronized (server) {
            // Holding the server's lock while the screen runs its whole lifecycle keeps any reply
            // from arriving before destroy.
            Robolectric.buildActivity(ExamApproveActivity.class, exam).setup().pause().stop().destroy();
        }
        idleUntil(AppTest::loaded);
        // a timer once started would ask for the submit from its own thread
        Thread.sleep(500);
        // Running the main looper makes any submit posted from another thread happen before the
        // check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests("AppExam-submitPapers").isEmpty());
    }

    @Test
    public void examWhoseTimeIsUpSubmitsItself() throws Exception {
        server.table("examSets").get(0).getAsJsonObject().addProperty("Duration", 0);
        ExamApproveActivity exam = examFromTab();
        // With no time left, a submit is sent without any answer being given, and it is marked as
        // not passed.
        idleUntil(() -> !server.requests("AppExam-submitPapers").isEmpty());
        assertEquals("0", server.requests("AppExam-submitPapers").get(0).get("pass"));
    }
}
