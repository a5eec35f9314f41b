/*
 * Draws the items itself and keeps its own scroll position in scrollPos instead of scrolling the
 * view. Touch input moves scrollPos directly during a drag. On release a Scroller animates the
 * fling or snap, and computeScroll copies its position back each frame. When an animation or snap
 * ends, onScrollFinished aligns to a whole row and is the one place that changes currentItem from
 * touch and calls the listener. Changing the content or calling setCurrentItem moves the position
 * without a callback.
 */
package com.dratarex.components.wheelviewtime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列的文字项，中间一行为选中项；上下拖动或快速滑动后停在最近的一项，
 * 选中项改变时回调OnSelectListener.onSelect(位置, 文字)。setCurrentItem只移动位置，不回调。
 * setWheelStyle按用途填入内容：1小时00-23，2分钟00-59，3年份（START_YEAR-END_YEAR，不补零），
 * 4月份01-12，5日期01-31。
 */
public class WheelViewTime extends View {

    public interface OnSelectListener {
        void onSelect(int id, String text);
    }

    public static final int STYLE_HOURS = 1;
    public static final int STYLE_MINUTES = 2;
    public static final int STYLE_YEAR = 3;
    public static final int STYLE_MONTH = 4;
    public static final int STYLE_DAY = 5;
    public static final int START_YEAR = 1900;
    public static final int END_YEAR = 2100;

    /** 可见的行数（奇数，中间一行为选中项） */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Owned copy of the items; setWheelItemList replaces its contents and never keeps the caller's
     * list.
     */
    private final List<String> itemList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drives fling and snap animations in scrollPos units; computeScroll reads it.
     */
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final float textSize;
    /**
     * The row height derives from the text size; e.g. at 18 sp with a scale of 3, textSize is 54
     * px and the height is (int) 118.8 = 118 px.
     */
    private final int itemHeight;
    private VelocityTracker velocityTracker;
    private OnSelectListener onSelectListener;
    private int currentItem;
    /** 内容滚动位置：currentItem * itemHeight 为对齐 */
    private int scrollPos;
    /**
     * lastY is the previous drag point and downY the press point; dragging turns true only after
     * the finger passes touchSlop from downY.
     */
    private float lastY;
    private float downY;
    private boolean dragging;

    public WheelViewTime(Context context) {
        this(context, null);
    }

