/*
 * Draws a month grid for the current date's month and lets the user tap days to sign in.
 * Construction runs resetToToday, which sets the static today and fills weeks through buildCells.
 * onMeasure and onSizeChanged then derive a square cell size from the row count, onDraw asks each
 * Week to draw its Cells, and onTouchEvent turns a short tap into a column and row for
 * handleCellClick. signedDays decides which past days show as signed, and unSignedDays collects
 * the past days left unsigned.
 */
package com.dratarex.components.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import gen.lib.calendar.res.R;

/**
 * 自定义日历控件
 */
public class SignView extends View{

    /**
     * Static, so every SignView instance shares this date and the row count below; each
     * resetToToday replaces it.
     */
    private static CalendarDate today;
    private Paint textPaint;//文字画笔
    private Paint fillPaint;//图标画笔
    private Bitmap signedIcon;
    private Bitmap unsignedIcon;
    private CalendarDate displayMonth;//需要的时间
    private int width;//控件宽度
    private int height;//控件高度
    private int cellSize;//每个格子的大小
    /**
     * Number of week rows the current month needs, from 4 to 6; it bounds building, drawing,
     * measuring and touch handling alike.
     */
    private static int weekRowCount = 6;
    private float downX;
    private float downY;
    private int touchSlop;
    private boolean sizeInitialized;
    /**
     * Sized for the largest case of 6 rows; only the first weekRowCount entries are rebuilt and
     * drawn.
     */
    private Week[] weeks = new Week[6];

    private List<CalendarDate> unSignedDays = new ArrayList<>();

    private List<CalendarDate> signedDays = new ArrayList<CalendarDate>();
    private OnCellClickListener cellClickListener;

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 测量控件宽度
     */
    private int measureWidth(int widthMeasureSpec) {
        int size;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int oldSize = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY keeps the parent's size, AT_MOST caps it at 3 * 360 = 1080 px, and any other
        // mode uses 1080 px.
        final int maxWidthPx = 3 * 360;
        switch (mode) {
            case MeasureSpec.EXACTLY:
                size = oldSize;
                break;
            case MeasureSpec.AT_MOST:
                size = Math.min(maxWidthPx, oldSize);
                break;
            default:
                size = maxWidthPx;
        }
        return size;
    }

    /**
     * 测量控件高度
     */
    private int measureHeight(int heightMeasureSpec, int widthPx) {

        int size;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int oldSize = MeasureSpec.getSize(heightMeasureSpec);
        // An exact height is used as given; otherwise the height fits whole rows of square cells.
        if (mode == MeasureSpec.EXACTLY) {
            return oldSize;
        }
        updateWeekRowCount();
        // Divides before multiplying: a 1080 px width gives 1080 / 7 = 154, and with 5 rows the
        // height is 770.
        int maxHeightPx = widthPx / 7 * weekRowCount;
        switch (mode) {
            case MeasureSpec.AT_MOST:
                size = Math.min(maxHeightPx, oldSize);
                break;
            default:
                size = maxHeightPx;
        }
        return size;
    }

    /**
     * Scales src by separate x and y factors to the requested size with filtering, and returns a
     * new bitmap.
     */
    public static Bitmap scaleBitmap(final Bitmap src, double newWidth, double newHeight) {
        float width = (float) src.getWidth();
        float height = (float) src.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(src, 0, 0, (int) width, (int) height, matrix, true);
    }

    /**
     * 返回到当天
     */
    private void resetToToday() {

        // displayMonth shares this object, so the displayed month is today's month until either
        // one is changed.
        today = new CalendarDate();
        displayMonth = today;
        buildCells();
    }

    // 只有显示月份中未签到且不晚于今天的格子才回调监听器
    private void handleCellClick(int touchX, int touchY, TouchPoint tp) {

        // touchX is the column and touchY the row. The guard rejects taps outside built rows, days
        // after today and padding days from other months.
        if (touchX < 7 && touchY < weekRowCount && weeks[touchY] != null) {
            if (displayMonth == null) {
                return;
            }
            if (weeks[touchY].cells[touchX].date.isAfter(today) || !displayMonth.isCurrentMonth(weeks[touchY].cells[touchX].date)) {
                return;
            }
            if ((touchX < 7) && touchY < weekRowCount && weeks[touchY] != null) {
                CalendarDate date = weeks[touchY].cells[touchX].date;
                // Stores the tapped column index in the date before handing it to the listener.
                date.week = touchX;
                if (cellClickListener != null) {
                    // Only UNCHECKED cells reach the listener, so a day that is already signed
                    // produces no callback.
                    if (weeks[touchY].cells[touchX].state.equals(CellState.UNCHECKED)) {
                        cellClickListener.onClick(today, date, tp);
                    }
                }
            }
        }
    }

    /**
     * 初始化
     */
    private void init(Context context) {

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        ViewConfiguration vc = ViewConfiguration.get(context);
        // Touch slop is scaled for screen density and later decides whether a down/up pair counts
        // as a tap.
        touchSlop = vc.getScaledTouchSlop();
        // Builds the grid at construction so weeks is filled before the first measure or draw.
        resetToToday();
    }

