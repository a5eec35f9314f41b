/*
 * Checks WheelViewTime, a wheel picker whose item list is filled from its style. It covers the
 * contents of the hours, minutes, years, months and days lists, and how setCurrentItem clamps
 * positions outside the list. It also covers how a tap on the row below the centre scrolls to that
 * item and reports it. Each test builds its wheel from the application context and a style. The
 * tap test lays the wheel out by hand and steps the looper and computeScroll until the listener
 * fires.
 */
package com.dratarex.components.wheelviewtime;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ranges each wheel style offers, and how positions stay inside them. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTimeTest {

    /**
     * Setting the style is what fills the wheel's item list.
     */
    private WheelViewTime wheel(int style) {
        WheelViewTime wheel = new WheelViewTime(RuntimeEnvironment.getApplication());
        wheel.setWheelStyle(style);
        return wheel;
    }

    @Test
    public void stylesGiveHoursMinutesYearsMonthsAndDays() {
        List<String> hours = wheel(WheelViewTime.STYLE_HOURS).getItemList();
        assertEquals(24, hours.size());
        assertEquals("00", hours.get(0));
        assertEquals("23", hours.get(23));

        List<String> minutes = wheel(WheelViewTime.STYLE_MINUTES).getItemList();
        assertEquals(60, minutes.size());
        assertEquals("59", minutes.get(59));

        List<String> years = wheel(WheelViewTime.STYLE_YEAR).getItemList();
        // Years run from START_YEAR to END_YEAR, both included.
        assertEquals(String.valueOf(WheelViewTime.START_YEAR), years.get(0));
        assertEquals(String.valueOf(WheelViewTime.END_YEAR), years.get(years.size() - 1));

        List<String> months = wheel(WheelViewTime.STYLE_MONTH).getItemList();
        assertEquals(Arrays.asList("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"), months);

        assertEquals(31, wheel(WheelViewTime.STYLE_DAY).getItemList().size());
    }

    @Test
    public void positionsStayInsideTheList() {
        WheelViewTime hours = wheel(WheelViewTime.STYLE_HOURS);
        hours.setCurrentItem(12);
        assertEquals("12", hours.getItemText(hours.getCurrentItem()));
        // 2026 is past the last hour, so the position clamps to 23; -1 clamps to 0.
        hours.setCurrentItem(2026);
        assertEquals(23, hours.getCurrentItem());
        hours.setCurrentItem(-1);
        assertEquals(0, hours.getCurrentItem());

        // a shorter list (31 days down to February's 29) moves the selection to its last day
        WheelViewTime days = wheel(WheelViewTime.STYLE_DAY);
        days.setCurrentItem(30);
        // subList is a view of the wheel's own list, so it is copied before being handed back as
        // the new list.
        List<String> february = new ArrayList<>(days.getItemList().subList(0, 29));
        days.setWheelItemList(february);
        assertEquals("29", days.getItemText(days.getCurrentItem()));
    }

    @Test
    public void tappingTheRowBelowSelectsItAndReportsIt() {
        WheelViewTime minutes = wheel(WheelViewTime.STYLE_MINUTES);
        final List<String> selected = new ArrayList<>();
        minutes.setOnSelectListener(new WheelViewTime.OnSelectListener() {
            @Override
            public void onSelect(int id, String text) {
                selected.add(id + ":" + text);
            }
        });
        minutes.setCurrentItem(30);
        new android.widget.FrameLayout(RuntimeEnvironment.getApplication()).addView(minutes);
        // Width is exactly 200 and height unspecified, so the wheel picks its own height; the test
        // reads it back as five rows.
        minutes.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        minutes.layout(0, 0, minutes.getMeasuredWidth(), minutes.getMeasuredHeight());
        int rowHeight = minutes.getMeasuredHeight() / 5;
        // The centre plus one row height lands on the row just under selected item 30, which is
        // item 31.
        float y = minutes.getMeasuredHeight() / 2f + rowHeight;
        long t = android.os.SystemClock.uptimeMillis();
        minutes.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, y, 0));
        minutes.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 100, y, 0));
        // let the short scroll run to its end
        for (int i = 0; i < 40 && selected.isEmpty(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            minutes.computeScroll();
        }
        // The listener gets the position and the item text, both 31 here.
        assertEquals("[31:31]", selected.toString());
        assertEquals(31, minutes.getCurrentItem());
    }
}
