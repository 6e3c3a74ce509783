/*
 * Drives the home query menu, NI search and project map screens against the local server that the
 * base class starts, and checks both the screens' views and the requests the server recorded. The
 * helpers chain together: query logs in as type 1, taps home grid position 2, checks the six-item
 * menu and clicks an item; started takes the activity that a screen launched and builds it; map
 * goes from NI search's title button to the map and waits for its first marker. device must run
 * before the screen that reads the location is built. The popup helpers always read the
 * application's latest popup window, so each assumes that the wanted popup was the last one
 * opened.
 */
package com.example.xunda;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.example.xunda.activity.AptitudeSearchActivity;
import com.example.xunda.activity.MainActivityAZ;
import com.example.xunda.activity.MapSearchActivity;
import com.example.xunda.activity.NGFESearchActivity;
import com.example.xunda.activity.NISearchActivity;
import com.example.xunda.activity.NavigationActivity;
import com.example.xunda.activity.ProjectSearchActivity;
import com.example.xunda.activity.QueryResultActivity;
import com.example.xunda.activity.RankingListActivity;
import com.example.xunda.activity.SafeInspectActivity;
import com.example.xunda.activity.StatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The project map and its marker menu, NI search, and the web queries of the home "glcx" menu. */
public class MapSearchTest extends AppTest {

    /**
     * Expected value of the pwd query parameter in the web query URLs when sample user 1 is logged
     * in; it is compared as text and never computed here.
     */
    private static final String PWD = "e10adc3949ba59abbe56e057f20f883e";

    /** Location permission, and the device's last fix when lat is not null. */
    private static void device(Double lat, Double lng) {
        // Permission is granted even when lat is null, so the null case tests a screen that may
        // locate but has no fix yet.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (lat != null) {
            // lng is unboxed by setLongitude, so it must be non-null whenever lat is.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            // Screens built after this read this fix as the device's last known GPS location.
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
    }

    /** Home, tile "glcx", then the menu item. */
    private <T extends Activity> T query(int item, Class<T> screen) {
        // The login is saved before MainActivityAZ is set up, so the home screen starts as sample
        // user 1 of type 1.
        loggedIn("1");
        MainActivityAZ main = Robolectric.setupActivity(MainActivityAZ.class);
        ((GridView) main.findViewById(R.id.gv_home)).performItemClick(null, 2, 2);
        // Tapping grid position 2 opens the query menu as an AlertDialog list, which is the latest
        // alert dialog at this point.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item indexes as the tests use them: 0 statistics, 1 NI search, 2 NGFE, 3 project status,
        // 4 aptitude and 5 ranking.
        assertEquals(6, shadowOf(menu).getItems().length);
        shadowOf(menu).clickOnItem(item);
        return started(main, screen);
    }

