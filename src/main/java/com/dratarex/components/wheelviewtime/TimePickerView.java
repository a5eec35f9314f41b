/*
 * Builds an hours and points picker from two wheels inflated from a layout. The styled attributes
 * supply starting positions, 12 for hours and 30 for points unless set. A change on either wheel
 * sends both wheels' values to the registered listener. Every value passed in or out is a list
 * position, not parsed text.
 */
package com.dratarex.components.wheelviewtime;

import com.dratarex.components.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 时间选择器（小时，分钟)
 */
public class TimePickerView extends LinearLayout {

    private WheelViewTime hoursWheel;
    private WheelViewTime pointsWheel;

    private TimeSelectListener selectListener;
    private int defaultHours;
    private int defaultPoints;

    private View contentView;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimePickerView);
        if (typedArray != null) {
            defaultHours = typedArray.getInt(R.styleable.TimePickerView_default_hours_value, 12);
            defaultPoints = typedArray.getInt(R.styleable.TimePickerView_default_points_value, 30);
            typedArray.recycle();
        }
        contentView = LayoutInflater.from(context).inflate(R.layout.cp_layout_timepicker, this);
        hoursWheel = contentView.findViewById(R.id.hours);
        pointsWheel = contentView.findViewById(R.id.points);
        hoursWheel.setWheelStyle(1);
        pointsWheel.setWheelStyle(2);
        // The defaults read above are used as item positions, not as parsed values.
        hoursWheel.setCurrentItem(defaultHours);
        pointsWheel.setCurrentItem(defaultPoints);
        hoursWheel.setOnSelectListener(new WheelViewTime.OnSelectListener() {
            @Override
            public void onSelect(int id, String text) {
                if (selectListener != null) {
                    // The changed wheel's callback id is paired with the other wheel's current
                    // position.
                    selectListener.selectListener(id, pointsWheel.getCurrentItem());
                }

            }
        });
        pointsWheel.setOnSelectListener(new WheelViewTime.OnSelectListener() {
            @Override
            public void onSelect(int id, String text) {
                if (selectListener != null) {
                    selectListener.selectListener(hoursWheel.getCurrentItem(), id);
                }
            }
        });
    }

    /**
     * Returns the selected position, which matches the hour only if the list starts at the first
     * hour and has no gaps.
     */
    public int getCurrentHoursTime() {
        return hoursWheel.getCurrentItem();
    }

    public int getCurrentPointsTime() {
        return pointsWheel.getCurrentItem();
    }

    /**
     * Takes a list position; it overrides the position taken from the attributes.
     */
    public void setDefaultHoursValue(int defaultValue) {
        hoursWheel.setCurrentItem(defaultValue);
    }

    public void setDefaultPointsValue(int defaultValue) {
        pointsWheel.setCurrentItem(defaultValue);
    }

    public void setSelectListener(TimeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Receives the hours and points positions after either wheel changes.
     */
    public interface TimeSelectListener {
        void selectListener(int selectHours, int selectPoints);
    }
}
