/*
 * Builds a year, month and day picker from three wheels inflated from a layout, starting on
 * today's date. Turning the year or month wheel calls refreshDays, which rebuilds the day list for
 * that month and reports the date to the registered listener. Turning the day wheel reports the
 * date directly. Reported and returned values are parsed from the selected wheel text, while
 * setDate and the setDefault*Item methods move the wheels by list position.
 */
package com.dratarex.components.wheelviewtime;

import com.dratarex.components.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 时间三项选择器
 */
public class DatePickerView extends LinearLayout {

    private WheelViewTime yearWheel;//年
    private WheelViewTime monthWheel;//月
    private WheelViewTime dayWheel;//日

    private int defaultHours;
    private int defaultPoints;

    private DateSelectListener selectListener;
    private View contentView;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimePickerView);
        if (typedArray != null) {
            defaultHours = typedArray.getInt(R.styleable.TimePickerView_default_hours_value, 12);
            defaultPoints = typedArray.getInt(R.styleable.TimePickerView_default_points_value, 30);
            typedArray.recycle();
        }
        contentView = LayoutInflater.from(context).inflate(R.layout.cp_layout_datepicker, this);
        yearWheel = contentView.findViewById(R.id.year);
        monthWheel = contentView.findViewById(R.id.month);
        dayWheel = contentView.findViewById(R.id.day);
        yearWheel.setWheelStyle(3);
        monthWheel.setWheelStyle(4);
        dayWheel.setWheelStyle(5);
        //默认是当前年月日
        yearWheel.setCurrentItem(Math.max(0, yearWheel.getItemList().indexOf(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))));
        // The year wheel is positioned above by searching its item list for the current year's
        // text; indexOf gives -1 when the year is absent, and Math.max turns that into position 0.
        // Calendar.MONTH is 0-based and is used directly as a position, so the third month (2)
        // selects the third entry. The day of month is lowered by one for the same reason.
        monthWheel.setCurrentItem(Calendar.getInstance().get(Calendar.MONTH));
        dayWheel.setCurrentItem(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
        yearWheel.setOnSelectListener(new WheelViewTime.OnSelectListener() {
            @Override
            public void onSelect(int id, String text) {
                refreshDays();
            }
        });
        monthWheel.setOnSelectListener(new WheelViewTime.OnSelectListener() {
            @Override
            public void onSelect(int id, String text) {
                refreshDays();
            }
        });
        dayWheel.setOnSelectListener(new WheelViewTime.OnSelectListener() {
            @Override
            public void onSelect(int id, String text) {
                // The values are parsed from the item text, so a zero-padded "07" reports as 7.
                int year = Integer.valueOf(yearWheel.getItemText(yearWheel.getCurrentItem()));
                int month = Integer.valueOf(monthWheel.getItemText(monthWheel.getCurrentItem()));
                int day = Integer.valueOf(dayWheel.getItemText(dayWheel.getCurrentItem()));
                if (selectListener != null) {
                    selectListener.selectListener(year, month, day);
                }
            }
        });
    }

    /**
     * Returns the last day of a 1-based month by moving a calendar to day 1 of that month and
     * rolling the day back one step. A roll wraps within the month without touching the month or
     * year, so month 4 gives 30 and month 2 of a leap year gives 29.
     */
    private int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void refreshDays() {
        int year = Integer.valueOf(yearWheel.getItemText(yearWheel.getCurrentItem()));
        int month = Integer.valueOf(monthWheel.getItemText(monthWheel.getCurrentItem()));
        int lastDay = daysInMonth(year, month);
        List<String> listDay = new ArrayList<>();
        // The list runs from "01" to the month's last day, zero-padded to two digits, which is the
        // format setDate relies on when it treats position day - 1 as that day.
        for (int i = 1; i <= lastDay; i++) {
            String day = String.format("%02d", new Integer(i));
            listDay.add(day);
        }
        dayWheel.setWheelItemList(listDay);
        // The listener receives the day at whatever position the day wheel holds in the new list.
        if (selectListener != null) {
            selectListener.selectListener(year, month, Integer.valueOf(dayWheel.getItemText(dayWheel.getCurrentItem())));
        }
    }

    /**
     * 设置日期
     */
    public void setDate(int year, int month, int day) {
        // The year is found by an exact text match; it stays -1 when the year is not in the list.
        int yearPosition = -1;
        for (int i = 0; i <= yearWheel.getItemList().size() - 1; i++) {
            if (yearWheel.getItemList().get(i).equals(String.valueOf(year))) {
                yearPosition = i;
                break;
            }
        }
        int monthPosition = -1;
        for (int i = 0; i <= monthWheel.getItemList().size() - 1; i++) {
            // Month items are matched in two-digit form, so month 3 must appear as "03".
            if (monthWheel.getItemList().get(i).equals(String.format("%02d", month))) {
                monthPosition = i;
                break;
            }
        }
        int dayPosition = -1;
        // The day is checked against the target month, whose day list runs from "01" upward.
        if (yearPosition >= 0 && monthPosition >= 0 && day >= 1 && day <= daysInMonth(year, month)) {
            dayPosition = day - 1;
        }
        // Nothing moves unless all three parts are valid. Year and month are set first and
        // refreshDays rebuilds the day list for that month before the day position is applied, so
        // the position indexes the right list.
        if (yearPosition >= 0 && monthPosition >= 0 && dayPosition >= 0) {
            yearWheel.setCurrentItem(yearPosition);
            monthWheel.setCurrentItem(monthPosition);
            refreshDays();
            dayWheel.setCurrentItem(dayPosition);
        }

    }

    /**
     * 获取当前日
     */
    public int getCurrentDay() {
        return Integer.valueOf(dayWheel.getItemText(dayWheel.getCurrentItem()));
    }

    /**
     * 获取当前月
     */
    public int getCurrentMonth() {
        return Integer.valueOf(monthWheel.getItemText(monthWheel.getCurrentItem()));
    }

    /**
     * 获取当前年
     */
    public int getCurrentYear() {
        return Integer.valueOf(yearWheel.getItemText(yearWheel.getCurrentItem()));
    }

    /**
     * 获取当前日期
     */
    public String getDate() {
        // Parsing drops the zero padding, so items "03" and "05" appear as "-3-5".
        return Integer.valueOf(yearWheel.getItemText(yearWheel.getCurrentItem())) + "-" + Integer.valueOf(monthWheel.getItemText(monthWheel.getCurrentItem())) + "-" + Integer.valueOf(dayWheel.getItemText(dayWheel.getCurrentItem()));
    }

    /**
     * 设置默认选择日的位置
     *
     * @param defaultDay
     */
    public void setDefaultDayItem(int defaultDay) {
        // Takes a list position, not a day number: 0 selects the first day.
        dayWheel.setCurrentItem(defaultDay);
    }

    /**
     * 设置默认选择月的位置
     *
     * @param defaultMonth
     */
    public void setDefaultMonthItem(int defaultMonth) {
        monthWheel.setCurrentItem(defaultMonth);
    }

    /**
     * 设置默认选择年的位置
     *
     * @param defaultYear
     */
    public void setDefaultYearItem(int defaultYear) {
        yearWheel.setCurrentItem(defaultYear);
    }

    public void setSelectListener(DateSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Called with the parsed year, month and day values after any wheel change.
     */
    public interface DateSelectListener {
        void selectListener(int year, int month, int day);
    }
}