    private boolean isSigned(CalendarDate cDate) {

        // Scans the list with CalendarDate.equals, so a signed day matches on year, month and day
        // whatever its week field holds.
        boolean f = false;
        for (CalendarDate signedDay : signedDays) {
            if (signedDay.equals(cDate)) {
                f = true;
                break;
            }
        }

        return f;
    }

    /**
     * 加载Bitmap
     */
    private Bitmap loadBitmap(int rId) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel. The stream is closed in finally even when decoding
        // fails, and a failing close is ignored.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = this.getResources().openRawResource(rId);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The row count is the number of weeks spanned by the first-day column plus the day count.
     * Column 6 with 30 days covers 36 cells and needs 6 rows, column 0 with 28 days fills exactly
     * 4, and every other case fits in 5.
     */
    private void updateWeekRowCount() {

        int lastMonth_dayCount = CalendarUtils.getMonthDays(today.getYear(), today.getMonth());
        int first_week_index = CalendarUtils.getFirstDayWeekIndex(today.getYear(), today.getMonth());
		/*
		 * 根据当月天数和1号所在的列计算需要的周行数
		 */
        if ((first_week_index == 5 && lastMonth_dayCount > 30)
                || (first_week_index == 6 && lastMonth_dayCount > 29)) {
            weekRowCount = 6;
        } else if (first_week_index == 0 && lastMonth_dayCount < 29) {
            weekRowCount = 4;
        } else {
            weekRowCount = 5;
        }
    }

    /**
     * 构建日历日,添加未签到的日期到unSignedDays
     */
    private void buildCells() {

        updateWeekRowCount();
        CalendarDate tv = null;
        if (unSignedDays == null) {
            unSignedDays = new ArrayList<CalendarDate>();
        }
        // Cleared on each rebuild so the list holds only the past unsigned days of the current
        // grid.
        unSignedDays.clear();

        int todayNumber = CalendarUtils.getCurrentDay();

        int lastMonth_dayCount = CalendarUtils.getMonthDays(today.getYear(), today.getMonth() - 1);
        int currentMonth_dayCount = CalendarUtils.getMonthDays(today.getYear(), today.getMonth());

        int first_week_index = CalendarUtils.getFirstDayWeekIndex(today.getYear(), today.getMonth());
        boolean isCurrentMonth = CalendarUtils.isThisMonth(today);//是否为本月
        int count = 0;
        for (int j = 0; j < weekRowCount; j++) {
            weeks[j] = new Week(j);
            for (int i = 0; i < 7; i++) {
                // Cells are numbered row by row. Indices from first_week_index up to
                // first_week_index + days - 1 hold days 1 to n of today's month, counted by count.
                // Leading cells count back from the previous month's last day, and trailing cells
                // count up from 1 of the next month. For example, with first_week_index 3 and a
                // 30-day previous month, the leading cells read 28, 29 and 30.
                int cellIndex = j * 7 + i;
                if (cellIndex >= first_week_index && cellIndex < first_week_index + currentMonth_dayCount) {
                    ++count;
                    weeks[j].cells[i] = new Cell(CalendarDate.modifiDayForObject(today, count),
                            CellState.CURRENT_MONTH_DAY, i, j);
                    // Days up to and including today become CHECKED if found in signedDays and
                    // UNCHECKED otherwise. Unsigned days other than today itself are also
                    // collected in unSignedDays.
                    if (!weeks[j].cells[i].date.isAfter(today)) {
                        if (signedDays != null && signedDays.size() > 0) {
                            if (isSigned(weeks[j].cells[i].date)) {
                                tv = CalendarDate.modifiDayForObject(today, count);
                                weeks[j].cells[i] = new Cell(tv, CellState.CHECKED, i, j);
                            } else {
                                tv = CalendarDate.modifiDayForObject(today, count);
                                weeks[j].cells[i] = new Cell(tv, CellState.UNCHECKED,
                                        i, j);
                                if (!tv.equals(today)) {
                                    unSignedDays.add(tv);
                                }
                            }
                        } else {
                            tv = CalendarDate.modifiDayForObject(today, count);
                            weeks[j].cells[i] = new Cell(tv, CellState.UNCHECKED, i, j);
                            if (!tv.equals(today)) {
                                unSignedDays.add(tv);
                            }
                        }
                    }

                    // In the current month, any day past today's day number is overwritten as
                    // UNREACH_DAY, replacing the plain CURRENT_MONTH_DAY cell.
                    if (isCurrentMonth && count > todayNumber) {
                        weeks[j].cells[i] = new Cell(CalendarDate.modifiDayForObject(today, count),
                                CellState.UNREACH_DAY, i, j);//本月以后的天数
                    }
                } else if (cellIndex < first_week_index) {
                    // 上个月天数
                    weeks[j].cells[i] = new Cell(new CalendarDate(today.year, today.month - 1, lastMonth_dayCount
                            - (first_week_index - cellIndex - 1)), CellState.PAST_MONTH_DAY, i, j);

                } else if (cellIndex >= first_week_index + currentMonth_dayCount) {
                    // 下个月天数
                    weeks[j].cells[i] = new Cell(new CalendarDate(today.year, today.month + 1, cellIndex
                            - first_week_index - currentMonth_dayCount + 1), CellState.NEXT_MONTH_DAY, i, j);
                }
            }
        }
    }

