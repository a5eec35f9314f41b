/*
 * Shows one row per HourSlot, each giving its hour formatted through the t_schedule_clock string
 * resource. Row views are reused through a holder set by xUtils injection and kept in the view
 * tag.
 */
package com.dratarex.app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model2.HourSlot;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述:    排班排序适配器
 */
public class ScheduleSortAdapter extends BaseListAdapter<HourSlot> {
    public ScheduleSortAdapter(Context context, List<HourSlot> mList) {
        super(context, mList);
    }

    @Override
    public View getConvertView(int position, View contentView, ViewGroup parent) {
        ScheduleSortHolder holder;
        if (contentView == null) {
            holder = new ScheduleSortHolder();
            contentView = adapterInflater.inflate(R.layout.listview_hosp_scheduletimesort, null);
            x.view().inject(holder, contentView);
            contentView.setTag(holder);
        } else {
            holder = (ScheduleSortHolder) contentView.getTag();
        }

        // The hour is passed as the format argument of t_schedule_clock, so that resource's
        // placeholder must accept the type getHour returns.
        holder.clockView.setText(adapterContext.getResources().getString(R.string.t_schedule_clock, adapterList.get(position).getHour()));
        return contentView;
    }

    private class ScheduleSortHolder {
        @ViewInject(R.id.tv_clock)
        private TextView clockView;
    }
}
