/*
 * Shows referral records as read-only rows of receiving hospital, department, doctor, patient name
 * and date, with no click handling.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.model.Referral;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.util.DateTime;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReferralAdapter extends BaseListAdapter<Referral> {

    public ReferralAdapter(Context context, List<Referral> list) {
        super(context, list);
    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {

        ReferralViewHolder holder;
        if (convertView == null) {
            holder = new ReferralViewHolder();
            convertView = adapterInflater.inflate(R.layout.listview_zhuanzhen_item, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReferralViewHolder) convertView.getTag();
        }

        // Every text is set on each bind, so a recycled row never keeps the previous record's
        // values.
        Referral referral = adapterList.get(position);
        holder.hospitalView.setText(referral.getResHospName());
        holder.deptView.setText(referral.getResDeptName());
        holder.doctorView.setText(referral.getResDoctName());
        holder.patientView.setText(referral.getMedName());
        // The date passes through DateTime.toDateOnly before display.
        holder.timeView.setText(DateTime.toDateOnly(referral.getResDate()));

        return convertView;
    }



    class ReferralViewHolder {

        @ViewInject(R.id.hospital)
        TextView hospitalView;
        @ViewInject(R.id.dept)
        TextView deptView;
        @ViewInject(R.id.doctor)
        TextView doctorView;
        @ViewInject(R.id.patient)
        TextView patientView;
        @ViewInject(R.id.time)
        TextView timeView;
    }
}