    /**
     * Returns the list itself, not a copy, so it reflects the latest buildCells run.
     */
    public List<CalendarDate> getAllUnSignedDays() {

        if (unSignedDays == null) {
            unSignedDays = new ArrayList<CalendarDate>();
        }
        return unSignedDays;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Only rows below weekRowCount are drawn, so leftover rows from a longer month stay
        // hidden.
        for (int i = 0; i < weekRowCount; i++) {
            if (weeks[i] != null) {
                weeks[i].drawCells(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec,
                MeasureSpec.getSize(widthMeasureSpec)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Cells are square and sized by the tighter dimension. For 1080 x 770 with 5 rows,
        // min(154, 154) gives 154, a text size of 51 and icons of 118 x 102 px.
        cellSize = Math.min(height / weekRowCount, width / 7);
        if (!sizeInitialized) {
            sizeInitialized = true;
        }
        textPaint.setTextSize(cellSize / 3);
        int bmW = (int) (cellSize / 1.3);
        int bmH = (int) (cellSize / 1.5);
        // Earlier icons are recycled before reloading, so each resize replaces them with bitmaps
        // scaled to the new cell size.
        if (signedIcon != null && !signedIcon.isRecycled()) {
            signedIcon.recycle();
        }
        if (unsignedIcon != null && !unsignedIcon.isRecycled()) {
            unsignedIcon.recycle();
        }
        signedIcon = scaleBitmap(loadBitmap(R.drawable.cp_icon_signed), bmW, bmH);
        unsignedIcon = scaleBitmap(loadBitmap(R.drawable.cp_icon_unsigned), bmW, bmH);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // A tap counts only if the finger moved less than touchSlop on both axes. The down
                // point, divided by cellSize, picks the column and row.
                if (Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop) {
                    handleCellClick((int) (downX / cellSize), (int) (downY / cellSize),
                            new TouchPoint((int) (downX), (int) downY));
                }
                break;
        }
        // Always consumes the event, which keeps ACTION_UP arriving after ACTION_DOWN.
        return true;
    }

    public interface OnCellClickListener {

        void onClick(CalendarDate today, CalendarDate clickDate, TouchPoint tp);
    }

    public void setCellClickListener(OnCellClickListener cellClickListener) {

        this.cellClickListener = cellClickListener;
    }

    enum CellState {
        TODAY, CURRENT_MONTH_DAY, PAST_MONTH_DAY, NEXT_MONTH_DAY, UNREACH_DAY, CHECKED, UNCHECKED, WEEK_NAME
    }

    class Week {

        public Cell[] cells = new Cell[7];

        public int index;

        Week(int i) {

            index = i;
        }

        public void drawCells(Canvas canvas) {

            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null) {
                    cells[i].drawSelf(canvas);
                }
            }
        }
    }

    class Cell {

        public CalendarDate date;

        public CellState state;

        public int column;
        public int row;

        public Cell(CalendarDate date, CellState state, int column, int row) {

            this.date = date;
            this.state = state;
            this.column = column;
            this.row = row;
        }

        public void drawSelf(Canvas canvas) {

            // The state picks the text color. Padding days use a fully transparent color so only
            // current-month numbers show, while states without a case keep whatever color the
            // paint last had.
            switch (state) {
                case TODAY:
                    break;
                case PAST_MONTH_DAY:
                case NEXT_MONTH_DAY:
                    textPaint.setColor(Color.parseColor("#00ffffff"));
                    break;
                case CHECKED:
                    textPaint.setColor(Color.parseColor("#686868"));
                    // The icon is offset from the cell centre by cellSize / 2.6 to the left and
                    // cellSize / 3 upward.
                    canvas.drawBitmap(signedIcon, (float) (cellSize * (0.5 + column)) - (float) (cellSize / 2.6),
                            (float) ((0.5 + row) * cellSize - cellSize / 3), fillPaint);
                    break;
                case UNCHECKED:
                    textPaint.setColor(Color.parseColor("#686868"));
                    canvas.drawBitmap(unsignedIcon, (float) (cellSize * (0.5 + column)) - (float) (cellSize / 2.6),
                            (float) ((0.5 + row) * cellSize - cellSize / 3), fillPaint);
                    break;
                case UNREACH_DAY:
                    textPaint.setColor(Color.parseColor("#686868"));
                    break;
                case WEEK_NAME:
                    break;
                default:
                    break;
            }
            String day = date.day + "";
            // The number is centered horizontally on the column and placed near 0.7 of the row
            // height, raised by half the width of its first digit.
            canvas.drawText(day, (float) ((column + 0.5) * cellSize - textPaint.measureText(day) / 2),
                    (float) ((row + 0.7) * cellSize - textPaint.measureText(day, 0, 1) / 2), textPaint);
        }
    }

}
