/*
 * Shared steps for the referral job tests, built on AppRunner and Robolectric shadows. They open a
 * screen by clicking a view and then starting whatever activity the current one asked for. They
 * find list rows by the text of their views and tap them. They stand in for picker screens and the
 * camera by feeding an activity result back to the form, and they tap a day in the calendar
 * dialog. The steps that wait for content poll through AppRunner.waitFor with a limit of 20000, so
 * that asynchronously loaded screens have time to fill in.
 */
package com.dratarex.referral;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.dratarex.app.modules.patient.PatientDetail2Activity;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.calendar.CalendarCard;
import com.dratarex.components.refreshview.RefreshListView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/** What the referral platform's job tests do alike: open it for a patient, pick in lists, take a photo, pick a date. */
public final class PlatformSteps {

    /**
     * Holds only static steps and is never instantiated.
     */
    private PlatformSteps() {
    }

    /** Waits (running delayed tasks too) until the activity asks for another screen, and starts that. */
    public static Activity next(final Activity from) throws Exception {
        assertTrue(AppRunner.waitFor(() -> {
            // Each poll advances the main looper by 200 ms, so delayed posts that lead to
            // startActivity get to run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(from).peekNextStartedActivity() != null;
        }, 20000));
        // AppRunner.follow starts the activity that from requested and returns it.
        return AppRunner.follow(from);
    }

    public static Activity open(Activity from, int id) throws Exception {
        AppRunner.click(from.findViewById(id));
        return next(from);
    }

    /** The platform as the patient detail's 会诊 button opens it, with the patient of sysUserId. */
    public static Activity platformFor(int sysUserId, final String name) throws Exception {
        // The patient is chosen through the ObjectSysUserId extra. The name must appear first,
        // showing the detail has loaded, before the 会诊 button is clicked.
        final Activity detail = AppRunner.start(PatientDetail2Activity.class, new Intent().putExtra("ObjectSysUserId", sysUserId));
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(detail).contains(name), 20000));
        return open(detail, R.id.huizhen);
    }

    /** The text of a view tree. */
    public static String text(View v) {
        // Depth-first: each TextView (Buttons and EditTexts included) adds its text followed by
        // '|'. For example, a row with "赵强" and "待审核" gives "赵强|待审核|", which callers search with
        // contains.
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Waits for a row showing text and taps it. */
    public static void tapRow(final ListView list, final String text) throws Exception {
        assertTrue("no row " + text, AppRunner.waitFor(() -> {
            // The adapter may still be null before data arrives, so the loop runs zero times and
            // the poll retries. Each pass builds fresh row views through getView with no recycled
            // view and clicks with the position passed as the id.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (text(row).contains(text)) {
                    list.performItemClick(row, i, i);
                    return true;
                }
            }
            return false;
        }, 20000));
    }

    public static ListView list(Activity a, int id) {
        // The id names a RefreshListView; the inner ListView is the one that holds the adapter and
        // takes item clicks.
        return ((RefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** Taps the item, picks the row showing text on the list screen it opens, and hands its result back. */
    public static void pick(Activity form, int id, String text) throws Exception {
        AppRunner.click(form.findViewById(id));
        // The click starts the picker for a result, which the shadow records in both its
        // for-result queue and its plain started queue. Draining the plain queue keeps a later
        // next() from following the picker again.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Activity picker = AppRunner.start((Class<? extends Activity>) Class.forName(request.getComponent().getClassName()), request);
        tapRow(list(picker, R.id.refresh_items), text);
        // Delivers the picker's result code and data to the form as if the picker had finished,
        // which drives the form's onActivityResult.
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Adds a photo taken with the camera to the form's picture selector. */
    public static void photo(Activity form) throws Exception {
        GridView grid = gridIn((ViewGroup) form.findViewById(R.id.imageselector_info));
        // The grid's first cell holds the add button that opens the source choice dialog.
        AppRunner.click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_selectorview_list_image_add));
        // Chooses the dialog's first entry, which the lines below answer as a camera request.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).getNextStartedActivity();
        // A real 40×30 JPEG is written at the path the form reads for camera output, so a file
        // exists there when RESULT_OK arrives with no data intent.
        try (FileOutputStream out = new FileOutputStream(new AppPreferences(form).getTakeCameraSharePath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /**
     * Depth-first search for the first GridView under group, or null if there is none.
     */
    private static GridView gridIn(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof GridView) {
                return (GridView) v;
            }
            if (v instanceof ViewGroup && gridIn((ViewGroup) v) != null) {
                return gridIn((ViewGroup) v);
            }
        }
        return null;
    }

    /** In the open calendar dialog: taps a day of the shown month's third week and confirms. */
    public static void pickDay() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Running the looper lets the dialog lay out, so the calendar card has a size before its
        // cells are located.
        shadowOf(Looper.getMainLooper()).idle();
        CalendarCard card = cardIn((ViewGroup) dialog.getWindow().getDecorView());
        // The card is treated as a 7×6 grid. 3.5 column widths is the centre of the fourth column
        // and 2.5 row heights the centre of the third row; a 700×600 card gives x = 350 and y =
        // 250.
        float x = card.getWidth() / 7f * 3.5f;
        float y = card.getHeight() / 6f * 2.5f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap for the card's own touch
        // handling.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.click(dialog.findViewById(R.id.btn_select));
    }

    /**
     * Returns the first CalendarCard with a nonzero width, skipping cards that were never laid
     * out, or null if none is found.
     */
    private static CalendarCard cardIn(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof CalendarCard && v.getWidth() > 0) {
                return (CalendarCard) v;
            }
            if (v instanceof ViewGroup && cardIn((ViewGroup) v) != null) {
                return cardIn((ViewGroup) v);
            }
        }
        return null;
    }
}
