/*
 * Fills one row per consultation record with its apply time, check status, name, and destination
 * department and hospital names. The adapter keeps no selection or listener state, and every field
 * is rewritten on each bind, so a recycled row carries nothing over from its previous position.
 */
package com.dratarex.app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model2.ConsultDetail;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReferralConsultAdapter extends BaseListAdapter<ConsultDetail> {

    class ViewHolder {
        @ViewInject(R.id.tv_apptime)
        private TextView applyTimeView;
        @ViewInject(R.id.tv_status)
        private TextView statusView;
        @ViewInject(R.id.tv_name)
        private TextView nameView;
        @ViewInject(R.id.tv_deptname)
        private TextView deptView;
        @ViewInject(R.id.tv_hospname)
        private TextView hospView;
    }

    public ReferralConsultAdapter(Context context, List<ConsultDetail> list) {
        super(context, list);
    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        // Only a new row is inflated and injected; its holder is kept in the tag so recycled rows
        // skip the lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            v = adapterInflater.inflate(R.layout.listview_referral_huizhen, null);
            x.view().inject(holder, v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        ConsultDetail detail = adapterList.get(position);
        // The apply time is appended directly after a fixed label with no space, so a time of
        // "10:00" shows as the label followed by "10:00".
        holder.applyTimeView.setText("申请时间:" + detail.getApplyTime());
        holder.statusView.setText(detail.getCheckStat());
        holder.nameView.setText(detail.getName());
        holder.deptView.setText(detail.getDesDeptName());
        holder.hospView.setText(detail.getDesHospName());
        return v;
    }
}
