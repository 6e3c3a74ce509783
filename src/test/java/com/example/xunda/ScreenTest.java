package com.example.xunda;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for driving screens: launching, popups, list rows, photos. */
abstract class ScreenTest extends AppTest {

    /**
     * setup() takes the screen through create, start and resume and makes it visible.
     */
    static <T extends Activity> T launch(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static <T extends Activity> T launch(Class<T> c) {
        return launch(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** The Intent the screen started last, checked to open the given screen. */
    static Intent started(Activity a, Class<?> screen) {
        // Each call takes one Intent off the screen's queue. When nothing was started, next is
        // null and getComponent throws.
        Intent next = shadowOf(a).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The content of the popup window shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The list of the popup shown last, once it is showing with the given number of rows. */
    static ListView popupList(int listId, int count) throws Exception {
        idleUntil(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // A popup that is gone, or not yet showing, counts as not ready.
            View list = p == null || !p.isShowing() ? null : p.getContentView().findViewById(listId);
            return list != null && ((ListView) list).getCount() == count;
        });
        return (ListView) popup().findViewById(listId);
    }

    /** Taps rows of a list as a user does (row views made by its adapter, so holders are there). */
    static void tap(ListView list, int... rows) {
        for (int row : rows) {
            // The position is also passed as the row id.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
    }

    static void tap(View root, int listId, int... rows) {
        tap((ListView) root.findViewById(listId), rows);
    }

    /** Every view with the id under root, in layout order. */
    static List<View> all(View root, int id) {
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

    /** Presses OK on the alert dialog shown last. */
    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks "from album" in the photo popup and hands back a picture file's path, as the album screen does. */
    static void album(Activity a) throws Exception {
        // Permissions are granted first, so the album choice is not held up by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Row 1 of lv_choice is the album choice.
        tap(popup(), R.id.lv_choice, 1);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // A real 40×30 PNG is written in the cache folder, so the screen gets a file it can
        // decode.
        File file = File.createTempFile("pic", ".png", a.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path goes back as the "data" extra of a RESULT_OK result to the pick request.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", file.getPath()));
    }
}
