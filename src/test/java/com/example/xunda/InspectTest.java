package com.example.xunda;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.example.xunda.activity.GetProjectActivity;
import com.example.xunda.activity.MapViewActivity;
import com.example.xunda.uitls.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Safety inspection: header, checklist, score and submit, drafts, map pick, dial, notes, follow-up and close. */
public class InspectTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the screen the activity asked for, for result, and hands its result back. */
    private static <T extends Activity> T startedForResult(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void returnResult(Activity from, Activity to) {
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** Sets the device's last fix that the location stand-in reports, and lets the app use it. */
    private static void lastFix(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void mapPickFromClaimStepOne() throws Exception {
        loggedIn("1");
        lastFix(31.2, 121.5);
        GetProjectActivity claim = Robolectric.setupActivity(GetProjectActivity.class);
        claim.findViewById(R.id.ll_project_address).performClick();
        MapViewActivity map = startedForResult(claim, MapViewActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // 没填地址：不返回
        map.findViewById(R.id.ll_title_right).performClick();
        assertEquals(map.getString(R.string.choice_address), ShadowToast.getTextOfLatestToast());
        ((EditText) map.findViewById(R.id.et_address)).setText("浦东新区世纪大道1号");
        map.findViewById(R.id.mv_map).performClick(); // a tap without a touch picks the centre: the fix
        map.findViewById(R.id.ll_title_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        returnResult(claim, map);
        assertEquals("浦东新区世纪大道1号", text(claim, R.id.tv_project_address));
        assertEquals("121.5,31.2", Data.applyData.getPro_lnglat());
    }
}
