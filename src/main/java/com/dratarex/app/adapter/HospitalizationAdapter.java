/*
 * Lists inpatient records, one row per InpatientRecord2, with diagnosis name, department,
 * admission date and inpatient number.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.model.InpatientRecord2;
import com.dratarex.app.yunyidoctor.R;

import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HospitalizationAdapter extends BaseListAdapter<InpatientRecord2> {

    /**
     * dateTimeFormat reads the stored admission time and dateFormat writes back only its date
     * part.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public HospitalizationAdapter(Context context, List<InpatientRecord2> list) {
        super(context, list);
    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {

        HospitalizationViewHolder holder;
        if (convertView == null) {
            holder = new HospitalizationViewHolder();
            convertView = adapterInflater.inflate(R.layout.listview_hosp_zhuyuan, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (HospitalizationViewHolder) convertView.getTag();
        }

        InpatientRecord2 record = adapterList.get(position);
        holder.diagnosisView.setText(record.getIcdName());
        holder.deptView.setText(record.getDeptName());
        // Stays empty when the in-date is null or not in yyyy-MM-dd HH:mm:ss form; a valid value
        // keeps just its yyyy-MM-dd part.
        String dateStr = "";
        try {
            dateStr = dateFormat.format(dateTimeFormat.parse(record.getInDate()));
        }catch (Exception e){

        }
        holder.dateView.setText(dateStr);
        // Every field is set on each bind, so a recycled row never keeps the previous record's
        // text.
        holder.inpatientNoView.setText(record.getInPatientNo());

        return convertView;
    }


    class HospitalizationViewHolder {

        @ViewInject(R.id.diagnosis)
        TextView diagnosisView;
        @ViewInject(R.id.dept_name)
        TextView deptView;
        @ViewInject(R.id.inHospital_date)
        TextView dateView;
        @ViewInject(R.id.inhospital_no)
        TextView inpatientNoView;

    }

}
