/*
 * Shows one referral record per list row: apply time, check status, name, destination department,
 * and source and destination hospital. It reuses rows through a holder kept in the view tag.
 * xUtils fills the holder's annotated fields from the inflated row.
 */
package com.dratarex.app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model2.ReferralRecord;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 转诊记录数据适配器
 */

public class ReferralAdapter extends BaseListAdapter<ReferralRecord> {

    public ReferralAdapter(Context context, List<ReferralRecord> mList) {
        super(context, mList);

    }

    @Override
    public View getConvertView(int position, View contentView,
                               ViewGroup parent) {
        ReferralHolder holder;
        if (contentView == null) {
            holder = new ReferralHolder();
            contentView = adapterInflater.inflate(R.layout.listview_referral_zhuanzhen,
                    null);
            // Binds each @ViewInject field to the view with that id in the inflated row; this must
            // happen before setTag, so recycled rows hand back a bound holder.
            x.view().inject(holder, contentView);
            contentView.setTag(holder);
        } else {
            holder = (ReferralHolder) contentView.getTag();
        }

        ReferralRecord record = adapterList.get(position);
        // The label is joined in Java, so a null apply time would display as the text "null".
        holder.applyTimeView.setText("申请时间:" + record.getApplyTime());
        holder.statusView.setText(record.getCheckStat());
        holder.nameView.setText(record.getName());
        holder.deptNameView.setText(record.getDesDeptName());
        holder.srcHospView.setText(record.getSrcHospName());
        holder.desHospView.setText(record.getDesHospName());

        return contentView;
    }

    /**
     * Each annotated id must exist in listview_referral_zhuanzhen, or injection leaves that field
     * unset and the setText calls fail.
     */
    class ReferralHolder {
        @ViewInject(R.id.tv_apptime)
        private TextView applyTimeView;
        @ViewInject(R.id.tv_status)
        private TextView statusView;
        @ViewInject(R.id.tv_name)
        private TextView nameView;
        @ViewInject(R.id.tv_deptname)
        private TextView deptNameView;
        @ViewInject(R.id.tv_src_hospname)
        private TextView srcHospView;
        @ViewInject(R.id.tv_des_hospname)
        private TextView desHospView;
    }
}
