/*
 * Shows a patient's visit records in one list with two row layouts chosen by each record's
 * seeType: 1 for clinic visits with one visit date, 0 for in-hospital stays with admission and
 * discharge dates. getItemViewType maps a record to its type, getViewTypeCount declares two kinds
 * so recycled rows come back with the matching layout, and getConvertView casts the tag to that
 * type's holder. Dates pass through formatDate, which keeps only the day part, and a missing
 * diagnosis name shows 暂无.
 */
package com.dratarex.app.adapter.emr;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model.record.CaseSeeRecord;
import com.dratarex.app.yunyidoctor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EmrRecordAdapter extends BaseListAdapter<CaseSeeRecord> {
    /**
     * Shared by every formatDate call: the first parses full date-time strings, the second prints
     * only the day.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public EmrRecordAdapter(Context context, List<CaseSeeRecord> adapterList) {
        super(context, adapterList);
    }

    /**
     * Returns an empty string for null, empty or the literal text "null", and for any string the
     * date-time pattern cannot parse, such as one without a time part; otherwise only the day
     * portion of the parsed value is returned.
     */
    private String formatDate(String str) {
        if (TextUtils.isEmpty(str) || str.equals("null")) {
            return "";
        } else {
            Date date = null;
            try {
                date = dateTimeFormat.parse(str);
            } catch (Exception e) {
            }
            if (date == null) {
                return "";
            }
            return dateFormat.format(date);
        }
    }

    @Override
    public View getConvertView(final int position, View rowView, ViewGroup parent) {
        // The row type decides both which layout is inflated and which holder the tag is cast to;
        // a seeType other than 0 or 1 gets a plain empty View and no fields are filled.
        int rowType = getItemViewType(position);

        ClinicHolder clinicHolder = null;
        InHospitalHolder inHospitalHolder = null;
        if (rowView == null) {
            if (rowType == 1) {
                clinicHolder = new ClinicHolder();
                rowView = adapterInflater.inflate(R.layout.listview_emrrecord_clinic, null);
                x.view().inject(clinicHolder, rowView);
                rowView.setTag(clinicHolder);
            } else if (rowType == 0) {
                inHospitalHolder = new InHospitalHolder();
                rowView = adapterInflater.inflate(R.layout.listview_emrrecord_inhospital, null);
                x.view().inject(inHospitalHolder, rowView);
                rowView.setTag(inHospitalHolder);
            } else {
                rowView = new View(parent.getContext());
            }
        } else {
            // The tag matches the cast because the list hands back recycled rows only of the same
            // reported view type.
            if (rowType == 1) {
                clinicHolder = (ClinicHolder) rowView.getTag();
            } else if (rowType == 0) {
                inHospitalHolder = (InHospitalHolder) rowView.getTag();
            }
        }

        CaseSeeRecord record = adapterList.get(position);

        if (rowType == 1) {
            clinicHolder.patientNo.setText(record.getPatientNo());
            clinicHolder.dept.setText(record.getDeptName());
            clinicHolder.hospital.setText(record.getHospName());
            clinicHolder.date.setText(formatDate(record.getSeeDate()));
            clinicHolder.describe.setText(TextUtils.isEmpty(record.getMedIcdName()) ? "暂无" : record.getMedIcdName());
        }

        if (rowType == 0) {
            inHospitalHolder.patientNo.setText(record.getPatientNo());
            inHospitalHolder.dept.setText(record.getDeptName());
            inHospitalHolder.hospital.setText(record.getHospName());
            inHospitalHolder.inDate.setText(formatDate(record.getInDate()));
            inHospitalHolder.outDate.setText(formatDate(record.getOutDate()));
            inHospitalHolder.describe.setText(TextUtils.isEmpty(record.getMedIcdName()) ? "暂无" : record.getMedIcdName());
        }

        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        CaseSeeRecord record = adapterList.get(position);
        // Returns the seeType itself for 0 and 1, and -1 for any other value.
        if (record.getSeeType() == 1)
            return 1;
        else if (record.getSeeType() == 0)
            return 0;
        else
            return -1;
    }

    class ClinicHolder {
        @ViewInject(R.id.patient_no)
        TextView patientNo;

        @ViewInject(R.id.hospital_name)
        TextView hospital;

        @ViewInject(R.id.dept_name)
        TextView dept;

        @ViewInject(R.id.date)
        TextView date;

        @ViewInject(R.id.describe)
        TextView describe;
    }

    class InHospitalHolder {
        @ViewInject(R.id.patient_no)
        TextView patientNo;

        @ViewInject(R.id.hospital_name)
        TextView hospital;

        @ViewInject(R.id.dept_name)
        TextView dept;

        @ViewInject(R.id.in_date)
        TextView inDate;

        @ViewInject(R.id.out_date)
        TextView outDate;

        @ViewInject(R.id.describe)
        TextView describe;
    }
}
