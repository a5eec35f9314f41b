/*
 * Keeps a 6×7 grid of dates built from showDate. Each navigation method calls show, which rebuilds
 * the grid and notifies the listener. Drawing and tap handling both split the view into a cell
 * width of width/7 and a row height of height/6. A tap on a cell of the shown month goes through
 * selectCell, which stores the date in the static CardListenerHolder; that holder is shared by
 * every card.
 */
package com.dratarex.components.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 一个月的日历卡片：7列×6行，显示本月日期及前后月补位的日期（灰色），今天画圈，
 * 点选本月的某天后实心圈标出，并通过CalendarCardListener.clickDate报告，
 * 同时记入CardListenerHolder（CalendarView的“选择”按钮从那里取日期）。
 */
public class CalendarCard extends View {

    public interface CalendarCardListener {
        /** 卡片换了月份 */
        void changeDate(CalendarDate date);

        /** 点选了一天 */
        void clickDate(CalendarDate date, TouchPoint point);

        /** 卡片显示了新的年月（初始化、换年、回到今天） */
        void onInitCalendar(CalendarDate date);
    }

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private final CalendarCardListener listener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    /**
     * Holds 42 dates, replaced in full by buildCells whenever the shown month changes.
     */
    private final CalendarDate[][] cells = new CalendarDate[ROWS][COLUMNS];
    /** 显示的年月（day无意义） */
    private CalendarDate showDate;
    /**
     * Kept across month changes. It is filled in only while its cell belongs to the shown month,
     * because onDraw checks inMonth.
     */
    private CalendarDate selectedDate;
    private float downX;
    private float downY;

    public CalendarCard(Context context, CalendarCardListener listener) {
        super(context);
        this.listener = listener;
        // The system touch slop separates a tap from a drag in onTouchEvent.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setColor(Color.parseColor("#3aa8f2"));
        // The no-argument CalendarDate, also used as today in goToToday and onDraw, sets the first
        // month shown. onInitCalendar then fires once from the constructor.
        showDate = new CalendarDate();
        buildCells();
        if (listener != null) {
            listener.onInitCalendar(showDate);
        }
    }

    public CalendarDate getShowDate() {
        return showDate;
    }

    public CalendarDate getSelectedDate() {
        return selectedDate;
    }

    /** 第row行第column列的日期 */
    public CalendarDate getCellDate(int row, int column) {
        return cells[row][column];
    }

