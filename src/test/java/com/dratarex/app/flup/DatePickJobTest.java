/*
 * Drives two date pickers under Robolectric against a stub server started before and stopped after
 * each test: the calendar dialog that sets the follow-up screen's date range, and the wheel dialog
 * that sets a patient's birthday. Taps are built as down and up MotionEvents at computed
 * coordinates, and the main looper is idled or advanced by hand so that posted and delayed UI work
 * runs. The range test checks that an end before the start brings the app's toast and leaves the
 * shown range as it was, and that a valid range reloads the department count. The birthday test
 * checks the text, the derived age and the row the stub server stores.
 */
package com.dratarex.app.flup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.calendar.CalendarCard;
import com.dratarex.components.calendar.CalendarDate;
import com.dratarex.components.calendar.ViewArrayPagerAdapter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import stubserver.StubServer;

/** Dates picked on the calendar (FlupActivity's range) and on the wheels (a patient's birthday). */
@RunWith(RobolectricTestRunner.class)
public class DatePickJobTest {
    private StubServer server;

    @Before
    public void up() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void down() {
        server.stop();
    }

    /** Taps the view at (x, y) as a finger would. */
    public static void tap(View v, float x, float y) {
        // Both events share t as their down time, and the up event's time is 20 ms later. A meta
        // state of 0 means no modifier keys.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps a wheel rows rows below (negative: above) its middle and lets it turn there. */
    public static void turn(final View wheel, int rows) throws Exception {
        // One row is taken as a fifth of the wheel's height, so the wheel is assumed to show five
        // rows. For example, with a height of 500 and rows of -1, y = 250 - 100 = 150, one row
        // above the middle.
        tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f);
        // Forty rounds of 50 ms move the looper clock 2 seconds. computeScroll is called by hand
        // because no draw pass runs here to advance the wheel's scroll.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            wheel.computeScroll();
        }
    }

    /** In the calendar dialog shown: goes back a year if asked, taps the day of the month shown and presses 选择. */
    private static void pickOnCalendar(boolean lastYear, int day) throws Exception {
        // Runs the work posted by the click that opened the dialog, so that getLatestDialog
        // returns it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (lastYear) AppRunner.click(dialog.findViewById(R.id.btnPreYear));
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.vp_calendar);
        // The adapter holds three cards that are reused in turn, so the current item modulo 3
        // picks the card on screen. For example, current item 1000 picks card 1.
        CalendarCard card = ((ViewArrayPagerAdapter<CalendarCard>) pager.getAdapter()).getViews()[pager.getCurrentItem() % 3];
        // Lets the card lay out the month reached after the year change before its cells and size
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                CalendarDate d = card.getCellDate(row, col);
                // The grid of six by seven cells also holds days of the neighbouring months.
                // isCurrentMonth keeps a day number that appears twice, such as a 30th, from being
                // tapped in the wrong month.
                if (d.getDay() == day && card.getShowDate().isCurrentMonth(d)) {
                    // Each cell is a seventh of the width and a sixth of the height, and the tap
                    // goes to its centre. With a card of 700 by 600, row 2, column 3 gives x = 350
                    // and y = 200 + 50 = 250.
                    float cell = card.getWidth() / 7f;
                    tap(card, col * cell + cell / 2, row * (card.getHeight() / 6f) + card.getHeight() / 12f);
                }
            }
        }
        AppRunner.click(dialog.findViewById(R.id.btn_select));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theFollowUpRangeIsPickedOnTheCalendarAndMustEndAfterItStarts() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        AppRunner.click(main.findViewById(R.id.ll_tab_flup));
        final Activity flup = AppRunner.follow(main);
        final TextView range = (TextView) flup.findViewById(R.id.flup_time);
        final TextView deptCount = (TextView) flup.findViewById(R.id.dept_patient_count);
        // the last 30 days: 赵强 and 钱丽 left hospital 6 days ago, 孙伟 45 days ago
        assertTrue(AppRunner.waitFor(() -> deptCount.getText().toString().equals("2人"), 20000));
        // Kept so the range can be checked as unchanged after the rejected pick.
        String shown = range.getText().toString();
        LocalDate today = LocalDate.now();

        // an end before the start: the app's message, the range stays
        AppRunner.click(range);
        // The dialog opens twice, first for the start and then for the end. Here the start is
        // today and the end is the 1st of this month a year back, so the end falls before the
        // start.
        pickOnCalendar(false, today.getDayOfMonth());
        pickOnCalendar(true, 1);
        assertEquals(flup.getString(R.string.flup_select_time_result), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, range.getText().toString());

        // from the 1st of this month a year ago until today
        AppRunner.click(range);
        pickOnCalendar(true, 1);
        pickOnCalendar(false, today.getDayOfMonth());
        // Month and day carry no leading zero, so month 3 and day 7 read as 3-7.
        String start = (today.getYear() - 1) + "-" + today.getMonthValue() + "-1";
        assertEquals(start + "——" + today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth(), range.getText().toString());
        // A range of more than a year also takes in the patient discharged 45 days ago, so the
        // count goes from 2 to 3.
        assertTrue(AppRunner.waitFor(() -> deptCount.getText().toString().equals("3人"), 20000));
    }

    @Test
    public void aBirthdayPickedOnTheWheelsSetsTheAgeAndIsSaved() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        AppRunner.click(main.findViewById(R.id.ll_tab_flup));
        Activity flup = AppRunner.follow(main);
        AppRunner.click(flup.findViewById(R.id.flup_patient));
        final Activity list = AppRunner.follow(flup);
        final ListView rows = PatientFlupJobTest.findList(list.getWindow().getDecorView());
        assertTrue(AppRunner.waitFor(() -> PatientFlupJobTest.rowTexts(rows).contains("赵强"), 20000));
        rows.performItemClick(null, PatientFlupJobTest.rowOf(rows, "赵强"), 0);
        final Activity detail = AppRunner.follow(list);
        assertTrue(AppRunner.waitFor(() -> PatientFlupJobTest.shows(detail, "五华区青年路12号"), 20000));
        AppRunner.click(detail.findViewById(R.id.edit));
        // The edit screen is opened for a result and is not launched by Robolectric, so it is
        // started by hand from the recorded Intent.
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        final Activity edit = AppRunner.start(EditPatientBaseInfoActivity.class, started);
        final TextView birthday = (TextView) edit.findViewById(R.id.tv_medbirthday);
        assertTrue(PatientFlupJobTest.waitFor(() -> birthday.getText().toString().equals("1968-01-01")));

        // one year up and two months down on the wheels
        AppRunner.click(birthday);
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // Year one row above the middle and month two rows below take 1968-01-01 to 1967-03-01.
        turn(dialog.findViewById(R.id.year), -1);
        turn(dialog.findViewById(R.id.month), 2);
        AppRunner.click(dialog.findViewById(R.id.btn_ok));
        assertEquals("1967-03-01", birthday.getText().toString());
        // The age is the difference of the years alone, the same figure the screen is expected to
        // show.
        int age = LocalDate.now().getYear() - 1967;
        assertEquals(String.valueOf(age), ((TextView) edit.findViewById(R.id.tv_medage)).getText().toString());

        AppRunner.click(edit.findViewById(R.id.bt_exbutton1));
        assertTrue(PatientFlupJobTest.waitFor(() -> edit.isFinishing()));
        // Reads the store while holding the server object's lock, as every store read in these
        // tests does.
        synchronized (server) {
            JsonObject row = server.store().find("flupInpatients", "InfoId", 40001);
            assertEquals("1967-03-01", row.get("Birthday").getAsString());
            assertEquals(String.valueOf(age), row.get("Age").getAsString());
        }
    }
}