    /** NI search's map icon opens the project map; waits for its first markers. */
    private MapSearchActivity map() throws Exception {
        // Menu item 1 is NI search; its title-right group carries the map entry.
        NISearchActivity ni = query(1, NISearchActivity.class);
        // The second child of the title-right group is the label, so this checks that the button
        // really is the map entry before tapping it.
        assertEquals("地图查询", ((TextView) ((ViewGroup) ni.findViewById(R.id.ll_title_right)).getChildAt(1)).getText().toString());
        ni.findViewById(R.id.ll_title_right).performClick();
        MapSearchActivity map = started(ni, MapSearchActivity.class);
        // One marker is expected because the default business type 1 in 上海 matches only the
        // installation project.
        idleUntil(() -> markers(map).getChildCount() == 1);
        return map;
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so two calls for one start fail on
     * a null intent; building with the intent lets the screen read its extras during setup.
     */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ViewGroup markers(Activity map) {
        // Each direct child of the map view is counted as one marker view.
        return (ViewGroup) map.findViewById(R.id.mv_search);
    }

    private static CameraPosition camera(Activity map) {
        return ((MapView) map.findViewById(R.id.mv_search)).getMap().getCameraPosition();
    }

    /** The list of the popup last opened (marker menu, type, city or search results). */
    private static ListView popup() {
        // This only works while the latest popup's content has the R.id.lv_choice list; a popup
        // that has a different layout gives null.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_choice);
    }

    private static void choose(int position) {
        // The position is passed as both position and id, so adapters that read either one see the
        // same row.
        popup().performItemClick(null, position, position);
    }

    /** Taps the only marker, then a menu row. */
    private static void markerMenu(Activity map, int row) {
        // The assertion of exactly one marker limits this to states where the type and city
        // filters leave a single project.
        assertEquals(1, markers(map).getChildCount());
        markers(map).getChildAt(0).performClick();
        // Rows as the tests use them: 0 navigate, 1 meeting records, 2 inspection records, 3 start
        // an inspection.
        assertEquals(4, popup().getAdapter().getCount());
        choose(row);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String url(Activity a, int id) {
        // Null when the web view loaded nothing, which the refusal tests assert.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    /** Picks business type "维保" and the city 南京: the unlocated project 3 without record pages. */
    private static void toNanjingMaintenance(MapSearchActivity map) throws Exception {
        // Row 1 of the business type popup is 维保; the camera then moves to the maintenance project
        // in 上海 at longitude 121.4590.
        map.findViewById(R.id.rl_search_choose).performClick();
        choose(1);
        idleUntil(() -> camera(map).target.longitude == 121.4590);
        map.findViewById(R.id.rl_search_city).performClick();
        // Two cities are managed by user 1; row 1 is 南京, whose project has no position, so the
        // camera target ends at longitude 0.
        assertEquals(2, popup().getAdapter().getCount());
        choose(1);
        // Exact equality is used because the app sets these coordinates straight from the server
        // data.
        idleUntil(() -> camera(map).target.longitude == 0);
    }

    @Test
    public void projectMapByTypeCityAndNameAndLocateMe() throws Exception {
        // The fix is set before the map is built; its coordinates are the start of the navigation
        // route in the next test.
        device(31.2304, 121.4737);
        MapSearchActivity map = map();
        assertEquals("上海", text(map, R.id.tv_search_city));
        // The first project request carries city 1 and type 1, the defaults for the user's first
        // managed city.
        Map<String, String> first = server.requests("AppSelect-getMyProject").get(0);
        assertEquals("1", first.get("cid"));
        assertEquals("1", first.get("ty"));
        assertEquals("1", server.requests("AppSelect-getMyManageCityList").get(0).get("u_id"));
        // 上海 has an installation (1) and a maintenance project (2): type 1 shows one marker, centred
        assertEquals(1, markers(map).getChildCount());
        // The camera centres on the project's latitude 31.2286, and the app stores that value in
        // UserInfo under "lat" as text.
        assertEquals(31.2286, camera(map).target.latitude, 1e-9);
        assertEquals("31.2286", map.getSharedPreferences("UserInfo", 0).getString("lat", ""));

        ((EditText) map.findViewById(R.id.et_search)).setText("花园");
        // Typing starts a name search whose result arrives asynchronously, so the test waits for
        // the result popup to appear.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals(1, popup().getAdapter().getCount());
        // The name search is the second project request, index 1.
        assertEquals("花园", server.requests("AppSelect-getMyProject").get(1).get("name"));
        choose(0);
        // Choosing the result centres on the project's longitude 121.5447 at zoom 16.
        assertEquals(121.5447, camera(map).target.longitude, 1e-9);
        assertEquals(16f, camera(map).zoom, 0);

        // The locate-me button returns the camera to the device fix 31.2304 at zoom 13.
        map.findViewById(R.id.btn_show).performClick();
        assertEquals(31.2304, camera(map).target.latitude, 1e-9);
        assertEquals(13f, camera(map).zoom, 0);

        toNanjingMaintenance(map);
        assertEquals("维保", text(map, R.id.tv_search_choose));
        assertEquals("南京", text(map, R.id.tv_search_city));
        // The type pick and the city pick each send a request (indexes 2 and 3), so the last one
        // carries both ty 2 and cid 2.
        Map<String, String> last = server.requests("AppSelect-getMyProject").get(3);
        assertEquals("2", last.get("ty"));
        assertEquals("2", last.get("cid"));
        assertEquals(1, markers(map).getChildCount());
    }

    @Test
    public void markerMenuNavigatesShowsRecordsAndStartsAnInspection() throws Exception {
        device(31.2304, 121.4737);
        MapSearchActivity map = map();
        // Row 0 navigates; the "map" extra tells NavigationActivity that it was started from the
        // map.
        markerMenu(map, 0);
        NavigationActivity nav = started(map, NavigationActivity.class);
        assertEquals("map", nav.getIntent().getStringExtra("map"));
        String route = text(nav, R.id.tv_navigation);
        // The route text prints coordinates with six decimals, for example 31.2304 becomes
        // 31.230400; only the distance's leading digits 6.7 are fixed.
        assertTrue(route, route.startsWith("起点：31.230400, 121.473700\n终点：31.228600, 121.544700\n距离：6.7"));

        markerMenu(map, 1);
        QueryResultActivity meetings = started(map, QueryResultActivity.class);
        // The record pages are loaded from the server's base URI with lang=cn.
        assertEquals(server.uri() + "AppSelect-mtgRecord-1?lang=cn", url(meetings, R.id.wv_query_result));

        markerMenu(map, 2);
        QueryResultActivity inspections = started(map, QueryResultActivity.class);
        assertEquals(server.uri() + "AppSelect-insRecord-1?lang=cn", url(inspections, R.id.wv_query_result));

        markerMenu(map, 3);
        // Row 3 opens an inspection that is prefilled with the marker's project name and person.
        SafeInspectActivity inspect = started(map, SafeInspectActivity.class);
        assertEquals("浦东花园3号楼", text(inspect, R.id.tv_project_name));
        assertEquals("王五", text(inspect, R.id.tv_project_person));
    }

    @Test
    public void niSearchNavigatesFromTheCurrentFix() throws Exception {
        device(31.2304, 121.4737);
        NISearchActivity ni = query(1, NISearchActivity.class);
        // NI search loads its web page with the user's pwd and u_id and type=android, which the
        // other web queries do not send.
        assertEquals(server.uri() + "AppSelect-ni?lang=cn&pwd=" + PWD + "&u_id=1&type=android", url(ni, R.id.ni_webview));

        // The page calls back through the JavaScript interface named "nisearch"; the test invokes
        // its search(lat, lng) method by reflection, as the page would.
        Object bridge = shadowOf((WebView) ni.findViewById(R.id.ni_webview)).getJavascriptInterface("nisearch");
        bridge.getClass().getMethod("search", double.class, double.class).invoke(bridge, 31.2286, 121.5447);
        NavigationActivity nav = started(ni, NavigationActivity.class);
        // No "map" extra marks a navigation that was started from NI search rather than from the
        // map.
        assertNull(nav.getIntent().getStringExtra("map"));
        assertTrue(text(nav, R.id.tv_navigation).startsWith("起点：31.230400, 121.473700\n终点：31.228600, 121.544700"));

        // A latitude of 0 counts as a project with no position: the user gets a toast and no
        // screen starts.
        bridge.getClass().getMethod("search", double.class, double.class).invoke(bridge, 0d, 121.5447);
        assertEquals("该项目没有准确位置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ni).getNextStartedActivity());
    }

    @Test
    public void noFixUnlocatedProjectsAndMissingPagesAreRefused() throws Exception {
        // With a permission but no fix, both the bridge and the marker menu refuse navigation with
        // 正在定位.
        device(null, null);
        NISearchActivity ni = query(1, NISearchActivity.class);
        Object bridge = shadowOf((WebView) ni.findViewById(R.id.ni_webview)).getJavascriptInterface("nisearch");
        bridge.getClass().getMethod("search", double.class, double.class).invoke(bridge, 31.2286, 121.5447);
        assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast());
        MapSearchActivity map = map();
        markerMenu(map, 0);
        assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(map).getNextStartedActivity());

        // The fix is set before map() builds a new map, which reads it on creation.
        device(31.2304, 121.4737);
        map = map();
        toNanjingMaintenance(map);
        markerMenu(map, 0);
        assertEquals("该项目没有准确位置", ShadowToast.getTextOfLatestToast());
        markerMenu(map, 1);
        // Meeting records for the 南京 project still open the result screen, but it shows a toast
        // and loads no URL.
        QueryResultActivity none = started(map, QueryResultActivity.class);
        assertEquals("没有可查看的记录", ShadowToast.getTextOfLatestToast());
        assertNull(url(none, R.id.wv_query_result));
    }

    @Test
    public void homeQueryMenuOpensEachWebQuery() throws Exception {
        // Query string shared by menu items 0, 2, 3, 4 and 5.
        String who = "?lang=cn&pwd=" + PWD + "&u_id=1";
        StatisticsActivity statistics = query(0, StatisticsActivity.class);
        assertEquals("统计分析", text(statistics, R.id.tv_title_name));
        assertEquals(server.uri() + "HtmlCount" + who, url(statistics, R.id.inspect_webview));

        NGFESearchActivity ngfe = query(2, NGFESearchActivity.class);
        assertEquals(server.uri() + "AppSelect-ngfe" + who, url(ngfe, R.id.ngfe_webview));

        ProjectSearchActivity project = query(3, ProjectSearchActivity.class);
        assertEquals("项目状态查询", text(project, R.id.tv_title_name));
        assertEquals(server.uri() + "ProjectStatusQuery" + who, url(project, R.id.inspect_webview));

        AptitudeSearchActivity aptitude = query(4, AptitudeSearchActivity.class);
        assertEquals(server.uri() + "AppSelect-aptitude" + who, url(aptitude, R.id.honor_wb));

        RankingListActivity ranking = query(5, RankingListActivity.class);
        // Ranking first posts AppTop-innerTopHtml and loads the page only after the reply, so the
        // test waits for a URL.
        idleUntil(() -> url(ranking, R.id.wv_ranking) != null);
        assertEquals("1", server.requests("AppTop-innerTopHtml").get(0).get("u_id"));
        assertEquals(server.uri() + "AppTop-innerTopHtml" + who, url(ranking, R.id.wv_ranking));

    }

    @Test
    public void rankingLoadsNothingWhenTheServerCannotBeReached() throws Exception {
        loggedIn("1");
        // The server is stopped before the ranking screen is built, so its first request fails.
        server.stop();
        RankingListActivity ranking = Robolectric.setupActivity(RankingListActivity.class);
        // If no dialog has been shown yet, getLatestDialog gives null and the resulting exception
        // counts as not yet in idleUntil until the timeout.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(url(ranking, R.id.wv_ranking));
    }
}