    /** 按showDate填满6×7格：1号所在列之前是上月末几天，本月之后接下月1号起 */
    private void buildCells() {
        int year = showDate.getYear();
        int month = showDate.getMonth();
        // The column of the 1st (Sunday = 0) is how many leading cells come from the previous
        // month.
        int firstIndex = CalendarUtils.getFirstDayWeekIndex(year, month);
        int monthDays = CalendarUtils.getMonthDays(year, month);
        // month - 1 can be 0 here, and getMonthDays reads it as the previous year's December.
        int lastMonthDays = CalendarUtils.getMonthDays(year, month - 1);
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                int index = row * COLUMNS + col;
                CalendarDate date;
                if (index < firstIndex) {
                    // For example, with the 1st in column 3 and a 31-day previous month, cells 0,
                    // 1 and 2 get days 29, 30 and 31.
                    date = new CalendarDate(year, month - 1, lastMonthDays - firstIndex + index + 1);
                } else if (index < firstIndex + monthDays) {
                    date = new CalendarDate(year, month, index - firstIndex + 1);
                } else {
                    // Continuing that example with a 30-day month, cell 33 is the next month's
                    // 1st. month + 1 can be 13 here.
                    date = new CalendarDate(year, month + 1, index - firstIndex - monthDays + 1);
                }
                // week records the column, which is also the weekday index.
                date.week = col;
                cells[row][col] = date;
            }
        }
        invalidate();
    }

    private void show(int year, int month, boolean monthChanged) {
        // The day is fixed at 1 because only the year and month of showDate matter.
        showDate = new CalendarDate(year, month, 1);
        buildCells();
        if (listener != null) {
            // setYear and setCurrentYear pass false, so they trigger only onInitCalendar. The
            // other navigation calls fire changeDate first.
            if (monthChanged) {
                listener.changeDate(showDate);
            }
            listener.onInitCalendar(showDate);
        }
    }

    /** 下一个月 */
    public void slideRight() {
        show(showDate.getYear(), showDate.getMonth() + 1, true);
    }

    /** 上一个月 */
    public void slideLeft() {
        show(showDate.getYear(), showDate.getMonth() - 1, true);
    }

    /** 年份加减delta */
    public void setYear(int delta) {
        show(showDate.getYear() + delta, showDate.getMonth(), false);
    }

    /** 显示当前年的month月 */
    public void setCurrentMonth(int month) {
        show(showDate.getYear(), month, true);
    }

    /** 显示year年的当前月 */
    public void setCurrentYear(int year) {
        show(year, showDate.getMonth(), false);
    }

    /** 回到今天所在的月 */
    public void goToToday() {
        CalendarDate today = new CalendarDate();
        show(today.getYear(), today.getMonth(), true);
    }

    private int cellSize() {
        return getWidth() / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // Rows get the same height as the column width. For example, width 700 gives cells of 100
        // and a height of 600, unless the parent sets an exact height.
        int height = width / COLUMNS * ROWS;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cell = cellSize();
        if (cell <= 0) {
            return;
        }
        // Row height comes from the actual height, so with an exact height set, cells can be
        // non-square. The circle radius then uses the smaller side minus 4.
        int rowHeight = getHeight() / ROWS;
        textPaint.setTextSize(cell / 3f);
        CalendarDate today = new CalendarDate();
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                CalendarDate date = cells[row][col];
                float cx = col * cell + cell / 2f;
                float cy = row * rowHeight + rowHeight / 2f;
                boolean inMonth = showDate.isCurrentMonth(date);
                float radius = Math.min(cell, rowHeight) / 2f - 4;
                // A selected date from another month never gets the fill here, because inMonth
                // fails for it.
                if (inMonth && date.equals(selectedDate)) {
                    circlePaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, radius, circlePaint);
                    textPaint.setColor(Color.WHITE);
                } else {
                    // Today gets only an outline, and only when it is not the filled selection. A
                    // greyed cell from an adjacent month can still be outlined.
                    if (date.equals(today)) {
                        circlePaint.setStyle(Paint.Style.STROKE);
                        circlePaint.setStrokeWidth(2);
                        canvas.drawCircle(cx, cy, radius, circlePaint);
                    }
                    textPaint.setColor(inMonth ? Color.parseColor("#333333") : Color.parseColor("#c0c0c0"));
                }
                // Subtracting half of ascent plus descent puts the text's visual middle at cy.
                canvas.drawText(String.valueOf(date.getDay()), cx,
                        cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Consuming the down is needed to receive the matching up.
                return true;
            case MotionEvent.ACTION_UP:
                // Movement of touchSlop or more on either axis counts as a drag and selects
                // nothing. The cell is taken from the down point.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    int cell = cellSize();
                    int rowHeight = getHeight() / ROWS;
                    if (cell > 0 && rowHeight > 0) {
                        // For example, cell 100 and row height 90 with a down at (250, 200) give
                        // column 2, row 2.
                        int col = (int) (downX / cell);
                        int row = (int) (downY / rowHeight);
                        if (col >= 0 && col < COLUMNS && row >= 0 && row < ROWS) {
                            selectCell(row, col, new TouchPoint((int) downX, (int) downY));
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** 选中一格：只有本月的日期可选 */
    public void selectCell(int row, int col, TouchPoint point) {
        CalendarDate date = cells[row][col];
        // Greyed cells from the previous or next month are ignored, and no listener is called.
        if (!showDate.isCurrentMonth(date)) {
            return;
        }
        selectedDate = date;
        // The holder is overwritten on each selection, so it holds whichever card was selected
        // last.
        CardListenerHolder.listener = listener;
        CardListenerHolder.date = date;
        invalidate();
        if (listener != null) {
            listener.clickDate(date, point);
        }
    }
}
