/*
 * Builds and shows a column of schedule days, each row with a weekday and a date label, and
 * highlights one selected row. createDates turns a start time and a day count into DaySchedule
 * entries, dropping weekend days the WeekdayFilter excludes. It returns the list without storing
 * it, so the caller hands that list to the constructor. The selected index starts at 0 and changes
 * only through setSelectedPosition, which redraws nothing itself.
 */
package com.dratarex.app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model2.DaySchedule;
import com.dratarex.app.model2.WeekdayFilter;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.util.DateTime;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDateAdapter extends BaseListAdapter<DaySchedule> {

    public ScheduleDateAdapter(Context context, List<DaySchedule> list) {
        super(context, list);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private int selectedPosition = 0;

    /**
     * Each day is parsed anew from beginDateTime in the "yyyy-MM-dd HH:mm:ss" format and shifted
     * by i days. Skipped days are not replaced, so days = 7 with both weekend days filtered out
     * yields 5 entries.
     */
    public List<DaySchedule> createDates(int days, String beginDateTime, WeekdayFilter filter) {
        List<DaySchedule> list = new ArrayList<DaySchedule>();
        for (int i = 0; i < days; i++) {
            DateTime dateTime = DateTime.parse(beginDateTime, "yyyy-MM-dd HH:mm:ss");
            DaySchedule schedule = new DaySchedule();
            dateTime.addDays(i);
            // A day is skipped when its weekday name contains the Saturday or Sunday name and the
            // filter does not allow that day.
            if ((dateTime.getWeekdayName().indexOf("星期六") >= 0 && !filter.isSaturday()) || (dateTime.getWeekdayName().indexOf("星期日") >= 0 && !filter.isSunday())) {
                continue;
            }
            schedule.setDateTime(dateTime);
            schedule.setDate(String.valueOf(dateTime.getMonth()) + "月" + String.valueOf(dateTime.getDay()) + "日");
            schedule.setWeekDay(dateTime.getWeekdayName());
            list.add(schedule);
        }
        return list;
    }

    @Override
    public View getConvertView(final int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            v = adapterInflater.inflate(R.layout.listview_hosp_paibandate, null);
            holder.areaLayout = (LinearLayout) v.findViewById(R.id.ll_area);
            holder.positionLayout = (LinearLayout) v.findViewById(R.id.ll_position);
            holder.weekdayView = (TextView) v.findViewById(R.id.tv_weekday);
            holder.dateView = (TextView) v.findViewById(R.id.tv_date);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the last row gets the border_all drawable; every other row uses the nobottom one.
        holder.areaLayout.setBackgroundResource(position == adapterList.size() - 1 ? R.drawable.button_selector_border_all_blue : R.drawable.button_selector_border_nobottom_blue);
        // Both branches set the background and the text colors, so a recycled row loses any stale
        // highlight.
        if (position == getSelectedPosition()) {
            holder.positionLayout.setBackgroundResource(R.color.blue);
            holder.weekdayView.setTextColor(adapterContext.getResources().getColor(R.color.white));
            holder.dateView.setTextColor(adapterContext.getResources().getColor(R.color.white));
        } else {
            holder.positionLayout.setBackgroundDrawable(null);
            holder.weekdayView.setTextColor(adapterContext.getResources().getColor(R.color.black));
            holder.dateView.setTextColor(adapterContext.getResources().getColor(R.color.gray));
        }
        holder.weekdayView.setText(adapterList.get(position).getWeekDay());
        holder.dateView.setText(adapterList.get(position).getDate());
        return v;
    }

    /**
     * Only stores the index; the list needs notifyDataSetChanged to repaint the highlight.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    class ViewHolder {
        LinearLayout areaLayout;
        LinearLayout positionLayout;
        TextView weekdayView;
        TextView dateView;
    }
}
