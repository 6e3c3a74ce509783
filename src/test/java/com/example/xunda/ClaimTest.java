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
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.MapViewActivity;
import com.example.xunda.activity.PersonSearchActivity;
import com.example.xunda.activity.ProjectApproveActivity;
import com.example.xunda.activity.WaitInstallActivity;
import com.example.xunda.model.ExamWaitInfo;
import com.example.xunda.model.JsonApplyData;
import com.example.xunda.uitls.Data;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Project claims: the claims hub, the claim steps, approval and claims parked for exams. */
@Config(qualifiers = "zh")
public class ClaimTest extends ScreenTest {

    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void claimsHubShowsSubmittedToApproveAndWaitingTabs() throws Exception {
        loggedIn("1");
        MainActivityAZ main = launch(MainActivityAZ.class);
        idleUntil(() -> !server.requests("AppMember-getRedPoint").isEmpty());
        idleUntil(() -> true);
        ((GridView) main.findViewById(R.id.gv_home)).performItemClick(null, 3, 3);
        ProjectApproveActivity hub = launch(ProjectApproveActivity.class, started(main, ProjectApproveActivity.class));
        assertEquals("我提交的(1)", text(hub, R.id.tv_submit));
        assertEquals("待我审批(2)", text(hub, R.id.tv_approve));
        ListView list = (ListView) hub.findViewById(R.id.lv_list);
        idleUntil(() -> rows(list) == 1);
        assertEquals("静安中心大厦", text(list.getAdapter().getView(0, null, list), R.id.tv_name));
        assertEquals("已驳回", text(list.getAdapter().getView(0, null, list), R.id.tv_status));

        hub.findViewById(R.id.ll_approve).performClick();
        idleUntil(() -> rows(list) == 1 && text(list.getAdapter().getView(0, null, list), R.id.tv_name).equals("徐汇滨江广场"));
        list.performItemClick(null, 0, 0);
        assertEquals("2", started(hub, ApproveProjectActivity.class).getStringExtra("id"));

        hub.findViewById(R.id.ll_wait).performClick();
        idleUntil(() -> rows(list) == 1 && text(list.getAdapter().getView(0, null, list), R.id.tv_percent).equals("100%/80%"));
        list.performItemClick(null, 0, 0);
        assertEquals("5", started(hub, WaitInstallActivity.class).getStringExtra("id"));

        hub.findViewById(R.id.tv_title_right).performClick();
        started(hub, GetProjectActivity.class);
    }

    @Test
    public void stepOnePicksTheSiteAndRefusesNextWhileAFieldIsEmpty() throws Exception {
        loggedIn("1");
        Data.applyData.setWork_arr("111");
        GetProjectActivity site = launch(GetProjectActivity.class);
        assertNull(Data.applyData.getWork_arr());
        site.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());

        site.findViewById(R.id.ll_repair_type).performClick();
        tap(popup(), R.id.lv_choice, 2);
        assertEquals(View.VISIBLE, site.findViewById(R.id.ll_work_type).getVisibility());
        site.findViewById(R.id.ll_work_type).performClick();
        idleUntil(() -> text(site, R.id.tv_work_type).isEmpty() && popup().findViewById(R.id.lv_choice) != null
                && ((ListView) popup().findViewById(R.id.lv_choice)).getCount() == 1);
        tap(popup(), R.id.lv_choice, 0);
        assertEquals("更换钢丝绳", text(site, R.id.tv_work_type));
        assertEquals("21", Data.applyData.getStep_id());

        site.findViewById(R.id.ll_region).performClick();
        idleUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        ok();
        assertEquals("上海静安", text(site, R.id.tv_region));
        site.findViewById(R.id.ll_company).performClick();
        idleUntil(() -> !server.requests("AppReport-getCompanyList").isEmpty() && popup().findViewById(R.id.lv_choice) != null);
        idleUntil(() -> ((ListView) popup().findViewById(R.id.lv_choice)).getCount() == 1);
        tap(popup(), R.id.lv_choice, 0);
        assertEquals("312", server.requests("AppReport-getCompanyList").get(0).get("aid"));
        assertEquals("41", Data.applyData.getC_id());

        site.findViewById(R.id.ll_project_name).performClick();
        View search = popup();
        ((EditText) search.findViewById(R.id.et_person)).setText("花园");
        ListView found = (ListView) search.findViewById(R.id.lv_search_person);
        idleUntil(() -> found.getCount() == 1);
        tap(found, 0);
        assertEquals("静安花园", text(site, R.id.tv_project_name));
        idleUntil(() -> Data.applyData.getProcess_id() != null);
        assertEquals(2, Data.applyData.getQuestionList().get(0).Sub.get(0).Item.size());