    public WheelViewTime(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelViewTime(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        itemHeight = (int) (textSize * 2.2f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        linePaint.setColor(Color.parseColor("#dddddd"));
        // At least 1 px, scaled by density so the lines stay visible on dense screens.
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    /** 按用途填入内容（见类说明） */
    public void setWheelStyle(int style) {
        List<String> list = new ArrayList<>();
        switch (style) {
            case STYLE_HOURS:
                addNumbers(list, 0, 23, true);
                break;
            case STYLE_MINUTES:
                addNumbers(list, 0, 59, true);
                break;
            case STYLE_YEAR:
                addNumbers(list, START_YEAR, END_YEAR, false);
                break;
            case STYLE_MONTH:
                addNumbers(list, 1, 12, true);
                break;
            case STYLE_DAY:
                addNumbers(list, 1, 31, true);
                break;
            // An unknown style yields an empty list, which clears the wheel.
            default:
                break;
        }
        setWheelItemList(list);
    }

    private static void addNumbers(List<String> list, int from, int to, boolean padded) {
        for (int i = from; i <= to; i++) {
            // For example 5 becomes "05" when padded, while years stay unpadded such as "1900".
            list.add(padded ? String.format("%02d", i) : String.valueOf(i));
        }
    }

    /** 换成新的内容；当前位置超出新内容时停在最后一项 */
    public void setWheelItemList(List<String> list) {
        itemList.clear();
        if (list != null) {
            itemList.addAll(list);
        }
        // Stopping the Scroller first keeps a running animation from writing an old position over
        // the new one in computeScroll.
        scroller.forceFinished(true);
        // The old index is clamped to the new content, e.g. index 30 of 31 days becomes 11 when 12
        // months are loaded, and the listener is not called.
        setCurrentItem(currentItem);
    }

    public List<String> getItemList() {
        // Returns the backing list itself, so changes made through it skip clamping and redraw.
        return itemList;
    }

    /** 第position项的文字；越界时为空串 */
    public String getItemText(int position) {
        if (position < 0 || position >= itemList.size()) {
            return "";
        }
        return itemList.get(position);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 移到第position项（限制在内容范围内），不回调监听 */
    public void setCurrentItem(int position) {
        // No listener call here; only onScrollFinished reports a selection.
        currentItem = clamp(position);
        scrollPos = currentItem * itemHeight;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    private int clamp(int position) {
        if (itemList.isEmpty()) {
            // With no items the index stays 0 and getItemText(0) returns an empty string.
            return 0;
        }
        return Math.max(0, Math.min(position, itemList.size() - 1));
    }

    private int maxScroll() {
        // Scroll range in pixels; an empty list would give -itemHeight, so it is floored at 0.
        return Math.max(0, (itemList.size() - 1) * itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit it takes four text sizes, e.g. 216 px for 54 px text.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (textSize * 4) : MeasureSpec.getSize(widthMeasureSpec);
        // The default height shows VISIBLE_ITEMS rows plus padding; AT_MOST may cut it down and
        // EXACTLY overrides it.
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // 选中行的上下分隔线
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // One extra row on each side keeps partly visible rows drawn during a drag, e.g. scrollPos
        // 590 with itemHeight 118 gives rows 2 to 8, limited to the list size.
        int first = Math.max(0, scrollPos / itemHeight - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(itemList.size() - 1, scrollPos / itemHeight + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            // Item i sits at the centre exactly when scrollPos equals i * itemHeight.
            float y = centerY + i * itemHeight - scrollPos;
            float distance = Math.abs(y - centerY) / itemHeight;
            // 离中间越远字越小越淡
            float scale = Math.max(0.6f, 1f - distance * 0.15f);
            paint.setTextSize(textSize * scale);
            int alpha = (int) (255 * Math.max(0.25f, 1f - distance * 0.3f));
            // Only the item within half a row of the centre gets the darker colour.
            paint.setColor(distance < 0.5f ? Color.argb(alpha, 0x33, 0x33, 0x33) : Color.argb(alpha, 0x99, 0x99, 0x99));
            // Offsetting by half of descent plus ascent centres the glyphs vertically on y.
            canvas.drawText(itemList.get(i), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no items lets the touch go to the parent.
        if (itemList.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press stops any fling so the user can catch the wheel in mid-motion.
                scroller.forceFinished(true);
                lastY = event.getY();
                downY = lastY;
                dragging = false;
                // Keeps a scrolling parent from intercepting the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                // lastY is left unchanged until the slop is passed, so the first drag step
                // includes the whole distance so far, e.g. a slop of 24 passed at 30 px moves 30
                // px at once.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The position is clamped to the scroll range during the drag, so the wheel
                    // cannot be pulled past either end.
                    scrollPos = Math.max(0, Math.min(maxScroll(), (int) (scrollPos - dy)));
                    lastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity in px per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // The sign is flipped because moving the finger down must lower scrollPos.
                        scroller.fling(0, scrollPos, 0, -velocity, 0, 0, 0, maxScroll());
                        // 停在整行上
                        int finalY = Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight;
                        scroller.setFinalY(Math.max(0, Math.min(maxScroll(), finalY)));
                        invalidate();
                    } else {
                        // A slow release snaps to the nearest row.
                        snapTo(Math.round(scrollPos / (float) itemHeight));
                    }
                } else {
                    // 点在上下的行上：滚到那一行
                    int offsetRows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    snapTo(Math.round(scrollPos / (float) itemHeight) + offsetRows);
                }
                // The tracker is released on each UP and CANCEL; the next event obtains a new one.
                releaseTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still ends aligned to a row.
                snapTo(Math.round(scrollPos / (float) itemHeight));
                releaseTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void snapTo(int position) {
        int target = clamp(position) * itemHeight;
        // With nothing to animate, computeScroll would never finish, so the result is settled and
        // reported directly.
        if (target == scrollPos) {
            onScrollFinished();
            return;
        }
        // A 200 ms animation; computeScroll carries scrollPos to the target and then calls
        // onScrollFinished.
        scroller.startScroll(0, scrollPos, 0, target - scrollPos, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // The view calls this while drawing; each invalidate asks for the next frame until the
        // Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                onScrollFinished();
            }
        }
    }

    /** 滚动停下：对齐到整行，选中项变了就回调 */
    private void onScrollFinished() {
        // Rounding to the nearest row, e.g. scrollPos 300 with a 118 px row gives 2.54, which
        // becomes row 3 at 354.
        int position = clamp(Math.round(scrollPos / (float) itemHeight));
        scrollPos = position * itemHeight;
        invalidate();
        // The listener fires only when the index really changes, so a snap back onto the same row
        // is silent.
        if (position != currentItem) {
            currentItem = position;
            if (onSelectListener != null) {
                onSelectListener.onSelect(position, getItemText(position));
            }
        }
    }
}
