/*
 * Lists schedule time slots. Each row shows the begin clock, or "begin -- end" when the two times
 * differ. The remaining count is shown only in multi-number mode. An hour header appears when the
 * slot's begin hour differs from the previous slot's sort hour. Times arrive as "yyyy-MM-dd
 * HH:mm:ss" strings and are parsed each time a row is bound.
 */
package com.dratarex.app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model2.TimeSlot;
import com.dratarex.app.util.AppConstants;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.util.DateTime;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述:    排班时间适配器
 */
public class ScheduleTimeAdapter extends BaseListAdapter<TimeSlot> {
    /**
     * Set once at construction and compared with SCHEDULE_TIME_MULTI_NUM on every bind to decide
     * whether the remaining count is shown.
     */
    private int mode;

    public ScheduleTimeAdapter(Context context, int mode, List<TimeSlot> mList) {
        super(context, mList);
        this.mode = mode;
    }

    /**
     * For position -1 (the row before the first) this returns -1, so the first row's hour header
     * shows unless its begin hour is -1.
     */
    private int getSortHourAt(int position) {
        return position >= 0 ? adapterList.get(position).getSortHour() : -1;
    }

    @Override
    public View getConvertView(int position, View contentView, ViewGroup parent) {
        ScheduleTimeHolder holder;
        if (contentView == null) {
            holder = new ScheduleTimeHolder();
            contentView = adapterInflater.inflate(R.layout.listview_hosp_scheduletime, null);
            x.view().inject(holder, contentView);
            contentView.setTag(holder);
        } else {
            holder = (ScheduleTimeHolder) contentView.getTag();
        }

        // Both strings must be non-null. They are trimmed before parsing and before the equality
        // test, so stray spaces do not make equal times look different.
        String beginTime = adapterList.get(position).getBeginTime().trim();
        String endTime = adapterList.get(position).getEndTime().trim();
        DateTime beginDate = DateTime.parse(beginTime, "yyyy-MM-dd HH:mm:ss");
        DateTime endDate = DateTime.parse(endTime, "yyyy-MM-dd HH:mm:ss");

        String beginClock = String.format("%02d:%02d", beginDate.getHour(), beginDate.getMinute());
        // Begin 8:05 and end 8:30 give "08:05 -- 08:30"; identical begin and end strings give just
        // "08:05".
        if (!beginTime.equals(endTime)) {
            String endClock = String.format("%02d:%02d", endDate.getHour(), endDate.getMinute());

            holder.timeView.setText(beginClock + " -- " + endClock);
        } else {
            holder.timeView.setText(beginClock);
        }

        if (mode == AppConstants.ScheduleType.SCHEDULE_TIME_MULTI_NUM) {// 多号模式时才显示余号
            holder.rmngNumView.setVisibility(View.VISIBLE);
            holder.rmngNumView.setText("余号: " + String.valueOf(adapterList.get(position).getRmngNum()));
        } else {
            holder.rmngNumView.setVisibility(View.GONE);
        }

        // Compares this slot's begin hour with the previous slot's sort hour, not its begin hour.
        // With a previous sort hour of 8, a slot starting at 8:30 hides the header, and one
        // starting at 9:00 shows the header for 9. Same-hour slots must be adjacent for one header
        // per hour.
        if (beginDate.getHour() == getSortHourAt(position - 1)) {
            holder.clockView.setVisibility(View.GONE);
        } else {
            holder.clockView.setVisibility(View.VISIBLE);
            holder.clockView.setText(adapterContext.getResources().getString(R.string.t_schedule_clock, beginDate.getHour()));
        }
        return contentView;
    }

    private class ScheduleTimeHolder {
        @ViewInject(R.id.tv_time)
        private TextView timeView;
        @ViewInject(R.id.tv_clock)
        private TextView clockView;
        @ViewInject(R.id.tv_rngnum)
        private TextView rmngNumView;
    }
}