        site.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择项目地址", ShadowToast.getTextOfLatestToast());
        site.findViewById(R.id.ll_project_address).performClick();
        ShadowActivity.IntentForResult map = shadowOf(site).getNextStartedActivityForResult();
        assertEquals(MapViewActivity.class.getName(), map.intent.getComponent().getClassName());
        shadowOf(site).receiveResult(map.intent, Activity.RESULT_OK,
                new Intent().putExtra("address", "上海市静安区常德路3号").putExtra("LatLng", "121.44,31.22"));
        site.findViewById(R.id.btn_next).performClick();
        started(site, GetProjectTwoActivity.class);
        assertEquals("3", Data.applyData.getTy());
        assertEquals("121.44,31.22", Data.applyData.getPro_lnglat());
        assertEquals("迅达安装一分公司", Data.applyData.getPro_company());
    }

    /** Data.applyData as step 1 leaves it for a claim of the given work type on a project. */
    private static void site(String ty, String pid) {
        Data.position = null;
        Data.applyData = new JsonApplyData();
        Data.applyData.setTy(ty);
        Data.applyData.setPro_id(pid);
        Data.applyData.setC_id("41");
        Data.applyData.setPro_name("静安中心大厦");
        Data.applyData.setPro_no("HT-001");
        Data.applyData.setPro_company("迅达安装一分公司");
    }

    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void stepTwoPicksTheCrewEquipmentTechniquesAndSupervisors() throws Exception {
        loggedIn("1");
        site("1", "51");
        GetProjectTwoActivity two = launch(GetProjectTwoActivity.class);
        assertEquals("张三-XD0001", text(two, R.id.tv_manager));
        ListView techniques = (ListView) two.findViewById(R.id.listView);
        idleUntil(() -> rows(techniques) == 2);
        tap(techniques, 0);

        two.findViewById(R.id.ll_manager).performClick();
        tap(popupList(R.id.lv_multiple, 2), 0);
        popup().findViewById(R.id.btn_confirm).performClick();
        assertEquals("张三-XD0001,赵六-XD0071", text(two, R.id.tv_manager));
        two.findViewById(R.id.ll_no).performClick();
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
        assertEquals("请上传人员照片", ShadowToast.getTextOfLatestToast());
        ListView supervisors = (ListView) two.findViewById(R.id.lv_list);
        supervisors.getChildAt(0).findViewById(R.id.iv_callname_camera_one).performClick();
        album(two);
        two.findViewById(R.id.ll_callname_add).performClick();
        idleUntil(() -> supervisors.getChildCount() == 3);
        touch(supervisors.getChildAt(1).findViewById(R.id.et_callname_name));
        ShadowActivity.IntentForResult ask = shadowOf(two).getNextStartedActivityForResult();
        assertNull(shadowOf(two).getNextStartedActivityForResult());
        PersonSearchActivity search = launch(PersonSearchActivity.class, ask.intent);
        ((EditText) search.findViewById(R.id.et_person)).setText("孙八");
        ListView people = (ListView) search.findViewById(R.id.lv_search_person);
        idleUntil(() -> rows(people) == 1);
        tap(people, 0);
        shadowOf(two).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        idleUntil(() -> "孙八".equals(Data.applyData.getName_list().get(1).getName()));
        assertEquals("310101198808081111", Data.applyData.getName_list().get(1).getIdc());
        supervisors.getChildAt(1).findViewById(R.id.iv_callname_camera_one).performClick();
        album(two);

        two.findViewById(R.id.btn_next).performClick();
        idleUntil(() -> !server.requests("AppReport-examCheck").isEmpty());
        Map<String, String> check = server.requests("AppReport-examCheck").get(0);
        assertEquals("E-101,E-102", check.get("eno_arr"));
        assertEquals("1,121", check.get("mid_arr"));
        assertEquals("111", check.get("work_arr"));
        idleUntil(() -> shadowOf(two).peekNextStartedActivity() != null);
        Intent install = started(two, GetProjectInstallActivity.class);
        assertEquals(50, ((ExamWaitInfo) install.getSerializableExtra("info")).getPass_percent());
        assertEquals("导轨安装", install.getStringExtra("work_name"));
    }
}
